package com.ixnobex.feature.update;

import android.app.Activity;
import android.content.Context;

import app.update.api.Installer;
import app.update.api.UpdateHandler;

import com.ixnobex.feature.update.model.DownloadTask;
import com.ixnobex.feature.update.model.InstallRequest;

/**
 * Self update of the app: a screen sets its handler (shows the offer) and installer (fetches the
 * new apk) with a builder, then checkUpdate offers the version DefaultUpdateChecker found.
 */
public class UpdateSdk {

    private static UpdateHandler handler;
    private static Installer installer;

    /**
     * True when the store offers a newer version of this app.
     */
    public static boolean isUpdateEnabled(Context context) {
        return new DefaultUpdateChecker().hasUpdate(context);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Hands the found update to the handler set last: first the precondition its dialog asks on a
     * click, then the offer itself. Nothing happens without an update or a handler.
     */
    public static void checkUpdate(Activity activity) {
        final DefaultUpdateChecker checker = new DefaultUpdateChecker();
        final UpdateHandler currentHandler = handler;
        if (activity == null || currentHandler == null || !checker.hasUpdate(activity)) {
            return;
        }
        currentHandler.handleUpdate(new UpdateHandler.Precondition() {
            @Override
            public boolean isSupported(Context context) {
                return isUpdateEnabled(context);
            }

            @Override
            public boolean isAllowed(Context context) {
                Installer currentInstaller = installer;
                if (currentInstaller == null || checker.getDownloadUrl() == null) {
                    return false;
                }
                currentInstaller.install(context, new InstallRequest(checker.getVersionName(), checker.getDownloadUrl()));
                return true;
            }
        });
        DownloadTask task = new DownloadTask();
        task.versionName = checker.getVersionName();
        task.changelog = checker.getChangelog();
        task.updateTitle = checker.getTitle();
        task.description = checker.getChangelog();
        task.closeHidden = checker.isForceUpdate();
        currentHandler.startDownload(activity, task);
    }

    public static class Builder {
        private UpdateHandler handler;
        private Installer installer;

        public Builder setHandler(UpdateHandler handler) {
            this.handler = handler;
            return this;
        }

        public Builder setInstaller(Installer installer) {
            this.installer = installer;
            return this;
        }

        public Updater build() {
            return new Updater(handler, installer);
        }
    }

    public static class Updater {
        private final UpdateHandler handler;
        private final Installer installer;

        Updater(UpdateHandler handler, Installer installer) {
            this.handler = handler;
            this.installer = installer;
        }

        /**
         * Makes this handler and installer the ones checkUpdate uses.
         */
        public void start() {
            UpdateSdk.handler = handler;
            UpdateSdk.installer = installer;
        }
    }
}
