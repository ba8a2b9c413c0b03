/*
 * A RecyclerView adapter that hands layout choice and binding to delegates registered with
 * addItemViewDelegate. getItemViewType asks the manager which delegate claims the item.
 * onCreateViewHolder inflates that delegate's layout and attaches click listeners, and
 * onBindViewHolder forwards binding to the manager. Delegates must be registered before rows are
 * created, because onCreateViewHolder looks up a delegate for every view type. The
 * onViewHolderCreated and isEnabled hooks let subclasses adjust new holders and turn off row
 * clicks for a given view type.
 */
package app.ui.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 支持多个layoutId的adapter
 */

public class MultiTypeAdapter<T> extends RecyclerView.Adapter<ItemViewHolder> {

	public Context context;
	public ItemViewDelegateManager<T> delegateManager;
	public List<T> data;
	public OnItemClickListener2 onItemClickListener;

	public interface OnItemClickListener2 {
		void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

		boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
	}

	public MultiTypeAdapter(Context context, List<T> data) {
		this.context = context;
		this.data = data;
		delegateManager = new ItemViewDelegateManager<T>();
	}

	public void convert(ItemViewHolder holder, T item, int position) {
		delegateManager.convert(holder, item, position);
	}

	/**
	 * Subclasses can return false for a view type so its rows get no click listeners.
	 */
	public boolean isEnabled(int viewType) {
		return true;
	}

	public boolean hasDelegates() {
		return delegateManager.getItemViewDelegateCount() > 0;
	}

	/**
	 * 创建viewHolder之后进行操作
	 * 
	 * @param viewHolder
	 *            创建的viewHolder
	 * @param convertView
	 *            层级结构的根层
	 */
	public void onViewHolderCreated(ItemViewHolder viewHolder, View convertView) {

	}

	/**
	 * Listeners are attached only when a holder is created, and only if onItemClickListener is
	 * already set at that point. Setting the listener later does not affect holders that already
	 * exist.
	 */
	public void setListeners(final ViewGroup parent, final ItemViewHolder holder, int viewType) {
		if (!isEnabled(viewType))
			return;
		if (onItemClickListener == null) {
			return;
		}

		holder.getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					// The position is read at click time so it reflects moves. It can be
					// RecyclerView.NO_POSITION while an update is pending.
					int position = holder.getAdapterPosition();
					onItemClickListener.onItemClick(v, holder, position);
				}
			}
		});

		holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				if (onItemClickListener != null) {
					int position = holder.getAdapterPosition();
					return onItemClickListener.onItemLongClick(v, holder, position);
				}
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

	}

	@Override
	public int getItemViewType(int position) {

		// With no delegates, the default view type of 0 is returned.
		if (!hasDelegates()) {
			return super.getItemViewType(position);
		}
		// 根据delegate获取viewType
		return delegateManager.getItemViewType(data.get(position), position);
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// 根据type创建layoutId
		int layoutId = delegateManager.getItemViewDelegate(viewType).getItemViewLayoutId();
		// 生成holder
		ItemViewHolder holder = ItemViewHolder.create(context, parent, layoutId);
		// 创建holder中的成员变量之后操作
		onViewHolderCreated(holder, holder.getConvertView());
		// 设置监听
		setListeners(parent, holder, viewType);
		return holder;
	}

	@Override
	public void onBindViewHolder(ItemViewHolder holder, int position) {
		convert(holder, data.get(position), position);
	}

	@Override
	public int getItemCount() {
		// A null list counts as zero items.
		return data==null?0:data.size();
	}

	/**
	 * This only swaps the list reference; the RecyclerView must be told of the change separately.
	 */
	public void setData(List<T> data) {
		this.data = data;
	}

	public MultiTypeAdapter addItemViewDelegate(ItemViewDelegate<T> itemViewDelegate) {
		delegateManager.addDelegate(itemViewDelegate);
		return this;
	}

}
