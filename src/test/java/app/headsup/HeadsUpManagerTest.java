package app.headsup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A heads-up (the fast download notice) shows over the screen and slides away after its timeout. */
@RunWith(RobolectricTestRunner.class)
public class HeadsUpManagerTest {

    @After
    public void tearDown() {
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

        assertNotNull(manager.headsUpView.getParent());
        assertSame(item, manager.headsUpView.getHeadsUp());
        assertSame(content, manager.headsUpView.contentLayout.getChildAt(0));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(item.getTimeout() + 2));

        assertNull(manager.headsUpView.getParent());
        assertEquals(false, manager.showing);
    }
}
