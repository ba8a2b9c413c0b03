/*
 * Holds the comment list for one post and appends later pages to it. The list passed to the
 * constructor is used directly, so addComments grows the caller's list. getLastCid returns the id
 * of the last comment loaded, and each row is bound with the post set through setPost.
 */
package app.braroria.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prinerel.model.video.GamePostItem;
import com.prinerel.model.video.BraroRiaCommentBean;
import com.mobile.indiapp.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class CommentAdapter extends RecyclerView.Adapter<CommentViewHolder> {

    private GamePostItem post;

    private ArrayList<BraroRiaCommentBean> comments;

    public CommentAdapter(ArrayList<BraroRiaCommentBean> data) {
        this.comments = data;
    }

    public final void setPost(GamePostItem post) {
        this.post = post;
    }

    /**
     * 获取最后一个的评论ID
     */
    public final String getLastCid() {
        // Returns "" both when there are no comments and when the last comment has a null cid.
        if (comments == null || comments.isEmpty()) {
            return "";
        }
        BraroRiaCommentBean last = CollectionsKt.last(comments);
        return last.getCid() != null ? last.getCid() : "";
    }

    public final boolean isEmpty() {
        return comments == null || comments.isEmpty();
    }

    /**
     * A null result is ignored. Otherwise comments must be non-null, as it must be for
     * getItemCount; isEmpty is the only member that tolerates a null list.
     */
    public final void addComments(List<BraroRiaCommentBean> result) {
        if (result != null) {
            comments.addAll(result);
            notifyDataSetChanged();
        }
    }

    @Override
    public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vh_item_video_comment, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        // getOrNull turns an out-of-range position into null, and CommentViewHolder.bind returns
        // early on null.
        holder.bind(CollectionsKt.getOrNull(comments, position), post);
    }
}
