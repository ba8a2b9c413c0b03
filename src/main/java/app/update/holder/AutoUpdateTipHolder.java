/*
 * Shows the auto update suggestion row: a notice giving the size of filtered updates, whose
 * trailing link turns auto update on, plus a close icon. The link and the close icon both post a
 * TypedPair tagged 3 with no payload on the default EventBus, and showAutoUpdateTip stores the
 * time it was shown in app preferences.
 */
package app.update.holder;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.format.Formatter;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.stat2.StatisticsManager;
import app.update.tasks.TypedPair;
import app.util2.AutoUpdateSettings;
import app.util2.PrefsStore;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.common.NineAppsApplication;

public class AutoUpdateTipHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView messageView;
    public ImageView closeView;

    public Context context;

    public AutoUpdateTipHolder(View itemView) {
        super(itemView);
        messageView = itemView.findViewById(R.id.tv_content);
        closeView = itemView.findViewById(R.id.close_icon);
        closeView.setOnClickListener(this);
        context = itemView.getContext();

        // Recorded once each time a holder is created, not on each call to showAutoUpdateTip.
        StatisticsManager.getInstance().trackAction("10001", "14_10_0_0_0");
    }

    public void showAutoUpdateTip(long filteredSize) {
        String message = String.format(context.getString(R.string.auto_update_notice), Formatter.formatFileSize(NineAppsApplication.getAppContext(), filteredSize));

        // Html.fromHtml parses markup in the localized string, and the clickable range is counted
        // from the end of the parsed text, so the notice must be at least 14 characters long. For
        // a 60-character text, the span covers indices 46 to 58 and leaves the last character
        // outside it.
        SpannableString spanned = new SpannableString(Html.fromHtml(message));
        // the trailing part of the notice acts as the link that enables auto update
        spanned.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }

            // Turns off the tip flag in preferences, records the tap, enables auto update,
            // confirms with a toast and posts the tag 3 event.
            @Override
            public void onClick(View view) {
                PrefsStore.putBooleanInAppPrefs(context, "KEY_AUTO_UPDATE_TIP", false);
                StatisticsManager.getInstance().trackAction("10001", "14_10_1_0_0");
                AutoUpdateSettings.setEnabled(context, true);
                Toast.makeText(context, R.string.wifi_auto_update_has_been_opened, Toast.LENGTH_SHORT).show();
                org.greenrobot.eventbus.EventBus.getDefault().post(new TypedPair(3, null));
            }
        }, spanned.length() - 14, spanned.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what delivers taps on the text to the ClickableSpan.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setText(spanned);

        PrefsStore.putLongInAppPrefs(context, "key_auto_update_tip_last_show_time", System.currentTimeMillis());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // closeView is the only view this holder registers a listener on, so the statistics call
        // and then the event run on each tap.
        if (id == R.id.close_icon) {
            StatisticsManager.getInstance().trackAction("10001", "14_10_2_0_0");
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(new TypedPair(3, null));
    }
}
