/*
 * Hosts the main screen: a ViewPager of two loan lists driven by action-bar tabs, plus a
 * navigation drawer whose ExpandableListView is fed by SettingsAdapter. Tabs and pager keep each
 * other in step: swiping selects the matching tab, and selecting a tab moves the pager. The
 * activity also listens to the drawer rows. Switch changes are saved to the "PRESTAMOS"
 * preferences, and row clicks either open HistoryTabs or set the public filtro field to a
 * category. After each such change the pager adapter is told its data changed so the pages can
 * redraw.
 */
package es.meltaro.prestamos;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.Toast;

import es.meltaro.prestamos.adapters.PrincipalTabsAdapter;
import es.meltaro.prestamos.adapters.SettingsAdapter;
import es.meltaro.prestamos.models.Categoria;
import es.meltaro.prestamos.models.PrestamosArray;
import es.meltaro.prestamos.utils.ViewHolder;

import java.util.ArrayList;

public class PrincipalTabs extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    PrincipalTabsAdapter mPrincipalTabsAdapter;
    ViewPager mViewPager;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    public int filtro;
    public SettingsAdapter mSettingsAdapter;
    private String mActivityTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal_tabs);
        // Loans are loaded before the pager adapter and its pages are created.
        PrestamosArray.cargarPrestamos(this);

        final ActionBar actionBar = getSupportActionBar();

        FragmentManager fm = getSupportFragmentManager();
        mPrincipalTabsAdapter = new PrincipalTabsAdapter(fm);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mPrincipalTabsAdapter);
        // Swiping to a page selects the tab at the same index, so tab i and page i stand for the
        // same list and the tab order below must follow the adapter's page order.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                getSupportActionBar().setSelectedNavigationItem(position);
            }
        });
        mActivityTitle = getTitle().toString();   //Para el drawerlayout
        mDrawerLayout = (DrawerLayout) findViewById(R.id.DrawerLayout);
        // Opening or closing the drawer invalidates the options menu, so onCreateOptionsMenu runs
        // again for the new drawer state.
        mDrawerToggle = new  ActionBarDrawerToggle(this, mDrawerLayout, R.string.abrir, R.string.cerrar){
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }
        };

        // The home button becomes the drawer indicator; its clicks arrive in
        // onOptionsItemSelected, where the toggle handles them.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.setDrawerListener(mDrawerToggle);



        // The drawer's groups come from getOpciones in a fixed order, and the category children
        // start as the full sorted list.
        ArrayList<String> opcion = SettingsAdapter.getOpciones(this);
        ArrayList<Categoria> categorias = SettingsAdapter.getCategorias(this);
        mSettingsAdapter = new SettingsAdapter(this, R.layout.main_settings_row, opcion, categorias);
        ExpandableListView expandableListView = (ExpandableListView)findViewById(R.id.opciones);
        // With the default indicator removed, the only arrow left is the row layout's own, which
        // SettingsAdapter shows on the filter entry.
        expandableListView.setGroupIndicator(null);
        expandableListView.setAdapter(mSettingsAdapter);





        // Tab navigation must be on before the tabs below are added.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Create a tab listener that is called when the user changes tabs.
        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
            // Any open drawer closes before the pager moves to the tab's page; for example,
            // tapping the second tab shows page 1.
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                // show the given tab 
                mDrawerLayout.closeDrawers();
                mViewPager.setCurrentItem(tab.getPosition());

            }

            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }

            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
                // probably ignore this event 
            }
        };


        // The first tab added gets position 0 and the second gets position 1, which are the pager
        // indices onTabSelected passes on.
        actionBar.addTab(
                actionBar.newTab()
                        .setText(R.string.me_deben)
                        .setTabListener(tabListener));
        actionBar.addTab(
                actionBar.newTab()
                        .setText(R.string.a_devolver)
                        .setTabListener(tabListener));
        // filtro starts at TODAS, the same value the "show all" entry in the drawer carries, so it
        // stands for no category filter.
        filtro = Categoria.TODAS;


    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle icon with the drawer state once the layout, and any restored state, is
        // in place.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes configuration changes such as rotation to the toggle so its indicator stays
        // correct.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_principal, menu);
        return true;


    }

    /**
     * A click on the home indicator opens or closes the drawer and is consumed here; any other
     * item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.

        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { //Opciones de menu

        Log.d("PrincipalTabs", "SwitchCheked");
        // Settings are stored as strings in the private "PRESTAMOS" file, under the same keys
        // SettingsAdapter reads to set each switch.
        SharedPreferences sharedPref = getSharedPreferences("PRESTAMOS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // SettingsAdapter tags the switches "vista" or "notificacion", so a switch with either tag
        // matches only one of the two branches.
        if (((String)buttonView.getTag()).contains("vista")) {
            if (isChecked) {
                //Switch button is ON now(Iconos Grandes)
                editor.putString("vista", "big");
            } else
                editor.putString("vista", "small");//Iconos Pequeños
        }
        if (((String)buttonView.getTag()).contains("notificacion")) {
            if (isChecked) {
                //Switch button is ON now(notificaciones)
                editor.putString("notificaciones", "true");
                Toast.makeText(getBaseContext(), R.string.noti_ON, Toast.LENGTH_SHORT).show();
            } else {
                editor.putString("notificaciones", "false");
                Toast.makeText(getBaseContext(), R.string.noti_OFF, Toast.LENGTH_SHORT).show();
            }
        }
        // commit writes synchronously, so the stored value is in place before the pager is asked
        // to redraw; for example, turning big icons off stores "small" and then refreshes the
        // pages.
        editor.commit();
        mViewPager.getAdapter().notifyDataSetChanged();
    }
    @Override
    public void onClick(View v) {
        ViewHolder vh = (ViewHolder)v.getTag();
        // The clicked view's tag must be the row's ViewHolder. The old-loans entry is recognised
        // by its title text in Spanish ("antigua") or English ("old").
        if (vh.txtTitle.getText().toString().contains("antigua") || vh.txtTitle.getText().toString().contains("old")) {    //Si es mostrar antiguas
          mDrawerLayout.closeDrawers();
            Intent myIntent = new Intent(this, HistoryTabs.class);
            this.startActivity(myIntent);
        } else { //Si no es mostrar antiguas es una categoria
            // Picking a category swaps the drawer children for the single "show all" entry.
            // Picking that entry (TODAS) brings back the category list and puts filtro back to
            // TODAS.
            if (vh.categoria != Categoria.TODAS) {
                // Example: picking the DINERO row stores DINERO in filtro, leaves one child under
                // the filter group and closes the drawer.
                mSettingsAdapter.categorias = mSettingsAdapter.getMostrarTodas(this);
                mSettingsAdapter.notifyDataSetChanged();
                filtro = vh.categoria;
                mDrawerLayout.closeDrawers();
                mViewPager.getAdapter().notifyDataSetChanged();
            } else {
                // Picking the show-all row rebuilds the nine sorted categories; here the drawer is
                // left open.
                mSettingsAdapter.categorias = mSettingsAdapter.getCategorias(this);
                mSettingsAdapter.notifyDataSetChanged();
                filtro = vh.categoria;
                mViewPager.getAdapter().notifyDataSetChanged();
            }

        }

    }
}
