/*
 * Shows an update prompt as a dialog fragment configured through chained setters that may run
 * before or after its view exists. Most setters only store fields, while the visibility setters
 * can also change a widget that already exists. onViewCreated reads the fields to fill the title,
 * text and banner, set button visibility and wire the click listeners. Widgets are found through
 * an id cache that onDestroyView clears. The download button can be deferred to the next onStart,
 * which also reports a page view, and any dismissal runs the optional dismiss callback.
 */
package app.update.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatImageView;

import com.ixnobex.feature.update.R;
import app.update.stats.UpdateStats;
import com.bumptech.glide.Glide;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class UpdateDialog extends AppCompatDialogFragment {
    public String title;
    public String description;
    public String imageUrl;
    /**
     * True once the download button has been made visible; onViewCreated applies it, and it blocks
     * a second pending reveal in onStart.
     */
    public boolean downloadShown;
    /**
     * Set by setDownloadVisible(visible, true) and consumed by the next onStart.
     */
    public boolean downloadPending;
    public boolean upgradeVisible = true;
    public boolean closeHidden;
    /**
     * Returns true to let the click go on to dismiss the dialog.
     */
    public Function1<? super UpdateDialog, Boolean> downloadClickHandler;
    public Function1<? super UpdateDialog, Boolean> upgradeClickHandler;
    public Function1<? super UpdateDialog, Unit> dismissCallback;
    /**
     * View cache keyed by boxed view id, built lazily and emptied when the view is destroyed.
     */
    public HashMap viewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment attaches the returned view itself.
        return inflater.inflate(R.layout.updater_dialog_update, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        super.onDismiss(dialog);
        // The callback runs on every dismissal, after the base class has finished its own
        // handling.
        Function1<? super UpdateDialog, Unit> dismissCallback = this.dismissCallback;
        if (dismissCallback != null) {
            Unit u = dismissCallback.invoke(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart follows onViewCreated, so the button exists. For example,
        // setDownloadVisible(true, true) before showing reveals the button here and reports one
        // page view, and later onStart calls skip because downloadShown is now true.
        if (downloadPending && !downloadShown) {
            UpdateStats.INSTANCE.reportPageView("update_download_dialog");
            downloadShown = true;
            downloadPending = false;
            TextView btnDownload = (TextView) findCachedViewById(R.id.button_download);
            if (btnDownload != null) {
                btnDownload.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // A null field leaves the layout's own text untouched.
        if (title != null) {
            TextView tvTitle = (TextView) findCachedViewById(R.id.title);
            Intrinsics.checkNotNullExpressionValue(tvTitle, "title");
            tvTitle.setText(title);
        }
        if (description != null) {
            TextView tvContent = (TextView) findCachedViewById(R.id.content);
            Intrinsics.checkNotNullExpressionValue(tvContent, "content");
            tvContent.setText(description);
        }
        ((TextView) findCachedViewById(R.id.button_download)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                Function1 handler = UpdateDialog.this.downloadClickHandler;
                // A missing handler counts as true. A handler returning false keeps dismiss() from being
                // called, and neither button calls dismiss() while closeHidden is set.
                if ((handler == null || (Boolean) handler.invoke(UpdateDialog.this)) && !closeHidden) {
                    UpdateDialog.this.dismiss();
                }
            }
        });
        ((TextView) findCachedViewById(R.id.button_upgrade)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                Function1 handler = UpdateDialog.this.upgradeClickHandler;
                if ((handler == null || (Boolean) handler.invoke(UpdateDialog.this)) && !closeHidden) {
                    UpdateDialog.this.dismiss();
                }
            }
        });
        ((AppCompatImageView) findCachedViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            // The close button calls dismiss() without consulting any handler.
            public final void onClick(View v) {
                UpdateDialog.this.dismiss();
            }
        });
        // A null or empty URL shows the bundled banner; otherwise Glide loads into the image view,
        // bound to this fragment's lifecycle.
        if (TextUtils.isEmpty(imageUrl)) {
            ((AppCompatImageView) findCachedViewById(R.id.image)).setImageResource(R.drawable.updater_banner);
        } else {
            Intrinsics.checkNotNullExpressionValue(Glide.with(this).load(imageUrl).into((AppCompatImageView) findCachedViewById(R.id.image)),
                    "Glide.with(this).load(imageUrl).into(image)");
        }
        // Values stored by setters before the view existed are applied here.
        TextView button_download = (TextView) findCachedViewById(R.id.button_download);
        Intrinsics.checkNotNullExpressionValue(button_download, "button_download");
        button_download.setVisibility(downloadShown ? View.VISIBLE : View.GONE);
        TextView button_upgrade = (TextView) findCachedViewById(R.id.button_upgrade);
        Intrinsics.checkNotNullExpressionValue(button_upgrade, "button_upgrade");
        button_upgrade.setVisibility(upgradeVisible ? View.VISIBLE : View.GONE);
        AppCompatImageView close = (AppCompatImageView) findCachedViewById(R.id.close);
        Intrinsics.checkNotNullExpressionValue(close, "close");
        close.setVisibility(!closeHidden ? View.VISIBLE : View.GONE);
        // A hidden close icon also hides the download button and clears downloadShown. It leaves
        // downloadPending set, so a queued reveal still shows the button at the next onStart.
        if (closeHidden) {
            setDownloadVisibleDefaults(this, false, false, 2, null);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog window takes the updater_dialog style rather than the default theme.
        return new AppCompatDialog(getContext(), R.style.updater_dialog);
    }

    /**
     * Bit 2 of mask forces pending to false whatever was passed; object is ignored.
     */
    public static UpdateDialog setDownloadVisibleDefaults(UpdateDialog dialog, boolean visible, boolean pending, int mask, Object object) {
        if ((mask & 2) != 0) {
            pending = false;
        }
        return dialog.setDownloadVisible(visible, pending);
    }

    // When pending, the button is only shown on the next onStart.
    public final UpdateDialog setDownloadVisible(boolean visible, boolean pending) {
        if (pending) {
            // Pending with visible false cancels a queued reveal without touching the button.
            downloadPending = visible;
        } else {
            // The button is null until the view exists; then only downloadShown is recorded, and
            // onViewCreated applies it.
            TextView btnDownload = (TextView) findCachedViewById(R.id.button_download);
            if (btnDownload != null) {
                btnDownload.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
            downloadShown = visible;
        }
        return this;
    }

    public final UpdateDialog setUpgradeVisible(boolean visible) {
        // Same pattern: the change applies now if the view exists, otherwise at onViewCreated from
        // upgradeVisible.
        TextView btnUpgrade = (TextView) findCachedViewById(R.id.button_upgrade);
        if (btnUpgrade != null) {
            btnUpgrade.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        upgradeVisible = visible;
        return this;
    }

    public final UpdateDialog setDownloadClickHandler(Function1<? super UpdateDialog, Boolean> fn) {
        downloadClickHandler = fn;
        return this;
    }

    public final UpdateDialog setUpgradeClickHandler(Function1<? super UpdateDialog, Boolean> fn) {
        upgradeClickHandler = fn;
        return this;
    }

    public final UpdateDialog setTitle(String title) {
        // The Kotlin null check throws on a null title, and setDescription does the same.
        Intrinsics.checkNotNullParameter(title, "title");
        this.title = title;
        return this;
    }

    public final UpdateDialog setDescription(String desc) {
        Intrinsics.checkNotNullParameter(desc, "desc");
        description = desc;
        return this;
    }

    public final UpdateDialog setImageUrl(String imageUrl) {
        // Null is accepted and selects the default banner.
        this.imageUrl = imageUrl;
        return this;
    }

    public final UpdateDialog setDismissCallback(Function1<? super UpdateDialog, Unit> fn) {
        this.dismissCallback = fn;
        return this;
    }

    public final UpdateDialog setCloseHidden(boolean closeHidden) {
        // After onViewCreated this only toggles the icon and the dismiss gating; the
        // download-button hiding in onViewCreated does not run again.
        AppCompatImageView close = (AppCompatImageView) findCachedViewById(R.id.close);
        if (close != null) {
            close.setVisibility(!closeHidden ? View.VISIBLE : View.GONE);
        }
        this.closeHidden = closeHidden;
        return this;
    }

    public void clearFindViewByIdCache() {
        HashMap hashMap = viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        // A stored null counts as a miss, so an id absent from the layout is searched again on
        // every call.
        if (view == null) {
            View root = getView();
            // There is no root view before onCreateView or after onDestroyView; the setters rely
            // on this null to defer to onViewCreated.
            if (root == null) {
                return null;
            }
            View findViewById = root.findViewById(id);
            viewCache.put(id, findViewById);
            return findViewById;
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops widgets of the destroyed hierarchy, so a recreated view is looked up afresh
        // instead of returning stale ones.
        clearFindViewByIdCache();
    }
}
