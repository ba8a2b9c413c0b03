/*
 * Pages a list of drawables in a ViewPager: each page only inflates a layout, and the drawable is
 * set when the pager makes that page primary, which also hides the fragment's content layout.
 * Tapping a photo calls onBackPressed on the hosting fragment's activity field.
 */
package app.home.list;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.fragment.DrawableViewerFragment;
import app.util2.LogUtils;
import com.bumptech.glide.RequestManager;

import com.gamefun.apk2v.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener;

import java.util.List;

public class WallpaperPagerAdapter2 extends PagerAdapter implements OnPhotoTapListener {

    public List<Drawable> drawables;
    public DrawableViewerFragment activity;

    public WallpaperPagerAdapter2(DrawableViewerFragment activity, List<Drawable> drawableList, RequestManager requestManager) {
        this.activity = activity;
        this.drawables = drawableList;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero pages.
        if (drawables == null || drawables.isEmpty()) {
            return 0;
        }
        return drawables.size();
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching, then added by hand; the returned view itself is the page key
        // that isViewFromObject compares.
        View itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_drawable_view, container, false);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        View targetView = (View) object;
        if (targetView == null) {
            return;
        }
        PhotoView photoView = targetView.findViewById(R.id.drawable);
        photoView.setOnPhotoTapListener(this);
        photoView.setImageDrawable(drawables.get(position));
        activity.contentLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged destroy and rebuild all pages.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        LogUtils.logInfo("Wallpapers", "destroyItem position" + position);
        View view = (View) object;
        PhotoView photoView = view.findViewById(R.id.drawable);
        // The drawable reference is dropped before the page view is removed.
        photoView.setImageDrawable(null);
        container.removeView(view);
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        activity.activity.onBackPressed();
    }
}
