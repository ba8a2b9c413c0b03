/*
 * Checks the splash path end to end on Robolectric: a landing message saved at position 3 is held
 * back by SplashMessageManager until MessagePreloader has its picture cached. WelcomePageActivity
 * then takes that message, shows it in a MessageFragment and, when the countdown ends, starts
 * MainActivity. A local StoreServer from NetTestSupport serves the picture. Each activity the test
 * builds is recorded, so tearDown can destroy it before the server stops.
 */
package app.message.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.database.MessageDao;
import app.fragment.MessageFragment;
import app.message.helper.MessageParser;
import app.message.helper.MessagePreloader;
import app.message.helper.ProcessState;
import app.permission.PermissionHelper;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.MainActivity;
import com.mobile.indiapp.activity.WelcomePageActivity;
import com.mobile.indiapp.message.bean.MessageModel;

import java.time.Duration;

import network.NetTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StoreServer;

/** A splash message waits until its picture is fetched, then the launcher shows it, as often as its frequency allows. */
@RunWith(RobolectricTestRunner.class)
public class SplashMessageManagerTest {

    /** The activities a test builds, destroyed after it. */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> activities = new java.util.ArrayList<>();

    /**
     * Returns the same controller after recording it, so a call can wrap Robolectric.buildActivity
     * inline and still have its activity destroyed in tearDown.
     */
    private <A extends android.app.Activity> org.robolectric.android.controller.ActivityController<A> built(
            org.robolectric.android.controller.ActivityController<A> controller) {
        activities.add(controller);
        return controller;
    }

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = NetTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // JUnit builds a new instance for each test, so this list holds only the current test's
        // activities.
        for (org.robolectric.android.controller.ActivityController<?> controller : activities) {
            controller.destroy();
        }
        server.stop();
    }

    @Test
    public void theLauncherShowsTheSplashMessageOnceItsPictureIsFetched() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionHelper.storagePermissions);
        long now = System.currentTimeMillis();
        String picture = server.baseUrl() + "/img/shot/2004_0.png";
        // The message is valid from one hour before now to one hour after (3600000 ms each way),
        // and its hours run from 0:00 to 23:59, so it is inside its window whenever the test runs;
        // frequency 1 is what the last assertion relies on.
        MessageModel message = MessageParser.parseMessage(new JSONObject()
                .put("id", 9401).put("type", MessageModel.Type.LANDING).put("position", 3)
                .put("startTime", now - 3600000L).put("endTime", now + 3600000L).put("updateTime", now)
                .put("startHour", "0:00").put("endHour", "23:59").put("frequency", 1)
                .put("extraData", new JSONObject().put("title", "Festival week").put("splashType", "2")
                        .put("bigPicUrl", picture).put("protocol", "nineapps://home")));
        // a fresh install: the database the app keeps for the whole process may hold an earlier test's pull
        for (MessageModel old : MessageDao.getInstance(app).queryByPosition(3)) {
            MessageDao.getInstance(app).deleteById(old.getId());
        }
        MessageDao.getInstance(app).save(message);
        // The package name is the default name of an app's main process; it is set before reload
        // reads the saved message into the manager.
        ProcessState.initProcess(app.getPackageName());
        SplashMessageManager.getInstance().reload();

        // the picture is not here yet: the message waits and its picture is fetched
        assertNull(SplashMessageManager.getInstance().pollNextMessage());
        // Blocks until the picture fetched from the local server shows up in the preloader's
        // cache.
        NetTestSupport.await(() -> MessagePreloader.isCached(picture));

        // setup() takes the activity through create, start and resume, and the splash message is
        // chosen during that, as the next line checks.
        WelcomePageActivity splash = built(Robolectric.buildActivity(WelcomePageActivity.class).setup()).get();
        assertEquals(9401, splash.messageModel.getId());
        // Advancing the main looper by two virtual seconds runs the posted work that puts the
        // fragment on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Fragment shown = splash.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(shown instanceof MessageFragment);
        assertNotNull(((ImageView) shown.getView().findViewById(R.id.splash_big)).getDrawable());
        // when its countdown ends the main screen opens, and the show is counted: once a day, so not again today
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The shadow records the intent the activity started when the countdown ran out.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // A frequency of 1 is used up by the single show, so a second poll finds nothing.
        assertNull(SplashMessageManager.getInstance().pollNextMessage());
    }
}
