/*
 * Registers the account and sync schedule that make SyncAdapter run. initSync adds the account
 * from AuthenticatorService. Only when that account is newly added does it mark it syncable, turn
 * on automatic sync, add an hourly periodic sync and load the remote config. An immediate sync is
 * requested when the account is new or the "setup_complete" preference is not yet set, and the
 * flag is then stored.
 */
package app.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import app.config.remote.ConfigLoader;
import app.util2.LogUtils;

import com.mobile.indiapp.sync.AuthenticatorService;

public class SyncSetup {

    public static void initSync(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // This is false on first run, so the first call requests a sync even when the account
        // already existed.
        boolean syncAdapterCreated = sharedPreferences.getBoolean("setup_complete", false);
        try {
            Account newAccount = AuthenticatorService.getAccount();
            AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
            // addAccountExplicitly returns false when the account is already on the device, which
            // skips re-registering the schedule on later launches.
            boolean result = accountManager.addAccountExplicitly(newAccount, null, null);
            if (result) {
                /*在已经创建的账户里同步选为1*/
                ContentResolver.setIsSyncable(newAccount, "com.gamefun.apk2v.sync.provider", 1);

                /*开启自动同步*/
                ContentResolver.setSyncAutomatically(newAccount, "com.gamefun.apk2v.sync.provider", true);

                /*3600秒, 1个小时同步一次*/
                ContentResolver.addPeriodicSync(newAccount, "com.gamefun.apk2v.sync.provider",
                        new Bundle(), 3600);
                ConfigLoader.load();
            }
            // For example, on a later launch with the account present and the flag true, this is
            // false || false, so no sync is requested.
            if (result || !syncAdapterCreated) {
                requestSync();
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putBoolean("setup_complete", true)
                        .commit();
            }
        } catch (Exception e) {
            LogUtils.logVerbose("Unknow Exception", e);
        } catch (Error e) {
            LogUtils.logVerbose("Unknow Error", e);
        }

    }

    public static void requestSync() {
        Bundle b = new Bundle();
        // The manual and expedited extras ask the system to run this sync now, instead of waiting
        // for its usual scheduling conditions.
        b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(
                AuthenticatorService.getAccount(),
                "com.gamefun.apk2v.sync.provider",
                b);
    }

}
