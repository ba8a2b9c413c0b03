/*
 * Builds the closing page of a story: it inflates a fixed layout, routes the share, grid, close
 * and read-again buttons to one click handler, and sends a TopicAppsRequest at once. The request's
 * callback fills up to nine grid cells with app entries. loadResources pulls page images from
 * StoryResourceManager into the views found during construction, and releaseResources recycles
 * them. Click events end with the value given through setFrom, and request outcomes are logged as
 * codes in event strings.
 */
package app.story.page;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.lifecycle.extensions.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import share.param.ShareHelper;
import app.util2.ProgressDialogs;

import com.google.gson.JsonSyntaxException;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.resource.ResourceType;
import com.mobile.indiapp.story.bean.PageLast;
import com.mobile.indiapp.story.widget.BasePage;
import com.mobile.indiapp.story.widget.StoryGridItem;

import app.net.BaseRequest;
import app.stat2.StatisticsManager;
import app.story.topic.TopicAppsRequest;
import story.manager.StoryResourceManager;

import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.List;

/**
 * Receives both the view clicks and the apps request callbacks, so one object owns the grid data,
 * the loading dialog and the statistics for the page.
 */
public class StoryLastPage extends BasePage implements View.OnClickListener,
        BaseRequest.Callback {

    /**
     * Image slots filled from pageLast's background keys in loadResources. A slot is set only when
     * its key is non-empty and a resource is returned.
     */
    public ImageView bgTopView;
    public ImageView bgRightView;
    public ImageView bgBottomView;
    public ImageView gridCenterBgView;
    public ImageView gridBottomBgView;
    public LinearLayout gridBottomContainer;
    public Button gridButton;
    public ImageView shareButton;

    /**
     * Kept alongside getContext() as a second route to finish the hosting Activity on close.
     */
    public Context context;
    /**
     * Substituted for {D} in click statistics and empty until setFrom is called, so a close click
     * before then sends "170_4_0_3_".
     */
    public String from = "";

    public PageLast pageLast;
    /**
     * Glide manager bound to the application context rather than the page's context, and handed to
     * each grid item when binding.
     */
    public RequestManager requestManager;
    /**
     * Null until a successful response arrives; fillStoryGrid reads it without a null check, so it
     * runs only after this is assigned.
     */
    public List<AppDetails> apps;
    /**
     * Created lazily on the first read-again click and reused afterwards; both response callbacks
     * dismiss it if it is showing.
     */
    public ProgressDialog loadingDialog;

    public StoryLastPage(Context context, PageLast pageLast) {
        super(context);
        initViews(context, pageLast);
    }

    /**
     * Stores the page data, inflates the layout into this view and looks up every child the later
     * methods touch. It ends by sending the apps request, so the grid fills asynchronously after
     * construction.
     */
    public final void initViews(Context context, PageLast pageLast) {
        this.context = context;
        this.pageLast = pageLast;
        this.requestManager = Glide.with(NineAppsApplication.getAppContext());
        LayoutInflater.from(context).inflate(R.layout.view_story_page_last, this);

        // Color.parseColor throws IllegalArgumentException for a non-empty string it cannot parse;
        // an empty value keeps the layout's own background.
        if (!TextUtils.isEmpty(pageLast.backgroundColor)) {
            ((LinearLayout) findViewById(R.id.page_root_view))
                    .setBackgroundColor(Color.parseColor(pageLast.backgroundColor));
        }

        bgTopView = findViewById(R.id.top);
        bgRightView = findViewById(R.id.right);
        bgBottomView = findViewById(R.id.bottom);
        gridCenterBgView = findViewById(R.id.story_grid_center_bg);
        gridBottomBgView = findViewById(R.id.story_grid_bottom_bg);
        gridBottomContainer = findViewById(R.id.grid_bottom_container);
        gridButton = findViewById(R.id.story_grid_btn);
        gridButton.setOnClickListener(this);
        shareButton = findViewById(R.id.right_share_button);
        shareButton.setOnClickListener(this);

        ImageView closeButton = findViewById(R.id.right_close_button);
        closeButton.setOnClickListener(this);

        ImageView readAgainButton = findViewById(R.id.bottom_read_button);
        readAgainButton.setOnClickListener(this);

        requestData();
    }

    /**
     * Binds apps to cells story_grid_0 to story_grid_8, found by resource name at runtime. With 4
     * apps only cells 0 to 3 are bound and the rest keep their earlier state; with 20 apps only
     * the first 9 are used. Cells absent from the layout are skipped.
     */
    public final synchronized void fillStoryGrid() {
        int columnCount = 9;
        if (apps.size() < columnCount) {
            columnCount = apps.size();
        }
        for (int i = 0; i < columnCount; i++) {
            // The id is looked up by name on every call, so the layout's cell ids must follow
            // exactly this pattern.
            int id = getResources().getIdentifier("story_grid_" + i, "id", getContext().getPackageName());
            StoryGridItem gridItem = findViewById(id);
            if (gridItem != null) {
                AppDetails appDetails = apps.get(i);
                gridItem.bindData(requestManager, appDetails, from);
            }
        }
    }

    /**
     * Logs a request-start event, then sends a new request with this page as callback; the result
     * arrives in onResponseSuccess or onResponseFailure. It runs once from initViews and again on
     * each read-again click.
     */
    public final void requestData() {
        StatisticsManager.getInstance().trackEvent("10010", "170_2_3_1_0");
        TopicAppsRequest.create(getContext(), this).send();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_share_button:
            case R.id.story_grid_btn:
                // Both buttons share this path and only the {C} value differs: 1 for the share
                // icon, 2 for the grid button. With from "x", the grid button yields
                // "170_5_2_{A}_x".
                int shareFrom = v.getId() == R.id.right_share_button ? 1 : 2;
                String shareStatFrom = "170_5_{C}_{A}_{D}".replace("{D}", from).replace("{C}", "" + shareFrom);
                ShareHelper.startStoryShare(getContext(), pageLast.shareString, shareStatFrom, pageLast.shareImg);

                // A second event is logged with {C} fixed at 6, whichever of the two buttons was
                // pressed.
                String sharePageFrom = "170_4_0_{C}_{D}".replace("{C}", "6").replace("{D}", from);
                StatisticsManager.getInstance().trackEvent("10001", sharePageFrom);
                break;
            case R.id.right_close_button:
                // Prefers the view's own context; the stored context is used only when
                // getContext() is not an Activity.
                if (getContext() != null
                        && getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                } else if (context != null) {
                    ((Activity) context).finish();
                }
                int closeButtonFrom = 3;
                String statFromClose = "170_4_0_{C}_{D}".replace("{C}", "" + closeButtonFrom).replace("{D}", from);
                StatisticsManager.getInstance().trackEvent("10001", statFromClose);
                break;
            case R.id.bottom_read_button:
                // The dialog is shown before the request is sent, so it is already visible when
                // either callback dismisses it. Repeated taps reuse the same dialog instead of
                // stacking new ones.
                if (loadingDialog == null) {
                    loadingDialog = ProgressDialogs.showStyledProgress(getContext());
                }
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }

                int readButtonFrom = 2;
                String statFromReadButton = "170_4_0_{C}_{D}".replace("{C}", "" + readButtonFrom).replace("{D}", from);
                StatisticsManager.getInstance().trackEvent("10001", statFromReadButton);

                // Requests the apps again; the success path rebinds the grid with the new list.
                requestData();
                break;
        }
    }

    @Override
    public void loadResources() {
        if (!TextUtils.isEmpty(pageLast.storyBgTop)) {
            Bitmap bitmap = (Bitmap) StoryResourceManager.getResource(pageLast.storyBgTop,
                    ResourceType.TYPE_ORIGIN_BITMAP);
            if (bitmap != null) {
                bgTopView.setImageBitmap(bitmap);
            }
        }

        if (!TextUtils.isEmpty(pageLast.storyBgRight)) {
            Bitmap bitmap = (Bitmap) StoryResourceManager.getResource(pageLast.storyBgRight,
                    ResourceType.TYPE_ORIGIN_BITMAP);
            if (bitmap != null) {
                bgRightView.setImageBitmap(bitmap);
            }
        }

        if (!TextUtils.isEmpty(pageLast.storyBgBottom)) {
            Bitmap bitmap = (Bitmap) StoryResourceManager.getResource(pageLast.storyBgBottom,
                    ResourceType.TYPE_ORIGIN_BITMAP);
            if (bitmap != null) {
                bgBottomView.setImageBitmap(bitmap);
            }
        }

        if (!TextUtils.isEmpty(pageLast.storyGridCenterBg)) {
            Bitmap bitmap = (Bitmap) StoryResourceManager.getResource(pageLast.storyGridCenterBg,
                    ResourceType.TYPE_ORIGIN_BITMAP);
            if (bitmap != null) {
                gridCenterBgView.setImageBitmap(bitmap);
            }
        }

        if (!TextUtils.isEmpty(pageLast.storyGridBottomBg)) {
            Bitmap bitmap = (Bitmap) StoryResourceManager.getResource(pageLast.storyGridBottomBg,
                    ResourceType.TYPE_ORIGIN_BITMAP);
            if (bitmap != null) {
                gridBottomBgView.setImageBitmap(bitmap);
            }
        }

        if (!TextUtils.isEmpty(pageLast.storyGridBottom)) {
            Drawable drawable = (Drawable) StoryResourceManager.getResource(pageLast.storyGridBottom,
                    ResourceType.TYPE_DRAWABLE);
            if (drawable != null) {
                gridBottomContainer.setBackground(drawable);
            }
        }

        if (!TextUtils.isEmpty(pageLast.storyGridBtn)) {
            Drawable drawable = (Drawable) StoryResourceManager.getResource(pageLast.storyGridBtn,
                    ResourceType.TYPE_DRAWABLE);
            if (drawable != null) {
                gridButton.setBackground(drawable);
            }
        }

        // The cell-background switch reads the shared StoryResourceManager page config, not this
        // page's pageLast, and it applies to all nine cells however many apps are bound.
        if (StoryResourceManager.getInstance().pageConfig != null
                && StoryResourceManager.getInstance().pageConfig.pageLast != null
                && !TextUtils.isEmpty(StoryResourceManager.getInstance().pageConfig.pageLast.storyGridBg)) {
            int columnCount = 9;
            for (int i = 0; i < columnCount; i++) {
                int id = getResources().getIdentifier("story_grid_" + i, "id", getContext().getPackageName());
                StoryGridItem gridItem = findViewById(id);
                if (gridItem != null) {
                    gridItem.showGridBackground();
                }
            }
        }

        // The share icon is shown only when there is text to share.
        if (!TextUtils.isEmpty(pageLast.shareString)) {
            shareButton.setVisibility(VISIBLE);
        } else {
            shareButton.setVisibility(GONE);
        }
    }

    @Override
    public void onResponseFailure(Exception error, Object tag) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (tag instanceof TopicAppsRequest) {
            if (error instanceof JsonSyntaxException) {
                StatisticsManager.getInstance().trackEvent("10010",
                        "170_2_3_2_{D}".replace("{D}", "12"));
            } else if (error instanceof ConnectException) {
                StatisticsManager.getInstance().trackEvent("10010",
                        "170_2_3_2_{D}".replace("{D}", "11"));
            } else if (error instanceof HttpRetryException) {
                StatisticsManager.getInstance().trackEvent("10010",
                        "170_2_3_2_{D}".replace("{D}", "10"));
            } else if (error instanceof NoRouteToHostException) {
                StatisticsManager.getInstance().trackEvent("10010",
                        "170_2_3_2_{D}".replace("{D}", "9"));
            } else if (error instanceof PortUnreachableException) {
                StatisticsManager.getInstance().trackEvent("10010",
                        "170_2_3_2_{D}".replace("{D}", "8"));
            } else if (error instanceof ProtocolException) {
                StatisticsManager.getInstance().trackEvent("10010",
                        "170_2_3_2_{D}".replace("{D}", "7"));
            } else if (error instanceof SocketException) {
                StatisticsManager.getInstance().trackEvent("10010",
                        "170_2_3_2_{D}".replace("{D}", "6"));
            } else if (error instanceof SocketTimeoutException) {
                StatisticsManager.getInstance().trackEvent("10010",
                        "170_2_3_2_{D}".replace("{D}", "5"));
            } else if (error instanceof UnknownHostException) {
                StatisticsManager.getInstance().trackEvent("10010",
                        "170_2_3_2_{D}".replace("{D}", "4"));
            } else if (error instanceof UnknownServiceException) {
                StatisticsManager.getInstance().trackEvent("10010",
                        "170_2_3_2_{D}".replace("{D}", "3"));
            } else {
                StatisticsManager.getInstance().trackEvent("10010",
                        "170_2_3_2_{D}".replace("{D}", "2"));
            }
        }
    }

    @Override
    public void onResponseSuccess(Object result, Object tag, boolean fromCache) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (tag instanceof TopicAppsRequest) {
            if (result != null) {
                StatisticsManager.getInstance().trackEvent("10010",
                        "170_2_3_2_{D}".replace("{D}", "0"));

                // Unchecked cast that relies on TopicAppsRequest producing a List<AppDetails>.
                apps = (List<AppDetails>) result;
                if (apps != null) {
                    fillStoryGrid();
                }
            } else {
                StatisticsManager.getInstance().trackEvent("10010",
                        "170_2_3_2_{D}".replace("{D}", "1"));
            }
        }
    }

    /**
     * Affects only events logged after this call.
     */
    public void setFrom(String from) {
        this.from = from;
    }

    @Override
    public void releaseResources() {
        if (!TextUtils.isEmpty(pageLast.storyBgTop)) {
            recycleDrawable(bgTopView.getDrawable());
            bgTopView.setImageResource(0);
        }

        if (!TextUtils.isEmpty(pageLast.storyBgRight)) {
            recycleDrawable(bgRightView.getDrawable());
            bgRightView.setImageResource(0);
        }

        if (!TextUtils.isEmpty(pageLast.storyBgBottom)) {
            recycleDrawable(bgBottomView.getDrawable());
            bgBottomView.setImageResource(0);
        }

        if (!TextUtils.isEmpty(pageLast.storyGridCenterBg)) {
            recycleDrawable(gridCenterBgView.getBackground());
            gridCenterBgView.setBackgroundResource(0);
        }

        if (!TextUtils.isEmpty(pageLast.storyGridBottomBg)) {
            recycleDrawable(gridBottomBgView.getBackground());
            gridBottomBgView.setBackgroundResource(0);
        }

        if (!TextUtils.isEmpty(pageLast.storyGridBottom)) {
            recycleDrawable(gridBottomContainer.getBackground());
            gridBottomContainer.setBackgroundResource(0);
        }

        if (!TextUtils.isEmpty(pageLast.storyGridBtn)) {
            recycleDrawable(gridButton.getBackground());
            gridButton.setBackgroundResource(0);
        }

        int columnCount = 9;
        for (int i = 0; i < columnCount; i++) {
            int id = getResources().getIdentifier("story_grid_" + i, "id", getContext().getPackageName());
            StoryGridItem gridItem = findViewById(id);
            if (gridItem != null) {
                gridItem.recycle();
            }
        }
        // Requests a collection after the recycles; the runtime may ignore the request.
        System.gc();
    }

    /**
     * Only a BitmapDrawable holds a bitmap to free. Null, other drawable types and an already
     * recycled bitmap are left alone, so a second call on the same drawable does nothing.
     */
    public final void recycleDrawable(Drawable drawable) {
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                // Detaches the drawable from its view so that it no longer triggers invalidation.
                bitmapDrawable.setCallback(null);
            }
        }
    }
}
