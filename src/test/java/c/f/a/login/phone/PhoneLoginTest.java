/*
 * Drives phone sign-in through the presenters against the account server, with PhonePage and
 * CodePage recording what the presenters show. LoginPresenterImpl loads the region list and
 * requests a code, and the test reads the issued code back from the server by nation code plus
 * phone. CodeLoginPresenterImpl starts from the values openCodePage captured. A code one off from
 * the real one must be refused with the server's message, and the real code must sign the user in.
 * Finally the stored phone must include the +91 prefix.
 */
package c.f.a.login.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import account.api.ConfigResponse;
import app.gamecenter.login.storage.UserStorage;
import c.f.a.login.code.CodeLoginPresenter;
import c.f.a.login.code.CodeLoginPresenterImpl;
import c.f.a.login.code.CodeLoginView;
import login.session.UserMgr;

import com.belsanex.login.model.GameCenterUser;

import java.util.List;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StoreServer;

/**
 * Phone sign-in against the account stand-in: the country list is shown, a code is sent, a wrong
 * code is refused as the server says, the right one signs the user in and keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    /**
     * Ten digits, without the country prefix; the stored phone is expected to be "+91" followed by
     * this number.
     */
    private static final String PHONE = "9876543210";

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = NetTestSupport.startServer();
        // Clears any user left in the shared UserMgr, so the null check after the wrong code
        // reflects only this test.
        UserMgr.getInstance().setGameCenterUser(null);
    }

    /** The activities this test builds, destroyed after it. */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> activities = new java.util.ArrayList<>();

    /**
     * Records the controller for tearDown and returns it unchanged.
     */
    private <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> keep(
            org.robolectric.android.controller.ActivityController<T> controller) {
        activities.add(controller);
        return controller;
    }

    /**
     * Skips activities that are already destroyed, so none is taken through pause, stop and
     * destroy twice.
     */
    private void destroyActivities() {
        for (org.robolectric.android.controller.ActivityController<?> controller : activities) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    @After
    public void tearDown() {
        destroyActivities();
        server.stop();
    }

    @Test
    public void signInByCodeStoresTheUser() throws Exception {
        Activity activity = keep(Robolectric.buildActivity(Activity.class)).setup().get();
        PhonePage phonePage = new PhonePage();
        LoginPresenterImpl login = new LoginPresenterImpl(activity, phonePage);
        login.init(false, "test", "");
        // Region loading is asynchronous; the test waits until showRegions has stored the list
        // before reading its first entry.
        NetTestSupport.await(() -> phonePage.regions != null);
        assertEquals("IN", phonePage.regions.get(0).getCode());

        login.requestCode(PHONE);
        NetTestSupport.await(() -> phonePage.code != null);
        // Order set by openCodePage: nation code, phone, key, recaptcha, token.
        String[] page = phonePage.code;
        // The server issues codes keyed by nation code followed by the phone number.
        String code = server.accounts.issuedCode(page[0] + PHONE);

        // the code page, as CodeActivity starts it from the extras it is opened with
        CodePage codePage = new CodePage();
        CodeLoginPresenterImpl presenter = new CodeLoginPresenterImpl(activity, codePage);
        // The presenter takes the captured values in its own order, phone before nation code, so
        // the indices are not sequential.
        presenter.startCodeVerification(page[1], page[0], page[2], page[3], false, page[4], "test");

        // Adds one and wraps at 10000, zero-padded to four digits, so "0420" becomes "0421" and
        // "9999" becomes "0000". The result always differs from a four-digit numeric code.
        presenter.verifyCode(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        NetTestSupport.await(() -> codePage.error != null);
        // The server's refusal text reaches the page unchanged, and no user is signed in.
        assertEquals("Wrong verification code", codePage.error);
        assertNull(UserMgr.getInstance().getGameCenterUser());

        // The real code sets signedIn through onLoginSuccess, and UserMgr then holds a user with a
        // token.
        presenter.verifyCode(code);
        NetTestSupport.await(() -> codePage.signedIn);
        GameCenterUser user = UserMgr.getInstance().getGameCenterUser();
        assertNotNull(user.getToken());
        assertEquals("+91" + PHONE, UserStorage.load().getPhone());
        // Both presenters are destroyed at the end of the test; activities are left to tearDown.
        presenter.onDestroy();
        login.onDestroy();
    }

    /**
     * Captures the region list and the code-page arguments for the test to read. Every other
     * callback does nothing.
     */
    private static final class PhonePage implements LoginView {
        List<ConfigResponse.ConfigItem> regions;
        String[] code;

        @Override
        public void setPresenter(LoginPresenter presenter) {
        }

        @Override
        public void showRegions(List<ConfigResponse.ConfigItem> items) {
            regions = items;
        }

        @Override
        public void openCodePage(String nationCode, String phone, String key, String recaptcha, String token) {
            code = new String[] {nationCode, phone, key, recaptcha, token};
        }

        @Override
        public void showError(String msg) {
            // Any non-empty message becomes an AssertionError. Null or empty messages are ignored.
            if (msg != null && !msg.isEmpty()) {
                throw new AssertionError(msg);
            }
        }

        @Override
        public void onCountryEmpty() {
        }

        @Override
        public void onPhoneBound() {
        }

        @Override
        public void onDefaultRegionMissing() {
        }

        @Override
        public void onNicknameEmpty() {
        }

        @Override
        public void fillPhone(String phone) {
        }

        @Override
        public void onPhoneUnbound() {
        }
    }

    /**
     * Keeps the last error message and whether sign-in succeeded; the test polls both fields with
     * NetTestSupport.await.
     */
    private static final class CodePage implements CodeLoginView {
        String error;
        boolean signedIn;

        @Override
        public void setPresenter(CodeLoginPresenter presenter) {
        }

        @Override
        public void showCountdown(int seconds) {
        }

        @Override
        public void showError(String error) {
            this.error = error;
        }

        @Override
        public void showResendButton() {
        }

        @Override
        public void hideLoading() {
        }

        @Override
        public void onLoginSuccess() {
            signedIn = true;
        }

        @Override
        public void setAutoFilledCode(String code) {
        }
    }
}
