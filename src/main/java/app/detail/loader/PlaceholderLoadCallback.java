package app.detail.loader;

/**
 * Ignores results. Because canNotify is always true, the offline and failure paths report it as
 * successful.
 */
public class PlaceholderLoadCallback implements AppDetailLoader.LoadCallback {

    public String id;

    public PlaceholderLoadCallback(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public void onDetailLoaded(String id, boolean isSuccess) {}

    @Override
    public boolean canNotify() {
        return true;
    }
}
