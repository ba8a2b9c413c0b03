/*
 * Shows a dialog-styled screen for one stored local message, filling the title, text, app info,
 * images and an optional live device readout from a LocalMessage carried in the launching intent's
 * extras. onCreate binds the views, then reads the extras, then schedules a 15-second auto close.
 * bindMessage counts the showing, saves it through LocalMessageDao and reports a show event. Taps
 * on the app area open the app detail link, and the "more" button opens an ignore popup. The
 * shared shouldReportClose flag decides whether onDestroy reports a user dismiss: the close button
 * and other plain finishes such as back keep it set, while auto close, opening, the message button
 * and ignore clear it.
 */
package com.mobile.indiapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;

import app.util2.DisplayUtil;
import app.util2.SystemUtils;
import app.update.BatteryMonitor;
import app.update.ChannelManager;
import app.update.LocalMessageManager;
import app.storage.prefs.PackageUtils;
import app.system.memory.MemoryUtils;
import app.stat2.StatisticsManager;
import app.db.LocalMessageDao;
import link.router.LinkIntents;
import link.router.UrlRouter;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.local.LocalMessage;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.widget.LocalMessageButton;

import java.util.Calendar;
import java.util.List;

public class LocalMessageDialogActivity extends BaseActivity implements View.OnClickListener, LocalMessageButton.ButtonClickListener {

    public ImageView moreButton;
    public TextView titleText;
    public TextView contentText;
    public ImageView pictureView;
    public ImageView iconView;
    public TextView appTitleText;
    public TextView appDescriptionText;
    public Button closeButton;
    /**
     * Created in onCreate and removed in onDestroy, so it can't call finish on an activity that is
     * already destroyed.
     */
    public Runnable autoCloseTask;

    public TextView statusLabel;
    public TextView valueText;
    public TextView unitText;
    public RequestManager requestManager;

    /**
     * Stays null unless bindMessage finds a LocalMessage in the extras. buildTrackingKey and
     * sendIgnoreReport are only reached after their callers have checked it, and updateStatusView
     * only runs after it is set.
     */
    public LocalMessage localMessage = null;

    /**
     * Read by reportDismiss in onDestroy; it is cleared on every path that either reports its own
     * event or closes without user action.
     */
    public boolean shouldReportClose = true;

    /**
     * Created with no looper argument while the activity is constructed, so the delayed auto-close
     * task runs on that thread's looper.
     */
    public Handler handler = new Handler();

