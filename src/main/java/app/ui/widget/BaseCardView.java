/*
 * Abstract base for a card whose view is inflated from the layout id that a subclass supplies.
 * createView must run before the view-dependent methods, because it stores the inflated view that
 * they read. The card also keeps its hosting fragment, a dismissed flag and the context given at
 * construction. It has empty hooks for state saving, titles and release, which subclasses
 * override.
 */
package app.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.update.StatusBarUtils;
import app.util2.SystemUtils;

public abstract class BaseCardView {

    public interface ViewCallback {
        void onViewReady(View view);
    }
    public boolean dismissed;

    public Fragment parentFragment;
    public ViewCallback viewCallback;
    public Context context;
    public View view;

    public BaseCardView(Context context) {
        this.context = context;
    }
    public abstract int getLayoutId();

    public View createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		// Inflates without attaching (attachToRoot is false), so the caller must add the view to
		// the parent. The result is kept in view for the other methods.
		view = inflater.inflate(getLayoutId(), parent, false);
        return view;
    }
    public View getView() {
        return view;
    }
    public int getViewHeight(){
		// Returns 0 before createView has run instead of failing.
		return view != null ? view.getHeight() : 0;
    }
    public abstract void onViewCreated(View view, Bundle savedInstanceState);

    public void applyTopPadding(){
    	// Unlike the background setters, this does not check view for null, so createView must run
    	// first. Only the top padding is set; left, right and bottom become 0.
    	view.setPadding(0, StatusBarUtils.getStatusBarHeight(context), 0, 0);
	}
	public boolean isFragmentAlive() {
		return SystemUtils.isFragmentAlive(parentFragment);
	}
	public boolean isDismissed() {
		return dismissed;
	}
	public void setViewBackground(Drawable background) {
		if (view != null) {
			view.setBackground(background);
		}
	}
	public void setViewBackgroundColor(int color) {
		if (view != null) {
			view.setBackgroundColor(color);
		}
	}
	
	public void setDismissed(boolean dismissed) {
		this.dismissed = dismissed;
	}
	public Fragment getParentFragment() {
		return parentFragment;
	}
	public void setParentFragment(Fragment parentFragment) {
		this.parentFragment = parentFragment;
	}
	public void onSaveInstanceState(Bundle outState) {
	}
	public void setTitle(CharSequence title) {
	}
	/**
	 * Sets the title from a string resource.
	 */
	public void getStringRes(int res) {
    	// Resolves the string through the context and passes it to setTitle, which does nothing
    	// here unless a subclass overrides it.
    	setTitle(context.getResources().getString(res));
	}
	public void release() {
	}
}
