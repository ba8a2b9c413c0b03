package app.ui.widget.adapter;

import b.e.h_2;

/**
 * 该类实现getItemViewType,convert,将具体的操作转移至Delegate类中
 */
public class ItemViewDelegateManager<T> {

	public h_2<ItemViewDelegate<T>> delegates = new h_2<ItemViewDelegate<T>>();

	public int getItemViewDelegateCount() {
		return delegates.c();
	}

	/**
	 * The view type is the delegate count before adding, so the first delegate gets 0. A null
	 * delegate is skipped and takes no type.
	 */
	public ItemViewDelegateManager<T> addDelegate(ItemViewDelegate<T> delegate) {
		int viewType = delegates.c();
		if (delegate != null) {
			delegates.c(viewType, delegate);
		}
		return this;
	}

	public int getItemViewType(T item, int position) {
		int delegatesCount = delegates.c();
		// Searches from the last added delegate, so later delegates take precedence for the view
		// type.
		for (int i = delegatesCount  - 1; i >= 0; i--) {
			ItemViewDelegate<T> delegate = delegates.e(i);
			if (delegate.isForViewType(item, position)) {
				return delegates.c(i);
			}
		}
		// Every item must match some delegate, otherwise this throws.
		throw new IllegalArgumentException(
				"No ItemViewDelegate added that matches position=" + position + " in data source");
	}

	public void convert(ItemViewHolder holder, T item, int position) {
		int delegatesCount = delegates.c();
		// Binding uses the first delegate that accepts the item.
		for (int i = 0; i < delegatesCount; i++) {
			ItemViewDelegate<T> delegate = delegates.e(i);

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
		return delegates.a(viewType);
	}

}
