/*
 * Loads two native libraries in a fixed order and exposes native patch generation and patch
 * merging behind a readiness check. The static initializer calls loadSo, which loads ppapkpatchso
 * first and tries IncrementalUpdate only if that succeeds. Whichever callback ends the chain sets
 * loadLib and then counts the shared latch down. incrementalEnable blocks on that latch for up to
 * ten seconds and then reports loadLib, so callers should check it before generate or merge.
 * ZffRffBean carries a generation result through a Parcel, and MergeResult holds error codes and a
 * message.
 */
package com.lib.common.tool;

import android.os.Parcel;
import android.os.Parcelable;

import com.getkeepsafe.relinker.ReLinker;
import app.mobile.core.stat.LogStub;

import com.mobile.indiapp.common.NineAppsApplication;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PPIncrementalUpdate {

    /**
     * These names are passed both to ReLinker as library names and to LogStub as the log key for
     * each load outcome.
     */
    public static final String NAME_INCREMENTALUPDATE = "IncrementalUpdate";
    public static final String NAME_PPAPKPATCHSO = "ppapkpatchso";

    /**
     * 检查so是否已经加载
     */
    public static volatile boolean loadLib = false;
    /**
     * The count is 1, so the first countDown releases all waiters for good. A later loadSo call
     * cannot re-arm it, and incrementalEnable then returns at once with the current loadLib.
     */
    public static CountDownLatch latch = new CountDownLatch(1);

    static {
        // Runs on first use of the class, so touching any member, even the bean classes' outer
        // type, starts the load chain.
        loadSo();
    }

    public static void loadSo() {
        ReLinker.loadLibrary(NineAppsApplication.getContext(), NAME_PPAPKPATCHSO, new ReLinker.LoadListener() {

            @Override
            public void failure(Throwable t) {
                // loadLib is written before countDown in every branch, so a thread released from
                // the latch reads the final value through the volatile field. On this path the
                // second library is never attempted.
                loadLib = false;
                LogStub.uploadFailurePair(NAME_PPAPKPATCHSO, t.getMessage());
                latch.countDown();
            }

            @Override
            public void success() {
                LogStub.uploadSuccess(NAME_PPAPKPATCHSO);
                // Nested inside success, so IncrementalUpdate is only loaded once ppapkpatchso has
                // loaded.
                ReLinker.loadLibrary(NineAppsApplication.getContext(), NAME_INCREMENTALUPDATE, new ReLinker.LoadListener() {

                    @Override
                    public void failure(Throwable t) {
                        loadLib = false;
                        latch.countDown();
                        LogStub.uploadFailurePair(NAME_INCREMENTALUPDATE, t.getMessage());

                    }

                    @Override
                    public void success() {
                        // Only this branch sets loadLib to true, so both libraries must load for
                        // incrementalEnable to report true.
                        loadLib = true;
                        latch.countDown();
                        LogStub.uploadSuccess(NAME_INCREMENTALUPDATE);
                    }
                });

            }
        });
    }

    public static boolean incrementalEnable() {
        try {
            // The boolean from await is ignored. After a ten-second timeout, loadLib is still
            // false unless the chain has finished, so a slow load reads as disabled.
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return loadLib;
    }

    /**
     * 匹配生成补丁，注意同一时间只能执行一个补丁生成过程，如需多线程请自己实现
     *
     * @return {@link ZffRffBean}
     */
    public synchronized static ZffRffBean generate(String apkPath, String tempPath, String patchPath) {
        // A non-null tempPath that starts or ends with '|' or contains "||" is refused with a
        // fresh bean whose result is -1, so isSuccess is false. For example, "a|b" passes but
        // "a||b" and "|a" do not. A null tempPath goes on to native code.
        if (tempPath != null && (tempPath.startsWith("|") || tempPath.endsWith("|") || tempPath.contains("||")))
            return new ZffRffBean();

        // Both generate and merge are static synchronized, so they share the class lock. A
        // generation and a merge also wait for each other, not only two generations.
        return getFileFeature(apkPath, tempPath, patchPath);
    }

    public native static ZffRffBean getFileFeature(String apkPath, String tempPath, String patchPath);

    /**
     * 合成全量包，注意同一时间只能执行一个合成过程，如需多线程请自己实现
     */
    public static synchronized String merge(String oldApkPath, String patchFile, String newApkPath) {
        // Returns the native String result unchanged; no MergeResult is built here.
        return mergeApkPatch(oldApkPath, patchFile, newApkPath);
    }


    public native static String mergeApkPatch(String oldApkPath, String patchFile, String newApkPath);


    /**
     * 生成的描述信息
     */
    public static class ZffRffBean implements Parcelable {
        /**
         * Rebuilds a bean through the Parcel constructor, which must read result, rff and zff in
         * the same order writeToParcel writes them.
         */
        public static final Creator<ZffRffBean> CREATOR = new Creator<ZffRffBean>() {
            @Override
            public ZffRffBean createFromParcel(Parcel p) {
                return new ZffRffBean(p);
            }

            @Override
            public ZffRffBean[] newArray(int size) {
                return new ZffRffBean[size];
            }
        };
        /**
         * 成功返回零，失败返回其他错误码
         */
        public int result = -1;
        public String rff;
        public String zff;

        public ZffRffBean() {

        }

        public boolean isSuccess() {
            // Only 0 counts as success. Because result starts at -1, a bean the native side never
            // fills reports failure.
            return result == 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.result);
            dest.writeString(this.rff);
            dest.writeString(this.zff);
        }

        public ZffRffBean(Parcel p) {
            result = p.readInt();
            rff = p.readString();
            zff = p.readString();
        }
    }

    public static class MergeResult {
        /**
         * 错误码
         */
        public int errorCode;
        /**
         * 错误子码
         */
        public int subErrorCode;
        /**
         * 错误信息
         */
        public String message;

        public int getErrorCode() {
            return errorCode;
        }

        public String getMessage() {
            return message;
        }

        public int getSubErrorCode() {
            return subErrorCode;
        }

        @Override
        public String toString() {

            // For errorCode 2, subErrorCode 5 and message "x" this yields MergeResult{err=2,
            // suberr=5, msg='x'}.
            return "MergeResult{" +
                    "err=" + errorCode +
                    ", suberr=" + subErrorCode +
                    ", msg='" + message + '\'' +
                    '}';
        }
    }
}
