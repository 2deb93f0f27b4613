/*
 * Broadcast receiver that posts the Notification carried in the intent under the carried int id.
 * It first reads the "PRESTAMOS" preferences and stops there when notifications are switched off.
 */
package es.meltaro.prestamos.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of the due-date alarms: posts the prebuilt notification under its id, unless the drawer's
 * switch stored "false" under "notificaciones".
 */
public class NotificationPublisher extends BroadcastReceiver {

    /**
     * Extra keys that the alarm's sender must fill. PrincipalTabsTest builds such an intent by
     * hand.
     */
    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing key reads as "true", so notifications stay on until the switch stores
        // something else.
        String notificaciones = context.getSharedPreferences("PRESTAMOS", Context.MODE_PRIVATE)
                .getString("notificaciones", "true");
        // Uses contains, not equals, so any stored value with "false" in it stops posting.
        if (notificaciones.contains("false"))
            return;

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        // Without the id extra the notification is posted under 0. A later notify with the same id
        // replaces the earlier one.
        notificationManager.notify(intent.getIntExtra(NOTIFICATION_ID, 0), notification);
    }
}
