/*
 * List adapter that shows each row's name and narrows the rows by a case-insensitive substring of
 * the name. getCount and getItem read filters when it is set and dokon_lists otherwise. The filter
 * always searches temp_array and hands its result to publishResults, which swaps the shown list on
 * the UI thread.
 */
package com.valmera.forhouse.Asosiy.royh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.valmera.forhouse.Asosiy.Dokon_list;
import com.valmera.forhouse.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Store pick list that can be narrowed by name; temp_array holds the full list, and filters is
 * null when no query is active.
 */
public class Press_royh_adapter extends BaseAdapter implements Filterable {
    Context context;
    private int layout;
    /**
     * Both start as the caller's list itself. temp_array is never reassigned, so every search runs
     * over the full list, while dokon_lists becomes the last published result.
     */
    List<Dokon_list> dokon_lists, temp_array;
    List<Dokon_list> filters = null;
    CustomFilter customFilter;

    @SuppressWarnings("unchecked")
    public Press_royh_adapter(Context context, int layout, List<? extends Dokon_list> lists) {
        this.context = context;
        this.layout = layout;
        // The unchecked cast only widens the element type. The caller's list is held by reference,
        // so changes to it show in both fields.
        this.dokon_lists = (List<Dokon_list>) lists;
        this.temp_array = (List<Dokon_list>) lists;
    }

    @Override
    public int getCount() {
        return filters == null ? dokon_lists.size() : filters.size();
    }

    @Override
    public Dokon_list getItem(int i) {
        return filters == null ? dokon_lists.get(i) : filters.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public Filter getFilter() {
        if (customFilter == null)
            customFilter = new CustomFilter();
        return customFilter;
    }

    @Override
    public View getView(int i, View itemView, ViewGroup viewGroup) {
        // A recycled row view is reused as is, and only its name text is replaced.
        if (itemView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(layout, null);
        }
        // The row layout passed in must contain a TextView with id txt_nomi, or the setText on the
        // next line fails.
        TextView txt_nomi = itemView.findViewById(R.id.txt_nomi);
        txt_nomi.setText(getItem(i).getDokon_nomi());
        return itemView;
    }

    class CustomFilter extends Filter {

        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults results = new Filter.FilterResults();
            // A null or empty query gives back temp_array itself, not a copy; publishResults
            // relies on that identity.
            if (constraint != null && constraint.length() > 0) {
                // Both sides are upper-cased, so the query "ali" matches the name "Valijon",
                // because "VALIJON" contains "ALI".
                String qidiruv = constraint.toString().toUpperCase();
                // Built apart from filters, which the UI thread reads until publishResults.
                List<Dokon_list> topilgan = new ArrayList<>();
                for (Dokon_list list : temp_array) {
                    if (list.getDokon_nomi().toUpperCase().contains(qidiruv)) {
                        topilgan.add(list);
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
            dokon_lists = (List<Dokon_list>) results.values;
            // This is a reference comparison: the unfiltered result is temp_array itself, which
            // sets filters back to null, while any search result is a new list even when it holds
            // every row.
            filters = dokon_lists == temp_array ? null : dokon_lists;
            notifyDataSetChanged();
        }
    }
}
