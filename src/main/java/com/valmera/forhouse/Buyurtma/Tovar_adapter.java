/*
 * Binds a list of Tovar_list products to row views, reusing recycled rows through a ViewHolder
 * kept in each view's tag. Each row shows the name, the stock text, the price formatted by
 * Decimal_formatter with a "$" suffix in dollar mode, and an image fetched by Glide from
 * ConnectionClass.IMAGE_URL filled with the product id.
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
import com.valmera.forhouse.Asosiy.Asosiy_oyna;
import com.valmera.forhouse.Decimal_formatter;
import com.valmera.forhouse.R;
import com.valmera.forhouse.Sozlama.ConnectionClass;

import java.util.List;

public class Tovar_adapter extends BaseAdapter {
    Context context;
    private int layout;
    List<Tovar_list> tovar_lists;
    String naqd, perech, optom, qaysi;

    public Tovar_adapter(Context context, int layout, List<Tovar_list> lists,
                         String naqd, String perech, String optom) {
        this.context = context;
        this.tovar_lists = lists;
        this.layout = layout;
        this.naqd = naqd;
        this.perech = perech;
        this.optom = optom;
    }

    @Override
    public int getCount() {
        return tovar_lists.size();
    }

    @Override
    public Object getItem(int i) {
        return tovar_lists.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not stay with a product when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View itemView, ViewGroup viewGroup) {
        final Tovar_adapter.ViewHolder holder;
        // Views are inflated and their children looked up only for a new row; a recycled row takes
        // its holder back from the tag.
        if (itemView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            itemView = inflater.inflate(layout, null);

            holder = new Tovar_adapter.ViewHolder();

            holder.txt_nomi = itemView.findViewById(R.id.txt_nomi);
            holder.txt_narxi = itemView.findViewById(R.id.txt_narxi);
            holder.txt_qoldiq = itemView.findViewById(R.id.txt_qoldiq);

            holder.image_tovar = itemView.findViewById(R.id.image_tovar);

            itemView.setTag(holder);
        } else {
            holder = (Tovar_adapter.ViewHolder) itemView.getTag();
        }
        Tovar_list list = tovar_lists.get(i);

        holder.txt_nomi.setText(String.format("%s", list.getNomi()));
        holder.txt_qoldiq.setText(list.getQoldiq());
        // Dollar mode is read from Asosiy_oyna.asosiy_oyna at bind time: the text is the formatted
        // price, a space, then "$", or the price and a trailing space when the flag is false.
        holder.txt_narxi.setText(String.format("%s %s", Decimal_formatter.getDecimalFormattedString(list.getNarxi()), Asosiy_oyna.asosiy_oyna.SAVDO_DOLLARDAMI ? "$" : ""));

        // A new spinning drawable is made for each bind and shown as the placeholder until Glide
        // finishes; on failure assaid_logo2 is shown instead.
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
}
