/*
 * Settings screen. The back button closes it, and the about button opens Dastur_haqida. Save
 * stores a four-digit PIN under the key "parol" in the Splash.shared_Sozlama preferences. Input
 * that is not exactly four digits only shows a warning.
 */
package com.valmera.forhouse.Sozlama;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.valmera.forhouse.D.Dastur_haqida;
import com.valmera.forhouse.R;
import com.valmera.forhouse.Splash;

/**
 * Settings: the PIN that PinLockActivity checks, and the about screen.
 */
public class Sozlama_oyna extends AppCompatActivity {

    ImageView btn_back;
    EditText edt_parol;
    Button btn_saqlash, btn_dastur_haqida;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sozlama_oyna);

        btn_back = findViewById(R.id.btn_back);
        edt_parol = findViewById(R.id.edt_parol);
        btn_saqlash = findViewById(R.id.btn_saqlash);
        btn_dastur_haqida = findViewById(R.id.btn_dastur_haqida);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means " 1234 " is saved as "1234".
                String parol = edt_parol.getText().toString().trim();
                // The pattern must match the whole text, so "123", "12345" and "12a4" are all
                // rejected and nothing is written.
                if (!parol.matches("\\d{4}")) {
                    Snackbar.make(btn_saqlash, "PIN тўрт рақамдан иборат бўлиши керак!", Snackbar.LENGTH_SHORT).show();
                    return;
                }
                // commit writes synchronously before returning, so the new PIN is already stored
                // when the success snackbar appears. Its boolean result is not checked.
                getSharedPreferences(Splash.shared_Sozlama, Context.MODE_PRIVATE).edit()
                        .putString("parol", parol).commit();
                // The field is emptied after a save, which leaves the stored PIN off the screen.
                edt_parol.setText("");
                Snackbar.make(btn_saqlash, "Муваффаққиятли сақланди!", Snackbar.LENGTH_SHORT).show();
            }
        });

        btn_dastur_haqida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Sozlama_oyna.this, Dastur_haqida.class));
            }
        });
    }
}
