/*
 * Runs the home screen of a sales app. It reads the user row from the local konstanta table, then
 * Get_data fetches user info, the dollar rate, menus, products and the store lists of two branches
 * into public lists reachable through the static asosiy_oyna reference. Buttons open the order and
 * settings screens, a payment dialog whose '|'-joined record AddTolov sends, a rate dialog sent by
 * AddDollarKursi, and report dialogs that store a request code and date range in the "byrtma"
 * preferences before opening XisobotFragment. SAVDO_DOLLARDAMI, set by the two main radio buttons,
 * picks which list some dialogs show and whether amounts get a "$". Qarz_olish polls the server
 * for one store's debt and writes it locally and into the open payment dialog.
 */
package com.valmera.forhouse.Asosiy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;
import com.valmera.forhouse.Asosiy.royh.Postavshik_adapter;
import com.valmera.forhouse.Asosiy.royh.Press_royh_adapter;
import com.valmera.forhouse.Buyurtma.Menu_list;
import com.valmera.forhouse.Buyurtma.Tab_layout;
import com.valmera.forhouse.Buyurtma.Tovar_list;
import com.valmera.forhouse.D.Dastur_blok;
import com.valmera.forhouse.Decimal_formatter;
import com.valmera.forhouse.Korzina.Korzina_list;
import com.valmera.forhouse.R;
import com.valmera.forhouse.Reg.Reg_oyna;
import com.valmera.forhouse.Reg.UserModel;
import com.valmera.forhouse.Sozlama.ConnectionClass;
import com.valmera.forhouse.Sozlama.Sozlama_oyna;
import com.valmera.forhouse.Splash;
import com.valmera.forhouse.Xisobot.Xisobot_Web.XisobotFragment;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The instance stores itself in asosiy_oyna during onCreate. Get_data swaps the list fields for
 * new lists rather than editing them in place. This class only reads korzina_list or clears it.
 */
public class Asosiy_oyna extends AppCompatActivity {

    /**
     * Set to this in onCreate. The debt text code reads SAVDO_DOLLARDAMI through this reference to
     * decide whether to append "$".
     */
    public static Asosiy_oyna asosiy_oyna;
    LinearLayout btn_buyurtma, btn_sozlama, btn_tolov, btn_xisobot, btn_tolov_postavshik;
    TextView txt_ism, txt_kurs, txt_sana, txt_sana2, txt_korzina_soni, txt_qarzi, txt_qoldiq_vaqti;
    CardView btn_kurs;
    public RadioButton radio_dollar, radio_som;
    ImageView img_logo;
    /**
     * postavshik_list and postavshik2_list feed the supplier report picker, which chooses between
     * them by SAVDO_DOLLARDAMI. Neither is filled in this class.
     */
    public ArrayList<Postavshik_list> postavshik_list = new ArrayList<>(), postavshik2_list = new ArrayList<>();
    /**
     * klentlar_list holds the stores of branch filial1_id and klentlar2_list those of filial2_id,
     * both set by Get_data. When the server returns null, each becomes an empty list, so the
     * adapters built from them never receive null.
     */
    public ArrayList<Dokon_list> klentlar_list = new ArrayList<>(), klentlar2_list = new ArrayList<>();
    public ArrayList<Tovar_list> tovarlar_list = new ArrayList<>(), tovarlar2_list = new ArrayList<>();
    public ArrayList<Menu_list> menular_list = new ArrayList<>(), menular2_list = new ArrayList<>();
    public ArrayList<Korzina_list> korzina_list = new ArrayList<>();
    /**
     * Ids passed to showDialog. onCreateDialog maps 1 to the picker that fills txt_sana and 2 to
     * the picker that fills txt_sana2.
     */
    int DatePicker_umumiy = 1, DatePicker_umumiy2 = 2;
    /**
     * Each report dialog resets these to today's date when it opens.
     */
    int year_x, month_x, day_x, year_x2, month_x2, day_x2;

