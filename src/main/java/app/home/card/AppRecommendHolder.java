/*
 * Binds a card of three recommended apps taken from the first three entries of a list. The
 * constructor looks up every slot's views once and keeps the request manager, context and source
 * tag that later calls use. bindApps copies the list into mApps, fills each slot's icon, title,
 * size, rating and download button, and makes the three icons clickable. onClick later reads mApps
 * to find which app a tapped icon stands for, so it depends on bindApps having run first. Both
 * binding and clicking register the icon views for ad statistics when an app carries ad plugin
 * info.
 */
package app.home.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.drawable.RoundBackgroundDrawable;
import app.track.TrackInfoFactory;
import app.util2.BitmapUtils;
import app.util2.DrawableFactory;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.widget.DownloadButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用推荐的ViewHolder
 */
public class AppRecommendHolder extends BaseTrackHolder  implements View.OnClickListener{

    /**
     * Holds the apps from the last accepted bindApps call; onClick reads indexes 0 to 2 from it.
     */
    public List<AppDetails> mApps;

    public View container;
    public ViewGroup appsContainer;

    public ImageView iconFirst;
    public TextView nameFirst;
    public TextView sizeFirst;
    public TextView ratingFirst;
    public DownloadButton downloadFirst;

    public ImageView iconSecond;
    public TextView nameSecond;
    public TextView sizeSecond;
    public TextView ratingSecond;
    public DownloadButton downloadSecond;

    public ImageView iconThird;
    public TextView nameThird;
    public TextView sizeThird;
    public TextView ratingThird;
    public DownloadButton downloadThird;

    public RequestManager requestManager;
    public Context context;

    /**
     * Source tag passed on to the detail screen, the download button and its track info.
     */
    public String fromTag;

    /**
     * The list starts empty and stays empty until bindApps receives at least three apps.
     */
    public AppRecommendHolder(Context context, View v, RequestManager requestManager, String scene,
                              String fromTag, TrackInfo info) {
        super(v, info);
        mApps = new ArrayList<>();

        bindViews(context, requestManager, scene, fromTag);
    }

    /**
     * Stores the collaborators that the loading, clicking and tracking methods read, then looks up
     * the views for the first, second and third slots by their layout ids.
     */
    public final void bindViews(Context context, RequestManager requestManager, String scene, String fromTag) {
        this.requestManager = requestManager;
        this.context = context;
        this.fromTag = fromTag;
        container = itemView.findViewById(R.id.cv_container);
        iconFirst = itemView.findViewById(R.id.iconFirst);
        nameFirst = itemView.findViewById(R.id.nameFirst);
        sizeFirst = itemView.findViewById(R.id.sizeFirst);
        ratingFirst = itemView.findViewById(R.id.ratingFirst);
        downloadFirst = itemView.findViewById(R.id.downloadFirst);
        appsContainer = itemView.findViewById(R.id.ll_apps_container);

        iconSecond = itemView.findViewById(R.id.iconSecond);
        nameSecond = itemView.findViewById(R.id.nameSecond);
        sizeSecond = itemView.findViewById(R.id.sizeSecond);
        ratingSecond = itemView.findViewById(R.id.ratingSecond);
        downloadSecond = itemView.findViewById(R.id.downloadSecond);

        iconThird = itemView.findViewById(R.id.iconThird);
        nameThird = itemView.findViewById(R.id.nameThird);
        sizeThird = itemView.findViewById(R.id.sizeThird);
        ratingThird = itemView.findViewById(R.id.ratingThird);
        downloadThird = itemView.findViewById(R.id.downloadThird);
    }

    /**
     * Shows half the raw rate score, computed as a float, so a score of 9 displays as "4.5" rather
     * than being truncated to 4.
     */
    public void setRating(TextView textView, AppDetails app) {
        if (app != null && textView != null) {
            textView.setText(String.valueOf(app.getRateScore() / 2.0F));
        }
    }

    /**
     * Shows the size text exactly as the app provides it; a null app or view leaves the text
     * unchanged.
     */
    public void setSize(TextView textView, AppDetails app) {
        if (app != null && textView != null) {
            textView.setText(app.getSize());
        }
    }

    @Override
    public void onClick(View view) {
        // Only the three icon views set an app here; a click on any other view leaves both values
        // null and does nothing.
        AppDetails app = null;
        ImageView icon = null;
        if (view == iconSecond) {
            app = mApps.get(1);
            icon = iconSecond;
        } else if (view == iconFirst) {
            app = mApps.get(0);
            icon = iconFirst;
        } else if (view == iconThird) {
            app = mApps.get(2);
            icon = iconThird;
        }

        if (app != null && icon != null) {
            // The item view is passed as the transition container and the tapped icon as the
            // shared element.
            AppDetailActivity.startDetailWithTransition(context, app, (ViewGroup)itemView,
                    icon, fromTag);

            // Ad statistics see the tapped view only for apps that carry ad plugin info.
            if (app.getAdPluginInfo() != null) {
                app.getAdStaticsHelper().registerView(view, app.getAdPluginInfo());
            }
        }
    }

