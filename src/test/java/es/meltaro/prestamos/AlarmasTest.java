/*
 * Robolectric tests of the due-date alarms. One test saves a loan through the real NuevoPrestamo
 * form, fires the recorded alarm by hand, and follows the resulting notification into Detalle. The
 * other test stores loans directly, sends BOOT_COMPLETED, and checks which alarms are set again.
 * ShadowAlarmManager only records alarms and never fires them, so each test triggers or inspects
 * them itself.
 */
package es.meltaro.prestamos;

import static es.meltaro.prestamos.TestData.DIA;
import static es.meltaro.prestamos.TestData.alTocar;
import static es.meltaro.prestamos.TestData.elegirFecha;
import static es.meltaro.prestamos.TestData.guardar;
import static es.meltaro.prestamos.TestData.prestamo;
import static es.meltaro.prestamos.TestData.pulsar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import es.meltaro.prestamos.models.Categoria;
import es.meltaro.prestamos.models.Prestamo;
import es.meltaro.prestamos.models.PrestamosArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AlarmasTest {

    Context context = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application's AlarmManager. It records each alarm set, which lets the tests
     * read the next one and its PendingIntent.
     */
    ShadowAlarmManager alarmas = shadowOf(context.getSystemService(AlarmManager.class));

    static void nuevoPrestamo(String titulo) {
        // setup drives create, start and resume, so the form's views exist before they are filled.
        NuevoPrestamo form = Robolectric.buildActivity(NuevoPrestamo.class).setup().get();
        ((EditText) form.findViewById(R.id.nombre)).setText("Luis");
        ((EditText) form.findViewById(R.id.titulo)).setText(titulo);
        // Called like the save button's click handler, with no view.
        form.guardar(null);
    }

    /** The due alarm posts the notification; opening it shows Detalle's overdue dialog. */
    @Test
    public void dueAlarmNotifiesAndOpensDetail() throws Exception {
        // Starts from no stored loans, so the loan saved next is the only key read below.
        guardar();
        nuevoPrestamo("Taladro");
        long id = PrestamosArray.prestamos.keySet().iterator().next();

        // Sends the alarm's PendingIntent as if the alarm had gone off. Idling the main looper
        // then delivers the broadcast before the notification is read.
        alarmas.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The notification is looked up under the loan id cast to int.
        Notification aviso = shadowOf(context.getSystemService(NotificationManager.class)).getNotification((int) id);
        assertEquals(context.getString(R.string.vencido) + "Taladro", shadowOf(aviso).getContentText());
        // Saving a second loan must not cancel the first loan's notification intent.
        nuevoPrestamo("Sierra");
        assertFalse(shadowOf(aviso.contentIntent).isCanceled());

        // Empties the in-memory map, so the loan Detalle shows can only come from what was saved.
        PrestamosArray.prestamos = new HashMap<>();
        // The content intent may carry a stack of intents. The last one is the one that opens
        // Detalle.
        Intent[] pila = shadowOf(aviso.contentIntent).getSavedIntents();
        Detalle detalle = Robolectric.buildActivity(Detalle.class, pila[pila.length - 1]).setup().get();
        assertEquals("Taladro", detalle.mPrestamo.getTitulo());
        // Answering the overdue dialog with the negative button leaves Detalle with buttonD
        // visible, so a new date can be picked.
        pulsar(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, detalle.findViewById(R.id.buttonD).getVisibility());

        elegirFecha(detalle, 2031, Calendar.JULY, 1, 10, 0);
        detalle.guardar(null);
        // Compared in whole minutes, so any seconds or milliseconds in the stored date are
        // ignored.
        assertEquals(new GregorianCalendar(2031, Calendar.JULY, 1, 10, 0).getTimeInMillis() / 60000,
                PrestamosArray.prestamos.get(id).getFechaDevolucion().getTime() / 60000);
    }

    /** After a reboot, only loans not returned and not yet due get their alarm again. */
    @Test
    public void rebootSetsPendingAlarmsAgain() {
        // The four loans are due in one day, overdue by one day, returned, and due in two days.
        guardar(prestamo(1000, Prestamo.ME_DEBEN, Categoria.LIBRO, "Pendiente", false, DIA),
                prestamo(2000, Prestamo.DEBO, Categoria.LIBRO, "Vencido", false, -DIA),
                prestamo(3000, Prestamo.DEBO, Categoria.LIBRO, "Devuelto", true, DIA),
                prestamo(4000, Prestamo.DEBO, Categoria.LIBRO, "Otro", false, 2 * DIA));
        long vence = PrestamosArray.prestamos.get(1000L).getFechaDevolucion().getTime();

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Two alarms, for 1000 and 4000: loan 2000 is already past due and loan 3000 is returned.
        assertEquals(2, alarmas.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarma : alarmas.getScheduledAlarms()) {
            // Each rescheduled alarm's PendingIntent must still be live.
            assertFalse(shadowOf(alTocar(alarma)).isCanceled());
        }
        // The next alarm is the earliest one, loan 1000 due in one day, ahead of 4000 at two days.
        assertEquals(vence, alarmas.getNextScheduledAlarm().triggerAtTime);
    }
}
