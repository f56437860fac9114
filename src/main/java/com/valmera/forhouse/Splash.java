/*
 * Starts the app: it makes sure the local SQLite schema exists and has its later columns, then
 * after one second reads the first konstanta row and opens registration, the Dastur_blok screen or
 * the PIN lock, finishing itself. The class also serves other screens as a static toolbox: one
 * shared DatabaseHelper field that Mal_ulanish opens and Mal_uzish closes, the server base URL, a
 * network check, a number parser and an AsyncTask that compares the server's version string with
 * ServerEndpoints.version. Database work here follows the order open, query, close on that shared
 * field.
 */
package com.valmera.forhouse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.valmera.forhouse.Asosiy.Yangilash_oyna;
import com.valmera.forhouse.D.Dastur_blok;
import com.valmera.forhouse.Reg.Reg_oyna;
import com.valmera.forhouse.Reg.PinLockActivity;
import com.valmera.forhouse.database.ServerEndpoints;

public class Splash extends AppCompatActivity {

    /**
     * Shared by every caller of the static helpers; Mal_ulanish replaces it on each call and
     * Mal_uzish closes whatever it holds, so one caller's close affects any other code still
     * holding it.
     */
    public static DatabaseHelper database;

    /**
     * Table names spliced straight into the SQL in createTables and onCreate; renaming one makes
     * an existing install create a new empty table and leave its data under the old name.
     */
    public static String tb_menu = "menu";
    public static String tb_tovar = "tovar";
    public static String tb_zakaz = "zakaz";
    public static String tb_tolov = "tolov";
    public static String tb_region = "region";
    public static String tb_dokon = "dokon";
    public static String tb_zakaz_jonatishga = "zakaz_jonatishga";
    public static String tb_konstanta = "konstanta";
    public static String tb_sozlama = "sozlama";


    /**
     * Empty until getBaseUrl runs, which overwrites it on every call.
     */
    public static String baseUrl = "";
    /**
     * File name given to every DatabaseHelper built here, always with version 1.
     */
    public static String data_name = "smart_texno.sqlite";


    public static String letter_cons = "letter";
    public static String zakaz_raqam_cons = "z_raqam";
    public static String shared_buyurtma = "byrtm";
    public static String shared_xisob = "xisb";
    public static String shared_akt_sverka = "akt_sverka";
    public static String shared_debit_sverka = "debit_sverka";
    public static String shared_user = "user";
    public static String shared_by_tl = "by_tl";
    public static String shared_tvr_mn = "tvr_mn";
    public static String shared_byt_tarix = "byt_tarix";
    public static String shared_Sozlama = "Sozlama";


    public static String sq_tb_savollar = "savollar";
    public static String sq_tb_javoblar = "javoblar";
    public static String sq_tb_users= "users";
    public static String sq_tb_tovarlar= "tovarlar";
    public static String sq_tb_gruppa= "gruppa";
    public static String sq_tb_klentlar= "klentlar";
    public static String sq_tb_postavshik= "postavshik";


