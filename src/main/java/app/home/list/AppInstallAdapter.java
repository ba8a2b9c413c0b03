/*
 * Feeds a RecyclerView with a header row followed by one row per installed-app entry, and tracks
 * which entries the user has ticked. Position 0 is a spinner header whose menu picks are forwarded
 * to the listener. Every later position maps to list index position - 1. Checkbox toggles flow
 * through onCheckedChanged into updateSelection, which keeps selectedItems in step and reports the
 * whole list to the listener after each change. The action button carries the package name in its
 * tag; on click it passes that name to PackageUtils.uninstallPackage and logs an event.
 */
package app.home.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.image.transform.AppIconModels;
import app.storage.prefs.PackageUtils;
import app.stat2.StatisticsManager;
import app.update.ThemeManager;
import app.util2.DrawableFactory;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.AppInstallInfo;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.widget.PullDownSpinnerView;

import java.util.ArrayList;
import java.util.List;

public class AppInstallAdapter extends RecyclerView.Adapter<AppInstallAdapter.AppViewHolder>
		implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, PullDownSpinnerView.OnItemMenuClickListener {

	/**
	 * Backing list, held by reference and null until setItems is called; while it is null,
	 * getItemCount returns 0, so not even the header is shown.
	 */
	private List<AppInstallInfo> appInstallInfo;

	private Context context;

	private AppInstallListener listener;

	private LayoutInflater inflater;

	/**
	 * Entries currently ticked; setSelectedItems can swap in the caller's list, and from then on
	 * updateSelection mutates that list directly.
	 */
	private List<AppInstallInfo> selectedItems = new ArrayList<>();
	/**
	 * Glide request manager supplied by the caller, used to load each row's app icon.
	 */
	private com.bumptech.glide.RequestManager glideManager;

	public AppInstallAdapter(Context context, com.bumptech.glide.RequestManager glideManager) {
		this.context = context;
		this.glideManager = glideManager;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Only stores the reference; it does not notify the RecyclerView, so the new rows appear after
	 * the caller triggers a refresh.
	 */
	public void setItems(List<AppInstallInfo> items) {
		this.appInstallInfo = items;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is the spinner header and type 1 an app row; onCreateViewHolder and
		// onBindViewHolder both branch on these two values.
		if (position == 0) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int getItemCount() {
		// One extra slot for the header: a list of 3 entries gives 4 rows, with the header at 0
		// and the entries at 1 to 3. An empty but non-null list yields the header alone.
		return appInstallInfo != null ? (appInstallInfo.size() + 1) : 0;
	}

	public void setSelectedItems(List<AppInstallInfo> selectedItems) {
		if (this.selectedItems != null) {
			// Empties the previous list in place, so anyone still holding it also sees it cleared;
			// the new list is then used as given, not copied.
			this.selectedItems.clear();
		}

		this.selectedItems = selectedItems;
	}

	/**
	 * Turns a byte count into a localized size string through the platform Formatter, and returns
	 * an empty string if formatting throws.
	 */
	public String formatSize(long size) {
		try {
			return Formatter.formatFileSize(context, size);
		} catch (Exception e) {
			
		}

		return "";
	}

	/**
	 * Holds the views for both row kinds; header holders only set spinnerView, and app-row holders
	 * set every field except spinnerView.
	 */
	public static class AppViewHolder extends RecyclerView.ViewHolder {

		private ImageView icon;

		private TextView name;

		private TextView installLabel, description;

		private Button actionButton;

		private ImageView installIcon;

		private CheckBox checkBox;

		private PullDownSpinnerView spinnerView;

        /**
         * Drawable ids handed to the header spinner through setResid, alongside the string array
         * loaded from resources.
         */
        private  int[] spinnerIcons = {
                R.drawable.ic_all,
                R.drawable.sdcard,
                R.drawable.rom
        };
		public AppViewHolder(View itemView,boolean normalItem) {
			super(itemView);
			if(normalItem){
				checkBox = itemView.findViewById(R.id.cb_app_selected);

				// The checked state is added before the empty state set because a
				// StateListDrawable uses the first entry that matches. The empty set matches every
				// state, so in the other order it would also cover checked.
				StateListDrawable listDrawable = new StateListDrawable();
				Drawable  drawable  = NineAppsApplication.getAppContext().getResources().getDrawable(R.drawable.select);
				Drawable checkDrawable = ThemeManager.getInstance(NineAppsApplication.getAppContext()).resolveDrawable(R.attr.gray_color_selector);
				listDrawable.addState(new int[]{android.R.attr.state_checked},checkDrawable);
				listDrawable.addState(new int[]{},drawable);
				checkBox.setButtonDrawable(listDrawable);

				icon = itemView.findViewById(R.id.iv_view_app_item_icon);

				name = itemView.findViewById(R.id.tv_app_name);

				installIcon = itemView.findViewById(R.id.iv_app_install_icon);

				installLabel = itemView.findViewById(R.id.tv_app_install_label);

				description = itemView.findViewById(R.id.tv_app_description);

				actionButton = itemView.findViewById(R.id.btn_item_action);

				RelativeLayout relative = itemView.findViewById(R.id.rl_root);



				// The button background is replaced only when the theme resolves a drawable;
				// otherwise the layout's own background stays.
				Drawable bg = ThemeManager.getInstance(itemView.getContext()).resolveDrawable(R.attr.color_1);
				if(bg!=null){
					actionButton.setBackground(bg);
				}
			}else {
				spinnerView = itemView.findViewById(R.id.pulldown_spinner);
				spinnerView.setText(itemView.getContext().getResources().getStringArray(R.array.uninstall_revmoe_spinner));
				spinnerView.setResid(spinnerIcons);
			}

		}
	}

	@Override
	public void onMenuItemClick(int position) {
		if(listener != null){
			listener.onMenuClick(position);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The id check limits handling to the row checkbox, whose tag was set to its
		// AppInstallInfo during binding.
		if (buttonView.getId() == R.id.cb_app_selected) {
			AppInstallInfo info = (AppInstallInfo) buttonView.getTag();
			// Writing the state back to the entry lets a recycled holder restore it through
			// setChecked in onBindViewHolder.
			info.isChecked = isChecked;
			updateSelection(info, isChecked);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_item_action) {
            // The tag holds the package name set in onBindViewHolder.
            String packageName = v.getTag().toString();
            PackageUtils.uninstallPackage(context,packageName);
			StatisticsManager.getInstance().logEvent("10001","100_1_0_0_0");
		}
	}

	private void updateSelection(AppInstallInfo info, boolean isSelected) {
		if (isSelected) {
			// contains and remove rely on the entries' equals; the contains checks keep duplicates
			// out when the same state is reported twice.
			if (!selectedItems.contains(info)) {
				selectedItems.add(info);
			}
		} else {
			if (selectedItems.contains(info)) {
				selectedItems.remove(info);
			}
		}

		if (listener != null) {
			// The listener receives the live list, not a copy.
			listener.onSelectionChanged(selectedItems);
		}
	}

	public void setListener(AppInstallListener listener) {
		this.listener = listener;
	}

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        if(type == 0){
            // Inflated with a null parent, so the layout params of the XML root are not applied at
            // inflation.
            return new AppViewHolder(inflater.inflate(R.layout.uninstall_remove_spinner_view, null, false),
                    false);
        }else {
            return  new AppViewHolder(inflater.inflate(R.layout.uninstall_remove_view, null, false),
                    true);
        }
    }

	@Override
	public void onBindViewHolder(final AppViewHolder viewHolder, int position) {
		if(getItemViewType(position) == 0){
			// The header only needs its menu listener rebound; its texts and icons were set once
			// in the holder constructor.
			viewHolder.spinnerView.setOnItemMenuClickListener(this);
		}else {
            // Shifts by one to skip the header row.
            AppInstallInfo info = appInstallInfo.get(position-1);
            String packageName = info.packageName;
            viewHolder.name.setText(TextUtils.isEmpty(info.appName) ? info.packageName
                    : info.appName);
            // The tag is set before setChecked. On a recycled holder whose checkbox still has this
            // adapter as listener, the change fired by setChecked is then applied to the new
            // entry, not the old one.
            viewHolder.checkBox.setTag(info);
            viewHolder.checkBox.setChecked(info.isChecked);
            viewHolder.checkBox.setOnCheckedChangeListener(this);
			// The icon is requested by package name through a custom model, with a placeholder
			// shown until it loads.
			glideManager.asBitmap().load(new AppIconModels.AppIconModel(packageName)).apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable.glide_drawable)).into(viewHolder.icon);
            // Label text and icon both follow the install location flag, with phone storage as the
            // default branch.
            if (info.isInstallSdCard) {
                viewHolder.installLabel.setText(context.getResources().getString(R.string.app_manager_app_install_sdcard));
                viewHolder.installIcon.setImageDrawable(DrawableFactory
                        .getCachedDrawable(R.drawable.vi_item_sdcard_icon));
            } else {
                viewHolder.installLabel.setText(context.getResources().getString(R.string.app_manager_app_install_phone));
                viewHolder.installIcon.setImageDrawable(DrawableFactory
                        .getCachedDrawable(R.drawable.vi_item_phone_icon));
            }

            viewHolder.description.setText(info.getHtml());
            viewHolder.actionButton.setTag(packageName);
            viewHolder.actionButton.setOnClickListener(this);
            viewHolder.actionButton.setTextColor(ThemeManager.getInstance(context).resolveColor(R.attr.ignore_text_selector));

            // Tapping anywhere on the row toggles the checkbox.
            final ViewParent par = viewHolder.checkBox.getParent();
            // Only a RelativeLayout parent is wired; performClick toggles the checkbox, so the
            // change goes through onCheckedChanged just like a direct tap.
            if(par!= null && par instanceof RelativeLayout){
                ((RelativeLayout) par).setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewHolder.checkBox.performClick();
                    }
                });
            }
        }
	}

	/**
	 * Callbacks to the hosting screen: onSelectionChanged after each tick change with the current
	 * selection, and onMenuClick with the position picked in the header spinner.
	 */
	public interface AppInstallListener {

		public void onSelectionChanged(List<AppInstallInfo> selectedItems);
		public void onMenuClick(int position);
	}

}
