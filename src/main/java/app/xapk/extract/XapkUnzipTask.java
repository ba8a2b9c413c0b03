package app.xapk.extract;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

import org.zeroturnaround.zip.ZipException;

/**
 * Subclasses implement doUnzip; callers use unzip, which passes the stored xapkPath and guards the
 * call.
 */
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
        // With a null context, doUnzip is never called and nothing is reported.
        if (context != null) {
            // Only ZipException is absorbed; other exceptions from doUnzip reach the caller.
            try {
                doUnzip(xapkPath, context);
            } catch (ZipException e) {
                // 解压失败时静默忽略
            }
        }
    }

}
