package app.detail.item;

/**
 * The pull header of {@link com.mobile.indiapp.appdetail.widget.PullRecyclerView}: takes the drag distance while the list
 * sits at its top and springs back on release.
 */
public interface PullHeader extends HeaderItem {

    void onPull(float delta);

    void onRelease();

    float getPullDistance();

    void onScroll(float delta);

    boolean isAtTop();

    default boolean canPull() {
        return isAtTop();
    }

    default void onScrollStateChanged(int state) {
    }
}
