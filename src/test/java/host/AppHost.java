package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.message.helper.ProcessState;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command's driver (see README): runs the app from its manifest under Robolectric, the Application first,
 * then the launcher activity, and then the steps of the file named by -Dapp.steps, one a line:
 * open CLASS [key=value ...] | link URI [key=value ...] | click ID | type ID TEXT | back |
 * broadcast ACTION [key=value ...] | service CLASS [ACTION] | wait MS | dump | shot FILE.png
 * Without steps it waits for the screen that the launcher goes on to and prints it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Application app;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // Robolectric runs the ":worker" providers in this one process; their onCreate marks it a worker process
        ProcessState.initProcess(app.getPackageName());
        // normal permissions of the manifest are granted at install on a device; Robolectric grants none
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE);
        // a device's storage is mounted and has room; Robolectric's is unmounted and empty, which fails every download
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        System.out.println("store stand-in: " + Class.forName("stubs.server.StoreServer")
                .getMethod("startForApp", android.content.Context.class).invoke(null, app));
        // the Application took the worker path in onCreate (see above); the main process's start-up tasks run here
        ((com.mobile.indiapp.common.BaseApplication) app).onMainProcessCreate();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launcher == null) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        start(launcher);
        String steps = System.getProperty("app.steps", "");
        List<String> lines = steps.isEmpty() ? List.of("wait 5000", "dump") : Files.readAllLines(new File(steps).toPath());
        for (String line : lines) {
            if (!line.isBlank() && !line.trim().startsWith("#")) {
                step(line.trim());
            }
        }
    }

    private void step(String line) throws Exception {
        System.out.println("> " + line);
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "open":
                start(extras(new Intent(app, Class.forName(w[1])), w, 2));
                break;
            case "link":
                start(extras(new Intent(Intent.ACTION_VIEW, Uri.parse(w[1])).setPackage(app.getPackageName()), w, 2));
                break;
            case "click":
                view(w[1]).performClick();
                break;
            case "type":
                ((TextView) view(w[1])).setText(line.substring(line.indexOf(w[1]) + w[1].length()).trim());
                break;
            case "back":
                top().get().onBackPressed();
                break;
            case "broadcast":
                app.sendBroadcast(extras(new Intent(w[1]), w, 2));
                break;
            case "service":
                Intent service = new Intent(app, Class.forName(w[1]));
                if (w.length > 2) {
                    service.setAction(w[2]);
                }
                startService(service);
                break;
            case "wait":
                waitFor(Long.parseLong(w[1]));
                break;
            case "dump":
                dump();
                break;
            case "shot":
                shot(new File(w[1]));
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
        settle();
    }

    private static Intent extras(Intent intent, String[] w, int from) {
        for (int i = from; i < w.length; i++) {
            String[] kv = w[i].split("=", 2);
            intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
        }
        return intent;
    }

    private void start(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new IllegalStateException("no activity of the manifest takes " + intent);
        }
        try {
            Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            if (!stack.isEmpty()) {
                stack.peek().pause().stop();
            }
            stack.push(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("the manifest's activity class is missing: " + info.activityInfo.name, e);
        }
        settle();
    }

    /** A permission request: the user allows it, and the activity hears the answer. */
    private void grant(Activity activity) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        System.out.println("permissions granted: " + String.join(", ", request.requestedPermissions));
    }

    private void startService(Intent intent) throws Exception {
        Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    }

    /** Runs what is due on the main looper, then follows the activities and services that were started. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            stack.pop().pause().stop().destroy();
            if (!stack.isEmpty()) {
                stack.peek().restart().resume();
            }
        }
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                grant(top().get());
            } else {
                start(next);
            }
        }
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            try {
                startService(next);
            } catch (Exception e) {
                System.out.println("service not started: " + next + ": " + e);
            }
        }
    }

    private void waitFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            settle();
        }
    }

    private ActivityController<? extends Activity> top() {
        if (stack.isEmpty()) {
            throw new IllegalStateException("no activity is open");
        }
        return stack.peek();
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return top().get().getWindow().getDecorView();
    }

    private View view(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View view = id == 0 ? null : root().findViewById(id);
        if (view == null) {
            throw new IllegalStateException("no view with id " + idName + " on " + top().get().getClass().getName());
        }
        return view;
    }

    private void dump() {
        System.out.println("screen: " + top().get().getClass().getName());
        dump(root(), "  ");
    }

    private void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() > 0) {
            try {
                line.append(" #").append(app.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private void shot(File file) throws Exception {
        View view = root();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }
}
