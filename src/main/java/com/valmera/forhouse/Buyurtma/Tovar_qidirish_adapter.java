/*
 * Shows a searchable list of products: temp_array keeps the full list, and CustomFilter builds a
 * new list of products whose upper-cased name contains the upper-cased query. publishResults then
 * swaps that list into tovar_lists and sets filters to it, or to null when the full list comes
 * back, and getCount, getItem and getView read whichever list is current. Rows are bound with a
 * ViewHolder in the view tag and a Glide image, but the price is shown as stored, without
 * formatting or currency.
 */
package com.valmera.forhouse.Buyurtma;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valmera.forhouse.R;
import com.valmera.forhouse.Sozlama.ConnectionClass;

import java.util.ArrayList;

public class Tovar_qidirish_adapter extends BaseAdapter implements Filterable {
    Context context;
    private int layout;
    ArrayList<Tovar_list> tovar_lists, temp_array;
    String naqd, perech, optom;
    /**
     * Null means no query is active and the full list is shown; otherwise it is the same list as
     * tovar_lists.
     */
    ArrayList<Tovar_list> filters = null;
    CustomFilter customFilter;

    public Tovar_qidirish_adapter(Context context, int layout, ArrayList<Tovar_list> lists,
                                  String naqd, String perech, String optom) {
        this.context = context;
        this.tovar_lists = lists;
        this.layout = layout;
        // At first tovar_lists and temp_array are the same list; filtering only replaces tovar_lists
        // and never changes temp_array.
        this.temp_array = lists;
        this.naqd = naqd;
        this.perech = perech;
        this.optom = optom;
    }

    @Override
    public int getCount() {
        // While a query is active the count comes from filters, which is the list publishResults
        // puts into tovar_lists.
        return filters == null ? tovar_lists.size() : filters.size();
    }

    @Override
    public Object getItem(int i) {
        return filters == null ? tovar_lists.get(i) : filters.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public Filter getFilter() {
        // Made once and reused, so every filter() call goes through one Filter, whose worker lets
        // a newer request replace one still pending.
        if (customFilter == null)
            customFilter = new CustomFilter();
        return customFilter;
    }

    @Override
    public View getView(int i, View itemView, ViewGroup viewGroup) {
        final Tovar_qidirish_adapter.ViewHolder holder;
        if (itemView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            itemView = inflater.inflate(layout, null);

            holder = new Tovar_qidirish_adapter.ViewHolder();

            holder.txt_nomi = itemView.findViewById(R.id.txt_nomi);
            holder.txt_narxi = itemView.findViewById(R.id.txt_narxi);
            holder.txt_qoldiq = itemView.findViewById(R.id.txt_qoldiq);

            holder.image_tovar = itemView.findViewById(R.id.image_tovar);

            itemView.setTag(holder);
        } else {
            holder = (Tovar_qidirish_adapter.ViewHolder) itemView.getTag();
        }
        // Reads tovar_lists, which holds the filtered list after publishResults.
        Tovar_list list = tovar_lists.get(i);

        holder.txt_nomi.setText(String.format("%s", list.getNomi()));
        holder.txt_qoldiq.setText(list.getQoldiq());
        holder.txt_narxi.setText(String.format("%s", list.getNarxi()));

        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(30f);
        circularProgressDrawable.start();

        Glide.with(context)
                .load(String.format(ConnectionClass.IMAGE_URL, list.getId()))
                .placeholder(circularProgressDrawable)
                .error(R.drawable.assaid_logo2)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.image_tovar);
        return itemView;
    }

    public class ViewHolder {
        TextView txt_nomi;
        TextView txt_narxi;
        TextView txt_qoldiq;
        ImageView image_tovar;
    }

    class CustomFilter extends Filter {

        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults results = new Filter.FilterResults();

            // A null or empty query returns temp_array itself, which publishResults recognises to
            // clear filters.
            if (constraint != null && constraint.length() > 0) {
                // CONSTRAINT TO UPPER
                constraint = constraint.toString().toUpperCase();
                // Built apart from filters, which the UI thread reads until publishResults.
                ArrayList<Tovar_list> topilgan = new ArrayList<>();

                // Each query scans the full temp_array, not the previous result, so typing "mi"
                // after "m" searches all products again; "mi" becomes "MI" and matches a name such
                // as "Milk".
                for (int i = 0; i < temp_array.size(); i++) {
                    // Both sides use toUpperCase with the default locale, so the match ignores
                    // case as that locale defines it.
                    if (temp_array.get(i).getNomi().toUpperCase().contains((constraint))) {
                        topilgan.add(temp_array.get(i));
                    }
                }
                results.count = topilgan.size();
                results.values = topilgan;
            } else {
                results.count = temp_array.size();
                results.values = temp_array;
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // Runs on the UI thread after performFiltering has finished on the filter's worker
            // thread.
            tovar_lists = (ArrayList<Tovar_list>) results.values;
            // Identity, not content, decides: only the temp_array object clears filters, so a
            // query that matches every product still leaves filters set to a new list of the same
            // size.
            filters = tovar_lists == temp_array ? null : tovar_lists;
            notifyDataSetChanged();
        }
    }
}