    /**
     * A null list or one with fewer than three apps is ignored and the previous binding stays on
     * screen. Longer lists are copied whole, but only indexes 0 to 2 are shown.
     */
    public void bindApps(List<AppDetails> appList) {
        if (appList != null && appList.size() >= 3) {
            mApps.clear();
            mApps.addAll(appList);

            // The cached background must be a BitmapDrawable or this cast throws. A new bitmap is
            // built from it with factors -1 and 1 on every accepted bind.
            BitmapDrawable bg = (BitmapDrawable) DrawableFactory.getCachedDrawable(R.drawable.recommend_cardbg);
            Bitmap bitmap = BitmapUtils.scaleBitmap(bg.getBitmap(), -1.0F, 1.0F);
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            appsContainer.setBackground(drawable);

            // The slots are filled second, first, third; each slot gets the same five steps from
            // its own list index.
            AppDetails secondApp = appList.get(1);
            int placeHolder = R.drawable.default_icon;
            loadIcon(iconSecond, secondApp, placeHolder);
            setTitle(nameSecond, secondApp);
            setSize(sizeSecond, secondApp);
            setRating(ratingSecond, secondApp);
            bindDownload(downloadSecond, secondApp, iconSecond);

            AppDetails firstApp = appList.get(0);
            loadIcon(iconFirst, firstApp, placeHolder);
            setTitle(nameFirst, firstApp);
            setSize(sizeFirst, firstApp);
            setRating(ratingFirst, firstApp);
            bindDownload(downloadFirst, firstApp, iconFirst);

            AppDetails thirdApp = appList.get(2);
            loadIcon(iconThird, thirdApp, placeHolder);
            setTitle(nameThird, thirdApp);
            setSize(sizeThird, thirdApp);
            setRating(ratingThird, thirdApp);
            bindDownload(downloadThird, thirdApp, iconThird);

            // Click listeners are set only here, so before any accepted bind a tap on an icon
            // triggers nothing from this holder.
            iconFirst.setOnClickListener(this);
            iconSecond.setOnClickListener(this);
            iconThird.setOnClickListener(this);

            container.setBackground(new RoundBackgroundDrawable(context));

            // Each icon is registered with its own app's ad helper only when that app has ad
            // plugin info.
            if (firstApp.getAdPluginInfo() != null) {
                firstApp.getAdStaticsHelper().registerView(iconFirst, firstApp.getAdPluginInfo());
            }

            if (secondApp.getAdPluginInfo() != null) {
                secondApp.getAdStaticsHelper().registerView(iconSecond, secondApp.getAdPluginInfo());
            }

            if (thirdApp.getAdPluginInfo() != null) {
                thirdApp.getAdStaticsHelper().registerView(iconThird, thirdApp.getAdPluginInfo());
            }
        }
    }

    /**
     * Non-empty icon URLs load through Glide with the given placeholder while loading. An empty or
     * null URL shows the cached mini default icon right away, with no request.
     */
    public void loadIcon(ImageView icon, AppDetails app, int placeholder) {
        if (app != null && icon != null) {
            if (!TextUtils.isEmpty(app.getIcon())) {
                requestManager.asDrawable().load(app.getIcon())
                        .apply(RequestOptions.placeholderOf(placeholder))
                        .into(icon);
            } else {
                icon.setImageDrawable(DrawableFactory.getCachedDrawable(R.drawable.mini_default_icon));
            }
        }
    }

    public void setTitle(TextView title, AppDetails app) {
        if (app != null && title != null) {
            title.setText(app.getTitle());
        }
    }

    /**
     * Track info is attached only when the holder has one. The copy takes the app's details, the
     * source tag and index1 set to 1 for every slot. The icon view and source tag are then handed
     * to the button before bindApp is called.
     */
    public void bindDownload(DownloadButton downloadButton, AppDetails app, ImageView imageView) {
        if (app != null && downloadButton != null) {
            if (getHolderTrackInfo() != null) {
                TrackInfo trackInfo = TrackInfoFactory.copyFromDetails(getHolderTrackInfo(), app);
                trackInfo.assignFrom(app);
                trackInfo.setFParam(fromTag);
                trackInfo.setIndex1(1);
                downloadButton.setTrackInfo(trackInfo);
            }
            downloadButton.setImageView(imageView);
            downloadButton.bindApp(app, fromTag, null);
        }
    }
}
