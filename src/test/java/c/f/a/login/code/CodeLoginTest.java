package c.f.a.login.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import account.api.SmsCodeRequest;
import account.api.SmsCodeResponse;
import app.gamecenter.login.storage.UserStorage;
import login.session.UserMgr;

import com.belsanex.login.model.GameCenterUser;
import com.ixnobex.feature.network.okhttp.BaseRequestWrapper;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StoreServer;

/** Phone sign-in: a code is asked for, a wrong one is refused as the server says, the right one signs the user in. */
@RunWith(RobolectricTestRunner.class)
public class CodeLoginTest {

    private static final String PHONE = "9876543210";
    private static final String NATION = "+91";

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = NetTestSupport.startServer();
        UserMgr.getInstance().setGameCenterUser(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signInByCodeStoresTheUser() throws Exception {
        // the code page is opened once the code was sent, as the phone page does it
        SmsCodeResponse[] sent = new SmsCodeResponse[1];
        SmsCodeRequest.create(false, NATION + PHONE, NATION, "recaptcha", "",
                new BaseRequestWrapper.ResponseListener<SmsCodeResponse>() {
                    @Override
                    public void onResponseSuccess(SmsCodeResponse response, Object tag, boolean cached) {
                        sent[0] = response;
                    }

                    @Override
                    public void onResponseFailure(Exception e, Object tag) {
                        throw new AssertionError(e);
                    }
                }).sendRequest();
        NetTestSupport.await(() -> sent[0] != null);
        assertTrue(sent[0].isSuccess());
        String code = server.accounts.issuedCode(NATION + PHONE);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Page page = new Page();
        CodeLoginPresenterImpl presenter = new CodeLoginPresenterImpl(activity, page);
        presenter.startCodeVerification(PHONE, NATION, "key", "", false, "IN", "");

        presenter.verifyCode(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        NetTestSupport.await(() -> page.error != null);
        assertEquals("Wrong verification code", page.error);
        assertNull(UserMgr.getInstance().getGameCenterUser());

        presenter.verifyCode(code);
        NetTestSupport.await(() -> page.signedIn);
        GameCenterUser user = UserMgr.getInstance().getGameCenterUser();
        assertNotNull(user.getToken());
        assertEquals(NATION + PHONE, UserStorage.load().getPhone());
        presenter.onDestroy();
    }

    private static final class Page implements CodeLoginView {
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
