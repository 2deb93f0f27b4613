/*
 * Fills each row of the given layout with a Categoria's icon and title. A row is inflated only
 * when none is passed in for reuse, and its icon and title views are cached in a ViewHolder stored
 * as the row's tag, so lookups happen once per inflated row. getTipicas just forwards to
 * SettingsAdapter's category list.
 */
package es.meltaro.prestamos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.meltaro.prestamos.R;
import es.meltaro.prestamos.models.Categoria;
import es.meltaro.prestamos.utils.ViewHolder;

import java.util.ArrayList;

/**
 * Category spinner of NuevoPrestamo and Detalle: each row shows the category's icon and title, and
 * the selected item is the Categoria itself.
 */
public class CategoriasAdapter extends ArrayAdapter<Categoria> {

    /**
     * The layout passed in must contain views with ids imgIcon and txtTitle, because getView looks
     * them up by those ids.
     */
    int layoutResourceId;

    public CategoriasAdapter(Context context, int layoutResourceId, ArrayList<Categoria> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        // A null convertView means there is no row to reuse. The row is inflated with attachToRoot
        // false because the list attaches it itself.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.imgIcon = (ImageView) row.findViewById(R.id.imgIcon);
            holder.txtTitle = (TextView) row.findViewById(R.id.txtTitle);

            row.setTag(holder);
        } else {
            // A reused row was inflated by the branch above, so its tag holds that row's
            // ViewHolder.
            holder = (ViewHolder) row.getTag();
        }

        Categoria cat = getItem(position);
        // cat.icon is used as a drawable resource id, and cat.title as the text.
        holder.imgIcon.setImageResource(cat.icon);
        holder.txtTitle.setText(cat.title);
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The open list reuses the same row, so it looks like the closed spinner.
        return getView(position, convertView, parent);
    }

    /**
     * Ordered by code, so that a spinner position equals the category code.
     */
    public static ArrayList<Categoria> getTipicas(Context context) {
        // Returns the same list as the drawer's category group; AdaptersTest checks that child i
        // has code i for codes 0 to 8.
        return SettingsAdapter.getCategorias(context);
    }
}
