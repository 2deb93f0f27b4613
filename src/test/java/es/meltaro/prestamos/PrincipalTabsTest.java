/*
 * Robolectric tests of the main screen: both tabs of open loans, the floating button and the form
 * it opens, search, and the drawer's ExpandableListView built by SettingsAdapter. Before each
 * test, five loans are stored and PrincipalTabs is built, then the main looper is idled so both
 * pages are filled. Drawer rows are built with getGroupView or getChildView and clicked directly.
 * Group 0 opens the history, group 1 holds the card-size switch, group 2 the notifications switch,
 * and group 3 lists the categories.
 */
package es.meltaro.prestamos;

import static es.meltaro.prestamos.TestData.DIA;
import static es.meltaro.prestamos.TestData.esperar;
import static es.meltaro.prestamos.TestData.guardar;
import static es.meltaro.prestamos.TestData.pagina;
import static es.meltaro.prestamos.TestData.prestamo;
import static es.meltaro.prestamos.TestData.tarjetas;
import static es.meltaro.prestamos.TestData.titulos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import es.meltaro.prestamos.models.Categoria;
import es.meltaro.prestamos.models.Prestamo;
import es.meltaro.prestamos.models.PrestamosArray;
import es.meltaro.prestamos.utils.NotificationPublisher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PrincipalTabsTest {

    ActivityController<PrincipalTabs> controller;
    PrincipalTabs tabs;

    @Before
    public void abrir() {
        // Open ME_DEBEN loans are 3000 and 1000, and the open DEBO loan is 2000. Loans 4000 (DEBO)
        // and 5000 (ME_DEBEN) are returned and appear only in the history.
        guardar(prestamo(1000, Prestamo.ME_DEBEN, Categoria.LIBRO, "Libro viejo", false, DIA),
                prestamo(3000, Prestamo.ME_DEBEN, Categoria.ROPA, "Chaqueta", false, DIA),
                prestamo(2000, Prestamo.DEBO, Categoria.LIBRO, "Novela", false, DIA),
                prestamo(4000, Prestamo.DEBO, Categoria.DINERO, "Veinte euros", true, DIA),
                prestamo(5000, Prestamo.ME_DEBEN, Categoria.LIBRO, "Atlas", true, DIA));
        controller = Robolectric.buildActivity(PrincipalTabs.class).setup();
        tabs = controller.get();
        // Lets posted work run, so the fragments' lists are filled before any test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Two tabs of open loans, newest first, and the pager and the tabs follow each other. */
    @Test
    public void tabsShowOpenLoansOfEachType() {
        assertEquals(2, tabs.getSupportActionBar().getTabCount());
        // Chaqueta (3000) comes before Libro viejo (1000), newest first. The returned Atlas is
        // absent.
        assertEquals(Arrays.asList("Chaqueta", "Libro viejo"), titulos(tarjetas(tabs, 1)));
        assertEquals(Collections.singletonList("Novela"), titulos(tarjetas(tabs, 2)));

        ViewPager pager = tabs.findViewById(R.id.pager);
        // Both directions are checked: moving the pager selects the tab, and selecting a tab moves
        // the pager.
        pager.setCurrentItem(1);
        assertEquals(1, tabs.getSupportActionBar().getSelectedNavigationIndex());
        tabs.getSupportActionBar().selectTab(tabs.getSupportActionBar().getTabAt(0));
        assertEquals(0, pager.getCurrentItem());
    }

    /** The floating button opens the form with its tab's type; the loan is saved and shown. */
    @Test
    public void newLoanFromTheSecondTab() {
        pagina(tabs, 2).findViewById(R.id.floating_icon).performClick();
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        // The second page's button passes DEBO under "TIPO".
        assertEquals(Prestamo.DEBO, intent.getIntExtra("TIPO", -1));

        NuevoPrestamo form = Robolectric.buildActivity(NuevoPrestamo.class, intent).setup().get();
        // Saving with the name and title empty shows a dialog and stores nothing, so there are
        // still five loans.
        form.guardar(null);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(5, PrestamosArray.prestamos.size());

        ((EditText) form.findViewById(R.id.nombre)).setText("Luis");
        ((EditText) form.findViewById(R.id.titulo)).setText("Taladro");
        ((EditText) form.findViewById(R.id.descripcion)).setText("El grande");
        ((Spinner) form.findViewById(R.id.spinner)).setSelection(Categoria.HERRAMIENTA);
        // The required fields are now set, and HERRAMIENTA is chosen by spinner position, which
        // equals its code.
        form.guardar(null);
        assertTrue(form.isFinishing());

        Prestamo nuevo = null;
        for (Prestamo p : PrestamosArray.prestamos.values()) if ("Taladro".equals(p.getTitulo())) nuevo = p;
        assertEquals(Prestamo.DEBO, nuevo.getTipo());
        assertEquals(Categoria.HERRAMIENTA, nuevo.getCategoria());
        assertEquals("Luis", nuevo.getDeudorOdueño());
        assertEquals("El grande", nuevo.getDescripcion());
        // The default due date is 14 days after the loan date, within one second.
        assertEquals(14 * DIA, nuevo.getFechaDevolucion().getTime() - nuevo.getFechaPrestamo().getTime(), 1000);
        // The alarm set on save fires at that due date.
        assertEquals(nuevo.getFechaDevolucion().getTime(),
                shadowOf(tabs.getSystemService(AlarmManager.class)).getNextScheduledAlarm().triggerAtTime);

        // Pausing and resuming refreshes the lists, so the new loan now leads page 2.
        controller.pause().resume();
        assertEquals(Arrays.asList("Taladro", "Novela"), titulos(tarjetas(tabs, 2)));
    }

    /** Typing in the action bar's search filters the shown tab. */
    @Test
    public void searchFiltersTheShownTab() throws Exception {
        // Opens the action-bar search. The SearchView is then found by walking the window's view
        // tree.
        tabs.findViewById(R.id.searchBar).performClick();
        SearchView search = buscador(tabs.getWindow().getDecorView());
        search.setQuery("CHAQ", false);
        // Filtering finishes asynchronously, so the test waits until page 1 shows one card.
        esperar(() -> tarjetas(tabs, 1).getItemCount() == 1);
        assertEquals(Collections.singletonList("Chaqueta"), titulos(tarjetas(tabs, 1)));
        // Page 2 is not filtered and keeps its one card.
        assertEquals(1, tarjetas(tabs, 2).getItemCount());
    }

    static SearchView buscador(View v) {
        // Depth-first search of the view tree that returns the first SearchView found, or null if
        // there is none.
        if (v instanceof SearchView) return (SearchView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                SearchView s = buscador(((ViewGroup) v).getChildAt(i));
                if (s != null) return s;
            }
        }
        return null;
    }

    /** A category shows only its loans in both tabs; "show all" brings every loan back. */
    @Test
    public void categoryFilterAndShowAll() {
        ExpandableListView opciones = tabs.findViewById(R.id.opciones);
        // The row index is the category's position in the current categorias list.
        int libros = tabs.mSettingsAdapter.categorias.indexOf(categoria(Categoria.LIBRO));
        // The child row is built outside the list and clicked, so the row's own click listener
        // applies the filter.
        tabs.mSettingsAdapter.getChildView(3, libros, false, null, opciones).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("Libro viejo"), titulos(tarjetas(tabs, 1)));
        assertEquals(Collections.singletonList("Novela"), titulos(tarjetas(tabs, 2)));
        // After a category is chosen, the group holds only the "show all" row.
        assertEquals(1, tabs.mSettingsAdapter.getChildrenCount(3));

        // Child 0 is now "show all". It brings back every open loan and all nine categories.
        tabs.mSettingsAdapter.getChildView(3, 0, false, null, opciones).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Chaqueta", "Libro viejo"), titulos(tarjetas(tabs, 1)));
        assertEquals(9, tabs.mSettingsAdapter.getChildrenCount(3));
    }

    Categoria categoria(int codigo) {
        // Returns the list's own instance, or null if no category has that code.
        for (Categoria c : tabs.mSettingsAdapter.categorias) if (c.getCategoria() == codigo) return c;
        return null;
    }

    /** The big-icons switch stores "vista" and the tabs rebuild with small cards. */
    @Test
    public void cardSizeSwitchRebuildsTheTabs() {
        ExpandableListView opciones = tabs.findViewById(R.id.opciones);
        // Group 1's row carries the card-size switch; checked means big cards.
        Switch grandes = tabs.mSettingsAdapter.getGroupView(1, false, null, opciones).findViewById(R.id.size_switch);
        assertTrue(grandes.isChecked());
        RecyclerView lista = pagina(tabs, 1).findViewById(R.id.my_recycler_view);
        // Big cards lay out vertically and small cards horizontally.
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) lista.getChildAt(0)).getOrientation());

        grandes.setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        // Unchecking stores "small" under "vista" in the PRESTAMOS preferences.
        assertEquals("small", tabs.getSharedPreferences("PRESTAMOS", 0).getString("vista", null));
        // Looked up again because the pages are rebuilt after the switch, replacing the earlier
        // list.
        lista = pagina(tabs, 1).findViewById(R.id.my_recycler_view);
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) lista.getChildAt(0)).getOrientation());
    }

    /** The notifications switch stores its state, toasts, shows it, and off posts nothing. */
    @Test
    public void notificationsSwitchOff() {
        ExpandableListView opciones = tabs.findViewById(R.id.opciones);
        // Group 2's row reuses the size_switch id for the notifications switch.
        Switch avisos = tabs.mSettingsAdapter.getGroupView(2, false, null, opciones).findViewById(R.id.size_switch);
        assertTrue(avisos.isChecked());
        avisos.setChecked(false);
        assertEquals("false", tabs.getSharedPreferences("PRESTAMOS", 0).getString("notificaciones", null));
        assertEquals(tabs.getString(R.string.noti_OFF), ShadowToast.getTextOfLatestToast());
        // A freshly built row reads the stored state back, so it shows unchecked.
        avisos = tabs.mSettingsAdapter.getGroupView(2, false, null, opciones).findViewById(R.id.size_switch);
        assertFalse(avisos.isChecked());

        // Sends the receiver an alarm-style intent by hand. With "false" stored, it posts nothing.
        Intent alarma = new Intent(tabs, NotificationPublisher.class)
                .putExtra(NotificationPublisher.NOTIFICATION, new android.app.Notification())
                .putExtra(NotificationPublisher.NOTIFICATION_ID, 7);
        new NotificationPublisher().onReceive(tabs, alarma);
        NotificationManager manager = tabs.getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(manager).size());
    }

    /** The old-loans row opens the history: returned loans in two tabs, greyed, searchable. */
    @Test
    public void historyShowsReturnedLoans() throws Exception {
        ExpandableListView opciones = tabs.findViewById(R.id.opciones);
        // Group 0's row starts the history activity.
        tabs.mSettingsAdapter.getGroupView(0, false, null, opciones).performClick();
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        HistoryTabs history = Robolectric.buildActivity(HistoryTabs.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, history.getSupportActionBar().getTabCount());
        assertEquals(Collections.singletonList("Atlas"), titulos(tarjetas(history, 1)));
        assertEquals(Collections.singletonList("Veinte euros"), titulos(tarjetas(history, 2)));
        RecyclerView lista = pagina(history, 1).findViewById(R.id.my_recycler_view);
        // Returned cards draw their image at alpha 128 out of 255, about half.
        assertEquals(128, ((ImageView) lista.getChildAt(0).findViewById(R.id.image)).getImageAlpha());

        history.findViewById(R.id.searchBar).performClick();
        buscador(history.getWindow().getDecorView()).setQuery("nada", false);
        // A query with no match must empty page 1; the test waits until the card count reaches
        // zero.
        esperar(() -> tarjetas(history, 1).getItemCount() == 0);
    }
}
