/*
 * Robolectric tests of the loan detail screen and of long presses on the card lists. Results are
 * read from PrestamosArray.prestamos, the stored preferences and Robolectric shadows. abrir stores
 * one loan and opens Detalle with only its "prestamoId". pulsar answers whatever dialog the
 * previous step left open, so each action must come before its answer.
 */
package es.meltaro.prestamos;

import static es.meltaro.prestamos.TestData.DIA;
import static es.meltaro.prestamos.TestData.alTocar;
import static es.meltaro.prestamos.TestData.captura;
import static es.meltaro.prestamos.TestData.foto;
import static es.meltaro.prestamos.TestData.guardar;
import static es.meltaro.prestamos.TestData.pagina;
import static es.meltaro.prestamos.TestData.prestamo;
import static es.meltaro.prestamos.TestData.pulsar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import es.meltaro.prestamos.models.Categoria;
import es.meltaro.prestamos.models.Prestamo;
import es.meltaro.prestamos.models.PrestamosArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetalleTest {

    /**
     * Shared id, so each test can find its loan in PrestamosArray.prestamos after saving.
     */
    static final long ID = 1000;

    Detalle abrir(Prestamo prestamo) {
        // The loan must be stored before Detalle starts, because the activity is given only its
        // id.
        guardar(prestamo);
        Intent intent = new Intent().putExtra("prestamoId", prestamo.getId());
        return Robolectric.buildActivity(Detalle.class, intent).setup().get();
    }

    /** Long-presses the first card of a page and answers the dialog. */
    static void pulsacionLarga(FragmentActivity activity, int pagina, int boton) {
        ((RecyclerView) pagina(activity, pagina).findViewById(R.id.my_recycler_view)).getChildAt(0).performLongClick();
        // Only one card per page exists in these tests, so child 0 is the loan under test. The
        // long press opens the dialog that the button then answers.
        pulsar(boton);
    }

    /** Modify, then save, stores the changes, keeps the due date, reschedules and toasts. */
    @Test
    public void editKeepsTheDueDate() {
        // Due three days ahead, so the alarm set again on save is still in the future.
        Detalle detalle = abrir(prestamo(ID, Prestamo.ME_DEBEN, Categoria.ROPA, "Chaqueta", false, 3 * DIA));
        long vence = detalle.mPrestamo.getFechaDevolucion().getTime();
        // Modify switches Detalle to edit mode: buttonD appears and the title becomes editable.
        detalle.findViewById(R.id.buttonModificar).performClick();
        assertEquals(View.VISIBLE, detalle.findViewById(R.id.buttonD).getVisibility());
        EditText titulo = detalle.findViewById(R.id.tituloD);
        assertTrue(titulo.isFocusableInTouchMode());

        // An empty title is not saved; the stored title stays "Chaqueta".
        titulo.setText("");
        detalle.guardar(null);
        assertEquals("Chaqueta", PrestamosArray.prestamos.get(ID).getTitulo());

        titulo.setText("Chaqueta azul");
        detalle.guardar(null);
        Prestamo guardado = PrestamosArray.prestamos.get(ID);
        assertEquals("Chaqueta azul", guardado.getTitulo());
        assertEquals(Categoria.ROPA, guardado.getCategoria());
        // Editing leaves the due date unchanged, and the alarm is set again at that same instant.
        assertEquals(vence, guardado.getFechaDevolucion().getTime());
        ShadowAlarmManager.ScheduledAlarm alarma = shadowOf(detalle.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(vence, alarma.triggerAtTime);
        assertEquals(detalle.getString(R.string.prestamo_saved), ShadowToast.getTextOfLatestToast());

        // Saving a different loan must leave this loan's alarm intent live.
        abrir(prestamo(2000, Prestamo.DEBO, Categoria.LIBRO, "Novela", false, DIA)).guardar(null);
        assertFalse(shadowOf(alTocar(alarma)).isCanceled());
    }

    /** In edit mode, a cancelled capture keeps the loan's photo; a taken one is turned by its tag. */
    @Test
    public void editPhotoKeptOnCancelAndTurned() throws Exception {
        Prestamo conFoto = prestamo(ID, Prestamo.ME_DEBEN, Categoria.LIBRO, "Novela", false, DIA);
        // An existing photo path that a cancelled capture must not overwrite.
        conFoto.setPhotoPath("file:/sdcard/foto.jpg");
        Detalle detalle = abrir(conFoto);
        detalle.modificar(null);
        // The intent returned here is the one the camera result is delivered for.
        Intent captura = captura(detalle, () -> detalle.tomarfoto(null));
        shadowOf(detalle).receiveResult(captura, Activity.RESULT_CANCELED, null);
        detalle.guardar(null);
        assertEquals("file:/sdcard/foto.jpg", PrestamosArray.prestamos.get(ID).getPhotoPath());

        captura = captura(detalle, () -> detalle.tomarfoto(null));
        // The path returned is the picture file that is read back from disk after the result
        // arrives.
        String path = foto(captura, ExifInterface.ORIENTATION_ROTATE_270);
        shadowOf(detalle).receiveResult(captura, Activity.RESULT_OK, null);
        Bitmap guardada = BitmapFactory.decodeFile(path);
        // Checks the file on disk, not only the shown image. With the 270-degree tag it reads back
        // 40 wide and 80 high.
        assertEquals(40, guardada.getWidth());
        assertEquals(80, guardada.getHeight());
    }

    /** Detalle's finish, or a long press on an open card, marks the loan returned. */
    @Test
    public void finishFromDetailOrLongPress() {
        Detalle detalle = abrir(prestamo(ID, Prestamo.DEBO, Categoria.LIBRO, "Novela", false, DIA));
        // An edit saved before finishing must survive the finish, as the title assert below shows.
        detalle.modificar(null);
        ((EditText) detalle.findViewById(R.id.tituloD)).setText("Novela corta");
        detalle.guardar(null);
        detalle.terminar(null);
        // Detalle's finish dialog is confirmed with the negative button; the long press below is
        // confirmed with the positive one.
        pulsar(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(PrestamosArray.prestamos.get(ID).isDevuleto());
        assertEquals("Novela corta", PrestamosArray.prestamos.get(ID).getTitulo());
        assertTrue(detalle.isFinishing());

        // Stores the loan as open again, so the main screen has its card.
        guardar(prestamo(ID, Prestamo.DEBO, Categoria.LIBRO, "Novela", false, DIA));
        // Page 2 lists DEBO loans, which is where this loan appears.
        PrincipalTabs tabs = Robolectric.buildActivity(PrincipalTabs.class).setup().get();
        // Idles so both pages and their lists are filled before the card is read.
        shadowOf(Looper.getMainLooper()).idle();
        pulsacionLarga(tabs, 2, DialogInterface.BUTTON_POSITIVE);
        assertTrue(PrestamosArray.prestamos.get(ID).isDevuleto());
    }

    /** Detalle's delete, or a long press on a returned card, removes the loan. */
    @Test
    public void deleteFromDetailOrLongPress() {
        Detalle detalle = abrir(prestamo(ID, Prestamo.DEBO, Categoria.LIBRO, "Novela", true, DIA));
        // A returned loan shows no finish button.
        assertEquals(View.GONE, detalle.findViewById(R.id.buttonTerminar).getVisibility());
        detalle.eliminar(null);
        // Delete is confirmed with the negative button, both here and in the history's long press.
        pulsar(DialogInterface.BUTTON_NEGATIVE);
        assertNull(PrestamosArray.prestamos.get(ID));
        assertTrue(detalle.isFinishing());

        guardar(prestamo(ID, Prestamo.DEBO, Categoria.LIBRO, "Novela", true, DIA));
        HistoryTabs history = Robolectric.buildActivity(HistoryTabs.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Page 2 of the history holds returned DEBO loans.
        pulsacionLarga(history, 2, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(PrestamosArray.prestamos.isEmpty());
        // Deletion also reaches storage: the saved "PRESTAMOS" string no longer contains the
        // title.
        assertFalse(history.getSharedPreferences("PRESTAMOS", 0).getString("PRESTAMOS", "").contains("Novela"));
    }

    /** Share sends the text with the id, or the photo; with no app to take it, a toast. */
    @Test
    public void shareTextPhotoOrNoApp() throws Exception {
        Detalle detalle = abrir(prestamo(ID, Prestamo.ME_DEBEN, Categoria.LIBRO, "Novela", false, DIA));
        // Makes Robolectric treat intents that no activity resolves as having no app, the case
        // that must show the no_whatsapp toast.
        shadowOf(detalle.getApplication()).checkActivities(true);
        detalle.findViewById(R.id.share_btn).performClick();
        assertEquals(detalle.getString(R.string.no_whatsapp), ShadowToast.getTextOfLatestToast());

        ComponentName app = new ComponentName("test.share", "test.share.Share");
        shadowOf(detalle.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(detalle.getPackageManager()).addIntentFilterForActivity(app, filter);
        detalle.sharebtn(null);
        Intent enviado = shadowOf(detalle).getNextStartedActivity();
        // The text share is the ME_DEBEN share string followed by the loan id, for example the id
        // 1000.
        assertEquals(detalle.getString(R.string.generic_share_me_deben) + ID, enviado.getStringExtra(Intent.EXTRA_TEXT));

        detalle.mPrestamo.setPhotoPath("file:/sdcard/foto.jpg");
        detalle.sharebtn(null);
        enviado = shadowOf(detalle).getNextStartedActivity();
        // With a photo path set, the share sends an image type instead of the text.
        assertEquals("image/*", enviado.getType());
    }
}
