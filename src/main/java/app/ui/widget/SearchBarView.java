/*
 * Builds a search header card from the header_search_bar layout. onViewCreated binds the back,
 * input, clear and download views through initViews, then applies wrapped state drawables to them.
 * onClick routes taps to back navigation, to the external action listener or to the download
 * manager. setActionListener must be called before the search_icon tap does anything.
 */
package app.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.stat2.StatisticsManager;
import app.util2.DrawableFactory;

import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.DownloadManagerActivity;

public class SearchBarView extends BaseCardView implements View.OnClickListener {
    public interface OnSearchActionListener{
        void onAction(View source);
    }

    public ImageButton backButton;
    public EditText searchInput;
    public ImageButton clearButton;
    public RelativeLayout container;
    public ImageView downloadButton;
    public OnSearchActionListener actionListener;

    public SearchBarView(Context context) {
        super(context);
    }

    public void setActionListener(OnSearchActionListener l) {
        actionListener = l;
    }

    public void setHint(CharSequence hint) {
        searchInput.setHint(hint);
    }

    public void setSearchEnabled(boolean enabled) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.header_search_bar;
    }

    @Override
    public void release() {
        super.release();
    }

    public EditText getSearchInput(){
        return searchInput;
    }

    public RelativeLayout getContainer() {
        return container;
    }

    /**
     * The drawable is set on clearButton, which is the view bound to R.id.search_icon, so it shows
     * the search icon resource.
     */
    public final void setupClearIcon() {
        StateColorDrawable drawable = DrawableFactory.loadWrappedDrawable(context,
                R.drawable.search_bar_icon_search,
                new int[]{1},
                new int[]{-1692880});
        clearButton.setImageDrawable(drawable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                // Logs the tap first. An installed viewCallback takes over the back action;
                // otherwise a hosting Activity is finished, and any other context leaves the tap
                // unhandled.
                StatisticsManager.getInstance().logEvent("10001", "8_15_1_0_1");
                if (viewCallback != null) {
                    viewCallback.onViewReady(v);
                } else if (null != context && context instanceof Activity) {
                    ((Activity) context).finish();
                    return;
                } else {
                    return;
                }
                break;
            // This id belongs to clearButton, so tapping it forwards the view to actionListener
            // when one is set.
            case R.id.search_icon:
                if (actionListener != null) {
                    actionListener.onAction(v);
                }
                break;
            case R.id.download_btn:
                DownloadManagerActivity.start(context);
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // initViews must run first, because setupClearIcon and the drawable calls below
        // dereference the buttons it assigns.
        initViews(rootView);
        setupClearIcon();
        backButton.setImageDrawable(DrawableFactory.loadWrappedDrawable(context,
                R.drawable.header_back_icon,
                new int[]{1, 2},
                new int[]{-8224126, -3355444}));

        downloadButton.setImageDrawable(DrawableFactory.loadWrappedDrawable(context,
                R.drawable.navbar_download_dark,
                new int[]{1, 2},
                new int[]{-9342607, -11053225}));
    }

    public final void initViews(View rootView) {
        backButton = rootView.findViewById(R.id.back_view);
        searchInput = rootView.findViewById(R.id.search_input);
        clearButton = rootView.findViewById(R.id.search_icon);

        ImageView logoView = rootView.findViewById(R.id.logo_iv);
        container = rootView.findViewById(R.id.container);
        downloadButton = rootView.findViewById(R.id.download_btn);

        backButton.setOnClickListener(this);
        // searchInput shares this listener, but its id has no case in onClick, so its taps fall to
        // default and do nothing.
        searchInput.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
    }

}
