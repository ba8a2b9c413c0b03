/*
 * Shows a full-screen pager of drawable resources. The argument bundle supplies resource ids under
 * "intent_list" and a start index under "intent_position". onCreate captures the activity and a
 * Glide request manager, and createContentView binds the views. onActivityCreated then loads each
 * drawable and calls showImages, which hands the list to the pager adapter. A missing bundle, no
 * drawables or no position sends the activity back instead, and so does any click on the close
 * button, bottom bar or pager.
 */
package app.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import app.home.list.WallpaperPagerAdapter2;
import app.util2.ListUtils;
import app.util2.ToastUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import com.mobile.indiapp.R;
import com.mobile.indiapp.widget.TouchViewPaper;

import java.util.ArrayList;

public class DrawableViewerFragment extends BaseStateFragment implements View.OnClickListener {

    public TouchViewPaper pager;
    public ImageView loadingView;
    public LinearLayout contentLayout;
    public ImageView closeButton;
    public LinearLayout bottomBar;

    public WallpaperPagerAdapter2 adapter;
    public ArrayList<Drawable> drawables = new ArrayList<>();
    public int position;

    public FragmentActivity activity;
    public RequestManager imageManager;

    public static DrawableViewerFragment newInstance() {
        DrawableViewerFragment fragment = new DrawableViewerFragment();
        return fragment;
    }

    @Override
    public boolean isOverlay() {
        return false;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with no parent, so layout params from the root of the XML are not
        // resolved against a container.
        View rootView = inflater.inflate(R.layout.fragment_string_viewer, null);

        bindViews(rootView);

        return rootView;
    }

    /**
     * This must run before onActivityCreated, because showImages and onClick use these fields.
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

        // Each id is resolved in list order, so page n shows the nth id; an id that is not a
        // resource throws here rather than being skipped.
        ArrayList<Integer> resources = args.getIntegerArrayList("intent_list");
        if (ListUtils.isListNotEmpty(resources)) {
            int size = resources.size();
            for (int index = 0; index < size; ++index) {
                drawables.add(getResources().getDrawable(resources.get(index)));
            }

        }

        if (ListUtils.isListEmpty(drawables)) {
            activity.onBackPressed();
            return;
        }

        // -1 marks an absent position; the value is not checked against the drawable count.
        position = args.getInt("intent_position", -1);

        if ((drawables == null) || (drawables.isEmpty()) || (position == -1)) {
            activity.onBackPressed();
        } else {
            //存在，进行展示
            showImages();
        }
    }

    /**
     * The offscreen limit is set to the drawable count, so with 5 drawables all 5 pages stay built
     * while swiping.
     */
    public final void showImages() {
        contentLayout.setVisibility(View.VISIBLE);
        ToastUtils.startSpinAnimation(loadingView);
        //适配器
        adapter = new WallpaperPagerAdapter2(this, drawables, imageManager);
        pager.setAdapter(adapter);
        pager.setCurrentItem(position);
        //缓存
        pager.setOffscreenPageLimit(drawables.size());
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
        // The loaded drawables are dropped with the views, but the list object is kept, so a later
        // onActivityCreated fills it again.
        if (null != drawables) {
            drawables.clear();
        }
    }

}
