/*
 * Shows the shared cart list Asosiy_oyna.asosiy_oyna.korzina_list in a grid, with a running total.
 * Tapping an item offers two actions. The first copies the item to preferences and opens
 * BuyurtmaOyna. The second, after confirmation, removes the item and recomputes the total.
 * onResume loads user_idsi from the local database and dok_id from preferences, then refreshes the
 * grid. The finish button sends the cart through AddToServer, which depends on those onResume
 * values and, on any result other than "no", clears the cart and finishes the activity.
 */
package com.valmera.forhouse.Korzina;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.valmera.forhouse.Asosiy.Asosiy_oyna;
import com.valmera.forhouse.Buyurtma.BuyurtmaOyna;
import com.valmera.forhouse.Buyurtma.Tab_layout;
import com.valmera.forhouse.Decimal_formatter;
import com.valmera.forhouse.R;
import com.valmera.forhouse.Reg.Reg_oyna;
import com.valmera.forhouse.Sozlama.ConnectionClass;
import com.valmera.forhouse.Splash;

public class Korzina_oyna extends Fragment {

    Korzina_adapter adapter;
    GridView grid_view;
    Button btn_tugatish;
    TextView txt_summa;
    /**
     * Sum of Narxi times Soni over the cart; it is always recomputed from the whole list rather
     * than adjusted by the changed item.
     */
    double jami_summa = 0;

