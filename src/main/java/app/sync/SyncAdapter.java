/*
 * Sync adapter whose only work on each sync is to log the call and start WorkerService, so the
 * system's sync scheduling set up in SyncSetup acts as a periodic trigger for that service. The
 * account, extras, authority and provider passed in are ignored.
 */
package app.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import app.util2.LogUtils;

import com.mobile.indiapp.service.WorkerService;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        LogUtils.logInfo("SyncAdapter", "onPerformSync");
        // 同步时启动WorkerService
        WorkerService.start(getContext());
    }
}
