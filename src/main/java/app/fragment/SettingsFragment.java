/*
 * Builds the settings screen. createContentView inflates the layout and bindViews caches each row
 * and icon and routes row clicks to onClick. onActivityCreated then fills the spinners and sets
 * each toggle icon's selected state from stored preferences. A toggle row flips its icon, writes
 * the new state back through DownloadPaths or AutoUpdateSettings, and for most rows reports a
 * statistics event. Picking a language or theme stores the choice, then after a delay closes all
 * tracked activities and reopens MainActivity so the choice takes effect. A DebugSwitchRequest
 * started last decides, through onResponseSuccess, whether the debug row is shown.
 */
package app.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core2.ActivityTracker;
import app.core2.AppPrefKeys;
import app.download.DownloadPaths;
import app.locker.screen.LockerSwitch;
import app.net.BaseRequest;
import app.net.RequestCanceller;
import app.stat2.StatisticsManager;
import app.ui.widget.BaseCardView;
import app.ui.widget.ToolbarView;
import app.update.ThemeManager;
import app.util2.AutoUpdateSettings;
import app.util2.LocaleHelper;
import app.util2.LogUtils;
import app.util2.PrefsStore;

import app.debug.DebugSwitchRequest;
import okhttp3.Call;

import com.prinerel.debug.DebugSwitchActivity;
import com.mobile.indiapp.activity.MainActivity;
import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.service.AppNotificationListenerService;
import com.mobile.indiapp.widget.PullDownTextSpinnerView;

import java.util.Locale;
import com.gamefun.apk2v.R;

public class SettingsFragment extends BaseStateFragment implements View.OnClickListener, BaseRequest.Callback<Boolean> {
    public ToolbarView toolbarView;
    public RelativeLayout languageRow;
    public PullDownTextSpinnerView languageSpinner;
    public RelativeLayout countRow;
    public PullDownTextSpinnerView countSpinner;
    /**
     * Set from getContext() in onCreate and used for most preference reads and writes here,
     * including the one updateListenerRow makes from inside bindViews.
     */
    public Context context;
    public RelativeLayout firstRow;
    public ImageView firstIcon;
    public RelativeLayout secondRow;
    public ImageView secondIcon;
    public ImageView thirdIcon;
    public RelativeLayout thirdRow;
    public ImageView fourthIcon;
    public RelativeLayout fourthRow;
    public View fourthDivider;
    public ImageView fifthIcon;
    public RelativeLayout fifthRow;
    public View fifthDivider;
    public ImageView sixthIcon;
    public RelativeLayout sixthRow;
    public RelativeLayout notificationRow;
    /**
     * Label of the language currently shown; applyLanguage compares a picked label against it to
     * skip reapplying the same language.
     */
    public String languageText;
    public PullDownTextSpinnerView themeSpinner;
    public ImageView seventhIcon;
    public RelativeLayout seventhRow;
    public ImageView eighthIcon;
    public RelativeLayout eighthRow;
    public ImageView modeIcon;
    public RelativeLayout modeRow;

    public ImageView listenerIcon;
    public RelativeLayout listenerRow;
    public RelativeLayout debugRow;
    public RelativeLayout ninthRow;

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    /**
     * The listener row shows only while LockerSwitch reports its global switch on, and each call
     * re-syncs the icon from setting 8; bindViews calls this as its last step.
     */
    public final void updateListenerRow() {
        if (LockerSwitch.isGlobalSwitchOn(context)) {
            listenerIcon.setSelected(AutoUpdateSettings.isSetting8Enabled(context));
            listenerRow.setVisibility(View.VISIBLE);
        } else {
            listenerRow.setVisibility(View.GONE);
        }
    }

    /**
     * Posts to the main handler with a 300 ms delay, then finishes every activity ActivityTracker
     * holds and starts MainActivity, so a new language or theme is picked up by a freshly created
     * screen.
     */
    public final void openMainActivityDelayed() {
        BaseApplication.postToMainHandlerDelayed(new Runnable() {
            public void run() {
                ActivityTracker.getInstance().finishAll();
                Intent intent = new Intent();
                intent.setClass(context, MainActivity.class);
                startActivity(intent);
            }
        }, 300L);
    }

