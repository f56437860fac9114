/*
 * Lists the products held in Asosiy_oyna.asosiy_oyna.tovarlar_list in a searchable grid and passes
 * a tapped product on to BuyurtmaOyna. onResume reads the user's selling flags from the
 * Splash.tb_konstanta table and the menu and order keys from shared preferences. It then builds a
 * new Tovar_qidirish_adapter with those flags. The click and search listeners set in onCreate work
 * through that adapter, so they rely on onResume having run first. A tap stores the product's id,
 * name, price and a count of "1" in the Splash.shared_tvr_mn preferences and then starts
 * BuyurtmaOyna.
 */
package com.valmera.forhouse.Buyurtma;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.valmera.forhouse.Asosiy.Asosiy_oyna;
import com.valmera.forhouse.R;
import com.valmera.forhouse.Reg.Reg_oyna;
import com.valmera.forhouse.Splash;

public class Barcha_tovarlar extends AppCompatActivity {

    TextView txt_qoldiq, txt_qoldiq_vaqti;
    EditText edt_miqdor_soni, edt_miqdor_blok, edt_qidirish;
    TextView txt_summa;
    ImageView btn_back;
    Tovar_qidirish_adapter adapter;
    GridView gridView;

    public double mValue_soni = 0;
    double
            narxi_pere = 0,
            narxi_optm = 0,
            narxi_naqd = 0,
            blok_soni = 0,
            narxi = 0;
    String
            menu_id = "",
            menu_nomi = "",
            dok_id = "",
            user_idsi = "",
            reg_id = "",
            dok_nomi = "",
            is_naqd = "",
            is_perech = "",
            is_optom = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcha_tovarlar);

        btn_back = this.findViewById(R.id.btn_back);
        gridView = this.findViewById(R.id.grid_view);
        edt_qidirish = this.findViewById(R.id.edt_qidirish);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Selling is blocked only when both the naqd and perech flags equal the string
                // "0". Any other value lets the tap through, including the empty default left when
                // the constants table has no row.
                if(is_naqd.equals("0") && is_perech.equals("0")){
                    Snackbar snackbar1 = Snackbar.make(btn_back, "Хозирда сизнинг товар сотиш хуқуқингиз йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }else if(i >= 0 && adapter.getCount() > 0 ){
                    Tovar_list tb = (Tovar_list) adapter.getItem(i);
                    SharedPreferences settings = getSharedPreferences(Splash.shared_tvr_mn, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("tovar_id", tb.getId());
                    editor.putString("tovar_nomi", tb.getNomi());
                    editor.putString("narxi", tb.getNarxi());
                    editor.putString("soni", "1");
                    // commit writes synchronously, so these values are stored before BuyurtmaOyna
                    // starts and reads them.
                    editor.commit();
                    // With CLEAR_TOP and SINGLE_TOP, an existing BuyurtmaOyna in the task is
                    // brought forward and receives this intent, and the activities above it, this
                    // one included, are finished.
                    Intent intent = new Intent(Barcha_tovarlar.this, BuyurtmaOyna.class)
                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        edt_qidirish.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    // For example, once "ab" is typed, "ab " keeps the current "ab" results, and
                    // "ab c" then filters on "ab c".
                    if (charSequence.length() > 0){
                        // A trailing space does not re-filter, and the query is trimmed before
                        // filtering. Empty text restores the whole list.
                        if(!charSequence.toString().substring(charSequence.length() - 1).equals(" "))
                            adapter.getFilter().filter(charSequence.toString().trim());
                    } else adapter.getFilter().filter("");
                } catch (Exception ex) {
                    Reg_oyna.XATOLIK_YOZISH(ex, Barcha_tovarlar.this);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // LIMIT 1 gives at most one row, so the do-while copies the user id and the naqd,
            // perech and optom flags once.
            String query = "SELECT user_id, naqd, perech, optom, nasiya FROM " + Splash.tb_konstanta + " LIMIT 1";
            // Splash.Mal_ulanish is called before the query, and Splash.Mal_uzish is called only
            // after the cursor has been read and closed.
            Splash.Mal_ulanish(Barcha_tovarlar.this);
            Cursor cursor = Splash.database.getData(query);
            if (cursor != null && cursor.getCount() > 0) {
                 cursor.moveToFirst();
                 do {
                     user_idsi = cursor.getString(0);
                     is_naqd = cursor.getString(1);
                     is_perech = cursor.getString(2);
                     is_optom = cursor.getString(3);
                 } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
            Splash.Mal_uzish();

            // The menu keys come from the same preferences file that the click handler writes the
            // chosen product to.
            SharedPreferences settings = getSharedPreferences(Splash.shared_tvr_mn, Context.MODE_PRIVATE);
            menu_id = settings.getString("id", "");
            menu_nomi = settings.getString("nomi", "");
            SharedPreferences setting = getSharedPreferences(Splash.shared_buyurtma, Context.MODE_PRIVATE);
            dok_id = setting.getString("dok_id", "");
            reg_id = setting.getString("reg_id", "");
            dok_nomi = setting.getString("dok_nomi", "");

            // A new adapter is built on every resume, so the flags just read and the current
            // product list take effect each time this screen returns to the front.
            adapter = new Tovar_qidirish_adapter(Barcha_tovarlar.this, R.layout.tovar_item, Asosiy_oyna.asosiy_oyna.tovarlar_list, is_naqd, is_perech, is_optom);
            gridView.setAdapter(adapter);
            gridView.requestLayout();

        }catch (Exception e){
            Reg_oyna.XATOLIK_YOZISH(e);
        }


    }


}