    public static int[] Split = {104, 116, 116, 112, 58, 47, 47, 119, 119, 119, 46, 105, 109, 115, 111, 102, 116, 46, 117, 122, 47, 102, 97, 121, 122, 95, 115, 104, 105, 114, 105, 110, 47};



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);


        // Runs synchronously before the delayed task is posted, so the konstanta table and its
        // added columns exist when the query below runs; it closes the helper when done.
        createTables(Splash.this);

        // The no-argument Handler binds to the looper of the thread running onCreate, the main
        // thread, so run executes there one second later.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                String user_id = "", holati = "";

                String sql = "SELECT user_id, holati FROM " + tb_konstanta + " LIMIT 1";
                // Reopens the database because createTables closed it.
                Mal_ulanish(Splash.this);
                Cursor cursor = database.getData(sql);
                // The query is limited to one row, so the do-while runs once; with an empty table
                // both values stay empty strings.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        user_id = cursor.getString(0);
                        holati = cursor.getString(1);
                    } while (cursor.moveToNext());
                }
                if (cursor != null) cursor.close();
                Mal_uzish();


                // An empty user_id, from no row or an empty value, sends the user to registration;
                // with a user_id, holati "1" goes to Dastur_blok and any other holati, such as
                // "0", goes to the PIN lock.
                if (user_id.equals("")) {
                    Intent intent = new Intent(Splash.this, Reg_oyna.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }else {
                    if (holati.equals("1")) {
                        Intent intent = new Intent(Splash.this, Dastur_blok.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(Splash.this, PinLockActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                }

                // Finishing removes the splash from the back stack, so Back from the next screen
                // does not return here.
                finish();
            }
        }, 1000);
    }


    /**
     * Always builds a new DatabaseHelper and stores it in the shared field, dropping the previous
     * reference without closing it; a failure is logged and leaves the field as it was.
     */
    public static void Mal_ulanish(Context context) {
        try {
            database = new DatabaseHelper(context, data_name, null, 1);
        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }
    }

    /**
     * Unlike Mal_ulanish, reuses the helper in the field and builds one only when it is null;
     * synchronized so two threads calling at once do not each create one. Mal_uzish leaves the
     * field set, so afterwards this returns that same object. On failure it logs with the context
     * and returns null, which callers must check.
     */
    public static synchronized DatabaseHelper Mal_ulanish2(Context context) {
        try {
            if (database == null){
                database = new DatabaseHelper(context, data_name, null, 1);
            }
            return database;
        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e, context);
            return null;
        }
    }

    /**
     * Closes the shared helper without clearing the field; if the field is null the resulting
     * exception is caught and logged.
     */
    public static void Mal_uzish() {
        try {
            database.close();
        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }
    }

    /**
     * Each CREATE TABLE IF NOT EXISTS leaves an existing table untouched, which is why the
     * isFieldExist checks further down are needed to add the columns older installs lack.
     */
    public static void createTables(Context context) {
        try {
            Mal_ulanish(context);

            database.queryData(
                    "CREATE TABLE IF NOT EXISTS " + tb_konstanta + " " +
                            "(Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "user_id VARCHAR,  " +
                            "telefon VARCHAR, " +
                            "parol VARCHAR, " +
                            "nomi VARCHAR, " +
                            "holati VARCHAR, " +
                            "admin VARCHAR, " +
                            "filial_id VARCHAR)"
            );

            database.queryData(
                    "CREATE TABLE IF NOT EXISTS " + tb_sozlama + " " +
                            "(ip VARCHAR, " +
                            "baza_name VARCHAR, " +
                            "login VARCHAR, " +
                            "parol VARCHAR)"
            );

            database.queryData(
                    "CREATE TABLE IF NOT EXISTS " + tb_region + " " +
                            "(Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "region_id VARCHAR, " +
                            "nomi VARCHAR)"
            );
            database.queryData(
                    "CREATE TABLE IF NOT EXISTS " + tb_dokon + " " +
                            "(Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "region_id VARCHAR, " +
                            "dokon_id VARCHAR, " +
                            "nomi VARCHAR, " +
                            "qarzi VARCHAR, " +
                            "vaqti VARCHAR)"
            );
            database.queryData(
                    "CREATE TABLE IF NOT EXISTS " + tb_menu + " " +
                            "(Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "menu_id VARCHAR, " +
                            "nomi VARCHAR, " +
                            "soni VARCHAR)"
            );
            database.queryData(
                    "CREATE TABLE IF NOT EXISTS " + tb_tolov + " " +
                            "(Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "region_id VARCHAR, " +
                            "dokon_id VARCHAR, " +
                            "summa VARCHAR, " +
                            "vaqti VARCHAR," +
                            "yuklandi VARCHAR DEFAULT 0, " +
                            "izox VARCHAR, " +
                            "jonagan VARCHAR DEFAULT 0)"
            );
            database.queryData(
                    "CREATE TABLE IF NOT EXISTS " + tb_tovar + " " +
                            "(Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "menu_id VARCHAR, " +
                            "tovar_id VARCHAR, " +
                            "nomi VARCHAR, " +
                            "narxi_naqd VARCHAR, " +
                            "narxi_per VARCHAR, " +
                            "qoldiq VARCHAR, " +
                            "blok_soni VARCHAR, " +
                            "vaqti VARCHAR, " +
                            "narxi_optom VARCHAR, " +
                            "narxi_nasiya VARCHAR)"
            );
            database.queryData(
                    "CREATE TABLE IF NOT EXISTS " + tb_zakaz + " " +
                            "(Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "region_id VARCHAR, " +
                            "dokon_id VARCHAR, " +
                            "dok_nomi VARCHAR, " +
                            "tovar_id VARCHAR, " +
                            "nomi VARCHAR, " +
                            "soni VARCHAR, " +
                            "narxi VARCHAR, " +
                            "qaysi VARCHAR, " +
                            "saqlandi VARCHAR DEFAULT 0, " +
                            "vaqti VARCHAR, " +
                            "zakaz_raqam VARCHAR DEFAULT 0, " +
                            "jonagan VARCHAR DEFAULT 0)"
            );
            database.queryData(
                    "CREATE TABLE IF NOT EXISTS " + tb_zakaz_jonatishga + " " +
                            "(Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "zakaz_id VARCHAR, " +
                            "zakaz_raqam VARCHAR, " +
                            "dok_id VARCHAR, " +
                            "zakaz_txt VARCHAR)"
            );


            // CREATE IF NOT EXISTS never alters an existing table, so later columns are added here
            // one at a time; kurs and kurs_vaqti are not in the CREATE statement, so even a fresh
            // install gets them only through these ALTERs. Rows already present read the DEFAULT
            // 0.
            if (!database.isFieldExist(tb_konstanta, "holati")) {
                database.queryData("ALTER TABLE " + tb_konstanta + " ADD COLUMN holati VARCHAR DEFAULT 0");
            }
            if (!database.isFieldExist(tb_konstanta, "admin")) {
                database.queryData("ALTER TABLE " + tb_konstanta + " ADD COLUMN admin VARCHAR DEFAULT 0");
            }
            if (!database.isFieldExist(tb_konstanta, "filial_id")) {
                database.queryData("ALTER TABLE " + tb_konstanta + " ADD COLUMN filial_id VARCHAR DEFAULT 0");
            }
            if (!database.isFieldExist(tb_konstanta, "kurs")) {
                database.queryData("ALTER TABLE " + tb_konstanta + " ADD COLUMN kurs VARCHAR DEFAULT 0");
            }
            if (!database.isFieldExist(tb_konstanta, "kurs_vaqti")) {
                database.queryData("ALTER TABLE " + tb_konstanta + " ADD COLUMN kurs_vaqti VARCHAR DEFAULT 0");
            }
            if (!database.isFieldExist(tb_zakaz, "summa")) {
                database.queryData("ALTER TABLE " + tb_zakaz + " ADD COLUMN summa VARCHAR DEFAULT 0");
            }
            if (!database.isFieldExist(tb_zakaz, "jonagan")) {
                database.queryData("ALTER TABLE " + tb_zakaz + " ADD COLUMN jonagan VARCHAR DEFAULT 0");
            }
            if (!database.isFieldExist(tb_tolov, "jonagan")) {
                database.queryData("ALTER TABLE " + tb_tolov + " ADD COLUMN jonagan VARCHAR DEFAULT 0");
            }
            if (!database.isFieldExist(tb_tovar, "narxi_optom")) {
                database.queryData("ALTER TABLE " + tb_tovar + " ADD COLUMN narxi_optom VARCHAR DEFAULT 0");
            }
            if (!database.isFieldExist(tb_tovar, "narxi_nasiya")) {
                database.queryData("ALTER TABLE " + tb_tovar + " ADD COLUMN narxi_nasiya VARCHAR DEFAULT 0");
            }
            // The selling rights; 1 lets the agent sell while nothing sets them.
            for (String huquq : new String[]{"naqd", "perech", "optom", "nasiya"}) {
                if (!database.isFieldExist(tb_konstanta, huquq)) {
                    database.queryData("ALTER TABLE " + tb_konstanta + " ADD COLUMN " + huquq + " VARCHAR DEFAULT 1");
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        Mal_uzish();
    }



    /**
     * Read on every call rather than cached, so a property set at run time takes effect on the
     * next call; without the property the built-in default address is returned.
     */
    public static String getBaseUrl() {
        // The system property "forhouse.baseUrl" points the app at another server (the stub).
        baseUrl = System.getProperty("forhouse.baseUrl", "https://www.server.example/client/");

        return baseUrl;
    }


    /**
     * Counts a network that is still connecting as online. A null ConnectivityManager raises an
     * AssertionError, which is an Error and not an Exception, so the catch below lets it reach the
     * caller; any caught exception is logged and yields false.
     */
    public static boolean isOnline(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = null;
            if (cm != null) {
                netInfo = cm.getActiveNetworkInfo();
            } else {
                throw new AssertionError();
            }
            return netInfo != null && netInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }
        return false;
    }
    /**
     * Returns 0 for an empty string and for anything that does not parse after cleanup, logging
     * the failure; "1 234,5" loses its whitespace and has its comma turned into a dot, giving
     * 1234.5, while "1.234,5" becomes "1.234.5" and yields 0. A null input also lands in the catch
     * and returns 0.
     */
    public static double GetStringDouble(Context context, String data) {
        double miqdor = 0;
        try {
            if (!data.equals("")) {
                data = data.replaceAll("\\s+", "").replace(" ", "").replace(",", ".");
                miqdor = Double.parseDouble(data);
            }
        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e, context);
        }

        return miqdor;
    }

    /**
     * doInBackground fetches the server's version string off the main thread and reduces it to
     * "ok" or "no"; onPostExecute then runs on the main thread and opens the update screen for
     * "ok".
     */
    public static class Check_update extends AsyncTask<String, String, String> {

        Activity context;

        public Check_update(Activity con) {
            this.context = con;

        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... urls) {
            String javob = "no";
            String url;
            // When offline the request is skipped and "no" is returned unchanged.
            if (isOnline(context)) {
                try {
                    url = Splash.getBaseUrl() + ServerEndpoints.get_version + ServerEndpoints.phpExtension;
                    javob = "";
                    try {
                        javob = Reg_oyna.readUrlLine(url);
                    } catch (Exception xatonet) {
                        Reg_oyna.XATOLIK_YOZISH(xatonet);
                    }
                    // Null, empty, "no" and "no_c" replies, including the empty one left by a
                    // failed read, mean no update; any other reply that differs from
                    // ServerEndpoints.version, older or newer, gives "ok", while an equal one
                    // gives "no".
                    if (javob == null || javob.equals("") || javob.equals("no") || javob.equals("no_c")) {
                        javob = "no";
                    } else {
                        if (!javob.equals(ServerEndpoints.version))
                            javob = "ok";
                        else javob = "no";
                    }
                } catch (Exception xato) {
                    Reg_oyna.XATOLIK_YOZISH(xato);
                    javob = "no";
                }
            }
            return javob;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Only "ok" acts; the calling activity is finished so it does not stay beneath the
                // update screen.
                if (result.equals("ok")){
                    Intent intent = new Intent(context, Yangilash_oyna.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                    context.finish();
                }
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
        }


    }


}
