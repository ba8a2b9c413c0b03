/*
 * createPresenter returns this presenter for splash type 5; it ignores the id and always returns a
 * SplashView.
 */
package app.message.splash.presenter;

import app.message.splash.view.SplashContent;
import app.message.splash.view.SplashView;

public class GifSplashPresenter extends SplashPresenter.BaseSplashPresenter {

    @Override
    public SplashContent.BaseSplashContent createContent(int id) {
        return new SplashView();
    }
}
