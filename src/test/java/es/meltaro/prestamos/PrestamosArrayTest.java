/*
 * Tests of the static loan store. They cover the list queries by type, returned state and
 * category, the newest-first sort, and loading and saving through an activity's storage.
 * PrestamosArray.prestamos is shared static state, so each test resets it or loads it before
 * asserting.
 */
package es.meltaro.prestamos;

import static es.meltaro.prestamos.models.PrestamosArray.ordenarPrestamosFecha;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import es.meltaro.prestamos.models.Categoria;
import es.meltaro.prestamos.models.Prestamo;
import es.meltaro.prestamos.models.PrestamosArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrestamosArrayTest {

    /**
     * Built but not started; only its context is used for storage.
     */
    Activity activity = Robolectric.buildActivity(Activity.class).get();

    static Prestamo prestamo(long id, int tipo, int categoria, boolean devuelto) {
        // The title is "t" plus the id, for example "t1000", and the last argument is 0.
        return TestData.prestamo(id, tipo, categoria, "t" + id, devuelto, 0);
    }

    static List<Long> ids(ArrayList<Prestamo> prestamos) {
        List<Long> ids = new ArrayList<>();
        // Sorts before collecting the ids, so each assertion checks order as well as membership.
        for (Prestamo p : ordenarPrestamosFecha(prestamos)) ids.add(p.getId());
        return ids;
    }

    /** Each list keeps its type and returned state, a category or TODAS, newest first. */
    @Test
    public void listsByTypeReturnedAndCategory() {
        // Replaces the shared map, so loans left by another test don't show up.
        PrestamosArray.prestamos = new HashMap<>();
        for (Prestamo p : Arrays.asList(
                prestamo(1000, Prestamo.ME_DEBEN, Categoria.LIBRO, false),
                prestamo(3000, Prestamo.ME_DEBEN, Categoria.ROPA, false),
                prestamo(2000, Prestamo.ME_DEBEN, Categoria.LIBRO, true),
                prestamo(4000, Prestamo.DEBO, Categoria.LIBRO, false),
                prestamo(6000, Prestamo.DEBO, Categoria.ROPA, false),
                prestamo(5000, Prestamo.DEBO, Categoria.ROPA, true))) {
            PrestamosArray.prestamos.put(p.getId(), p);
        }
        // Open ME_DEBEN loans: 3000 then 1000. Loan 2000 is left out because it is returned.
        assertEquals(Arrays.asList(3000L, 1000L), ids(PrestamosArray.getPrestamosDados()));
        assertEquals(Arrays.asList(6000L, 4000L), ids(PrestamosArray.getPrestamosMeHanDado()));
        // The Old lists hold the returned loans of each type: 2000 for ME_DEBEN and 5000 for DEBO.
        assertEquals(Collections.singletonList(2000L), ids(PrestamosArray.getPrestamosDadosOld()));
        assertEquals(Collections.singletonList(5000L), ids(PrestamosArray.getPrestamosMeHanDadoOld()));
        assertEquals(Collections.singletonList(1000L), ids(PrestamosArray.getPrestamosDadosFiltrados(Categoria.LIBRO)));
        assertEquals(Collections.singletonList(6000L), ids(PrestamosArray.getPrestamosMeHanDadoFiltrados(Categoria.ROPA)));
        // TODAS ignores the category and gives the same result as the unfiltered open list.
        assertEquals(Arrays.asList(6000L, 4000L), ids(PrestamosArray.getPrestamosMeHanDadoFiltrados(Categoria.TODAS)));
        assertEquals(Arrays.asList(3000L, 1000L), ids(PrestamosArray.getPrestamosDadosFiltrados(Categoria.TODAS)));
        // No open DINERO loans gives an empty list.
        assertTrue(PrestamosArray.getPrestamosDadosFiltrados(Categoria.DINERO).isEmpty());
    }

    /** A load with nothing stored starts empty; a save with a known id replaces, and loads back. */
    @Test
    public void loadEmptyThenSaveReplaces() {
        // Nothing is stored yet, so loading leaves an empty map.
        PrestamosArray.cargarPrestamos(activity);
        assertTrue(PrestamosArray.prestamos.isEmpty());

        PrestamosArray.savePrestamo(prestamo(1000, Prestamo.DEBO, Categoria.LIBRO, false), activity);
        Prestamo cambiado = prestamo(1000, Prestamo.DEBO, Categoria.ROPA, false);
        cambiado.setTitulo("cambiado");
        // Same id 1000 as the first save, so the loan is replaced rather than added.
        PrestamosArray.savePrestamo(cambiado, activity);

        // Loaded again through the application context, from what the two saves stored.
        PrestamosArray.cargarPrestamos(activity.getApplicationContext());
        // One entry holding the second save's title and category.
        assertEquals(1, PrestamosArray.prestamos.size());
        assertEquals("cambiado", PrestamosArray.prestamos.get(1000L).getTitulo());
        assertEquals(Categoria.ROPA, PrestamosArray.prestamos.get(1000L).getCategoria());
    }
}
