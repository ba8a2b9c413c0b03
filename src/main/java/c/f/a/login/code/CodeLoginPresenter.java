/*
 * Contract for the code-entry screen's presenter: start verification with the session data, submit
 * or resend a code, and forward activity results.
 */
package c.f.a.login.code;

import android.content.Intent;

import app.crypto.presenter.Destroyable;

public interface CodeLoginPresenter extends Destroyable<CodeLoginView> {

    void startCodeVerification(String sessionTicket, String requestId, String sessionToken, String phone, boolean bindPhone, String countryCode, String otpHash);

    void verifyCode(String code);

    void resendCode();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
