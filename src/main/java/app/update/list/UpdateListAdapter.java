/*
 * Drives a RecyclerView of app updates. onUpdateEvent takes an UpdateSummary. buildItems flattens
 * it into typed UpdateMessage rows: an optional auto-update tip, a header, at most three app rows
 * unless expanded, an expander, or a single empty row. rebuildPositionMap indexes app rows by
 * publish id so that refreshDownloadItem can redraw one row with a DownloadTaskInfo payload. Every
 * notify call shifts list indices by offset.
 */
package app.update.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.update.data.UpdateMessage;
import app.update.data.UpdateSummary;
import app.update.holder.AutoUpdateTipHolder;
import app.update.holder.DownloadUpdateHolder;
import app.update.holder.EmptyHolder;
import app.update.holder.ExpandCollapseHolder;
import app.update.holder.TitleHolder;
import app.update.tasks.AppUpdateDownloader;
import app.update.tasks.TypedPair;
import app.util2.AutoUpdateSettings;
import app.util2.DateUtils2;
import app.util2.ListUtils;
import app.util2.PrefsStore;
import app.download.manager.DownloadManager2;
import app.task.DownloadCallback;
import app.stat2.StatisticsManager;

import com.mobile.indiapp.bean.AppUpdateBean;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import com.gamefun.apk2v.R;

