/*
 * Mutable holder for everything needed to post one notification: id, texts, bitmaps, flags and the
 * PendingIntents for the body and for the small and large view buttons; style and priority default
 * to 0.
 */
package app.notify.model;

import android.app.PendingIntent;
import android.graphics.Bitmap;

public class NotificationData {

    public int id;
    public CharSequence title;
    public CharSequence tickerTitle;
    public CharSequence content;
    public Bitmap bigPicture;
    public Bitmap largeIcon;
    public int style = 0;
    public int priority = 0;
    public PendingIntent contentIntent;
    public PendingIntent downloadIntent;

    public PendingIntent smallViewIntent;
    public PendingIntent largeViewIntent;

    public boolean autoCancel;
    /**
     * Set from the summary's priority, which equals the number of pending updates.
     */
    public int updateCount;
    public int color;
    public int visibility;

    public boolean hasBigPicture() {
        return bigPicture != null;
    }

    @Override
    public String toString() {
        return String.format("id:%d, style:%d, priority:%d, title:%s, content:%s, tickerTitle:%s",
                id, style, priority, title, content, tickerTitle);
    }
}
