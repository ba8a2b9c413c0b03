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
 * Holds a prepared notification plus the title, text, duration and actions shown in the heads-up
 * overlay. The fields are mirrored from the builder.
 */
public class HeadsUpItem {
    /**
     * Each override of a superclass setter is routed to a named setter. This means calls made
     * through the base type still update the mirrored HeadsUpItem fields. The named setters must
     * call super, not this, or the pair would recurse forever.
     */
    public static class HeadsUpBuilder extends Builder {

        public HeadsUpItem headsUp;

        /**
         * Shared by reference with the built item, so actions added after buildHeadsUp still show
         * up in its list.
         */
        public List<Action> actionList = new ArrayList<>();

        @Override
        public Builder b(CharSequence sequence) {
            return setTitle(sequence);
        }

        @Override
        public Builder c(boolean flag) {
            return setLocalOnly(flag);
        }

        @Override
        public Builder d(boolean flag) {
            return setAutoCancel(flag);
        }

        public HeadsUpBuilder(Context context) {
            super(context);
            // The item is created up front so setters can mirror values into it before anything is
            // built.
            headsUp = new HeadsUpItem(context);
        }

        @Override
        public Builder e(int duration) {
            return  setDuration(duration);
        }

        /**
         * Returns null if the build fails.
         */
        public static Notification buildNotification(HeadsUpBuilder builder) {
            return builder.finishNotification();
        }

        @Override
        public Builder a(int icon, CharSequence sequence, PendingIntent pendingIntent) {
            return addAction(icon, sequence, pendingIntent);
        }

        @Override
        public Builder b(PendingIntent pendingIntent) {
            return setContentIntent(pendingIntent);
        }

        @Override
        public Builder c(int color) {
            return setColor(color);
        }

        @Override
        public Builder d(int visibility) {
            return setVisibility(visibility);
        }

        public HeadsUpBuilder setDuration(int duration) {
            headsUp.setDuration(duration);
            return this;
        }

        @Override
        public Builder a(boolean flag) {
            return setShowWhen(flag);
        }

        @Override
        public Builder b(String s) {
            return setCategory(s);
        }

        @Override
        public Builder c(CharSequence sequence) {
            return setSubText(sequence);
        }

        /**
         * Applies the stored duration, then makes the same call as resetFlags(0) before building.
         * Any Throwable is printed and null is returned, so callers must handle null.
         */
        public final Notification finishNotification() {
            try {
                super.e(headsUp.getDuration());
                super.b(0);
                return a();
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
            return null;
        }

        @Override
        public Builder a(int n) {
            return setNumber(n);
        }

        /**
         * Builds the notification, then attaches the action list and this builder to the item. It
         * returns null if any step throws. The item's buildNotification only works after this has
         * attached the builder.
         */
        public HeadsUpItem buildHeadsUp() {
            try {
                headsUp.setNotification(a());
                headsUp.setActions(actionList);
                attachBuilder(headsUp, this);
                return headsUp;
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
            return null;
        }

        @Override
        public Builder b(boolean flag) {
            return setOnlyAlertOnce(flag);
        }

        @Override
        public Builder a(PendingIntent pendingIntent) {
            return setFullScreenIntent(pendingIntent);
        }

        /**
         * Kept on the item as well as passed on, because the overlay reads the title from the
         * item.
         */
        public HeadsUpBuilder setTitle(CharSequence title) {
            headsUp.setTitle(title);
            super.b(title);
            return this;
        }

        @Override
        public Builder a(CharSequence sequence) {
            return setContentText(sequence);
        }
        @Override
        public Builder a(Uri uri) {
            return setSound(uri);
        }

        public HeadsUpBuilder resetFlags(int flags) {
            super.b(flags);
            return this;
        }

        public HeadsUpBuilder setAutoCancel(boolean autoClear) {
            super.d(autoClear);
            return this;
        }

        @Override
        public Builder a(Style style) {
            return setStyle(style);
        }

        public HeadsUpBuilder setContentIntent(PendingIntent contentIntent) {
            super.b(contentIntent);
            return this;
        }

        public HeadsUpBuilder setVisibility(int visibility) {
            super.d(visibility);
            return this;
        }

        @Override
        public Builder a(long n) {
            return setWhen(n);
        }

        public HeadsUpBuilder setCategory(String category) {
            super.b(category);
            return this;
        }

        public HeadsUpBuilder setColor(int n) {
            super.c(n);
            return this;
        }

        /**
         * Kept on the item as well as passed on, because the overlay reads the text from the item.
         */
        public HeadsUpBuilder setContentText(CharSequence text) {
            headsUp.setText(text);
            super.a(text);
            return this;
        }

        public HeadsUpBuilder setOnlyAlertOnce(boolean nOnce) {
            super.b(nOnce);
            return this;
        }

        public HeadsUpBuilder setSubText(CharSequence text) {
            super.c(text);
            return this;
        }

        public HeadsUpBuilder setLocalOnly(boolean localOnly) {
            super.c(localOnly);
            return this;
        }

        /**
         * Recorded locally as well as passed on, because the item exposes actions only through
         * this list.
         */
        public HeadsUpBuilder addAction(int icon, CharSequence title, PendingIntent intent) {
            Action action = new Action(icon, title, intent);
            actionList.add(action);
            super.a(icon, title, intent);
            return this;
        }

        public HeadsUpBuilder setShowWhen(boolean showWhen) {
            super.a(showWhen);
            return this;
        }

        public HeadsUpBuilder setNumber(int number) {
            super.a(number);
            return this;
        }

        public HeadsUpBuilder setWhen(long when) {
            super.a(when);
            return this;
        }

        public HeadsUpBuilder setFullScreenIntent(PendingIntent intent) {
            super.a(intent);
            return this;
        }

        public HeadsUpBuilder setSound(Uri sound) {
            super.a(sound);
            return this;
        }

        public HeadsUpBuilder setStyle(Style style) {
            super.a(style);
            return this;
        }

    }

    public int duration;
    public int notificationId;
    public CharSequence title;
    public CharSequence text;
    public HeadsUpBuilder builder;

    public Notification notification;
    public List<Action> actions;
    public boolean pinned = false;
    public View contentView;

    /**
     * Defaults are 4 for the timeout, not shown, and swipeable. Swipeable matters because the
     * manager skips swipeable items that have no content view.
     */
    public long timeout = 4;
    public boolean shown = false;
    public boolean swipeable = true;
    public boolean expanded;

    public static void attachBuilder(HeadsUpItem headsUp, HeadsUpBuilder headsUpBuilder) {
        headsUp.setBuilder(headsUpBuilder);
    }

    /**
     * The context is not used.
     */
    public HeadsUpItem(Context context) {
    }

    public void setDuration(int duration) {
        this.duration = duration;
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

    public int getDuration() {
        return duration;
    }

    public CharSequence getText() {
        return text;
    }

    public Notification getNotification() {
        return notification;
    }

    /**
     * Builds through the attached builder, which stays null until buildHeadsUp has run.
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
