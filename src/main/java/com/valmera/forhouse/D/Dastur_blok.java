/*
 * Offers two actions: asking the server again for the user's status, or logging out completely.
 * onResume loads user_id, telefon, parol, nomi and filial_id from the first row of
 * Splash.tb_konstanta into fields, so the check task depends on onResume having run first. The
 * check button starts Get_data, which fetches a UserModel with user_idsi and telefon_id, writes
 * seven of its values back to tb_konstanta and, in onPostExecute, opens PinLockActivity only for a
 * status of "0". Logout clears six preference files, deletes the Splash.data_name database and
 * restarts at Splash.
 */
package com.valmera.forhouse.D;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.valmera.forhouse.R;
import com.valmera.forhouse.Reg.Reg_oyna;
import com.valmera.forhouse.Reg.UserModel;
import com.valmera.forhouse.Reg.PinLockActivity;
import com.valmera.forhouse.Sozlama.ConnectionClass;
import com.valmera.forhouse.Splash;

public class Dastur_blok extends AppCompatActivity {

    Button btn_saqlash;
    Button btn_log_out;
    String user_idsi = "";
    String telefon_id = "";
    String i_t = "";
    String fio = "";
    String tel = "";
    String parol = "";
    String huquqi = "";
    String holati = "";
    String regionlar_idlar = "";
    String kontrlar_idlar = "";
    String naqd = "", perech = "", optom = "", nasiya = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dastur_blok);

        btn_saqlash = findViewById(R.id.btn_saqlash);
        btn_log_out = findViewById(R.id.btn_log_out);

        btn_log_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The negative button has a null listener, so "Йўқ" only dismisses the dialog and
                // nothing is cleared.
                AlertDialog.Builder builder = new AlertDialog.Builder(Dastur_blok.this);
                builder.setTitle("Чиқиш")
                        .setMessage("Дастурдан чиқмоқчимисиз?")
                        .setIcon(R.drawable.icon_log_out)
                        .setPositiveButton("Ха", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // apply updates memory at once and writes to disk in the
                                // background, so the six clears need no set order. deleteDatabase
                                // then removes the local database, so Splash starts with no stored
                                // user, order or settings data.
                                SharedPreferences preferences = Dastur_blok.this.getSharedPreferences(Splash.shared_by_tl, Context.MODE_PRIVATE);
                                preferences.edit().clear().apply();

                                SharedPreferences settings1 = Dastur_blok.this.getSharedPreferences(Splash.shared_buyurtma, Context.MODE_PRIVATE);
                                settings1.edit().clear().apply();

                                SharedPreferences settings = Dastur_blok.this.getSharedPreferences(Splash.shared_tvr_mn, Context.MODE_PRIVATE);
                                settings.edit().clear().apply();

                                SharedPreferences sharedPreferences = Dastur_blok.this.getSharedPreferences(Splash.shared_Sozlama, Context.MODE_PRIVATE);
                                sharedPreferences.edit().clear().apply();

                                SharedPreferences zakaz_raqam_sps = Dastur_blok.this.getSharedPreferences(Splash.zakaz_raqam_cons, Context.MODE_PRIVATE);
                                zakaz_raqam_sps.edit().clear().apply();

                                SharedPreferences setPlaty = Dastur_blok.this.getSharedPreferences(Splash.shared_xisob, MODE_PRIVATE);
                                setPlaty.edit().clear().apply();
                                deleteDatabase(Splash.data_name);

                                // finish is called as well, so the logout screen does not stay on
                                // the back stack under Splash.
                                Intent intent = new Intent(Dastur_blok.this, Splash.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                finish();

                            }
                        }).setNegativeButton("Йўқ", null)
                        .show();


            }
        });

        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new Get_data is created on every click because an AsyncTask instance can be
                // executed only once. THREAD_POOL_EXECUTOR lets it run in parallel instead of on
                // the default serial executor.
                Get_data get_data = new Get_data(Dastur_blok.this);
                get_data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The filial_id column is read into telefon_id, which Get_data passes as the third
        // argument to ConnectionClass.GetUserInfo.
        String sql = "SELECT " +
                "user_id," +
                " telefon," +
                " parol," +
                " nomi," +
                " filial_id " +
                "FROM " + Splash.tb_konstanta + " LIMIT 1";
        Splash.Mal_ulanish(this);
        Cursor myCursor = Splash.database.getData(sql);
        if (myCursor != null && myCursor.getCount() > 0) {
            myCursor.moveToFirst();
            // Because of LIMIT 1 this loop reads at most one row. With no row, the fields keep
            // their earlier values, which are "" the first time.
            do {
                user_idsi = myCursor.getString(0);
                tel = myCursor.getString(1);
                parol = myCursor.getString(2);
                fio = myCursor.getString(3);
                telefon_id = myCursor.getString(4);
            } while (myCursor.moveToNext());
        }
        if (myCursor != null) myCursor.close();
        Splash.Mal_uzish();
    }

    /**
     * Get_data returns "ok", "no" or "inter" from doInBackground, and onPostExecute branches on
     * that string. The model field carries the fetched user from the background thread to the UI
     * thread.
     */
    private class Get_data extends AsyncTask<String, String, String> {
        Context context;
        ProgressDialog dialog;
        UserModel model;

        /**
         * context is this activity; it is used for the progress dialog, the database connection
         * and the network check.
         */
        Get_data(Context context) {
            this.context = context;

        }

        @Override
        protected void onPreExecute() {
            try {
                // The dialog cannot be cancelled by the back key or an outside touch, so it stays
                // up until onPostExecute dismisses it.
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("Маълумот текширилмоқда...");
                dialog.show();
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            Splash.Mal_ulanish(context);
            // When there is no connection, the task returns "inter" without fetching, so model
            // stays null and onPostExecute stops after showing the message.
            if (Splash.isOnline(context)) {
                try {
                    model = ConnectionClass.GetUserInfo(user_idsi, context, telefon_id);
                    if (model == null)
                        return "no";
                    Splash.Mal_ulanish(context);
                    // The seven placeholders are filled by position in updateSevenValues: agent id
                    // into user_id, then telefon, parol, nomi, holati, kurs and kurs_vaqti. The
                    // statement has no WHERE clause, so it sets these columns on every row of
                    // tb_konstanta.
                    String sql = "UPDATE " + Splash.tb_konstanta + " SET " +
                            "user_id = ?, " +
                            "telefon = ?, " +
                            "parol = ?, " +
                            "nomi = ?, " +
                            "holati = ?, " +
                            "kurs = ?, " +
                            "kurs_vaqti = ?";
                    // A failed local update is only logged. The task still returns "ok", so the
                    // status check runs on the fetched model either way.
                    try {
                        Splash.database.updateSevenValues(model.getAgent_id(), model.getTelefon(), model.getParol(), model.getNomi(), model.getHolati(), model.getKurs(), model.getKurs_vaqti(), sql);
                    } catch (Exception ex) {
                        Reg_oyna.XATOLIK_YOZISH(ex);
                    }
                    Splash.Mal_uzish();
                    return "ok";

                } catch (Exception ex) {
                    Reg_oyna.XATOLIK_YOZISH(ex);
                    holati = "0";
                    return "no";
                }
            } else
                return "inter";
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception ex) {
                Reg_oyna.XATOLIK_YOZISH(ex);
            }
            // "no" returns at once. "inter" falls through to the model check, where a null model
            // also ends the method.
            if (s.equals("no")) {
                Snackbar snackbar1 = Snackbar.make(btn_saqlash, "Юкланишда хатолик бўлди!", Snackbar.LENGTH_SHORT);
                snackbar1.show();
                return;
            } else if (s.equals("inter")) {
                Snackbar snackbar1 = Snackbar.make(btn_saqlash, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                snackbar1.show();
            } else if (s.equals("no_c")) {
                Snackbar snackbar1 = Snackbar.make(btn_saqlash, "Юкланишда хатолик бўлди!!", Snackbar.LENGTH_SHORT);
                snackbar1.show();
            }

            // No user info was loaded (e.g. no connection)
            if (model == null) {
                return;
            }

            // Only a status of exactly "0" opens PinLockActivity and closes this screen. Null or any
            // other value keeps the user here.
            if (model.getHolati() != null && model.getHolati().equals("0")) {
                // CLEAR_TOP with SINGLE_TOP reuses a PinLockActivity already on the back stack,
                // and finish removes this screen so back does not return to it.
                Intent intent = new Intent(context, PinLockActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();

            } else {
                Snackbar snackbar1 = Snackbar.make(btn_saqlash, "Дастур блокланган!", Snackbar.LENGTH_SHORT);
                snackbar1.show();
            }

        }
    }
}
