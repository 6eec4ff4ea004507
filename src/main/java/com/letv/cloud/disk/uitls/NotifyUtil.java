/*
 * Posts and clears a single download notification that opens the main tab screen. setNotification
 * builds the base notice. showDownLoadNotification and clearNotification both use notification id
 * 0, so each new notice replaces the previous one and clearing removes whichever is shown.
 */
package com.letv.cloud.disk.uitls;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.letv.cloud.disk.activity.TabHostMainActivity;

public class NotifyUtil {

    /**
     * resId becomes the small icon. Sound and lights use system defaults, the LED is blue with a
     * 2000 ms on-time, and auto-cancel removes the notice when it is tapped.
     */
    public static Notification setNotification(Context context, int resId) {
        Notification noti = null;
        noti = new Notification(resId, "", System.currentTimeMillis());
        noti.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        noti.flags = Notification.FLAG_AUTO_CANCEL;
        noti.ledARGB = Color.BLUE;
        noti.ledOnMS = 2000;
        return noti;
    }

    /**
     * id is passed to setNotification as the icon resource, not used as the notification id.
     */
    public static void showDownLoadNotification(Context context, String title, String messageTitle, int id, String openFilePath) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent mIntent = new Intent(context, TabHostMainActivity.class);
        mIntent.putExtra("downLoadOpenFilePath", openFilePath);
        // CLEAR_TOP with SINGLE_TOP lets an existing main screen receive the file path instead of
        // a new copy being stacked.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent on every call and
        // replaces its file-path extra with the newest one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification noti = setNotification(context, id);
        noti.setLatestEventInfo(context, title, messageTitle, contentIntent);
        nm.notify(0, noti);
    }

    public static void clearNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(0);
    }
}
