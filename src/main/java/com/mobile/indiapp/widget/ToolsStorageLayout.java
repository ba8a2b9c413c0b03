/*
 * Shows how full the phone's own storage and the SD card are, each as a progress bar and a "used
 * /total" label. Attaching the view calls refreshStorage, which has loadStorageInfo copy sizes
 * from StorageUtils into the size fields. It then draws the phone figures if their total is
 * positive, or else the internal ones, and always draws the SD figures. onFinishInflate must bind
 * the four views before the first attach, because the update methods use them with no null check.
 */
package com.mobile.indiapp.widget;

import android.content.Context;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util2.StorageConfig;
import app.util2.StorageUtils;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.StorageInfo;

public class ToolsStorageLayout extends LinearLayout {
    public ProgressBar internalProgressBar;
    public ProgressBar sdProgressBar;
    public TextView internalStorageText;
    public TextView sdStorageText;
    public long internalTotalSize;
    public long internalUsedSize;
    public long sdTotalSize;
    public long sdUsedSize;
    public long phoneTotalSize;
    public long phoneUsedSize;

    public final String formatSize(long total, long used) {
        return String.format("%s /%s", Formatter.formatFileSize(getContext(), used), Formatter.formatFileSize(getContext(), total));
    }

    public final void updateInternalStorage(long total, long used) {
        if (total > 0 && used > 0) {
            // The percentage is computed in long before the cast, with multiplication first so
            // integer division keeps precision: used 30, total 60 gives 3000 / 60 = 50.
            int i = (int) ((used * 100) / total);
            String format = formatSize(total, used);
            this.internalProgressBar.setProgress(i);
            this.internalStorageText.setText(format);
            return;
        }
        // A zero or negative total or used size clears both the bar and the label.
        this.internalProgressBar.setProgress(0);
        this.internalStorageText.setText("");
    }

    public final void updateSdStorage(long total, long used) {
        if (total <= 0 || used <= 0) {
            this.sdProgressBar.setProgress(0);
            // For the SD card, the same case shows the no-SD-card string instead of an empty
            // label.
            this.sdStorageText.setText(R.string.tools_home_tool_no_sdcard);
            return;
        }
        int i = (int) ((used * 100) / total);
        String format = formatSize(total, used);
        this.sdProgressBar.setProgress(i);
        this.sdStorageText.setText(format);
    }

    public final void loadStorageInfo() {
        StorageInfo internalInfo = StorageUtils.getInternalStorageInfo();
        StorageInfo externalInfo = StorageUtils.getExternalStorageInfo();
        StorageInfo primaryInfo;
        if (!StorageConfig.skipExtraStorage) {
            primaryInfo = StorageUtils.getPrimaryStorageInfo();
        } else {
            primaryInfo = null;
        }
        // A null result or a zero total skips the update, so the fields keep their previous
        // values, or 0 before the first load.
        if (internalInfo != null && internalInfo.allSize != 0) {
            // A negative free size is treated as zero
            long min = Math.min(internalInfo.freeSize, 0L);
            internalInfo.freeSize -= min;
            this.internalTotalSize = internalInfo.allSize;
            this.internalUsedSize = internalInfo.allSize - internalInfo.freeSize;
        }
        if (externalInfo != null) {
            long allSize = externalInfo.allSize;
            if (allSize != 0) {
                this.sdTotalSize = allSize;
                this.sdUsedSize = allSize - externalInfo.freeSize;
            }
        }
        if (primaryInfo != null) {
            long allSize = primaryInfo.allSize;
            if (allSize != 0) {
                // The phone figures are the primary storage minus the SD figures set just above,
                // so this block must run after the SD block: primary 64, SD 32 gives phone 32.
                this.phoneTotalSize = allSize - this.sdTotalSize;
                this.phoneUsedSize = allSize - primaryInfo.freeSize - this.sdUsedSize;
            }
        }
    }

    public final void refreshStorage() {
        loadStorageInfo();
        // Phone figures win only when the primary storage reported a total larger than the SD
        // card.
        if (this.phoneTotalSize > 0) {
            updateInternalStorage(this.phoneTotalSize, this.phoneUsedSize);
        } else {
            updateInternalStorage(this.internalTotalSize, this.internalUsedSize);
        }
        updateSdStorage(this.sdTotalSize, this.sdUsedSize);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshStorage();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        this.internalProgressBar = findViewById(R.id.progress_int);
        this.sdProgressBar = findViewById(R.id.progress_sd);
        this.internalStorageText = findViewById(R.id.tools_home_int_storage);
        this.sdStorageText = findViewById(R.id.tools_home_sd_storage);
    }

    public ToolsStorageLayout(Context context) {
        super(context);
    }

    public ToolsStorageLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ToolsStorageLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }
}
