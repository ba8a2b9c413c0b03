package com.mobile.indiapp.bean;

import android.view.View;

/**
 * Shows an app's corner badge (its subscripts) on the label view of an app item, and hides the
 * label when the app has none.
 */
public class SubscriptDecorate {

    public View labelView;
    public AppDetails app;

    public void init(View labelView, AppDetails app) {
        this.labelView = labelView;
        this.app = app;
    }

    public void setSubscript() {
        if (labelView == null) {
            return;
        }
        AppSubScript[] subscripts = app == null ? null : app.getAppSubScript();
        labelView.setVisibility(subscripts != null && subscripts.length > 0 ? View.VISIBLE : View.GONE);
    }
}
