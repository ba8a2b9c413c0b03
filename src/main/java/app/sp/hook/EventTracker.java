package app.sp.hook;

import com.prinerel.model.video.Author;
import com.prinerel.model.video.GamePostItem;
import com.prinerel.model.video.PostItemAttach;
import com.mobile.indiapp.bean.AppDetails;

import app.stat2.StatisticsManager;

import h.u.y;
import h.z.c.r;
import h.z.c.w;

import java.util.Arrays;
import java.util.List;

public final class EventTracker {

    /**
     * Sends the keys pkgName, post_id, post_uid, c_type, resource_id and post_type, each followed
     * by its value, then params. A value is null when app, postItem, its author or its attachments
     * are absent.
     */
    public static final void trackPostEvent(String action, AppDetails app, GamePostItem postItem, String... params)
    {
        r.d(action, "action");
        r.d(params, "params");
        StatisticsManager manager = StatisticsManager.getInstance();
        w spread = new w(13);
        spread.a("pkgName");
        spread.a(app == null ? null : app.getPackageName());
        spread.a("post_id");
        spread.a(postItem == null ? null : postItem.getItemId());
        spread.a("post_uid");
        Author author = postItem == null ? null : postItem.getAuthor();
        spread.a(author == null ? null : author.getUid());
        spread.a("c_type");
        List<PostItemAttach> ctypeAttachments = postItem == null ? null : postItem.getAttachments();
        // c_type and resource_id both come from the attachment at index 0.
        PostItemAttach ctype = ctypeAttachments == null ? null : y.a(ctypeAttachments, 0);
        spread.a(ctype == null ? null : ctype.getCtype());
        spread.a("resource_id");
        List<PostItemAttach> ridAttachments = postItem == null ? null : postItem.getAttachments();
        PostItemAttach rid = ridAttachments == null ? null : y.a(ridAttachments, 0);
        spread.a(rid == null ? null : rid.getResourceId());
        spread.a("post_type");
        spread.a(postItem == null ? null : postItem.getPostType());
        spread.b(params);
        manager.a(action, (String[]) spread.a(new String[spread.a()]));
    }

    public static final void trackEvent(String action, String... params)
    {
        r.d(action, "action");
        r.d(params, "params");
        StatisticsManager manager = StatisticsManager.getInstance();
        // A copy of params is handed on, so later changes to the caller's array do not reach it.
        manager.a(action, Arrays.copyOf(params, params.length));
    }
}