    /**
     * user_idsi comes from the konstanta row and goes into every server request. telefon_id is
     * read from that row's filial_id column and passed to GetUserInfo.
     */
    String user_idsi = "", telefon_id = "";
    /**
     * A rate of 0 means no usable rate. The som-to-dollar conversion in the payment dialog then
     * shows 0 instead of dividing.
     */
    double dollar_kursi = 0;
    /**
     * adminmi "1" shows the admin-only report choices in ShowXisobot and selects the admin
     * stock-balance report code.
     */
    String kurs_vaqti = "", adminmi = "";
    /**
     * Menus and products load only for filial1_id. Store lists load for both branches.
     */
    public final String filial1_id = "0001";
    public final String filial2_id = "0002";
    /**
     * Trade currency: true means dollar trade. It decides which store list the act-reconciliation
     * and supplier pickers use, whether payment-currency radios appear, and whether debt amounts
     * get a "$".
     */
    public boolean SAVDO_DOLLARDAMI = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asosiy_oyna);

        // This is set before any listener or task can run, so the anonymous classes that read
        // asosiy_oyna always see this screen.
        asosiy_oyna = this;

        btn_buyurtma = findViewById(R.id.btn_buyurtma);
        btn_sozlama = findViewById(R.id.btn_sozlama);
        btn_tolov = findViewById(R.id.btn_tolov);
        btn_tolov_postavshik = findViewById(R.id.btn_tolov_postavshik);
        txt_ism = findViewById(R.id.txt_ism);
        btn_xisobot = findViewById(R.id.btn_xisobot);
        radio_dollar = findViewById(R.id.radio_dollar);
        radio_som = findViewById(R.id.radio_som);
        txt_kurs = findViewById(R.id.txt_kurs);
        btn_kurs = findViewById(R.id.btn_kurs);
        img_logo = findViewById(R.id.img_logo);
        txt_korzina_soni = findViewById(R.id.txt_korzina_soni);

        // Tapping the logo reruns the full load. It shows the progress dialog again and replaces
        // every downloaded list.
        img_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Get_mal_db();

            }
        });

        // The rate dialog only sends the new rate to the server. The local dollar_kursi changes on
        // the next Get_data.
        btn_kurs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogChangeKurs();

            }
        });

        // Changing trade currency while the cart has items asks first. "Yes" empties the cart and
        // hides its badge, so no line priced in the old currency remains. "No" re-checks the other
        // button, whose listener asks nothing since the flag still names its currency.
        radio_som.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked && SAVDO_DOLLARDAMI) {

                    if (korzina_list.size() > 0) {

                        new AlertDialog.Builder(Asosiy_oyna.this)
                                .setTitle("Огохлантириш")
                                .setMessage("Хозирда корзинада буюрта мавжуд. Буюртмани учирасизми ?")
                                .setIcon(R.drawable.mdi_refresh)
                                .setPositiveButton("Ха", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        korzina_list.clear();
                                        txt_korzina_soni.setVisibility(View.GONE);

                                        SAVDO_DOLLARDAMI = false;

                                    }
                                })
                                .setNegativeButton("Йўқ", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        radio_dollar.setChecked(true);
                                        SAVDO_DOLLARDAMI = true;

                                    }
                                })
                                .show();

                    } else SAVDO_DOLLARDAMI = false;

                }

            }
        });

        // This mirrors the som listener. The !SAVDO_DOLLARDAMI guard keeps the som listener's "No"
        // branch quiet: with the flag false and items in the cart, tapping dollar asks. Answering
        // "No" checks radio_som, whose listener sees the flag still false and asks nothing.
        radio_dollar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked && !SAVDO_DOLLARDAMI) {

                    if (korzina_list.size() > 0) {

                        new AlertDialog.Builder(Asosiy_oyna.this)
                                .setTitle("Огохлантириш")
                                .setMessage("Хозирда корзинада буюрта мавжуд. Буюртмани учирасизми ?")
                                .setIcon(R.drawable.mdi_refresh)
                                .setPositiveButton("Ха", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        korzina_list.clear();
                                        txt_korzina_soni.setVisibility(View.GONE);

                                        SAVDO_DOLLARDAMI = true;

                                    }
                                })
                                .setNegativeButton("Йўқ", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        radio_som.setChecked(true);
                                        SAVDO_DOLLARDAMI = false;

                                    }
                                })
                                .show();

                    } else SAVDO_DOLLARDAMI = true;

                }

            }
        });

        // The report button skips the ShowXisobot chooser. It opens the two-date dialog with kind
        // 6, which stores KOD_XISOBOT_KLENT_AKT_SVERKA with both dates joined by "#".
        btn_xisobot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{

                   Show_dialog_prodaja(6);

                }catch (Exception e){
                    Reg_oyna.XATOLIK_YOZISH(e);
                }

            }
        });

        // Kind 1 picks from klentlar_list.
        btn_tolov.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogTolovlar(1);

            }
        });

        // Kind 2 relabels the picker for suppliers but takes its entries from klentlar2_list, the
        // second branch's store list.
        btn_tolov_postavshik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogTolovlar(2);

            }
        });

        // The CLEAR_TOP and SINGLE_TOP flags reuse an instance of the target that is already on
        // the back stack, instead of stacking a second one.
        btn_sozlama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Intent intent = new Intent(Asosiy_oyna.this, Sozlama_oyna.class).addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);

                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                }
            }
        });

        btn_buyurtma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Asosiy_oyna.this, Tab_layout.class).addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

            }
        });

        // EasyPermissions asks for all of Reg_oyna.appPermissions at once when any is missing. The
        // result does not hold back the rest of onCreate.
        int PERMISSION_REQUEST_CODE = 101;

        if (!EasyPermissions.hasPermissions(this, Reg_oyna.appPermissions)) {
            EasyPermissions.requestPermissions(this, "Рухсат беринг",
                    PERMISSION_REQUEST_CODE, Reg_oyna.appPermissions);
        }

        // Both fields are kept so that onDestroy can unregister the same listener.
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        locationListener = new GPSActivity.MyLocationListener(this);

        // Without either location permission, location updates are skipped on this launch; the name
        // read and Get_mal_db still run.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {

            if (!EasyPermissions.hasPermissions(this, Reg_oyna.appPermissions)) {
                EasyPermissions.requestPermissions(this, "Рухсат беринг",
                        PERMISSION_REQUEST_CODE, Reg_oyna.appPermissions);
            }

        } else {

            // The GPS provider reports to GPSActivity.MyLocationListener at most every 3000 ms and
            // after at least 1 m of movement.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3*1000,
                    1, locationListener);

        }

        // The user's name is read locally first, so it shows before the slower server load in
        // Get_mal_db replaces it.
        try{

            String sql = "SELECT user_id, nomi FROM " + Splash.tb_konstanta + " LIMIT 1";
            Splash.Mal_ulanish(this);
            Cursor cursor = Splash.database.getData(sql);
            String ismi = "";
            // The loop keeps the last row read. With LIMIT 1 there is at most one, and an empty
            // table leaves user_idsi as it was and the name empty.
            if (cursor != null && cursor.getCount()>0){

                cursor.moveToFirst();

                do{

                    user_idsi = cursor.getString(0);
                    ismi = cursor.getString(1);


                }while ( cursor.moveToNext());

            }
            if (cursor != null) cursor.close();

            // Each database read here sits between Splash.Mal_ulanish and Splash.Mal_uzish. The
            // cursor is closed before the second call.
            Splash.Mal_uzish();

            txt_ism.setText(ismi);

        }catch (Exception e){

            Reg_oyna.XATOLIK_YOZISH(e);

        }

        try{

            Get_mal_db();

        }catch (Exception e){

            Reg_oyna.XATOLIK_YOZISH(e);

        }

    }


    /**
     * Builds the payment dialog. Tolov_turi 1 takes stores from klentlar_list and 2 from
     * klentlar2_list. Picking an entry fills the id and name and shows its cached debt. The
     * refresh icon runs Qarz_olish. Saving checks that an entry is picked and that an amount was
     * typed, then hands a '|'-joined record to AddTolov.
     */
    private void DialogTolovlar(final int Tolov_turi) {

        try {

            // One-element arrays let the anonymous listeners below change these values, which are
            // captured from the method. dokon_son stays -1 until an entry is picked.
            final int[] dokon_son = {-1};
            final String[] tanlang_dok_id = {""};
            final String[] tanlang_dok_nomi = {""};

            final Dialog dialog = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_tolov_oyna);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);

            final Button btn_saqlash = dialog.findViewById(R.id.btn_saqlash);
            final Button btn_chiqish = dialog.findViewById(R.id.btn_chiqish);
            final TextView txt_d_nomi = dialog.findViewById(R.id.txt_d_nomi);
            final TextView txt_dokon = dialog.findViewById(R.id.combo_dokon);
            final TextView txt_kurs = dialog.findViewById(R.id.txt_kurs);
            if (Tolov_turi == 2) {
                txt_d_nomi.setText("Юк берувчи номи");
            }

            final RadioButton radio_dollar = dialog.findViewById(R.id.radio_dollar);
            final RadioButton radio_som = dialog.findViewById(R.id.radio_som);
            final LinearLayout layout_dollar = dialog.findViewById(R.id.layout_dollar);
            final LinearLayout layout_som = dialog.findViewById(R.id.layout_som);

            // These are stored in fields rather than locals so that Qarz_olish.onPostExecute can
            // write a refreshed debt into this dialog. Each new payment dialog takes them over.
            txt_qarzi = dialog.findViewById(R.id.txt_qarzi);
            txt_qoldiq_vaqti = dialog.findViewById(R.id.txt_qoldiq_vaqti);

            ImageView btn_update = dialog.findViewById(R.id.btn_update);
            final EditText edt_summa_dollar = dialog.findViewById(R.id.edt_summa_dollar);
            final EditText edt_summa_som = dialog.findViewById(R.id.edt_summa_som);
            final TextView txt_xisob_summa = dialog.findViewById(R.id.txt_xisob_summa);

            final EditText edt_izox = dialog.findViewById(R.id.edt_izox);


            // The payment-currency choice appears only in dollar trade. In som trade the radios
            // are hidden but keep their layout state, which still decides tolov_turi on save.
            if (!SAVDO_DOLLARDAMI) {
                radio_dollar.setVisibility(View.GONE);
                radio_som.setVisibility(View.GONE);
            } else {
                radio_dollar.setVisibility(View.VISIBLE);
                radio_som.setVisibility(View.VISIBLE);
            }

            // Switching the payment currency empties both amount fields and resets the converted
            // sum. A value typed in the other currency is never carried across.
            radio_dollar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {

                        layout_dollar.setVisibility(View.VISIBLE);

                        edt_summa_dollar.setText("");
                        edt_summa_som.setText("");
                        txt_xisob_summa.setText("0");

                        layout_som.setVisibility(View.GONE);

                    }

                }
            });

            radio_som.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {

                        layout_dollar.setVisibility(View.GONE);
                        layout_som.setVisibility(View.VISIBLE);

                        edt_summa_dollar.setText("");
                        edt_summa_som.setText("");
                        txt_xisob_summa.setText("0");

                    }

                }
            });

            // A double formats with %s in its Java form, so a rate of 12500 with time X shows as
            // "12500.0 (X)".
            txt_kurs.setText(String.format("%s (%s)", dollar_kursi, kurs_vaqti));

            btn_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Nothing happens until an entry is picked. The id is copied at tap time, so
                    // picking another entry while the confirm dialog is open does not change the
                    // request.
                    if (dokon_son[0] >= 0) {

                        final String dokon_id = tanlang_dok_id[0];

                        new AlertDialog.Builder(Asosiy_oyna.this)
                                .setTitle("Янгилаш")
                                .setMessage("Дўкон қарзини янгиламоқчимисиз?")
                                .setIcon(R.drawable.mdi_refresh)
                                .setPositiveButton("Ха", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {

                                        Qarz_olish qarz_olish = new Qarz_olish(Asosiy_oyna.this);
                                        qarz_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dokon_id);

                                    }
                                })
                                .setNegativeButton("Йўқ", null).show();

                    }

                }
            });

            // One listener builds a fresh picker dialog and adapter on every tap, so the list
            // reflects whatever Get_data last stored.
            View.OnClickListener o = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final Dialog dialog = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_royh);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    final ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    ListView listView = dialog.findViewById(R.id.listView);

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    Press_royh_adapter adapter = new Press_royh_adapter(Asosiy_oyna.this, R.layout.item_royh
                            , Tolov_turi == 1 ? klentlar_list : klentlar2_list);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // The adapter's current, possibly filtered, contents decide which item
                            // the tapped position maps to.
                            if (adapter.getCount() > 0 && position >= 0) {

                                dokon_son[0] = position;
                                Dokon_list list = adapter.getItem(position);
                                txt_dokon.setText(list.getDokon_nomi());

                                tanlang_dok_id[0] = list.getDokon_id();
                                tanlang_dok_nomi[0] = list.getDokon_nomi();

                                String qarzi = list.getQarzi();
                                String vaqti = list.getVaqti();

                                // A cached debt like "1250000" passes through Decimal_formatter.
                                // If that throws, the raw text is shown. An empty debt shows "0 $"
                                // in dollar trade and "0 " in som trade.
                                if (!qarzi.equals("")) {
                                    try {
                                        txt_qarzi.setText(String.format("%s %s", Decimal_formatter.getDecimalFormattedString(qarzi),
                                                asosiy_oyna.SAVDO_DOLLARDAMI ? "$" : ""));
                                    } catch (Exception e) {
                                        Reg_oyna.XATOLIK_YOZISH(e);
                                        txt_qarzi.setText(String.format("%s %s", qarzi,
                                                asosiy_oyna.SAVDO_DOLLARDAMI ? "$" : ""));
                                    }
                                } else txt_qarzi.setText(String.format("0 %s",
                                        asosiy_oyna.SAVDO_DOLLARDAMI ? "$" : ""));

                                txt_qoldiq_vaqti.setText(vaqti);

                                dialog.dismiss();

                            }

                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // An empty box restores the whole list, and a text ending in a space is
                            // not filtered. The filter always receives trimmed text.
                            if (s.length() > 0) {
                                if (!s.toString().substring(s.length() - 1).equals(" "))
                                    adapter.getFilter().filter(s.toString().trim());
                            } else adapter.getFilter().filter("");
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

                    dialog.show();
                }
            };
            txt_dokon.setOnClickListener(o);

            btn_chiqish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Dollar input is handled entirely by Decimal_formatter. Only the som field has its
            // own watcher, because it also fills the converted dollar sum.
            edt_summa_dollar.addTextChangedListener(new Decimal_formatter(edt_summa_dollar));

            // Each som edit normalises the text, converts it to dollars at dollar_kursi into
            // txt_xisob_summa, rewrites the field in formatted form and moves the cursor to the
            // end.
            edt_summa_som.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    try {

                        // The watcher detaches itself before any setText here. Otherwise its own
                        // rewrites would fire afterTextChanged again without end.
                        edt_summa_som.removeTextChangedListener(this);
                        String value = edt_summa_som.getText().toString();

                        if (value == null || value.equals("")) {

                            txt_xisob_summa.setText("0");

                        } else {

                            // A leading "." becomes "0.". A leading zero not followed by "."
                            // clears the field, so "05" becomes empty and the sum shows 0.
                            if (value.startsWith(".")) {
                                edt_summa_som.setText("0.");
                            }
                            if (value.startsWith("0") && !value.startsWith("0.")) {
                                edt_summa_som.setText("");

                            }
                            // Spaces are removed before parsing, so a grouped entry such as "1 250
                            // 000" parses as 1250000. An unparsable string leaves som at 0.
                            String str = edt_summa_som.getText().toString().replaceAll(" ",
                                    "");
                            double som = 0;
                            try {

                                som = Double.parseDouble(str);

                            } catch (Exception ex) {
                                Reg_oyna.XATOLIK_YOZISH(ex);
                            }

                            if (dollar_kursi == 0) {

                                txt_xisob_summa.setText("0");

                            } else {

                                // Up to four decimals are kept, for example 156250 som at a rate
                                // of 12500 gives "12.5".
                                DecimalFormat df = new DecimalFormat("#.####");
                                txt_xisob_summa.setText(df.format(som / dollar_kursi));

                            }
                            edt_summa_som.setText(Decimal_formatter.getDecimalFormattedString(str));
                            edt_summa_som.setSelection(edt_summa_som
                                    .getText().toString().length());

                        }

                        // The watcher is attached again on both the normal and the exception path,
                        // so later edits keep converting.
                        edt_summa_som.addTextChangedListener(this);
                        edt_summa_som.setSelection(edt_summa_som.getText().toString().length());

                    } catch (Exception ex) {

                        ex.printStackTrace();
                        edt_summa_som.addTextChangedListener(this);
                        txt_xisob_summa.setText("0");

                    }

                }
            });

            btn_saqlash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        // tolov_turi is 0 for dollar and 1 for som. It decides which amount field
                        // must be non-empty.
                        int tolov_turi = 0;
                        if (radio_som.isChecked()) {
                            tolov_turi = 1;
                        }

                        String summa = edt_summa_dollar.getText().toString().trim().replace(" ", "");
                        String summa_som = edt_summa_som.getText().toString().trim().replace(" ", "");
                        String hisob_dollar = txt_xisob_summa.getText().toString().trim().replace(" ", "");
                        String izox = edt_izox.getText().toString().trim();

                        // A store must have been picked. The id check also covers an entry whose
                        // id is empty.
                        if (dokon_son[0] >= 0 && !tanlang_dok_id[0].equals("")) {
                            if (tolov_turi == 0) {

                                // Only the literal values "", "0" and "0." are rejected, after
                                // spaces are stripped.
                                if (summa.equals("") || summa.equals("0") || summa.equals("0.")) {
                                    Snackbar snackbar1 = Snackbar.make(btn_chiqish, "Илтимос сумма киритинг!",
                                            Snackbar.LENGTH_SHORT);
                                    snackbar1.show();
                                    return;
                                }

                            } else {

                                if (summa_som.equals("") || summa_som.equals("0") || summa_som.equals("0.")) {
                                    Snackbar snackbar1 = Snackbar.make(btn_chiqish, "Илтимос сумма киритинг!",
                                            Snackbar.LENGTH_SHORT);
                                    snackbar1.show();
                                    return;
                                }

                            }

                            String dok_id = tanlang_dok_id[0];

                            // The record holds nine '|'-separated fields in this order: user,
                            // entry id, tolov_turi, dollar amount, som amount, converted sum,
                            // rate, dialog kind, note. For example
                            // "u|d|1||1250000|100|12500.0|1|". dollar_kursi appears in its double
                            // form.
                            AddTolov data = new AddTolov(Asosiy_oyna.this, dialog);
                            data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    new String[]{user_idsi + "|" + dok_id + "|" + tolov_turi + "|" + summa
                                            + "|" + summa_som + "|" + hisob_dollar + "|" + dollar_kursi + "|" +
                                            Tolov_turi + "|" + izox});

                            // AddTolov closes the dialog once the server has the payment; on a
                            // failure it stays open with what was entered.
                        } else {
                            Snackbar snackbar1 = Snackbar.make(btn_chiqish, "Илтимос дўкон номини танланг!",
                                    Snackbar.LENGTH_SHORT);
                            snackbar1.show();
                        }

                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);
                    }
                }
            });

            dialog.show();

        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }

    }

    /**
     * Builds the rate dialog. It shows the current rate and its time, checks that the entry is not
     * empty or zero, and passes the space-stripped text to AddDollarKursi, which closes the dialog
     * on success.
     */
    @SuppressLint("SetTextI18n")
    private void DialogChangeKurs() {
        try {
            final Dialog dialog = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_change_dollar);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);

            final Button btn_saqlash = dialog.findViewById(R.id.btn_saqlash);
            final Button btn_chiqish = dialog.findViewById(R.id.btn_chiqish);
            final TextView txt_kurs = dialog.findViewById(R.id.txt_kurs);

            final EditText edt_kurs = dialog.findViewById(R.id.edt_kurs);

            txt_kurs.setText(String.format("%s (%s)", dollar_kursi, kurs_vaqti));

            btn_chiqish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The same Decimal_formatter watcher as the payment dollar field shapes the rate
            // entry. Spaces are stripped again before sending.
            edt_kurs.addTextChangedListener(new Decimal_formatter(edt_kurs));

            btn_saqlash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        String summa = edt_kurs.getText().toString().trim().replace(" ", "");

                        if (summa.equals("") || summa.equals("0") || summa.equals("0.")) {
                            Snackbar snackbar1 = Snackbar.make(btn_chiqish, "Илтимос сумма киритинг!",
                                    Snackbar.LENGTH_SHORT);
                            snackbar1.show();
                            return;
                        }

                        AddDollarKursi data = new AddDollarKursi(Asosiy_oyna.this, dialog);
                        data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, summa);

                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);
                    }
                }
            });

            dialog.show();

        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }

    }

    /**
     * Shows a prompt with a link to the system location settings when neither the GPS nor the
     * network provider is enabled.
     */
    private void checkLocation(final Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        // If a provider query throws, that provider is treated as off.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {

        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {

        }

        if (!gps_enabled && !network_enabled) {

            new AlertDialog.Builder(context)
                    .setMessage("Локатция учик!")
                    .setPositiveButton("Созлама очиш", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setNegativeButton("Ортга", null)
                    .show();

        }
    }

    /**
     * Builds the report chooser. The checked radio decides which report dialog opens next; with
     * none checked it only closes. Admins see four extra choices. Kinds 1 to 5 of
     * Show_dialog_prodaja map to sales, total sales, profit, expenses and payments.
     */
    private void ShowXisobot() {
        try {
            final Dialog dialog = new Dialog(Asosiy_oyna.this,
                    R.style.Theme_AppCompat_Light_Dialog_Alert);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_xisobot);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            final Button btn_saqlash = dialog.findViewById(R.id.btn_saqlash);
            final Button btn_chiqish = dialog.findViewById(R.id.btn_chiqish);
            final RadioButton radio_akt_sverka = dialog.findViewById(R.id.radio_akt_sverka);
            final RadioButton radio_ostatok_tovar = dialog.findViewById(R.id.radio_ostatok_tovar);
            final RadioButton radio_ostatok_klent = dialog.findViewById(R.id.radio_ostatok_klent);
            final RadioButton radio_prodaja = dialog.findViewById(R.id.radio_prodaja);
            final RadioButton radio_umumiy_savdo = dialog.findViewById(R.id.radio_umumiy_savdo);
            final RadioButton radio_tolov = dialog.findViewById(R.id.radio_tolov);
            final RadioButton radio_yuk_beruvchi = dialog.findViewById(R.id.radio_yuk_beruvchi);
            final RadioButton radio_foyda = dialog.findViewById(R.id.radio_foyda);
            final RadioButton radio_rasxod = dialog.findViewById(R.id.radio_rasxod);

            // Any adminmi other than "1", including null, hides the total-sales, supplier, profit
            // and expense reports.
            if (adminmi != null && adminmi.equals("1")) {
                radio_umumiy_savdo.setVisibility(View.VISIBLE);
                radio_yuk_beruvchi.setVisibility(View.VISIBLE);
                radio_foyda.setVisibility(View.VISIBLE);
                radio_rasxod.setVisibility(View.VISIBLE);
            } else {
                radio_umumiy_savdo.setVisibility(View.GONE);
                radio_yuk_beruvchi.setVisibility(View.GONE);
                radio_foyda.setVisibility(View.GONE);
                radio_rasxod.setVisibility(View.GONE);
            }

            btn_chiqish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        dialog.dismiss();

                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);

                    }

                }
            });

            btn_saqlash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        if (radio_akt_sverka.isChecked()) {

                            Show_dialog_akt_sverka();

                        } else if (radio_yuk_beruvchi.isChecked()) {

                            Show_dialog_yuk_beruvchi();

                        } else if (radio_ostatok_tovar.isChecked()) {

                            Show_dialog_ostatok_tovar();

                        } else if (radio_ostatok_klent.isChecked()) {

                            Show_dialog_ostatok_klent();

                        } else if (radio_prodaja.isChecked()) {

                            Show_dialog_prodaja(1);

                        } else if (radio_umumiy_savdo.isChecked()) {

                            Show_dialog_prodaja(2);

                        } else if (radio_foyda.isChecked()) {

                            Show_dialog_prodaja(3);

                        } else if (radio_rasxod.isChecked()) {

                            Show_dialog_prodaja(4);

                        } else if (radio_tolov.isChecked()) {

                            Show_dialog_prodaja(5);

                        }


                        // The chooser closes after the chosen report dialog is shown, so the
                        // chosen dialog stays on screen.
                        dialog.dismiss();

                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);

                    }

                }
            });

            dialog.show();

        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }

    }

    /**
     * Builds the reconciliation dialog for one store over a date range. It stores
     * KOD_XISOBOT_KLENT_AKT_SVERKA with "start|end|id" in "byrtma" and opens XisobotFragment.
     */
    private void Show_dialog_akt_sverka() {
        try {
            final int[] dokon_son = {-1};
            final String[] tanlang_dok_id = {""};
            final String[] tanlang_dok_nomi = {""};

            final Dialog dialog = new Dialog(Asosiy_oyna.this,
                    R.style.Theme_AppCompat_Light_Dialog_Alert);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_xisobot_akt_sverka);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            final Button btn_saqlash = dialog.findViewById(R.id.btn_xis_saqlash);
            final Button btn_chiqish = dialog.findViewById(R.id.btn_chiqish);
            final TextView txt_dokon = dialog.findViewById(R.id.combo_dokon);

            // The date text fields are shared with the two picker listeners. Assigning them here
            // sends picked dates into this dialog rather than an earlier one.
            txt_sana = dialog.findViewById(R.id.txt_sana);
            txt_sana2 = dialog.findViewById(R.id.txt_sana2);

            final Calendar calendar = Calendar.getInstance();
            year_x = calendar.get(Calendar.YEAR);
            month_x = calendar.get(Calendar.MONTH);
            day_x = calendar.get(Calendar.DAY_OF_MONTH);

            year_x2 = calendar.get(Calendar.YEAR);
            month_x2 = calendar.get(Calendar.MONTH);
            day_x2 = calendar.get(Calendar.DAY_OF_MONTH);

            txt_sana.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showDialog(DatePicker_umumiy);

                }
            });

            txt_sana2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showDialog(DatePicker_umumiy2);

                }
            });

            // Both dates start as today in dd.MM.yyyy form, the same form the picker listeners
            // write and the save handler parses.
            final SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
            String vaqt = format.format(calendar.getTime());
            txt_sana.setText(vaqt);
            txt_sana2.setText(vaqt);

            btn_chiqish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        dialog.dismiss();

                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);

                    }

                }
            });

            txt_dokon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final Dialog dialog = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_royh);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    final ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    ListView listView = dialog.findViewById(R.id.listView);

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // Unlike the payment dialog, this picker chooses its list by trade currency:
                    // klentlar_list in dollar trade, klentlar2_list otherwise.
                    Press_royh_adapter adapter = new Press_royh_adapter(Asosiy_oyna.this, R.layout.item_royh
                            , SAVDO_DOLLARDAMI ? klentlar_list : klentlar2_list);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {

                                dokon_son[0] = position;
                                Dokon_list list = adapter.getItem(position);
                                txt_dokon.setText(list.getDokon_nomi());

                                tanlang_dok_id[0] = list.getDokon_id();
                                tanlang_dok_nomi[0] = list.getDokon_nomi();

                                dialog.dismiss();

                            }

                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (s.length() > 0) {
                                if (!s.toString().substring(s.length() - 1).equals(" "))
                                    adapter.getFilter().filter(s.toString().trim());
                            } else adapter.getFilter().filter("");
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

                    dialog.show();
                }
            });

            btn_saqlash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        // With no entry picked, a Snackbar asks for one and nothing is stored.
                        if (dokon_son[0] >= 0) {

                            String dok_id = tanlang_dok_id[0];

                            final SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
                            try {
                                // If either text fails to parse, the ParseException is swallowed
                                // and the tap does nothing.
                                Date date1 = format.parse(txt_sana.getText().toString());
                                Date date2 = format.parse(txt_sana2.getText().toString());

                                // Equal dates are accepted. Only an end date before the start date
                                // is refused.
                                if (date2.before(date1)) {

                                    Toast.makeText(getApplicationContext(), "Илтимос саналарни тўғри танланг!",
                                            Toast.LENGTH_SHORT).show();

                                } else {

                                    String sana1 = txt_sana.getText().toString();
                                    String sana2 = txt_sana2.getText().toString();

                                    // commit writes synchronously, so sorov_id and savol1 are
                                    // stored before XisobotFragment starts. Each report overwrites
                                    // the previous report's pair.
                                    SharedPreferences settings1 = getSharedPreferences("byrtma",
                                            Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor1 = settings1.edit();
                                    editor1.putString("sorov_id", ConnectionClass.KOD_XISOBOT_KLENT_AKT_SVERKA);
                                    editor1.putString("savol1", sana1 + "|" + sana2 + "|" + dok_id);
                                    editor1.commit();

                                    try {

                                        Intent intent = new Intent(Asosiy_oyna.this, XisobotFragment.class)
                                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            } catch (ParseException e) {

                            }

                        } else {
                            Snackbar snackbar1 = Snackbar.make(btn_chiqish, "Илтимос дўкон номини танланг!",
                                    Snackbar.LENGTH_SHORT);
                            snackbar1.show();
                        }

                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);

                    }

                }
            });

            dialog.show();

        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }
    }

    /**
     * Builds the supplier report dialog, the same as the reconciliation dialog except that entries
     * come from the postavshik lists and the stored code is KOD_XISOBOT_YUK_BERUVCHI.
     */
    private void Show_dialog_yuk_beruvchi() {
        try {
            final int[] dokon_son = {-1};
            final String[] tanlang_dok_id = {""};
            final String[] tanlang_dok_nomi = {""};

            final Dialog dialog = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_xisobot_yuk_beruvchi);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            final Button btn_saqlash = dialog.findViewById(R.id.btn_xis_saqlash);
            final Button btn_chiqish = dialog.findViewById(R.id.btn_chiqish);
            final TextView txt_dokon = dialog.findViewById(R.id.combo_dokon);

            txt_sana = dialog.findViewById(R.id.txt_sana);
            txt_sana2 = dialog.findViewById(R.id.txt_sana2);

            final Calendar calendar = Calendar.getInstance();
            year_x = calendar.get(Calendar.YEAR);
            month_x = calendar.get(Calendar.MONTH);
            day_x = calendar.get(Calendar.DAY_OF_MONTH);

            year_x2 = calendar.get(Calendar.YEAR);
            month_x2 = calendar.get(Calendar.MONTH);
            day_x2 = calendar.get(Calendar.DAY_OF_MONTH);

            txt_sana.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showDialog(DatePicker_umumiy);

                }
            });

            txt_sana2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showDialog(DatePicker_umumiy2);

                }
            });

            final SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
            String vaqt = format.format(calendar.getTime());
            txt_sana.setText(vaqt);
            txt_sana2.setText(vaqt);

            btn_chiqish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        dialog.dismiss();

                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);

                    }

                }
            });

            txt_dokon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final Dialog dialog = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_royh);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    final ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    ListView listView = dialog.findViewById(R.id.listView);

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // In dollar trade the picker shows postavshik_list, otherwise
                    // postavshik2_list, through Postavshik_adapter.
                    Postavshik_adapter adapter = new Postavshik_adapter(Asosiy_oyna.this, R.layout.item_royh
                            , SAVDO_DOLLARDAMI ? postavshik_list : postavshik2_list);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            if (adapter.getCount() > 0 && position >= 0) {

                                dokon_son[0] = position;
                                Postavshik_list list = adapter.getItem(position);
                                txt_dokon.setText(list.getDokon_nomi());

                                tanlang_dok_id[0] = list.getDokon_id();
                                tanlang_dok_nomi[0] = list.getDokon_nomi();

                                dialog.dismiss();

                            }

                        }
                    });

                    final EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (s.length() > 0) {
                                if (!s.toString().substring(s.length() - 1).equals(" "))
                                    adapter.getFilter().filter(s.toString().trim());
                            } else adapter.getFilter().filter("");
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

                    dialog.show();
                }
            });

            btn_saqlash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        if (dokon_son[0] >= 0) {

                            String dok_id = tanlang_dok_id[0];

                            final SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
                            try {
                                Date date1 = format.parse(txt_sana.getText().toString());
                                Date date2 = format.parse(txt_sana2.getText().toString());

                                if (date2.before(date1)) {

                                    Toast.makeText(getApplicationContext(), "Илтимос саналарни тўғри танланг!",
                                            Toast.LENGTH_SHORT).show();

                                } else {

                                    String sana1 = txt_sana.getText().toString();
                                    String sana2 = txt_sana2.getText().toString();

                                    SharedPreferences settings1 = getSharedPreferences("byrtma",
                                            Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor1 = settings1.edit();
                                    editor1.putString("sorov_id", ConnectionClass.KOD_XISOBOT_YUK_BERUVCHI);
                                    // The format matches the reconciliation report: start date,
                                    // end date and supplier id joined by "|".
                                    editor1.putString("savol1", sana1 + "|" + sana2 + "|" + dok_id);
                                    editor1.commit();

                                    try {

                                        Intent intent = new Intent(Asosiy_oyna.this, XisobotFragment.class)
                                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            } catch (ParseException e) {

                            }

                        } else {
                            Snackbar snackbar1 = Snackbar.make(btn_chiqish, "Илтимос юк берувчи номини танланг!",
                                    Snackbar.LENGTH_SHORT);
                            snackbar1.show();
                        }

                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);

                    }

                }
            });

            dialog.show();

        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }
    }

    /**
     * Builds the store-balance report dialog. It takes one date, stores KOD_XISOBOT_KLENT_QOLDIQ
     * with that date alone as savol1, and opens XisobotFragment with no date check.
     */
    private void Show_dialog_ostatok_klent() {
        try {
            final Dialog dialog = new Dialog(Asosiy_oyna.this,
                    R.style.Theme_AppCompat_Light_Dialog_Alert);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_xisobot_ostatok_klent);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            final Button btn_saqlash = dialog.findViewById(R.id.btn_saqlash);
            final Button btn_chiqish = dialog.findViewById(R.id.btn_chiqish);

            txt_sana = dialog.findViewById(R.id.txt_sana);

            final Calendar calendar = Calendar.getInstance();
            year_x = calendar.get(Calendar.YEAR);
            month_x = calendar.get(Calendar.MONTH);
            day_x = calendar.get(Calendar.DAY_OF_MONTH);

            txt_sana.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showDialog(DatePicker_umumiy);

                }
            });

            final SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
            String vaqt = format.format(calendar.getTime());
            txt_sana.setText(vaqt);

            btn_chiqish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        dialog.dismiss();

                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);

                    }

                }
            });

            btn_saqlash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        String sana1 = txt_sana.getText().toString();

                        SharedPreferences settings1 = getSharedPreferences("byrtma",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor1 = settings1.edit();
                        editor1.putString("sorov_id", ConnectionClass.KOD_XISOBOT_KLENT_QOLDIQ);
                        editor1.putString("savol1", sana1);
                        editor1.commit();

                        try {

                            Intent intent = new Intent(Asosiy_oyna.this, XisobotFragment.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);

                    }

                }
            });

            dialog.show();

        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }
    }

    /**
     * Builds the two-date report dialog shared by several report kinds. qaysi picks the request
     * code on save, and both dates are stored joined by "#" rather than "|".
     */
    private void Show_dialog_prodaja(final int qaysi) {
        try {

            final Dialog dialog = new Dialog(Asosiy_oyna.this,
                    R.style.Theme_AppCompat_Light_Dialog_Alert);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_xisobot_prodaja);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            final Button btn_saqlash = dialog.findViewById(R.id.btn_saqlash);
            final Button btn_chiqish = dialog.findViewById(R.id.btn_chiqish);

            txt_sana = dialog.findViewById(R.id.txt_sana);
            txt_sana2 = dialog.findViewById(R.id.txt_sana2);

            final Calendar calendar = Calendar.getInstance();
            year_x = calendar.get(Calendar.YEAR);
            month_x = calendar.get(Calendar.MONTH);
            day_x = calendar.get(Calendar.DAY_OF_MONTH);

            year_x2 = calendar.get(Calendar.YEAR);
            month_x2 = calendar.get(Calendar.MONTH);
            day_x2 = calendar.get(Calendar.DAY_OF_MONTH);

            txt_sana.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showDialog(DatePicker_umumiy);

                }
            });

            txt_sana2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showDialog(DatePicker_umumiy2);

                }
            });

            final SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
            String vaqt = format.format(calendar.getTime());
            txt_sana.setText(vaqt);
            txt_sana2.setText(vaqt);

            btn_chiqish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        dialog.dismiss();

                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);

                    }

                }
            });

            btn_saqlash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        final SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
                        try {
                            Date date1 = format.parse(txt_sana.getText().toString());
                            Date date2 = format.parse(txt_sana2.getText().toString());

                            if (date2.before(date1)) {

                                Toast.makeText(getApplicationContext(), "Илтимос саналарни тўғри танланг!",
                                        Toast.LENGTH_SHORT).show();

                            } else {

                                String sana1 = txt_sana.getText().toString();
                                String sana2 = txt_sana2.getText().toString();

                                SharedPreferences settings1 = getSharedPreferences("byrtma",
                                        Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor1 = settings1.edit();
                                // 1 sales, 2 total sales, 3 profit, 4 expenses, 6 store
                                // reconciliation. Any other value, including the 5 that
                                // ShowXisobot passes, stores KOD_XISOBOT_TOLOVLAR.
                                if (qaysi == 1) {
                                    editor1.putString("sorov_id", ConnectionClass.KOD_XISOBOT_PRODAJA);
                                } else if (qaysi == 2) {
                                    editor1.putString("sorov_id", ConnectionClass.KOD_XISOBOT_UMUM_SAVDO);
                                } else if (qaysi == 3) {
                                    editor1.putString("sorov_id", ConnectionClass.KOD_XISOBOT_FOYDA);
                                } else if (qaysi == 4) {
                                    editor1.putString("sorov_id", ConnectionClass.KOD_XISOBOT_RASXOD);
                                } else if (qaysi == 6) {
                                    editor1.putString("sorov_id", ConnectionClass.KOD_XISOBOT_KLENT_AKT_SVERKA);
                                } else {
                                    editor1.putString("sorov_id", ConnectionClass.KOD_XISOBOT_TOLOVLAR);
                                }
                                editor1.putString("savol1", sana1 + "#" + sana2);
                                editor1.commit();

                                try {

                                    Intent intent = new Intent(Asosiy_oyna.this, XisobotFragment.class)
                                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } catch (ParseException e) {

                        }

                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);

                    }

                }
            });

            dialog.show();

        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }
    }

    /**
     * Builds the stock-balance report dialog. It takes one date and stores it with the admin or
     * regular stock report code, depending on adminmi.
     */
    private void Show_dialog_ostatok_tovar() {
        try {
            final Dialog dialog = new Dialog(Asosiy_oyna.this,
                    R.style.Theme_AppCompat_Light_Dialog_Alert);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_xisobot_ostatok_tovar);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            final Button btn_saqlash = dialog.findViewById(R.id.btn_saqlash);
            final Button btn_chiqish = dialog.findViewById(R.id.btn_chiqish);

            txt_sana = dialog.findViewById(R.id.txt_sana);

            final Calendar calendar = Calendar.getInstance();
            year_x = calendar.get(Calendar.YEAR);
            month_x = calendar.get(Calendar.MONTH);
            day_x = calendar.get(Calendar.DAY_OF_MONTH);

            txt_sana.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showDialog(DatePicker_umumiy);

                }
            });

            final SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
            String vaqt = format.format(calendar.getTime());
            txt_sana.setText(vaqt);

            btn_chiqish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        dialog.dismiss();

                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);

                    }

                }
            });

            btn_saqlash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        String sana1 = txt_sana.getText().toString();

                        SharedPreferences settings1 = getSharedPreferences("byrtma",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor1 = settings1.edit();
                        editor1.putString("savol1", sana1);

                        // Only adminmi "1" gets KOD_XISOBOT_ADMIN_TOVAR_QOLDIQ. null or any other
                        // value falls to the regular code.
                        if (adminmi != null && adminmi.equals("1")) {
                            editor1.putString("sorov_id", ConnectionClass.KOD_XISOBOT_ADMIN_TOVAR_QOLDIQ);
                        } else editor1.putString("sorov_id", ConnectionClass.KOD_XISOBOT_TOVAR_QOLDIQ);
                        editor1.commit();

                        try {

                            Intent intent = new Intent(Asosiy_oyna.this,
                                    XisobotFragment.class).addFlags(
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);

                    }

                }
            });

            dialog.show();

        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }
    }

    /**
     * Set in onCreate. onDestroy unregisters locationListener from locationManager.
     */
    private LocationManager locationManager = null;
    private LocationListener locationListener = null;

    /**
     * Managed dialogs from showDialog are built once per id and reused. Each picker therefore
     * opens at today's date the first time and keeps its last selection afterwards. Its listener
     * writes into whichever txt_sana or txt_sana2 the latest report dialog assigned.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {

        if (id == DatePicker_umumiy) {

            Calendar calendar = Calendar.getInstance();
            int year_x = calendar.get(Calendar.YEAR);
            int month_x = calendar.get(Calendar.MONTH);
            int day_x = calendar.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(this, dpickerListener, year_x, month_x, day_x);

        } else if (id == DatePicker_umumiy2) {

            Calendar calendar = Calendar.getInstance();
            int year_x = calendar.get(Calendar.YEAR);
            int month_x = calendar.get(Calendar.MONTH);
            int day_x = calendar.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(this, dpickerListener2, year_x, month_x, day_x);

        }


        return null;

    }

    /**
     * Builds dd.MM.yyyy from the picker's zero-based month. monthOfYear 2 and dayOfMonth 7 give
     * "07." plus "03." plus the year. A month index below 9 gets a leading zero because adding 1
     * keeps it under 10.
     */
    private DatePickerDialog.OnDateSetListener dpickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year_x, int monthOfYear, int dayOfMonth) {
            String oy = "", kun = "";
            try {

                if (monthOfYear < 9) {
                    oy = "0" + String.valueOf(monthOfYear + 1) + ".";
                } else {
                    oy = String.valueOf(monthOfYear + 1) + ".";
                }

                if (dayOfMonth < 10) {
                    kun = "0" + String.valueOf(dayOfMonth) + ".";
                } else {
                    kun = String.valueOf(dayOfMonth) + ".";
                }

            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
            String sana = kun + oy + String.valueOf(year_x);

            txt_sana.setText(sana);

        }
    };
    /**
     * Same formatting as dpickerListener, but the result goes to the end-date field txt_sana2.
     */
    private DatePickerDialog.OnDateSetListener dpickerListener2 = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year_x, int monthOfYear, int dayOfMonth) {
            String oy = "", kun = "";
            try {

                if (monthOfYear < 9) {
                    oy = "0" + String.valueOf(monthOfYear + 1) + ".";
                } else {
                    oy = String.valueOf(monthOfYear + 1) + ".";
                }

                if (dayOfMonth < 10) {
                    kun = "0" + String.valueOf(dayOfMonth) + ".";
                } else {
                    kun = String.valueOf(dayOfMonth) + ".";
                }

            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
            String sana = kun + oy + String.valueOf(year_x);


            txt_sana2.setText(sana);

        }
    };

    /**
     * A first back press only arms this flag. Exiting needs a second press before the Handler
     * clears it.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;

        Snackbar snackbar1 = Snackbar.make(btn_buyurtma, "Илтимос чиқиш учун икки марта ортга тугмасини босинг!",
                Snackbar.LENGTH_SHORT);
        snackbar1.show();

        // After 800 ms the flag resets, so two presses further apart than that never close the
        // screen.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 800);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onResume() {
        super.onResume();

        // The badge shows the number of items in korzina_list and hides when the cart is empty, so
        // changes made on other screens appear on return.
        if (korzina_list.size() > 0 && txt_korzina_soni != null) {
            txt_korzina_soni.setText(String.valueOf(korzina_list.size()));
            txt_korzina_soni.setVisibility(View.VISIBLE);
        } else txt_korzina_soni.setVisibility(View.GONE);

        // An update check runs on every resume, not only on first launch.
        new Splash.Check_update(this).execute();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The GPS updates that onCreate asked for end with the screen.
        locationManager.removeUpdates(locationListener);

    }

    /**
     * Runs Get_data on the thread pool executor, so this load does not queue behind other
     * AsyncTasks on the default serial executor.
     */
    private void Get_mal_db() {

        try{

            Get_data get_data = new Get_data(this);
            get_data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }catch (Exception e){
            Reg_oyna.XATOLIK_YOZISH(e);
        }

    }

    /**
     * Shown when Get_data gets no user info or no product list. It cannot be dismissed by back or
     * an outside touch, so the only way on is the button, which retries the load.
     */
    public void ShowInternetDialog() {
        try {
            final Dialog dialog = new Dialog(Asosiy_oyna.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_internet);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            Button btn_yangilash = dialog.findViewById(R.id.btn_yangilash);
            btn_yangilash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        Get_mal_db();

                        dialog.dismiss();

                    } catch (Exception e) {
                        Reg_oyna.XATOLIK_YOZISH(e);
                    }

                }
            });

            dialog.show();
        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }
    }

    /**
     * Loads user data at startup and on retry. First it reads the local konstanta row, then asks
     * the server through GetUserInfo and writes the answer back locally, then downloads menus and
     * products for branch "0001" and the store lists of both branches. Result codes: "inter" means no server answer or no product list,
     * "no_c" means the server returned a user with no holati, and "ok" means everything loaded.
     */
    @SuppressLint("StaticFieldLeak")
    private class Get_data extends AsyncTask<String, String, String> {

        /**
         * dialog is the progress box, context is the screen, and model is the server user, read
         * again in onPostExecute.
         */
        ProgressDialog dialog;
        Context context;
        UserModel model;

        Get_data(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {


                // The progress box cannot be cancelled, so the screen stays blocked until
                // onPostExecute dismisses it.
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("Маълумот юкланмоқда...");
                dialog.show();

            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (dialog != null) {
                dialog.setMessage("" + values[0]);
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            try {

                // The local row supplies the user id, admin flag, rate and rate time used until
                // the server answers. It also supplies telefon_id for the GetUserInfo call.
                String sql = "SELECT user_id, admin, kurs, kurs_vaqti, filial_id FROM " + Splash.tb_konstanta + " LIMIT 1";
                Splash.Mal_ulanish(Asosiy_oyna.this);
                Cursor cursor = Splash.database.getData(sql);

                if (cursor != null && cursor.getCount()>0){

                    cursor.moveToFirst();

                    do{

                        user_idsi = cursor.getString(0);
                        adminmi = cursor.getString(1);

                        String kurs = cursor.getString(2);
                        kurs_vaqti = cursor.getString(3);

                        telefon_id = cursor.getString(4);

                        // The rate text is normalised before parsing, so "12 500,5" becomes
                        // 12500.5. A blank rate sets 0, and an unparsable one keeps the previous
                        // value.
                        if (kurs != null && !kurs.trim().equals("")){
                            try{

                                dollar_kursi = Double.parseDouble(kurs.replace(" ", "")
                                        .replace(",", "."));

                            } catch (Exception ex){
                                Reg_oyna.XATOLIK_YOZISH(ex);
                            }
                        } else dollar_kursi = 0;


                    }while ( cursor.moveToNext());

                }
                if (cursor != null) cursor.close();

                Splash.Mal_uzish();

                // A null model returns "inter". A model without holati returns "no_c". Both stop
                // the load before any list is fetched.
                model = ConnectionClass.GetUserInfo(user_idsi, context, telefon_id);
                if (model == null) return "inter";
                if (model.getHolati() == null) return "no_c";

                String kurs = model.getKurs();
                kurs_vaqti = model.getKurs_vaqti();

                // The server's rate and rate time replace the local ones. The same parse rules
                // apply.
                if (kurs != null && !kurs.trim().equals("")){
                    try{

                        dollar_kursi = Double.parseDouble(kurs.replace(" ", "")
                                .replace(",", "."));

                    } catch (Exception ex){
                        Reg_oyna.XATOLIK_YOZISH(ex);
                    }
                } else dollar_kursi = 0;

                Splash.Mal_ulanish(context);

                // The UPDATE has no WHERE clause, so every row of the konstanta table takes the
                // server values.
                String sqlt = "UPDATE " + Splash.tb_konstanta +
                        " SET user_id = ?, telefon = ?, parol = ?, nomi = ?, holati = ?, admin = ?, filial_id = ?" +
                        ", kurs = ?, kurs_vaqti = ?";

                try {
                    Splash.database.updateNineValues(model.getAgent_id(),
                            model.getTelefon(), model.getParol(), model.getNomi(),
                            model.getHolati(), model.getAdminmi(), model.getFilial_id(),
                            model.getKurs(), model.getKurs_vaqti(), sqlt);
                } catch (Exception er) {
                    Reg_oyna.XATOLIK_YOZISH(er);
                }

                Splash.Mal_uzish();

            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }

            try {

                // adminmi now follows the server. It is passed to GetKlentlar and decides the
                // admin-only report options.
                adminmi = model.getAdminmi();

                publishProgress("Менюлар рўйхати юкланмоқда...");

                // A failed menu download leaves an empty list with a warning and the load
                // continues.
                menular_list = ConnectionClass.GetMenular(filial1_id);
                if (menular_list == null) {
                    menular_list = new ArrayList<>();
                    Snackbar snackbar1 = Snackbar.make(btn_buyurtma, "Менюлар рўйхати юкланишда хатолик бўлди",
                            Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }

                publishProgress("Махсулотлар рўйхати юкланмоқда...");

                // A failed product download is the one list failure that returns "inter", which
                // leads to the retry dialog. Store lists are then not fetched.
                tovarlar_list = ConnectionClass.GetTovar(filial1_id);
                if (tovarlar_list == null) {
                    tovarlar_list = new ArrayList<>();
                    Snackbar snackbar1 = Snackbar.make(btn_buyurtma, "Махсулотлар рўйхати юкланишда хатолик бўлди",
                            Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                    return "inter";
                }

                // Both branches' store lists use the same user and admin flag. A null result for
                // either becomes an empty list.
                klentlar_list = ConnectionClass.GetKlentlar(user_idsi, adminmi, filial1_id);
                if (klentlar_list == null) klentlar_list = new ArrayList<>();
                klentlar2_list = ConnectionClass.GetKlentlar(user_idsi, adminmi, filial2_id);
                if (klentlar2_list == null) klentlar2_list = new ArrayList<>();

            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }

            // "ok" is returned even when the menu list failed or the second block threw.
            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                if (dialog != null) {
                    dialog.dismiss();
                }

                if (result.equals("no")) {

                    Snackbar snackbar1 = Snackbar.make(btn_buyurtma, "Юкланишда хатолик бўлди!",
                            Snackbar.LENGTH_SHORT);
                    snackbar1.show();

                    ShowInternetDialog();

                } else {

                    // With no server answer, the retry dialog is shown and the return skips the
                    // holati check and the header update.
                    if (result.equals("inter") || model == null){

                        Snackbar snackbar1 = Snackbar.make(btn_buyurtma, "Интернет билан алоқа паст ёки алоқа йўқ!",
                                Snackbar.LENGTH_SHORT);
                        snackbar1.show();

                        ShowInternetDialog();

                        return;

                    } else if (result.equals("no_c")){

                        // A user without holati is sent to Dastur_blok, and this screen finishes.
                        Intent intent = new Intent(context, Dastur_blok.class).addFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();


                    } else {

                        Snackbar snackbar1 = Snackbar.make(btn_buyurtma, "Муваффаққиятли юкланди!",
                                Snackbar.LENGTH_SHORT);
                        snackbar1.show();

                    }

                }

                // A holati of "1" also opens Dastur_blok and finishes this screen, even after a
                // successful load.
                if (model.getHolati().equals("1")) {

                    Intent intent = new Intent(Asosiy_oyna.this, Dastur_blok.class).addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();

                }

                // The header shows the server name and the rate that was finally used, in the same
                // "rate (time)" form as the dialogs.
                txt_ism.setText(model.getNomi());
                txt_kurs.setText(String.format("%s (%s)", dollar_kursi, kurs_vaqti));

            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }

        }
    }

    /**
     * Sends the payment string with KOD_TOLOV. Only a result other than "no" closes the payment
     * dialog and shows success; "no" shows an error over the dialog, which keeps the entry.
     */
    @SuppressLint("StaticFieldLeak")
    private class AddTolov extends AsyncTask<String, String, String> {

        /**
         * d_dialog is the payment dialog. It is closed on success and used as the anchor for the
         * error Snackbar on failure.
         */
        ProgressDialog dialog;
        Context context;
        Dialog d_dialog;

        AddTolov(Context context, Dialog dialog) {
            this.context = context;
            this.d_dialog = dialog;
        }

        @Override
        protected void onPreExecute() {
            try {

                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("Маълумот юкланмоқда...");
                dialog.show();

            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // The whole '|'-joined record from the payment dialog is sent as one value under
            // KOD_TOLOV, with the user id alongside.
            String sorov_izox = strings[0];
            return ConnectionClass.Insert_savol(user_idsi, ConnectionClass.KOD_TOLOV, sorov_izox, context);
        }

        @Override
        protected void onPostExecute(String result) {

            if (dialog != null) {
                dialog.dismiss();
            }
            if (!result.equals("no")) {
                Snackbar snackbar1 = Snackbar.make(btn_buyurtma, "Муваффаққиятли сақланди!",
                        Snackbar.LENGTH_SHORT);
                snackbar1.show();

                d_dialog.dismiss();

            } else {
                Snackbar snackbar1 = Snackbar.make(d_dialog.findViewById(R.id.btn_chiqish),
                        "Маълумот юкланишда хатолик бўлди! Илтимос қайтадан харакат қилинг.", Snackbar.LENGTH_SHORT);
                snackbar1.show();
            }
        }
    }

    /**
     * Sends the entered rate text under KOD_DOLLAR_KURSI. A result other than "no" shows success
     * and closes the rate dialog. On "no" the progress box closes and the rate dialog stays open
     * with no message.
     */
    @SuppressLint("StaticFieldLeak")
    private class AddDollarKursi extends AsyncTask<String, String, String> {

        ProgressDialog dialog;
        Context context;
        Dialog d_dialog;

        AddDollarKursi(Context context, Dialog dialog) {
            this.context = context;
            this.d_dialog = dialog;
        }


        @Override
        protected void onPreExecute() {
            try {

                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("Маълумот юкланмоқда...");
                dialog.show();

            } catch (Exception e) {
                Reg_oyna.XATOLIK_YOZISH(e);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String sorov_izox = strings[0];
            // The rate is sent as typed, with spaces stripped and no conversion to a number.
            return ConnectionClass.Insert_savol(user_idsi, ConnectionClass.KOD_DOLLAR_KURSI, sorov_izox, context);
        }

        @Override
        protected void onPostExecute(String result) {

            if (dialog != null) {
                dialog.dismiss();
            }
            if (!result.equals("no")) {
                Snackbar snackbar1 = Snackbar.make(btn_buyurtma, "Муваффаққиятли сақланди!",
                        Snackbar.LENGTH_SHORT);
                snackbar1.show();

                d_dialog.dismiss();

            }
        }
    }

    /**
     * Asks the server for one store's debt and polls for the answer. A reply "debt~time" is stored
     * in the local store table and shown in the payment dialog's debt and time fields. Results:
     * "ok" stored, "inter" device offline, "no" request refused, malformed reply or polling
     * stopped.
     */
    @SuppressLint("StaticFieldLeak")
    private class Qarz_olish extends AsyncTask<String, String, String> {

        ProgressDialog dialog;
        Context context;
        String sana = "", qarzdorlik = "";
        /**
         * This flag keeps the polling loop going. Cancelling the progress box or getting a
         * malformed reply clears it, which makes doInBackground return "no".
         */
        boolean tugadi = true;
        String dokon_id = "";

        Qarz_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {

                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                // The progress box is cancellable, unlike the other tasks'. Back stops the polling
                // through tugadi on the next loop turn.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("Маълумот юкланмоқда...");
                dialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            if (values != null) {
                dialog.setMessage(values[0]);
            }

        }

        @Override
        protected void onCancelled() {

        }

        @Override
        protected String doInBackground(String... strings) {

            dokon_id = strings[0];

            try {
                // The returned id names the queued question. Empty, "no_c" or "no" means the
                // request was not accepted, and the task returns "no" without polling.
                String savol_id = ConnectionClass.Insert_savol(user_idsi, ConnectionClass.KOD_QARZDORLIK, dokon_id, context);
                if (savol_id != null && !savol_id.equals("") && !savol_id.equals("no_c") && !savol_id.equals("no")) {

                    // The loop stops only through a return or a cleared tugadi. It has no attempt
                    // limit.
                    while (tugadi) {

                        if (Splash.isOnline(context)){

                            String javob = ConnectionClass.Get_javob(savol_id, context);
                            // A null, "no" or "no_c" reply waits 500 ms and asks again. "0" and
                            // "1" update the message and poll again at once.
                            if (javob != null && !javob.equals("no") && !javob.equals("no_c")) {

                                try {

                                    if (javob.equals("0")) {
                                        publishProgress("Сервер қабул қилмоқда...");
                                    } else if (javob.equals("1")) {
                                        publishProgress("Сервердан маълумот келмоқда...");
                                    } else {
                                        // A reply of "1 250,5~X" splits into debt "1 250,5" and
                                        // time "X". Only the first two parts are used.
                                        List<String> v_list = Arrays.asList(javob.split("~"));
                                        if (v_list.size() > 1) {

                                            qarzdorlik = v_list.get(0);
                                            sana = v_list.get(1);

                                            if (qarzdorlik != null && !qarzdorlik.equals("")){
                                                try {
                                                    // The debt is normalised before storage, so "1
                                                    // 250,5" becomes "1250.5". An empty debt is stored
                                                    // as "0".
                                                    qarzdorlik = qarzdorlik.trim().replace(" ", "")
                                                            .replace(",", ".");
                                                } catch (Exception e){
                                                    Reg_oyna.XATOLIK_YOZISH(e);
                                                }
                                            } else qarzdorlik = "0";

                                            // quotes in the id are doubled so it stays inside the SQL literal
                                            String sql = "UPDATE " + Splash.tb_dokon + " SET qarzi = ?, vaqti = ?" +
                                                    " WHERE dokon_id = '" + String.valueOf(dokon_id).replace("'", "''") + "'";

                                            // Only the matching row's qarzi and vaqti change, so
                                            // later payment dialogs show this debt without another
                                            // request.
                                            Splash.Mal_ulanish(context);

                                            Splash.database.updateTwoValues(qarzdorlik, sana, sql);

                                            Splash.Mal_uzish();

                                            return "ok";

                                        } else {
                                            // A reply with no "~" ends polling, and the method
                                            // falls through to "no".
                                            tugadi = false;
                                        }
                                    }


                                } catch (Exception er) {
                                    Reg_oyna.XATOLIK_YOZISH(er, context);
                                }

                            } else Thread.sleep(500);

                        } else {

                            // Going offline during polling ends it with "inter" and no further
                            // attempts.
                            tugadi = false;
                            return "inter";

                        }

                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return "no";
        }

        /**
         * Dismisses the progress box and reports the result. "ok" writes the debt into the payment
         * dialog's fields and other results show a Snackbar.
         */
        @Override
        protected void onPostExecute(String result) {

            try{

                if (dialog != null) {
                    dialog.dismiss();
                }

                if (result.equals("ok")) {

                    // The debt passes through Decimal_formatter before display, with "$" appended
                    // in dollar trade. If formatting throws, the normalised text is shown.
                    if (txt_qarzi != null && qarzdorlik != null) {
                        if (!qarzdorlik.equals("")){
                            try {

                                qarzdorlik = Decimal_formatter.getDecimalFormattedString(qarzdorlik.trim()
                                        .replace(" ", "")
                                        .replace(",", "."));

                            } catch (Exception e){
                                Reg_oyna.XATOLIK_YOZISH(e);
                            }
                        } else qarzdorlik = "0";
                        if (!qarzdorlik.equals("")) {
                            txt_qarzi.setText(String.format("%s %s", qarzdorlik,
                                    asosiy_oyna.SAVDO_DOLLARDAMI ? "$" : ""));
                        } else txt_qarzi.setText(String.format("0 %s",
                                asosiy_oyna.SAVDO_DOLLARDAMI ? "$" : ""));
                    }
                    // txt_qoldiq_vaqti belongs to the most recently opened payment dialog, which
                    // may not be the one that started this request.
                    if (txt_qoldiq_vaqti != null) {
                        txt_qoldiq_vaqti.setText(sana);
                    }

                } else if (result.equals("inter")) {

                    Snackbar snackbar1 = Snackbar.make(btn_buyurtma, "Интернет билан алоқа паст!",
                            Snackbar.LENGTH_SHORT);
                    snackbar1.show();

                } else {

                    Snackbar snackbar1 = Snackbar.make(btn_buyurtma, "Маълумот юкланишда хатолик бўлди! " +
                            "Илтимос қайтадан харакат қилинг.", Snackbar.LENGTH_SHORT);
                    snackbar1.show();

                }

            }catch (Exception e){
                Reg_oyna.XATOLIK_YOZISH(e);
            }

        }
    }

}
