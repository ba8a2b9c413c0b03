/*
 * Card with no content: it passes no track info, binds nothing and releases nothing, so its layout
 * stays as inflated. Only the base constructor's work happens, including building the background
 * drawable.
 */
package app.detail.cards;

import android.view.View;

import com.bumptech.glide.RequestManager;

import com.mobile.indiapp.appdetail.bean.DetailWrapData;
import com.mobile.indiapp.bean.AppDetails;

public class EmptyDetailHolder extends BaseDetailHolder {


    public EmptyDetailHolder(View itemView, AppDetails details) {
        super(itemView, details, null);
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void bind(RequestManager requestManager, DetailWrapData model, int position) {
    }
}
