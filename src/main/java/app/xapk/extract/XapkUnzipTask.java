/*
 * Turns an .xapk or .apk file into a task that collects APK paths and opens XapkInstallActivity
 * with them. create accepts only an existing regular file with either suffix and always targets
 * the shared XAPK temp directory. unzip runs doUnzip only when the Context is non-null and drops
 * any ZipException. ApkPathsTask passes a plain .apk path through unchanged; for anything else it
 * unpacks the archive's .apk entries into the output directory before starting the activity.
 */
package app.xapk.extract;

import android.content.Context;
import android.content.Intent;

import app.util2.StorageUtils;

import com.prinerel.xapk.XapkInstallActivity;
import com.prinerel.xapk.XapkInstallFragment;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.zeroturnaround.zip.ZipException;

public abstract class XapkUnzipTask {

    public final String xapkPath;
    public final File xapkUnzipOutputDir;

    public XapkUnzipTask(String xapkPath, File xapkUnzipOutputDir) {
        Intrinsics.checkNotNullParameter(xapkPath, "xapkPath");
        Intrinsics.checkNotNullParameter(xapkUnzipOutputDir, "xapkUnzipOutputDir");
        this.xapkPath = xapkPath;
        this.xapkUnzipOutputDir = xapkUnzipOutputDir;
    }

    /**
     * @return 解压输出目录
     */
    public final File getXapkUnzipOutputDir() {
        return this.xapkUnzipOutputDir;
    }

    public abstract void doUnzip(String xapkPath, Context context);

    public final void unzip(Context context) {
        if (context != null) {
            try {
                doUnzip(xapkPath, context);
            } catch (ZipException e) {
                // 解压失败时静默忽略
            }
        }
    }

    /**
     * A task for an .xapk (or a plain .apk) file that exists, else null. Unzipping takes out the
     * APK files into the temp directory and hands their paths to the install screen.
     */
    public static XapkUnzipTask create(File file, String pkgName) {
        if (file == null || !file.isFile()) {
            return null;
        }
        String name = file.getName();
        // String.endsWith is case-sensitive, so a file named game.XAPK fails this check and gets
        // null.
        if (!name.endsWith(".xapk") && !name.endsWith(".apk")) {
            return null;
        }
        return new ApkPathsTask(file.getAbsolutePath(), new File(StorageUtils.getXapkTempDirectory()));
    }

    static final class ApkPathsTask extends XapkUnzipTask {
        ApkPathsTask(String xapkPath, File outputDir) {
            super(xapkPath, outputDir);
        }

        @Override
        public void doUnzip(String xapkPath, Context context) {
            List<String> apks;
            if (xapkPath.endsWith(".apk")) {
                apks = Collections.singletonList(xapkPath);
            } else {
                // Creates the output directory if it is absent; its boolean result is ignored,
                // since an existing directory also returns false.
                xapkUnzipOutputDir.mkdirs();
                // If the archive fails to unpack or holds no entry ending in .apk,
                // extractMatchingFiles returns an empty list and the activity below still starts
                // with it.
                apks = XapkExtractor.extractMatchingFiles(new File(xapkPath), xapkUnzipOutputDir,
                        Collections.singletonList(".apk"));
            }
            Intent intent = new Intent(context, XapkInstallActivity.class);
            intent.setAction(XapkInstallFragment.Companion.getInstallingAction());
            intent.putExtra(XapkInstallFragment.Companion.getXapkPathExtra(), xapkPath);
            intent.putStringArrayListExtra(XapkInstallFragment.Companion.getApkPathExtra(), new ArrayList<>(apks));
            // If XapkInstallActivity is already on top of its task, Android delivers the intent to
            // that instance instead of creating another.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }
}
