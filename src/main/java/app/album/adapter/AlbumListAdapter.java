/*
 * Lists a user's albums, both published ones and local drafts, and handles opening, editing and
 * deleting them. bindItem fills each row and tags the item view and the edit button with the
 * album, so one onClick can route by view id. The edit button opens a popup whose choices lead to
 * editAlbum or deleteAlbum. Drafts are deleted at once from DraftStore. Published albums are
 * deleted through a DeleteAlbumRequest whose callbacks come back to this adapter, which removes
 * the row, or shows a toast if the request fails.
 */
package app.album.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import app.util2.SystemUtils;
import app.util2.DisplayUtil;
import album.detail.UserAlbumsFragment;
import app.album.local.AlbumStatusManager;
import app.album.local.DraftStore;
import app.album.local.UserProfileStore;
import app.stat2.StatisticsManager;
import app.ugc.album.request.DeleteAlbumRequest;
import app.net.BaseRequest;
import app.ui.dialog.LoadingDialog;
import app.ui.widget.adapter.ItemViewHolder;
import app.ui.widget.adapter.SingleTypeAdapter;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.biz.album.activity.AlbumCommonActivity;
import com.mobile.indiapp.biz.album.activity.AlbumDetailActivity;
import com.mobile.indiapp.biz.album.bean.AppAlbum;
import com.mobile.indiapp.biz.album.bean.UserProfile;

import java.util.List;

/**
 * Album list adapter
 */
public class AlbumListAdapter extends SingleTypeAdapter<AppAlbum> implements BaseRequest.Callback<Integer>, View.OnClickListener {

    public Context context;
    /**
     * Used to get the context and to switch the screen to its empty state once the last album is
     * removed.
     */
    public UserAlbumsFragment listView;
    public RequestManager requestManager;
    /**
     * The list given to setData; rows are removed from it directly on delete.
     */
    public List<AppAlbum> albums;
    /**
     * Created on the first server delete and then reused; the response callbacks dismiss it.
     */
    public LoadingDialog loadingDialog;

    public AlbumListAdapter(UserAlbumsFragment listView, RequestManager requestManager) {
        super(listView.getContext(), R.layout.layout_album_list_item, null);
        this.listView = listView;
        context = listView.getActivity();
        this.requestManager = requestManager;
    }

    @Override
    public void setData(List<AppAlbum> data) {
        // The list is kept here as well as in the superclass so that delete handlers can remove
        // entries from it.
        super.setData(data);
        this.albums = data;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Both the row and the edit button carry their AppAlbum as a tag in bindItem, so a view
        // without one is ignored.
        if (!(v.getTag() instanceof AppAlbum)) {
            return;
        }

        switch (v.getId()) {
            case R.id.cover_view:
                AppAlbum appAlbum = (AppAlbum)v.getTag();

                // Published albums open their detail page and log the event with {A}=1; drafts
                // have no detail page yet, so a click reopens the editor.
                if (!appAlbum.isDraft) {
                    StatisticsManager.getInstance().logEvent("10001",
                            "191_4_{A}_0_{B}".replace("{A}", "1").replace("{B}", String.valueOf(appAlbum.id)));
                    AlbumDetailActivity.start(context, appAlbum.id);
                } else {
                    editAlbum(appAlbum);
                }
                break;
            case R.id.edit_view:
                final AppAlbum album = (AppAlbum)v.getTag();

                // Skips showing a popup when the activity is no longer alive, since a PopupWindow
                // needs a live window.
                if (!SystemUtils.isActivityAlive(context)) {
                    return;
                }

                View root = View.inflate(context, R.layout.layout_album_item_right_top_option, null);
                final PopupWindow popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The popup needs a background for setOutsideTouchable to dismiss it when the user
                // taps outside.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setOutsideTouchable(true);
                popupWindow.setTouchable(true);

                final int yOffset = DisplayUtil.dp2px(context, 8f);
                final int xOffset = DisplayUtil.dp2px(context, 6f);

                // Moves the popup left by half the option width, plus half the button width, plus
                // xOffset. With an option 200 px wide, a button 40 px wide and an xOffset of 12
                // px, xPos = -(100 + 20 + 12) = -132. The division is integer division.
                int xPos = -(root.findViewById(R.id.edit_txt_view).getLayoutParams().width / 2 + v.getWidth() / 2 + xOffset);
                // Lifts the popup by half the button height, then pushes it down by yOffset; a 48
                // px button with a 16 px yOffset gives -24 + 16 = -8.
                int yPos = - v.getHeight() / 2 + yOffset;
                popupWindow.showAsDropDown(v, xPos, yPos);

                root.findViewById(R.id.edit_txt_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup is dismissed before acting, so it does not stay on screen over
                        // the editor or the loading dialog.
                        popupWindow.dismiss();
                        StatisticsManager.getInstance().logEvent("10001",
                                "191_4_{A}_0_{B}".replace("{A}", "2").replace("{B}", String.valueOf(album.id)));
                        editAlbum(album);
                    }
                });

