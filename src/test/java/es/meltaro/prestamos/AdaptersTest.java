/*
 * Robolectric tests for CardsAdapter's text filter and SettingsAdapter's child rows. The filter
 * finishes asynchronously, so filtrar waits for its completion callback before reading the item
 * count.
 */
package es.meltaro.prestamos;

import static org.junit.Assert.assertEquals;

import es.meltaro.prestamos.adapters.CardsAdapter;
import es.meltaro.prestamos.adapters.SettingsAdapter;
import es.meltaro.prestamos.models.Categoria;
import es.meltaro.prestamos.models.Prestamo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /**
     * Builds a loan with only the title, description and name that the test's queries are matched
     * against.
     */
    static Prestamo prestamo(String titulo, String descripcion, String nombre) {
        Prestamo p = new Prestamo();
        p.setTitulo(titulo);
        p.setDescripcion(descripcion);
        p.setDeudorOdueño(nombre);
        return p;
    }

    static int filtrar(CardsAdapter adapter, String texto) throws InterruptedException {
        // A one-element array, so the lambda can change it despite the effectively-final rule for
        // locals.
        final boolean[] hecho = {false};
        adapter.getFilter().filter(texto, count -> hecho[0] = true);
        // Waits until the callback has set the flag, so the count read next is the filtered one.
        TestData.esperar(() -> hecho[0]);
        return adapter.getItemCount();
    }

    /** The text filter matches title, description or name in any case; an empty query keeps all. */
    @Test
    public void cardsFilterByTitleDescriptionOrName() throws Exception {
        ArrayList<Prestamo> todos = new ArrayList<>();
        todos.add(prestamo("Taladro", "rojo", "Luis"));
        todos.add(prestamo("Novela", "de misterio", "Ana"));
        todos.add(prestamo("Chaqueta", "azul", "Marta"));
        // The adapter starts empty. setmDataset then gets the same three loans for both arguments.
        CardsAdapter adapter = new CardsAdapter(new ArrayList<Prestamo>(), null, "big");
        adapter.setmDataset(todos, todos);

        assertEquals(1, filtrar(adapter, "taLADro"));
        assertEquals(1, filtrar(adapter, "MISTERIO"));
        assertEquals(1, filtrar(adapter, "marta"));
        // "O" matches two loans: "Taladro"/"rojo" and "Novela"/"de misterio". "Chaqueta", "azul"
        // and "Marta" have no o.
        assertEquals(2, filtrar(adapter, "O"));
        assertEquals(0, filtrar(adapter, "xyz"));
        assertEquals(3, filtrar(adapter, ""));
    }

    /** Only the filters group has children: the categories by code, or "show all" alone. */
    @Test
    public void settingsChildrenOnlyUnderFilters() {
        SettingsAdapter adapter = new SettingsAdapter(RuntimeEnvironment.getApplication(), 0,
                SettingsAdapter.getOpciones(RuntimeEnvironment.getApplication()),
                SettingsAdapter.getCategorias(RuntimeEnvironment.getApplication()));
        // Groups 0 to 2 are the single rows for the history, card size and notifications that
        // PrincipalTabsTest clicks.
        for (int grupo = 0; grupo < 3; grupo++) assertEquals(0, adapter.getChildrenCount(grupo));
        // Nine categories with codes 0 to 8. The loop checks that child i has code i, the order
        // CategoriasAdapter.getTipicas relies on.
        assertEquals(9, adapter.getChildrenCount(3));
        for (int i = 0; i < 9; i++) assertEquals(i, ((Categoria) adapter.getChild(3, i)).getCategoria());

        // Replacing the public field alone changes the children, with no notify call.
        adapter.categorias = SettingsAdapter.getMostrarTodas(RuntimeEnvironment.getApplication());
        assertEquals(1, adapter.getChildrenCount(3));
        assertEquals(Categoria.TODAS, ((Categoria) adapter.getChild(3, 0)).getCategoria());
    }
}
