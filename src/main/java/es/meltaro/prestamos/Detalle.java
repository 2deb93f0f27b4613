/*
 * Shows one stored loan read-only and lets the user edit it, retake its photo, pick a new due date
 * and time, save it with a due-date alarm, mark it returned, delete it or share it. onCreate finds
 * the loan by the "prestamoId" extra and fills the form. modificar unlocks the fields; the pickers
 * write into mCalendar; tomarfoto and onActivityResult produce a new image file whose path sits in
 * mCurrentPhotoPath. guardar builds a fresh Prestamo from all of these. The alarm set by
 * scheduleNotification reopens this screen with "replanificar" set, which reloads the loans and
 * offers a new date.
 */
package es.meltaro.prestamos;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * The two picker listeners are chained: onDateSet opens the time picker, and onTimeSet finishes
 * the new due date.
 */
public class Detalle extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {


    /**
     * Request code for the camera intent; onActivityResult handles only results that carry it.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * The loan on screen. guardar replaces it with the saved copy, and terminar, eliminar and
     * sharebtn then act on that copy.
     */
    public Prestamo mPrestamo;
    public ParallaxScrollView mPv;
    /**
     * Starts as the loan's own photo path. createImageFile overwrites it with "file:" plus an
     * absolute path, and onActivityResult strips that prefix to decode the image. A cancelled
     * capture restores the loan's path, and guardar stores whatever it holds.
     */
    public String mCurrentPhotoPath;
    /**
     * File the camera writes into. It is set by tomarfoto and cleared by a cancelled capture;
     * while it is set, every window focus change reloads it into the photo view.
     */
    public File mFile;
    public AlertDialog alertaIncompleta;
    public Spinner mSpinner;
    /**
     * Loan type copied in onCreate so that guardar gives the saved loan the same type.
     */
    public int tipo;
    public ImageView mShare;
    /**
     * True when the screen was opened from the due-date notification built in
     * scheduleNotification.
     */
    public boolean mReplanificar;
    /**
     * This activity, kept so the dialog listeners can pass it as a context and finish it.
     */
    public Activity mThis;

    /**
     * Working due date. It starts at the loan's due date, is changed by the pickers, and is read
     * by guardar and scheduleNotification.
     */
    private Calendar mCalendar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detalle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        mReplanificar = getIntent().getBooleanExtra("replanificar", false);

        // A launch from the notification reloads the loans from storage before the lookup below.
        if (mReplanificar)
            PrestamosArray.cargarPrestamos(this);


        // The extra defaults to 0 when absent. The result is used without a null check, so the id
        // must be present or the next line throws.
        mPrestamo = PrestamosArray.prestamos.get(getIntent().getLongExtra("prestamoId", 0));
        tipo = mPrestamo.getTipo();

        if (tipo == Prestamo.DEBO) {

            TextView tw = (TextView) findViewById(R.id.aquineD);
            tw.setText(getString(R.string.aquiendebo));
            getSupportActionBar().setTitle(getString(R.string.nuevoprestamo));


        } else {

            getSupportActionBar().setTitle(getString(R.string.nuevoprestamo));
        }


        //Parallax view
        mPv = (ParallaxScrollView) findViewById(R.id.parallaxScrollD);

        mSpinner = (Spinner) findViewById(R.id.spinnerD);

        mShare = (ImageView) findViewById(R.id.share_btn);


        EditText titulo = (EditText) findViewById(R.id.tituloD);
        EditText descripcion = (EditText) findViewById(R.id.descripcionD);
        EditText nombre = (EditText) findViewById(R.id.nombreD);

        TextView devolucion = (TextView) findViewById(R.id.calendarResult);

        TextView imagenC = (TextView) findViewById(R.id.imagenTextD);
        // The photo hint stays hidden outside edit mode; modificar shows it.
        imagenC.setVisibility(View.GONE);

        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        // Shows the due date as zero-padded day/month/year and 24-hour time.
        devolucion.setText(df.format(mPrestamo.getFechaDevolucion()));


        mThis = this;

        //Creamos el adaptador
        CategoriasAdapter adapter = new CategoriasAdapter(this, R.layout.main_list_row_spinner, CategoriasAdapter.getTipicas(this));
        //Añadimos el layout para el menú y se lo damos al spinner
        mSpinner.setAdapter(adapter);
        // The stored category number is used directly as a spinner position, so the order of
        // CategoriasAdapter.getTipicas must match those numbers. The spinner stays disabled until
        // modificar.
        mSpinner.setSelection(mPrestamo.getCategoria());
        mSpinner.setFocusable(false);
        mSpinner.setEnabled(false);
        mSpinner.setClickable(false);

