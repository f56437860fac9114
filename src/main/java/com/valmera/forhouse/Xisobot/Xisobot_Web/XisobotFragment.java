/*
 * Report screen. onCreate reads user_id from the konstanta table and sorov_id and savol1 from the
 * "byrtma" preferences, then titles the screen from savol1. After that it starts Get_xisobot. The
 * task posts the question, polls for the answer until it is a page or the dialog is cancelled, and
 * onPostExecute loads that page into the WebView or shows a snackbar.
 */
package com.valmera.forhouse.Xisobot.Xisobot_Web;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.valmera.forhouse.R;
import com.valmera.forhouse.Reg.Reg_oyna;
import com.valmera.forhouse.Sozlama.ConnectionClass;
import com.valmera.forhouse.Splash;

/**
 * Report screen. The report dialogs of Asosiy_oyna leave sorov_id and savol1 in the "byrtma"
 * preferences; the request is sent and its answer, an HTML page, is shown.
 */
public class XisobotFragment extends AppCompatActivity {

    ImageView btn_back;
    TextView txt_oyna_nomi;
    WebView web_view;
    /**
     * The empty defaults are what gets sent when a lookup below fails or finds nothing.
     */
    String user_idsi = "", sorov_id = "", savol1 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xisobot_fragment);

        btn_back = findViewById(R.id.btn_back);
        txt_oyna_nomi = findViewById(R.id.txt_oyna_nomi);
        web_view = findViewById(R.id.web_view);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        try {
            String sql = "SELECT user_id FROM " + Splash.tb_konstanta + " LIMIT 1";
            // The query is wrapped in Splash.Mal_ulanish and Splash.Mal_uzish, and the cursor is
            // closed before Mal_uzish.
            Splash.Mal_ulanish(this);
            Cursor cursor = Splash.database.getData(sql);
            // With an empty konstanta table, user_idsi stays "".
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                user_idsi = cursor.getString(0);
            }
            if (cursor != null) cursor.close();
            Splash.Mal_uzish();

            SharedPreferences settings = getSharedPreferences("byrtma", Context.MODE_PRIVATE);
            sorov_id = settings.getString("sorov_id", "");
            savol1 = settings.getString("savol1", "");

            // The date-range reports join their dates with "#", the store ones with "|".
            String[] sanalar = savol1.split(savol1.contains("#") ? "#" : "\\|");
            // The "|" is escaped because split takes a regular expression, in which a bare |
            // matches everywhere. "A|B" gives the title "A - B". A value with no separator,
            // including "", splits to one element and becomes the title as it is.
            txt_oyna_nomi.setText(sanalar.length > 1 ? sanalar[0] + " - " + sanalar[1] : sanalar[0]);
        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }

        // THREAD_POOL_EXECUTOR runs the task at once rather than queueing it behind other
        // AsyncTasks on the default serial executor.
        new Get_xisobot(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends the report request and polls for its answer as Asosiy_oyna.Qarz_olish does. Returns
     * "ok" with the page in sahifa, "inter" when offline, and "no" otherwise.
     */
    private class Get_xisobot extends AsyncTask<String, String, String> {
        Context context;
        ProgressDialog dialog;
        /**
         * This flag stays true until the dialog is cancelled. The polling loop then ends and
         * doInBackground returns "no".
         */
        boolean tugadi = true;
        String sahifa = "";

        Get_xisobot(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                // With touch-outside cancelling turned off, cancelling comes from the dialog's
                // cancel path, such as the back key.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        tugadi = false;
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("Маълумот юкланмоқда...");
                dialog.show();
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // values[0] is the status text published from the polling loop.
            if (values != null) dialog.setMessage(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                if (!Splash.isOnline(context)) return "inter";
                String savol_id = ConnectionClass.Insert_savol(user_idsi, sorov_id, savol1, context);
                // A "no" from Insert_savol means no question id came back, so there is nothing to
                // poll.
                if (savol_id.equals("no")) return "no";
                // A "no" answer waits 500 ms before the next poll. The states "0" and "1" only
                // update the dialog and poll again without waiting. Any other text is the page
                // itself.
                while (tugadi) {
                    if (!Splash.isOnline(context)) return "inter";
                    String javob = ConnectionClass.Get_javob(savol_id, context);
                    if (javob.equals("no")) {
                        Thread.sleep(500);
                    } else if (javob.equals("0")) {
                        publishProgress("Сервер қабул қилмоқда...");
                    } else if (javob.equals("1")) {
                        publishProgress("Сервердан маълумот келмоқда...");
                    } else {
                        sahifa = javob;
                        return "ok";
                    }
                }
            } catch (Exception e) {
                // Any exception, including an interrupted sleep, is logged and falls through to
                // "no".
                Reg_oyna.XATOLIK_YOZISH(e);
            }
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // dialog can be null when onPreExecute failed before creating it.
                if (dialog != null) dialog.dismiss();
            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
            if (result.equals("ok")) {
                // With no base URL the page has no origin for relative links. Declaring UTF-8 lets
                // the Cyrillic text decode correctly.
                web_view.loadDataWithBaseURL(null, sahifa, "text/html", "UTF-8", null);
            } else if (result.equals("inter")) {
                Snackbar.make(web_view, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(web_view, "Маълумот юкланишда хатолик бўлди! Илтимос қайтадан харакат қилинг.", Snackbar.LENGTH_SHORT).show();
            }
        }
    }
}
