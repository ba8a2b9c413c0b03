/*
 * Callbacks the code-entry presenter uses to show the countdown, the resend button, errors, login
 * success and an auto-filled code.
 */
package c.f.a.login.code;

import app.crypto.presenter.PresenterHost;

public interface CodeLoginView extends PresenterHost<CodeLoginPresenter> {
    void showCountdown(int seconds);

    void showError(String error);

    void showResendButton();

    void hideLoading();

    void onLoginSuccess();

    void setAutoFilledCode(String code);
}
