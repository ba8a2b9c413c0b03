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
import app.util2.PrefsStore;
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
 * open CLASS [key=value ...] (key=int:N, key=long:N for numbers) | link URI [key=value ...] | click ID | tap ID | type ID TEXT | sms ID PHONE | back [until CLASS] |
 * broadcast ACTION [URI] [key=value ...] | sticky ACTION [key=value ...] | service CLASS [ACTION] [key=value ...] | wait MS | dump | shot FILE.png
 * item ID POS | scroll ID POS | loaded | close CLASS | screen off|on | notification TEXT | home | removed PKG |
 * installed PKG [LABEL] [versionCode=N] [versionName=X] | installer | apk PKG [LABEL] [versionCode=N] [versionName=X] | alarms CLASS
 * network wifi|mobile|none | later MS | screenshot | file PATH SIZE
 * page [JSON]
 * pull ID
 * Without steps it waits for the screen that the launcher goes on to and prints it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = {AppHost.DeviceAudioTrack.class, HostInstallSession.class})
public class AppHost {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** An activity started for a result: the activity that asked and its request code, to hand the result back to. */
    private final java.util.Map<Activity, Object[]> resultTo = new java.util.HashMap<>();
    private Activity lastStarted;
    /** The started services that run (a service that stops itself is destroyed, as on a device). */
    private final List<org.robolectric.android.controller.ServiceController<? extends Service>> services = new java.util.ArrayList<>();
    /** The install the app handed the system installer: the screen that asked, its request code and the intent. */
    private Object[] installing;
    /** The user went to the home screen: the top activity is stopped and no screen of the app shows. */
    private boolean away;
    private Application app;
    /** MediaStore's images as the system lists them (date added, path, date modified; newest first): the screenshots taken. */
    private final List<Object[]> images = new java.util.ArrayList<>();
    private stubs.server.StoreServer server;

