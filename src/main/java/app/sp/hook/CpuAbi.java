/*
 * Reports the device's primary CPU ABI by running getprop once and caching a simplified name in a
 * static field; an empty cache means the value has not been computed yet.
 */
package app.sp.hook;

import android.text.TextUtils;

import kotlin.jvm.internal.Intrinsics;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import kotlin.text.StringsKt;

public final class CpuAbi {
    public static String cachedAbi = "";
    public static final CpuAbi instance = new CpuAbi();

    public final String getCpuAbi() {
        String abi;
        String line;
        if (TextUtils.isEmpty(CpuAbi.cachedAbi)) {
            try {
                Process process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
                Intrinsics.checkNotNullExpressionValue(process, "Runtime.getRuntime().exe…prop ro.product.cpu.abi\")");
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                line = reader.readLine();
                Intrinsics.checkNotNullExpressionValue(line, "BufferedReader(InputStre….inputStream)).readLine()");
                // Match order decides the name: x86 is tested first, so an x86_64 line reports
                // x86, and lines matching none of the three patterns fall back to armeabi.
                if (StringsKt.contains(line, "x86", false)) {
                    abi = "x86";
                } else {
                    if (StringsKt.contains(line, "armeabi-v7a", false)) {
                        abi = "armeabi-v7a";
                    } else {
                        abi = StringsKt.contains(line, "arm64-v8a", false) ? "arm64-v8a" : "armeabi";
                    }
                }
            } catch (Exception e) {
                // Any failure, including a missing output line that fails the null check, gives
                // unknown, which is cached like a real result so the command is not run again.
                abi = "unknown";
            }
            CpuAbi.cachedAbi = abi;
        }
        return CpuAbi.cachedAbi;
    }
}
