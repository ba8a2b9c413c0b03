package app.ui.widget.adapter;

/**
 * 单一item类型的布局与数据绑定
 */
public interface ItemViewDelegate<T> {

    /**
     * 返回item的布局id
     */
    int getItemViewLayoutId();

    /**
     * 判断该delegate是否处理此位置的数据
     */
    boolean isForViewType(T t, int position);

    /**
     * 将数据绑定到holder的控件
     */
    void convert(ItemViewHolder holder, T t, int position);
}