    /**
     * These two fields are filled in onResume from the Splash.shared_tvr_mn preferences, with ""
     * when a key is absent.
     */
    String menu_id = "";
    String menu_nomi = "";
    String dok_id = "";
    /**
     * Read in onResume from the local constants table; used both as the first field of the order
     * string and as the first argument of Insert_savol.
     */
    String user_idsi = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_korzina_oyna, container, false);
        btn_tugatish = view.findViewById(R.id.btn_tugatish);
        grid_view = view.findViewById(R.id.grid_view);
        txt_summa = view.findViewById(R.id.txt_summa);

        // The adapter is given the shared list itself, so removing from it and calling
        // notifyDataSetChanged is enough to update the grid.
        adapter = new Korzina_adapter(getContext(), R.layout.korzina_item, Asosiy_oyna.asosiy_oyna.korzina_list);
        grid_view.setAdapter(adapter);
        grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (!(position < 0)) {
                    if (Asosiy_oyna.asosiy_oyna.korzina_list.size() > 0) {
                        // Index 0 of this array leads to the which == 0 edit branch below; any
                        // other index leads to deletion.
                        String items[] = {"Ўзгартириш",
                                "Ўчириш"
                        };
                        AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
                        ab.setTitle("");
                        ab.setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, final int which) {
                                // The item is looked up when a choice is made, using the position
                                // captured from the tap.
                                final Korzina_list list = (Korzina_list) adapter.getItem(position);
                                if (which == 0) {
                                    // Writes into the same preferences file that onResume reads
                                    // "id" and "nomi" from; numbers are stored as strings, e.g. a
                                    // Narxi of 12500 becomes "12500.0". commit writes
                                    // synchronously, so the values are saved before BuyurtmaOyna
                                    // starts.
                                    SharedPreferences settings = getContext().getSharedPreferences(Splash.shared_tvr_mn, Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putString("tovar_id", list.getTovar_id());
                                    editor.putString("tovar_nomi", list.getNomi());
                                    editor.putString("narxi", String.valueOf(list.getNarxi()));
                                    editor.putString("soni", String.valueOf(list.getSoni()));
                                    editor.commit();

                                    // With CLEAR_TOP and SINGLE_TOP, an existing BuyurtmaOyna in
                                    // the task is brought forward, and activities above it are
                                    // cleared, instead of a new instance being stacked.
                                    Intent intent = new Intent(getContext(), BuyurtmaOyna.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                } else {
                                    AlertDialog.Builder builder_delete = new AlertDialog.Builder(getContext());
                                    builder_delete.setTitle("Ўчириш")
                                            .setMessage("Ушбу танланган маълумотни ўчирмоқчимисиз?")
                                            .setIcon(R.drawable.icon_delete)
                                            .setPositiveButton("Ха", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {

                                                    // Removal comes before notifyDataSetChanged so the
                                                    // adapter's count already reflects the shorter list.
                                                    Asosiy_oyna.asosiy_oyna.korzina_list.remove(position);
                                                    try {
                                                        adapter.notifyDataSetChanged();
                                                    } catch (Exception ex) {
                                                        Reg_oyna.XATOLIK_YOZISH(ex);
                                                    }
                                                    Tab_layout.get_koz(getContext());
                                                    // The total is summed again without the removed line.
                                                    jami_summa = 0;
                                                    for (Korzina_list qolgan : Asosiy_oyna.asosiy_oyna.korzina_list) {
                                                        jami_summa += qolgan.getNarxi() * qolgan.getSoni();
                                                    }
                                                    // Unlike onResume, this updates the text even when
                                                    // the cart is now empty, so it then shows a total of
                                                    // 0.
                                                    txt_summa.setText(String.format("%s %s",
                                                            Decimal_formatter.getDecimalFormattedString(String.valueOf(jami_summa)),
                                                            (Asosiy_oyna.asosiy_oyna.SAVDO_DOLLARDAMI ? "$" : "")));
                                                    Snackbar s = Snackbar.make(grid_view, "Муваффаққиятли ўчирилди!", Snackbar.LENGTH_SHORT);
                                                    s.show();

                                                }
                                            })
                                            .setNegativeButton("Йўқ", null).show();
                                }
                            }
                        });
                        ab.show();
                    }
                }
            }
        });

        btn_tugatish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder_add = new AlertDialog.Builder(getContext());
                builder_add.setTitle("Тугатиш")
                        .setMessage("Буюртмани ёпмоқчимисиз?")
                        .setIcon(R.drawable.mdi_shopping_cart)
                        .setPositiveButton("Ха", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Emptiness is checked when the user confirms, not when the button
                                // is pressed; an empty cart only shows a Snackbar.
                                if (Asosiy_oyna.asosiy_oyna.korzina_list.size() > 0) {
                                    AddToServer data = new AddToServer(getContext());
                                    // THREAD_POOL_EXECUTOR lets the task run in parallel instead
                                    // of on AsyncTask's default serial executor.
                                    data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    Snackbar s = Snackbar.make(btn_tugatish, "Хозирда буюртма товарлар йўқ!", Snackbar.LENGTH_SHORT);
                                    s.show();
                                }
                            }
                        })
                        .setNegativeButton("Йўқ", null).show();

            }
        });


        return view;
    }



    @Override
    public void onResume() {
        super.onResume();



        // LIMIT 1 means the loop body runs at most once; if no row comes back, user_idsi keeps its
        // previous value.
        String sql = "SELECT user_id FROM " + Splash.tb_konstanta + " LIMIT 1";
        // The connection is opened before the query and closed only after the cursor is closed.
        Splash.Mal_ulanish(getContext());
        Cursor cursor = Splash.database.getData(sql);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    user_idsi  = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        Splash.Mal_uzish();

        SharedPreferences settings = getContext().getSharedPreferences(Splash.shared_tvr_mn, Context.MODE_PRIVATE);
        menu_id = settings.getString("id", "");
        menu_nomi = settings.getString("nomi", "");


        SharedPreferences buyurtma_settings = getContext().getSharedPreferences(Splash.shared_buyurtma, Context.MODE_PRIVATE);
        // dok_id comes from a separate file, Splash.shared_buyurtma; if it is unset, the order
        // header becomes user_idsi + "#~".
        dok_id = buyurtma_settings.getString("dok_id", "");


        try {
            adapter.notifyDataSetChanged();
        }catch (Exception ex)
        {
            Reg_oyna.XATOLIK_YOZISH(ex);
        }
        jami_summa = 0;
        // The total text is only rewritten when the cart has items; with an empty cart the
        // previous text stays as it was.
        if(Asosiy_oyna.asosiy_oyna.korzina_list.size()>0)
        {
            for (Korzina_list list : Asosiy_oyna.asosiy_oyna.korzina_list)
            {
                jami_summa+=list.getNarxi()*list.getSoni();
            }
            txt_summa.setText(String.format("%s %s",
                    Decimal_formatter.getDecimalFormattedString(String.valueOf(jami_summa)),
                    (Asosiy_oyna.asosiy_oyna.SAVDO_DOLLARDAMI ? "$" : "")));
        }
    }

    /**
     * Sends the cart as one request. onPreExecute shows a blocking progress dialog on the UI
     * thread, doInBackground builds the string and calls the server off the UI thread, and
     * onPostExecute dismisses the dialog and handles the reply.
     */
    private class AddToServer extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        Context context;

        AddToServer(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                // The dialog cannot be cancelled or touched away, so the user cannot act on the
                // screen while the request runs.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("Маълумот юкланмоқда...");
                dialog.show();
            } catch (Exception er) {
                Reg_oyna.XATOLIK_YOZISH(er);
            }
        }

        @Override
        protected String doInBackground(String... params) {

            // Request body: "user#dok~" followed by "tovar#soni#narxi@" per cart item
            String sorov_izox = user_idsi + "#" + dok_id + "~";
            try {
                for (int il = 0; il < Asosiy_oyna.asosiy_oyna.korzina_list.size(); il++) {
                    Korzina_list list = Asosiy_oyna.asosiy_oyna.korzina_list.get(il);
                    // Example: user "5", dok "9", and items (17, Soni 2, Narxi 12500) and (21,
                    // Soni 1, Narxi 300) give "5#9~17#2.0#12500.0@21#1.0#300.0@".
                    sorov_izox = String.format("%s%s#%s#%s@",
                            sorov_izox,
                            list.getTovar_id(),
                            list.getSoni(),
                            list.getNarxi());
                }
            } catch (Exception er) {
                // If building fails partway, the error is logged and whatever string was built so
                // far is still sent.
                Reg_oyna.XATOLIK_YOZISH(er);
            }

            // The request is tagged with ConnectionClass.KOD_BUYURTMA; the returned string becomes
            // onPostExecute's argument.
            String result = ConnectionClass.Insert_savol(user_idsi, ConnectionClass.KOD_BUYURTMA, sorov_izox, context);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // dialog stays null if creating or showing it threw in onPreExecute.
            if (dialog != null) {
                dialog.dismiss();
            }

            // Only the exact reply "no" counts as failure; in that case nothing is shown and the
            // cart is kept for another try.
            if (!result.equals("no")) {

                Snackbar s = Snackbar.make(btn_tugatish, "Муваффаққиятли сақланди!", Snackbar.LENGTH_SHORT);
                s.show();

                // The cart is emptied before the host activity is finished, so the shared list no
                // longer holds the sent items.
                Asosiy_oyna.asosiy_oyna.korzina_list.clear();
                getActivity().finish();

            }
        }
    }
}
