/*
 * Plain holder for a position, page size, refresh, empty and error flags and a VideoControlView,
 * kept in a ViewModel so the values outlive configuration changes. None of them is observable, so
 * readers must call the getters.
 */
package app.viewmodel.state;

import androidx.lifecycle.ViewModel;

import app.video.control.VideoControlView;

public final class DialogStateViewModel extends ViewModel {

    /**
     * Starts at 0, and every flag starts false.
     */
    private  int position;

    public final void setPosition(int position) {
        this.position = position;
    }

    public final int getPosition() {
        return this.position;
    }

    private  boolean refreshing;

    public final void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    private  VideoControlView config;

    public final VideoControlView getConfig() {
        return this.config;
    }

    private  boolean empty;

    public final boolean isEmpty() {
        return this.empty;
    }

    public final boolean isRefreshing() {
        return this.refreshing;
    }

    private  boolean error;

    public final boolean isError() {
        return this.error;
    }

    public final void setEmpty(boolean empty) {
        this.empty = empty;
    }

    /**
     * Stays 3 until setPageSize is called.
     */
    private  int pageSize = 3;

    public final int getPageSize() {
        return this.pageSize;
    }

    public final void setError(boolean error) {
        this.error = error;
    }

    public final void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public final void setConfig(VideoControlView config) {
        this.config = config;
    }

}