    /**
     * Passes this fragment as the callback, so the answer lands in onResponseSuccess or
     * onResponseFailure, and registers the call with the RequestCanceller obtained for this
     * fragment.
     */
    public void subscribeToStats() {
        Call request = DebugSwitchRequest.create(this).build();
        RequestCanceller.from(this).bindCancel(request);
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Returns the toolbar as the header card and keeps it in toolbarView so onActivityCreated can
     * set its title and hide the download notice.
     */
    public BaseCardView createPresenter(Context context) {
        toolbarView = new ToolbarView(this.getActivity());
        toolbarView.setDismissed(true);
        return toolbarView;
    }

    /**
     * Inflates without attaching to the container and binds every row before returning, so the
     * fields are filled by the time onActivityCreated reads them.
     */
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_settings, container, false);
        this.bindViews(convertView);
        return convertView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on createPresenter having set toolbarView and on bindViews having filled the row
        // fields.
        this.toolbarView.setTitle(this.context.getResources().getString(com.gamefun.apk2v.R.string.setting));
        this.toolbarView.hideDownloadNotice();
        // Also sets languageText, which the pick handler below relies on through applyLanguage to
        // ignore a re-pick of the shown language.
        initLanguageText();
        this.languageSpinner.setText(context.getResources().getStringArray(R.array.language_list));
        this.languageSpinner.setOnItemMenuClickListener(new PullDownTextSpinnerView.OnItemMenuClickListener() {
            // The position indexes three parallel arrays, so language_list, language_iso_list and
            // language_country_list must keep the same length and order; the event value is
            // 1-based, so position 0 reports "15_1_1_0_0".
            public void onMenuItemClick(int position) {
                String[] languageTextList = getResources().getStringArray(R.array.language_list);
                String[] languageIsoList = getResources().getStringArray(R.array.language_iso_list);
                String[] languageCountyList = getResources().getStringArray(R.array.language_country_list);
                applyLanguage(context, languageIsoList[position], languageCountyList[position], String.valueOf(languageTextList[position]));
                String s = "15_1_{C}_0_0".replace("{C}", String.valueOf(position + 1));
                StatisticsManager.getInstance().trackEvent("10001", s);
            }
        });
        // The stored count is shown as the default text before the list of choices is attached.
        this.countSpinner.setDefaultText(String.valueOf(DownloadPaths.getDownloadCount(context)));
        this.countSpinner.setText(context.getResources().getStringArray(R.array.country_list));
        this.countSpinner.setOnItemMenuClickListener(new PullDownTextSpinnerView.OnItemMenuClickListener() {
            // Each country_list entry must parse as an integer because it is stored directly as
            // the download count; picking an entry "3" stores 3 and reports "178_4_2_1_3".
            public void onMenuItemClick(int position) {
                String[] countArray = getResources().getStringArray(R.array.country_list);
                DownloadPaths.setDownloadCount(context, Integer.parseInt(countArray[position]));
                String s = "178_4_2_1_{status}".replace("{status}", countArray[position]);
                StatisticsManager.getInstance().trackEvent("10001", s);
            }
        });

