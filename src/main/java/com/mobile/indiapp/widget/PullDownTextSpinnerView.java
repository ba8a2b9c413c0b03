/*
 * A text dropdown that builds its popup menu fresh each time it opens. Each call to onClick spins
 * the arrow and creates a new ItemPopupWindow backed by a MenuAdapter over the current titles and
 * icons, with this view as its selection and dismiss listener. A chosen position writes
 * titles[position] into the row, reaches the OnItemMenuClickListener, and then the popup is
 * dismissed and dropped. Only the two-argument constructor inflates the layout; with the
 * one-argument constructor the view fields stay null.
 */
package com.mobile.indiapp.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gamefun.apk2v.R;

import app.ui.widget.ItemPopupWindow;

public class PullDownTextSpinnerView extends LinearLayout implements
		View.OnClickListener, ItemPopupWindow.ItemSelectListener, PopupWindow.OnDismissListener {
	public ItemPopupWindow popupMenu;
	public TextView selectedText;
	public ImageView arrowImage;
	public OnItemMenuClickListener itemClickListener;
	public Context context;
	public View rootView;
	public String[] titles;
	public Drawable[] icons;

	public PullDownTextSpinnerView(Context context) {
		super(context);
	}

	public PullDownTextSpinnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * After dismissing, the reference is cleared so the next showPopup builds a new menu; if the
	 * popup is not showing, the reference is left as it is.
	 */
	public final void hidePopup() {
		if (popupMenu != null && popupMenu.isShowing()) {
			popupMenu.dismiss();
			popupMenu = null;
		}
	}

	public final void initViews() {
		this.context = getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with this as the root attaches the layout under this LinearLayout.
		rootView = inflater.inflate(R.layout.view_spinner_one, this);
		selectedText = rootView
				.findViewById(R.id.view_spinner_one_text);
		arrowImage = rootView
				.findViewById(R.id.view_spinner_one_arrow);
		LinearLayout anchorLayout = rootView
				.findViewById(R.id.view_spinner_one_content);
	}

	@Override
	public void onItemSelected(int postition) {
		setClickData(postition);
	}

	public interface OnItemMenuClickListener {
		public void onMenuItemClick(int position);
	}

	@Override
	public void onClick(View v) {
		// The same 0 to -180 turn as opening; onDismiss finishes the turn to -360.
		ObjectAnimator.ofFloat(arrowImage, "rotation", 0, -180).setDuration(300)
				.start();
		showPopup(v);
	}

	/**
	 * A new adapter is built on every show, so changes from setText or setTextDrawable since the
	 * last show are picked up. Null titles give an empty menu.
	 */
	public final void showPopup(View v) {
		popupMenu = new ItemPopupWindow(context);
		MenuAdapter adapter = new MenuAdapter(context, titles, icons);
		popupMenu.setAdapter(adapter);
		popupMenu.setOnDismissListener(this);
		popupMenu.setItemSelectListener(this);
		popupMenu.showAtAnchor(v);
	}

	@Override
	public void onDismiss() {
		ObjectAnimator.ofFloat(arrowImage, "rotation", -180, -360)
				.setDuration(300).start();
	}

	public void setClickData(int index) {
		// titles must be non-null and hold index; no icon is applied to the row here.
		selectedText.setText(titles[index]);
		notifyItemSelected(index);
	}

	public void setOnItemMenuClickListener(OnItemMenuClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setText(final String[] titles) {
		this.titles = titles;
	}

	public void setTextDrawable(final Drawable[] icons) {
		this.icons = icons;
	}

	public void setDefaultText(String text) {
		selectedText.setText(text);
	}

	public final void notifyItemSelected(int position) {
		if (itemClickListener != null) {
			this.itemClickListener.onMenuItemClick(position);
		}
		hidePopup();
	}

	/**
	 * One row per title; icons is optional and matched to rows by position.
	 */
	public static class MenuAdapter extends BaseAdapter {
		public Context context;
		public String[] titles;
		public Drawable[] icons;

		public MenuAdapter(Context context, String[] titles,
				Drawable[] drawables) {
			super();
			this.context = context;
			LayoutInflater.from(this.context);
			this.titles = titles;
			this.icons = drawables;
		}

		public int getCount() {
			// Null titles yield an empty list rather than an exception.
			if (titles != null) {
				return titles.length;
			} else {
				return 0;
			}
		}

		public Object getItem(int position) {
			return titles[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.popup_spinner_option, null);
				holder = new PullDownTextSpinnerView.ViewHolder(convertView);
				// The icon is applied only when a row is first inflated, and only if icons has an
				// entry for that position.
				if (icons != null && icons.length > position) {
					Drawable drawable = icons[position];
					// setCompoundDrawables draws using the drawable's own bounds, so bounds must
					// be set first; 15 is in pixels, not dp.
					drawable.setBounds(0, 0, 15, 15);
					holder.titleText.setCompoundDrawables(drawable, null, null,
							null);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.titleText.setText(titles[position]);

			return convertView;
		}
	}

	/**
	 * Caches the row's title TextView; it is stored as the row's tag so reused rows skip
	 * findViewById.
	 */
	public static class ViewHolder {
		public TextView titleText;

		public ViewHolder(View v) {
			this.titleText = v.findViewById(R.id.title);
		}
	}
}
