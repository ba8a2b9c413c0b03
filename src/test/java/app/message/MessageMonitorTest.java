package app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import app.core2.BackgroundInitRunnable;
import app.database.MessageDao;
import app.message.helper.MessagePreloader;
import app.message.helper.ProcessState;
import app.message.manager.LockMessageManager;
import app.message.manager.NotifyMessageManager;
import app.message.worker.MessageTask;
import app.util2.PrefsStore;

import java.util.ArrayList;
import java.util.List;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StoreServer;

/**
 * Messages pulled from the store are stored and handed to the managers, which fetch their pictures first; the next
 * check shows each by its type (here the landing one) in the notification bar.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageMonitorTest {

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = NetTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pulledMessagesAreStoredAndShownOnceTheirPicturesAreHere() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // the app's start pulls too, with the pull time an earlier test's pull left; its answer stores that time
        // again: it is in, and what it brought stored, before the stores are reset
        NetTestSupport.awaitCalls("/get/msg");
        MessageTask.executor.executor.submit(() -> { }).get();
        // a fresh install: the stores the app keeps for the whole process may hold an earlier test's pull
        MessageDao dao = MessageDao.getInstance(app);
        for (int id : new int[] {701, 702, 703, 704}) {
            dao.deleteById(id);
            NotifyMessageManager.getInstance().messages.remove(id);
            LockMessageManager.getInstance().messages.remove(id);
            MessageTask.messageCache.remove(id);
        }
        PrefsStore.removeKey(app, "key_pull_updatetime");
        ProcessState.initProcess(app.getPackageName());
        MessageMonitor.getInstance().start();
        new BackgroundInitRunnable(app).task.initMessageSdk();

        String landingPicture = server.baseUrl() + "/img/icon/2002.png";
        NetTestSupport.await(() -> dao.queryById(701) != null && dao.queryById(702) != null && dao.queryById(703) != null
                && MessagePreloader.isCached(landingPicture));
        assertEquals("Weekend picks", dao.queryById(702).getExtraValue("title"));

        NotifyMessageManager.getInstance().findShowMessage();
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        assertTrue(titles.toString(), titles.contains("Weekend picks"));
        // the lock-screen message (704) is handled on the monitor's thread too, fetching its picture: done here
        NetTestSupport.await(() -> dao.queryById(704) != null && MessagePreloader.isCached(dao.queryById(704).getExtraValue("pictureUrl")));
        MessageMonitor.getInstance().executor.submit(() -> { }).get();
    }
}
