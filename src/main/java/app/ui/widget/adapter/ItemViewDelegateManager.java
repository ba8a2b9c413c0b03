/*
 * Keeps the registered delegates keyed by view type and sends type lookups and binding to a
 * delegate that claims the item. View types are simply registration indexes.
 */
package app.ui.widget.adapter;

import androidx.collection.SparseArrayCompat;

/**
 * 该类实现getItemViewType,convert,将具体的操作转移至Delegate类中
 */
public class ItemViewDelegateManager<T> {

	public SparseArrayCompat<ItemViewDelegate<T>> delegates = new SparseArrayCompat<ItemViewDelegate<T>>();

	public int getItemViewDelegateCount() {
		return delegates.size();
	}

	public ItemViewDelegateManager<T> addDelegate(ItemViewDelegate<T> delegate) {
		// The view type is the count before insertion, so the first delegate gets 0 and the next
		// gets 1. A null delegate is skipped and does not use up a type.
		int viewType = delegates.size();
		if (delegate != null) {
			delegates.put(viewType, delegate);
		}
		return this;
	}

	public int getItemViewType(T item, int position) {
		int delegatesCount = delegates.size();
		// The search runs from the newest delegate to the oldest, so a later delegate that also
		// matches decides the view type.
		for (int i = delegatesCount  - 1; i >= 0; i--) {
			ItemViewDelegate<T> delegate = delegates.valueAt(i);
			if (delegate.isForViewType(item, position)) {
				return delegates.keyAt(i);
			}
		}
		throw new IllegalArgumentException(
				"No ItemViewDelegate added that matches position=" + position + " in data source");
	}

	public void convert(ItemViewHolder holder, T item, int position) {
		int delegatesCount = delegates.size();
		// Binding searches from the oldest delegate to the newest and uses the first one that
		// matches.
		for (int i = 0; i < delegatesCount; i++) {
			ItemViewDelegate<T> delegate = delegates.valueAt(i);

			if (delegate.isForViewType(item, position)) {
				delegate.convert(holder, item, position);
				return;
			}
		}
		throw new IllegalArgumentException(
				"No ItemViewDelegateManager added that matches position=" + position + " in data source");
	}

	/**
	 * 返回viewType对应的delegate
	 */
	public ItemViewDelegate getItemViewDelegate(int viewType) {
		return delegates.get(viewType);
	}

}
