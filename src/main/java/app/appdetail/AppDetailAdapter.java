/*
 * RecyclerView adapter for the app detail page. It holds an ordered list of DetailWrapData, and
 * each entry's int type picks which card holder is built. Callers append with addData, replace an
 * entry's payload by type with updateData, then call sortAndNotify to reorder through
 * DetailWrapData.sort and redraw. Binding goes by holder class: detail holders bind themselves
 * from the entry, while ad and special-apps holders are given the entry's AppSpecial and a
 * tracking key. appDetails, extraParams and cardListener are passed into holders when they are
 * created, so later changes reach only holders created afterwards.
 */
package app.appdetail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.detail.cards.AppDetailHeaderSection;
import app.detail.cards.BaseDetailHolder;
import app.detail.cards.BetaPackageSection;
import app.detail.cards.EditRecommendHolder;
import app.detail.cards.EmptyDetailHolder;
import app.detail.cards.FeedbackHolder;
import app.detail.cards.GameInfoSection;
import app.detail.cards.GuessLikeCard;
import app.detail.cards.AppInfoCard;
import app.detail.cards.OldVersionsHolder;
import app.detail.cards.PersonalRecSection;
import app.detail.cards.RelevanceRecSection;
import app.detail.cards.ScreenshotHolder;
import app.detail.cards.SpecialCard;
import app.detail.cards.VideoSection;
import app.home.card.BaseTrackHolder;
import app.home.holder.SpecialAppsHolder;
import app.track.TrackHelper;
import app.track.base.BaseTrackAdapter;

import com.bumptech.glide.RequestManager;

