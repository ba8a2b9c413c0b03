/*
 * Drives the album page's top bar. bind finds the back, search, download and publish buttons in a
 * given root view, tints their icons and gives the bar a white background. After that,
 * applyScrollFraction fades the background in and darkens the icons as the page scrolls. Clicks go
 * back, open search or downloads, or share the current album and report a statistic.
 * applyStatusBarMargin and applyScrollFraction do nothing until bind has run, and setAlbumInfo and
 * setPosition supply the data the publish click uses.
 */
package app.album;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import app.share.ShareManager;
import app.stat2.StatisticsManager;
import app.ui.widget.ColorUtils;
import app.update.StatusBarUtils;
import app.util2.DrawableFactory;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.DownloadManagerActivity;
import com.mobile.indiapp.activity.SearchActivity;
import com.mobile.indiapp.biz.album.bean.AlbumDetail;

import java.util.HashMap;

public class AlbumActionBar implements View.OnClickListener {

    public View titleView;
    public Drawable background;
    public Context context;
    public View rootView;

    public ImageView backButton;
    public ImageView searchButton;
    public ImageView downloadButton;
    public ImageView publishButton;

    /**
     * Index sent in the publish statistic; it stays 0 until setPosition is called.
     */
    public int position;

    public AlbumActionBar(Context context) {
        this.context = context;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getViewHeight() {
        // Returns 0 before bind, and also before layout, since getHeight is 0 until the view is
        // measured.
        return rootView != null ? rootView.getHeight() : 0;
    }

    public void applyStatusBarMargin() {
        if (rootView != null) {
            // The cast requires the bar's parent to be a RelativeLayout; the margin is set on the
            // existing params object and shows when the view is next laid out.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
            params.topMargin = StatusBarUtils.getStatusBarHeight(context);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Going back needs context to be a FragmentActivity, and the cast throws for any other
            // context.
            case R.id.button_back:
                ((FragmentActivity) context).onBackPressed();
                break;
            case R.id.button_search:
                SearchActivity.start(context);
                break;
            case R.id.button_downlad:
                DownloadManagerActivity.start(context);
                break;
            case R.id.button_publish:
                reportAlbumClick();
                // {ID} becomes the position, so position 3 reports "191_3_2_4_3".
                StatisticsManager.getInstance().report("10001", "191_3_2_4_{ID}".replace("{ID}", String.valueOf(this.position)));
                break;
            default:
                break;
        }
    }

    public View bind(View rootView) {
        this.rootView = rootView;

        backButton = rootView.findViewById(R.id.button_back);
        backButton.setOnClickListener(this);
        downloadButton = rootView.findViewById(R.id.button_downlad);
        downloadButton.setOnClickListener(this);
        publishButton = rootView.findViewById(R.id.button_publish);
        publishButton.setOnClickListener(this);
        searchButton = rootView.findViewById(R.id.button_search);
        searchButton.setOnClickListener(this);

        // Each icon is loaded with the arrays {2} and a colour; download, search and publish use
        // 0xffe6e6e6, back uses 0xffcccccc.
        downloadButton.setImageDrawable(DrawableFactory.loadWrappedDrawable(context,
                R.drawable.ic_nav_download,
                new int[]{2},
                new int[]{0xffe6e6e6}));
        backButton.setImageDrawable(DrawableFactory.loadWrappedDrawable(context,
                R.drawable.ic_action_back,
                new int[]{2},
                new int[]{0xffcccccc}));
        searchButton.setImageDrawable(DrawableFactory.loadWrappedDrawable(context,
                R.drawable.ic_search,
                new int[]{2},
                new int[]{0xffe6e6e6}));
        publishButton.setImageDrawable(DrawableFactory.loadWrappedDrawable(context,
                R.drawable.ic_publish,
                new int[]{2},
                new int[]{0xffe6e6e6}));

        titleView = rootView.findViewById(R.id.title);
        // Kept in a field so applyScrollFraction can change its alpha later; it starts fully
        // opaque white until the first scroll update.
        background = new ColorDrawable(Color.WHITE);
        this.rootView.setBackground(background);

        return rootView;
    }

    public void applyScrollFraction(float scrollFraction) {
        if (rootView != null) {
            // scrollFraction is expected in 0 to 1. For example, 0.5 gives background alpha 127
            // and an icon filter of ColorUtils.withAlpha(0.25f, BLACK), and 1 gives alpha 255 with
            // withAlpha(0.5f, BLACK).
            background.setAlpha((int) (255 * scrollFraction));
            background.invalidateSelf();
            int color = ColorUtils.withAlpha(0.5f * scrollFraction, Color.BLACK);
            backButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            downloadButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            searchButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            publishButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            // The title shows only at exactly 1, so any fraction below a full scroll hides it.
            if (scrollFraction == 1) {
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
    }

    public AlbumDetail.AlbumInfo albumInfo;

    public void setAlbumInfo(AlbumDetail.AlbumInfo albumInfo) {
        this.albumInfo = albumInfo;
    }

    public final void reportAlbumClick() {
        HashMap<String, String> map = new HashMap<>();
        // Without album info, both fields are sent as empty strings rather than left out.
        map.put("ALBUM_TITLE", albumInfo != null ? albumInfo.title : "");
        map.put("album_id", albumInfo != null ? String.valueOf(albumInfo.id) : "");
        ShareManager.getInstance().startShareActivityWithMap(context, "9Apps_Elife_MyAlbums", "ALBUM", "489", "1", map);
    }
}
