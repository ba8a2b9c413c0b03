/*
 * Builds a "guess you like" detail-page card whose header click opens a recommendation list for
 * the page's package, plus a horizontal row of four share targets. The constructor fills the
 * shareApps list, sets up the horizontal RecyclerView with its spacing and reports an exposure.
 * Each bind attaches a fresh ShareAdapter over that list. A tap on a share target is routed by the
 * target's icon resource id to one of four share methods. Each of them hands the page's AppDetails
 * to ShareManager or ShareHelper and reports an action with a ref key.
 */
package app.detail.cards;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.share.ShareHelper;
import app.share.ShareManager;
import app.stat2.StatisticsManager;
import app.track.TrackInfoFactory;
import app.download.manager.DownloadManager2;
import app.ui.widget.DividerItemDecoration;
import app.util2.AppInstallHelper;
import app.util2.DisplayUtil;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.appdetail.activity.AggregationRecActivity;
import com.mobile.indiapp.appdetail.bean.DetailWrapData;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.ShareToApp;
import com.mobile.indiapp.download.core.DownloadTaskInfo;
import com.mobile.indiapp.track.TrackInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail page card titled "guess you like" with a row of share targets.
 */
public class GuessLikeCard extends PersonalRecSection {

    /**
     * Fixed order Facebook, WhatsApp, Twitter, more; the list index is the adapter position, and
     * each entry's icon resource id is what ShareAdapter.onClick switches on.
     */
    public List<ShareToApp> shareApps = new ArrayList<>();
    public TextView shareTitleView;
    public RecyclerView recyclerView;

    public GuessLikeCard(View view, AppDetails details) {
        super(view, details, view.getContext().getString(R.string.string_guess_you_like),
                "41_6_0_0_2", "41_6_0_0_3", null);
        shareTitleView = view.findViewById(R.id.title2);
        shareApps.add(new ShareToApp(context.getResources().getString(
                R.string.sharing_by_facebook), R.drawable.icon_fb, null));
        shareApps.add(new ShareToApp(context.getResources().getString(
                R.string.sharing_by_whatsapp), R.drawable.icon_whatsapp, null));
        shareApps.add(new ShareToApp(context.getResources().getString(
                R.string.sharing_by_twitter), R.drawable.icon_twitter, null));
        shareApps.add(new ShareToApp(
                context.getResources().getString(R.string.sharing_by_more),
                R.drawable.icon_other_share, null));
        recyclerView = view.findViewById(R.id.share_recyc);
        // Makes the card span the parent list's full width and size its height to its content.
        view.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayoutManager lm = new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(lm);
        // Thirty dp converted to pixels once and captured by the spacing provider below.
        final int spacing = DisplayUtil.dp2px(context, 30);
        recyclerView.addItemDecoration(new DividerItemDecoration(4,
                new DividerItemDecoration.SpacingProvider() {
                    @Override
                    public int getSpacing(int index, int position) {
                        // no spacing after the last share target
                        if (position == shareApps.size() - 1) {
                            return 0;
                        } else {
                            return spacing;
                        }
                    }
                }));
        // Reported once per holder creation, not once per bind.
        StatisticsManager.getInstance().reportExposure("10010","41_0_0_0_6");
    }

    @Override
    public void onClick(View v) {
        // Tracking comes from the page's details, and the recommendation screen opens for its
        // package name with the card's own title.
        TrackInfo trackInfo = TrackInfoFactory.createFromDetails(details);
        StatisticsManager.getInstance().reportClick("10001","41_6_1_0_0",trackInfo.getExtra());
        AggregationRecActivity.startWithTitle(context, details.getPackageName(),
                context.getString(R.string.string_guess_you_like), "41_6_1_0_1");
    }

    @Override
    public void bind(com.bumptech.glide.RequestManager requestManager, DetailWrapData wrapData, int position) {
        // The card's data is the page's own app (DetailCardBase.addHeaderCard), not a list of
        // apps, so the list bind of PersonalRecSection is not run; the apps open on a click.
        // A new adapter on every bind, but every adapter shares the one shareApps list built in
        // the constructor.
        recyclerView.setAdapter(new ShareAdapter());
    }

    public class ShareAdapter extends RecyclerView.Adapter<ShareHolder>
            implements View.OnClickListener {

        /**
         * from feeds every share ref and every share call; source and type are passed only in the
         * ShareManager calls, while shareToDefault passes its own literal values.
         */
        public String from = "22";
        public String type = "APP";
        public String fromType = "1";
        public String source = "exampleShare_app_detail";

        /**
         * Fills the share type, from and fromType into the ref pattern: with from "22", fromType
         * "1" and share type "1" it yields "012_1_0_22_1". If from or fromType is empty it returns
         * an empty string.
         */
        public final String buildShareRef(String shareType) {
            String ref = "";
            if (!TextUtils.isEmpty(from) && !TextUtils.isEmpty(fromType)) {
                ref = "012_{sharetype}_0_{from}_{fromtype}".replace("{sharetype}", shareType)
                        .replace("{from}", from)
                        .replace("{fromtype}", fromType);
            }
            return ref;
        }

        @Override
        public ShareHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the layout params on the item's root in the XML are not
            // applied.
            return new ShareHolder(View.inflate(context, R.layout.item_share_layout, null));
        }

