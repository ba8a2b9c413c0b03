/*
 * Shows a bottom sheet of share targets for an app, image or other resource and starts the chosen
 * one. onCreate builds a four-column icon grid from two parallel lists of icons and labels, reads
 * the intent extras into fields, runs doShare and slides the sheet in. A tap on an icon comes back
 * through onIconClick, which maps the position to its label, builds a statistics tag with
 * fillShareTemplate, starts the matching share path and reports the tag through reportShareEvent.
 * The free-share toggle's selected state is read both when the URI list is built and when the
 * event is reported. Back and cancel close through hideAndFinish and then finish, which adds a
 * fade-out.
 */
package com.mobile.indiapp.biz.share.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.share.ShareHelper;
import app.share.ShareManager;
import app.share.grid.ShareIconAdapter;
import app.share.install.InstallGuide;
import app.stat2.StatisticsManager;
import app.storage.prefs.PackageUtils;
import app.ui.widget.DividerItemDecoration;
import app.util2.DisplayUtil;
import app.util2.PrefsStore;
import app.util2.ToastUtils;
import app.util2.UriUtils;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.BaseActivity;
import com.mobile.indiapp.activity.SharingBlueActivity;
import com.mobile.indiapp.bean.AppDetails;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ShareActivity extends BaseActivity implements ShareIconAdapter.OnIconClickListener {

    public static final String KEY_SHARE_ACTION = "share_action";

    public static String SHARE_URL = "share_url";
    public static final String KEY_SHARE_TYPE = "share_type";
    public static final String PARAM_TAG = "share_tag";
    /** The id of the app to share, read back as appId. */
    public static final String PARAM_ID = "share_app_id";
    public static String PARAM_SHARE_ENTRANCE = "param_share_entrance";
    public static String PARAM_SHARE_ACTIVITY_NAME = "param_share_activity_name";

    /**
     * Its selected state is true at start; it decides whether buildShareUris copies the APK and
     * adds a default share package, and it is sent as choicestatus.
     */
    public TextView freeShareToggle;
    public View bottomSheetView;

    public String apkName;
    public String appId;
    public String imagePath;
    /**
     * Path of the APK to share; readIntentExtras falls back to this app's own source dir when it
     * is empty, and buildShareUris may replace it with the path of a copy.
     */
    public String apkPath;
    public String packageName;
    public String fromType;
    public String articleId;
    public AppDetails appDetails;
    public String shareEntrance;
    public String resourceType;
    public String activityName;
    public String netImagePath;
    /**
     * Parallel lists: the label at a position names the target for the icon at the same position,
     * and onIconClick switches on the label, so both lists must keep the same order and length.
     */
    public ArrayList<Integer> shareIconIds;
    public ArrayList<Integer> shareLabelIds;
    public ShareIconAdapter shareAdapter;
    public String markDesc;
    public String markDescSecond;

    public static TextView getFreeShareToggle(ShareActivity shareActivity) {
        return shareActivity.freeShareToggle;
    }

    /**
     * Static route to hideAndFinish, used by the cancel button's listener.
     */
    public static void dismissFrom(ShareActivity activity) {
        activity.hideAndFinish();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    /**
     * True when any of the three values doShare hands to ShareManager is null or empty; they are
     * filled by readIntentExtras through getStringOrEmpty.
     */
    public final boolean isShareInfoMissing() {
        return TextUtils.isEmpty(activityName) || TextUtils.isEmpty(resourceType) || TextUtils.isEmpty(shareEntrance);
    }

    /**
     * Slides the sheet up from an offset based on base_dimen_168 to its resting place over 300 ms
     * while fading it in over 200 ms; both run together, so the sheet is fully opaque before it
     * stops moving.
     */
    public final void showEnterAnimation() {

        ObjectAnimator yofslide = ObjectAnimator.ofFloat(bottomSheetView, "translationY", DisplayUtil.dp2px(this, getResources().getDimension(R.dimen.base_dimen_168)), 0);
        yofslide.setDuration(300);
        yofslide.setInterpolator(new LinearInterpolator());

        ObjectAnimator alphaAni = ObjectAnimator.ofFloat(bottomSheetView, "alpha", 0f, 1.0f).setDuration(200);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(yofslide, alphaAni);
        animatorSet.start();
    }

    /**
     * Reverse of showEnterAnimation, with both slide and fade taking 300 ms; finish runs only when
     * the set ends, so the activity stays until the sheet has left the view.
     */
    public final void hideAndFinish() {
        ObjectAnimator yofslide = ObjectAnimator.ofFloat(bottomSheetView, "translationY", 0, DisplayUtil.dp2px(this, getResources().getDimension(R.dimen.base_dimen_168)));
        yofslide.setDuration(300);
        yofslide.setInterpolator(new LinearInterpolator());

        ObjectAnimator alphaAni = ObjectAnimator.ofFloat(bottomSheetView, "alpha", 1.0f, 0f).setDuration(300);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(yofslide, alphaAni);
        animatorSet.start();
        // Adding the listener after start still catches the end event, because the set runs on
        // later animation frames.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Hands the resource to ShareManager by type: APP also needs appDetails, MUST_HAVE also passes
     * the two mark texts, WALLPAPER, STICKER, DEFAULT and ALBUM share by name alone, and any other
     * type does nothing.
     */
    public final void doShare() {
        if (isShareInfoMissing()) {
            return;
        }
        // isShareInfoMissing has just ruled out a null or empty resourceType, so equals is called
        // on it directly.
        if (resourceType.equals("APP")) {
            if (appDetails == null) {
                return;
            } else {
                ShareManager.getInstance().shareApp(appDetails, activityName, resourceType, shareEntrance);
            }
        } else if (resourceType.equals("WALLPAPER")) {
            ShareManager.getInstance().shareResource(activityName, resourceType, shareEntrance);
        } else if (resourceType.equals("STICKER")) {
            ShareManager.getInstance().shareResource(activityName, resourceType, shareEntrance);
        } else if (resourceType.equals("DEFAULT")) {
            ShareManager.getInstance().shareResource(activityName, resourceType, shareEntrance);
        } else if (resourceType.equals("MUST_HAVE")) {
            ShareManager.getInstance().shareResourceWithExtra(activityName, resourceType, shareEntrance, markDesc, markDescSecond);
        } else if (resourceType.equals("ALBUM")) {
            ShareManager.getInstance().shareResource(activityName, resourceType, shareEntrance);
        }
    }

    /**
     * Sends the URIs built for type "bt" to SharingBlueActivity as the share_array extra.
     */
    public final void shareViaBluetooth() {
        ArrayList<Uri> path = buildShareUris("bt");
        Intent intent = new Intent(this, SharingBlueActivity.class);
        intent.putParcelableArrayListExtra("share_array", path);
        startActivity(intent);
    }

    /**
     * The URIs are built first, so any APK copy happens even when neither package is installed;
     * the first package name is preferred, the second is the fallback, and when neither is present
     * the install guide is shown for the first.
     */
    public final void shareViaShareIt() {
        ArrayList<Uri> path = buildShareUris("st");
        if (PackageUtils.hasPackage(this, "com.lenovo.anyshare.gps")) {
            ShareHelper.shareToAnyShare(ShareActivity.this, "com.lenovo.anyshare.gps", path);
        } else if (PackageUtils.hasPackage(this, "com.lenovo.anyshare")) {
            ShareHelper.shareToAnyShare(ShareActivity.this, "com.lenovo.anyshare", path);
        } else {
            InstallGuide.showInstallGuide(ShareActivity.this, "com.lenovo.anyshare.gps", getString(R.string.sharing_by_shareit));
        }
    }

    public final void onFreeShareSelected() {
    }

    /**
     * pos indexes shareLabelIds, so it must come from the adapter built over that list.
     */
    @Override
    public void onIconClick(int pos) {
        // Stays empty for targets that build no tag, such as free share, and reportShareEvent then
        // sends nothing.
        String from = "";
        // Example: WhatsApp with shareEntrance "7", fromType "3" and no articleId gives the tag
        // "012_2_0_7_3"; with articleId "55" it gives "012_2_55_7_3".
        switch (shareLabelIds.get(pos)) {
            case R.string.sharing_by_whatsapp: {
                if (TextUtils.isEmpty(articleId)) {
                    from = fillShareTemplate("012_{sharetype}_0_{from}_{fromtype}", "2");
                } else {
                    from = fillShareTemplate("012_{sharetype}_{id}_{from}_{fromtype}".replace("{id}", articleId), "2");
                }
                ShareManager.getInstance().shareWithDetails
                        (ShareActivity.this, activityName, resourceType, shareEntrance,
                                "com.whatsapp", "WhatsApp", appDetails,
                                imagePath, from, netImagePath);
            }
            break;
            case R.string.sharing_by_twitter: {
                if (TextUtils.isEmpty(articleId)) {
                    from = fillShareTemplate("012_{sharetype}_0_{from}_{fromtype}", "4");
                } else {
                    from = fillShareTemplate("012_{sharetype}_{id}_{from}_{fromtype}".replace("{id}", articleId), "4");
                }
                ShareManager.getInstance().shareWithDetails
                        (ShareActivity.this, activityName, resourceType, shareEntrance,
                                "com.twitter.android", "Twitter", appDetails,
                                imagePath, from, netImagePath);
            }
            break;
            case R.string.sharing_by_messenger: {
                if (TextUtils.isEmpty(articleId)) {
                    from = fillShareTemplate("012_{sharetype}_0_{from}_{fromtype}", "3");
                } else {
                    from = fillShareTemplate("012_{sharetype}_{id}_{from}_{fromtype}".replace("{id}", articleId), "3");
                }
                ShareManager.getInstance().shareWithDetails
                        (ShareActivity.this, activityName, resourceType, shareEntrance,
                                "com.facebook.orca", "Messenger", appDetails,
                                imagePath, from, netImagePath);
            }
            break;
            case R.string.sharing_by_facebook: {
                // Facebook is the only target that also sends a separate event carrying the bare
                // articleId before its tag is built.
                if (!TextUtils.isEmpty(articleId)) {
                    StatisticsManager.getInstance().trackEvent("10001", articleId);
                    from = fillShareTemplate("012_{sharetype}_{id}_{from}_{fromtype}".replace("{id}", articleId), "1");
                } else {
                    from = fillShareTemplate("012_{sharetype}_0_{from}_{fromtype}", "1");
                }
                ShareManager.getInstance().shareWithDetails
                        (ShareActivity.this, activityName, resourceType, shareEntrance,
                                "com.facebook.katana", "Facebook", appDetails,
                                imagePath, from, netImagePath);
            }
            break;
            case R.string.sharing_by_bluetooth: {
                // Bluetooth, the ShareIt target and the more option ignore articleId and always
                // put 0 in the id slot.
                from = fillShareTemplate("012_{sharetype}_0_{from}_{fromtype}", "5");
                shareViaBluetooth();
            }
            break;
            case R.string.free_share: {
                StatisticsManager.getInstance().trackEvent("10001", "202_0_0_0_{A}".replace("{A}", "5"));
                onFreeShareSelected();
            }
            break;
            case R.string.sharing_by_shareit: {
                from = fillShareTemplate("012_{sharetype}_0_{from}_{fromtype}", "6");
                shareViaShareIt();
            }
            break;
            case R.string.sharing_by_more: {
                from = fillShareTemplate("012_{sharetype}_0_{from}_{fromtype}", "8");
                // Sends apkPath as a file URL with no text, so only the stream and its MIME type
                // are set.
                sendShareIntent(ShareActivity.this, null, toFileUrl(apkPath), true);
            }
            break;
            default:
                break;
        }

        // Runs for every label once the share call has returned; an empty tag is dropped inside.
        reportShareEvent(from);
    }

    public final String toFileUrl(String path) {
        if (path.startsWith("file:/")) {
            return path;
        } else {
            return "file://" + path;
        }
    }

    /**
     * type is only passed to ShareHelper.buildShareFileName for the default package. apkPath is
     * used without a null check, and readIntentExtras fills it when no path came in.
     */
    public final ArrayList<Uri> buildShareUris(String type) {

        boolean patchApk = false;

        // The APK is copied only when apkPath is set, does not contain this app's package name and
        // the toggle is selected; the copy's path replaces apkPath, so later calls start from the
        // copy.
        if (!TextUtils.isEmpty(apkPath)
                && (!apkPath.contains(getPackageName()))
                && freeShareToggle.isSelected()) {
            apkPath = ShareHelper.copyApkForShare(apkPath, apkName);
            // A copy ending in .9pk counts as patched, and only then is apkName passed on for the
            // default package's file name.
            patchApk = apkPath.endsWith(".9pk");
        }
        ArrayList<Uri> uris;
        // A path containing this app's package name is left out, so only the image is listed.
        if (apkPath.contains(getPackageName())) {
            uris = ShareHelper.toUriList(new String[]{imagePath});
        } else {
            uris = ShareHelper.toUriList(new String[]{imagePath, apkPath});
        }

        /*build default share package if need*/
        if (freeShareToggle.isSelected() || uris.size() == 0) {
            // Added when the toggle is selected or the helper returned no URIs, so the list
            // returned always has at least one entry.
            File share = new File(ShareHelper.buildShareFileName(getApplication(), type, shareEntrance, appId, patchApk ? apkName : null));
            uris.add(UriUtils.toUri(share));
        }
        return uris;
    }

    /**
     * Sends the tag as event "10001" with the shared app's package name, or "" when appDetails is
     * null, plus choicestatus 1 when the toggle is selected and 2 when it is not.
     */
    public final void reportShareEvent(String from) {
        if (!TextUtils.isEmpty(from)) {
            HashMap<String, String> extraMap = new HashMap<>();
            extraMap.put("choicestatus", freeShareToggle.isSelected() ? "1" : "2");

            String fileType = null;

            // fileType mapping: APP 1, STICKER 2, WALLPAPER 3, DEFAULT and MUST_HAVE 0; ALBUM or
            // any other type leaves it null, and then the key is not sent.
            if (!TextUtils.isEmpty(resourceType)) {
                if (resourceType.equals("APP")) {
                    fileType = "1";
                } else if (resourceType.equals("STICKER")) {
                    fileType = "2";
                } else if (resourceType.equals("WALLPAPER")) {
                    fileType = "3";
                } else if (resourceType.equals("DEFAULT")) {
                    fileType = "0";
                } else if (resourceType.equals("MUST_HAVE")) {
                    fileType = "0";
                }
            }

            if (!TextUtils.isEmpty(fileType)) {
                extraMap.put("fileType", fileType);
            }

            String packageName = appDetails != null ? appDetails.getPackageName() : "";
            StatisticsManager.getInstance().trackEventWithParams("10001", from,
                    packageName, extraMap);
        }

    }

    @Override
    public void onBackPressed() {
        // Plays the exit animation instead of closing at once; finish follows when the animation
        // ends.
        hideAndFinish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is locked to portrait on every API level except 26 (Android O).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.share_activity_layout);
        RecyclerView shareIconRecyclerView = findViewById(R.id.icon_recycler_view);
        bottomSheetView = findViewById(R.id.share_sheet);
        // This order fixes the grid order and must match the labels below entry for entry.
        Integer icons[] = {R.drawable.ic_share_it, R.drawable.ic_share_facebook, R.drawable.ic_share_whatsapp
                , R.drawable.ic_share_twitter, R.drawable.ic_share_messenger,
                R.drawable.ic_share_bluetooth, R.drawable.ic_share_other};
        shareIconIds = new ArrayList<>(Arrays.asList(icons));

        // Four columns, so the seven targets fill one row of four and a second row of three.
        int cnt = 4;
        Integer labels[] = {R.string.sharing_by_shareit, R.string.sharing_by_facebook, R.string.sharing_by_whatsapp,
                R.string.sharing_by_twitter, R.string.sharing_by_messenger, R.string.sharing_by_bluetooth,
                R.string.sharing_by_more};
        shareLabelIds = new ArrayList<>(Arrays.asList(labels));

        PrefsStore.getBoolean(this, "free_share_switch", true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, cnt);
        shareIconRecyclerView.setLayoutManager(layoutManager);
        int padding = DisplayUtil.dp2px(this, 16);
        // Spacing is applied to every item after the first row
        shareIconRecyclerView.addItemDecoration(new DividerItemDecoration(LinearLayout.VERTICAL, new DividerItemDecoration.SpacingProvider() {
            @Override
            public int getSpacing(int previous, int current) {
                // current is an item position compared with the span count of 4, so positions 4 to
                // 6 get 16 dp and positions 0 to 3 get none.
                if (current >= layoutManager.getSpanCount()) {
                    return padding;
                }
                return 0;
            }
        }));


        // The adapter reports taps back to onIconClick with the tapped position.
        shareAdapter = new ShareIconAdapter(this, shareLabelIds, shareIconIds, this);

        shareIconRecyclerView.setAdapter(shareAdapter);
        freeShareToggle = findViewById(R.id.free_share_toggle);
        // Starts selected, so unless the user taps it, sharing copies the APK and adds the default
        // package.
        freeShareToggle.setSelected(true);
        freeShareToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareActivity.getFreeShareToggle(ShareActivity.this).setSelected(!(ShareActivity.getFreeShareToggle(ShareActivity.this).isSelected()));
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareActivity.dismissFrom(ShareActivity.this);
            }
        });

        // Extras are read only after the views exist, and the entrance check below needs
        // shareEntrance, which readIntentExtras sets.
        Intent intent = getIntent();
        readIntentExtras(intent.getExtras());

        // These entrances hide the free-share toggle
        if ("1".equals(shareEntrance) || "15".equals(shareEntrance)) {
            // Hiding the toggle leaves it selected, so buildShareUris and reportShareEvent still
            // treat free share as on.
            freeShareToggle.setVisibility(View.GONE);
        }
        showEnterAnimation();
    }

    /**
     * Fills the fields from the extras and then runs doShare once, before any target is picked.
     * With null extras only the apkPath fallback applies, and doShare returns early because the
     * share info is null.
     */
    public void readIntentExtras(Bundle extras) {
        if (extras != null) {
            apkName = extras.getString("share_apk_name");
            appId = extras.getString(PARAM_ID);
            imagePath = extras.getString("share_image_path");
            apkPath = extras.getString("share_apk_path");
            fromType = extras.getString("share_from_type");
            articleId = extras.getString("article_id");
            appDetails = extras.getParcelable("share_app_detail");
            // These go through getStringOrEmpty, so an absent key gives "" instead of null.
            shareEntrance = getStringOrEmpty(extras, PARAM_SHARE_ENTRANCE);
            resourceType = getStringOrEmpty(extras, "share_resource_type");
            activityName = getStringOrEmpty(extras, PARAM_SHARE_ACTIVITY_NAME);
            netImagePath = getStringOrEmpty(extras, "share_net_image_path");
            markDesc = getStringOrEmpty(extras, "share_mark_desc");
            markDescSecond = getStringOrEmpty(extras, "share_mark_desc_sec");
            HashMap<String, String> statMap = (HashMap<String, String>) extras.getSerializable("EXTRA");

        }

        // When no APK path came in, this app's own APK is used; buildShareUris leaves such a path
        // out of the URI list.
        if (TextUtils.isEmpty(apkPath)) {
            packageName = getPackageName();
            apkPath = PackageUtils.getSourceDir(this, packageName);
        }

        doShare();
    }

    /**
     * A present key returns its stored value, which can still be null; only a null bundle or an
     * absent key gives "".
     */
    public final String getStringOrEmpty(Bundle bundle, String key) {
        if (bundle == null) {
            return "";
        }
        return bundle.containsKey(key) ? bundle.getString(key) : "";
    }

    // Fills {sharetype}, {from} and {fromtype}; empty when entrance or from type is missing
    public final String fillShareTemplate(String temp, String shareType) {
        // Example: shareEntrance "7", fromType "3", template "012_{sharetype}_0_{from}_{fromtype}"
        // and share type "8" give "012_8_0_7_3".
        if (TextUtils.isEmpty(shareEntrance) || TextUtils.isEmpty(fromType)) {
            return "";
        }
        return temp.replace("{sharetype}", shareType)
                .replace("{from}", shareEntrance)
                .replace("{fromtype}", fromType);
    }

    /**
     * Starts a send intent with the given text and file.
     *
     * @param ctx the   Context object.
     */
    public final void sendShareIntent(Context ctx, String text, String screenshotUrl, boolean isSpecial) {

        // Any exception while building or starting the intent, including when no app can take it,
        // shows the no_app_shared toast instead.
        try {
            Intent share = new Intent(Intent.ACTION_SEND);

            Uri screenshotUri = null;
            if (!TextUtils.isEmpty(screenshotUrl)) {
                // From Android Q the file URL is turned into a URI through UriUtils.fileToUri; on
                // earlier versions the parsed file URL is sent as it is.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    screenshotUri = UriUtils.fileToUri(ctx, new File(Uri.parse(screenshotUrl).getPath()));
                } else {
                    screenshotUri = Uri.parse(screenshotUrl);
                }
            }
            if (screenshotUri != null) {
                share.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                // With a stream the type is application/vnd.android; without one the intent is
                // sent as plain text.
                share.setType("application/vnd.android");
            } else {
                share.setType("text/plain");
            }


            if (!TextUtils.isEmpty(text)) {
                share.putExtra(android.content.Intent.EXTRA_TEXT, text);
                // isSpecial only matters when there is text: it then targets com.android.mms and
                // also fills sms_body. The one caller passes null text, so this branch is skipped.
                if (isSpecial) {
                    share.setPackage("com.android.mms");
                    share.putExtra("sms_body", text);
                }
            }

            // NEW_TASK lets ctx be any Context, not only an Activity.
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(share);
        } catch (Exception e) {
            ToastUtils.showToast(this, getString(R.string.no_app_shared));
            return;
        }
    }
}
