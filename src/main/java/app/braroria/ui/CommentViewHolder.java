/*
 * Fills one comment row. It shows the author's name and avatar, the relative time of the comment
 * and the comment text in an expandable view.
 */
package app.braroria.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.album.TimeUtils;

import com.bumptech.glide.Glide;

import com.prinerel.model.video.GamePostItem;
import com.prinerel.model.video.BraroRiaCommentBean;
import com.prinerel.widget.ExpandableTextView;
import com.mobile.indiapp.R;

public final class CommentViewHolder extends RecyclerView.ViewHolder {
    public CommentViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * tm is a string of seconds; null becomes "0", and the value is times 1000 to give
     * milliseconds, so "1700000000" becomes 1700000000000. A non-numeric tm throws
     * NumberFormatException.
     */
    public final void bind(BraroRiaCommentBean comment, GamePostItem post) {
        if (comment == null) {
            return;
        }
        // The name and avatar views are set only when an author is present.
        if (comment.getAuthor() != null) {
            ((TextView)itemView.findViewById(R.id.userNameTv)).setText(comment.getAuthor().getNickName());
            Glide.with(itemView).load(comment.getAuthor().getAvatar()).placeholder(R.drawable.ic_comment_avatar).into((ImageView)itemView.findViewById(R.id.userHeadIv));
        }

        ((TextView)itemView.findViewById(R.id.postTimeTv)).setText(TimeUtils.formatRelative(Long.parseLong(comment.getTm() == null ? "0" : comment.getTm()) * (long)1000));
        ((ExpandableTextView)itemView.findViewById(R.id.commentTv)).setText(comment);
    }
}
