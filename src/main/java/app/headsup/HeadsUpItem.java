/*
 * HeadsUpBuilder wraps the compat notification builder: each setter forwards to the base, and the
 * title, text, icon and action setters also copy their values into the HeadsUpItem it creates up
 * front. buildHeadsUp builds the notification, hands the item the action list and links the
 * builder back, so the item can later rebuild through buildNotification. The item also carries
 * display state the manager reads: its id, content view and the pinned and swipeable flags.
 */
package app.headsup;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import androidx.core.app.NotificationCompat.Action;
import androidx.core.app.NotificationCompat.Builder;
import androidx.core.app.NotificationCompat.Style;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a prepared notification plus the title, text, small icon and actions shown in the heads-up
 * overlay. The fields are mirrored from the builder.
 */
public class HeadsUpItem {
    /**
     * The setters override the builder's own, and the builder's title and small icon setters are
     * routed to setTitle and setIcon, so calls made through the base type still update the
     * mirrored HeadsUpItem fields. The named setters must call super, not this, or the pair would
     * recurse forever.
     */
    public static class HeadsUpBuilder extends Builder {

        /**
         * Made in the constructor; every buildHeadsUp call fills and returns this same object.
         */
        public HeadsUpItem headsUp;

        /**
         * Records only actions added through the three-argument addAction below; other base
         * overloads bypass it.
         */
        public List<Action> actionList = new ArrayList<>();




        public HeadsUpBuilder(Context context) {
            super(context);
            headsUp = new HeadsUpItem(context);
        }


        /**
         * Result is null when building fails.
         */
        public static Notification buildNotification(HeadsUpBuilder builder) {
            return builder.finishNotification();
        }





        /**
         * Returns this builder; declared as the base type to match the overridden signature.
         */
        @Override
        public Builder setContentTitle(CharSequence sequence) {
            return setTitle(sequence);
        }

        @Override
        public Builder setSmallIcon(int icon) {
            // Unlike the base setter, this only records the icon on the item.
            return setIcon(icon);
        }

        public HeadsUpBuilder setIcon(int icon) {
            headsUp.setSmallIcon(icon);
            // The icon reaches the base builder only in finishNotification.
            return this;
        }




        /**
         * Applies the stored small icon, then makes the same call as resetFlags(0) before building.
         * Any Throwable is printed and null is returned, so callers must handle null.
         */
        public final Notification finishNotification() {
            try {
                // super calls skip this class's overrides, so this does not route back into
                // setIcon.
                super.setSmallIcon(headsUp.getSmallIcon());
                super.setDefaults(0);
                return build();
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
            return null;
        }


        public HeadsUpItem buildHeadsUp() {
            try {
                headsUp.setNotification(build());
                // Hands over the live list, not a copy, so later addAction calls show up on the
                // item.
                headsUp.setActions(actionList);
                // The back-reference lets HeadsUpItem.buildNotification rebuild later.
                attachBuilder(headsUp, this);
                return headsUp;
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
            return null;
        }

        public HeadsUpBuilder setTitle(CharSequence title) {
            headsUp.setTitle(title);
            super.setContentTitle(title);
            return this;
        }

        public HeadsUpBuilder resetFlags(int flags) {
            // Sets the base builder's defaults bitmask, not Notification flags.
            super.setDefaults(flags);
            return this;
        }

        /**
         * These overloads narrow the return type so chains keep HeadsUpBuilder methods in reach.
         */
        public HeadsUpBuilder setAutoCancel(boolean autoClear) {
            super.setAutoCancel(autoClear);
            return this;
        }


        public HeadsUpBuilder setContentIntent(PendingIntent contentIntent) {
            super.setContentIntent(contentIntent);
            return this;
        }

        public HeadsUpBuilder setVisibility(int visibility) {
            super.setVisibility(visibility);
            return this;
        }


        public HeadsUpBuilder setCategory(String category) {
            super.setCategory(category);
            return this;
        }

        public HeadsUpBuilder setColor(int n) {
            super.setColor(n);
            return this;
        }

        public HeadsUpBuilder setContentText(CharSequence text) {
            // Mirrored onto the item like the title.
            headsUp.setText(text);
            super.setContentText(text);
            return this;
        }

        public HeadsUpBuilder setOnlyAlertOnce(boolean nOnce) {
            super.setOnlyAlertOnce(nOnce);
            return this;
        }

        public HeadsUpBuilder setSubText(CharSequence text) {
            super.setSubText(text);
            return this;
        }

        public HeadsUpBuilder setLocalOnly(boolean localOnly) {
            super.setLocalOnly(localOnly);
            return this;
        }

        public HeadsUpBuilder addAction(int icon, CharSequence title, PendingIntent intent) {
            // Kept locally as well, so getActions on the item can list it.
            Action action = new Action(icon, title, intent);
            actionList.add(action);
            super.addAction(icon, title, intent);
            return this;
        }

        public HeadsUpBuilder setShowWhen(boolean showWhen) {
            super.setShowWhen(showWhen);
            return this;
        }

        public HeadsUpBuilder setNumber(int number) {
            super.setNumber(number);
            return this;
        }

        public HeadsUpBuilder setWhen(long when) {
            super.setWhen(when);
            return this;
        }

        public HeadsUpBuilder setFullScreenIntent(PendingIntent intent) {
            // Always passes true as the high-priority argument.
            super.setFullScreenIntent(intent, true);
            return this;
        }

        public HeadsUpBuilder setSound(Uri sound) {
            super.setSound(sound);
            return this;
        }

        public HeadsUpBuilder setStyle(Style style) {
            super.setStyle(style);
            return this;
        }

    }

    public int smallIcon;
    /**
     * Key the manager uses to replace queued items; left at 0, all unnumbered items share one key.
     */
    public int notificationId;
    public CharSequence title;
    public CharSequence text;
    public HeadsUpBuilder builder;

    public Notification notification;
    /**
     * Same list object as the builder's actionList once buildHeadsUp runs.
     */
    public List<Action> actions;
    public boolean pinned = false;
    public View contentView;

    public long timeout = 4;
    public boolean shown = false;
    /**
     * On by default, which matters to the manager's Lollipop skip rule.
     */
    public boolean swipeable = true;
    public boolean expanded;

    public static void attachBuilder(HeadsUpItem headsUp, HeadsUpBuilder headsUpBuilder) {
        headsUp.setBuilder(headsUpBuilder);
    }

    /**
     * The context is not used; all fields start at their defaults.
     */
    public HeadsUpItem(Context context) {
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public HeadsUpBuilder getBuilder() {
        return builder;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public void setNotificationId(int id) {
        this.notificationId = id;
    }

    public List<Action> getActions() {
        return actions;
    }

    public void setActions(List<Action> actions) {
        this.actions = actions;
    }

    public final void setBuilder(HeadsUpBuilder builder) {
        this.builder = builder;
    }

    public int getNotificationId() {
        return  notificationId;
    }

    public View getContentView() {
        return contentView;
    }

    public long getTimeout() {
        return timeout;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public CharSequence getText() {
        return text;
    }

    public Notification getNotification() {
        return notification;
    }

    /**
     * Needs a builder attached via buildHeadsUp or setBuilder first; each call rebuilds from the
     * builder's current state and may return null.
     */
    public Notification buildNotification() {
        return HeadsUpBuilder.buildNotification(getBuilder());
    }

    public CharSequence getTitle() {
        return title;
    }

    public boolean isSwipeable() {
        return  swipeable;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isShown() {
        return shown;
    }
}
