/*
 * Binds each entry of a Korzina_list array to a row view inflated from the layout resource passed
 * to the constructor, for use by a GridView or similar AdapterView. getView reuses recycled rows
 * through a ViewHolder stored in the row tag. It shows the tovar id with Nomi, the formatted Narxi
 * (followed by "$" when Asosiy_oyna.asosiy_oyna.SAVDO_DOLLARDAMI is true) and Soni. It also loads
 * the item image with Glide from ConnectionClass.IMAGE_URL. The list is kept by reference, so
 * callers that change it must call notifyDataSetChanged for the grid to follow.
 */
package com.valmera.forhouse.Korzina;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valmera.forhouse.Asosiy.Asosiy_oyna;
import com.valmera.forhouse.Decimal_formatter;
import com.valmera.forhouse.R;
import com.valmera.forhouse.Sozlama.ConnectionClass;

import java.util.ArrayList;

public class Korzina_adapter extends BaseAdapter {
    Context context;
    /**
     * The caller's list object itself is stored; Korzina_oyna passes
     * Asosiy_oyna.asosiy_oyna.korzina_list and removes entries from it directly, so getCount and
     * getView always read its current contents.
     */
    ArrayList<Korzina_list> korzina_lists;

    private int layout;

    public Korzina_adapter(Context context, int layout, ArrayList<Korzina_list> korzina_lists) {
        this.context = context;
        this.korzina_lists = korzina_lists;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return korzina_lists.size();
    }

    @Override
    public Object getItem(int position) {
        return korzina_lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id shifts when an earlier entry is removed.
        return position;
    }
    /**
     * Caches the four child views of a row so findViewById runs only once, when the row is first
     * inflated.
     */
    public class ViewHolder
    {
        TextView txt_nomi;
        TextView txt_narxi;
        TextView txt_soni;
        ImageView image_tovar;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = new ViewHolder();

        // A new row is inflated only when there is no recycled view; the holder is saved in the
        // row tag so the else branch can read it back.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layout, null);
            holder.txt_nomi = row.findViewById(R.id.txt_nomi);
            holder.txt_narxi = row.findViewById(R.id.txt_narxi);
            holder.txt_soni = row.findViewById(R.id.txt_soni);
            holder.image_tovar = row.findViewById(R.id.image_tovar);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        Korzina_list list = korzina_lists.get(position);
        // For example, tovar id "17" and Nomi "Soap" show as "(17) Soap".
        holder.txt_nomi.setText(String.format("(%s) %s",list.getTovar_id(), list.getNomi()));
        // Narxi goes through String.valueOf first, so 12500 reaches the formatter as "12500.0";
        // when the dollar flag is false the suffix is empty and the text ends in a space.
        holder.txt_narxi.setText(String.format("%s %s",
                Decimal_formatter.getDecimalFormattedString(String.valueOf(list.getNarxi())),
                (Asosiy_oyna.asosiy_oyna.SAVDO_DOLLARDAMI ? "$" : "")));
        // A double formatted with %s keeps its decimal part, so a Soni of 3 shows as "3.0".
        holder.txt_soni.setText(String.format("%s", list.getSoni()));

        // A fresh spinner is created on every bind and shown as the placeholder until the image
        // arrives.
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(30f);
        circularProgressDrawable.start();

        // IMAGE_URL is used as a format string with the tovar id as its argument; on a load
        // failure the logo drawable is shown instead.
        Glide.with(context)
                .load(String.format(ConnectionClass.IMAGE_URL, list.getTovar_id()))
                .placeholder(circularProgressDrawable)
                .error(R.drawable.assaid_logo2)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.image_tovar);

        return row;
    }
}
