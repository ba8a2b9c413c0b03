/*
 * Sends analytics events through the StatisticsManager singleton. trackPostEvent builds a flat
 * array of six fixed key and value pairs that describe an app and a post, followed by the caller's
 * extra strings, while trackEvent forwards only what the caller passes.
 */
package app.sp.hook;

import com.prinerel.model.video.Author;
import com.prinerel.model.video.GamePostItem;
import com.prinerel.model.video.PostItemAttach;
import com.mobile.indiapp.bean.AppDetails;

import app.stat2.StatisticsManager;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SpreadBuilder;

import java.util.Arrays;
import java.util.List;

public final class EventTracker {

    public static final void trackPostEvent(String action, AppDetails app, GamePostItem postItem, String... params)
    {
        Intrinsics.checkNotNullParameter(action, "action");
        Intrinsics.checkNotNullParameter(params, "params");
        StatisticsManager manager = StatisticsManager.getInstance();
        SpreadBuilder spread = new SpreadBuilder(13);
        spread.add("pkgName");
        // A missing app or post never throws here: each absent part turns its value into a null
        // entry, and the key is still sent.
        spread.add(app == null ? null : app.getPackageName());
        spread.add("post_id");
        spread.add(postItem == null ? null : postItem.getItemId());
        spread.add("post_uid");
        Author author = postItem == null ? null : postItem.getAuthor();
        spread.add(author == null ? null : author.getUid());
        spread.add("c_type");
        List<PostItemAttach> ctypeAttachments = postItem == null ? null : postItem.getAttachments();
        // Both c_type and resource_id come only from the first attachment; an empty or missing
        // list yields null through getOrNull.
        PostItemAttach ctype = ctypeAttachments == null ? null : CollectionsKt.getOrNull(ctypeAttachments, 0);
        spread.add(ctype == null ? null : ctype.getCtype());
        spread.add("resource_id");
        List<PostItemAttach> ridAttachments = postItem == null ? null : postItem.getAttachments();
        PostItemAttach rid = ridAttachments == null ? null : CollectionsKt.getOrNull(ridAttachments, 0);
        spread.add(rid == null ? null : rid.getResourceId());
        spread.add("post_type");
        spread.add(postItem == null ? null : postItem.getPostType());
        // The caller's params go after the twelve fixed entries, in the order given.
        spread.addSpread(params);
        manager.logEvent(action, (String[]) spread.toArray(new String[spread.size()]));
    }

    public static final void trackEvent(String action, String... params)
    {
        Intrinsics.checkNotNullParameter(action, "action");
        Intrinsics.checkNotNullParameter(params, "params");
        StatisticsManager manager = StatisticsManager.getInstance();
        // Passes a copy of params, so the logger never holds the caller's array.
        manager.logEvent(action, Arrays.copyOf(params, params.length));
    }
}
