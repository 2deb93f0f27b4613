/*
 * Robolectric tests of the new-loan form. Before each test, stored loans are cleared and the name
 * and title are filled. Each test can then save and read back the single stored loan through
 * guardado.
 */
package es.meltaro.prestamos;

import static es.meltaro.prestamos.TestData.captura;
import static es.meltaro.prestamos.TestData.elegirFecha;
import static es.meltaro.prestamos.TestData.foto;
import static es.meltaro.prestamos.TestData.guardar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import es.meltaro.prestamos.models.Prestamo;
import es.meltaro.prestamos.models.PrestamosArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class NuevoPrestamoTest {

    NuevoPrestamo form;

    @Before
    public void abrir() {
        // Empty storage makes the saved loan the only value guardado returns.
        guardar();
        form = Robolectric.buildActivity(NuevoPrestamo.class).setup().get();
        ((EditText) form.findViewById(R.id.nombre)).setText("Luis");
        ((EditText) form.findViewById(R.id.titulo)).setText("Taladro");
    }

    Prestamo guardado() {
        form.guardar(null);
        // Valid only while exactly one loan is stored; with more, map iteration order would pick
        // which one comes back.
        return PrestamosArray.prestamos.values().iterator().next();
    }

    /** The date picker, then the time picker, set the shown and the saved due date. */
    @Test
    public void pickedDueDateIsShownAndSaved() {
        form.datePicker(null);
        elegirFecha(form, 2030, Calendar.MARCH, 5, 18, 30);
        // Shown as day/month/year hours:minutes, so March gives "03".
        assertEquals("05/03/2030 18:30", ((TextView) form.findViewById(R.id.calendarResult)).getText().toString());
        Calendar vence = new GregorianCalendar();
        vence.setTime(guardado().getFechaDevolucion());
        // Compared in whole minutes, so seconds and milliseconds are ignored.
        assertEquals(new GregorianCalendar(2030, Calendar.MARCH, 5, 18, 30).getTimeInMillis() / 60000,
                vence.getTimeInMillis() / 60000);
    }

    /** A camera result is scaled, turned by its EXIF tag, saved, shown and kept with the loan. */
    @Test
    public void cameraPhotoIsScaledTurnedAndKept() throws Exception {
        Intent captura = captura(form, () -> form.tomarfoto(null));
        String path = foto(captura, ExifInterface.ORIENTATION_ROTATE_90);
        // Delivers the camera result for the intent the form started.
        shadowOf(form).receiveResult(captura, Activity.RESULT_OK, null);
        Bitmap guardada = BitmapFactory.decodeFile(path);
        // Read back from the saved file, so the scaling and the 90-degree turn are checked on
        // disk: 40 wide, 80 high.
        assertEquals(40, guardada.getWidth());
        assertEquals(80, guardada.getHeight());
        ImageView foto = form.findViewById(R.id.fotoObjeto);
        assertNotNull(foto.getDrawable());
        // The photo view is fully opaque once a picture is shown.
        assertEquals(1f, foto.getAlpha(), 0);
        // The saved path is the form's mFile as a "file:" string.
        assertEquals("file:" + form.mFile.getAbsolutePath(), guardado().getPhotoPath());

        captura = captura(form, () -> form.tomarfoto(null));
        // A second capture into the same form. This time only the shown bitmap is checked.
        foto(captura, ExifInterface.ORIENTATION_ROTATE_180);
        shadowOf(form).receiveResult(captura, Activity.RESULT_OK, null);
        Bitmap mostrada = ((BitmapDrawable) foto.getDrawable()).getBitmap();
        // The turn is checked through the rotation Robolectric records in the bitmap's
        // description.
        assertTrue(shadowOf(mostrada).getDescription().contains("rotate 180.0"));
    }
}