    public LocalMessageButton messageButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_message);
        initViews();
        // Must come after initViews, because bindMessage writes into the views and loads images
        // through requestManager.
        parseIntentExtras();
        autoCloseTask = new Runnable() {
            @Override
            public void run() {
                shouldReportClose = false;
                finish();
            }
        };
        // 15 * 1000 gives 15000 ms. The task clears the flag first, so an auto close is not
        // reported as a dismiss.
        handler.postDelayed(autoCloseTask, 15 * 1000);
    }

    @Override
    public void onDestroy() {
        if (messageButton != null) {
            // Detaches this activity from the button so the button no longer calls back into it
            // after destruction.
            messageButton.setClickListener(null);
        }
        if (requestManager != null) {
            // Stops this manager's image loads so they don't deliver into the views of a destroyed
            // activity.
            requestManager.onDestroy();
        }

        handler.removeCallbacks(autoCloseTask);

        // Runs before super.onDestroy and reads the flag as the closing path left it.
        reportDismiss();
        super.onDestroy();
    }

    public final void initViews() {
        messageButton = findViewById(R.id.message_button);
        statusLabel = findViewById(R.id.desc);
        valueText = findViewById(R.id.count);
        unitText = findViewById(R.id.count_unit);
        appTitleText = findViewById(R.id.app_title);
        appDescriptionText = findViewById(R.id.app_description);
        closeButton = findViewById(R.id.close_btn);
        iconView = findViewById(R.id.app_icon);
        titleText = findViewById(R.id.title);
        contentText = findViewById(R.id.content);
        pictureView = findViewById(R.id.picture);
        moreButton = findViewById(R.id.more);
        closeButton.setOnClickListener(this);
        iconView.setOnClickListener(this);
        appTitleText.setOnClickListener(this);
        appDescriptionText.setOnClickListener(this);
        messageButton.setClickListener(this);
        moreButton.setOnClickListener(this);

        // Ties the image loads in bindMessage to this activity; it must exist before
        // parseIntentExtras runs.
        requestManager = Glide.with(this);
    }

    /**
     * Does nothing when no message is bound; otherwise it sends the given key with the message's
     * package name under event "10001".
     */
    public final void reportEvent(String actionKey) {
        if (localMessage == null) {
            return;
        }
        StatisticsManager.getInstance().reportEvent("10001",
                actionKey,
                localMessage.packageName);
    }

    /**
     * bind current localMessage property to dialog's UI elements
     */
    public final void bindMessage(Bundle extras) {
        // The instanceof check also covers a missing key or a value of another type; in that case
        // nothing is bound and localMessage stays null.
        Object serializableLocalMsg = extras.get("localMessage");
        if(serializableLocalMsg instanceof LocalMessage) {
            LocalMessage localMessage = (LocalMessage)serializableLocalMsg;
            this.localMessage = localMessage;
            titleText.setText(localMessage.title);
            contentText.setText(localMessage.content);
            appTitleText.setText(localMessage.appTitle);
            appDescriptionText.setText(localMessage.appDescription);
            updateStatusView();

            // Shows the default icon until the load finishes or when it fails.
            requestManager.asDrawable().load(localMessage.icon).apply(RequestOptions.placeholderOf(R.drawable.common_default_icon)).into(iconView);
            // The picture is applied as the view's background rather than its image, and a null
            // resource is skipped so the current background stays.
            requestManager.asDrawable().load(localMessage.pictureUrl).into(new ImageViewTarget<Drawable>(pictureView) {
                @Override
                public void setResource(Drawable placeholder) {
                    if(null != placeholder) {
                        pictureView.setBackground(placeholder);
                    }
                }
            });

            messageButton.setAppDetail(localMessage);
            messageButton.setLocalMsgId(localMessage.msgId);
            // update showing count
            localMessage.shewCount++;
            // Saving right away means each showing is counted even if the dialog closes at once.
            localMessage.lastShowTime = System.currentTimeMillis();
            LocalMessageDao.getInstance().updateMessage(localMessage);

            // The show key carries the message id, e.g. msgId 42 gives "159_0_42_0_0".
            StatisticsManager.getInstance().reportShow("10010",
                    "159_0_{id}_0_0".replace("{id}", localMessage.msgId + ""),
                    localMessage.packageName, null);
        }
    }

    /**
     * {id} becomes the message id and {action} a code: 3 for opening the target, 5 for a dismiss,
     * 7 for opening the popup, and 8 for choosing ignore.
     */
    private static final String LOCAL_MESSAGE_KEY_FORMAT = "159_1_{id}_0_{action}";

    /**
     * Routes to the app detail URL for the message's package and passes the tracking key as the
     * "logF" extra. It then reports the same key through reportEvent. The caller finishes the
     * dialog afterwards.
     */
    public final void openMessageTarget() {
        if(null == this.localMessage) {
            return;
        }

        String targetUrl = LinkIntents.buildAppDetailUrl(localMessage.packageName);
        String logFKey = buildTrackingKey();
        Bundle bundle = new Bundle();
        bundle.putString("logF", logFKey);
        UrlRouter.openUrlWithExtras(this, targetUrl, bundle);

        reportEvent(logFKey);
    }

    /**
     * Requires a bound message. For example, msgId 42 yields "159_1_42_0_3".
     */
    public final String buildTrackingKey() {
        String btnClick = 3 + "";
        return LOCAL_MESSAGE_KEY_FORMAT.replace("{action}", btnClick)
                .replace("{id}", localMessage.msgId + "");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The flag stays true here, so onDestroy reports this as a dismiss with action 5.
            case R.id.close_btn:
                finish();
                break;
            case R.id.more:
                showIgnorePopup();
                // Uses the light icon while the popup is open; the popup's dismiss listener
                // restores the normal one.
                moreButton.setImageResource(R.drawable.ic_more_bnt_light);
                reportPopupOpened();
                break;
            case R.id.app_icon:
            case R.id.app_title:
            case R.id.app_description:
                // The flag is cleared because the open is reported with its own key instead of as
                // a dismiss.
                shouldReportClose = false;
                openMessageTarget();
                finish();
                break;
            case R.id.message_button:
                // The flag is cleared and the dialog closes; the button was given the message and
                // its id in bindMessage.
                shouldReportClose = false;
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Called only from bindMessage after localMessage is set. A null or empty displayStatus leaves
     * the status views as the layout defines them. Other values are matched without regard to
     * case, and a value that matches no branch shows the value and label with their layout text.
     */
    public final void updateStatusView() {
        if(TextUtils.isEmpty(localMessage.displayStatus)) { // don't show
            return;
        }

        valueText.setVisibility(View.VISIBLE);
        statusLabel.setVisibility(View.VISIBLE);
        String displayStatus = localMessage.displayStatus;
        if(displayStatus.equalsIgnoreCase("appCount")) {
            // Shows how many package names PackageUtils returns, with the installed label.
            List<String> list = PackageUtils.getInstalledPackageNames(getApplicationContext(), false);
            valueText.setText(String.valueOf(list.size()));
            statusLabel.setText(R.string.local_msg_installed);
        } else if(displayStatus.equalsIgnoreCase("charging")) {
            if(BatteryMonitor.getInstance().isPlugged()) {
                statusLabel.setText(R.string.local_msg_charging);
            } else {
                statusLabel.setVisibility(View.GONE);
            }
            // INVISIBLE keeps the value's space in the layout. The label is then pulled up by a
            // negative 35 dp top margin, which relies on the label sitting in a RelativeLayout.
            valueText.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) statusLabel.getLayoutParams();
            layoutParams.topMargin = DisplayUtil.dp2px(getApplication(), -35);
            statusLabel.setLayoutParams(layoutParams);
            statusLabel.setTextColor(getResources().getColor(R.color.color_000000));
        } else if(displayStatus.equalsIgnoreCase("network")) {
            String channel = ChannelManager.getInstance().getChannel();
            // The "nonet" channel shows the offline string; any other channel is shown in upper
            // case, e.g. "wifi" becomes "WIFI".
            if(channel.equalsIgnoreCase("nonet")) {
                valueText.setText(R.string.local_msg_offline);
            } else {
                valueText.setText(channel.toUpperCase());
            }
            statusLabel.setText(R.string.local_msg_network);
        } else if(displayStatus.equalsIgnoreCase("battery")) {
            int battery = BatteryMonitor.getInstance().getLevel();
            // A level of 0 or below hides both the value and the label instead of showing a zero.
            if(battery > 0) {
                valueText.setText(String.valueOf(battery));
                statusLabel.setText(R.string.local_msg_battery);
                unitText.setVisibility(View.VISIBLE);
            } else {
                valueText.setVisibility(View.GONE);
                statusLabel.setVisibility(View.GONE);
            }
        } else if(displayStatus.equalsIgnoreCase("storage")) {
            float freeRate = LocalMessageManager.getInstance().getStorageFreeRatio();
            // The ratio is scaled by 100 and rounded to a whole number, e.g. 0.374 shows as 37.
            valueText.setText(String.format("%.0f", freeRate * 100));
            statusLabel.setText(R.string.local_msg_storage);
            unitText.setVisibility(View.VISIBLE);
        } else if(displayStatus.equalsIgnoreCase("time")) {
            Calendar calendar = Calendar.getInstance();
            // Calendar.HOUR runs from 0 to 11, so noon and midnight show 0; AM_PM is 0 for AM and
            // 1 for PM.
            valueText.setText(String.valueOf(calendar.get(Calendar.HOUR)));
            if(calendar.get(Calendar.AM_PM) == 0) {
                statusLabel.setText("AM");
            } else if (calendar.get(Calendar.AM_PM) == 1){
                statusLabel.setText("PM");
            }
        } else if(displayStatus.equalsIgnoreCase("ram")) {
            float usedRate = LocalMessageManager.getInstance().getRamUsageRate();
            valueText.setText(String.format("%.0f", usedRate * 100));
            statusLabel.setText(R.string.local_msg_ram);
            unitText.setVisibility(View.VISIBLE);
        } else if(displayStatus.equalsIgnoreCase("temperature")) {
            float temper = BatteryMonitor.getInstance().getTemperature();
            // Shows the battery monitor's temperature rounded to a whole number, with the CPU
            // label and a ℃ unit.
            valueText.setText(String.format("%.0f", temper));
            statusLabel.setText(R.string.local_msg_cpu);
            unitText.setVisibility(View.VISIBLE);
            unitText.setText("℃");
        } else if(displayStatus.equalsIgnoreCase("storageNum")) {
            float freeNum = LocalMessageManager.getInstance().storageFreeGb;
            // Shows two decimals with a GB unit, e.g. 3.5 shows as 3.50.
            valueText.setText(String.format("%.2f", freeNum));
            statusLabel.setText(R.string.local_msg_storage);
            unitText.setVisibility(View.VISIBLE);
            unitText.setText("GB");
        } else if(displayStatus.equalsIgnoreCase("cpuRate")) {
            float cpu = MemoryUtils.getCpuUsage();
            // Shows one decimal, e.g. a usage of 0.1234 shows as 12.3.
            valueText.setText(String.format("%.1f", cpu * 100));
            statusLabel.setText(R.string.local_msg_cpu);
            unitText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends action 8; it is only called from the ignore click after that click has checked the
     * message.
     */
    public final void sendIgnoreReport() {
        String popClickKey = LOCAL_MESSAGE_KEY_FORMAT.replace("{action}", 8 + "")
                .replace("{id}", localMessage.msgId + "");
        StatisticsManager.getInstance().reportAction("10010", popClickKey, localMessage.packageName);
    }

    public final void showIgnorePopup() {
        // A popup can't be anchored to the window of an activity that is finishing or already
        // gone.
        if (!SystemUtils.isActivityAlive(this)) {
            return;
        }
        TextView ignoreView = new TextView(getApplicationContext());
        ignoreView.setGravity( Gravity.CENTER );
        ignoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        ignoreView.setTextColor(getResources().getColor(R.color.color_ffffff));
        ignoreView.setText(R.string.local_msg_ignore);
        final PopupWindow popupWindow = new PopupWindow(
                ignoreView,
                DisplayUtil.dp2px(getApplication(), 92),
                DisplayUtil.dp2px(getApplication(), 36)
        );
        ignoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore sets shewCount to displayCount and saves it, then reports action 8 and
                // closes without a dismiss report.
                shouldReportClose = false;
                if (localMessage != null) {
                    localMessage.shewCount = localMessage.displayCount;
                    LocalMessageDao.getInstance().updateMessage(localMessage);
                    sendIgnoreReport();
                }
                finish();
            }
        });
        popupWindow.setContentView(ignoreView);
        ignoreView.setBackgroundColor(getResources().getColor(R.color.color_000000));
        // A non-null background drawable together with an outside-touchable popup lets a touch
        // outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap)null));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // place the popup below and to the left of moreButton
        int xOffset = -moreButton.getWidth() * 3 + DisplayUtil.dp2px(getApplication(), 5);
        int yOffset = 10;
        popupWindow.showAsDropDown(moreButton, xOffset, yOffset);
        // Restores the normal "more" icon however the popup closes.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                moreButton.setImageResource(R.drawable.ic_more_bnt_normal);
            }
        });
    }

    /**
     * Reports a dismiss with action 5 only when the flag is still set and a message is bound.
     */
    public final void reportDismiss() {
        if(shouldReportClose) {
            if (localMessage != null) {
                String dismissKey = LOCAL_MESSAGE_KEY_FORMAT.replace("{action}", 5 + "")
                        .replace("{id}", localMessage.msgId + "");
                StatisticsManager.getInstance().reportAction("10010", dismissKey, localMessage.packageName);
            }
        }
    }

    /**
     * Sends action 7 when the popup opens, unless no message is bound.
     */
    public final void reportPopupOpened() {
        if (localMessage == null) {
            return;
        }
        String popClickKey = LOCAL_MESSAGE_KEY_FORMAT.replace("{action}", 7 + "")
                .replace("{id}", localMessage.msgId + "");
        StatisticsManager.getInstance().reportAction("10010", popClickKey, localMessage.packageName);
    }

    /**
     * A missing intent or missing extras leave the dialog unbound; it still shows and still closes
     * itself after 15 seconds.
     */
    public final void parseIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) return;
        Bundle extras = intent.getExtras();
        if (extras == null) return;
        bindMessage(extras);
    }

    /**
     * Starts from the application context, which is why FLAG_ACTIVITY_NEW_TASK is set.
     * FLAG_ACTIVITY_CLEAR_TASK clears any existing task for this activity before the new instance
     * starts.
     */
    public static void startDialog(Bundle bundle) {
        Intent intent = new Intent(NineAppsApplication.getContext(), LocalMessageDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        NineAppsApplication.getContext().startActivity(intent);
    }
}
