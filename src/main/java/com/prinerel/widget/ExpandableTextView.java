/*
 * Shows a comment body that collapses to maxLines with a toggle to open or put it away, keeping
 * the chosen state on the comment bean. setText shows the full text, hides the toggle and clears
 * measured so the next onMeasure counts lines once: if the text runs past maxLines it applies the
 * bean's showAll state, otherwise the toggle stays hidden. Clicking the toggle flips the state
 * through setExpansionStatus.
 */
package com.prinerel.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.sp.hook.ResourceHelper;

import com.prinerel.model.video.BraroRiaCommentBean;
import com.mobile.indiapp.R;

public class ExpandableTextView extends LinearLayout {
  public TextView contentView;
  public TextView toggleView;

  public Drawable expandIcon;
  public Drawable collapseIcon;

  public boolean expanded;
  public int maxLines = 3; // default max line is 3

  public BraroRiaCommentBean comment;

  /**
   * Ensures line counting and state setup happen on the first measure after each setText, not on
   * every layout pass.
   */
  public boolean measured = false;

  public ExpandableTextView(Context context) {
    super(context);
    initView(context, null);
  }

  public ExpandableTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context, attrs);
  }

  public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context, attrs);
  }

  public void setMaxLine(int maxLine) {
    this.maxLines = maxLine;
    // Re-runs setText on the current comment so the new limit applies at the next measure; setText
    // must have been called first, since the comment's body is read.
    setText(this.comment);
  }

  public void setText(BraroRiaCommentBean comment) {
    measured = false;
    this.comment = comment;
    toggleView.setVisibility(GONE);
    // Lifting the limit lets getLineCount in onMeasure see the whole text rather than a previously
    // clipped count.
    contentView.setMaxLines(Integer.MAX_VALUE);
    contentView.setText(this.comment.getBody());
  }

  public final void initView(final Context context, AttributeSet attrs) {
    setOrientation(LinearLayout.VERTICAL);
    LayoutInflater.from(context).inflate(R.layout.expandable_text_view, this);
    contentView = findViewById(R.id.content);
    toggleView = findViewById(R.id.toggle);
    expandIcon = ResourceHelper.getDrawable(R.drawable.card_btn_expand);
    collapseIcon = ResourceHelper.getDrawable(R.drawable.card_btn_collapse);
    toggleView.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        setExpanded(ExpandableTextView.this, !isExpanded(ExpandableTextView.this));
      }
    });
    toggleView.setVisibility(GONE);
  }

  @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (measured) {
      return;
    }
    measured = true;

    if (contentView.getLineCount() > maxLines) {
      setExpansionStatus(this.comment.isShowAll());
    } else {
      toggleView.setVisibility(GONE);
    }
    // Measures again because setExpansionStatus may have changed the max lines and the toggle's
    // visibility after the first pass.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  public static boolean isExpanded(ExpandableTextView instance) {
    return instance.expanded;
  }

  private void setExpansionStatus(boolean expanded) {
    this.expanded = expanded;
    // Writing the state back to the bean lets a rebound comment reopen the same way.
    comment.setShowAll(this.expanded);
    toggleView.setVisibility(VISIBLE);
    if (this.expanded) {
      toggleView.setText("Put away");
      toggleView.setCompoundDrawablesWithIntrinsicBounds(null, null, collapseIcon, null);
      contentView.setMaxLines(Integer.MAX_VALUE);
    } else {
      toggleView.setText("Open up");
      toggleView.setCompoundDrawablesWithIntrinsicBounds(null, null, expandIcon, null);
      contentView.setMaxLines(maxLines);
    }
  }

  public static void setExpanded(ExpandableTextView instance, boolean expanded) {
    instance.setExpansionStatus(expanded);
  }
}
