package com.valmera.forhouse.D;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valmera.forhouse.R;
import com.valmera.forhouse.database.q_r_l_c;

public class Dastur_haqida extends AppCompatActivity {

    TextView txt_versiya;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dastur_haqida);


        txt_versiya = findViewById(R.id.txt_versiya);
        // The version text is set once, in onCreate, from q_r_l_c.version.
        txt_versiya.setText(String.format("Versiya: %s", q_r_l_c.version));

    }
}
