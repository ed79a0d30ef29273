/*
 * Builds and posts a system notification through the application-wide context. On API 26 and later
 * the shared channel is created first. Each notification gets the next id from a counter, so a new
 * one never replaces an earlier one.
 */
package cn.valririo.www.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import cn.valririo.www.app.ManagerApp;

/** Posts a system notification; a null title shows the app's name. */
public class NotificationUtil {

    private static final String CHANNEL = "app_messages";
    /**
     * The shared counter behind the ids; show is synchronized, so two callers never take the same
     * id.
     */
    private static int nextId = 1;

    public static synchronized void show(String title, String content) {
        Context ctx = ManagerApp.getInstance();
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel whose id already exists does not add a second channel, so
            // repeating this on every call is harmless.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(ctx, CHANNEL);
        } else {
            builder = new Notification.Builder(ctx);
        }
        String t = title != null ? title : String.valueOf(ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()));
        // An app icon id of 0 means none is declared, so the platform info icon is used instead; a
        // notification cannot be posted without a small icon.
        builder.setSmallIcon(ctx.getApplicationInfo().icon != 0 ? ctx.getApplicationInfo().icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(t)
                .setContentText(content)
                .setAutoCancel(true);
        nm.notify(nextId++, builder.build());
    }
}
