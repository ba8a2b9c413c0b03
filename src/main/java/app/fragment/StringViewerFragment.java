/*
 * Shows a full-screen pager of image URLs passed under "intent_list", starting at the index under
 * "intent_position". onCreate captures the activity and a Glide request manager, and bindViews
 * wires the views. onActivityCreated checks the arguments before showImages builds the adapter. A
 * missing bundle, a null or empty list or an absent position closes the screen, and any click
 * returns through the activity.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import app.home.list.WallpaperPagerAdapter;
import app.util2.ToastUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import com.mobile.indiapp.R;
import com.mobile.indiapp.widget.TouchViewPaper;

import java.util.List;

public class StringViewerFragment extends BaseStateFragment implements View.OnClickListener {

    public TouchViewPaper pager;
    public ImageView loadingView;
    public LinearLayout contentLayout;
    public ImageView closeButton;
    public LinearLayout bottomBar;

    public WallpaperPagerAdapter adapter;
    public List<String> urls;
    public int position;

    public FragmentActivity activity;
    public RequestManager imageManager;

    public static StringViewerFragment newInstance() {
        StringViewerFragment fragment = new StringViewerFragment();
        return fragment;
    }

    @Override
    public boolean isOverlay() {
        return false;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_string_viewer, null);

        bindViews(rootView);

        return rootView;
    }

    /**
     * The close button, bottom bar and pager share onClick, so a tap on any of them leaves the
     * viewer.
     */
    public final void bindViews(View rootView) {
        pager = rootView.findViewById(R.id.pager);
        loadingView = rootView.findViewById(R.id.loadingView);
        contentLayout = rootView.findViewById(R.id.content_layout);
        closeButton = rootView.findViewById(R.id.close_button);
        bottomBar = rootView.findViewById(R.id.bottom_bar);

        closeButton.setOnClickListener(this);
        bottomBar.setOnClickListener(this);
        pager.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Bundle args = getArguments();
        if (null == args) {
            activity.onBackPressed();
            return;
        }

        // onDestroyView drops this reference to the argument list.
        urls = args.getStringArrayList("intent_list");
        // -1 marks an absent position, and the value is not checked against the list size.
        position = args.getInt("intent_position", -1);

        if ((urls == null) || (urls.isEmpty()) || (position == -1)) {
            activity.onBackPressed();
        } else {
            //存在，进行展示
            showImages();
        }
    }

    /**
     * The offscreen limit equals the URL count, so 8 URLs keep all 8 pages built. This needs
     * imageManager, which onCreate sets.
     */
    public final void showImages() {
        contentLayout.setVisibility(View.VISIBLE);
        ToastUtils.startSpinAnimation(loadingView);
        //适配器
        adapter = new WallpaperPagerAdapter(this, urls, imageManager);
        pager.setAdapter(adapter);
        pager.setCurrentItem(position);
        //缓存
        pager.setOffscreenPageLimit(urls.size());
    }


    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        imageManager = Glide.with(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (urls != null) {
            urls = null;
        }
    }

}
