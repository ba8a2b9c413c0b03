/*
 * Registers interest in an id while ignoring the result; it always allows notification and keeps
 * the id for getId.
 */
package app.detail.loader;

/**
 * Ignores results.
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
