/*
 * Shows a list of past loans in a RecyclerView, choosing the set by the integer argument stored
 * under ARG_OBJECT. A value of 2 loads getPrestamosMeHanDadoOld; any other value loads
 * getPrestamosDadosOld. Each set is sorted by ordenarPrestamosFecha. onCreateView reads the
 * argument, attaches a CardsAdapter on an empty list and asks for an options menu, and onResume
 * refills that adapter every time the fragment returns to the screen. onCreateOptionsMenu connects
 * the searchBar item's SearchView to this fragment, so each change to the query text is passed to
 * the adapter's filter.
 */
package es.meltaro.prestamos;

import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import es.meltaro.prestamos.adapters.CardsAdapter;
import es.meltaro.prestamos.models.Prestamo;
import es.meltaro.prestamos.models.PrestamosArray;

import java.util.ArrayList;

public class HistoryFragment extends Fragment implements SearchView.OnQueryTextListener
{
    public static final String ARG_OBJECT = "object";
    private SearchView mSearchView;
    /**
     * The search menu item, kept so onResume can close it. It stays null until onCreateOptionsMenu
     * runs, which is why onResume checks it first.
     */
    private MenuItem mMenu;
    /**
     * Copied from the ARG_OBJECT argument in onCreateView. Only the value 2 selects the
     * getPrestamosMeHanDadoOld set.
     */
    private int mTipo;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    public void onResume()
    {
        super.onResume();

        if (mMenu != null)
        {
            Log.d("PFragment","OnResume");
            // Closes an open search box when the fragment comes back, before the list is reloaded.
            mMenu.collapseActionView();
        }

        // The adapter only exists once onCreateView has run, so nothing is loaded before then.
        if (mAdapter != null)
        {
            // The same query and sort run twice, and both results go to setmDataset.
            if (mTipo == 2)
            {
                ((CardsAdapter) mAdapter).setmDataset(
                  PrestamosArray.ordenarPrestamosFecha( PrestamosArray.getPrestamosMeHanDadoOld() ),
                  PrestamosArray.ordenarPrestamosFecha( PrestamosArray.getPrestamosMeHanDadoOld() )
                );
            }
            else
            {
                ((CardsAdapter) mAdapter).setmDataset(
                  PrestamosArray.ordenarPrestamosFecha( PrestamosArray.getPrestamosDadosOld() ),
                  PrestamosArray.ordenarPrestamosFecha( PrestamosArray.getPrestamosDadosOld() ));
            }
            // The adapter's contents were replaced wholesale, so the whole list is redrawn.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        Log.d("PFragment",newText);
        ((CardsAdapter) mAdapter).getFilter().filter(newText);
        // Returning true marks each text change as handled here. The matching is left to the
        // adapter's filter.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // Returning false leaves submission to the SearchView's default handling. The submit
        // button is also hidden below.
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        mSearchView =
                (SearchView) menu.findItem(R.id.searchBar).getActionView();
        // Keeps the item, not only its view, because collapseActionView is called on the item.
        mMenu = menu.findItem(R.id.searchBar);
        mSearchView.setQueryHint(getActivity().getString(R.string.buscarhint));
        mSearchView.setSearchableInfo(
                searchManager.getSearchableInfo(getActivity().getComponentName()));
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setSubmitButtonEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The last two arguments ensure LayoutParams are inflated
        // properly.
        View rootView = inflater.inflate(
                R.layout.fragment_history_prestamos, container, false);
        Bundle args = getArguments();
        ImageView i = (ImageView) rootView.findViewById(R.id.fondo);

        ArrayList<Prestamo> myDataset = new ArrayList<Prestamo>();
        // The fragment must be created with an arguments Bundle. If the key is missing, getInt
        // gives 0, which takes the non-2 branch in onResume.
        mTipo = args.getInt(ARG_OBJECT);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.bringToFront();
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(rootView.getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        SharedPreferences prefs = getActivity().getSharedPreferences(
                "PRESTAMOS", Context.MODE_PRIVATE);
        // The card style comes from the "vista" preference in the PRESTAMOS file and falls back to
        // "big".
        mAdapter = new CardsAdapter(myDataset,this,prefs.getString("vista","big"));
        mRecyclerView.setAdapter(mAdapter);

        // Without this call, onCreateOptionsMenu is never invoked and search is never wired to the
        // adapter.
        setHasOptionsMenu(true);
        return rootView;
    }
}
