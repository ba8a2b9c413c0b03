/*
 * Callbacks the phone-entry presenter drives: the region list and missing-default notice, phone
 * autofill, errors, missing profile fields, phone bound or unbound after a third-party login, and
 * opening the code page.
 */
package c.f.a.login.phone;

import account.api.ConfigResponse;
import app.crypto.presenter.PresenterHost;

import java.util.List;

public interface LoginView extends PresenterHost<LoginPresenter> {

    void onCountryEmpty();

    void onPhoneBound();

    void onDefaultRegionMissing();

    void showError(String msg);

    void onNicknameEmpty();

    void showRegions(List<ConfigResponse.ConfigItem> items);

    void fillPhone(String phone);

    void openCodePage(String sessionTicket, String requestId, String sessionToken, String phone, String countryCode);

    void onPhoneUnbound();
}
