package es.meltaro.prestamos;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.Locale;

public class Bienvenida extends Activity {

    LoadingTask loadingTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bienvenida);

        ImageView f = (ImageView) findViewById(R.id.fondo);
        Picasso.with(this)
                .load(R.drawable.fondo)
                .fit()
                .centerCrop()
                .into(f);

        ImageView i = (ImageView) findViewById(R.id.imageViewI);
        // Only a Spanish default locale gets the "holi" image; every other language gets "holien".
        if (Locale.getDefault().getLanguage().equals("es")) {
            i.setImageResource(R.drawable.holi);
        } else {
            i.setImageResource(R.drawable.holien);
        }


        loadingTask = new LoadingTask();

        loadingTask.execute();
    }

    @Override
    protected void onDestroy() {
        // A splash left or recreated opens nothing; a new one starts its own wait.
        loadingTask.cancel(true);
        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bienvenida, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Background task that only waits 3 seconds, then opens PrincipalTabs from the UI thread and
     * finishes this screen so Back does not return to it.
     */
    private class LoadingTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected Object doInBackground(Void... params) {

            try {
                // An interrupt only logs and returns early; unless the task was cancelled, the
                // navigation in onPostExecute still happens.
                Thread.sleep(3 * 1000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }


            return null;
        }


        @Override
        protected void onPostExecute(Object resultado) {
            super.onPostExecute(resultado);

            // Creamos el Intent
            Intent intent = new Intent(Bienvenida.this, PrincipalTabs.class);

            // Iniciamos la nueva actividad
            startActivity(intent);

            // Finishing here removes the splash screen from the back stack.
            finish();
        }

    }
}
