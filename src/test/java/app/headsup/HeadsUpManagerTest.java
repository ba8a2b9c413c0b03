/*
 * Runs under Robolectric and drives the heads-up manager singleton. A test builds an item, gives
 * it a content view and enqueues it with an id. It then checks that the manager's view is attached
 * and holds that item, and advances the main looper's clock past the timeout to see the view
 * detached. The queue test puts an item with no content view between two that have one. The last
 * test sets up the main activity against a local store server and posts a download event to make
 * the heads-up appear. Because the manager instance is static, it is cleared after every test.
 */
package app.headsup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import app.message.helper.ProcessState;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.MainActivity;

import download.intent.DownloadLinkHandler;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A heads-up (the fast download notice) shows over the screen and slides away after its timeout. */
@RunWith(RobolectricTestRunner.class)
public class HeadsUpManagerTest {

    @After
    public void tearDown() {
        // Clearing the static instance means the next test's getInstance call does not hand back
        // this test's manager, with its attached view and queued items.
        HeadsUpManager.instance = null;
    }

    @Test
    public void aHeadsUpShowsItsContentThenGoesAfterItsTimeout() {
        Application app = RuntimeEnvironment.getApplication();
        HeadsUpManager manager = HeadsUpManager.getInstance(app);
        HeadsUpItem.HeadsUpBuilder builder = new HeadsUpItem.HeadsUpBuilder(app);
        builder.setTitle("Fast download");
        builder.setContentText("2x speed");
        HeadsUpItem item = builder.buildHeadsUp();
        assertEquals("Fast download", item.getTitle().toString());
        TextView content = new TextView(app);
        content.setText("speed up");
        item.setContentView(content);

        manager.enqueueWithId(1, item);

        // A non-null parent means the heads-up view has been added to a container, which is how
        // these tests tell that it is on screen.
        assertNotNull(manager.headsUpView.getParent());
        assertSame(item, manager.headsUpView.getHeadsUp());
        // The view set on the item is placed as the first child of the content layout itself, so a
        // same-instance check passes.
        assertSame(content, manager.headsUpView.contentLayout.getChildAt(0));

        // idleFor moves the paused main looper's clock forward and runs every task that falls due
        // in that span. The timeout is read as seconds, and two more are added as margin: a
        // timeout of 5 idles for 7 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(item.getTimeout() + 2));

        // Once the timeout's removal has run, the view is detached and the manager no longer
        // reports a heads-up showing.
        assertNull(manager.headsUpView.getParent());
        assertEquals(false, manager.showing);
    }

    @Test
    public void aQueuedHeadsUpStillShowsAfterOneWithoutContentIsSkipped() {
        Application app = RuntimeEnvironment.getApplication();
        HeadsUpManager manager = HeadsUpManager.getInstance(app);
        HeadsUpItem first = new HeadsUpItem.HeadsUpBuilder(app).buildHeadsUp();
        first.setContentView(new TextView(app));
        HeadsUpItem empty = new HeadsUpItem.HeadsUpBuilder(app).buildHeadsUp();
        HeadsUpItem last = new HeadsUpItem.HeadsUpBuilder(app).buildHeadsUp();
        last.setContentView(new TextView(app));

        manager.enqueueWithId(1, first);
        manager.enqueueWithId(2, empty);
        manager.enqueueWithId(3, last);
        // Passing the first item's timeout lets it expire. The empty item, which has no content
        // view, must then be passed over for the last one to take its place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(first.getTimeout() + 2));

        assertSame(last, manager.headsUpView.getHeadsUp());
        assertNotNull(manager.headsUpView.getParent());
    }

    @Test
    public void aDownloadFromALinkShowsTheFastDownloadHeadsUpOverTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the running process under the app's own package name before the main activity
        // and the download handler run.
        ProcessState.initProcess(app.getPackageName());
        // The main activity starts against this local server, which is stopped in the finally
        // block whatever the test's outcome.
        stubs.server.StoreServer server = network.NetTestSupport.startServer();
        org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        try {
            // setup takes the activity through create, start and resume, so it is showing and
            // subscribed before the event is posted.
            main.setup();
            // the link's download has started and no landing page is named: the handler tells the main screen
            DownloadLinkHandler.getInstance().postDownloadEvent();
            // Runs the posted work, so the event reaches the main screen and the heads-up is built
            // and attached.
            shadowOf(Looper.getMainLooper()).idle();

            HeadsUpManager manager = HeadsUpManager.getInstance(app);
            assertNotNull(manager.headsUpView.getParent());
            TextView text = manager.headsUpView.findViewById(R.id.content_msg);
            assertTrue(text.getText().toString().contains("Fast download"));
            assertNotNull(manager.headsUpView.findViewById(R.id.pb_horizontal));
        } finally {
            server.stop();
            // the activity leaves the event bus, so later tests' events don't reach it
            main.pause().stop().destroy();
        }
    }
}
