package app.util2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

/**
 * Signatures of installed packages.
 */
public class PackageSignatureUtils {

    /**
     * The MD5 (lower-case hex) of the package's first signing certificate; "" when it has none.
     */
    public static String getApkSignature(Context context, String packageName) throws PackageManager.NameNotFoundException {
        PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        Signature[] signatures = info.signatures;
        if (signatures == null || signatures.length == 0) {
            return "";
        }
        String md5 = Hashes.md5Hex(signatures[0].toByteArray());
        return md5 == null ? "" : md5;
    }
}
