/*
 * Lets the user set the quantity and price of one product and put it in the shared basket at
 * Asosiy_oyna.asosiy_oyna.korzina_list. onCreate only wires listeners. onResume reads the user id
 * from the local database. It then reads the chosen product id, price and count from shared
 * preferences, finds the product in tovarlar_list and fills the fields. The +/- buttons and both
 * text watchers keep the miqdori and narxi fields in step with the inputs and call Hisoblash to
 * redraw the total. Saving adds or updates the basket entry and closes the screen. The refresh
 * button runs StockRefreshTask, which asks the server for the current stock and shows it when the
 * answer arrives.
 */
package com.valmera.forhouse.Buyurtma;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.snackbar.Snackbar;
import com.valmera.forhouse.Asosiy.Asosiy_oyna;
import com.valmera.forhouse.Decimal_formatter;
import com.valmera.forhouse.Korzina.Korzina_list;
import com.valmera.forhouse.R;
import com.valmera.forhouse.Reg.Reg_oyna;
import com.valmera.forhouse.Sozlama.ConnectionClass;
import com.valmera.forhouse.Splash;

import java.util.Arrays;
import java.util.List;

public class BuyurtmaOyna extends AppCompatActivity {
    /**
     * Product being edited; it is chosen in onResume, read by the save button and written by
     * StockRefreshTask from a background thread.
     */
    Tovar_list tovar_list = null;


    TextView txt_qoldiq_vaqti,txt_qoldiq,txt_narxi;
    ImageView btn_update;
    /**
     * Quantity starts at 1, so the total is one unit until the preferences' count is loaded.
     */
    double miqdori = 1;
    double narxi = 0;
    double qoldiq = 0;
    /**
     * Every stock-limit check below applies only while this flag is true; this class initialises
     * it to false.
     */
    boolean QOLDIQ_TEKSHIRILSIN = false;
    String user_idsi="";

    LinearLayout btn_saqlash;
    LinearLayout btn_plus_soni;
    LinearLayout btn_minus_soni;
    ImageView btn_back;

