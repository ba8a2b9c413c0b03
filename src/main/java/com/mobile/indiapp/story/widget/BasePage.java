package com.mobile.indiapp.story.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * One page of the story pager. Its images come from the story resource package: they are loaded
 * when the pager puts the page on screen (prepare) and freed when it takes it off (release).
 */
public abstract class BasePage extends FrameLayout {

    public boolean resourcesLoaded;

    public BasePage(Context context) {
        super(context);
    }

    public abstract void loadResources();

    public abstract void releaseResources();

    public void prepare() {
        if (!resourcesLoaded) {
            resourcesLoaded = true;
            loadResources();
        }
    }

    public void release() {
        if (resourcesLoaded) {
            resourcesLoaded = false;
            releaseResources();
        }
    }
}
