/*
 * Calls MessageApi.init with MessageParams whose network callback answers at once with a JSON
 * list, then checks which messages MessageDao keeps and which ids reach the statService callback.
 * The pull finishes off the test thread, so each test polls its list until an id arrives or a
 * deadline passes, and only then asserts. Ids 9201 and 9203 are deleted afterwards and
 * ProcessState's static fields are restored, because both outlive a single test.
 */
package app.message.pull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import app.database.MessageDao;
import app.message.api.MessageApi;
import app.message.helper.ProcessState;

import com.mobile.indiapp.message.bean.MessageModel;
import com.mobile.indiapp.message.bean.MessageParams;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Message pull: the pulled list is parsed, the valid messages of known types are stored and queued. */
@RunWith(RobolectricTestRunner.class)
public class PullRegisterTest {

    /**
     * Read when JUnit constructs the test instance, before the test calls initProcess, so tearDown
     * can put back whatever values were there.
     */
    private final boolean wasMain = ProcessState.mainProcess;
    private final String wasProcessName = ProcessState.processName;

    @After
    public void tearDown() {
        // the message database outlives the test in the DAO's singleton
        MessageDao.getInstance(RuntimeEnvironment.getApplication()).deleteById(9201);
        MessageDao.getInstance(RuntimeEnvironment.getApplication()).deleteById(9203);
        ProcessState.mainProcess = wasMain;
        ProcessState.processName = wasProcessName;
    }

    /**
     * Builds a position-1 message valid from an hour ago until an hour ahead, titled "Message
     * <id>" in extraData; the first test reads that title back.
     */
    private static JSONObject message(int id, int type, long now) throws Exception {
        return new JSONObject().put("id", id).put("type", type).put("position", 1)
                .put("startTime", now - 3600000L).put("endTime", now + 3600000L).put("updateTime", now)
                .put("extraData", new JSONObject().put("title", "Message " + id));
    }

    @Test
    public void pulledMessagesOfKnownTypesAreStored() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ProcessState.initProcess(app.getPackageName());
        long now = System.currentTimeMillis();
        // A CopyOnWriteArrayList lets the pull's thread append ids while the test thread reads the
        // list.
        final List<Integer> handedOn = new CopyOnWriteArrayList<>();
        // Id 9202 carries type 99 and id 9201 is LANDING; only 9201 is expected to be stored.
        final String body = new JSONArray()
                .put(message(9202, 99, now))
                .put(message(9201, MessageModel.Type.LANDING, now))
                .toString();
        // the pull asks the network for the list; here it answers with the list at once
        MessageParams params = new MessageParams.Builder()
                .pullOn(true)
                .network(callback -> callback.onSuccess(body))
                .statService(model -> handedOn.add(model.getId()))
                .wa(wrapper -> { })
                .build();

        MessageApi.init(app, params);

        MessageDao dao = MessageDao.getInstance(app);
        // Waits at most 10 seconds in 20 ms sleeps; on timeout the list stays empty and the
        // singleton assertion below fails.
        long end = System.currentTimeMillis() + 10000;
        while (handedOn.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        MessageModel stored = dao.queryById(9201);
        assertNotNull(stored);
        assertEquals("Message 9201", stored.getExtraValue("title"));
        // The message of type 99 is dropped rather than stored.
        assertNull(dao.queryById(9202));
        // a stored message goes on to the dispatcher's queue before it is counted
        assertEquals(Collections.singletonList(9201), handedOn);
    }

    @Test
    public void aPulledMessageAlreadyStartedWithNoEndIsStored() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ProcessState.initProcess(app.getPackageName());
        final List<Integer> handedOn = new CopyOnWriteArrayList<>();
        JSONObject open = message(9203, MessageModel.Type.LANDING, System.currentTimeMillis());
        // Dropping endTime leaves only a start one hour in the past.
        open.remove("endTime");
        final String body = new JSONArray().put(open).toString();
        MessageApi.init(app, new MessageParams.Builder().pullOn(true).network(callback -> callback.onSuccess(body))
                .statService(model -> handedOn.add(model.getId())).wa(wrapper -> { }).build());

        // A shorter 5-second deadline, polled the same way as in the first test.
        long end = System.currentTimeMillis() + 5000;
        while (handedOn.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotNull(MessageDao.getInstance(app).queryById(9203));
        assertEquals(Collections.singletonList(9203), handedOn);
    }
}