import com.prinerel.ad.viewholder.AdSingleBigCardViewHolder;
import com.mobile.indiapp.R;
import com.mobile.indiapp.appdetail.bean.DetailWrapData;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.AppSpecial;
import com.mobile.indiapp.track.TrackInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class AppDetailAdapter extends BaseTrackAdapter<BaseTrackHolder> {
    /**
     * The single source for item count, view types and binding. getDataList returns this same
     * list, so outside edits skip notification until sortAndNotify or another refresh.
     */
    public ArrayList<DetailWrapData> wrapDataList = new ArrayList<>();
    public FragmentActivity activity;
    public LayoutInflater inflater;
    public RequestManager imageLoader;
    public String packageName;
    public HashMap<String, String> extraParams;
    public AppDetails appDetails;

    /**
     * Passed only into type 18 holders, so it must be set before that card is created.
     */
    public OldVersionsHolder.OnVersionsClickListener cardListener;

    public AppDetailAdapter(FragmentActivity activity,
                            RequestManager imageLoader,
                            String packageName,
                            HashMap<String, String> extraParams,
                            AppDetails appDetails,
                            TrackInfo trackInfo) {

        super(trackInfo);
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.imageLoader = imageLoader;
        this.packageName = packageName;
        this.extraParams = extraParams;
        this.appDetails = appDetails;
    }

    public void setAppDetails(AppDetails appDetails) {
        this.appDetails = appDetails;
    }

    public ArrayList<DetailWrapData> getDataList() {
        return wrapDataList;
    }

    @Override
    public int getItemViewType(int position) {
        // A position past the end maps to type 0, which falls to the default branch and an empty
        // holder.
        if (position >= wrapDataList.size()) {
            return 0;
        }

        return wrapDataList.get(position).type;
    }

    @Override
    public BaseTrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Types 3, 7 and 8 inflate the same layout but use different holders. Types 19 and 20 come
        // from factory methods rather than constructors. Any unlisted type, including 0, gets a
        // bare View.
        switch (viewType) {
            case 17:
                return new AppDetailHeaderSection(inflater.inflate(R.layout.item_app_detail_header, parent, false), appDetails, extraParams);

            case 1:
                view = inflater.inflate(R.layout.item_app_detail_screenshot, parent, false);
                return new ScreenshotHolder(view, packageName, extraParams, appDetails);

            case 16:
                return new AppInfoCard(inflater.inflate(R.layout.item_app_detail_description, parent, false), appDetails, extraParams);

            case 3:
                return new RelevanceRecSection(inflater.inflate(R.layout.item_app_detail_recommand, parent, false), appDetails, getTrackInfo());

            case 9:
                return new BetaPackageSection(inflater.inflate(R.layout.item_beta_package, parent, false), packageName, extraParams, appDetails, getTrackInfo());

            case 10:
                return new GameInfoSection(inflater.inflate(R.layout.item_app_detail_game_info, parent, false), appDetails);


            case 7:
                return new PersonalRecSection(inflater.inflate(R.layout.item_app_detail_recommand, parent, false), appDetails, getTrackInfo());

            case 11:
                return new GuessLikeCard(inflater.inflate(R.layout.item_app_detail_guess_like, parent, false), appDetails);
            case 2:
                return new SpecialCard(inflater.inflate(R.layout.item_app_detail_special, parent, false), appDetails,getTrackInfo());


            case 14:
                return new FeedbackHolder(inflater.inflate(R.layout.item_app_detail_feedback, parent, false), appDetails);
            case 8:
                return new EditRecommendHolder(inflater.inflate(R.layout.item_app_detail_recommand, parent, false), appDetails, getTrackInfo());
            case 15:
                return new VideoSection(inflater.inflate(R.layout.item_app_detail_video, parent, false), appDetails);

            case 19:
                return AdSingleBigCardViewHolder.Companion.createCard(inflater, parent, getTrackInfo());

            case 20:
                return SpecialAppsHolder.FACTORY.createDefault(parent, imageLoader, getTrackInfo());

            case 18:
                return new OldVersionsHolder(inflater.inflate(R.layout.item_app_detail_update_version, parent, false), appDetails, getTrackInfo(), cardListener);

            default:
                return new EmptyDetailHolder(new View(activity), appDetails);
        }
    }

    @Override
    public void onBindViewHolder(BaseTrackHolder holder, int position) {
        // Guards against positions that are no longer in the list when the list shrinks without a
        // matching notification.
        if (position >= wrapDataList.size()) {
            return;
        }

        DetailWrapData wrapData = wrapDataList.get(position);
        // Detail holders read everything they need from the entry. Other holder kinds need the
        // payload cast to AppSpecial, so their entries must carry that type.
        if (holder instanceof BaseDetailHolder) {
            BaseDetailHolder detailHolder = (BaseDetailHolder) holder;
            detailHolder.bind(imageLoader, wrapData, position);
        } else if (holder instanceof AdSingleBigCardViewHolder) {
            // The first app's ad placement id chooses the tracking key: the carousel placement
            // gets the 1002 base and any other placement gets 1001.
            AppSpecial special = (AppSpecial) wrapData.data;
            AppDetails appDetails = special.getApps().get(0);
            // If the first app or its ad info is null, the holder stays unbound and shows its
            // previous content.
            if (appDetails != null && appDetails.getAdPluginInfo() != null) {
                ((AdSingleBigCardViewHolder) holder).bindSpecialCard(special, "app_detail_page_carousel_ads".equals(appDetails.getAdPluginInfo().getPlacement_id()) ? TrackHelper.appendNewAdType("1002_0_0_0_0") : TrackHelper.appendNewAdType("1001_0_0_0_0"), position);
            }

        } else if (holder instanceof SpecialAppsHolder) {
            // The special-apps card always uses the 1002 base key.
            AppSpecial special = (AppSpecial) wrapData.data;
            ((SpecialAppsHolder) holder).bindSpecial(special, TrackHelper.appendNewAdType("1002_0_0_0_0"));
        }
    }

    @Override
    public void onViewRecycled(BaseTrackHolder holder) {
        super.onViewRecycled(holder);
        // Lets detail holders free what they held while they were bound, after the base adapter
        // has done its own recycling.
        if (holder instanceof BaseDetailHolder) {
            ((BaseDetailHolder) holder).onRelease();
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 if the list field was set to null.
        return wrapDataList == null ? 0 : wrapDataList.size();
    }

    /**
     * Sorting before a full refresh lets callers add entries in any order; the order then comes
     * from DetailWrapData.sort.
     */
    public void sortAndNotify() {
        DetailWrapData.sort(wrapDataList);
        super.notifyDataSetChanged();
    }

    public void addData(DetailWrapData wrapData) {
        // Neither notifies nor checks for duplicates. Two entries of one type may coexist, and the
        // find methods then see only the first.
        this.wrapDataList.add(wrapData);
    }

    /**
     * Replaces only the payload of the first entry with a matching type, keeping its position, and
     * does not notify. It returns false when no such entry exists, in which case the caller must
     * add the entry itself.
     */
    public boolean updateData(DetailWrapData wrapData) {

        DetailWrapData oldData = findDataByType(wrapData.type);

        if (oldData != null) {
            oldData.data = wrapData.data;
            return true;
        }

        return false;
    }

    public DetailWrapData findDataByType(int type) {
        for (int i = 0; i < wrapDataList.size(); i++) {
            DetailWrapData wrapData = wrapDataList.get(i);
            if (wrapData.type == type) {
                return wrapData;
            }

        }

        return null;
    }

    public int findPositionByType(int type) {
        // Linear scan for the first match. Example: types [17, 1, 16] and a query for 16 return 2.
        int i, size = wrapDataList.size();

        for (i = 0; i < size; i++) {
            DetailWrapData wrapData = wrapDataList.get(i);
            if (wrapData.type == type) {
                return i;
            }
        }

        // -16 means no item of this type is present
        return -16;
    }

    public void setCardListener(OldVersionsHolder.OnVersionsClickListener listener) {
        this.cardListener = listener;
    }
}
