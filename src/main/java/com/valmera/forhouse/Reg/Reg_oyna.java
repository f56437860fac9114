/*
 * Login screen that checks a phone number and password through ConnectionClass.GetLogin and, on
 * success, stores the returned account locally and moves on to PinLockActivity. The button handler
 * checks the input and requires every permission in appPermissions before it starts LoginTask. The
 * task shows a blocking progress dialog, does the lookup and the local table rewrite off the main
 * thread, and reports back in onPostExecute through a result string. The public static helpers do
 * an HTTP POST, read a single line from a URL, URL-encode text and print errors; the network
 * helpers log I/O failures through XATOLIK_YOZISH and return null or "no" instead of throwing.
 */
package com.valmera.forhouse.Reg;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.valmera.forhouse.R;
import com.valmera.forhouse.Sozlama.ConnectionClass;
import com.valmera.forhouse.Splash;
import com.valmera.forhouse.database.HttpConnector;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import pub.devrel.easypermissions.EasyPermissions;

public class Reg_oyna extends AppCompatActivity{
    Button btn_kirish;
    EditText edt_telefon,edt_parol;
    /**
     * Checked as a whole: EasyPermissions.hasPermissions is true only when every entry is granted,
     * so one denied permission keeps the login from starting.
     */
    public static String[] appPermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.VIBRATE,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_oyna);

        btn_kirish=findViewById(R.id.btn_kirish);
        edt_telefon=findViewById(R.id.edt_telefon);
        edt_parol=findViewById(R.id.edt_parol);

        btn_kirish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed number is trimmed and appended to a fixed "+998" prefix, so an empty
                // field leaves exactly "+998", which is what the first check detects.
                String telefon="+998"+edt_telefon.getText().toString().trim();
                String parol=edt_parol.getText().toString().trim();
                if (telefon.equals("+998")){
                    Snackbar snackbar1 = Snackbar .make(edt_parol, "Илтимос телефон рақамини киритинг!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                    return;
                }else if (parol.equals("")){
                    Snackbar snackbar1 = Snackbar .make(edt_parol, "Илтимос паролингизни киритинг!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                    return;
                }else {
                    // Login runs only when all permissions are granted. Otherwise they are
                    // requested again and the tap does nothing else, so the user must tap again
                    // after granting.
                    if (EasyPermissions.hasPermissions(Reg_oyna.this, appPermissions)) {
                        LoginTask loginTask=new LoginTask(Reg_oyna.this);
                        // THREAD_POOL_EXECUTOR runs the task in parallel rather than on the
                        // default serial executor, where it would wait behind earlier tasks; the
                        // phone and password are passed as strings[0] and strings[1].
                        loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,telefon,parol);
                    } else
                        EasyPermissions.requestPermissions(Reg_oyna.this, "Дастурдан фойдаланиш учун рухсат беринг!", 101, appPermissions);
                }
            }
        });
        // Permissions are also requested as soon as the screen opens, with the same request code
        // as the button path.
        if (!EasyPermissions.hasPermissions(this, appPermissions))
            EasyPermissions.requestPermissions(this, "Рухсат беринг", 101, appPermissions);
    }
    /**
     * doInBackground returns one of three strings: "ok", "no" or "no_c". onPostExecute maps them
     * to opening the PIN screen, a bad-credentials snackbar or a toast about the account.
     */
    private class LoginTask extends AsyncTask<String,String,String> {
        Activity context;
        ProgressDialog dialog;
        LoginTask(Activity context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                // Back and outside touches can't close the dialog, so it stays up until
                // onPostExecute dismisses it.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("Маълумот текширилмоқда...");
                dialog.show();
            } catch (Exception e) {
                XATOLIK_YOZISH(e);
            }
        }
        @Override
        protected String doInBackground(String... strings) {
                String telefon=strings[0];
                String parol=strings[1];
                UserModel model=ConnectionClass.GetLogin(telefon,parol,context);

                // A null model gives "no", and a model with a null agent_id gives "no_c"; only a
                // model that has an agent_id is written to the local table.
                if (model==null){
                    return "no";
                }else if (model.getAgent_id()==null){
                    return "no_c";
                }else {
                    // Replace the stored account with the one just checked
                    String delete_konstanta = "DELETE FROM " + Splash.tb_konstanta;
                    // Deleting this sqlite_sequence entry resets the table's AUTOINCREMENT counter
                    // if it has one, so the row inserted below with Id NULL starts numbering over.
                    String delete_sequence = "DELETE FROM sqlite_sequence WHERE name = '" + Splash.tb_konstanta + "'";
                    Splash.database.queryData(delete_konstanta);
                    Splash.database.queryData(delete_sequence);
                    Splash.Mal_ulanish(context);
                    try {
                        // The placeholders are bound by position, so the arguments must follow
                        // this column list: agent_id goes to user_id, then telefon, parol, nomi,
                        // holati, kurs, kurs_vaqti and filial_id.
                        String shp_command = "INSERT INTO " + Splash.tb_konstanta + " (Id, user_id, telefon, parol, nomi, holati, kurs, kurs_vaqti, filial_id) VALUES (NULL, ?, ?, ?, ?, ?, ?, ?, ?)";
                        Splash.database.insertEightValues(model.getAgent_id(), model.getTelefon(), model.getParol(), model.getNomi(), model.getHolati(), model.getKurs(),model.getKurs_vaqti() , model.getFilial_id(), shp_command);
                    }catch (Exception ex){
                        XATOLIK_YOZISH(ex);
                    }
                    Splash.Mal_uzish();
                    return "ok";
                }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                XATOLIK_YOZISH(e);
            }
            // Success opens the PIN screen with CLEAR_TOP and SINGLE_TOP and finishes the login
            // screen; the toast is shown after finish() and uses the application context.
            if (result.equals("ok")){
                Intent intent=new Intent(Reg_oyna.this, PinLockActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
                Toast.makeText(getApplicationContext(),"Муваффаққиятли текширилди!",Toast.LENGTH_SHORT).show();
            }else if (result.equals("no_c")){
                Toast.makeText(context,"Ушбу аккаунтдаги телефон сони фойдаланилган! Илтимос операторга алокага чикинг",Toast.LENGTH_LONG).show();
            }else {
                // Any other result, which here is "no", shows the bad-login message anchored to
                // the password field.
                Snackbar snackbar1 = Snackbar .make(edt_parol, "Киритилган логин ва парол нотўғри!", Snackbar.LENGTH_SHORT);
                snackbar1.show();
            }
        }
    }
    /**
     * Encodes with UTF-8 form rules: a space becomes + and reserved characters are
     * percent-escaped, e.g. "a b&c" becomes "a+b%26c".
     */
    public static String urlEncode(String s) throws UnsupportedEncodingException {
        return URLEncoder.encode(s,"UTF-8");
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Starts Splash.Check_update on every resume, so it runs again each time this screen
        // returns to the foreground.
        new Splash.Check_update(this).execute();
    }
    /**
     * Sends postDataParams form-encoded in the body of a POST to stringUrl and returns the whole
     * response body as a string. Any exception is printed and null is returned, so callers must
     * check for null.
     */
    public static String makePostRequest(String stringUrl, List<NameValuePair> postDataParams, Context context) throws IOException {
        try {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(stringUrl);

        try {
            httppost.setEntity(new UrlEncodedFormEntity(postDataParams));
            HttpResponse httpResponse = httpclient.execute(httppost);
            return EntityUtils.toString(httpResponse.getEntity());
        } catch (ClientProtocolException e) {XATOLIK_YOZISH(e);
        } catch (IOException e) {XATOLIK_YOZISH(e);
        }}catch (Exception ex){XATOLIK_YOZISH(ex);}
        return null;
    }
    // Returns the first line of the response, "no" if there is no connection or no line, null on read errors
    public static String readUrlLine(String serverURL) {
        BufferedReader bufferedReader=null;
        HttpURLConnection urlConnection=null;
        try {
            urlConnection = HttpConnector.openConnection(serverURL);
        }catch(Exception ex){XATOLIK_YOZISH(ex);}
        // A thrown exception and a null connection both end here with "no", before any read.
        if (urlConnection==null){return "no";}

        try {
            if (urlConnection != null) {
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                // Only the first line is read; any further lines of the body are discarded.
                String qator = bufferedReader.readLine();
                if (qator != null) {return qator;} else {return "no";}
            }
        }catch (SocketException ec){XATOLIK_YOZISH(ec);
        }catch (SocketTimeoutException ex){XATOLIK_YOZISH(ex);
        }catch (IOException e) {XATOLIK_YOZISH(e);
        }finally {
            // The reader is closed before the connection is disconnected; after a failed read this
            // cleanup still runs and null is returned.
            if (bufferedReader != null) { try{ bufferedReader.close(); } catch (IOException ekc) {XATOLIK_YOZISH(ekc);}}
            if (urlConnection != null) {urlConnection.disconnect();}
        }
        return null;
    }
   /**
    * Error handling only prints the stack trace; nothing is shown to the user or rethrown.
    */
   public static void XATOLIK_YOZISH(Exception ex) {
        ex.printStackTrace();
    }
    /**
     * The context argument is not used, so this behaves like the one-argument overload.
     */
    public static void XATOLIK_YOZISH(Exception ex,Context context) {
        ex.printStackTrace();

    }
}