    EditText edt_narxi;
    EditText edt_miqdor_soni;
    ImageView image_tovar;
    TextView txt_nomi;
    TextView txt_summa;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyurtma_oyna);
        btn_back=findViewById(R.id.btn_back);
        image_tovar=findViewById(R.id.image_tovar);
        txt_nomi=findViewById(R.id.txt_nomi);
        edt_narxi=findViewById(R.id.edt_narxi);
        txt_summa=findViewById(R.id.txt_summa);
        btn_minus_soni=findViewById(R.id.btn_minus_soni);
        btn_plus_soni=findViewById(R.id.btn_plus_soni);
        btn_saqlash=findViewById(R.id.btn_saqlash);
        edt_miqdor_soni=findViewById(R.id.edt_miqdor_soni);
        txt_qoldiq_vaqti=findViewById(R.id.txt_qoldiq_vaqti);
        txt_qoldiq=findViewById(R.id.txt_qoldiq);
        btn_update=findViewById(R.id.btn_update);
        txt_narxi=findViewById(R.id.txt_narxi);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BuyurtmaOyna.this.finish();
            }
        });

        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the check on, a quantity of 5 against qoldiq 4 is refused and the screen
                // stays open.
                if(miqdori>qoldiq && QOLDIQ_TEKSHIRILSIN){
                    Snackbar snackbar1 = Snackbar.make(btn_back,"Буюртма сони қолдиқдан кўп!!!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                    return;
                }
                // A zero price also blocks saving, which covers a product not found in
                // tovarlar_list, where narxi stays 0 until the user types one.
                if(miqdori>0 && narxi>0){
                    if(Asosiy_oyna.asosiy_oyna.korzina_list.size()>0){
                        boolean topildi=false;
                        // The loop does not stop at the first match, so every basket entry with
                        // this product id gets the new count and price.
                        for(Korzina_list list:Asosiy_oyna.asosiy_oyna.korzina_list){
                            if(list.getTovar_id().equals(tovar_list.getId())){
                                list.setSoni(miqdori);
                                list.setNarxi(narxi);
                                topildi=true;
                            }
                        }
                        if(!topildi){
                            Asosiy_oyna.asosiy_oyna.korzina_list.add(new Korzina_list(tovar_list.getId(),tovar_list.getNomi(), miqdori,narxi));
                        }
                    }else{
                        Asosiy_oyna.asosiy_oyna.korzina_list.add(new Korzina_list(tovar_list.getId(),tovar_list.getNomi(), miqdori,narxi));
                    }
                    BuyurtmaOyna.this.finish();
                }else{
                    Snackbar.make(btn_back,"Илтимос Буюртма сонини киритинг!!!", Snackbar.LENGTH_SHORT).show();
                }

            }
        });

        btn_plus_soni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The limit is tested before incrementing: with miqdori 3, qoldiq 3 and the
                    // check on, 4 > 3 shows the warning and nothing changes.
                    if(miqdori+1>qoldiq && QOLDIQ_TEKSHIRILSIN){
                        Snackbar snackbar1 = Snackbar.make(btn_back,"Буюртма сони қолдиқдан кўп!!!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                        return;
                    }
                    miqdori = miqdori + 1;
                    // setText also fires the quantity watcher registered below, which parses the
                    // text again and calls Hisoblash, so the total is redrawn twice.
                    edt_miqdor_soni.setText(String.format("%s",miqdori));
                    Hisoblash();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        btn_minus_soni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Keeps the quantity at 1 or more: from 1 the next value would be 0, so the
                    // click is refused.
                    if(miqdori-1<=0){
                        Snackbar snackbar1 = Snackbar.make(btn_back,"Буюртма сони минусга кирмоқда!!!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                        return;
                    }
                    miqdori = miqdori - 1;
                    // Pulls an over-stock quantity down to the stock, e.g. 10 decremented to 9
                    // with qoldiq 4 becomes 4.
                    if(miqdori>qoldiq && QOLDIQ_TEKSHIRILSIN){
                        miqdori=qoldiq;
                    }
                    edt_miqdor_soni.setText(String.format("%s",miqdori));
                    Hisoblash();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        edt_narxi.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String mq = edt_narxi.getText().toString().trim();
                // An empty field sets the price to 0 rather than keeping the old value.
                if (!mq.equals("")) {
                    narxi = Splash.GetStringDouble(BuyurtmaOyna.this,mq);
                } else {
                    narxi = 0;
                }
                Hisoblash();
            }
        });
        edt_miqdor_soni.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String mq = edt_miqdor_soni.getText().toString().trim();
                if (!mq.equals("")) {
                    double miq = Splash.GetStringDouble(BuyurtmaOyna.this,mq);
                    // On an over-stock entry the method returns before assigning, so miqdori keeps
                    // its previous value while the field shows the typed number, and the total is
                    // not redrawn.
                    if(miq>qoldiq && QOLDIQ_TEKSHIRILSIN){
                        Snackbar snackbar1 = Snackbar.make(btn_back,"Буюртма сони қолдиқдан кўп!!!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                        return;
                    }
                    miqdori = miq;
                } else {
                    miqdori = 0;
                }
                Hisoblash();
            }
        });

        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(BuyurtmaOyna.this)
                        .setTitle("Янгилаш")
                        .setMessage("Товар қолдиғини янгиламоқчимисиз?")
                        .setIcon(R.drawable.icon_update)
                        .setPositiveButton("Ха", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                StockRefreshTask stockRefreshTask = new StockRefreshTask(BuyurtmaOyna.this);
                                stockRefreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        })
                        .setNegativeButton("Йўқ",null).show();
            }
        });
    }

    public void Hisoblash(){
        // Keeps the cursor at the end of the quantity text after programmatic setText calls.
        edt_miqdor_soni.setSelection(edt_miqdor_soni.getText().length());
        // Total is miqdori times narxi as a double, e.g. 2 × 1500 gives "3000.0" passed to
        // Decimal_formatter, with "$" appended only when SAVDO_DOLLARDAMI is set.
        txt_summa.setText(String.format("%s %s",Decimal_formatter.getDecimalFormattedString(String.valueOf(miqdori*narxi)),Asosiy_oyna.asosiy_oyna.SAVDO_DOLLARDAMI?"$":""));

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Only the first row's user_id is read; StockRefreshTask sends it with its server
            // question.
            String sql = "SELECT user_id FROM " + Splash.tb_konstanta + " LIMIT 1" ;
            // Splash.Mal_ulanish and Splash.Mal_uzish are called around the query, and any failure
            // is logged through Reg_oyna.XATOLIK_YOZISH instead of stopping the screen.
            Splash.Mal_ulanish(BuyurtmaOyna.this);
            Cursor cursor = Splash.database.getData(sql);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        user_idsi = cursor.getString(0);
                    }  while (cursor.moveToNext());
                }
                cursor.close();
            }
            Splash.Mal_uzish();
        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }

        SharedPreferences settings = getSharedPreferences(Splash.shared_tvr_mn, Context.MODE_PRIVATE);
        // All three values default to "" when the key is missing.
        String id = settings.getString("tovar_id", "");
        String tovar_narxi = settings.getString("narxi", "");
        String tovar_soni = settings.getString("soni", "");
        // If several products share the id, the last one in the list wins.
        for (Tovar_list list : Asosiy_oyna.asosiy_oyna.tovarlar_list) {
            if (list.getId().equals(id)) tovar_list = list;
        }

        if (tovar_list == null) {
            // An unknown id gets a bare Tovar_list, and the name, price, stock and count fields
            // are left unfilled.
            tovar_list = new Tovar_list(id);
        } else {
            try {
                // A parse failure is logged and narxi keeps its previous value.
                narxi = Splash.GetStringDouble(BuyurtmaOyna.this,tovar_narxi);
            } catch (Exception ex) {
                Reg_oyna.XATOLIK_YOZISH(ex);
            }
            try {
                qoldiq = Splash.GetStringDouble(BuyurtmaOyna.this,tovar_list.getQoldiq());
            } catch (Exception ex) {
                Reg_oyna.XATOLIK_YOZISH(ex);
            }

            txt_nomi.setText(tovar_list.getNomi());
            // The text watchers from onCreate are already attached, so this setText and the
            // quantity one below go through them and update narxi, miqdori and the total.
            edt_narxi.setText(String.format("%s",narxi));
            // Shows the product's listed price until the quantity watcher triggered on the next
            // line recalculates the total.
            txt_summa.setText(String.format("%s %s",tovar_list.getNarxi(),Asosiy_oyna.asosiy_oyna.SAVDO_DOLLARDAMI?"$":""));
            edt_miqdor_soni.setText(tovar_soni);

            txt_qoldiq.setText(tovar_list.getQoldiq());
            txt_qoldiq_vaqti.setText(tovar_list.getQoldiq_vaqti());

        }

        txt_narxi.setText(Asosiy_oyna.asosiy_oyna.SAVDO_DOLLARDAMI?"$":"");

        try {
            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(this);
            circularProgressDrawable.setStrokeWidth(5f);
            circularProgressDrawable.setCenterRadius(30f);
            circularProgressDrawable.start();
            // IMAGE_URL is a format string filled with the product id. Glide shows a spinning
            // placeholder while loading and a fixed logo on error, and caches on disk.
            String image_url = String.format(ConnectionClass.IMAGE_URL,id);
            Glide.with(this).load(image_url)
                    .placeholder(circularProgressDrawable)
                    .error(R.drawable.assaid_logo2)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(image_tovar);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }





    /**
     * Polls the server for this product's current stock while a progress dialog is shown, then
     * writes the answer into tovar_list and the stock text views.
     */
    private class StockRefreshTask extends AsyncTask<String, String, String> {
        Context context;
        ProgressDialog dialog;
        /**
         * Loop flag for polling; cancelling the dialog sets it false, so polling stops at the next
         * loop check.
         */
        boolean tugadi=true;

        StockRefreshTask(Context cn) {
            context = cn;
        }

        @Override
        protected void onPreExecute() {

            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        tugadi=false;
                    }
                });
                // The dialog cannot be dismissed by touching outside, but it can still be
                // cancelled, which ends the polling through the cancel listener.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("Маълумот юкланмоқда...");
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            // Only the first published value is shown as the dialog's message.
            if (values != null) dialog.setMessage(values[0]);

        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // A null, "", "no_c" or "no" reply means the question was not stored; the task
                // then skips polling and returns "no".
                String savol_id = ConnectionClass.Insert_savol(user_idsi, ConnectionClass.KOD_TOVAR_QOLDIQ, tovar_list.getId(), context);

                if (savol_id != null) {
                    if (!savol_id.equals("") && !savol_id.equals("no_c") && !savol_id.equals("no")) {
                        // Poll the server until the stock answer arrives or the dialog is cancelled
                        while (tugadi) {
                            if (Splash.isOnline(context)) {
                                String javob = ConnectionClass.Get_javob(savol_id, context);
                                // Null, "no" or "no_c" means no answer yet; that branch waits 500
                                // ms before asking again.
                                if (javob!=null && !javob.equals("no") && !javob.equals("no_c")) {
                                    try {
                                        // Status replies "0" and "1" only change the dialog
                                        // message and loop again without the 500 ms pause.
                                        if (javob.equals("0")) {
                                            publishProgress("Сервер қабул қилмоқда...");
                                        } else if (javob.equals("1")) {
                                            publishProgress("Сервердан маълумот келмоқда...");
                                        } else {
                                            // A final answer has at least two "~"-separated parts,
                                            // stock first and its time second. For example, "12~t"
                                            // sets the stock to "12" and its time to "t". A single
                                            // part ends polling and the task returns "no".
                                            List<String> v_list = Arrays.asList(javob.split("~"));
                                            if (v_list.size() > 1) {
                                                // This local string shadows the qoldiq field, so a
                                                // refresh updates tovar_list and the text views but
                                                // not the numeric stock used by the limit checks.
                                                String qoldiq=v_list.get(0);
                                                String sana=v_list.get(1);
                                                tovar_list.setQoldiq(qoldiq);
                                                tovar_list.setQoldiq_vaqti(sana);
                                                return "ok";
                                            }else{
                                                tugadi=false;
                                            }
                                        }
                                    } catch (Exception er) {
                                        Reg_oyna.XATOLIK_YOZISH(er, context);
                                    }

                                } else {
                                    Thread.sleep(500);
                                }
                            } else {
                                // Losing connectivity ends polling at once with "inter", which
                                // gets its own snackbar.
                                tugadi=false;
                                return "inter";
                            }

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached on failure, an exception or a cancelled dialog; all of these show the
            // generic error snackbar.
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog != null) dialog.dismiss();
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
            // Runs on the main thread, so the views are updated here rather than in
            // doInBackground.
            if (result.equals("ok")) {
                if(txt_qoldiq!=null)  txt_qoldiq.setText(tovar_list.getQoldiq());
                if(txt_qoldiq_vaqti!=null) txt_qoldiq_vaqti.setText(tovar_list.getQoldiq_vaqti());
            } else if (result.equals("inter")) {
                Snackbar snackbar1 = Snackbar.make(btn_back,"Интернет билан алоқа паст!", Snackbar.LENGTH_SHORT);
                snackbar1.show();
            } else {
                Snackbar snackbar1 = Snackbar.make(btn_back,"Маълумот юкланишда хатолик бўлди! Илтимос қайтадан харакат қилинг.", Snackbar.LENGTH_SHORT);
                snackbar1.show();
            }
        }
    }
}
