/*
 * Feeds the drawer's expandable list: the setting rows from getOpciones as groups, with category
 * rows only under the filter group. Both kinds of row share one layout and a utils.ViewHolder kept
 * in the row's tag, so recycled rows skip the findViewById calls. Each group row picks its
 * behaviour by matching substrings of its localized title, in Spanish or English. A row may become
 * a size switch, a notification switch, a clickable old-loans entry or the filter entry with its
 * arrow. Switch changes and row clicks go to PrincipalTabs. That activity may replace the public
 * categorias list, swapping the full category list for the single show-all entry, and then call
 * notifyDataSetChanged.
 */
package es.meltaro.prestamos.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import es.meltaro.prestamos.PrincipalTabs;
import es.meltaro.prestamos.R;
import es.meltaro.prestamos.models.Categoria;
import es.meltaro.prestamos.utils.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Drawer list with group rows from getOpciones and, under group 3 only, children from categorias.
 * The context must be a PrincipalTabs activity, because rows cast it for the inflater and the
 * listeners.
 */
public class SettingsAdapter extends BaseExpandableListAdapter {

    /**
     * Must be the PrincipalTabs activity; it is cast for the inflater, the preferences and the
     * listeners.
     */
    Context context;
    int layoutResourceId;
    public ArrayList<String> data = null;
    /**
     * Public so PrincipalTabs can swap it between getCategorias and getMostrarTodas; the change
     * shows only after notifyDataSetChanged.
     */
    public ArrayList<Categoria> categorias = null;