        // Below API 18 the notification row is always hidden; from API 18 on it shows only while
        // AppNotificationListenerService.instance is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (AppNotificationListenerService.instance == null) {
                this.notificationRow.setVisibility(View.VISIBLE);
            } else {
                this.notificationRow.setVisibility(View.GONE);
                notificationRow.setVisibility(View.GONE);
            }
        } else {
            this.notificationRow.setVisibility(View.GONE);
        }
        // The ninth row is hidden in every case.
        ninthRow.setVisibility(View.GONE);
        // Each icon mirrors one stored toggle, and the pairing is not in row order: sixthIcon
        // reads setting 4, fifthIcon setting 5, eighthIcon setting 1, fourthIcon setting 2.
        // onClick writes back to the same pairs.
        sixthIcon.setSelected(AutoUpdateSettings.isSetting4Enabled(context));
        fifthIcon.setSelected(AutoUpdateSettings.isSetting5Enabled(context));
        thirdIcon.setSelected(AutoUpdateSettings.isSetting3Enabled(context));
        eighthIcon.setSelected(AutoUpdateSettings.isSetting1Enabled(context));
        secondIcon.setSelected(DownloadPaths.isAutoDeleteApk(context));
        firstIcon.setSelected(DownloadPaths.isAutoInstall(context));
        fourthIcon.setSelected(AutoUpdateSettings.isSetting2Enabled(context));
        // The wifi-update row and its divider show only when the stored wifiUpdateSwitchOpen value
        // is exactly 1; a missing key reads as 0 and hides both.
        if (PrefsStore.getInt(NineAppsApplication.getApp(), AppPrefKeys.wifiUpdateSwitchOpen, 0) == 1) {
            fourthRow.setVisibility(View.VISIBLE);
            fourthDivider.setVisibility(View.VISIBLE);
        } else {
            fourthRow.setVisibility(View.GONE);
            fourthDivider.setVisibility(View.GONE);
        }
        seventhIcon.setSelected(AutoUpdateSettings.isSetting6Enabled(context));
        fifthRow.setVisibility(View.VISIBLE);
        fifthDivider.setVisibility(View.VISIBLE);
        // contentView is inherited from the base class; the theme spinner is looked up here rather
        // than in bindViews.
        TextView themeDescription = contentView.findViewById(R.id.theme_description);
        themeSpinner = contentView.findViewById(R.id.theme_spinner);
        themeSpinner.setText(context.getResources().getStringArray(R.array.theme_list));
        // Three color swatches built from the settings_theme colors, listed in the order 2, 1, 3.
        themeSpinner.setTextDrawable(new Drawable[]{
                new ColorDrawable(this.getResources().getColor(R.color.settings_theme_2)),
                new ColorDrawable(this.getResources().getColor(R.color.settings_theme_1)),
                new ColorDrawable(this.getResources().getColor(R.color.settings_theme_3))
        });
        themeSpinner.setOnItemMenuClickListener(new PullDownTextSpinnerView.OnItemMenuClickListener() {
            // The position indexes both theme_list and ThemeManager.themeValues, so the two must
            // stay aligned. The value and title are stored before the delayed reopen, so the new
            // activity finds them.
            public void onMenuItemClick(int position) {
                String themeTitle = getResources().getStringArray(R.array.theme_list)[position];
                int themeSetClicked=ThemeManager.themeValues[position];
                PrefsStore.putInt(context, "KEY_THEME_SELECTED", themeSetClicked);
                PrefsStore.putString(context, "KEY_THEME_TITLE_SELECTED", themeTitle);
                openMainActivityDelayed();
            }
        });
        modeIcon.setSelected(AutoUpdateSettings.isSetting7Enabled(context));

        // Must come after themeSpinner is assigned a few lines above, or the default text would be
        // set on a null field.
        initThemeText();

        subscribeToStats();
    }

    /**
     * Picks the label for the language spinner in this order. If the fragment's arguments contain
     * "update_language", the host activity's intent extra of that name is used. Otherwise the
     * saved KEY_LANGUAGE_SHOW_TEXT is used, then a guess from the device locale, and finally
     * "English".
     */
    public final void initLanguageText() {
        String textLanguage;

        if (getArguments() != null && getArguments().containsKey("update_language")) {
            textLanguage = this.getActivity().getIntent().getStringExtra("update_language");
        } else {
            String languageTextFromPref = PrefsStore.getString(getActivity(), "KEY_LANGUAGE_SHOW_TEXT", null);
            if (!TextUtils.isEmpty(languageTextFromPref)) {
                textLanguage = PrefsStore.getString(getActivity(), "KEY_LANGUAGE_SHOW_TEXT", null);
            } else {
                // Locale guessing assumes fixed positions in language_list: "ru" takes entry 2,
                // "in" entry 1, and any code starting with "ar" entry 3. Each index is
                // bounds-checked; a shorter array or any other locale yields "" and so "English".
                // For example, locale "in" with a four-entry list gives languages[1].
                String[] languages = this.getResources().getStringArray(R.array.language_list);
                String language = Locale.getDefault().getLanguage();
                if (language.equalsIgnoreCase("ru")) {
                    if (languages.length >= 3) {
                        textLanguage = languages[2];
                    } else {
                        textLanguage = "";
                    }
                } else if (language.equalsIgnoreCase("in")) {
                    if (languages.length >= 2) {
                        textLanguage = languages[1];
                    } else {
                        textLanguage = "";
                    }
                } else if (language.startsWith("ar")) {
                    if (languages.length >= 4) {
                        textLanguage = languages[3];
                    } else {
                        textLanguage = "";
                    }
                } else {
                    textLanguage = "";
                }

                if (TextUtils.isEmpty(textLanguage)) {
                    textLanguage = "English";
                }
            }
        }

        // Kept both in the field, for applyLanguage's repeat check, and as the spinner's visible
        // default.
        this.languageText = textLanguage;
        this.languageSpinner.setDefaultText(textLanguage);
    }

    /**
     * Shows the saved theme title, or ThemeManager's default title when none is saved or the saved
     * one is empty.
     */
    public final void initThemeText() {
        String s = PrefsStore.getStringOrNull(context, "KEY_THEME_TITLE_SELECTED");
        if ((TextUtils.isEmpty(s))) {
            s = ThemeManager.getDefaultThemeTitle(context);
        }
        themeSpinner.setDefaultText(s);
    }

    /**
     * Caches rows and icons by id and registers this fragment as the click handler for the toggle,
     * language, count, theme, notification and debug rows; onClick tells them apart by view id.
     * The theme row is registered by id only, because its spinner field is assigned later in
     * onActivityCreated.
     */
    public final void bindViews(View view) {
        firstIcon = view.findViewById(R.id.settings_first_icon);
        firstRow = view.findViewById(R.id.first_row);
        secondIcon = view.findViewById(R.id.settings_second_icon);
        secondRow = view.findViewById(R.id.second_row);
        thirdIcon = view.findViewById(R.id.third_icon);
        thirdRow = view.findViewById(R.id.third_row);
        fourthIcon = view.findViewById(R.id.fourth_icon);
        fourthRow = view.findViewById(R.id.fourth_row);
        fourthDivider = view.findViewById(R.id.fourth_divider);
        fifthIcon = view.findViewById(R.id.fifth_icon);
        fifthRow = view.findViewById(R.id.fifth_row);
        fifthDivider = view.findViewById(R.id.fifth_divider);
        sixthIcon = view.findViewById(R.id.sixth_icon);
        sixthRow = view.findViewById(R.id.sixth_row);
        seventhIcon = view.findViewById(R.id.seventh_icon);
        seventhRow = view.findViewById(R.id.seventh_row);

        ImageView ninthIcon = view.findViewById(R.id.ninth_icon);
        ninthRow = view.findViewById(R.id.ninth_row);
        TextView tvUpdateApp = view.findViewById(R.id.tv_update_app);

        languageSpinner = view.findViewById(R.id.spinner_language);
        languageRow = view.findViewById(R.id.language_row);
        countSpinner = view.findViewById(R.id.spinner_country);
        countRow = view.findViewById(R.id.count_row);
        TextView tvNotification = view.findViewById(R.id.tv_notification);
        notificationRow = view.findViewById(R.id.notification_row);


        firstRow.setOnClickListener(this);
        secondRow.setOnClickListener(this);
        thirdRow.setOnClickListener(this);
        fifthRow.setOnClickListener(this);
        sixthRow.setOnClickListener(this);
        languageRow.setOnClickListener(this);
        countRow.setOnClickListener(this);
        notificationRow.setOnClickListener(this);
        fourthRow.setOnClickListener(this);
        seventhRow.setOnClickListener(this);
        view.findViewById(R.id.relative_theme).setOnClickListener(this);

        eighthRow = view.findViewById(R.id.eighth_row);
        eighthRow.setOnClickListener(this);
        // Searched inside eighthRow rather than the whole layout.
        eighthIcon = eighthRow.findViewById(R.id.eighth_icon);

        modeRow = view.findViewById(R.id.mode_row);
        modeIcon = view.findViewById(R.id.mode_icon);
        modeRow.setOnClickListener(this);

        listenerRow = view.findViewById(R.id.listener_row);
        listenerIcon = view.findViewById(R.id.listener_icon);
        listenerRow.setOnClickListener(this);

        debugRow = view.findViewById(R.id.debug_row);
        debugRow.setOnClickListener(this);

        // Works here because onCreate has already set context, which this call needs for
        // LockerSwitch and setting 8.
        updateListenerRow();
    }

    /**
     * Dispatches on the clicked view's id. Toggle rows flip their icon first and then persist the
     * icon's new selected state. For most of them the event status is "1" when the toggle ends up
     * on and "2" when off; turning the first row on reports "178_4_1_1_1".
     */
    public void onClick(View view) {
        int id = view.getId();
        boolean flag;
        switch (id) {
            case R.id.first_row:
                this.firstIcon.setSelected(!this.firstIcon.isSelected());
                DownloadPaths.setAutoInstall(this.context, this.firstIcon.isSelected());
                String text = "178_4_1_{action}_{status}".replace("{action}", "1").replace("{status}", firstIcon.isSelected() ? "1" : "2");
                StatisticsManager.getInstance().trackEvent("10001", text);
                break;
            case R.id.second_row:
                this.secondIcon.setSelected(!this.secondIcon.isSelected());
                DownloadPaths.setAutoDeleteApk(this.context, this.secondIcon.isSelected());
                String secondRowEvent = "178_4_1_{action}_{status}".replace("{action}", "2").replace("{status}", secondIcon.isSelected() ? "1" : "2");
                StatisticsManager.getInstance().trackEvent("10001", secondRowEvent);
                break;
            case R.id.third_row:
                this.thirdIcon.setSelected(!this.thirdIcon.isSelected());
                AutoUpdateSettings.setSetting3Enabled(this.context, this.thirdIcon.isSelected());
                String thirdRowEvent = "178_4_1_{action}_{status}".replace("{action}", "3").replace("{status}", thirdIcon.isSelected() ? "1" : "2");
                StatisticsManager.getInstance().trackEvent("10001", thirdRowEvent);
                break;
            case R.id.fourth_row:
                // Here the event is sent before the flip and reflects the old state, under id
                // 10010 instead of 10001: an icon that was on reports "91_7_1_2_0".
                if (this.fourthIcon.isSelected()) {
                    StatisticsManager.getInstance().trackEvent("10010", "91_7_1_{C}_0".replace("{C}", "2"));
                } else {
                    StatisticsManager.getInstance().trackEvent("10010", "91_7_1_{C}_0".replace("{C}", "1"));
                }
                this.fourthIcon.setSelected(!this.fourthIcon.isSelected());
                AutoUpdateSettings.setSetting2Enabled(this.context, this.fourthIcon.isSelected());
                break;
            case R.id.fifth_row:
                this.fifthIcon.setSelected(!this.fifthIcon.isSelected());
                AutoUpdateSettings.setSetting5Enabled(this.context, this.fifthIcon.isSelected());
                String fifthRowEvent = "178_4_1_{action}_{status}".replace("{action}", "4").replace("{status}", fifthIcon.isSelected() ? "1" : "2");
                StatisticsManager.getInstance().trackEvent("10001", fifthRowEvent);
                break;
            case R.id.sixth_row:
                this.sixthIcon.setSelected(!this.sixthIcon.isSelected());
                AutoUpdateSettings.setSetting4Enabled(this.context, this.sixthIcon.isSelected());
                String sixthRowEvent = "178_4_1_{action}_{status}".replace("{action}", "5").replace("{status}", sixthIcon.isSelected() ? "1" : "2");
                StatisticsManager.getInstance().trackEvent("10001", sixthRowEvent);
                break;
            case R.id.language_row:
                StatisticsManager.getInstance().trackEvent("10001", "15_1_{C}_0_0".replace("{C}", "0"));
                // Logs the tap with {C} = 0, then forwards the click to the spinner.
                this.languageSpinner.onClick(view);
                break;
            case R.id.seventh_row:
                this.seventhIcon.setSelected(!this.seventhIcon.isSelected());
                AutoUpdateSettings.setSetting6Enabled(this.context, this.seventhIcon.isSelected());
                // The status here is the reverse of the other toggles: turning this row on reports
                // "159_2_0_0_2" and turning it off reports "159_2_0_0_1".
                String state = !seventhIcon.isSelected() ? "1" : "2";
                StatisticsManager.getInstance().trackEvent("10001", "159_2_0_0_{state}".replace("{state}", state));
                break;
            case R.id.eighth_row:
                this.eighthIcon.setSelected(!this.eighthIcon.isSelected());
                flag = this.eighthIcon.isSelected();
                AutoUpdateSettings.setSetting1Enabled(this.context, flag);
                break;
            case R.id.mode_row:
                this.modeIcon.setSelected(!this.modeIcon.isSelected());
                AutoUpdateSettings.setSetting7Enabled(this.context, this.modeIcon.isSelected());
                break;
            case R.id.listener_row:
                // After setting 8 is stored, LockerSwitch is asked to refresh its state with the
                // new value in place.
                this.listenerIcon.setSelected(!this.listenerIcon.isSelected());
                AutoUpdateSettings.setSetting8Enabled(this.context, this.listenerIcon.isSelected());
                LockerSwitch.refreshState(getContext());
                break;
            case R.id.count_row:
                // Logs the tap with status "0", then forwards the click to the count spinner.
                StatisticsManager.getInstance().trackEvent("10001", "178_4_2_1_{status}".replace("{status}", "0"));
                this.countSpinner.onClick(view);

                break;
            case R.id.relative_theme:

                this.themeSpinner.onClick(view);
                break;
            case R.id.debug_row:
                DebugSwitchActivity.start(context);
                break;

            // Opens the system notification settings for this app. API 26 and up passes the
            // package through EXTRA_APP_PACKAGE; API 21 to 25 passes the "app_package" and
            // "app_uid" extras. If no activity handles that intent, the app details screen for the
            // "package:" URI is tried. If that also fails, the first exception's message is
            // logged.
            case R.id.notification_row:
                try {
                    Intent intent = new Intent();
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, NineAppsApplication.getApp().getPackageName());
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra("app_package", NineAppsApplication.getApp().getPackageName());
                        intent.putExtra("app_uid", NineAppsApplication.getApp().getApplicationInfo().uid);
                    }
                    startActivity(intent);
                } catch (ActivityNotFoundException activityNotFound) {
                    {
                        // Fall back to the app's details screen
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse("package:" + NineAppsApplication.getApp().getPackageName()));
                            startActivity(intent);
                        } catch (ActivityNotFoundException detailsNotFound) {
                            LogUtils.logError(activityNotFound.getMessage());
                        }
                    }

                }
                // Reported after the settings screen opens or after both attempts fail.
                StatisticsManager.getInstance().trackEvent("10001", "178_4_3_0_0");
                break;
        }

    }

    /**
     * Returns with no side effects when showText equals languageText; TextUtils.equals also treats
     * two nulls as equal. Otherwise it stores the label, ISO code and country, switches the
     * application locale through LocaleHelper and schedules the reopen. languageText is updated
     * first, so a second pick of the same entry during the 300 ms delay is ignored.
     */
    public void applyLanguage(Context context, String languageIso, String language_country, String showText) {
        if (TextUtils.equals(languageText, showText)) {
            return;
        }
        languageText = showText;
        PrefsStore.putString(context, "KEY_LANGUAGE_SHOW_TEXT", showText);
        PrefsStore.putString(context, "KEY_LANGUAGE", languageIso);
        PrefsStore.putString(context, "KEY_COUNTRY", language_country);
        LocaleHelper.setLocale(NineAppsApplication.getApp(), languageIso, language_country);
        openMainActivityDelayed();
    }

    /**
     * Caches the context before createContentView and bindViews run, since bindViews ends in
     * updateListenerRow, which reads preferences through it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    /**
     * True shows the debug row and false hides it; the value is the answer to the request started
     * in subscribeToStats.
     */
    @Override
    public void onResponseSuccess(Boolean response, Object callbackArgs, boolean resumeOthers) {
        if (response) {
            debugRow.setVisibility(View.VISIBLE);
        } else {
            debugRow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResponseFailure(Exception ex, Object callbackArgs) {
        LogUtils.logVerbose("error " + ex);
    }
}
