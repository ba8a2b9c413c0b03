/*
 * Contract for the phone-entry presenter: initialise bind mode and sources, validate a phone,
 * choose a region and request an SMS code.
 */
package c.f.a.login.phone;

import account.api.ConfigResponse;
import app.crypto.presenter.Destroyable;

public interface LoginPresenter extends Destroyable<LoginView> {
    void checkLoginInfo();

    void init(boolean bindPhone, String pageSource, String sessionToken);

    boolean isPhoneValid(String phone);

    void selectRegion(ConfigResponse.ConfigItem item);

    void requestCode(String requestId);
}
