/*
 * Backs an expandable list of cache cleanup results, where each CacheGroup is a category row with
 * a byte total and a select box, and its TaskItem children are single entries with a check box.
 * The adapter is also the list's expand and collapse listener and the action listener given to
 * both row holders. A click in any row therefore comes back through setGroupSelected or
 * setChildrenSelected and then notifyDataSetChanged, which rebinds every visible row from the
 * shared group and item flags. Selection lives only in CacheGroup.selected and TaskItem.enabled,
 * and hasSelected, getTotalSize and getSelectedItems read those flags back for the caller.
 */
package app.home.list;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import app.cache.model.CacheItem;
import app.image.transform.AppIconModels.AppIconModel;
import app.image.transform.IconModels.IconModel;
import app.storage.prefs.PackageUtils;
import app.ui.ProgressTracker;
import app.ui.TaskItem;
import app.update.PackageManagerHelper;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.common.NineAppsApplication;

import java.util.HashMap;
import java.util.List;

public class CacheListAdapter extends BaseExpandableListAdapter implements
        ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener ,OnBannerActionListener {

    /**
     * Held by reference from setGroups, so flag changes made here are seen by whoever built the
     * list, and the reverse.
     */
    public List<CacheGroup> groups;
    /**
     * Used only as the image request manager handed to each child holder for icon loading.
     */
    public RequestManager listener;
    /**
     * Used to inflate the group and child row layouts.
     */
    public Context context;

    public CacheListAdapter(Context context, RequestManager listener) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * A null or empty list is ignored: the previous groups stay and no refresh happens, so this
     * cannot clear the list.
     */
    public void setGroups(List<CacheGroup> groups) {
        if(null != groups && !groups.isEmpty()) {
            this.groups = groups;
            notifyDataSetChanged();
        }
    }

    /**
     * Sums the size stored on each group, not the sizes of its children, and returns 0 before any
     * groups are set. For groups of 1200 and 800 bytes the result is 2000.
     */
    public long getTotalSize() {
        long total = 0;
        if(null != groups && !groups.isEmpty()) {
            for(CacheGroup group  : groups) {
                total += group.size;
            }
        }
        return total;
    }

    /**
     * True when any group is marked selected or any non-null child is enabled; a group flag alone
     * is enough even if all its children are off. Returns false for null or empty groups.
     */
    public boolean hasSelected() {
        if(null != groups && !groups.isEmpty()) {
            for(CacheGroup group  : groups) {
                if(group.selected) {
                    return true;
                }
                if (null == group.children) {
                    continue;
                }
                for (TaskItem item : group.children) {
                    if (null != item && item.enabled) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Ids are derived from positions alone, as getGroupId and getChildId show.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Only the group index is range-checked; childPosition must lie within the group's
        // children or List.get throws.
        if(null != this.groups && groups.size() > groupPosition) {
            CacheGroup parent = groups.get(groupPosition);
            if(null != parent && null != parent.children) {
                return parent.children.get(childPosition);
            }
        }
        return null;
    }

    /**
     * Example: group 2, child 3 gives 2 * 256 + 3 = 515. Child positions must stay below 256, or
     * they spill into the group bits and two children share an id.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // group position in the upper bits, child position in the lower 8 bits
        return groupPosition << 8 | childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Rows are recycled: a view is inflated only when the list has none to reuse, and the
        // holder cached in its tag is rebound on each call.
        if(null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cache_file_child, null);
        }
        CacheChildHolder holder = (CacheChildHolder) convertView.getTag();
        if(null == holder) {
            holder = new CacheChildHolder(convertView, listener, this);
            convertView.setTag(holder);
        }
        // A null item leaves the recycled row showing its previous content.
        TaskItem item = (TaskItem) getChild(groupPosition, childPosition);
        if(null != item) {
            holder.bind(groupPosition, childPosition, item);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 for an out-of-range group or a group without a children list, so such a group
        // expands to nothing.
        if(null != this.groups && groups.size() > groupPosition) {
            CacheGroup list = groups.get(groupPosition);
            if(null != list && null != list.children) {
                return list.children.size();
            }
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Out-of-range positions give null, which getGroupView treats as nothing to bind.
        if(null != this.groups && groups.size() > groupPosition) {
            return groups.get(groupPosition);
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group position itself is the id.
        return groupPosition;
    }


    @Override
    public int getGroupCount() {
        return groups == null? 0 : groups.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if(null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cache_file_group, null);
        }
        // A holder is created once per inflated view and kept in its tag; each bind then updates
        // its position and group.
        CacheGroupHolder holder = (CacheGroupHolder) convertView.getTag();
        if(null == holder) {
            holder = new CacheGroupHolder(convertView, this);
            convertView.setTag(holder);
        }
        CacheGroup group = (CacheGroup) getGroup(groupPosition);
        if(null != group) {
            holder.bind(groupPosition, group);
        }
        return convertView;
    }

    /**
     * Only records the state on the group so its holder draws the matching arrow after the
     * refresh; the flag itself does not collapse anything.
     */
    @Override
    public void onGroupCollapse(int groupPosition) {
        if(null != groups && groups.size() > groupPosition) {
            CacheGroup list = groups.get(groupPosition);
            list.expanded = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Counterpart of onGroupCollapse; sets expanded so the group row redraws with the expand icon.
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        if(null != groups && groups.size() > groupPosition) {
            CacheGroup list = groups.get(groupPosition);
            list.expanded = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Called by a child holder after its check box changed and the item's enabled flag was already
     * written. The group's check mark is recomputed from all of its children, not from
     * childPosition, and then every row is rebound.
     */
    @Override
    public void onItemAction(int groupPosition, int childPosition, boolean isActive) {
        if(null != groups && groups.size() > groupPosition) {
            CacheGroup list = groups.get(groupPosition);
            setGroupSelected(list, isActive);
            notifyDataSetChanged();
        }
    }

    /**
     * Called by a group holder after it flipped the group's selected flag. It pushes that value
     * down to every child, so the child check boxes follow on the refresh.
     */
    @Override
    public void onItemSelected(int groupPosition, boolean isActive) {
        if(null != groups && groups.size() > groupPosition) {
            CacheGroup list = groups.get(groupPosition);
            setChildrenSelected(list.children, isActive);
            notifyDataSetChanged();
        }
    }

    /**
     * Unchecking any child clears the group mark at once; checking one sets it only when every
     * child is enabled. Example: with three children and two on, turning the third on gives true,
     * while turning one off gives false. A group with an empty children list becomes selected when
     * isActive is true, since the loop finds nothing disabled.
     */
    public final void setGroupSelected(CacheGroup list, boolean isActive) {
        if(null != list && null != list.children) {
            if(!isActive) {
                list.selected = false;
            } else {
                boolean selected = true;
                for(TaskItem item : list.children) {
                    if (!item.enabled) {
                        selected = false;
                    }
                }
                list.selected = selected;
            }
        }
    }
    /**
     * Writes isActive into every item and leaves null or empty lists alone; the group's own flag
     * is not touched here.
     */
    public final void setChildrenSelected(List<TaskItem> list, boolean isActive) {
        if (null != list && !list.isEmpty()) {
            for (TaskItem item : list) {
                item.enabled = isActive;
            }
        }
    }

    /**
     * Collects every enabled child across all groups into a new tracker keyed by its taskId: the
     * item's timestamp goes to addBytes and its record to addRecord. Only child flags count; group
     * flags are ignored. Returns null when there are no groups, but an empty tracker when groups
     * exist and nothing is enabled.
     */
    public ProgressTracker getSelectedItems() {
        if(null != groups && !groups.isEmpty()) {
            ProgressTracker items = new ProgressTracker();
            for(int groupIndex = 0; groupIndex >= 0 && groupIndex < groups.size(); groupIndex++) {
                CacheGroup list = groups.get(groupIndex);
                List<TaskItem> children = list.children;
                if(null != children && !children.isEmpty()) {
                    for(TaskItem item : children) {
                        if(null != item && item.enabled) {
                            items.addBytes(item.taskId, item.timestamp);
                            items.addRecord(item.taskId, item.record);
                        }
                    }
                }
            }
            return items;
        }
        return null;
    }

    /**
     * Category row data: type picks the icon and title in CacheGroupHolder, size is the byte total
     * shown on the row and summed by getTotalSize, and selected and expanded are the flags the row
     * draws.
     */
    public static class CacheGroup {
        public int type;
        public List<TaskItem> children;
        public boolean selected;
        public boolean expanded;
        public long size;

        public CacheGroup(int type, long size, boolean expanded, boolean selected, List<TaskItem> children) {
            this.type = type;
            this.children = children;
            this.selected = selected;
            this.expanded = expanded;
            this.size = size;
        }
    }

    /**
     * Binds a group row and turns taps on its select icon into a group-wide selection change.
     */
    public static class CacheGroupHolder implements View.OnClickListener {

        public ImageView typeIcon;
        public OnBannerActionListener listener;
        public TextView titleText;
        public ImageView expandIcon;
        public ImageView selectIcon;
        public TextView sizeText;

        /**
         * Position and group from the last bind; onClick acts on these.
         */
        public int position;
        public CacheGroup group;

        public CacheGroupHolder(View convertView, OnBannerActionListener listener) {
            this.listener = listener;
            typeIcon = convertView.findViewById(R.id.item_cache_file_group_icon);
            titleText = convertView.findViewById(R.id.item_cache_file_group_title);
            sizeText = convertView.findViewById(R.id.item_cache_file_group_size);
            expandIcon = convertView.findViewById(R.id.item_cache_file_group_expand);
            selectIcon = convertView.findViewById(R.id.item_cache_file_group_select);
            selectIcon.setOnClickListener(this);
        }

        /**
         * A group without a children list is skipped entirely, so the recycled row keeps its
         * earlier values and onClick keeps the previous group.
         */
        public void bind(int position, CacheGroup group) {
            if (null != group && null != group.children) {

                this.position = position;
                this.group = group;

				Context context = NineAppsApplication.getContext();
				// Turns the group's byte total into a short, human-readable size string.
				String size = Formatter.formatFileSize(context, group.size);
                sizeText.setText(size);
                // Both icons follow the flags on the group, so changes made through the adapter
                // appear after its next refresh.
                expandIcon.setImageResource(this.group.expanded? R.drawable.cache_group_expand : R.drawable.cache_group_shrink);
                selectIcon.setImageResource(this.group.selected? R.drawable.cache_checkbox_checked : R.drawable.cache_checkbox_unchecked);
                // Types 0 and 1 share the cached-files icon and title. Types 3 to 6 and 8 share
                // the generic icon, but each has its own title.
                switch(group.type) {
                    case 0:
                    case 1:
                        this.typeIcon.setImageResource(R.drawable.cache_icon_cache);
                        this.titleText.setText(R.string.cached_files);
                        break;
                    case 2:
                        this.typeIcon.setImageResource(R.drawable.cache_icon_apk);
                        this.titleText.setText("apk files");
                        break;
                    case 3:
                        this.typeIcon.setImageResource(R.drawable.cache_icon_other);
                        this.titleText.setText("Temporary files");
                        break;
                    case 4:
                        this.typeIcon.setImageResource(R.drawable.cache_icon_other);
                        this.titleText.setText("Log files");
                        break;
                    case 5:
                        this.typeIcon.setImageResource(R.drawable.cache_icon_other);
                        this.titleText.setText("Other junks");
                        break;
                    case 6:
                        this.typeIcon.setImageResource(R.drawable.cache_icon_other);
                        this.titleText.setText("Uninstalled cache");
                        break;
                    case 8:
                        this.typeIcon.setImageResource(R.drawable.cache_icon_other);
                        this.titleText.setText("Ads files");
                        break;
                }
            }
        }

        /**
         * Flips the group flag and redraws the box at once, then lets the adapter push the new
         * state to every child and refresh. Does nothing before the first successful bind, because
         * group is still null then.
         */
        @Override
        public void onClick(View v) {
            if(null != selectIcon && null != group) {
                this.group.selected = !this.group.selected;
                selectIcon.setImageResource(this.group.selected? R.drawable.cache_checkbox_checked : R.drawable.cache_checkbox_unchecked);
                if(null != listener) {
                    listener.onItemSelected(position, this.group.selected);
                }
            }
        }
    }

    /**
     * Binds one child row and reports each check box change to the adapter, together with the
     * row's group and child positions.
     */
    public static class CacheChildHolder implements CompoundButton.OnCheckedChangeListener {

        public ImageView iconView;

        public RequestManager imageLoader;
        public TextView nameText;
        public CheckBox checkBox;
        public OnBannerActionListener listener;

        public TextView sizeText;
        public TextView detailText;

        /**
         * Item from the last bind; onCheckedChanged writes its new state into this object.
         */
        public TaskItem item;

        /**
         * Positions from the last bind, reported to the listener on each check change.
         */
        public int groupPosition;
        public int childPosition;

        public CacheChildHolder(View convertView, RequestManager loader, OnBannerActionListener listener) {
            this.imageLoader = loader;
            this.iconView = convertView.findViewById(R.id.app_list_item_icon);
            this.nameText = convertView.findViewById(R.id.app_list_item_name);
            this.sizeText = convertView.findViewById(R.id.app_list_item_size);
            this.checkBox = convertView.findViewById(R.id.app_list_item_check);
            detailText = convertView.findViewById(R.id.app_list_item_message);
            this.listener = listener;
            checkBox.setOnCheckedChangeListener(this);
        }

        /**
         * Items without a record are skipped, leaving the recycled row's content and its earlier
         * item in place.
         */
        public void bind(int groupPosition, int childPosition, TaskItem item) {
            if (item == null || !item.hasRecord()) {
            	return;
            }
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
            this.item = item;

            checkBox.setTag(item);
            // The listener is detached while the box is set from item.enabled. Otherwise
            // setChecked on a recycled box would call onCheckedChanged, recompute the group and
            // trigger notifyDataSetChanged from inside a bind.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(item.enabled);
            checkBox.setOnCheckedChangeListener(this);

			Context context = NineAppsApplication.getContext();

            // taskId selects how the row is drawn. Case 0 shows the app icon and label for the
            // record's package, and case 1 shows the same icon with the record's own name and
            // size.
            switch (item.taskId) {
                case 0: {
                    CacheItem record = this.item.record;
                    AppIconModel model = new AppIconModel(record.packageName);
                    imageLoader.asBitmap().load(model).apply(RequestOptions.placeholderOf(R.drawable.ic_default)).into(iconView);
                    // In every case except 1, the size shown is the item's timestamp, read as a
                    // byte count; case 1 uses record.size instead.
                    String size = Formatter.formatFileSize(context, item.timestamp);
                    sizeText.setText(size);
                    String label = PackageUtils.getAppLabel(context, record.packageName);
                    nameText.setText(label);
                    detailText.setVisibility(View.GONE);
                }
                break;
				case 1:
				{
					CacheItem record = this.item.record;
					AppIconModel model = new AppIconModel(record.packageName);
					imageLoader.asBitmap().load(model).apply(RequestOptions.placeholderOf(R.drawable.ic_default)).into(iconView);
					String size = Formatter.formatFileSize(context, record.size);
					sizeText.setText(size);
					nameText.setText(record.name);
					detailText.setVisibility(View.GONE);
				}
				break;
                // Loads the icon from the record's file path, and only this case shows the detail
                // line.
                case 2: {
                    CacheItem record = this.item.record;
                    IconModel icon = new IconModel(record.path);
                    imageLoader.asBitmap().load(icon).apply(RequestOptions.placeholderOf(R.drawable.ic_default)).into(iconView);
                    nameText.setText(record.name);

                    String size = Formatter.formatFileSize(context, item.timestamp);
                    sizeText.setText(size);
                    detailText.setVisibility(View.VISIBLE);

                    HashMap<String, String> extras = record.extras;
                    if(null != extras) {

                        final String pkgVer = extras.get("PKG_VERSION");
                        final String pkgVerCode = extras.get("PKG_VERSION_CODE");
                        // A package that is not installed gets a message built from the version
                        // name in extras. For an installed one, the installed versionCode is
                        // compared with the code stored in extras.
                        PackageInfo pkgInfo = PackageManagerHelper.getInstance().getPackageInfo(record.packageName);
                        if (null == pkgInfo) {
                            String message = context.getString(R.string.not_installed_version, pkgVer);
                            detailText.setText(message);
                        } else {
                            // a missing or unreadable version code counts as 0
                            int pkgCode = 0;
                            if (!TextUtils.isEmpty(pkgVerCode)) {
                                try {
                                    pkgCode = Integer.parseInt(pkgVerCode);
                                } catch (NumberFormatException e) {
                                    pkgCode = 0;
                                }
                            }
                            // Example: installed code 10 and stored code 12 give the upgradable
                            // message, while 12 and 12 give the installed one; both show the
                            // installed versionName.
                            boolean upgradable = pkgInfo.versionCode < pkgCode;
                            if (upgradable) {
                                String message = context.getString(R.string.upgradable_version, pkgInfo.versionName);
                                detailText.setText(message);
                            } else {
                                String message = context.getString(R.string.installed_version, pkgInfo.versionName);
                                detailText.setText(message);
                            }
                        }
                    }
                }
                break;
                case 5: {
                    iconView.setImageResource(R.drawable.ic_default);
                    nameText.setText(this.item.record.name);
                    String size = Formatter.formatFileSize(context, item.timestamp);
                    sizeText.setText(size);
                    detailText.setVisibility(View.GONE);
                }
                    break;
                // Cases 6, 3, 4 and 8 have no braces, so their locals share one scope through the
                // rest of the switch. That is why each later case names its size variable
                // differently from the size declared here.
                case 6:
                    iconView.setImageResource(R.drawable.ic_default);
                    nameText.setText(this.item.record.name);
                    String size = Formatter.formatFileSize(context, item.timestamp);
                    sizeText.setText(size);
                    detailText.setVisibility(View.GONE);
                	break;
				case 3:
					iconView.setImageResource(R.drawable.ic_default);
					nameText.setText(this.item.record.name);
					String sizeTmp = Formatter.formatFileSize(context, item.timestamp);
					sizeText.setText(sizeTmp);
					detailText.setVisibility(View.GONE);
					break;
				case 4:
					iconView.setImageResource(R.drawable.ic_default);
					nameText.setText(this.item.record.name);
					String sizeLog = Formatter.formatFileSize(context, item.timestamp);
					sizeText.setText(sizeLog);
					detailText.setVisibility(View.GONE);
					break;
                case 8:
                    iconView.setImageResource(R.drawable.ic_default);
                    nameText.setText(this.item.record.name);
                    String adSize = Formatter.formatFileSize(context, item.timestamp);
                    sizeText.setText(adSize);
                    detailText.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * Runs only for user changes, since bind detaches it while setting the box. It stores the
         * new state in the bound item first, then has the adapter recompute the group mark and
         * refresh.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(null != item) {
                item.enabled = isChecked;
            }
            if(null != listener) {
                listener.onItemAction(groupPosition, childPosition, isChecked);
            }
        }
    }
}
