/*
 * Gives Robolectric tests a shared toolkit. It builds loans, stores them as Gson JSON keyed by id
 * under the "PRESTAMOS" shared preference, and reloads them through PrestamosArray. It finds a
 * shown page's card adapter, and drives the main looper, alert dialogs and the date-then-time
 * pickers. It also plays a camera app and the media provider so a photo capture can be completed.
 * Most helpers idle the main looper after acting, so posted work runs before the test checks
 * state. Calls follow the app's order: captura before foto, and elegirFecha only once a fragment
 * tagged datePicker has been shown.
 */
package es.meltaro.prestamos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;

import es.meltaro.prestamos.adapters.CardsAdapter;
import es.meltaro.prestamos.models.Prestamo;
import es.meltaro.prestamos.models.PrestamosArray;
import es.meltaro.prestamos.utils.NotificationPublisher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Stored loans and the steps the tests share. */
class TestData {

    /**
     * One day in milliseconds, 86,400,000; the L makes the product a long, so adding it to epoch
     * times stays in long arithmetic.
     */
    static final long DIA = 24L * 3600 * 1000;

    /** A loan created at the moment of its id, due dueIn milliseconds from now. */
    static Prestamo prestamo(long id, int tipo, int categoria, String titulo, boolean devuelto, long dueIn) {
        Prestamo p = new Prestamo();
        p.setId(id);
        p.setTipo(tipo);
        p.setCategoria(categoria);
        p.setTitulo(titulo);
        p.setDescripcion("desc " + titulo);
        p.setDeudorOdueño("Ana");
        p.setDevuleto(devuelto);
        // The id doubles as the loan date in epoch milliseconds, so id 1000 gives a loan made one
        // second after the epoch.
        p.setFechaPrestamo(new Date(id));
        // dueIn is relative to the current time, so a negative value makes an overdue loan; for
        // example, -DIA is due one day ago.
        p.setFechaDevolucion(new Date(System.currentTimeMillis() + dueIn));
        return p;
    }

    /** Stores the loans as the app does, and loads them. */
    static void guardar(Prestamo... prestamos) {
        HashMap<Long, Prestamo> map = new HashMap<>();
        // Keying by id means that when two loans share an id, only the last one passed is stored.
        for (Prestamo p : prestamos) map.put(p.getId(), p);
        Context c = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the load on the next line reads this JSON; it replaces
        // whatever was stored under the key before.
        c.getSharedPreferences("PRESTAMOS", 0).edit().putString("PRESTAMOS", new Gson().toJson(map)).commit();
        PrestamosArray.cargarPrestamos(c);
    }

    /** The shown page whose ARG_OBJECT is pagina (1 me deben, 2 a devolver). */
    static View pagina(FragmentActivity activity, int pagina) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Fragments without a view yet are skipped; each fragment in the manager must carry
            // arguments, or getInt is called on null.
            if (f.getArguments().getInt(PrincipalFragment.ARG_OBJECT) == pagina && f.getView() != null) {
                return f.getView();
            }
        }
        // Reached when no fragment with that page number has a view, which fails the test.
        throw new AssertionError("no page " + pagina);
    }

    static CardsAdapter tarjetas(FragmentActivity activity, int pagina) {
        return (CardsAdapter) ((RecyclerView) pagina(activity, pagina).findViewById(R.id.my_recycler_view)).getAdapter();
    }

    static List<String> titulos(CardsAdapter adapter) {
        List<String> titulos = new ArrayList<>();
        for (Prestamo p : adapter.getmDataset()) titulos.add(p.getTitulo());
        return titulos;
    }

    /** Runs the main looper until the condition holds, for work that other threads hand back. */
    static void esperar(BooleanSupplier condicion) throws InterruptedException {
        // Five-second deadline; each pass sleeps 20 ms and idles the main looper, so callbacks
        // other threads post to it get to run.
        long fin = System.currentTimeMillis() + 5000;
        while (!condicion.getAsBoolean() && System.currentTimeMillis() < fin) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so one that turns true at the
        // deadline still passes.
        if (!condicion.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Answers the last dialog shown with one of its buttons. */
    static void pulsar(int boton) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(boton).performClick();
        // Runs the work the click posted before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a date, then the time picker that follows it, as a user would. */
    static void elegirFecha(Activity activity, int year, int month, int day, int hour, int minute) {
        // Months are zero-based, as in the framework's DatePicker, so 0 is January.
        DatePickerDialog date = (DatePickerDialog) dialogo(activity, "datePicker");
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time picker is looked up only after the date click, since that click is what leads
        // to it being shown.
        TimePickerDialog time = (TimePickerDialog) dialogo(activity, "timePicker");
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static android.app.Dialog dialogo(Activity activity, String tag) {
        // Flushing pending transactions and then idling lets a just-shown DialogFragment be found
        // by tag with its dialog created; an unknown tag yields null and fails on getDialog.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Lets a camera app take ACTION_IMAGE_CAPTURE, runs tomar, and returns the capture it starts. */
    static Intent captura(Activity activity, Runnable tomar) {
        ComponentName camara = new ComponentName("test.camera", "test.camera.Camera");
        // Registering a component with an ACTION_IMAGE_CAPTURE filter in the default category lets
        // the capture intent resolve to an activity.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camara);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camara, filter);
        // Installs EscanerDeMedios under the MediaStore authority, so calls to the media provider
        // get its answers.
        Robolectric.setupContentProvider(EscanerDeMedios.class, MediaStore.AUTHORITY);
        tomar.run();
        // Fails with a NullPointerException if tomar started no activity for result.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Plays the camera: writes a 200x100 JPEG with an EXIF orientation. */
    static String foto(Intent captura, int orientacion) throws Exception {
        // Writes to the file behind the EXTRA_OUTPUT uri that the capture intent carries.
        String path = ((Uri) captura.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The stream is closed by the try block before ExifInterface reopens the file.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(path);
        // The orientation is stored as its decimal string; for example, 6 becomes "6".
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientacion));
        exif.saveAttributes();
        return path;
    }

    /** What tapping the notification that the alarm posts sends. */
    static PendingIntent alTocar(ShadowAlarmManager.ScheduledAlarm alarma) {
        // Unwraps the alarm's PendingIntent to its saved intent and reads the Notification stored
        // under NotificationPublisher.NOTIFICATION.
        Notification aviso = shadowOf(alarma.operation).getSavedIntent().getParcelableExtra(NotificationPublisher.NOTIFICATION);
        return aviso.contentIntent;
    }

    /** The device's media scanner, which a file:// camera output goes through; it hands the file back. */
    public static class EscanerDeMedios extends ContentProvider {
        /**
         * Answers any method the same way: arg is taken as a file path and returned as a file uri
         * under EXTRA_STREAM.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        /**
         * The remaining operations do nothing: queries and types give null, inserts give no uri,
         * and deletes and updates change zero rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
