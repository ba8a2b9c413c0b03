/*
 * Shows a panel of share channels and, on each tap, sends text, an image or the app's package file
 * to a target app through ShareHelper or a raw ACTION_SEND intent, then logs a statistics event.
 * The arguments read in onActivityCreated pick the mode: story mode, per-channel URL mode
 * (shareUrls with forceAsyncImage), cached-image mode, or the default text-with-optional-image
 * mode. onClick checks these in that order. Taps that no mode's switch handles fall through to
 * handleExtraClick, which covers the transfer screen, SMS and the page button. Images fetched on
 * WorkerThread are cached in PrefsStore so later taps reuse the file, and a progress dialog covers
 * the wait.
 */
package app.share.ui;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.core2.AppPrefKeys;
import app.core2.WorkerThread;
import app.storage.prefs.PackageUtils;
import app.download.manager.DownloadManager2;
import app.fragment.BaseStateFragment;
import share.param.ShareHelper;
import app.stat2.StatisticsManager;
import story.manager.StoryResourceManager;
import app.ui.widget.BaseCardView;
import app.ui.widget.ToolbarView;
import app.update.PortalConfigManager;
import app.util2.BitmapUtils;
import app.util2.FileUtils2;
import app.util2.LogUtils;
import app.util2.PrefsStore;
import app.util2.ProgressDialogs;
import app.util2.SystemUtils;
import app.util2.UriUtils;

