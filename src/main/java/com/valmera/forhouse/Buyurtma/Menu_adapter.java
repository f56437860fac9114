/*
 * Adapts an ArrayList of Menu_list to a list view by inflating the given layout for each row. Each
 * row shows the item's name, its count and an image. Rows are reused through a ViewHolder stored
 * in the view's tag, so findViewById runs only when a row is first inflated. Images load through
 * Glide with a spinner placeholder and a logo on error.
 */
package com.valmera.forhouse.Buyurtma;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valmera.forhouse.R;
import com.valmera.forhouse.Sozlama.ConnectionClass;

import java.util.ArrayList;

public class Menu_adapter extends BaseAdapter {
    Context context;
    /**
     * The adapter reads this list directly; changes to it appear only when the list view asks for
     * rows again.
     */
    ArrayList<Menu_list> menu_lists;
    private int layout;

    public Menu_adapter(Context context, int layout, ArrayList<Menu_list> lists) {
        this.context = context;
        this.menu_lists = lists;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return menu_lists.size();
    }

    @Override
    public Object getItem(int position) {
        return menu_lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View row = view;
        // A fresh holder is created on every call but is replaced by the tagged one when a
        // recycled row is passed in.
        Menu_adapter.ViewHolder holder = new Menu_adapter.ViewHolder();
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so layout parameters from the row's root are not
            // applied against the list.
            row = inflater.inflate(layout, null);
            holder.txt_tovar_soni = row.findViewById(R.id.txt_tovar_soni);
            holder.txt_nomi = row.findViewById(R.id.txt_nomi);
            holder.image_menu = row.findViewById(R.id.image_menu);
            row.setTag(holder);
        } else {
            holder = (Menu_adapter.ViewHolder) row.getTag();
        }
        Menu_list list = menu_lists.get(position);
        holder.txt_nomi.setText(list.getNomi());
        holder.txt_tovar_soni.setText(list.getSoni());

        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(30f);
        circularProgressDrawable.start();
        // The image key is the item id prefixed with "g", e.g. id 7 gives "g7" in IMAGE_URL,
        // unlike the product screen, which uses the bare id.
        Glide.with(context).load(String.format(ConnectionClass.IMAGE_URL,"g"+list.getId()))
                .placeholder(circularProgressDrawable)
                .error(R.drawable.assaid_logo2)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.image_menu);
        return row;
    }


    public class ViewHolder {
        TextView txt_nomi;
        TextView txt_tovar_soni;
        ImageView image_menu;
    }
}
