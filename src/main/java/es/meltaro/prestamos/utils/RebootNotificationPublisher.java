/*
 * On a reboot broadcast, reloads the stored loans and handles each one that is not returned and
 * whose due date is still ahead. For each such loan it builds a reminder notification and sets an
 * alarm that hands the notification to NotificationPublisher at the due time. Tapping the
 * notification opens Detalle for that loan, with a back stack built from Detalle's declared
 * parents.
 */
package es.meltaro.prestamos.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import es.meltaro.prestamos.Detalle;
import es.meltaro.prestamos.R;
import es.meltaro.prestamos.models.Prestamo;
import es.meltaro.prestamos.models.PrestamosArray;

import java.util.Collection;
import java.util.Date;

public class RebootNotificationPublisher extends BroadcastReceiver {


    // Vuelve a programar las alarmas de los préstamos pendientes tras el reinicio
    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            // Waits 10 seconds on the receiver's thread before loading anything.
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Uses the Context overload because a receiver has no Activity. This replaces any map
        // already in memory.
        PrestamosArray.cargarPrestamos(context);

        Collection<Prestamo> prestamos =  PrestamosArray.prestamos.values();

        for (Prestamo prestamo : prestamos) {
            // Past due dates get no alarm, and a null due date would throw NullPointerException
            // here.
            if (prestamo.getFechaDevolucion().getTime() > new Date().getTime()){
                if(!prestamo.isDevuleto()){
                    // The notification is built now, with the current title, and carried inside
                    // the alarm intent, so its text stays fixed until the alarm fires.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    builder.setAutoCancel(true);
                    builder.setContentTitle(context.getString(R.string.app_name));
                    builder.setContentText(context.getString(R.string.vencido)+prestamo.getTitulo());
                    builder.setSmallIcon(R.drawable.appiconmainsmall);
                    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    builder.setSound(alarmSound);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    Intent resultIntent = new Intent(context, Detalle.class);
                    resultIntent.putExtra("prestamoId",prestamo.getId());
                    resultIntent.putExtra("replanificar",true); //Indicamos que queremos el dialog para recalcular alarma
                    stackBuilder.addParentStack(Detalle.class);
                    stackBuilder.addNextIntent(resultIntent);
                    // FLAG_CANCEL_CURRENT drops any earlier PendingIntent that uses the same loan
                    // id as its request code, so the notification opens with these extras.
                    PendingIntent resultPendingIntent =
                            stackBuilder.getPendingIntent(
                                    (int)prestamo.getId(),
                                    PendingIntent.FLAG_CANCEL_CURRENT
                            );
                    builder.setContentIntent(resultPendingIntent);
                    Intent notificationIntent = new Intent(context, NotificationPublisher.class);
                    notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, builder.build());
                    // The loan id, cast to int, serves as notification id and as both request codes.
                    // Each loan therefore has its own alarm, and running this again replaces it
                    // instead of adding another.
                    notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, (int)prestamo.getId());
                    // FLAG_UPDATE_CURRENT keeps the existing PendingIntent but swaps in the new
                    // extras, including the newly built notification.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int)prestamo.getId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    long futureInMillis = prestamo.getFechaDevolucion().getTime();
                    AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                    // RTC fires at the due wall-clock time but does not wake a sleeping device, so
                    // the alarm goes off when the device next wakes.
                    alarmManager.set(AlarmManager.RTC, futureInMillis, pendingIntent);
                }


            }
        }


    }
}
