/*
 * Update screen whose one button opens the address from Splash.getBaseUrl() in whatever app
 * handles ACTION_VIEW.
 */
package com.valmera.forhouse.Asosiy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.valmera.forhouse.R;
import com.valmera.forhouse.Reg.Reg_oyna;
import com.valmera.forhouse.Splash;

/**
 * Opened by Splash.Check_update when the server has another version: this one must be updated.
 */
public class Yangilash_oyna extends AppCompatActivity {

    Button btn_yangilash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yangilash_oyna);

        btn_yangilash = findViewById(R.id.btn_yangilash);
        btn_yangilash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity throws when no app can view the address. The error is then written
                // through Reg_oyna.XATOLIK_YOZISH and the screen stays open instead of crashing.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Splash.getBaseUrl())));
                } catch (Exception e) {
                    Reg_oyna.XATOLIK_YOZISH(e);
                }
            }
        });
    }
}
