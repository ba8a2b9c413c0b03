/*
 * Fetches share content from the server, caches it by activity name, and later turns it into a
 * share action aimed at one target package. shareResource, shareApp and shareResourceWithExtra
 * build a request parameter and pass it to startShare, which sends it with this object as the
 * callback. onResponseSuccess stores the parameter and content in pendingShares and preloads their
 * images. shareWithDetails then looks the content up by tag, picks an image, fills in the text
 * placeholders and hands off to ThirdShareActivity or ShareHelper. A fetch must finish before
 * shareWithDetails runs for the same tag, or the default strings are shared instead.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import app.net.BaseRequest;
import share.param.AppTitleShareMatcher;
import share.param.ImagePreloader;
import share.param.ShareHelper;
import share.param.ShareParamFactory;
import share.param.ShareParamMatcher;
import share.content.ShareContentRequest;
import app.storage.prefs.PrefUtils;
import app.util2.LogUtils;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.biz.share.activity.ShareActivity;
import com.mobile.indiapp.biz.share.activity.ThirdShareActivity;
import com.mobile.indiapp.biz.share.bean.ShareContent;
import com.mobile.indiapp.biz.share.bean.ShareRequestParam;
import com.mobile.indiapp.common.NineAppsApplication;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ShareManager implements BaseRequest.Callback {

    /**
     * Holds the single shared instance; it is created lazily by getInstance.
     */
    public static ShareManager instance;

    /**
     * Keyed by the request's activity name, and read back with the caller's tag as key, so a
     * lookup finds an entry only when that tag equals the activity name the request carried; a
     * later response for the same name replaces the earlier pair.
     */
    public Map<String, Pair<ShareRequestParam, ShareContent>> pendingShares = new HashMap<>();

    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                // The second check inside the lock stops a second thread that waited on the lock
                // from creating another instance.
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * Maps the four known package names to the channel names used as keys into the content's share
     * URLs; any other package gives "", and a null package throws on equals.
     */
    public final String getPlatformName(String platformPkg) {
        String platformName;
        if (platformPkg.equals("com.facebook.katana")) {
            platformName = "facebook";
        } else if (platformPkg.equals("com.facebook.orca")) {
            platformName = "messenger";
        } else if (platformPkg.equals("com.whatsapp")) {
            platformName = "whatsapp";
        } else if (platformPkg.equals("com.twitter.android")) {
            platformName = "twitter";
        } else {
            return "";
        }

        return platformName;
    }

    public final void preloadImage(String imgUrl) {

        // Empty or null URLs are skipped, so callers may pass optional image fields straight
        // through.
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }

        ImagePreloader.getInstance().preload(imgUrl);
    }

    @Override
    public void onResponseFailure(Exception e, Object requestObject) {
        LogUtils.logDebug("error" + e.getMessage());
    }

    @Override
    public void onResponseSuccess(Object data, Object requestObject, boolean isCache) {

        if (data == null) {
            return;
        }

        if (requestObject instanceof ShareContentRequest) {
            // The response data is assumed to be ShareContent whenever the request is a
            // ShareContentRequest.
            ShareContent shareContent = (ShareContent) data;
            ShareRequestParam shareRequestParam = ((ShareContentRequest)requestObject).requestParam;

            if (shareRequestParam == null) {
                return;
            }

            // save data
            pendingShares.put(shareRequestParam.getActivityName(), new Pair<ShareRequestParam, ShareContent>(
                    shareRequestParam, shareContent));

            String resourceType = shareRequestParam.getResourceType();

            // APP also preloads the request's own image; DEFAULT and MUST_HAVE preload only the
            // content images; the resource type must be non-null or equals throws.
            if (resourceType.equals("APP")) {
                preloadImage(shareRequestParam.getImgUrl());
                cacheImages(shareContent);
            } else if (resourceType.equals("WALLPAPER")) {
            } else if (resourceType.equals("STICKER")) {
            } else if (resourceType.equals("DEFAULT")) {
                cacheImages(shareContent);
            } else if (resourceType.equals("MUST_HAVE")) {
                cacheImages(shareContent);
            }
        }
    }

    /**
     * Returns content only when an entry exists for the key, both halves are present, and the
     * matcher is non-null and its compareTo reports the cached parameter as equal (0); every other
     * case gives null.
     */
    public ShareContent getCachedContent(String targetActivity, ShareParamMatcher matcher) {

        if (pendingShares.get(targetActivity) == null) {
            return null;
        }

        Pair<ShareRequestParam, ShareContent> pair = pendingShares.get(targetActivity);
        ShareRequestParam requestParam = pair.first;
        ShareContent shareContent = pair.second;

        if (requestParam == null || shareContent == null) {
            return null;
        }

        if (matcher != null && matcher.compareTo(requestParam) == 0) {
            return shareContent;
        } else {
            return null;
        }
    }

    /**
     * Requests share content for a resource; the response is cached for later sharing.
     */
    public void shareResource(String tag, String resourceType, String id) {
        ShareRequestParam requestParam = ShareParamFactory.create(tag, resourceType, id, app.share.ShareHelper.buildChannelTag());
        startShare(requestParam);
    }

    /**
     * Requests share content for an app; the response is cached for later sharing.
     */
    public void shareApp(AppDetails details, String tag, String resourceType, String id) {

        if (details == null) {
            return;
        }

        ShareRequestParam requestParam = ShareParamFactory.createFromDetails(details, tag, resourceType, id, app.share.ShareHelper
                .buildChannelTag());
        startShare(requestParam);
    }

    /**
     * The request reports back through onResponseSuccess or onResponseFailure on this instance.
     */
    public void startShare(ShareRequestParam requestParam) {
        ShareContentRequest request = ShareContentRequest.create(requestParam, this);
        request.send();
    }

    /**
     * Requests share content for a resource with additional mark descriptions.
     */
    public void shareResourceWithExtra(String tag, String resourceType, String id, String imoporant, String otherMarks) {
        ShareRequestParam requestParam = ShareParamFactory.createWithMarks(tag, resourceType, id, app.share.ShareHelper
                .buildChannelTag(), imoporant, otherMarks);
        startShare(requestParam);
    }

    /**
     * Fields map by position, not by name: resourceTitle becomes id, extra becomes deepLink and
     * imageFallback becomes imageUrl.
     */
    public void shareWithArgs(Context context, ShareArgs args) {
        shareWithDetails(context,
                args.key,
                args.resourceType,
                args.resourceTitle,
                args.platform,
                args.extraData,
                args.details,
                args.imagePath,
                args.extra,
                args.imageFallback);
    }

    /**
     * Share based on cached content & parameters, falling back to the default text when nothing is cached.
     */
    public void shareWithDetails(Context context, String tag, String resourceType, String id, String platform,
                                 String extraData, AppDetails details,
                                 String imagePath, String deepLink, String imageUrl) {

        // A matcher that also compares the app's title is used when details are given; otherwise
        // only tag, type and id are compared.
        ShareContent shareContent =
                getCachedContent(tag, details != null ? new AppTitleShareMatcher(tag, resourceType, id,
                        details) : new ShareParamMatcher(tag, resourceType, id));

        if (shareContent == null) {
            // use default params
            String shareText = NineAppsApplication.getContext().getString(R.string.sharing_default_text);
            String shareUrl = NineAppsApplication.getContext().getString(R.string.share_default_url);
            // For the com.facebook.katana package the context is cast to Activity, so callers
            // sharing there must pass an Activity.
            if (platform.equals("com.facebook.katana")) {
                ThirdShareActivity.start((Activity) context, 2, shareText, "", shareUrl,
                        "", 1, deepLink);
            } else {
                ShareHelper.shareToApp(context, shareText, platform, extraData);
            }
            return;
        }

        // A caller-given local path wins. Only when it is empty are both the image URL and its
        // stored path taken from the content, which discards imageUrl.
        String shareImgPath = imagePath;
        String shareImgUrl = imageUrl;

        if (TextUtils.isEmpty(shareImgPath)) {
            shareImgUrl = getShareImage(shareContent, platform, details);
            shareImgPath = getStoredImagePath(shareImgUrl);
        }

        String shareText = buildShareText(shareContent, tag, resourceType, id, platform, details);
        String shareLinkDescription = shareContent.getShareLinkDescription();

        // if image is not exist, share text instead
        if (TextUtils.isEmpty(shareImgPath) || platform.equals("com.facebook.katana") || platform.equals(
                "com.facebook.orca")) {
            // This branch shares text only; the com.facebook.katana case still passes the image
            // URL and the share URL keyed by getPlatformName to ThirdShareActivity.
            if (platform.equals("com.facebook.katana")) {
                ThirdShareActivity.start((Activity) context, 2, shareText,
                        shareLinkDescription, shareContent.getShareUrls().get(getPlatformName(platform)),
                        shareImgUrl, 1, deepLink);
            } else if (platform.equals("com.facebook.orca")) {
                ShareHelper.shareToApp(context, shareText, platform, extraData);
            } else {
                ShareHelper.shareToApp(context, shareText, platform, extraData);
            }
        } else {
            if (platform.equals("com.facebook.katana") || platform.equals("com.facebook.orca")) {
                if (platform.equals("com.facebook.katana")) {
                    ThirdShareActivity.start((Activity) context, 2, shareText,
                            shareLinkDescription, shareContent.getShareUrls().get(getPlatformName(platform)),
                            shareImgUrl, 1, deepLink);
                } else if (platform.equals("com.facebook.orca")) {
                    ShareHelper.shareToApp(context, shareText, platform, extraData);
                }
            } else {
                // The only path that shares a local image file: a non-empty stored path and a
                // package other than the two com.facebook ones.
                ShareHelper.shareImageToApp(context, shareText, platform, extraData, shareImgPath);
            }
        }
    }

    /**
     * The two com.facebook packages and com.twitter.android prefer the small image, com.whatsapp
     * the big one; for either, an empty choice falls back to the first screenshot, which may
     * itself be "". Any other package gets "". Example: com.whatsapp with an empty big image and
     * screenshots "a.png;b.png" returns "a.png".
     */
    public String getShareImage(ShareContent shareContent, String shareTo, AppDetails appDetails) {
        String shareImgUrl = shareContent.getBigImg();
        String facebookSmallImgUrl = shareContent.getSmallImg();
        if (shareTo.equals("com.facebook.katana") || shareTo.equals("com.facebook.orca") || shareTo.equals(
                "com.twitter.android")) {
            if (TextUtils.isEmpty(facebookSmallImgUrl)) {
                String firstImageUrl = getFirstScreenshot(appDetails);
                shareImgUrl = firstImageUrl;
                if (!TextUtils.isEmpty(firstImageUrl)) {
                    return shareImgUrl;
                }
            } else {
                shareImgUrl = facebookSmallImgUrl;
            }
        } else if (shareTo.equals("com.whatsapp")) {
            if (TextUtils.isEmpty(shareImgUrl)) {
                String bigImgUrl = getFirstScreenshot(appDetails);
                shareImgUrl = bigImgUrl;
                if (!TextUtils.isEmpty(bigImgUrl)) {
                    return shareImgUrl;
                }
            }
        } else {
            shareImgUrl = "";
        }
        return shareImgUrl;
    }

    /**
     * Screenshots are one ";"-separated string; "x.png;y.png" gives "x.png", and null details or
     * an empty string give "".
     */
    public String getFirstScreenshot(AppDetails appDetails) {
        String firstImageUrl = "";
        if (appDetails == null) {
            return firstImageUrl;
        }
        if (!TextUtils.isEmpty(appDetails.getScreenshots())) {
            String[] arrays = appDetails.getScreenshots().split(";");
            if (arrays.length > 0) {
                firstImageUrl = arrays[0];
            }
        }
        return firstImageUrl;
    }

    public final String getStoredImagePath(String imageUrl) {
        String imagePath = "";
        try {
            imagePath = new URL(imageUrl).getPath();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return PrefUtils.getStringOrNull(NineAppsApplication.getContext(),
                "key_share_image_path_suffix_" + imagePath);
    }

    /**
     * Preloads both content images; preloadImage skips whichever is empty.
     */
    public final void cacheImages(ShareContent shareContent) {

        if (shareContent == null) {
            return;
        }

        String bigImgUrl = shareContent.getBigImg();
        String smallImgUrl = shareContent.getSmallImg();

        preloadImage(bigImgUrl);
        preloadImage(smallImgUrl);
    }

    /**
     * Starts from the content's description and replaces "${url}" with a space plus the channel's
     * share URL, then "${hashtag}" with the hashtag for com.twitter.android and with nothing
     * elsewhere. Example: "Get${url}${hashtag}" with URL "u" and hashtag "#x" on
     * com.twitter.android becomes "Get u#x". An empty description, APP without details, or any
     * exception during these steps yields the default text instead.
     */
    public final String buildShareText(ShareContent shareContent, String tag, String resourceType, String id,
                                  String platform, AppDetails details) {

        String defaultText = NineAppsApplication.getContext().getString(R.string.sharing_default_text);

        if (shareContent == null) {
            return defaultText;
        }

        String markDesc = "";
        String markDescSec = "";

        // Mark descriptions come from the cached request parameter, so they stay empty when
        // nothing is cached under this tag.
        Pair<ShareRequestParam, ShareContent> pair = pendingShares.get(tag);
        ShareRequestParam requestParam = pair != null ? pair.first : null;

        if (requestParam != null) {
            markDesc = requestParam.getMarkDesc();
            markDescSec = requestParam.getMarkDescSec();
        }

        String shareText = "";
        String channel = getPlatformName(platform);

        try {

            shareText = shareContent.getShareDescription();
            if (TextUtils.isEmpty(shareText)) {
                return defaultText;
            }

            shareText = shareText.replace("${url}", " " + shareContent.getShareUrls().get(channel));
            String hashTag = shareContent.getHashTag();
            if (platform.equals("com.twitter.android")) {
                shareText = shareText.replace("${hashtag}", TextUtils.isEmpty(hashTag) ? "" : hashTag);
            } else {
                shareText = shareText.replace("${hashtag}", "");
            }

            // 用于设置facebook分享时的标题
            String title = shareContent.getTitle();
            if (platform.equals("com.facebook.katana") && !TextUtils.isEmpty(title)) {
                // The title replaces the whole text, so the placeholder steps below then act on
                // the title rather than the description.
                shareText = title;
            }

            if (resourceType.equals("APP")) {

                if (details == null) {
                    return defaultText;
                }

                shareText = shareText.replace("${appName}", details.getTitle());
            } else if (resourceType.equals("WALLPAPER")) {
            } else if (resourceType.equals("STICKER")) {
            } else if (resourceType.equals("MUST_HAVE")) {
                shareText = shareText.replace("${markDesc}", markDesc);
                shareText = shareText.replace("${markDescSec}", markDescSec);
            }

        } catch (Exception e) {
            shareText = defaultText;
            LogUtils.logDebug("" + shareText);
        }
        return shareText;
    }

    /**
     * Builds the same extras as startShareActivity and also stores the map as a serializable extra
     * under "EXTRA".
     */
    public void startShareActivityWithMap(Context context, String tag, String resourceType, String id, String popupType,
                                          HashMap<String, String> map) {
        Bundle bundle = new Bundle();
        bundle.putString(ShareActivity.PARAM_SHARE_ACTIVITY_NAME, tag);
        bundle.putString("share_resource_type", resourceType);
        bundle.putString(ShareActivity.PARAM_SHARE_ENTRANCE, id);
        bundle.putString("share_from_type", popupType);
        bundle.putSerializable("EXTRA", map);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(context, ShareActivity.class);
        context.startActivity(intent);
    }

    public void startShareActivity(Context context, String tag, String resourceType, String id, String popupType) {
        Bundle bundle = new Bundle();
        bundle.putString(ShareActivity.PARAM_SHARE_ACTIVITY_NAME, tag);
        bundle.putString("share_resource_type", resourceType);
        bundle.putString(ShareActivity.PARAM_SHARE_ENTRANCE, id);
        bundle.putString("share_from_type", popupType);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(context, ShareActivity.class);
        context.startActivity(intent);
    }

    /**
     * Plain holder consumed by shareWithArgs; no field is checked there, so a null platform fails
     * once shareWithDetails compares it.
     */
    public static class ShareArgs {
        public String key;
        public String resourceType;
        public String resourceTitle;
        public String platform;
        public String extraData;
        public AppDetails details;
        public String imagePath;
        public String extra;
        public String imageFallback;
    }

}
