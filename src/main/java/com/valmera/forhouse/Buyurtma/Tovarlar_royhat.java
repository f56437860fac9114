/*
 * Shows the products of one menu section in a grid and, on a tap, passes the chosen product to
 * BuyurtmaOyna through shared preferences. onResume reads the menu id and name from
 * Splash.shared_tvr_mn and the document fields from Splash.shared_buyurtma. It then reloads the
 * naqd, perech and optom flags from the first row of Splash.tb_konstanta, and GetData filters
 * Asosiy_oyna.asosiy_oyna.tovarlar_list into the list the grid shows. A tap is refused only when
 * both naqd and perech are "0"; otherwise the product is stored and BuyurtmaOyna is opened.
 */
package com.valmera.forhouse.Buyurtma;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.valmera.forhouse.Asosiy.Asosiy_oyna;
import com.valmera.forhouse.R;
import com.valmera.forhouse.Reg.Reg_oyna;
import com.valmera.forhouse.Splash;

import java.util.ArrayList;
import java.util.List;

public class Tovarlar_royhat extends AppCompatActivity {

    ImageView btn_back;
    GridView  grid_view;
    TextView txt_oyna_nomi;
    LinearLayout txt_naqt__;
    LinearLayout txt_perech__;

    private boolean mAutoIncrement = false;
    private boolean mAutoDecrement = false;
    private Handler repeatUpdateHandler = new Handler();
    public double mValue_soni = 0;
    double narxi = 0;
    double narxi_naqd = 0;
    double narxi_per = 0;
    double narxi_optm = 0;
    double blok_soni = 0;
    EditText edt_miqdor_soni;
    EditText edt_miqdor_blok;
    TextView txt_summa;
    TextView txt_qoldiq;
    TextView txt_qoldiq_vaqti;
    List<Tovar_list> tovarlar_royhati = new ArrayList<>();
    Tovar_adapter adapter;
    String menu_id = "";
    String menu_nomi = "";
    String dok_id = "";
    String user_idsi = "";
    String dok_nomi = "";
    String is_naqd = "";
    String is_perech = "";
    String is_optom = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tovarlar_royhat);
        btn_back = findViewById(R.id.btn_back);
        grid_view = findViewById(R.id.grid_view);
        txt_oyna_nomi = findViewById(R.id.txt_oyna_nomi);
        txt_naqt__ = findViewById(R.id.txt_naqt__);
        txt_perech__ = findViewById(R.id.txt_perech__);


        // The adapter is bound to the tovarlar_royhati list object itself, so GetData refills that
        // same list and calls notifyDataSetChanged rather than building a new adapter.
        adapter = new Tovar_adapter(this,R.layout.tovar_item,tovarlar_royhati,is_naqd,is_perech,is_optom);
        grid_view.setAdapter(adapter);

        grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Only the exact value "0" in both flags blocks the tap, and optom plays no part.
                // Empty strings, which the flags hold when tb_konstanta has no row, do not equal
                // "0" and so let the tap through.
                if(is_naqd.equals("0") && is_perech.equals("0")){
                    Snackbar snackbar1 = Snackbar.make(btn_back,"Хозирда сизнинг товар сотиш хуқуқингиз йўқ!",Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }else {
                    // Guards against a tap arriving while the grid is empty; i is the clicked grid
                    // position.
                    if (i >= 0 && adapter.getCount()>0) {
                        Tovar_list tb = (Tovar_list) adapter.getItem(i);

                        SharedPreferences settings = Tovarlar_royhat.this.getSharedPreferences(Splash.shared_tvr_mn, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();

                        // These keys go into the same Splash.shared_tvr_mn file that onResume
                        // reads "id" and "nomi" from, so the menu selection stays beside the
                        // chosen product. The quantity always starts at "1".
                        editor.putString("tovar_id", tb.getId());
                        editor.putString("tovar_nomi", tb.getNomi());
                        editor.putString("narxi", tb.getNarxi());
                        editor.putString("soni", "1");
                        // commit writes synchronously, so the values are stored before
                        // BuyurtmaOyna starts and reads them.
                        editor.commit();

                        // CLEAR_TOP with SINGLE_TOP reuses a BuyurtmaOyna already on the back
                        // stack and removes the screens above it, instead of stacking a new copy.
                        Intent intent = new Intent(Tovarlar_royhat.this, BuyurtmaOyna.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                }
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // These values are read in onResume rather than onCreate, so a menu selection changed on
        // another screen is picked up when the user comes back.
        SharedPreferences settings = getSharedPreferences(Splash.shared_tvr_mn, Context.MODE_PRIVATE);
        menu_id = settings.getString("id", "");
        menu_nomi = settings.getString("nomi", "");

        SharedPreferences setting = getSharedPreferences(Splash.shared_buyurtma, Context.MODE_PRIVATE);
        dok_id = setting.getString("dok_id", "");

        dok_nomi = setting.getString("dok_nomi", "");

        // The selling rights that the tap checks, re-read on every resume as in Barcha_tovarlar.
        try {
            String query = "SELECT naqd, perech, optom FROM " + Splash.tb_konstanta + " LIMIT 1";
            // Every query in these files is wrapped in Splash.Mal_ulanish before it and
            // Splash.Mal_uzish after it.
            Splash.Mal_ulanish(Tovarlar_royhat.this);
            Cursor cursor = Splash.database.getData(query);
            // If the table has no row, the flags keep the values from the previous resume, or ""
            // the first time.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                is_naqd = cursor.getString(0);
                is_perech = cursor.getString(1);
                is_optom = cursor.getString(2);
            }
            if (cursor != null) cursor.close();
            Splash.Mal_uzish();
        } catch (Exception e) {
            // A failure is only logged, and GetData still runs with whatever flag values are
            // already held.
            Reg_oyna.XATOLIK_YOZISH(e);
        }
        GetData();

        txt_oyna_nomi.setText(String.format("%s бўлими", menu_nomi));
    }

    /**
     * Matching uses exact string equality, so with menu_id "5" a product with menu id "15" is left
     * out. With menu_id "" only products whose menu id is also "" are kept. GetData depends on
     * Asosiy_oyna.asosiy_oyna having been set.
     */
    private void GetData() {
        tovarlar_royhati.clear();
        for (Tovar_list tv:Asosiy_oyna.asosiy_oyna.tovarlar_list) {
            if(tv.getMenu_id().equals(menu_id)){
                tovarlar_royhati.add(tv);
            }
        }
        adapter.notifyDataSetChanged();
    }



}
