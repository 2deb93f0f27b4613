/*
 * Shows a list of loans as cards in a RecyclerView, in a large or small layout chosen by the size
 * string passed in. Binding fills each card from the loan at that position, loads its photo with
 * Picasso and greys out loans marked as returned. Each ViewHolder keeps the bound loan and the
 * owning fragment. A tap opens Detalle for that loan's id, and a long press offers to finish or
 * delete the loan, after which the fragment's onResume is run again. A text filter searches the
 * full list in mDatasetTodos and swaps the shown list mDataset for the matches.
 */
package es.meltaro.prestamos.adapters;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import es.meltaro.prestamos.Detalle;
import es.meltaro.prestamos.R;
import es.meltaro.prestamos.models.Categoria;
import es.meltaro.prestamos.models.Prestamo;
import es.meltaro.prestamos.models.PrestamosArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.ViewHolder> implements Filterable{

    /**
     * The list being shown; after filtering it is a subset of mDatasetTodos.
     */
    private ArrayList<Prestamo> mDataset;
    /**
     * The full, unfiltered list that the filter searches. Only setmDataset assigns it, so it must
     * be set before filtering runs.
     */
    private ArrayList<Prestamo> mDatasetTodos;



    private String mCardSize; //Tamaño de las cards, grande o pequeña.
    public ItemFilter mFilter;


    private Fragment mFragment;

    public CardsAdapter(ArrayList<Prestamo> myDataset, Fragment fragment, String tamano) {
        mFragment = fragment;
        mDataset = myDataset;
        mCardSize = tamano;
        mFilter = new ItemFilter();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemLayoutView;

        // Any size string containing "big" picks the large card; anything else, "small" included,
        // picks the compact one.
        if (mCardSize.contains("big")) {
            itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_prestamo, parent, false);
        }else {
            itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_prestamo_small, parent, false);
        }

        // create ViewHolder
        ViewHolder viewHolder = new CardsAdapter.ViewHolder(itemLayoutView);
        return viewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Dates print as day/month/year, with a two-digit day and month.
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");


        holder.name.setText((mDataset.get(position).getDeudorOdueño()));
        holder.titulo.setText((mDataset.get(position).getTitulo()));
        // The text is the "fin" string, a space, the return date, a comma and space, then the
        // "creado" string directly followed by the loan date.
        holder.fecha.setText(mFragment.getResources().getString(R.string.fin) + " " + formato.format(mDataset.get(position).getFechaDevolucion()) + ", " +
        mFragment.getResources().getString(R.string.creado) + formato.format(mDataset.get(position).getFechaPrestamo()));
        holder.description.setText(mDataset.get(position).getDescripcion());
        String photoPath = mDataset.get(position).getPhotoPath();
        // A null or empty path loads the bundled default image. Otherwise Picasso loads the path,
        // fitting and centre-cropping it to the image view.
        if (photoPath == null || photoPath.equals(""))
            Picasso.with(holder.root.getContext()).load(R.drawable.defecto).fit().centerCrop().into(holder.image);
        else
            Picasso.with(holder.root.getContext()).load(photoPath).fit().centerCrop().into(holder.image);

        holder.categoriaIcon.setImageResource(Categoria.getIconGivenCategoria(mDataset.get(position).getCategoria()));


        // The holder keeps the bound loan and fragment so its click handlers act on whichever item
        // it currently shows.
        holder.prestamo = mDataset.get(position);
        holder.mmFragment = mFragment;

        // A returned loan gets a grayscale filter at half opacity (128 of 255). The else branch
        // clears both, because recycled holders may still carry them from a returned loan.
        if (holder.prestamo.isDevuleto()) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0); //New saturation of 0, a completely grayscale image.

            ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
            holder.image.setColorFilter(cf);
            holder.image.setAlpha(128);
        } else {
            holder.image.setColorFilter(null);
            holder.image.setAlpha(255);
        }



    }

    @Override
    public int getItemCount() {
        // Counts the shown list, so after a filter only the matching loans are laid out.
        return mDataset.size();
    }

    /**
     * Holds the card's views and acts as the card's click and long-click listener.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
                                    implements View.OnClickListener, View.OnLongClickListener{

        public Prestamo prestamo;

        public Fragment mmFragment;

        public View root;
        public  ImageView image;
        public  TextView name;
        public  TextView titulo;
        public  TextView fecha;
        public  TextView description;
        public  ImageView categoriaIcon;



        public ViewHolder(View itemView) {
            super(itemView);
            // The listeners are set once per created holder; prestamo and mmFragment are filled in
            // later by onBindViewHolder.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            root = itemView;
            image = (ImageView) itemView.findViewById(R.id.image);
            name = (TextView) itemView.findViewById(R.id.nombre);
            titulo = (TextView) itemView.findViewById(R.id.tituloItem);
            fecha = (TextView) itemView.findViewById(R.id.fechaCard);
            description = (TextView) itemView.findViewById(R.id.descripcion);
            categoriaIcon = (ImageView) itemView.findViewById(R.id.imagenCategoria);


        }


        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mmFragment.getActivity(), Detalle.class);
            // Detalle receives only the loan id under "prestamoId", not the loan object.
            intent.putExtra("prestamoId", prestamo.getId());
            mmFragment.getActivity().startActivity(intent);


        }

        @Override
        public boolean onLongClick(View v) { //Seleccion y borrado de prestamos

            AlertDialog.Builder builder = new AlertDialog.Builder(mmFragment.getActivity(), R.style.AppCompatAlertDialogStyle);
            builder.setMessage(R.string.dialog_message)
                    .setTitle(R.string.dialog_title)
                    .setCancelable(true);

            // A returned loan offers only the delete button and an open loan only the finish
            // button, so each dialog has a single action besides cancelling.
            if (prestamo.isDevuleto()) {
            builder.setNegativeButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Deletes by id, then runs the fragment's onResume directly so the
                            // screen can pick up the change.
                            PrestamosArray.deletePrestamoPorID(prestamo.getId(), mmFragment.getActivity());
                            mmFragment.onResume();
                            dialog.dismiss();
                        }
                    });
            } else {
                builder.setPositiveButton(R.string.neutral,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // terminarPrestamo receives the loan object itself rather than its
                                // id; the fragment's onResume runs next, as in the delete branch.
                                PrestamosArray.terminarPrestamo(prestamo, mmFragment.getActivity());
                                mmFragment.onResume();
                                dialog.dismiss();
                            }
                        });
            }
            AlertDialog dialog = builder.create();

            dialog.show();
            // Returning true consumes the long press, so it does not also count as a tap that
            // opens Detalle.
            return true;
        }
    }

    /**
     * Returns the list currently shown, which may be a filtered subset.
     */
    public ArrayList<Prestamo> getmDataset() {
        return mDataset;
    }

    /**
     * Sets both lists; the full list should go in as mDatasetTodos so later searches can bring
     * back hidden loans. This method does not call notifyDataSetChanged.
     */
    public void setmDataset(ArrayList<Prestamo> mDataset, ArrayList<Prestamo> mDatasetTodos) {
        this.mDatasetTodos= mDatasetTodos;
        this.mDataset = mDataset;
    }


    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Android runs performFiltering off the main thread and publishResults on it. Matching
            // is case-insensitive on title, description and deudorOdueño; for example, "bici"
            // matches a title of "Bicicleta", and an empty string matches every loan.
            String filterString = constraint.toString().toLowerCase();
            Log.d("CARDSADAPTER", filterString);
            FilterResults results = new FilterResults();
            ArrayList<Prestamo> subDataSet = new ArrayList<Prestamo>();


            for (int i = 0; i < mDatasetTodos.size(); i ++){
                if (mDatasetTodos.get(i).titulo.toLowerCase().contains(filterString) || mDatasetTodos.get(i).descripcion.toLowerCase().contains(filterString) ||
                        mDatasetTodos.get(i).deudorOdueño.toLowerCase().contains(filterString)) {
                    subDataSet.add(mDatasetTodos.get(i));
                }


            }

            results.values = subDataSet;
            results.count = subDataSet.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swaps in the new list but leaves mDatasetTodos whole, so a broader search widens the
            // results again.
            mDataset = (ArrayList<Prestamo>) results.values;
            notifyDataSetChanged();
        }
    }

    @Override
    public Filter getFilter() {
        // Every call returns the same filter instance.
        return mFilter;
    }

}