        ImageView imagen = (ImageView) findViewById(R.id.fotoObjetoD);
        imagen.setClickable(false);

        mCurrentPhotoPath = mPrestamo.photoPath;

        // A null or empty path means the loan has no photo: sharing is hidden and the default
        // drawable is shown.
        if (mCurrentPhotoPath == null || mCurrentPhotoPath.equals("")) {

            ImageView sharebton = (ImageView) findViewById(R.id.share_btn);
            sharebton.setVisibility(View.GONE);

            Picasso.with(this).load(R.drawable.defecto)
                    .fit()
                    .centerCrop()
                    .into(imagen);
        } else {
            Picasso.with(this).load(mPrestamo.photoPath)
                    .fit()
                    .centerCrop()
                    .into(imagen);
        }

        // A returned loan is greyed out: saturation 0 removes colour, and an image alpha of 128
        // out of 255 makes it about half transparent.
        if (mPrestamo.isDevuleto()) {

            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);

            ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
            imagen.setColorFilter(cf);
            imagen.setAlpha(128);

        }

        //Referenciamos el boton del layout
        Button button = (Button) findViewById(R.id.buttonD);
        Button eliminar = (Button) findViewById(R.id.buttonEliminar);
        Button terminar = (Button) findViewById(R.id.buttonTerminar);
        Button modificar = (Button) findViewById(R.id.buttonModificar);

        // A returned loan can only be deleted. An open loan can be edited, finished or shared, but
        // not deleted.
        if (mPrestamo.isDevuleto()) {

            modificar.setVisibility(View.GONE);
            terminar.setVisibility(View.GONE);

            ImageView share_btn = (ImageView) findViewById(R.id.share_btn);
            share_btn.setVisibility(View.GONE);


        } else {

            eliminar.setVisibility(View.GONE);
        }

        titulo.setText(mPrestamo.getTitulo());


        // If setting the description fails, the error is logged and the rest of the form is still
        // filled.
        try {
            descripcion.setText(mPrestamo.getDescripcion());
        } catch (Exception e) {
            Log.d("Detalle", e.getLocalizedMessage());
        }

        nombre.setText(mPrestamo.getDeudorOdueño());

        RelativeLayout layoutPicker = (RelativeLayout) findViewById(R.id.layoutPicker);
        // The date row stays inert until modificar makes it clickable.
        layoutPicker.setClickable(false);
        mCalendar = Calendar.getInstance();
        // Seeding with the due date makes the pickers open on it.
        mCalendar.setTime(mPrestamo.getFechaDevolucion());

        // The overdue warning puts the action on the negative button, which enters edit mode and
        // opens the date picker; the positive button only closes.
        if (mReplanificar) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            builder.setTitle(R.string.advertencia).setCancelable(true);

            builder.setMessage(R.string.prestamo_vencido).setCancelable(true);

            builder.setNegativeButton(R.string.nueva_fecha, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    modificar(null);
                    datePicker(null);
                }
            });
            builder.setPositiveButton(R.string.cancel,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

        }

        // Hint counter, stored in private prefs: stored 2 (the default) shows the toast and stores
        // 1, then 1 shows it and stores 0, and from 0 on no toast appears while the count keeps
        // falling. Only open loans opened normally count.
        if (!mReplanificar && !mPrestamo.isDevuleto()) {
            SharedPreferences prefs = this.getSharedPreferences("PRESTAMOS", MODE_PRIVATE);

            int launches = prefs.getInt("launches", 2);//2 = valor inicial (por defecto)

            if (launches > 0) {
                Toast.makeText(getApplicationContext(), R.string.want_change, Toast.LENGTH_LONG).show();
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("launches", --launches);
            editor.commit();
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_prueba_parallax, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        boolean result;

        // The Up button just closes this screen; nothing unsaved is kept.
        if (item.getItemId() == android.R.id.home) {
            finish();

            result = true;
        } else {

            result = super.onOptionsItemSelected(item);
        }


        return result;
    }

    /**
     * Does nothing if no camera app answers or the file cannot be created. mFile is set before
     * launch so that onActivityResult and onWindowFocusChanged can find it.
     */
    public void tomarfoto(View V) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.e("Error", "Error");
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                mFile = photoFile;
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        // Runs on every focus change while a capture file exists, for example on return from the
        // camera. It clears padding and view transparency before loading.
        if (mFile != null) {

            ImageView imageView = (ImageView) findViewById(R.id.fotoObjetoD);

            imageView.setPadding(0, 0, 0, 0);
            imageView.setAlpha(1f);

            Picasso.with(this).load(mFile)
                    .fit()
                    .centerCrop()
                    .into(imageView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for this screen's own capture request is processed.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {

            try {
                //This is for resizing
                Bitmap b = decodeFile(mCurrentPhotoPath.replace("file:", ""));
                // If decodeFile returns null, this call throws and lands in the catch below.
                Log.d("Nueva Foto, W|H", b.getWidth() + "|" + b.getHeight());

                // Scales to 40% per side, for example 4000x3000 to 1600x1200. The int casts
                // truncate any fraction.
                double porcentaje = 0.4;

                b = Bitmap.createScaledBitmap(b, (int) (b.getWidth() * porcentaje), (int) (b.getHeight() * porcentaje), false);

                // This is for transform
                ExifInterface ei = new ExifInterface(mFile.getAbsolutePath());
                // A missing orientation tag reads as normal, so no rotation is applied.
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                Bitmap rotatedBitmap = b;

                // The 90, 180 and 270 tags turn the image clockwise by that much; any other tag
                // leaves the bitmap as decoded.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_NORMAL:
                        rotatedBitmap = b;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_90:
                    case ExifInterface.ORIENTATION_ROTATE_180:
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        Matrix matrix = new Matrix();
                        matrix.postRotate(orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : 270);
                        // The filtered copy swaps width and height for 90 and 270 degrees, for
                        // example 1600x1200 becomes 1200x1600.
                        rotatedBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
                        break;
                }

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Re-encodes at JPEG quality 100 and then overwrites mFile in place, so the path
                // in mCurrentPhotoPath now holds the smaller, upright image.
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                // createNewFile leaves an existing file alone; FileOutputStream then truncates it
                // before the write.
                mFile.createNewFile();
                FileOutputStream fo = new FileOutputStream(mFile);
                try {
                    fo.write(bytes.toByteArray());
                } finally {
                    fo.close();
                }
                //TODO ponerlo en la galeria


                ImageView imageView = (ImageView) findViewById(R.id.fotoObjetoD);

                imageView.setPadding(0, 0, 0, 0);
                imageView.setAlpha(1f);

                // Shows the in-memory bitmap directly instead of reloading the file.
                imageView.setImageBitmap(rotatedBitmap);
                imageView.requestLayout();

            } catch (Exception e) {
                // Any failure only logs, leaving the camera's file and mCurrentPhotoPath as they
                // were.
                Log.e("Nueva Foto", e.getLocalizedMessage());
            }


        } else // El usuario se ha arrepentido y se descarta mFile
        {
            // Cancel drops the capture file, so onWindowFocusChanged stops reloading it, and the
            // loan's own photo path comes back.
            mFile = null;
            mCurrentPhotoPath = mPrestamo.photoPath;
        }
    }

    /**
     * Retries the decode with inSampleSize 1, 2, 3 and so on up to 32, moving on only after an
     * OutOfMemoryError. If size 1 fails and size 2 succeeds, the result is the size-2 bitmap. It
     * returns null when all 32 attempts run out of memory, or when BitmapFactory itself returns
     * null for an undecodable file; that second case stops at once without retrying.
     */
    public static Bitmap decodeFile(String pathName) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (true) {
            if (options.inSampleSize <= 32) {
                try {
                    bitmap = BitmapFactory.decodeFile(pathName, options);
                    Log.d("Nueva Foto", "Decoded successfully for sampleSize " + options.inSampleSize);
                    break;
                } catch (OutOfMemoryError outOfMemoryError) {
                    // If an OutOfMemoryError occurred, we continue with for loop and next inSampleSize value
                    Log.e("Nueva Foto", "outOfMemoryError while reading file for sampleSize " + options.inSampleSize + " retrying with higher value");
                    options.inSampleSize++;
                }
            } else {
                break;
            }
        }
        return bitmap;
    }


    /**
     * Creates a uniquely named "JPEG_<timestamp>_....jpg" file in the shared Pictures directory
     * and records its "file:" path. It throws IOException when the file cannot be created, which
     * tomarfoto only logs.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }


    public void guardar(View v) {

        EditText titulo = (EditText) findViewById(R.id.tituloD);
        EditText descripcion = (EditText) findViewById(R.id.descripcionD);
        EditText nombre = (EditText) findViewById(R.id.nombreD);
        Spinner categoria = (Spinner) findViewById(R.id.spinnerD);
        mSpinner = (Spinner) findViewById(R.id.spinnerD);

        // Name and title are required; the description may be empty.
        if (!nombre.getText().toString().equals("") && !titulo.getText().toString().equals("")) {


            // Builds a new object rather than editing mPrestamo. It keeps the loan's id, type and
            // current photo path, resets the loan date to now and marks the loan not returned.
            Prestamo nuevoP = new Prestamo();
            nuevoP.setPhotoPath(mCurrentPhotoPath);
            nuevoP.setTitulo(titulo.getText().toString());
            nuevoP.setDescripcion(descripcion.getText().toString());
            nuevoP.setDeudorOdueño(nombre.getText().toString());
            nuevoP.setCategoria(((Categoria) categoria.getSelectedItem()).getCategoria());
            // Unless a date was picked, mCalendar still holds the loan's due date.
            nuevoP.setFechaDevolucion(mCalendar.getTime());
            nuevoP.setFechaPrestamo(new Date());
            nuevoP.setTipo(tipo);
            nuevoP.setId(mPrestamo.getId());
            nuevoP.setDevuleto(false);

            PrestamosArray.savePrestamo(nuevoP, this);
            // The alarm is only set for a due date that is not yet past.
            scheduleNotification(nuevoP);

            Button guardar = (Button) findViewById(R.id.buttonD);
            Button eliminar = (Button) findViewById(R.id.buttonEliminar);
            Button terminar = (Button) findViewById(R.id.buttonTerminar);
            Button modificar = (Button) findViewById(R.id.buttonModificar);

            TextView imagenC = (TextView) findViewById(R.id.imagenTextD);

            ImageView imagen = (ImageView) findViewById(R.id.fotoObjetoD);

            imagen.setClickable(false);
            imagenC.setVisibility(View.GONE);


            guardar.setVisibility(View.GONE);
            eliminar.setVisibility(View.VISIBLE);
            terminar.setVisibility(View.VISIBLE);
            modificar.setVisibility(View.VISIBLE);

            // Button visibility follows the same rule as onCreate, using the loan's state before
            // the save.
            if (mPrestamo.isDevuleto()) {
                modificar.setVisibility(View.GONE);
                terminar.setVisibility(View.GONE);
            } else {
                eliminar.setVisibility(View.GONE);
            }
            // From here on the screen holds the saved loan, so finish and share act on it.
            mPrestamo = nuevoP;

            mSpinner.setFocusable(false);
            mSpinner.setEnabled(false);
            mSpinner.setClickable(false);
            // setFocusable(false) also clears the focusable-in-touch-mode state that modificar
            // turned on, locking the text fields again.
            titulo.setFocusable(false);
            nombre.setFocusable(false);
            descripcion.setFocusable(false);

            RelativeLayout layoutPicker = (RelativeLayout) findViewById(R.id.layoutPicker);
            layoutPicker.setClickable(false);


            Toast.makeText(getApplicationContext(), R.string.prestamo_saved, Toast.LENGTH_LONG).show();
        } else {
            // With a missing name or title nothing is saved; the accept button only closes, and
            // the form stays in edit mode.
            new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                    .setTitle(R.string.advertencia)
                    .setMessage(R.string.advertenciaTexto)
                    .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }

    }


    public void terminar(View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.terminar_seguro).setCancelable(true);

        // The confirming action sits on the negative button, and the positive button cancels.
        builder.setNegativeButton(R.string.accept, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Acts on the current mPrestamo, which after guardar is the saved copy.
                mPrestamo.setDevuleto(true);
                PrestamosArray.savePrestamo(mPrestamo, mThis);

                dialog.dismiss();

                mThis.finish();

            }
        });
        builder.setPositiveButton(R.string.cancel,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }


    public void eliminar(View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.eliminar_seguro).setCancelable(true);

        // The confirming action is on the negative button; it deletes by id and closes the screen.
        builder.setNegativeButton(R.string.accept, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                PrestamosArray.deletePrestamoPorID(mPrestamo.getId(), mThis);

                dialog.dismiss();

                mThis.finish();

            }
        });
        builder.setPositiveButton(R.string.cancel,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }


    /**
     * The view argument is unused; the overdue dialog calls this with null to switch to edit mode.
     */
    public void modificar(View v) {


        Button guardar = (Button) findViewById(R.id.buttonD);
        Button eliminar = (Button) findViewById(R.id.buttonEliminar);
        Button terminar = (Button) findViewById(R.id.buttonTerminar);
        Button modificar = (Button) findViewById(R.id.buttonModificar);

        mSpinner = (Spinner) findViewById(R.id.spinnerD);

        EditText titulo = (EditText) findViewById(R.id.tituloD);
        EditText nombre = (EditText) findViewById(R.id.nombreD);
        EditText descripcion = (EditText) findViewById(R.id.descripcionD);

        TextView imagenC = (TextView) findViewById(R.id.imagenTextD);

        ImageView imagen = (ImageView) findViewById(R.id.fotoObjetoD);

        // In edit mode the photo becomes tappable and the photo hint is shown.
        imagen.setClickable(true);
        imagenC.setVisibility(View.VISIBLE);

        mSpinner.setFocusable(true);
        mSpinner.setEnabled(true);
        mSpinner.setClickable(true);
        titulo.setFocusableInTouchMode(true);
        nombre.setFocusableInTouchMode(true);
        descripcion.setFocusableInTouchMode(true);

        // Only the save button stays; delete, finish and edit are hidden until guardar runs.
        guardar.setVisibility(View.VISIBLE);
        eliminar.setVisibility(View.GONE);
        terminar.setVisibility(View.GONE);
        modificar.setVisibility(View.GONE);

        RelativeLayout layoutPicker = (RelativeLayout) findViewById(R.id.layoutPicker);
        layoutPicker.setClickable(true);


    }

    public void sharebtn(View v) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        // Without a photo, a plain-text message is shared: the type-specific text with the loan id
        // appended.
        if (mPrestamo.getPhotoPath() == null || mPrestamo.getPhotoPath().equals("")) {
            if (mPrestamo.getTipo() == Prestamo.ME_DEBEN)
                shareIntent.putExtra(Intent.EXTRA_TEXT, (getString(R.string.generic_share_me_deben) + mPrestamo.getId()));
            else
                shareIntent.putExtra(Intent.EXTRA_TEXT, (getString(R.string.generic_share_debo) + mPrestamo.getId()));
            shareIntent.setType("text/plain");
        } else {
            // The stored path is parsed as a URI, so a "file:" path from createImageFile gives a
            // file URI, with read permission granted to the receiver.
            Uri imageUri = Uri.parse(mPrestamo.photoPath);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.setType("image/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            Log.e("Detalle", e.getLocalizedMessage());
            Toast.makeText(getApplicationContext(), R.string.no_whatsapp, Toast.LENGTH_LONG).show();
        }
    }


    public void datePicker(View v) {

        // Opens on mCalendar's date. Calendar's zero-based month is passed through unchanged, and
        // onDateSet gets it back the same way.
        DatePickerDialog.newInstance(this, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH)).show(getFragmentManager(), "datePicker");


    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {


        // Setting the year, month and day leaves the hour, minute and seconds of the previous due
        // date in place.
        mCalendar.set(year, monthOfYear, dayOfMonth);

        // The time picker opens in 24-hour mode, starting at the due date's hour and minute.
        TimePickerDialog.newInstance(this, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), true).show(getFragmentManager(), "timePicker");

    }

    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {

        // Only the hour and minute change, so seconds carry over: a due time of 10:30:15 set to
        // 18:00 becomes 18:00:15.
        mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mCalendar.set(Calendar.MINUTE, minute);

        TextView result = (TextView) findViewById(R.id.calendarResult);
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        result.setText(df.format(mCalendar.getTime()));

    }

    private void scheduleNotification(Prestamo prestamo) {

        // A due time equal to now still schedules; a past one sets no alarm at all.
        if (new Date().getTime() <= mCalendar.getTime().getTime()) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setAutoCancel(true);
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText(getString(R.string.vencido) + prestamo.getTitulo());
            builder.setSmallIcon(R.drawable.appiconmainsmall);
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSound(alarmSound);


            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

            Intent resultIntent = new Intent(this, Detalle.class);

            resultIntent.putExtra("prestamoId", prestamo.getId());
            resultIntent.putExtra("replanificar", true);

            stackBuilder.addParentStack(Detalle.class);

            stackBuilder.addNextIntent(resultIntent);
            // Using the loan id as the request code gives each loan its own PendingIntent;
            // FLAG_CANCEL_CURRENT replaces that loan's earlier one.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent((int) prestamo.getId(), PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(resultPendingIntent);


            Intent notificationIntent = new Intent(this, NotificationPublisher.class);
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, builder.build());
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, (int) prestamo.getId());
            // The same request code for the same loan makes rescheduling replace the loan's
            // earlier alarm instead of adding a second one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, (int) prestamo.getId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            long futureInMillis = mCalendar.getTime().getTime();
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // RTC fires at the wall-clock due time but does not wake the device; delivery waits
            // until it is awake.
            alarmManager.set(AlarmManager.RTC, futureInMillis, pendingIntent);

        }
    }

}
