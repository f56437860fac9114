/*
 * Shows the menu categories from Asosiy_oyna.asosiy_oyna.menular_list in a grid through
 * Menu_adapter. Tapping a cell stores its id and name in the shared_tvr_mn preferences and then
 * opens Tovarlar_royhat, and each resume reloads the current document id and name from
 * shared_buyurtma and redraws the grid.
 */
package com.valmera.forhouse.Buyurtma;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.valmera.forhouse.Asosiy.Asosiy_oyna;
import com.valmera.forhouse.R;
import com.valmera.forhouse.Reg.Reg_oyna;
import com.valmera.forhouse.Splash;

public class Tovarlar_menu extends Fragment {
    GridView gridView;
    Menu_adapter adapter;

    String dok_id = "", dok_nomi = "";

    public Tovarlar_menu() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_tovarlar_menu, container, false);

        gridView = view.findViewById(R.id.grid_view);
        // The adapter is created with each new fragment view, and onResume asks it to redraw from
        // its data whenever the fragment resumes.
        adapter = new Menu_adapter(
                getContext(), R.layout.tovar_menu_item, Asosiy_oyna.asosiy_oyna.menular_list);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long arg3) {
                // Guards against an empty grid or a negative position before the item is read.
                if (adapter.getCount() > 0 && position >= 0) {
                    Menu_list r_list = (Menu_list) adapter.getItem(position);

                    SharedPreferences settings = getContext().getSharedPreferences(Splash.shared_tvr_mn, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("id", r_list.getId());
                    editor.putString("nomi", r_list.getNomi());
                    // commit writes both values synchronously before Tovarlar_royhat is started;
                    // the CLEAR_TOP with SINGLE_TOP flags then reuse an open instance instead of
                    // adding another.
                    editor.commit();

                    Intent menular = new Intent(getContext(), Tovarlar_royhat.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(menular);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences settings = getContext().getSharedPreferences(Splash.shared_buyurtma, Context.MODE_PRIVATE);
        dok_id = settings.getString("dok_id", "");
        dok_nomi = settings.getString("dok_nomi", "");
        // Any exception while redrawing goes to Reg_oyna.XATOLIK_YOZISH instead of propagating.
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            Reg_oyna.XATOLIK_YOZISH(ex);
        }
    }
}
