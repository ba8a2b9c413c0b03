package app.home.list;

/**
 * banner行为监听
 */
public interface OnBannerActionListener {

    /**
     * 点击事件
     */
    void onItemAction(int position, int natId, boolean isUrl);

    /**
     * 切换事件
     */
    void onItemSelected(int position, boolean isAutoPlay);
}
