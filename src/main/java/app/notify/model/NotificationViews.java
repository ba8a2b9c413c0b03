/*
 * Pairs the collapsed and expanded RemoteViews; buildViews leaves largeView null before Jelly
 * Bean.
 */
package app.notify.model;

import android.widget.RemoteViews;

public class NotificationViews {
    public RemoteViews smallView;
    public RemoteViews largeView;
}