import com.bumptech.glide.Glide;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.SharingBlueActivity;
import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;
import com.mobile.indiapp.resource.ResourceType;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class ShareFragment extends BaseStateFragment implements View.OnClickListener {
    /**
     * Statistics template in which "{A}" is replaced by a channel number before logging: 1
     * Facebook, 2 WhatsApp, 3 Messenger, 4 Twitter. It stays empty unless the "logF" argument is
     * present, and empty means no fallback event is logged.
     */
    public String logFormat = "";
    /**
     * Set in onCreate from getActivity() and used as the context for every share call. onCreate
     * runs before onActivityCreated, so the package-name fallback there can rely on it.
     */
    public Context hostContext;
    public String shareDataUrl;
    public RelativeLayout whatsappButton;
    public RelativeLayout sharingBlueButton;

    /**
     * Defaults to the host's own package name when the argument is missing or empty, and that name
     * is then used to look up sharingApkPath.
     */
    public String sharingPackageName;
    public String sharingApkPath;
    public RelativeLayout facebookButton;
    public RelativeLayout messengerButton;
    public RelativeLayout twitterButton;
    public RelativeLayout smsButton;
    public RelativeLayout moreButton;
    public String shareImagePath;
    public String shareImageUrl;// load from GLide
    public String shareHomeUrl;
    /**
     * Expected keys are "facebook", "whatsapp", "twitter" and "messenger". It is non-null only
     * when the JSON argument parsed, and that is what routes taps to shareWithUrls.
     */
    public JSONObject shareUrls; // different url to all channels
    /**
     * When true, onClick either uses shareUrls or, if they are absent, replaces shareImagePath
     * with the cached async image path from PrefsStore.
     */
    public boolean forceAsyncImage = false;
    /**
     * When true, onClick hands every tap to handleStoryShare before any other mode is considered.
     */
    public boolean isFromStory = false;
    public String storyImageResourceName;
    public String shareType;


    /**
     * Makes the Facebook button in the default mode share only getShareText(), even when an image
     * path is set.
     */
    public boolean facebookOnlyShareLinks = false;

    /**
     * Creates the fragment with no arguments. Without a Bundle, onActivityCreated keeps every
     * share field null and falls back to the host package and its source directory.
     */
    public static ShareFragment newInstance() {
        return new ShareFragment();
    }


    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflated without a parent, so the layout's root layout params are not applied against
        // the container.
        View rootView = inflater.inflate(R.layout.layout_share_all_channel, null);

        // Must run before any tap, because it attaches this fragment as the click listener that
        // drives onClick.
        initViews(rootView);

        return rootView;
    }


    @Override
    public BaseCardView createPresenter(Context parent) {
        return new ToolbarView(parent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getPresenter().getStringRes(R.string.sharing_tittle);
        ((ToolbarView) getPresenter()).hideDownloadNotice();

        // Each argument is optional, so any key that is absent leaves its field at the default
        // declared above.
        Bundle bundle = getArguments();

        if (bundle != null) {
            shareDataUrl = bundle.getString("mShareDataURL");
            sharingPackageName = bundle.getString("mSharingPackageName");
            sharingApkPath = bundle.getString("mSharingApkPath");
            shareType = bundle.getString("mShareType");


            shareImagePath = bundle.getString("key_share_image_path");
            shareImageUrl = bundle.getString("key_share_image_url");
            shareHomeUrl = bundle.getString("key_share_home_url");
            if (bundle.get("logF") != null)
            {
                logFormat = bundle.getString("logF");
            }

            // A non-empty JSON string switches on URL mode. If parsing fails, the exception is
            // swallowed: shareUrls stays null and forceAsyncImage stays as it was, so the fragment
            // quietly uses another mode.
            if (bundle.containsKey("key_share_url_arrays")) {
                String shareUri = bundle.getString("key_share_url_arrays");
                try {
                    if (!TextUtils.isEmpty(shareUri)) {
                        shareUrls = new JSONObject(shareUri);
                        forceAsyncImage = true;
                    }
                } catch (Exception e) {

                }
            }
            // Also enables async-image mode without URLs, in which onClick reads the cached image
            // path from PrefsStore.
            if (bundle.getBoolean("key_force_async_image", false)) {
                forceAsyncImage = true;
            }

            if(bundle.getBoolean("KEY_FROM_STORY",false)) {
                isFromStory = true;

            }

            if(bundle.containsKey("KEY_STORY_SHARE_IMG_RESOURCE_NAME")){
                storyImageResourceName = bundle.getString("KEY_STORY_SHARE_IMG_RESOURCE_NAME");
            }

            if(bundle.containsKey("key_is_facebook_only_share_links")){
                facebookOnlyShareLinks = bundle.getBoolean("key_is_facebook_only_share_links");
            }
        }


        // Falls back to sharing this app itself. PackageUtils.getSourceDir then resolves the
        // package's installed file path, which SMS and the transfer screen send.
        if (TextUtils.isEmpty(sharingPackageName)) {
            sharingPackageName = hostContext.getPackageName();
        }

        if (TextUtils.isEmpty(sharingApkPath)) {
            sharingApkPath = PackageUtils.getSourceDir(hostContext, sharingPackageName);
        }
    }

    /**
     * Each button is given this fragment as its click listener, so all taps arrive in onClick and
     * are told apart by view id.
     */
    public void initViews(View rootView) {
        ImageView facebookImage = rootView.findViewById(R.id.facebook_image);
        facebookButton = rootView.findViewById(R.id.facebook_button);
        facebookButton.setOnClickListener(this);

        ImageView what2appImage = rootView.findViewById(R.id.what2app_image);
        whatsappButton = rootView.findViewById(R.id.whatsapp_button);
        whatsappButton.setOnClickListener(this);

        ImageView messengerImage = rootView.findViewById(R.id.messenger_image);
        messengerButton = rootView.findViewById(R.id.messenger_button);
        messengerButton.setOnClickListener(this);

        ImageView twitterImage = rootView.findViewById(R.id.twitter_image);
        twitterButton = rootView.findViewById(R.id.twitter_button);
        twitterButton.setOnClickListener(this);

        ImageView sharingBlueImage = rootView.findViewById(R.id.sharing_blue_image);
        sharingBlueButton = rootView.findViewById(R.id.sharing_blue_button);
        sharingBlueButton.setOnClickListener(this);

        ImageView smsImage = rootView.findViewById(R.id.sms_image);
        smsButton = rootView.findViewById(R.id.sms_button);
        smsButton.setOnClickListener(this);

        ImageView messageImage = rootView.findViewById(R.id.message_image);
        moreButton = rootView.findViewById(R.id.button_more);
        moreButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Mode checks run in priority order: story mode wins over URL mode, and URL mode wins over
        // the cached-image path. Both early paths call handleExtraClick themselves.
        if (isFromStory) {
            handleStoryShare(v);
            return;
        }
        if (forceAsyncImage) {
            if (shareUrls != null) {
                shareWithUrls(v);
                return;
            } else {
                // Whatever path came in through the arguments is overwritten here. An empty stored
                // value makes the switch below fall back to text-only sharing.
                shareImagePath = PrefsStore.getString(getActivity(), AppPrefKeys.shareAsyncImagePath, "");
            }
        }
        // Each channel has the same shape: share text only when there is no image path, otherwise
        // share the image plus sticker text tagged by appendFrom with the channel number. A
        // non-empty shareType takes precedence over logFormat for the statistics event.
        switch (v.getId()) {
            case R.id.facebook_button:
                if(!TextUtils.isEmpty(shareType)){
                    StatisticsManager.getInstance().logEvent("10001",ShareHelper.replaceId(shareType,"12_2_0_0_ID"),null,null);
                }else if(!TextUtils.isEmpty(logFormat))
                {
                    StatisticsManager.getInstance().logEvent("10001",logFormat.replace("{A}","1"),null,null);
                }
                // Link-only mode skips the image branch entirely but still logs the event above.
                if (facebookOnlyShareLinks){
                    ShareHelper.shareToApp(hostContext,getShareText(),"com.facebook.katana","Facebook");
                    break;
                }
                if (TextUtils.isEmpty(shareImagePath)) {
                    ShareHelper.shareToApp(hostContext, getShareText(), "com.facebook.katana", "Facebook");
                } else {
                    ShareHelper.shareImageToApp(hostContext, ShareHelper.appendFrom(ShareHelper.getStickerShareText(hostContext, shareHomeUrl), logFormat.replace("{A}","1")), "com.facebook.katana", "Facebook", shareImagePath);
                }
                break;

            case R.id.whatsapp_button:
                if (TextUtils.isEmpty(shareImagePath)) {
                    ShareHelper.shareToApp(hostContext, getShareText(), "com.whatsapp", "WhatsApp");
                } else {
                    ShareHelper.shareImageToApp(hostContext, ShareHelper.appendFrom(ShareHelper.getStickerShareText(hostContext, shareHomeUrl), logFormat.replace("{A}","2")), "com.whatsapp", "WhatsApp", shareImagePath);
                }
                if(!TextUtils.isEmpty(shareType)){
                    StatisticsManager.getInstance().logEvent("10001",ShareHelper.replaceId(shareType,"12_1_0_0_ID"),null,null);
                }else if(!TextUtils.isEmpty(logFormat)) {
                    StatisticsManager.getInstance().logEvent("10001",logFormat.replace("{A}","2"),null,null);
                }

                break;

            case R.id.twitter_button:
                if (TextUtils.isEmpty(shareImagePath)) {
                    // Twitter and Messenger use buildShareUrl, not plain getShareText, so their
                    // link gets an rd timestamp parameter.
                    ShareHelper.shareToApp(hostContext, buildShareUrl(), "com.twitter.android", "Twitter");
                } else {
                    ShareHelper.shareImageToApp(hostContext, ShareHelper.appendFrom(ShareHelper.getStickerShareText(hostContext, shareHomeUrl), logFormat.replace("{A}","4")), "com.twitter.android", "Twitter", shareImagePath);
                }
                if(!TextUtils.isEmpty(shareType)){
                    StatisticsManager.getInstance().logEvent("10001",ShareHelper.replaceId(shareType,"12_5_0_0_ID"),null,null);
                }else if(!TextUtils.isEmpty(logFormat)){
                    StatisticsManager.getInstance().logEvent("10001",logFormat.replace("{A}","4"),null,null);
                }
                break;

            case R.id.messenger_button:
                if (TextUtils.isEmpty(shareImagePath)) {
                    ShareHelper.shareToApp(hostContext, buildShareUrl(), "com.facebook.orca", "Messenger");
                } else {
                    ShareHelper.shareImageToApp(hostContext, ShareHelper.appendFrom(ShareHelper.getStickerShareText(hostContext, shareHomeUrl), logFormat.replace("{A}","3")), "com.facebook.orca", "Messenger", shareImagePath);
                }

                if(!TextUtils.isEmpty(shareType)){
                    StatisticsManager.getInstance().logEvent("10001",ShareHelper.replaceId(shareType,"12_7_0_0_ID"),null,null);
                }else if(!TextUtils.isEmpty(logFormat))
                {
                    StatisticsManager.getInstance().logEvent("10001",logFormat.replace("{A}","3"),null,null);
                }

                break;
        }
        // Runs for every tap. Its switch matches only the transfer, SMS and page buttons, so the
        // channels handled above are not shared twice.
        handleExtraClick(v);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostContext = getActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public final String getShareText() {
        String shareText = "";
        try {
            String portalText = PortalConfigManager.getInstance().getConfig().getShareText();
            String baseText = NineAppsApplication.getInstance().getString(R.string.sharing_text);
            if (TextUtils.isEmpty(shareDataUrl)) {
                if (TextUtils.isEmpty(portalText)) {
                    shareText = baseText;
                } else {
                    shareText = portalText;
                }

            } else {

                if (TextUtils.isEmpty(portalText)) {
                    String newText = baseText.substring(0, baseText.indexOf("http")) + shareDataUrl;
                    shareText = newText;
                } else {
                    String newText = baseText.substring(0, baseText.indexOf("http")) + shareDataUrl;
                    shareText = newText;
                }
            }

        } catch (Exception e) {
            // This also covers a bundled text that contains no "http": indexOf returns -1,
            // substring throws, and the full bundled text is returned unchanged.
            shareText = NineAppsApplication.getInstance().getString(R.string.sharing_text);
        }
        return shareText;
    }

    public final String toFileUri(String uri) {
        if (uri.startsWith("file:/")) {
            return uri;
        }

        return "file://" + uri;
    }

    /**
     * Sends an ACTION_SEND intent carrying an optional stream and optional text. A missing handler
     * only prints the ActivityNotFoundException, so the tap does nothing visible.
     */
    public final void sendIntent(Context context, String text, String uri, boolean isSMS) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            Uri streamUri = null;
            if (!TextUtils.isEmpty(uri)) {
                // From Android Q on, the file path is taken back out of the file URI and converted
                // by UriUtils.fileToUri. Older versions pass the parsed file URI directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    streamUri = UriUtils.fileToUri(context, new File(Uri.parse(uri).getPath()));
                } else {
                    streamUri = Uri.parse(uri);
                }
            }

            // The MIME type follows the payload: the package type when a stream is attached, and
            // plain text otherwise.
            if (streamUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, streamUri);
                intent.setType("application/vnd.android");
            } else {
                intent.setType("text/plain");
            }

            if (!TextUtils.isEmpty(text)) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
                // The SMS package and the sms_body extra are set only when text is non-empty.
                // Without text the intent stays unpinned and any ACTION_SEND handler can take it.
                if (isSMS) {
                    intent.setPackage("com.android.mms");
                    intent.putExtra("sms_body", text);
                }
            }

            // Starting an activity from a context that is not an Activity requires this flag, and
            // sendIntent accepts any Context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles the buttons that share the same way in every mode, and is called at the end of
     * onClick, shareWithUrls and handleStoryShare alike.
     */
    public final void handleExtraClick(View v) {
        switch (v.getId()) {
            case R.id.sharing_blue_button:
                Intent intent = new Intent(hostContext, SharingBlueActivity.class);
                // The transfer screen receives the installed package file as a list of URIs built
                // from sharingApkPath.
                intent.putParcelableArrayListExtra("share_array", app.share.ShareHelper.toUriList(sharingApkPath));
                hostContext.startActivity(intent);
                if (!TextUtils.isEmpty(shareType)) {
                    // Here the literal "ID" in the template is replaced by shareType, whereas the
                    // other channels go through ShareHelper.replaceId.
                    String shareItem = "12_3_0_0_ID".replace("ID", shareType);
                    StatisticsManager.getInstance().logEvent("10001", shareItem, null, null);
                }
                break;
            case R.id.sms_button:
                // Sends the package file with no text, so only the stream and its MIME type reach
                // the handler.
                sendIntent(hostContext, null, toFileUri(sharingApkPath), true);
                if (!TextUtils.isEmpty(shareType)) {
                    StatisticsManager.getInstance().logEvent("10001", ShareHelper.replaceId(shareType, "12_6_0_0_ID"), null, null);
                }
                break;
            case R.id.button_more:
                ShareHelper.openFacebookPage(hostContext);
                break;

        }
    }

    /**
     * URL mode: each channel takes its link from the shareUrls entry under its name. The image URL
     * comes from the argument or, when that is empty, from the last URL cached in PrefsStore. Any
     * JSON read error is caught below, and handleExtraClick still runs afterwards.
     */
    public final void shareWithUrls(View v) {

        String shareImageUrlNew = shareImageUrl;
        if(TextUtils.isEmpty(shareImageUrlNew)){
            shareImageUrlNew = PrefsStore.getStringOrNull(getActivity(), AppPrefKeys.shareAsyncImageUrl);
        }
        final String imageUrl = shareImageUrlNew;
        // This is the path shareImageFromUrl stored after its last successful download. Empty
        // means nothing has been cached yet.
        String currentPostImagePath = PrefsStore.getString(getActivity(), AppPrefKeys.shareAsyncImagePath, "");
        try {
            switch (v.getId()) {
                case R.id.facebook_button:
                    String facebookAid = "";
                    if(shareUrls!=null && shareUrls != null && shareUrls.has("facebook")){
                        facebookAid = shareUrls.getString("facebook");
                    }
                    // If there is no "facebook" entry, an empty string is shared as the text.
                    ShareHelper.shareToApp(hostContext, facebookAid, "com.facebook.katana", "Facebook");
                    if(!TextUtils.isEmpty(logFormat)) {
                        StatisticsManager.getInstance().logEvent("10001",logFormat.replace("{A}","1"),null,null);
                    }
                    break;
                case R.id.whatsapp_button:
                    // The cached file is reused only if its path is stored and the file still
                    // exists. Otherwise the image is downloaded again, which shows the progress
                    // dialog.
                    if (TextUtils.isEmpty(currentPostImagePath)) {
                        shareImageFromUrl(imageUrl);
                    } else {
                        File f = new File(currentPostImagePath);
                        if (f.exists()) {
                            shareToWhatsApp(currentPostImagePath);
                        } else {
                            shareImageFromUrl(imageUrl);
                        }
                    }
                    break;
                case R.id.twitter_button:
                    // The text is the stored Twitter prefix, or shareHomeUrl when that pref is
                    // empty, followed by a space and the "twitter" link. For example, a stored
                    // prefix "Hi" and link "u" give "Hi u".
                    String twitterAid = shareHomeUrl;
                    if(shareUrls!=null && shareUrls != null && shareUrls.has("twitter")){
                        String tash = PrefsStore.getString(NineAppsApplication.getInstance(),AppPrefKeys.twitterShareString,"");
                        if (!TextUtils.isEmpty(tash)){
                            twitterAid = tash + " " + shareUrls.getString("twitter");
                        }else{
                            twitterAid = twitterAid + " " + shareUrls.getString("twitter");
                        }

                    }
                    // The image is the cached path as stored, which may be empty when nothing has
                    // been downloaded yet.
                    ShareHelper.shareImageToApp(hostContext, twitterAid, "com.twitter.android", "Twitter", currentPostImagePath);
                    if(!TextUtils.isEmpty(logFormat)) {
                        StatisticsManager.getInstance().logEvent("10001",logFormat.replace("{A}","4"),null,null);
                    }
                    break;
                case R.id.messenger_button:
                    String messengerText = "";
                    if(shareUrls!=null && shareUrls != null && shareUrls.has("messenger")){
                        messengerText = shareUrls.getString("messenger");
                    }
                    ShareHelper.shareToApp(hostContext, messengerText, "com.facebook.orca", "Messenger");
                    if(!TextUtils.isEmpty(logFormat)) {
                        StatisticsManager.getInstance().logEvent("10001",logFormat.replace("{A}","3"),null,null);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        handleExtraClick(v);
    }

    /**
     * Final step of the WhatsApp image path, also reached from the worker thread. It returns at
     * once if the fragment is no longer alive, so a late download does not share from a dead
     * screen. A null or empty path falls back to text-only sharing.
     */
    public final void shareToWhatsApp(String filePath){

        if(!SystemUtils.isFragmentAlive(this)){
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            ShareHelper.shareToApp(hostContext, getShareText(), "com.whatsapp", "WhatsApp");
        } else {

            String baseUrl = shareHomeUrl;
            try {
                if (shareUrls != null && shareUrls != null && shareUrls.has("whatsapp")) {
                    // The text becomes shareHomeUrl plus a space and the "whatsapp" link. If the
                    // lookup fails, the home URL alone is sent.
                    baseUrl = baseUrl  + " " + shareUrls.getString("whatsapp");
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            ShareHelper.shareImageToApp(hostContext, baseUrl, "com.whatsapp", "WhatsApp", filePath);
        }
        if(!TextUtils.isEmpty(logFormat)) {
            StatisticsManager.getInstance().logEvent("10001",logFormat.replace("{A}","2"),null,null);
        }

    }

    /**
     * Story mode: the local shareImagePath hides the field and holds shareImageUrl, which is used
     * as the share text. Facebook and Messenger get text only, while WhatsApp and Twitter try to
     * attach the story image through shareWithImage.
     */
    public final void handleStoryShare(View v) {
        String shareImagePath = shareImageUrl;
        switch (v.getId()) {

            case R.id.facebook_button:
                ShareHelper.shareToApp(hostContext, shareImagePath, "com.facebook.katana", "Facebook");
                if(!TextUtils.isEmpty(logFormat)) {
                    StatisticsManager.getInstance().logEvent("10001", logFormat.replace("{A}", "1"), null, null);
                }
                break;
            case R.id.whatsapp_button:
                shareWithImage(shareImagePath, "com.whatsapp", "WhatsApp");
                if(!TextUtils.isEmpty(logFormat)) {
                    StatisticsManager.getInstance().logEvent("10001", logFormat.replace("{A}", "2"), null, null);
                }
                break;
            case R.id.messenger_button:
                ShareHelper.shareToApp(hostContext, shareImagePath, "com.facebook.orca", "Messenger");
                if(!TextUtils.isEmpty(logFormat)) {
                    StatisticsManager.getInstance().logEvent("10001", logFormat.replace("{A}", "3"), null, null);
                }
                break;
            case R.id.twitter_button:
                shareWithImage(shareImagePath, "com.twitter.android", "Twitter");
                if(!TextUtils.isEmpty(logFormat)) {
                    StatisticsManager.getInstance().logEvent("10001", logFormat.replace("{A}", "4"), null, null);
                }
                break;
        }

        handleExtraClick(v);
    }

    // Saves the story image resource as a PNG and shares it; falls back to text-only sharing.
    public void shareWithImage(String imagePath, String propName, String propApName) {
        if (TextUtils.isEmpty(storyImageResourceName)) {
            ShareHelper.shareToApp(hostContext, imagePath, propName, propApName);
        } else {
            // The resource is looked up by name as a drawable. Every failure point below, whether
            // a missing drawable or a failed bitmap conversion, falls back to text-only sharing.
            Drawable shareImgDrawble = (Drawable) StoryResourceManager.getResource(storyImageResourceName, ResourceType.TYPE_DRAWABLE);
            if (shareImgDrawble == null) {
                ShareHelper.shareToApp(hostContext, imagePath, propName, propApName);
            } else {
                final Bitmap shareImg = BitmapUtils.drawableToBitmap(shareImgDrawble);
                if (shareImg == null) {
                    ShareHelper.shareToApp(hostContext, imagePath, propName, propApName);
                    return;
                }
                // Images go under the external storage root in a "story" folder, named after the
                // resource with a ".png" suffix.
                String shareSaveSd = Environment.getExternalStorageDirectory().getAbsolutePath() + "/story";
                try {

                    File destDir = new File(shareSaveSd);


                    if (!destDir.exists()) {
                        destDir.mkdirs();
                    }
                    File destImg = new File(destDir, storyImageResourceName + ".png");

                    // An older file with the same name is deleted first, so the file shared always
                    // holds this drawable's current bitmap.
                    if (destImg.exists()) {
                        destImg.delete();
                    }
                    // Any exception while writing or sharing is swallowed, and in that case
                    // nothing is shared at all.
                    BitmapUtils.saveBitmap(getActivity(), shareImg, destImg, false);
                    ShareHelper.shareImageToApp(hostContext, imagePath, propName, propApName, destImg.getAbsolutePath());
                } catch (Exception e) {

                }

            }


        }


    }

    /**
     * Shows a progress dialog on the caller's thread, then fetches the image on WorkerThread. A
     * completed DownloadManager2 task for the same URL is reused as is; otherwise Glide downloads
     * the file synchronously. Either way the result path, possibly null, goes to shareToWhatsApp,
     * and the dialog is dismissed on the main handler afterwards.
     */
    public final void shareImageFromUrl(final String shareImageUrl) {

        progressDialog = ProgressDialogs.showStyledProgress(getActivity());
        // Any key event, including back, dismisses the dialog. Returning false leaves the event
        // unconsumed, so normal key handling still follows.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                dismissProgressDialog();
                return false;
            }
        });
        WorkerThread.postTask(new Runnable() {
            @Override
            public void run() {
                // The application context is used because the runnable may outlive the fragment's
                // activity.
                Context context = NineAppsApplication.getInstance();
                final DownloadTaskInfo taskInfo = DownloadManager2.getInstance().findTask(shareImageUrl);
                if (taskInfo != null && taskInfo.isCompleted()) {
                    String path = taskInfo.getLocalPath();
                    shareWhatsAppFromTask(ShareFragment.this, path);
                } else {
                    // target.get() blocks the worker until Glide finishes or fails. The downloaded
                    // file is copied to the same path with ".png" appended, so a cache file "x"
                    // yields "x.png".
                    Future target = Glide.with(context).download(shareImageUrl).submit();
                    String path = null;
                    try {
                        File f = (File) target.get();
                        if (f != null && FileUtils2.copyFile(f.getPath(), f.getPath() + ".png")) {
                            path = f.getPath() + ".png";
                        }

                    } catch (InterruptedException e) {
                        path = null;
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        path = null;
                        e.printStackTrace();
                    }
                    // Path and URL are cached together only when the copied file really exists.
                    // Those are the values shareWithUrls and onClick read later.
                    if(!TextUtils.isEmpty(path) && new File(path).exists()) {
                        PrefsStore.putString(context, AppPrefKeys.shareAsyncImagePath, path);
                        PrefsStore.putString(context, AppPrefKeys.shareAsyncImageUrl, shareImageUrl);
                    }


                    // A failed download passes null here, which makes shareToWhatsApp fall back to
                    // text-only sharing.
                    shareWhatsAppFromTask(ShareFragment.this, path);
                }
                BaseApplication.postToMainHandler(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
            }
        });
    }

    /**
     * Set by shareImageFromUrl and cleared only through dismissProgressDialog. It stays null until
     * the first async download.
     */
    public ProgressDialog progressDialog;

    /**
     * Safe to call when no dialog was created or it is already hidden. An exception from dismiss
     * is logged instead of rethrown.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                LogUtils.logVerbose("dismissDialog", e);
            }
        }
    }

    /**
     * Static bridge used by the worker runnable to reach the fragment instance it captured.
     */
    public static void shareWhatsAppFromTask(ShareFragment instance, String path) {
        instance.shareToWhatsApp(path);
    }

    public final String buildShareUrl() {
        String text = getShareText();
        if (!TextUtils.isEmpty(text)){
            if (text.indexOf("http")>=0) {
                String textUrl = text.substring(text.indexOf("http"), text.length());
                String newURL = "";
                if (textUrl.contains("?")){
                    newURL = textUrl + "&";
                }else{
                    newURL = textUrl + "?";
                }
                newURL = newURL + "rd=" + System.currentTimeMillis();

                text = text.substring(0, text.indexOf("http")) + newURL;
            }
        }
        return text;
    }
}
