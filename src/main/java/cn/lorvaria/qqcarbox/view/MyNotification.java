/*
 * Wraps one Notification, posted under a fixed id, with a custom RemoteViews layout showing an
 * icon, title, progress bar and percent. showCustomizeNotification must come first because it sets
 * the layout that every repost inflates. Each later change stores its value and reposts the whole
 * notification, replacing the earlier one.
 */
package cn.lorvaria.qqcarbox.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

import cn.lorvaria.qqcarbox.R;

/** A download notification showing a title, a progress bar and a percent text. */
public class MyNotification {

    /**
     * Public, so callers can change it directly; their changes appear on the next post.
     */
    public Notification notification = new Notification();
    private final Context context;
    private final NotificationManager manager;
    private final int id;
    private int layout;
    private String title;
    private int progress;

    public MyNotification(Context context, PendingIntent contentIntent, int id) {
        this.context = context;
        this.id = id;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification.contentIntent = contentIntent;
        // Tapping the notification dismisses it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
    }

    public void showCustomizeNotification(int icon, String title, int layout) {
        this.layout = layout;
        this.title = title;
        notification.icon = icon;
        notification.tickerText = title;
        notification.when = System.currentTimeMillis();
        post();
    }

    public void changeProgressStatus(int percent) {
        // percent is used as given against a maximum of 100.
        progress = percent;
        post();
    }

    public void changeNotificationText(String text) {
        title = text;
        post();
    }

    public void changeContentIntent(PendingIntent contentIntent) {
        notification.contentIntent = contentIntent;
        post();
    }

    // Builds fresh RemoteViews from the current state and (re)posts the notification.
    private void post() {
        // A fresh RemoteViews is built on each post, so it reflects only the current state.
        RemoteViews views = new RemoteViews(context.getPackageName(), layout);
        views.setImageViewResource(R.id.notification_icon, notification.icon);
        views.setTextViewText(R.id.notification_title, title);
        views.setProgressBar(R.id.notification_progress, 100, progress, false);
        // progress 42 fills 42 of 100 and shows "42%".
        views.setTextViewText(R.id.notification_percent, progress + "%");
        notification.contentView = views;
        // Reusing the same id updates the shown notification instead of adding a new one.
        manager.notify(id, notification);
    }
}