    public SettingsAdapter(Context context, int layoutResourceId, ArrayList<String> data, ArrayList<Categoria> categorias) {
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.categorias = categorias;
    }


    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Index 3 is the filter entry, which getOpciones adds fourth. For example, it has nine
        // children with the full list and just one after a category is picked.
        if (groupPosition == 3) {
            return categorias.size();
        } else {
            return 0;
        }
    }



    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The other groups have no children, so they get null.
        if (groupPosition == 3) {
            return categorias.get(childPosition);
        } else {
            return null;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every id is 0; because hasStableIds returns false, the list does not rely on ids to tell
        // rows apart.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        // A row is inflated and its holder cached in the tag only when there is no view to reuse;
        // a reused row gets its holder back from the tag.
        if (row == null) {
            LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.imgIcon = (ImageView) row.findViewById(R.id.imgIcon);
            holder.txtTitle = (TextView) row.findViewById(R.id.txtTitle);
            holder.switchP = (Switch) row.findViewById(R.id.size_switch);
            holder.relativeLayout = (RelativeLayout) row.findViewById(R.id.layout);
            holder.arrow = (ImageView) row.findViewById(R.id.arrow);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        String opcion = data.get(groupPosition);
        holder.txtTitle.setText(opcion);


        //iconos grandes tag son iguales para que la comprobacion sea mas facil
        if (opcion.contains("grandes") || opcion.contains("Big")) { //Es mejor pasar todo a Integer, para que no haya problema con el idioma
            holder.switchP.setVisibility(View.VISIBLE);
            holder.switchP.setTag("vista");
            //Opciones de menu, imagenes grandes y notificaciones
                SharedPreferences sharedPref = this.context.getSharedPreferences("PRESTAMOS", Context.MODE_PRIVATE);
                // A missing value counts as "big", so the switch is set off only when "small" has
                // been stored.
                String vista = sharedPref.getString("vista", "big");

                if (vista.contains("small"))
                    holder.switchP.setChecked(false);

                // When the user flips the switch, the activity saves the new value.
                holder.switchP.setOnCheckedChangeListener((PrincipalTabs) this.context);

        }
        // "ficacion" and "tification" cover both languages' words for notifications. The switch is
        // checked when the stored value contains "true", which is also the default.
        if (opcion.contains("ficacion") || opcion.contains("tification")) {
            holder.switchP.setVisibility(View.VISIBLE);
            holder.switchP.setTag("notificacion");
            //Opciones de menu, imagenes grandes y notificaciones
                SharedPreferences sharedPref = this.context.getSharedPreferences("PRESTAMOS", Context.MODE_PRIVATE);
                String notificaciones = sharedPref.getString("notificaciones", "true");

                holder.switchP.setChecked(notificaciones.contains("true"));
                holder.switchP.setOnCheckedChangeListener((PrincipalTabs) this.context);

        }

        //para que muestre el layout como clicable si no los dos primeros
        if (opcion.toLowerCase().contains("antiguas") || opcion.toLowerCase().contains("old")) {
            // Only the old-loans entry gets a click listener on its layout; PrincipalTabs.onClick
            // recognises it by the same title text and opens HistoryTabs.
            holder.relativeLayout.setOnClickListener((PrincipalTabs)this.context);
        }

        // The filter entry shows the layout's arrow, which takes the place of the group indicator
        // that PrincipalTabs turns off.
        if (opcion.toLowerCase().contains("iltro") || opcion.toLowerCase().contains("filter")) {
            holder.arrow.setVisibility(View.VISIBLE);
        }

            return row;
}

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder = null;

        if (v == null) {
            LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
            v = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.imgIcon = (ImageView) v.findViewById(R.id.imgIcon);
            holder.txtTitle = (TextView) v.findViewById(R.id.txtTitle);
            holder.switchP = (Switch) v.findViewById(R.id.size_switch);
            holder.relativeLayout = (RelativeLayout) v.findViewById(R.id.layout);
            holder.arrow = (ImageView) v.findViewById(R.id.arrow);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Children exist only under group 3, so childPosition indexes categorias directly.
        Categoria cat = categorias.get(childPosition);



        // TODAS is the "show all" entry, which has no icon.
        if (cat.getCategoria() != Categoria.TODAS) {
            holder.imgIcon.setImageResource(Categoria.getIconGivenCategoria(cat.getCategoria()));
            holder.imgIcon.setVisibility(View.VISIBLE);
        }
        else
            holder.imgIcon.setVisibility(View.GONE);


        // Stored on the holder so PrincipalTabs.onClick can read which category was tapped.
        holder.categoria = cat.getCategoria();

        holder.txtTitle.setText(cat.title);
        // Category rows never show the switch, which the shared layout holds for the group rows.
        holder.switchP.setVisibility(View.GONE);
        // Every category row, show-all included, sends its click to PrincipalTabs.onClick.
        holder.relativeLayout.setOnClickListener((PrincipalTabs)this.context);
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The list does not treat children as selectable; taps reach the activity through the
        // layout listener set in getChildView.
        return false;
    }

    /**
     * The order is fixed: old loans, big icons, notifications, filters. This puts filters at index
     * 3, the position getChildrenCount and getChild expect.
     */
    public static ArrayList<String> getOpciones(Context context) {
        ArrayList<String> array_data = new ArrayList<String>();

        array_data.add(context.getString(R.string.mostrarantig));
        array_data.add(context.getString(R.string.iconosgrandes));
        array_data.add(context.getString(R.string.notificaciones));
        array_data.add(context.getString(R.string.filtros));

        return array_data;
    }

    /**
     * Builds the nine categories with localized titles and sorts them by Categoria's natural
     * ordering, so the drawer follows that ordering rather than the order they are added here.
     */
    public static ArrayList<Categoria> getCategorias(Context context) {

        ArrayList<Categoria> categoria_data = new ArrayList<>();
        categoria_data.add(new Categoria(context.getString(R.string.dinero), Categoria.DINERO));
        categoria_data.add(new Categoria(context.getString(R.string.materialdep), Categoria.DEPORTE));
        categoria_data.add(new Categoria(context.getString(R.string.videogames), Categoria.videojuegos));
        categoria_data.add(new Categoria(context.getString(R.string.ropa), Categoria.ROPA));
        categoria_data.add(new Categoria(context.getString(R.string.libros), Categoria.LIBRO));
        categoria_data.add(new Categoria(context.getString(R.string.musica), Categoria.MUSICA));
        categoria_data.add(new Categoria(context.getString(R.string.tools), Categoria.HERRAMIENTA));
        categoria_data.add(new Categoria(context.getString(R.string.pelis), Categoria.PELI));
        categoria_data.add(new Categoria(context.getString(R.string.otros), Categoria.OTRA));
        Collections.sort(categoria_data);
        return categoria_data;
    }

    /**
     * Returns a one-item list holding the show-all entry with the TODAS value, shown under the
     * filter group while a category filter is active.
     */
    public static ArrayList<Categoria> getMostrarTodas(Context context) {

        ArrayList<Categoria> categoria_data = new ArrayList<>();
        categoria_data.add(new Categoria(context.getString(R.string.mostrartodos), Categoria.TODAS));

        return categoria_data;
    }
}
