package host;

import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;

/**
 * The start's stand-in for the system installer's side of a PackageInstaller session: it keeps the APKs the app
 * writes and, on commit, waits for the `installer` step (Robolectric's own session reports at once, with no status).
 */
@Implements(PackageInstaller.Session.class)
public class HostInstallSession extends ShadowPackageInstaller.ShadowSession {
    /** The session the app committed last and the installer has not finished. */
    static HostInstallSession committed;
    final ByteArrayOutputStream base = new ByteArrayOutputStream();
    IntentSender statusReceiver;

    @Implementation
    @Override
    protected OutputStream openWrite(String name, long offsetBytes, long lengthBytes) {
        // the first APK written is the base one
        return base.size() > 0 ? new ByteArrayOutputStream() : base;
    }

    @Implementation
    @Override
    protected void commit(IntentSender statusReceiver) {
        this.statusReceiver = statusReceiver;
        committed = this;
    }
}
