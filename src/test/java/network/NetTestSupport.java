package network;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import app.net.HttpClientProvider;
import app.net.HttpManager;
import app.sdk.setup.NetworkInitializer;

import com.ixnobex.feature.network.NetworkManager;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubs.server.StoreServer;

/** Starts the store stand-in, points the app's hosts at it and waits for answers on the main looper. */
public final class NetTestSupport {

    /** One port for all test classes: the app's clients keep the base URL of their first request. */
    private static int port;

    /**
     * The stand-in that the Application the runner creates next is pointed at before its start-up tasks read the
     * hosts (TestNineAppsApplication), as a device's settings stand when the app is launched.
     */
    public static StoreServer beforeApp;

    /** Starts the stand-in before the runner creates the Application (from a @BeforeClass), on the shared port. */
    public static StoreServer startBeforeApp() throws Exception {
        beforeApp = StoreServer.start(port);
        port = beforeApp.port();
        return beforeApp;
    }

    public static StoreServer startServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StoreServer server = StoreServer.start(port);
        port = server.port();
        server.pointApp(app);
        if (NetworkManager.config == null) {
            // the app's start sets the network up; done here when the start skipped it
            NetworkInitializer.initNetConfig();
        }
        return server;
    }

    /** Waits until no call of the app's shared client to that path is queued or running (answered or failed), at most 15 s. */
    public static void awaitCalls(String path) throws InterruptedException {
        HttpManager http = HttpClientProvider.getInstance().getManager();
        await(() -> http.callsOf(null).stream().noneMatch(c -> path.equals(c.request().url().encodedPath())));
    }

    /** Runs the main looper until the condition holds (results are posted there), at most 15 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!done.getAsBoolean()) {
            throw new AssertionError("no answer within 15 s");
        }
    }
}
