/*
 * Shows a short toast with the merge-failed string. IncrementalUpdateTask posts it to the main
 * handler, and the constructor argument is not kept.
 */
package app.download.manager;

import android.widget.Toast;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.common.NineAppsApplication;

public class MergeFailToastTask implements Runnable {
    public MergeFailToastTask(IncrementalUpdateTask incrementalUpdateTask) {
    }

    @Override
    public void run() {
        Toast.makeText(NineAppsApplication.getInstance(), R.string.merge_fail_apk_lost, Toast.LENGTH_SHORT).show();
    }
}
