/*
 * Shows a single screen whose only dynamic text is the ServerEndpoints.version value, formatted as
 * "Versiya: %s" into txt_versiya.
 */
package com.valmera.forhouse.D;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valmera.forhouse.R;
import com.valmera.forhouse.database.ServerEndpoints;

public class Dastur_haqida extends AppCompatActivity {

    TextView txt_versiya;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dastur_haqida);


        txt_versiya = findViewById(R.id.txt_versiya);
        // The version text is set once, in onCreate, from ServerEndpoints.version.
        txt_versiya.setText(String.format("Versiya: %s", ServerEndpoints.version));

    }
}
