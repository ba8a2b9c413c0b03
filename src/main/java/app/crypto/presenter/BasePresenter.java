package app.crypto.presenter;

/**
 * Holds the presenter's view until onDestroy and hands the view this presenter when made.
 */
public abstract class BasePresenter<V extends PresenterHost> {

    public V view;

    @SuppressWarnings("unchecked")
    public BasePresenter(V view) {
        this.view = view;
        if (view != null) {
            view.setPresenter(this);
        }
    }

    public void onDestroy() {
        view = null;
    }
}