        @Override
        public void onBindViewHolder(ShareHolder holder, int position) {
            ShareToApp app = shareApps.get(position);
            holder.nameView.setText(app.getAppName());
            holder.iconView.setImageResource(app.getAppIconResId());
            // The adapter itself is the click listener for every item; the tag holds the
            // ShareToApp so onClick can tell which target was tapped.
            holder.container.setOnClickListener(this);
            holder.container.setTag(app);
        }

        @Override
        public int getItemCount() {
            return shareApps == null ? 0 : shareApps.size();
        }

        @Override
        public void onClick(View v) {
            // Targets are told apart by icon resource id, so a new target needs a distinct icon
            // and a matching case; any other id does nothing.
            ShareToApp stApp = (ShareToApp) v.getTag();
            int resId = stApp.getAppIconResId();
            switch (resId) {
                case R.drawable.icon_fb:
                    shareToFacebook();
                    break;
                case R.drawable.icon_whatsapp:
                    shareToWhatsApp();
                    break;
                case R.drawable.icon_twitter:
                    shareToTwitter();
                    break;
                case R.drawable.icon_other_share:
                    shareToDefault();
                    break;
                default:
                    break;
            }
        }

        public final void shareToFacebook() {
            // Share type 1 gives ref "012_1_0_22_1", used both for the share call and for the
            // action report.
            String ref = buildShareRef(String.valueOf(1));
            ShareManager.getInstance().shareWithDetails(context, source, type,
                    from, "com.facebook.katana",
                    "Facebook", details, null, ref, null);
            StatisticsManager.getInstance().reportAction("10001", ref, details.getPackageName());
        }

        public final void shareToWhatsApp() {
            // Share type 2 gives ref "012_2_0_22_1".
            String ref = buildShareRef(String.valueOf(2));
            ShareManager.getInstance().shareWithDetails(context, source, type,
                    from, "com.whatsapp",
                    "WhatsApp", details, null, ref, null);
            StatisticsManager.getInstance().reportAction("10001", ref, details.getPackageName());
        }

        public final void shareToTwitter() {
            // Share type 4 gives ref "012_4_0_22_1".
            String ref = buildShareRef(String.valueOf(4));
            ShareManager.getInstance().shareWithDetails(context, source, type,
                    from, "com.twitter.android",
                    "Twitter", details, null, ref, null);
            StatisticsManager.getInstance().reportAction("10001", ref, details.getPackageName());
        }

        /**
         * Shares the installed package, the downloaded APK file, or the app by its publish id.
         */
        public final void shareToDefault() {
            String path = null;
            String actionRef = null;
            // Checked in order: installed package first, then a completed download with a
            // non-empty local path, and last the publish id, so exactly one share call runs.
            if (AppInstallHelper.isPackageInstalled(context, details.getPackageName())) {
                ShareHelper.shareInstalledPackage(context, details, from,
                        details.getPackageName(), "1",
                        "exampleShare_app_detail", "APP");
            } else {
                DownloadTaskInfo task = DownloadManager2.getInstance().findTask(details.getPublishId());
                // A missing or unfinished task leaves path null, which sends the share down the
                // publish-id route.
                if (null != task && task.isCompleted()) {
                    path = task.getLocalPath();
                }
                if (!TextUtils.isEmpty(path)) {
                    ShareHelper.shareApkFile(context, details, from, path,
                            "1", "exampleShare_app_detail", "APP");
                } else {
                    ShareHelper.shareAppById(context, details, from, details.getPublishId(),
                            "1", "exampleShare_app_detail", "APP");
                }
            }
            // This ref uses 0 for the share type and a fixed "1" for fromType, giving
            // "012_0_0_22_1" with the default from, whichever share route ran.
            actionRef = "012_0_0_{from}_{fromtype}".replace("{from}", from)
                    .replace("{fromtype}", "1");
            StatisticsManager.getInstance().reportAction("10001",
                    actionRef, details.getPackageName());
        }
    }

    public class ShareHolder extends RecyclerView.ViewHolder {

        public View container;
        public ImageView iconView;
        public TextView nameView;

        /**
         * With style two this also restyles the card's shareTitleView, once for every holder created.
         * Each run sets the same values.
         */
        public ShareHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.icon_container);
            iconView = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.name);
            if (isStyleTwo()) {
                container.setBackgroundResource(R.drawable.shape_white_circle);
                shareTitleView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.icon_detail_aggregation, 0, R.drawable.icon_detail_aggregation, 0);
                shareTitleView.setTextColor(context.getResources().getColor(R.color.white));
                nameView.setTextColor(context.getResources().getColor(R.color.white));
            }
        }
    }

}
