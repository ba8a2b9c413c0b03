/*
 * Pages through wallpaper images inside a host fragment, using PhotoView pages that can be zoomed.
 * Pages are inflated empty in instantiateItem and filled only when the pager makes one current in
 * setPrimaryItem. That load shows the host's content layout on failure and hides it on success.
 * Destroyed pages drop their drawable before removal, and a tap on a photo goes back through the
 * host's activity.
 */
package app.home.list;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.fragment.StringViewerFragment;
import app.util2.LogUtils;
import androidx.viewpager.widget.PagerAdapter;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.gamefun.apk2v.R;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class WallpaperPagerAdapter extends PagerAdapter implements PhotoViewAttacher.OnPhotoTapListener {

	/**
	 * Its contentLayout is toggled by load results, and its activity receives the back press on a
	 * tap.
	 */
	public StringViewerFragment host;
	public List<String> paths;

	public RequestManager imageLoader;

	public WallpaperPagerAdapter(StringViewerFragment host, List<String> images, RequestManager loader) {
		this.host = host;
		this.paths = images;
		this.imageLoader = loader;
	}

	@Override
	public int getCount() {
		if(null != paths && !paths.isEmpty()) {
			return paths.size();
		}
		return 0;
	}

	/**
	 * Adds an empty page to the container; its image is loaded later, when the page becomes
	 * primary.
	 */
	@Override
	public View instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = LayoutInflater.from(container.getContext());
		View view = inflater.inflate(R.layout.pager_item_image, container, false);
		container.addView(view);
		return view;
	}

	/**
	 * The pager can call this again for the same current page, and each call starts a new load,
	 * into a fresh target, of the image at that position.
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        if(null == view) {
            return;
        }
		final PhotoView photoView = view.findViewById(R.id.pager_image_photo_view);
		photoView.setOnPhotoTapListener(this);
		imageLoader.asDrawable().load(paths.get(position)).apply(RequestOptions.placeholderOf(R.drawable.wallpaper_default)).into(new SimpleTarget<Drawable>() {
			@Override
			public void onLoadFailed(Drawable errorDrawable) {
				super.onLoadFailed(errorDrawable);
				host.contentLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
				photoView.setImageDrawable(resource);
				host.contentLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Clearing the drawable before removal drops the page's reference to its image.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		LogUtils.logInfo("Wallpapers", "destroyItem position" + position);
		View view = (View) object;
		PhotoView photoView = view.findViewById(R.id.pager_image_photo_view);
		photoView.setImageDrawable(null);
		container.removeView(view);
	}

	/**
	 * A single tap on the image backs out of the viewer.
	 */
	@Override
	public void onPhotoTap(View imageView, float x, float y) {
		host.activity.onBackPressed();
	}

	/**
	 * -2 is PagerAdapter.POSITION_NONE, so after notifyDataSetChanged every page is destroyed and
	 * instantiated again.
	 */
	@Override
	public int getItemPosition(Object object) {
		// item position is always reported as changed so pages are rebuilt
		return -2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page view serves as its own key object, since it is what instantiateItem(container, position)
		// returns.
		return view == object;
	}
}
