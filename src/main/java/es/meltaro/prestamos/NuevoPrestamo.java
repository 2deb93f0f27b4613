/*
 * Collects a new loan: its name, title, description, category, return date and an optional photo.
 * It then saves a Prestamo and schedules a reminder for the return time. mCalendar starts 14 days
 * ahead and is changed through datePicker, onDateSet and onTimeSet, where the date dialog opens
 * the time dialog. guardar reads mCalendar for the return date, and scheduleNotification reads it
 * for the alarm time. tomarfoto creates the target file and sets mFile and mCurrentPhotoPath
 * before the camera starts. onActivityResult then shrinks, rotates and rewrites that same file,
 * and its path is what guardar stores on the loan.
 */
package es.meltaro.prestamos;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.datetimepicker.date.DatePickerDialog;
import com.android.datetimepicker.time.RadialPickerLayout;
import com.android.datetimepicker.time.TimePickerDialog;
import com.nirhart.parallaxscroll.views.ParallaxScrollView;
import com.squareup.picasso.Picasso;

import es.meltaro.prestamos.adapters.CategoriasAdapter;
import es.meltaro.prestamos.models.Categoria;
import es.meltaro.prestamos.models.Prestamo;
import es.meltaro.prestamos.models.PrestamosArray;
import es.meltaro.prestamos.utils.NotificationPublisher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NuevoPrestamo extends AppCompatActivity implements
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener{

    public Spinner mSpinner;
    /**
     * Read from the TIPO extra, defaulting to 0. It picks the labels and is stored on the saved
     * loan.
     */
    public int tipo;
    public ParallaxScrollView mPv;
    /**
     * The chosen return date and time, shared by the picker callbacks, guardar and
     * scheduleNotification.
     */
    private Calendar mCalendar;

    static final int REQUEST_IMAGE_CAPTURE = 0x1;
    /**
     * Holds the photo path with a "file:" prefix. It is null when no photo was taken or the
     * capture was not completed.
     */
    public String mCurrentPhotoPath;
    /**
     * The same photo as a File. While it is non-null, onWindowFocusChanged reloads the image from
     * disk.
     */
    public File mFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nuevoprestamo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tipo = getIntent().getIntExtra("TIPO",0);

        // Only DEBO swaps the recipient label and uses the newloanToMe title. Every other value
        // keeps the layout's label and uses newloan.
        if ( tipo == Prestamo.DEBO)
        {
            TextView tw = (TextView) findViewById(R.id.aquineD);
            tw.setText(getString(R.string.aquiendebo));
            getSupportActionBar().setTitle(getString(R.string.newloanToMe));
        }
        else
        {
            getSupportActionBar().setTitle(getString(R.string.newloan));
        }

        mPv = (ParallaxScrollView) findViewById(R.id.parallaxScroll);
        mSpinner = (Spinner) findViewById(R.id.spinner);
        CategoriasAdapter adapter =
                new CategoriasAdapter(this,R.layout.main_list_row_spinner,
                        CategoriasAdapter.getTipicas(this));
        mSpinner.setAdapter(adapter);

        mCalendar = Calendar.getInstance();
        // The default return time is now plus 14 days, keeping the clock time. For example,
        // opening the screen on the 1st at 10:30 shows the 15th at 10:30.
        mCalendar.add(Calendar.DATE, 14);
        TextView devolucion = (TextView) findViewById(R.id.calendarResult);
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        devolucion.setText(df.format(mCalendar.getTime()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_prueba_parallax, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // The Up arrow closes the screen without saving anything.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result=true;
        } else {
            result=super.onOptionsItemSelected(item);
        }

        return result;
    }

    public void tomarfoto (View view)
    {
        // The camera is launched only if some app resolves the capture intent. Otherwise tapping
        // does nothing.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            //create File where the photo should go
            File photoFile = null;
            try {
                // createImageFile also sets mCurrentPhotoPath. If it throws, the error is only
                // logged and photoFile stays null, so the camera is not started.
                photoFile = createImageFile();
            } catch (IOException ex) {
                Log.e("Error", "Error");
            }
            if (photoFile != null) {
                mFile = photoFile;
                // With EXTRA_OUTPUT, the camera writes the full image into this file.
                // onActivityResult therefore reads the file and never looks at the returned
                // intent's data.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    public void datePicker( View v)
    {
        // The dialog opens on mCalendar's current date. MONTH is passed through as Calendar's
        // zero-based value, and onDateSet receives it the same way.
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                NuevoPrestamo.this,
                mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.show(getFragmentManager(),"datePicker");

    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
        // set(year, month, day) leaves hour and minute untouched, so the time dialog that follows
        // opens on the previous time in 24-hour mode.
        mCalendar.set(year, monthOfYear, dayOfMonth);
        TimePickerDialog timePickerDialog
                = TimePickerDialog.newInstance(
                    NuevoPrestamo.this,
                    mCalendar.get(Calendar.HOUR_OF_DAY),
                    mCalendar.get(Calendar.MINUTE),
                    true
                     );
        timePickerDialog.show(getFragmentManager(),"timePicker");

    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // Only hour and minute change. Seconds and milliseconds stay as Calendar.getInstance gave
        // them in onCreate, and they carry into the alarm time.
        mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mCalendar.set(Calendar.MINUTE, minute);
        TextView result = (TextView) findViewById(R.id.calendarResult);
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        result.setText(df.format(mCalendar.getTime()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a successful capture is processed. On cancel, both photo fields are cleared so
        // guardar stores no photo path.
        if( requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            try {
                // Removes the "file:" prefix that createImageFile added, leaving a plain
                // filesystem path.
                Bitmap b = decodeFile( mCurrentPhotoPath.replace("file:",""));
                Log.d("Nueva Foto, W|H", b.getWidth()+"|"+b.getHeight());
                // Scales to 40% of the decoded size, truncating toward zero. A 4000x3000 decode
                // becomes 1600x1200. If decodeFile already subsampled, the 40% applies to that
                // smaller bitmap.
                b = Bitmap.createScaledBitmap(b, (int) (b.getWidth() * 0.4),
                        (int) (b.getHeight() * 0.4), false);

                //Rotar segun los Exifs
                Bitmap rotatedBitmap = b;
                // Orientation is read before the file is overwritten. Bitmap.compress writes no
                // EXIF, so the saved JPEG has the rotation built into its pixels. ROTATE_90, 180
                // and 270 are handled; other orientations are saved as decoded.
                ExifInterface ei = new ExifInterface(mFile.getAbsolutePath());
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                if(orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_180
                        || orientation == ExifInterface.ORIENTATION_ROTATE_270)
                {
                    Matrix matrix = new Matrix();
                    // Maps the three EXIF rotation constants to 90, 180 or 270 degrees for the
                    // matrix.
                    matrix.postRotate(orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                            : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : 270);
                    rotatedBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
                }


                //guardar la bitmap rotada
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Re-encodes at JPEG quality 100 into memory first, so the photo file is only
                // opened for writing after encoding has finished.
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                // Has no effect if the file already exists, which it does after createTempFile.
                // The stream below truncates and overwrites it.
                mFile.createNewFile();
                //write the bytes in file
                FileOutputStream fo = new FileOutputStream(mFile);
                // The finally block closes the stream even if write throws. That exception then
                // reaches the outer catch.
                try {
                    fo.write(bytes.toByteArray());
                } finally {
                    // remember close de FileOutput
                    fo.close();
                }

                // Shows the rotated bitmap at once, with no padding and full opacity.
                ImageView imageView = (ImageView)findViewById(R.id.fotoObjeto);
                imageView.setPadding(0,0,0,0);
                imageView.setAlpha(1F);
                imageView.setImageBitmap(rotatedBitmap);
                imageView.requestLayout();

            }catch ( Exception e)
            {
                // Every failure is only logged, including a null bitmap from decodeFile. mFile and
                // mCurrentPhotoPath stay set, so guardar still saves the path.
                Log.e("Nueva Foto", e.getLocalizedMessage());
            }


        }else
        {
            mFile = null;
            mCurrentPhotoPath = null;
        }
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // On each window focus change, Picasso reloads the file from disk and fits it to the view
        // with a center crop.
        if ( mFile != null) {
            ImageView imageView = (ImageView)findViewById(R.id.fotoObjeto);
            imageView.setPadding(0,0,0,0);
            imageView.setAlpha(1F);
            Picasso.with(this).
                    load(mFile).
                    fit().
                    centerCrop().
                    into(imageView);

        }
    }

    /**
     * Starts at inSampleSize 1 and raises it by one after each OutOfMemoryError, giving up after
     * 32. The decoder rounds sizes down to a power of two, so 3 decodes like 2. The method returns
     * null if every attempt runs out of memory, or if BitmapFactory returns null without throwing,
     * since that also breaks the loop.
     */
    public static Bitmap decodeFile(String pathName){
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;

        while(options.inSampleSize <= 32){
            try{
                bitmap = BitmapFactory.decodeFile(pathName, options);
                Log.d("Nueva Foto", "Decoded successfully for sampleSize " + options.inSampleSize);
                break;
            }
            catch(OutOfMemoryError outOfMemoryError){
                //If an OutOfMemoryError occurred, we continue with the loop and next inSampleSize value
                Log.e("Nueva Foto", "outOfMemoryError while reading file for sampleSize " 
                      + options.inSampleSize +" retrying with higher value");
                options.inSampleSize++;
            }
        }

        return bitmap;
    }

    /**
     * createTempFile creates an empty file at once in the app's external files directory. Its name
     * is "JPEG_" plus a yyyyMMdd_HHmmss stamp, then generated characters, then ".jpg". The "file:"
     * prefix added to mCurrentPhotoPath is removed again in onActivityResult.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir("/");
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save a file: path
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    public void guardar ( View view)
    {
        EditText titulo = (EditText)  findViewById(R.id.titulo);
        EditText descripcion = (EditText) findViewById(R.id.descripcion);
        EditText nombre = (EditText) findViewById(R.id.nombre);
        Spinner categoria = (Spinner) findViewById(R.id.spinner);

        // Name and title must be non-empty; description may be empty. Text made only of spaces
        // passes this check. The dialog's button only dismisses it, and the return means nothing
        // is saved.
        if( nombre.getText().toString().equals("")
                || titulo.getText().toString().equals("")) {
            AlertDialog.Builder adb=
                    new AlertDialog.Builder( this, R.style.AppCompatAlertDialogStyle);
            adb.setTitle(R.string.advertencia);
            adb.setMessage(R.string.advertenciaTexto);

            adb.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            adb.show();
            return;
        }

        Prestamo nuevoP = new Prestamo();
        nuevoP.setPhotoPath(mCurrentPhotoPath);
        nuevoP.setTitulo(titulo.getText().toString());
        nuevoP.setDescripcion(descripcion.getText().toString());
        nuevoP.setDeudorOdueño(nombre.getText().toString());
        // The spinner's items are Categoria objects. Only the value from getCategoria is stored.
        nuevoP.setCategoria((( Categoria) categoria.getSelectedItem()).getCategoria());
        // The return date comes from the pickers, and the loan date is the moment of saving.
        nuevoP.setFechaDevolucion(mCalendar.getTime());
        nuevoP.setFechaPrestamo(new Date());
        nuevoP.setTipo(tipo);
        // The id is the current time in milliseconds. It is also used below for the notification
        // id and the PendingIntent request codes.
        nuevoP.setId( (new Date()).getTime() );
        nuevoP.setDevuleto(false);
        // The loan is saved before the reminder is scheduled, and the screen closes only after
        // both steps.
        PrestamosArray.savePrestamo(nuevoP,this);
        scheduleNotification(nuevoP);
        finish();
    }

    private void scheduleNotification( Prestamo prestamo)
    {

        // An alarm is set only when the return time is now or later. A loan whose date was picked
        // in the past is saved with no reminder.
        if ( new Date().getTime() <= mCalendar.getTime().getTime())
        {

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setAutoCancel(true);
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText(getString(R.string.vencido) + prestamo.getTitulo());
            builder.setSmallIcon(R.drawable.appiconmainsmall);

            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSound(alarmSound);

            // Tapping the notification opens Detalle for this loan with its parent stack in place.
            // The extras carry prestamoId and replanificar=true.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            Intent resultIntent = new Intent(this, Detalle.class);
            resultIntent.putExtra("prestamoId", prestamo.getId());
            resultIntent.putExtra("replanificar", true);
            stackBuilder.addParentStack(Detalle.class);
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            (int) prestamo.getId(),
                            PendingIntent.FLAG_CANCEL_CURRENT
                    );
            builder.setContentIntent(resultPendingIntent);

            Intent notificationIntent = new Intent(this, NotificationPublisher.class);
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, builder.build());
            // The cast keeps only the low 32 bits of the millisecond id. It serves as the
            // notification id and as the request code of both PendingIntents.
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, (int) prestamo.getId());
            // The broadcast to NotificationPublisher carries the built Notification and its id.
            // FLAG_UPDATE_CURRENT refreshes those extras if a matching PendingIntent already
            // exists.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, (int) prestamo.getId(), notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            long futureInMillis = mCalendar.getTime().getTime();
            AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            // RTC uses wall-clock time and does not wake the device, so while the device is asleep
            // the reminder waits until it wakes.
            alarmManager.set(AlarmManager.RTC, futureInMillis, pendingIntent);
        }
    }
}