                root.findViewById(R.id.delete_txt_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        deleteAlbum(album);
                    }
                });

                break;
            default:
                break;
        }
    }

    public final void editAlbum(AppAlbum ablum) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_type", AlbumCommonActivity.TYPE_EDIT_ALBUM);
        // The editor learns through mode_type whether it received a draft (103) or a published
        // album (102); the album itself goes in as a Parcelable.
        bundle.putInt("mode_type", ablum.isDraft ? 103 : 102);
        bundle.putParcelable("app_album", ablum);
        AlbumCommonActivity.start(context, bundle);
    }

    public final void deleteAlbum(AppAlbum albumToDel) {
        // Drafts exist only on the device, so they are removed from DraftStore and from the list
        // at once, with no request and no loading dialog.
        if (albumToDel.isDraft) {
            DraftStore.getInstance().removeDraft(context, albumToDel);
            albums.remove(albumToDel);
            notifyDataSetChanged();

            // getItemCount is checked after the removal, so deleting the last draft switches the
            // fragment to its empty state.
            if (getItemCount() == 0) {
                listView.showEmptyState();
            }
        } else {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(context);
            }

            StatisticsManager.getInstance().logEvent("10001",
                    "191_4_{A}_0_{B}".replace("{A}", "3").replace("{B}", String.valueOf(albumToDel.id)));


            loadingDialog.show();
            UserProfileStore store = UserProfileStore.getInstance();
            UserProfile userProfile = store.getProfile(context);
            // The request needs the stored session id and uid; the adapter itself is the callback,
            // so the result arrives in onResponseSuccess or onResponseFailure.
            DeleteAlbumRequest.create(albumToDel.id, userProfile.getSessionId(), userProfile.getUid(), this).send();
        }
    }

    @Override
    public void bindItem(ItemViewHolder holder, AppAlbum album, int position) {
        ImageView coverView = holder.getView(R.id.album_icon_view);
        requestManager.asDrawable().load(album.iconUrl)
                .apply(RequestOptions.placeholderOf(R.drawable.album_default_icon))
                .into(coverView);

        holder.setText(R.id.album_title_view, album.title);

        if (TextUtils.isEmpty(album.description)) {
            holder.setTextResource(R.id.album_desc_view, R.string.no_description);
        } else {
            holder.setText(R.id.album_desc_view, album.description);
        }

        holder.setText(R.id.favorite_count_view, String.valueOf(album.likeNum));

        holder.setText(R.id.eye_count_view, String.valueOf(album.viewNum));

        holder.setText(R.id.comment_count_view, String.valueOf(album.commentNum));

        // Rows are recycled, so the else branch must reset every property this branch changes:
        // title colour, the draft drawable, and the visibility of counts and icons.
        if (album.isDraft) {
            TextView textView = holder.getView(R.id.album_title_view);
            textView.setTextColor(context.getResources().getColor(R.color.colorBlue));
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.album_draft, 0);

            // Counts are made INVISIBLE, not gone, so they keep their space in the layout.
            holder.setVisibility(R.id.favorite_count_view, View.INVISIBLE);
            holder.setVisibility(R.id.eye_count_view, View.INVISIBLE);
            holder.setVisibility(R.id.comment_count_view, View.INVISIBLE);

            holder.setVisible(R.id.favorite_icon_view, false);
            holder.setVisible(R.id.comment_icon_view, false);

        } else {
            TextView textView = holder.getView(R.id.album_title_view);
            textView.setTextColor(context.getResources().getColor(R.color.pc_m));
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            holder.setVisible(R.id.favorite_count_view, true);
            holder.setVisible(R.id.eye_count_view, true);
            holder.setVisible(R.id.comment_count_view, true);

            holder.setVisible(R.id.favorite_icon_view, true);
            holder.setVisible(R.id.comment_icon_view, true);
        }

        String appDesc = context.getString(R.string.album_app_count, album.appNum);
        holder.setText(R.id.app_count_view, appDesc);

        holder.setTag(R.id.edit_view, album);
        holder.setOnClickListener(R.id.edit_view, this);


        // Hides the divider under the last row only; every other row turns it back on, because a
        // recycled row may have been last before.
        if (position == getItemCount() - 1) {
            holder.setVisible(R.id.item_divider, false);
        } else {
            holder.setVisible(R.id.item_divider, true);
        }

        holder.itemView.setOnClickListener(this);
        // Gives the row the cover_view id so that onClick sends row taps through the cover_view
        // case.
        holder.itemView.setId(R.id.cover_view);
        holder.itemView.setTag(album);
    }


    @Override
    public void onResponseFailure(Exception e, Object object) {
        // The response can arrive after the user has left the screen; in that case it does
        // nothing, not even dismiss the dialog.
        if (!SystemUtils.isActivityAlive(context)) {
            return;
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        Toast.makeText(context, R.string.delete_album_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponseSuccess(Integer delAlbumId, Object object, boolean isCachedData) {
        if (!SystemUtils.isActivityAlive(context)) {
            return;
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        // Only a positive id is looked up. The first album with that id is removed, and the loop
        // stops straight after, because the list was changed while being walked.
        if (delAlbumId > 0) {
            for (int i = 0; i < albums.size(); i++) {
                AppAlbum album = albums.get(i);
                if (album.id == delAlbumId) {
                    albums.remove(album);
                    notifyDataSetChanged();
                    if (getItemCount() == 0) {
                        listView.showEmptyState();
                        // When the list becomes empty, the empty state is shown and
                        // AlbumStatusManager's pending retrieve is cancelled.
                        AlbumStatusManager.getInstance().cancelRetrieve();
                    }
                    break;
                }
            }
        }
    }
}
