package app.crypto.presenter;

/**
 * A view that is handed its presenter when the presenter is made.
 */
public interface PresenterHost<P> {

    void setPresenter(P presenter);
}
