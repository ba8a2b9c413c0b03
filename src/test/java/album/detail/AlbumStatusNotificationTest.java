/*
 * Drives the album status check end to end under Robolectric against a local test server. The test
 * signs in through the login view model and the sign-in activity, creates an album, posts a
 * comment on it, then broadcasts to ReadAlbumsStatusReceiver and waits for the notification before
 * opening it. setUp and tearDown share the server, the static UgcConfig.config and the
 * process-wide sign-in state, so each test starts signed out with a fresh config and ends with
 * both cleared. Activities built through keep are collected so tearDown can take down any still
 * alive.
 */
package album.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.album.UgcConfig;
import app.album.local.UserProfileStore;
import app.base.core.service.locator.ServiceLocator;
import app.login2.LoginHandler;
import app.message.helper.ProcessState;
import app.net.BaseRequest;
import app.ugc.album.request.CreateAlbumRequest;
import app.ugc.album.request.PostCommentRequest;
import app.viewmodel.login.LoginViewModel;

import com.facebook.login.LocalLoginActivity;
import com.mobile.indiapp.bean.UgcSetupConfigs;
import com.mobile.indiapp.biz.album.ReadAlbumsStatusReceiver;
import com.mobile.indiapp.biz.album.activity.AlbumCommonActivity;
import com.mobile.indiapp.biz.album.bean.AppAlbum;
import com.mobile.indiapp.biz.album.bean.AppInfo;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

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

/** Album status: when the alarm fires, a comment on the user's album is told in a notification that opens the user's albums. */
@RunWith(RobolectricTestRunner.class)
public class AlbumStatusNotificationTest {

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        // Process state is set with the application's own package name first, before the server
        // starts or the sign-in state is touched.
        ProcessState.initProcess(RuntimeEnvironment.getApplication().getPackageName());
        // A new server per test, stopped in tearDown.
        server = NetTestSupport.startServer();
        // An earlier test in the same process may have left a profile behind, so the test starts
        // from signed out.
        signOut();
        // the album settings of the app config: messages at any hour
        UgcConfig.config = new UgcSetupConfigs();
        UgcConfig.config.msg = new UgcSetupConfigs.Msg();
        UgcConfig.config.msg.activityTimeFrom = 0;
        UgcConfig.config.msg.activityTimeTo = 24;
        UgcConfig.config.msg.dayDisplayMaxTimes = 3;
        UgcConfig.config.msg.retrieveIntervals = 600;
    }

    /** The activities this test builds, destroyed after it. */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> activities = new java.util.ArrayList<>();

    /**
     * Records the controller for tearDown and hands it back unchanged, so a call can chain
     * straight on to setup().get().
     */
    private <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> keep(
            org.robolectric.android.controller.ActivityController<T> controller) {
        activities.add(controller);
        return controller;
    }

    private void destroyActivities() {
        for (org.robolectric.android.controller.ActivityController<?> controller : activities) {
            // Activities already destroyed are skipped; the others go through pause, stop and
            // destroy in lifecycle order.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    @After
    public void tearDown() {
        // Activities are taken down first, while the sign-in state and the server they may use
        // still exist.
        destroyActivities();
        signOut();
        // The config is static, so it is reset to keep the next test from inheriting these
        // settings.
        UgcConfig.config = null;
        server.stop();
    }

    @Test
    public void commentOnAnAlbumIsNotifiedAndTheNotificationOpensMyAlbums() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity host = keep(Robolectric.buildActivity(FragmentActivity.class)).setup().get();
        LoginViewModel model = new LoginViewModel();
        model.observeLogin(host);
        // login starts the sign-in activity for a result; the test builds that activity from the
        // recorded intent and hands its request code, result code and result intent back to
        // LoginHandler, as the system would on return.
        model.login(host);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        ShadowActivity signIn = shadowOf(keep(Robolectric.buildActivity(LocalLoginActivity.class, started.intent)).setup().get());
        ServiceLocator.get(LoginHandler.class).onActivityResult(started.requestCode, signIn.getResultCode(), signIn.getResultIntent());
        // Sign-in ends only once a profile is stored; its session id is read after this.
        NetTestSupport.await(() -> UserProfileStore.getInstance().hasProfile(host));
        model.onCleared();
        String session = UserProfileStore.getInstance().getProfile(app).getSessionId();

        AtomicReference<Object> created = new AtomicReference<>();
        // callback stores the response or the exception, so each await ends on success or failure;
        // if the create fails, the cast on the next request throws.
        CreateAlbumRequest.create(session, "Games", "Quick games", new ArrayList<AppInfo>(), callback(created)).send();
        NetTestSupport.await(() -> created.get() != null);
        AtomicReference<Object> commented = new AtomicReference<>();
        PostCommentRequest.create(callback(commented), ((AppAlbum) created.get()).id, session, "Nice").send();
        NetTestSupport.await(() -> commented.get() != null);

        // An explicit broadcast to the receiver starts the status check without waiting for the
        // alarm.
        app.sendBroadcast(new Intent(app, ReadAlbumsStatusReceiver.class));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls the notification manager's shadow until a notification is posted under id 13254.
        NetTestSupport.await(() -> shadowOf(manager).getNotification(13254) != null);
        Notification shown = shadowOf(manager).getNotification(13254);
        // The expected title is the string resource formatted with the argument 1.
        assertEquals(app.getString(com.gamefun.apk2v.R.string.album_notification_info_title2, 1),
                shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Sending the content intent and then idling the main looper lets the launched activity be
        // recorded on the application's shadow.
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(AlbumCommonActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(AlbumCommonActivity.TYPE_NOTIFICATION, opened.getIntExtra("key_type", 0));
        // Once the notification has been opened, nothing is posted under its id any more.
        assertTrue(shadowOf(manager).getNotification(13254) == null);
    }

    /**
     * Generic, so one helper serves both requests' result types; success and failure both write
     * into the same reference.
     */
    private static <T> BaseRequest.Callback<T> callback(AtomicReference<Object> into) {
        return new BaseRequest.Callback<T>() {
            @Override
            public void onResponseSuccess(T obj, Object requestId, boolean fromCache) {
                into.set(obj);
            }

            @Override
            public void onResponseFailure(Exception exception, Object requestId) {
                into.set(exception);
            }
        };
    }

    /** The profile cache and the signed-in user are kept by the process; each test starts and ends signed out. */
    private static void signOut() {
        UserProfileStore.getInstance().clearProfile(RuntimeEnvironment.getApplication());
        login.session.UserMgr.getInstance().setGameCenterUser(null);
    }
}