public class UpdateListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
	public Context context;
	public List<UpdateMessage> items;
	public LayoutInflater inflater;

	/**
	 * Added to every items index before it is passed to a notify call; items indices themselves
	 * never include it.
	 */
	public int offset = 0;

	// 自动更新提示的标识
	public boolean showAutoUpdateTip;
	/**
	 * Despite the name this holds bytes, hotSavedBytes plus incrementSavedBytes, and it is passed
	 * to the auto-update tip row.
	 */
	public long totalCount;

	public List<AppUpdateBean> topUpdates;
	public List<AppUpdateBean> otherUpdates;
	public List<AppUpdateBean> preDownloadList;

	// key为publishId
	public Map<String, Integer> publishIdPositions = new HashMap<>();
	/**
	 * While false, buildItems stops after three app rows in total across both update lists.
	 */
	public boolean expanded = false;

	/**
	 * Counts every update regardless of expansion; it decides whether the expander row exists and
	 * how many rows it reports as hidden.
	 */
	public final int getTotalUpdateCount() {
		int totalCount = 0;
		if(topUpdates != null) {
			totalCount += topUpdates.size();
		}

		if(otherUpdates != null) {
			totalCount += otherUpdates.size();
		}

		return totalCount;
	}

	/**
	 * Stores raw items indices without offset, so it must run after buildItems has finished,
	 * including the header insertion that shifts every app row down by one.
	 */
	public final void rebuildPositionMap() {
		publishIdPositions.clear();

		for(int i = 0, len = items.size(); i < len; i++) {
			UpdateMessage msg = items.get(i);
			Object payload = msg.payload;

			if(payload instanceof AppUpdateBean) {
				AppUpdateBean bean = (AppUpdateBean) payload;
				publishIdPositions.put(bean.getPublishId(), i);
			}
		}
	}

	public UpdateListAdapter(Context context, int offset) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);

		this.offset = offset;

		// show the auto update tip only when auto update is off and a day has passed since it was last shown
		int daysCount = DateUtils2.daysBetween(
				PrefsStore.getLongFromAppPrefs(this.context, "key_auto_update_tip_last_show_time", 0L)
				, System.currentTimeMillis());

		showAutoUpdateTip = !AutoUpdateSettings.isEnabled(this.context) && daysCount > 0;
	}

	// at most 3 apps are listed unless expanded
	public final void buildItems() {
		// A fresh list on every build, so rows from a previous summary or expansion state never
		// linger.
		items = new ArrayList<>();

		if(showAutoUpdateTip) {
			items.add(new UpdateMessage(5, null));
		}

		int visibleCount = 0;
		if(ListUtils.isListNotEmpty(topUpdates)) {
			for(AppUpdateBean bean : topUpdates) {
				// Silent pre-download beans get row type 8 and all others type 2; both bind
				// through DownloadUpdateHolder.
				int itemType = bean.isSilentPreDownload() ? 8 : 2;
				UpdateMessage msg = new UpdateMessage(itemType, bean);

				items.add(msg);
				visibleCount++;

				if(!expanded) {
					// visibleCount carries over into the second loop, so when collapsed with 2 top
					// and 5 other updates, only the first other update is added.
					if(visibleCount == 3) {
						break;
					}
				}
			}
		}

		// When collapsed and the top list already filled three rows, the other list is skipped
		// entirely.
		if(ListUtils.isListNotEmpty(otherUpdates) && (expanded || visibleCount < 3)) {
			for(AppUpdateBean bean : otherUpdates) {
				int itemType = bean.isSilentPreDownload() ? 8 : 2;
				UpdateMessage msg = new UpdateMessage(itemType, bean);

				items.add(msg);
				visibleCount++;

				if(!expanded) {
					if(visibleCount == 3) {
						break;
					}
				}
			}
		}

		// only more than 3 apps will we display expander
		if(getTotalUpdateCount() > 3) {
			items.add(new UpdateMessage(6, false)); 
		}

		// no update apps except for the tip
		if(items.size() == 1 && showAutoUpdateTip) {
			// A single row that is the tip means there are no app rows and no expander.
			items.clear();  
		}

		// show empty view if there is no update apps
		if(items.isEmpty()) {
			items.add(new UpdateMessage(4, null));
		} else {
			// or add a header view for it if not empty
			int index = showAutoUpdateTip ? 1 : 0;
			// The header goes after the tip when there is one. For example, a tip with five
			// updates collapsed gives types [5, 7, 2, 2, 2, 6].
			items.add(index, new UpdateMessage(7, null));
		}
	}

	/**
	 * A null summary keeps the previous lists and just rebuilds the rows from them.
	 */
	public void onUpdateEvent(UpdateSummary summary) {
		if(summary != null) {
			preDownloadList = summary.updates;
			topUpdates = summary.hotUpdates;
			otherUpdates = summary.incrementUpdates;

			List<AppUpdateBean> ignoredList = summary.ignoredUpdates;
			totalCount = summary.hotSavedBytes + summary.incrementSavedBytes;
		} 

		buildItems();
		notifyDataSetChanged();
		// Runs after notifyDataSetChanged; onBindViewHolder also writes positions as rows are
		// bound.
		rebuildPositionMap();
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Logs the shown event with type 5, then starts silent pre-downloads for the summary's full
	 * update list with source 1.
	 */
	public void reportShown() {
		String key = "10001";
		String statCode = "14_{type}_3_5_0".replace("{type}",  "5");
		StatisticsManager.getInstance().logEventWithExtras(key, statCode, null, null);

		if(preDownloadList != null && preDownloadList.size() > 0) {
			preDownloadSilently(preDownloadList, 1);
		}
	}

	/**
	 * A silent pre-download bean whose task exists in fake state 0 or 2 only gets the update
	 * animation and a stat. Every other bean goes through handleUpdateClick. A DownloadCallback is
	 * posted on the first result of 1, at most once per call.
	 */
	public void preDownloadSilently(List<AppUpdateBean> list, int source) {
		if(ListUtils.isListNotEmpty(list)) {
			boolean eventPosted = false;
			for(AppUpdateBean bean : list) {
				if(bean.isSilentPreDownload()) {
					DownloadTaskInfo info = DownloadManager2.getInstance().findTask(bean.getPublishId());
					if(info != null) {
						int fakeState = info.getForceRecAppFakeState();
						if(fakeState == 0 || fakeState == 2) {
							DownloadManager2.getInstance().startUpdateAnimation(info, bean, "3", -1);
							StatisticsManager.getInstance().logEvent("10001", "103_4_0_0_4");
							continue;
						}
					}
				}

				int result = AppUpdateDownloader.handleUpdateClick(context, bean, source, -1);
				// post the event only once
				if(!eventPosted && result == 1) {
					EventBus.getDefault().post(new DownloadCallback());
					eventPosted = true;
				}
			}
		}
	}

	public final int toAdapterPosition(int position) {
		return position + offset;
	}

	public final void bindTip(TitleHolder holder, int position) {
		UpdateMessage msg = items.get(position);

		// A non-String payload clears the title.
		if(msg.payload instanceof String) {
			holder.setTitle((String) msg.payload);
		} else {
			holder.setTitle(null);
		}
	}

	public void onTypedEvent(TypedPair event) {
		// Index 4 sets expansion from a boolean value and rebuilds every row. Index 3 removes the
		// tip row and keeps it out of later builds.
		switch(event.index) {
			case 4:
				boolean newState = (boolean) event.value;
				expanded = newState;

				if(expanded) {
					getItemCount();
					buildItems();
					notifyDataSetChanged();
					rebuildPositionMap();
				} else {
					getItemCount();
					buildItems();
					getItemCount();
					notifyDataSetChanged();
					rebuildPositionMap();
				}

				break;

			case 3:
				// After buildItems there is always at least one row, so index 0 exists; only a tip
				// row of type 5 is removed.
				if(items.get(0).type == 5) {
					items.remove(0);
					notifyItemRemoved(toAdapterPosition(0));
					rebuildPositionMap();
				}

				// Cleared even when the tip was not the first row, so later rebuilds leave it out.
				showAutoUpdateTip = false;
				break;
		}

	}

	public void refreshDownloadItem(DownloadTaskInfo task, int oldState) {
		// The task's unique id is looked up as a publish id key in the map.
		String pubId = task.getUniqueId();
		Integer index = publishIdPositions.get(pubId);

		// item find, we need to rebind it so update it using payload!
		if(index != null && (-1) != index) {
			// Passing the task as payload routes the rebind to the three-argument
			// onBindViewHolder, which only updates the download state.
			notifyItemChanged(toAdapterPosition(index), task);
		}
	}

	@Override
	public int getItemViewType(int position) {
		UpdateMessage item = items.get(position);

		if(item != null) {
			return item.type;
		}

		return -1;
	}

	@Override
	public int getItemCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		int viewType = getItemViewType(position);

		switch(viewType) {
			case 1:
				bindTip((TitleHolder) viewHolder, position);
				break;

			case 2:
			case 3:
			case 8:
				UpdateMessage msg = items.get(position);

				DownloadUpdateHolder updateHolder = (DownloadUpdateHolder) viewHolder;
				updateHolder.bind((AppUpdateBean) msg.payload, position);

				// Keeps the publish id map in step with the positions actually bound.
				publishIdPositions.put(((AppUpdateBean) msg.payload).getPublishId(), position);
				break;

			case 5:
				AutoUpdateTipHolder tipHolder = (AutoUpdateTipHolder) viewHolder;
				tipHolder.showAutoUpdateTip(totalCount);
				break;

			case 6:
				ExpandCollapseHolder expandHolder = (ExpandCollapseHolder) viewHolder;
				int totalCount = getTotalUpdateCount();

				// The second argument is the hidden count; with 5 updates it is 2.
				expandHolder.bind(expanded, totalCount - 3);
				break;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
		int itemType = getItemViewType(position);
		if(itemType != 2 && itemType != 3 &&
				itemType != 8) {
			// Non-app rows always get a full bind through the two-argument method.
			super.onBindViewHolder(viewHolder, position, payloads);
		} else {
			// a download task payload only refreshes the download state
			if (ListUtils.isListNotEmpty(payloads) && payloads.get(0) instanceof DownloadTaskInfo) {
				DownloadTaskInfo info = (DownloadTaskInfo) payloads.get(0); 
				((DownloadUpdateHolder) viewHolder).updateDownloadState(info, info.getState());
			} else {
				super.onBindViewHolder(viewHolder, position, payloads);
			}
		}
	}

	// 1: title, 2/3/8: app rows, 4: empty, 5: auto update tip, 6: expander, 7: list header
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
			case 1:
				return new TitleHolder(inflater.inflate(R.layout.item_title, parent, false));

			case 2:
			case 3:
			case 8:
				DownloadUpdateHolder downloadUpdateHolder = new DownloadUpdateHolder(
						inflater.inflate(R.layout.item_update_list, parent, false), viewType);

				return downloadUpdateHolder;

			case 4:
				return new EmptyHolder(inflater.inflate(R.layout.item_empty_3, parent, false));

			case 5:
				return new AutoUpdateTipHolder(inflater.inflate(R.layout.item_auto_update_tip, parent, false));

			case 6:
				return new ExpandCollapseHolder(inflater.inflate(R.layout.item_expand_collapse, parent, false)); 

			case 7:
				return new EmptyHolder(inflater.inflate(R.layout.item_empty_2, parent, false));

			default:
				// Unknown view types get a DownloadUpdateHolder over a bare View with type -1, so
				// creation never returns null.
				return new DownloadUpdateHolder(new View(context), -1);
		}
	}
}