    /** The store stand-in is up before the runner creates the Application, which is pointed at it before its start-up. */
    @org.junit.BeforeClass
    public static void startStandIn() throws Exception {
        network.NetTestSupport.startBeforeApp();
    }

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
        // (16 GB of 4 KB blocks, 6 GB of them used)
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 4_000_000, 2_500_000, 2_500_000);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 100_000, 50_000, 50_000);
        // Robolectric 4.18.1's WallpaperManager needs a class SDK 35 lacks, so the lock screen's blurred wallpaper is
        // there as an earlier launch leaves it (one plain colour)
        Bitmap wallpaper = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(0xFF37474F);
        c.m.a.e.i.system.WallpaperBlur.saveBitmap(wallpaper, c.m.a.e.i.system.WallpaperBlur.getWallpaperBlurPath(app));
        server = network.NetTestSupport.beforeApp;
        System.out.println("store stand-in: " + server.baseUrl());
        // the app's socket for the store's web pages: a free port of this machine, through its setting
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            PrefsStore.putInt(app, "local_socket_port", free.getLocalPort());
        }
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
            case "close":
                // a pop-up screen that may or may not have come up by now: closed when it is on top
                if (top().get().getClass().getName().equals(w[1])) {
                    top().get().finish();
                }
                break;
            case "loaded":
                // as a device's engine would: the web views of the screen finish the pages they were given
                loaded(top().get().getWindow().getDecorView());
                break;
            case "item":
                item(list(w[1]), Integer.parseInt(w[2]));
                break;
            case "installed":
                // another app the user installed (the system installer's part): the package manager lists it, with an
                // APK of its package, label and version (the catalogue's where given neither) as its source dir
                install(apk(w[1], line, extras(new Intent(), w, 2), File.createTempFile(w[1], ".apk")));
                break;
            case "apk":
                // a file manager opens an APK file of PKG that the user got elsewhere, in storage's Download folder (as the
                // app finds it: Robolectric's public Download folder is not under its external storage directory)
                File file = storage(android.os.Environment.DIRECTORY_DOWNLOADS + "/" + w[1] + ".apk");
                start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apk(w[1], line, extras(new Intent(), w, 2), file)),
                        "application/vnd.android.package-archive"));
                break;
            case "installer":
                installer();
                break;
            case "removed":
                // the user uninstalled another app (the system's part): the package manager no longer lists it
                shadowOf(app.getPackageManager()).deletePackage(w[1]);
                break;
            case "alarms":
                // the alarms the app set for that receiver go off (each one's PendingIntent is sent)
                android.app.AlarmManager am = (android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
                for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : new java.util.ArrayList<>(shadowOf(am).getScheduledAlarms())) {
                    Intent due = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
                    if (due != null && due.getComponent() != null && due.getComponent().getClassName().equals(w[1])) {
                        System.out.println("alarm: " + due);
                        shadowOf(am).fireAlarm(alarm);
                    }
                }
                break;
            case "file":
                file(w[1], Long.parseLong(w[2]));
                break;
            case "xapk":
                // the user got a catalogue app's XAPK elsewhere: the store stand-in's XAPK of PKG lands in storage's Download folder
                xapk(w[1]);
                break;
            case "scroll":
                // the list shows the row at that adapter position (rows below the window get laid out for click and dump)
                scroll((androidx.recyclerview.widget.RecyclerView) list(w[1]), Integer.parseInt(w[2]));
                break;
            case "pull":
                pull(list(w[1]));
                break;
            case "tap":
                // a touch, down and up at the middle of the view, for views that listen to touches and not clicks
                View target = view(w[1]);
                long now = android.os.SystemClock.uptimeMillis();
                for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                    target.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, target.getWidth() / 2f, target.getHeight() / 2f, 0));
                }
                break;
            case "sms":
                // the code the account stand-in sent to that phone (national code and number), as the user reads it
                ((TextView) view(w[1])).setText(server.accounts.issuedCode(w[2]));
                break;
            case "type":
                ((TextView) view(w[1])).setText(line.substring(line.indexOf(w[1]) + w[1].length()).trim());
                break;
            case "back":
                // "back until CLASS" presses back while another screen (a pop-up activity) is on top, ten times at most
                for (int i = 0; i < 10 && !(w.length > 2 && top().get().getClass().getName().equals(w[2])); i++) {
                    top().get().onBackPressed();
                    settle();
                    if (w.length < 3) {
                        break;
                    }
                }
                break;
            case "broadcast":
                // a second word without "=" is the intent's data (package:NAME for the package broadcasts)
                boolean data = w.length > 2 && !w[2].contains("=");
                if (android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(w[1])) {
                    // the phone's call state is what the system tells (IDLE, RINGING, OFFHOOK), its listeners hearing it
                    Intent call = extras(new Intent(), w, 2);
                    shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setCallState(
                            java.util.Arrays.asList("IDLE", "RINGING", "OFFHOOK").indexOf(call.getStringExtra("state")), call.getStringExtra("incoming_number"));
                }
                app.sendBroadcast(extras(data ? new Intent(w[1], Uri.parse(w[2])) : new Intent(w[1]), w, data ? 3 : 2));
                break;
            case "sticky":
                app.sendStickyBroadcast(extras(new Intent(w[1]), w, 2));
                break;
            case "home":
                // the home key: the app's screen goes to the background (the next open or link brings the app back)
                top().pause().stop();
                away = true;
                break;
            case "screen":
                // the power button: the power manager's state as a device sets it, then the broadcast it sends
                boolean on = "on".equals(w[1]);
                shadowOf((android.os.PowerManager) app.getSystemService(android.content.Context.POWER_SERVICE)).setIsInteractive(on);
                app.sendBroadcast(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
                break;
            case "service":
                Intent service = new Intent(app, Class.forName(w[1]));
                if (w.length > 2 && !w[2].contains("=")) {
                    service.setAction(w[2]);
                }
                startService(extras(service, w, service.getAction() == null ? 2 : 3));
                break;
            case "notification":
                // the user taps the notification in the bar whose title or text holds TEXT
                String text = line.substring(w[0].length()).trim();
                android.app.Notification tapped = null;
                for (android.app.Notification n : notifications()) {
                    tapped = tapped == null && describe(n).contains(text) ? n : tapped;
                }
                if (tapped == null) {
                    throw new IllegalStateException("no notification shows " + text);
                }
                tapped.contentIntent.send();
                break;
            case "page":
                page(line.substring(w[0].length()).trim().replace("{store}", server.baseUrl()));
                break;
            case "network":
                network(w[1]);
                break;
            case "later":
                // time passes on the device without the user: what the main looper has due within MS runs (a delayed start)
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Long.parseLong(w[1])));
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
            case "screenshot":
                screenshot();
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
        settle();
    }

    /** That path of the external storage, its folders made. */
    private static File storage(String path) {
        File file = new File(android.os.Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        return file;
    }

    /** A file of that many bytes (left unwritten) at that path of the external storage, e.g. a leftover APK. */
    private static void file(String path, long size) throws java.io.IOException {
        File file = storage(path);
        try (java.io.RandomAccessFile out = new java.io.RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        System.out.println("file: " + file);
    }

    /** Puts the store stand-in's XAPK of the catalogue app PKG (as its download serves it) in Download as PKG.xapk. */
    private void xapk(String pkg) throws java.io.IOException {
        File file = storage(android.os.Environment.DIRECTORY_DOWNLOADS + "/" + pkg + ".xapk");
        Files.write(file.toPath(), stubs.server.Catalogue.xapk(server.catalogue.byPackage(pkg)));
        System.out.println("file: " + file);
    }

    /**
     * Writes to file a real APK of PKG that the store stand-in links: the label is the rest of the step's line, the
     * version from its versionCode= and versionName= words, the catalogue's where none is given.
     */
    private File apk(String pkg, String line, Intent version, File apk) throws Exception {
        String label = line.replaceAll("\\S+=\\S*", "").substring(line.indexOf(pkg) + pkg.length()).trim();
        com.google.gson.JsonObject known = server.catalogue.byPackage(pkg);
        int code = version.hasExtra("versionCode") ? Integer.parseInt(version.getStringExtra("versionCode"))
                : known == null ? 1 : known.get("versionCode").getAsInt();
        String name = version.hasExtra("versionName") ? version.getStringExtra("versionName")
                : known != null && code == known.get("versionCode").getAsInt() ? known.get("versionName").getAsString() : String.valueOf(code);
        label = !label.isEmpty() ? label : known == null ? pkg : known.get("title").getAsString();
        Files.write(apk.toPath(), stubs.server.Catalogue.apk(pkg, code, name, label, known == null ? 0 : known.get("fileSize").getAsInt()));
        return apk;
    }

    /** The package manager lists the package of that APK, the file as its source dir, as the system installs it. */
    private String install(File apk) {
        android.content.pm.PackageInfo pi = app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        pi.applicationInfo.sourceDir = apk.getPath();
        pi.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(pi);
        // its icon, as a device shows every app with one: a plain square in a colour of its own
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(0xFF000000 | pi.packageName.hashCode());
        shadowOf(app.getPackageManager()).setApplicationIcon(pi.packageName, new android.graphics.drawable.BitmapDrawable(app.getResources(), icon));
        System.out.println("installed: " + pi.packageName + " " + pi.versionName + " (" + pi.versionCode + ") from " + apk);
        return pi.packageName;
    }

    /**
     * The system installer finishes the install the app last asked for: the package in the file is installed,
     * PACKAGE_ADDED is sent, and the screen that asked gets the installer's result (success).
     */
    private void installer() throws Exception {
        if (HostInstallSession.committed != null) {
            // a session install (split APKs): its base APK is installed and the session's receiver hears success
            HostInstallSession session = HostInstallSession.committed;
            HostInstallSession.committed = null;
            File apk = File.createTempFile("base", ".apk");
            Files.write(apk.toPath(), session.base.toByteArray());
            String pkg = install(apk);
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
            session.statusReceiver.sendIntent(app, 0, new Intent().putExtra(android.content.pm.PackageInstaller.EXTRA_STATUS,
                    android.content.pm.PackageInstaller.STATUS_SUCCESS).putExtra(android.content.pm.PackageInstaller.EXTRA_PACKAGE_NAME, pkg), null, null);
            return;
        }
        if (installing == null) {
            throw new IllegalStateException("the app asked the system installer for nothing");
        }
        Intent asked = (Intent) installing[2];
        File apk = File.createTempFile("base", ".apk");
        try (java.io.InputStream in = app.getContentResolver().openInputStream(asked.getData())) {
            Files.copy(in, apk.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        boolean replacing = isInstalled(app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0).packageName);
        String pkg = install(apk);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_REPLACING, replacing));
        settle();
        Activity starter = (Activity) installing[0];
        if (installing[1] != null && !starter.isFinishing()) {
            shadowOf(starter).callOnActivityResult((Integer) installing[1], Activity.RESULT_OK,
                    new Intent().putExtra("android.intent.extra.INSTALL_RESULT", android.content.pm.PackageManager.INSTALL_SUCCEEDED));
        }
        installing = null;
    }

    private boolean isInstalled(String pkg) {
        try {
            app.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static Intent extras(Intent intent, String[] w, int from) {
        for (int i = from; i < w.length; i++) {
            String[] kv = w[i].split("=", 2);
            if (kv.length > 1 && kv[1].startsWith("int:")) {
                intent.putExtra(kv[0], Integer.parseInt(kv[1].substring(4)));
            } else if (kv.length > 1 && kv[1].startsWith("long:")) {
                intent.putExtra(kv[0], Long.parseLong(kv[1].substring(5)));
            } else {
                intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        return intent;
    }

    private void start(Intent intent) {
        start(intent, -1);
    }

    private void start(Intent intent, int requestCode) {
        // the screen gets the intent through a parcel, as on a device: its extras are copies of what the starter put in
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new IllegalStateException("no activity of the manifest takes " + intent);
        }
        try {
            Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            if (info.activityInfo.launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK
                    && stack.stream().anyMatch(c -> c.get().getClass() == cls)) {
                // a singleTask screen already running comes to the front: the screens above it close, it hears the intent
                while (stack.peek().get().getClass() != cls) {
                    org.robolectric.android.controller.ActivityController<? extends Activity> above = stack.pop();
                    System.out.println("finished: " + (away ? above : above.pause().stop()).destroy().get().getClass().getName());
                    away = true;
                }
                stack.peek().newIntent(intent);
                if (away) {
                    stack.peek().restart().resume();
                }
                away = false;
                System.out.println("new intent: " + cls.getName());
                settle();
                return;
            }
            if (!stack.isEmpty() && !away) {
                stack.peek().pause().stop();
            }
            away = false;
            Activity starter = stack.isEmpty() ? null : stack.peek().get();
            System.out.println("started: " + cls.getName());
            stack.push(Robolectric.buildActivity(cls, intent).setup());
            lastStarted = stack.peek().get();
            if (requestCode >= 0 && starter != null) {
                resultTo.put(stack.peek().get(), new Object[] {starter, requestCode});
            }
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
        services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1));
    }

    /** Runs what is due on the main looper, then follows the activities and services that were started. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        // an activity that finishes right after starting one for a result gets no result, as on a device
        boolean starterGone = false;
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            Activity done = stack.pop().pause().stop().destroy().get();
            System.out.println("finished: " + done.getClass().getName());
            starterGone |= shadowOf(app).peekNextStartedActivity() != null;
            if (!stack.isEmpty()) {
                Object[] asked = resultTo.remove(done);
                if (asked != null && asked[0] == top().get()) {
                    shadowOf(top().get()).callOnActivityResult((Integer) asked[1], shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
                stack.peek().restart().resume();
            }
        }
        Intent next;
        // Robolectric hands the starts back newest first; a device shows them in the order they were made
        Deque<Intent> starts = new ArrayDeque<>();
        Deque<org.robolectric.shadows.ShadowActivity.IntentForResult> asks = new ArrayDeque<>();
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            starts.push(next);
            // the same start as recorded with its request code (-1 when no result is asked for)
            org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(lastStarted).getNextStartedActivityForResult();
            if (asked != null) {
                asks.push(asked);
            }
        }
        while ((next = starts.poll()) != null) {
            org.robolectric.shadows.ShadowActivity.IntentForResult asked = asks.size() > starts.size() ? asks.poll() : null;
            ResolveInfo target = app.getPackageManager().resolveActivity(next, 0);
            if (android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                grant(top().get());
            } else if (target == null || !app.getPackageName().equals(target.activityInfo.packageName)) {
                // another app's screen (a share target, the chooser, a browser): a device shows it, the app waits
                System.out.println("to another app: " + next + (next.getExtras() == null ? "" : " " + next.getExtras()));
                if (Intent.ACTION_INSTALL_PACKAGE.equals(next.getAction())) {
                    // the system installer's screen: the `installer` step finishes it
                    installing = new Object[] {lastStarted, asked == null ? null : asked.requestCode, next};
                }
            } else {
                start(next, asked == null || starterGone ? -1 : asked.requestCode);
            }
        }
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            try {
                startService(next);
            } catch (Exception e) {
                System.out.println("service not started: " + next + ": " + e);
            }
        }
        for (org.robolectric.android.controller.ServiceController<? extends Service> service : new java.util.ArrayList<>(services)) {
            if (shadowOf(service.get()).isStoppedBySelf()) {
                services.remove(service);
                System.out.println("service stopped: " + service.destroy().get().getClass().getName());
            }
        }
    }

    /** A web page of the store on this device: sends one message to the app's socket and prints what the app answers. */
    private void page(String message) throws Exception {
        java.util.concurrent.BlockingQueue<String> answers = new java.util.concurrent.LinkedBlockingQueue<>();
        int port = PrefsStore.getInt(app, "local_socket_port", 0);
        org.java_websocket.client.WebSocketClient page = new org.java_websocket.client.WebSocketClient(new java.net.URI("ws://127.0.0.1:" + port)) {
            public void onOpen(org.java_websocket.handshake.ServerHandshake handshake) {
            }

            public void onMessage(String answer) {
                answers.add(answer);
            }

            public void onClose(int code, String reason, boolean remote) {
            }

            public void onError(Exception e) {
                System.out.println("page: " + e);
            }
        };
        if (!page.connectBlocking(10, java.util.concurrent.TimeUnit.SECONDS)) {
            throw new IllegalStateException("the app's socket does not answer on port " + port);
        }
        page.send(message);
        // the app acknowledges every message with SUCCESS, after its answer if it has one
        for (String answer = ""; answer != null && !answer.equals("SUCCESS"); ) {
            answer = answers.poll(10, java.util.concurrent.TimeUnit.SECONDS);
            System.out.println("app answers: " + answer);
        }
        page.closeBlocking();
    }

    /** The phone's connection becomes wifi, mobile or none, and the system tells the app so (CONNECTIVITY_ACTION). */
    private void network(String type) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo("none".equals(type) ? null : org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, "wifi".equals(type) ? android.net.ConnectivityManager.TYPE_WIFI
                : android.net.ConnectivityManager.TYPE_MOBILE, android.telephony.TelephonyManager.NETWORK_TYPE_LTE, true,
                android.net.NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void waitFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            settle();
            if (!stack.isEmpty()) {
                // a frame is drawn, as on a device: views that animate in computeScroll (a drawer sliding open) move on
                View decor = top().get().getWindow().getDecorView();
                android.graphics.Picture frame = new android.graphics.Picture();
                try {
                    decor.draw(frame.beginRecording(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight())));
                } catch (RuntimeException e) {
                    System.out.println("frame not drawn: " + e);
                }
                frame.endRecording();
                surfaces(decor);
            }
        }
    }

    /**
     * A device's audio output: a track plays the samples written to it at their rate while it plays (Robolectric's
     * takes them all at once, and a clip ends as it starts).
     */
    @org.robolectric.annotation.Implements(android.media.AudioTrack.class)
    public static class DeviceAudioTrack extends org.robolectric.shadows.ShadowAudioTrack {
        @org.robolectric.annotation.RealObject
        private android.media.AudioTrack track;
        private long playedMs;
        private long since = -1;

        @org.robolectric.annotation.Implementation
        protected void native_start() {
            since = android.os.SystemClock.uptimeMillis();
        }

        @org.robolectric.annotation.Implementation
        protected void native_pause() {
            playedMs += since < 0 ? 0 : android.os.SystemClock.uptimeMillis() - since;
            since = -1;
        }

        @Override
        @org.robolectric.annotation.Implementation
        protected void flush() {
            super.flush();
            playedMs = 0;
            since = since < 0 ? -1 : android.os.SystemClock.uptimeMillis();
        }

        @Override
        @org.robolectric.annotation.Implementation
        protected int getPlaybackHeadPosition() {
            long ms = playedMs + (since < 0 ? 0 : android.os.SystemClock.uptimeMillis() - since);
            return (int) Math.min(super.getPlaybackHeadPosition(), ms * track.getSampleRate() / 1000);
        }
    }

    /** As a device's hardware renderer does on a texture view's first frame: each shown one gets its surface. */
    private static void surfaces(View view) {
        if (view instanceof android.view.TextureView && view.isShown() && view.getWidth() > 0
                && ((android.view.TextureView) view).getSurfaceTexture() == null) {
            android.view.TextureView texture = (android.view.TextureView) view;
            android.graphics.SurfaceTexture surface = new android.graphics.SurfaceTexture(false);
            texture.setSurfaceTexture(surface);
            if (texture.getSurfaceTextureListener() != null) {
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            surfaces(((ViewGroup) view).getChildAt(i));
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
        // of the views with that id, the first on screen (a pager's pages beside the shown one hold the same ids)
        View view = id == 0 ? null : find(root(), v -> v.getId() == id && v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect()));
        view = view != null || id == 0 ? view : root().findViewById(id);
        for (View popup : popups()) {
            view = view != null || id == 0 ? view : popup.findViewById(id);
        }
        // a view that has no id (the float ball) is named by its class
        view = view != null ? view : find(root(), v -> v.getClass().getSimpleName().equals(idName));
        for (View popup : popups()) {
            view = view != null ? view : find(popup, v -> v.getClass().getSimpleName().equals(idName));
        }
        if (view == null) {
            throw new IllegalStateException("no view with id " + idName + " on " + top().get().getClass().getName());
        }
        return view;
    }

    /** The first view of the tree, depth first, that matches. */
    private static View find(View view, java.util.function.Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void loaded(View view) {
        if (view instanceof android.webkit.WebView) {
            android.webkit.WebView web = (android.webkit.WebView) view;
            String url = shadowOf(web).getLastLoadedUrl();
            System.out.println("page loaded: " + url);
            if (shadowOf(web).getWebViewClient() != null) {
                shadowOf(web).getWebViewClient().onPageFinished(web, url);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                loaded(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The list or tab bar of the visible screen with that id name (for `item` and `scroll`). */
    private View list(String idName) {
        return list(root(), app.getResources().getIdentifier(idName, "id", app.getPackageName()), view(idName));
    }

    /** The first shown list or tab bar with that id (pages often reuse one id for several), else the fallback. */
    private static View list(View view, int id, View fallback) {
        if (view.getVisibility() != View.VISIBLE) {
            return fallback;
        }
        if (view.getId() == id && (view instanceof androidx.recyclerview.widget.RecyclerView
                || view instanceof android.widget.AdapterView || view instanceof com.google.android.material.tabs.TabLayout
                || view instanceof androidx.viewpager.widget.ViewPager || view instanceof com.mobile.indiapp.widget.SlidingTabLayout)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = list(((ViewGroup) view).getChildAt(i), id, null);
                if (found != null) {
                    return found;
                }
            }
        }
        return fallback;
    }

    /** Drags the list down from its top through its height, as a pull to refresh (down, moves, up). */
    private static void pull(View list) {
        ((androidx.recyclerview.widget.RecyclerView) list).scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        long now = android.os.SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + i * 20, action, x, 10 + i * (list.getHeight() - 20) / 10f, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 220, android.view.MotionEvent.ACTION_UP, x, list.getHeight() - 10, 0));
    }

    /**
     * Taps the row at that adapter position of a list (RecyclerView or AdapterView) through the view its code listens on,
     * the tab of a TabLayout or SlidingTabLayout, or picks the page of a ViewPager.
     */
    private static void item(View list, int position) {
        if (list instanceof androidx.recyclerview.widget.RecyclerView) {
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder =
                    ((androidx.recyclerview.widget.RecyclerView) list).findViewHolderForAdapterPosition(position);
            if (holder == null) {
                throw new IllegalStateException("no row " + position + " is laid out");
            }
            View listened = listened(holder.itemView);
            (listened != null ? listened : holder.itemView).performClick();
        } else if (list instanceof com.google.android.material.tabs.TabLayout) {
            ((com.google.android.material.tabs.TabLayout) list).getTabAt(position).select();
        } else if (list instanceof com.mobile.indiapp.widget.SlidingTabLayout) {
            // its tab strip holds one tab view a page, which take the clicks
            ((ViewGroup) ((ViewGroup) list).getChildAt(0)).getChildAt(position).performClick();
        } else if (list instanceof androidx.viewpager.widget.ViewPager) {
            ((androidx.viewpager.widget.ViewPager) list).setCurrentItem(position, false);
        } else {
            android.widget.AdapterView<?> adapterView = (android.widget.AdapterView<?>) list;
            View row = adapterView.getChildAt(position - adapterView.getFirstVisiblePosition());
            adapterView.performItemClick(row, position, adapterView.getItemIdAtPosition(position));
        }
    }

    /** The outermost view of a row that has a click listener (a row whose code listens on a view inside it). */
    private static View listened(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = listened(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * As a finger scrolls: the list is dragged to the row at that adapter position, laid out there, and comes to rest,
     * its scroll listeners hearing each state (a list asks for its next page when it comes to rest at its end).
     */
    private void scroll(androidx.recyclerview.widget.RecyclerView list, int position) throws Exception {
        java.lang.reflect.Method state = androidx.recyclerview.widget.RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        state.setAccessible(true);
        // the finger's drag first moves a header that scrolls with the list (a collapsing app bar)
        int first = list.getChildCount() == 0 ? 0 : list.getChildAdapterPosition(list.getChildAt(0));
        int direction = Integer.signum(position - first);
        list.startNestedScroll(View.SCROLL_AXIS_VERTICAL, androidx.core.view.ViewCompat.TYPE_TOUCH);
        list.dispatchNestedPreScroll(0, direction * list.getHeight(), null, null, androidx.core.view.ViewCompat.TYPE_TOUCH);
        list.stopNestedScroll(androidx.core.view.ViewCompat.TYPE_TOUCH);
        // moved by the finger's distances (the list's scroll listeners hear each), until the row is in sight
        for (int i = 0; i < 100 && direction != 0 && list.findViewHolderForAdapterPosition(position) == null
                && list.canScrollVertically(direction); i++) {
            list.scrollBy(0, direction * list.getHeight() / 2);
        }
        list.scrollToPosition(position);
        // dragging from here: scrollToPosition stops any scroll, which sets the state to idle before the new layout
        state.invoke(list, androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_DRAGGING);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        state.invoke(list, androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE);
    }

    private void dump() {
        System.out.println("screen: " + top().get().getClass().getName());
        // a dialog shows over the screen, which stays in sight behind it
        View screen = top().get().getWindow().getDecorView();
        dump(screen, "  ");
        if (root() != screen) {
            System.out.println("dialog:");
            dump(root(), "  ");
        }
        for (View popup : popups()) {
            System.out.println("popup:");
            dump(popup, "  ");
        }
        for (android.app.Notification n : notifications()) {
            System.out.println("notification: " + describe(n) + " (channel " + n.getChannelId() + ")");
        }
    }

    /** The notifications showing in the bar. */
    private List<android.app.Notification> notifications() {
        return shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String describe(android.app.Notification n) {
        return "\"" + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + "\" \"" + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT) + "\"";
    }

    /**
     * The pop-up windows that are showing (suggestion lists, menus), which are windows of their own, and the views the
     * app adds to the window manager itself (a heads-up, the float ball); screens and dialogs have a DecorView.
     */
    private static List<View> popups() {
        List<View> popups = new java.util.ArrayList<>();
        for (View window : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            String kind = window.getClass().getName();
            if ((kind.contains("PopupDecorView") || !kind.contains("DecorView")) && window.isAttachedToWindow()) {
                popups.add(window);
            }
        }
        return popups;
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

    /**
     * The user takes a screenshot: as the system does, the screen's image is saved in the screenshots folder, MediaStore
     * lists it and tells its observers (Robolectric has no media provider: this one lists the screenshots taken here).
     */
    private void screenshot() throws Exception {
        File folder = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "Screenshots");
        folder.mkdirs();
        long now = System.currentTimeMillis();
        File file = new File(folder, "Screenshot_" + now + ".png");
        shot(file);
        if (images.isEmpty()) {
            org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY, new android.content.ContentProvider() {
                @Override
                public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                    android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] {"date_added", "_data", "date_modified"});
                    images.forEach(cursor::addRow);
                    return cursor;
                }

                @Override
                public boolean onCreate() {
                    return true;
                }

                @Override
                public String getType(Uri uri) {
                    return "image/png";
                }

                @Override
                public Uri insert(Uri uri, android.content.ContentValues values) {
                    return null;
                }

                @Override
                public int delete(Uri uri, String selection, String[] args) {
                    return 0;
                }

                @Override
                public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
                    return 0;
                }
            });
        }
        images.add(0, new Object[] {now / 1000, file.getPath(), now / 1000});
        app.getContentResolver().notifyChange(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
    }

    /** As the system composes windows: a translucent screen is drawn over the screens beneath it. */
    private static void draw(java.util.Iterator<ActivityController<? extends Activity>> screens, Canvas canvas) {
        Activity screen = screens.next().get();
        if (screens.hasNext() && screen.obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent}).getBoolean(0, false)) {
            draw(screens, canvas);
        }
        screen.getWindow().getDecorView().draw(canvas);
    }

    private void shot(File file) throws Exception {
        View view = top().get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(stack.iterator(), canvas);
        View dialog = root();
        if (dialog != view) {
            // a dialog's window over the screen, the screen dimmed behind it, placed as its gravity says
            android.view.WindowManager.LayoutParams at = ShadowDialog.getLatestDialog().getWindow().getAttributes();
            if ((at.flags & android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(android.graphics.Color.argb((int) (255 * at.dimAmount), 0, 0, 0));
            }
            int vertical = at.gravity & android.view.Gravity.VERTICAL_GRAVITY_MASK;
            canvas.translate((view.getWidth() - dialog.getWidth()) / 2f, vertical == android.view.Gravity.BOTTOM
                    ? view.getHeight() - dialog.getHeight() : vertical == android.view.Gravity.TOP ? 0 : (view.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        for (View popup : popups()) {
            // a pop-up window over them, placed as its gravity and offsets say
            android.view.WindowManager.LayoutParams at = (android.view.WindowManager.LayoutParams) popup.getLayoutParams();
            android.graphics.Rect place = new android.graphics.Rect();
            android.view.Gravity.apply(at.gravity, popup.getWidth(), popup.getHeight(),
                    new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), at.x, at.y, place);
            Canvas layer = new Canvas(bitmap);
            layer.translate(place.left, place.top);
            popup.draw(layer);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }
}
