package com.belsanex.login.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import app.login2.ViewIds;
import app.message.helper.ProcessState;
import app.permission.PermissionHelper;
import login.session.UserMgr;

import com.belsanex.login.ui.code.CodeActivity;
import com.belsanex.login.widget.VerifyCodeEt;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.StoreServer;

/** The phone sign-in screens: the number asks for a code, the code screen refuses a wrong code and signs in with the sent one. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static final String PHONE = "9123456780";

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
        server = NetTestSupport.startServer();
        UserMgr.getInstance().setGameCenterUser(null);
    }

    @After
    public void tearDown() {
        UserMgr.getInstance().setGameCenterUser(null);
        server.stop();
    }

    @Test
    public void phoneNumberGetsACodeThatSignsIn() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoginActivity.launch(host, false, false, false, "user_center", "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        NetTestSupport.await(() -> login.areaCodes != null);
        ((EditText) login.findViewById(ViewIds.login_phone_edit_et)).setText(PHONE);
        login.findViewById(ViewIds.login_get_code_btn).performClick();

        NetTestSupport.await(login::isFinishing);
        ShadowActivity.IntentForResult opened = shadowOf(login).getNextStartedActivityForResult();
        while (opened.requestCode != 444) {
            opened = shadowOf(login).getNextStartedActivityForResult();
        }
        assertEquals(CodeActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(444, opened.requestCode);

        CodeActivity page = Robolectric.buildActivity(CodeActivity.class, opened.intent).setup().get();
        String sent = server.accounts.issuedCode(server.recorded("/api/accounts/sms/send_code").get(0).params.get("phone"));
        assertNotNull(sent);
        VerifyCodeEt input = page.findViewById(ViewIds.verifyCodeEt);
        input.setText(String.format("%04d", (Integer.parseInt(sent) + 1) % 10000));
        NetTestSupport.await(() -> ((TextView) page.findViewById(ViewIds.tvErrorTips)).getText().length() > 0);
        assertNull(UserMgr.getInstance().getGameCenterUser());

        input.setText(sent);
        NetTestSupport.await(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("+91" + PHONE, UserMgr.getInstance().getGameCenterUser().getPhone());
    }
}
