/*
 * Shows a four-digit PIN pad that controls entry to Asosiy_oyna. The digit keys feed onClick,
 * which maps each view id to its digit and passes it to Toldirish; the two delete controls call
 * Ochirish. The four slot strings birinchi, ikkinchi, uchinchi and tort are the shared state: they
 * fill strictly left to right, "" means empty, and four dots mirror them. onResume loads the
 * stored PIN into eski_parol, so the check made on the fourth digit uses the value read on the
 * latest resume; a match opens the main screen and closes this one, and a miss vibrates and clears
 * every slot.
 */
package com.valmera.forhouse.Reg;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valmera.forhouse.Asosiy.Asosiy_oyna;
import com.valmera.forhouse.R;
import com.valmera.forhouse.Splash;

public class PinLockActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Digit keys plus btn_x. All of them share this activity as their click listener and are told
     * apart by view id in onClick.
     */
    Button btn_1,btn_2,btn_3,btn_4,btn_5,btn_6,btn_7,btn_8,btn_9,btn_0,btn_x;
    /**
     * A second delete control with its own anonymous listener; it does the same as btn_x.
     */
    TextView btn_ochirish;
    /**
     * Indicator dots; image_bir to image_tort show which of the four slots hold a digit.
     */
    View img_1,img_2,img_3,img_4;
    /**
     * Each slot is "" when empty or a one-digit string when filled; eski_parol holds the PIN to
     * match and is loaded in onResume.
     */
    String birinchi="",ikkinchi="",uchinchi="",tort="",eski_parol="";
    SharedPreferences preferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView because window features must be
        // set before content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_pin_lock);
        try {
            preferences = getSharedPreferences(Splash.shared_Sozlama, Context.MODE_PRIVATE);
        }catch (Exception ex){Reg_oyna.XATOLIK_YOZISH(ex);}

        btn_1 = findViewById(R.id.btn_bir);
        btn_2 = findViewById(R.id.btn_ikki);
        btn_3 = findViewById(R.id.btn_uch);
        btn_4 = findViewById(R.id.btn_tort);
        btn_5 = findViewById(R.id.btn_besh);
        btn_6 = findViewById(R.id.btn_olti);
        btn_7 = findViewById(R.id.btn_yetti);
        btn_8 = findViewById(R.id.btn_sakkiz);
        btn_9 = findViewById(R.id.btn_toqqiz);
        btn_0 = findViewById(R.id.btn_nol);
        btn_x = findViewById(R.id.btn_x);
        btn_ochirish=findViewById(R.id.btn_ochirish);
        img_1=findViewById(R.id.image_bir);
        img_2=findViewById(R.id.image_ikki);
        img_3=findViewById(R.id.image_uch);
        img_4=findViewById(R.id.image_tort);

        btn_0.setOnClickListener(this);
        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        btn_3.setOnClickListener(this);
        btn_4.setOnClickListener(this);
        btn_5.setOnClickListener(this);
        btn_6.setOnClickListener(this);
        btn_7.setOnClickListener(this);
        btn_8.setOnClickListener(this);
        btn_9.setOnClickListener(this);
        btn_x.setOnClickListener(this);

        btn_ochirish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Ochirish();
            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences preferences1 = getSharedPreferences(Splash.shared_Sozlama, Context.MODE_PRIVATE);
        // Reread on every resume so the current saved PIN is used; a missing "parol" key falls
        // back to "0000".
        eski_parol=preferences1.getString("parol","0000");
    }

    @Override
    public void onClick(View v) {
        // Maps each key's view id to the digit it types, e.g. btn_besh gives "5"; btn_x deletes
        // instead, and ids not listed are ignored.
        switch (v.getId()){
            case R.id.btn_besh:
                Toldirish("5");
                break;
            case R.id.btn_bir:
                Toldirish("1");
                break;
            case R.id.btn_ikki:
                Toldirish("2");
                break;
            case R.id.btn_nol:
                Toldirish("0");
                break;
            case R.id.btn_olti:
                Toldirish("6");
                break;
            case R.id.btn_sakkiz:
                Toldirish("8");
                break;
            case R.id.btn_toqqiz:
                Toldirish("9");
                break;
            case R.id.btn_tort:
                Toldirish("4");
                break;
            case R.id.btn_uch:
                Toldirish("3");
                break;
            case R.id.btn_x:
                Ochirish();
                break;
            case R.id.btn_yetti:
                Toldirish("7");
                break;
        }
    }
    // Fills the next empty PIN slot; after the fourth digit the PIN is checked
    private void Toldirish(String son){
        // The branches test the slots as a prefix pattern: son goes into the first empty slot
        // after the run of filled ones. When all four are already filled, no branch matches and
        // the digit is dropped.
        if (birinchi.equals("")&&ikkinchi.equals("")&&uchinchi.equals("")&&tort.equals("")){
            birinchi=son;
            try{
                img_1.setBackgroundResource(R.drawable.filled_dot);
                img_2.setBackgroundResource(R.drawable.empty_dot);
                img_3.setBackgroundResource(R.drawable.empty_dot);
                img_4.setBackgroundResource(R.drawable.empty_dot);
            }catch (Exception e){Reg_oyna.XATOLIK_YOZISH(e);}
        }else if (!birinchi.equals("")&&ikkinchi.equals("")&&uchinchi.equals("")&&tort.equals("")){
            ikkinchi=son;
            try{
                img_1.setBackgroundResource(R.drawable.filled_dot);
                img_2.setBackgroundResource(R.drawable.filled_dot);
                img_3.setBackgroundResource(R.drawable.empty_dot);
                img_4.setBackgroundResource(R.drawable.empty_dot);
            }catch (Exception e){Reg_oyna.XATOLIK_YOZISH(e);}
        }else if (!birinchi.equals("")&&!ikkinchi.equals("")&&uchinchi.equals("")&&tort.equals("")){
            uchinchi=son;
            try{
                img_1.setBackgroundResource(R.drawable.filled_dot);
                img_2.setBackgroundResource(R.drawable.filled_dot);
                img_3.setBackgroundResource(R.drawable.filled_dot);
                img_4.setBackgroundResource(R.drawable.empty_dot);
            }catch (Exception e){Reg_oyna.XATOLIK_YOZISH(e);}
        }else if (!birinchi.equals("")&&!ikkinchi.equals("")&&!uchinchi.equals("")&&tort.equals("")){
            tort=son;
            try{
                img_1.setBackgroundResource(R.drawable.filled_dot);
                img_2.setBackgroundResource(R.drawable.filled_dot);
                img_3.setBackgroundResource(R.drawable.filled_dot);
                img_4.setBackgroundResource(R.drawable.filled_dot);
            }catch (Exception e){Reg_oyna.XATOLIK_YOZISH(e);}
            // Digits are joined in slot order, e.g. 1, 2, 3, 4 gives "1234", and compared as text
            // with eski_parol, so leading zeros count.
            String parol=birinchi+ikkinchi+uchinchi+tort;
            try {
                if (parol.equals(eski_parol)){
                    // CLEAR_TOP with SINGLE_TOP reuses an Asosiy_oyna already in the task and
                    // removes the activities above it; finish() then takes the lock screen off the
                    // back stack.
                    Intent intent = new Intent(this, Asosiy_oyna.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                }else {
                    try {
                        Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
                        if (v == null) {
                            throw new AssertionError();
                        }
                        // Vibrates for 300 ms, and only on hardware that reports a vibrator.
                        if(v.hasVibrator()){
                            v.vibrate(300);
                        }
                    }catch (Exception e){Reg_oyna.XATOLIK_YOZISH(e);}
                    // A wrong PIN resets all slots and dots, so the next key starts again at the
                    // first slot.
                    birinchi="";ikkinchi="";uchinchi="";tort="";
                    img_1.setBackgroundResource(R.drawable.empty_dot);
                    img_2.setBackgroundResource(R.drawable.empty_dot);
                    img_3.setBackgroundResource(R.drawable.empty_dot);
                    img_4.setBackgroundResource(R.drawable.empty_dot);
                }
            }catch (Exception e){Reg_oyna.XATOLIK_YOZISH(e);}
        }
    }
    // Clears the last filled PIN slot
    private void Ochirish(){
        // Only the last filled slot is cleared. For example, with three digits entered, uchinchi
        // becomes "" and two dots stay filled; with nothing entered, no branch matches and nothing
        // changes. The dots to the right are set empty each time, which redraws the whole state.
        try {
            if (!birinchi.equals("") && !ikkinchi.equals("") && !uchinchi.equals("") && !tort.equals("")) {
                tort = "";
                img_4.setBackgroundResource(R.drawable.empty_dot);
            } else if (!birinchi.equals("") && !ikkinchi.equals("") && !uchinchi.equals("") && tort.equals("")) {
                uchinchi = "";
                img_3.setBackgroundResource(R.drawable.empty_dot);
                img_4.setBackgroundResource(R.drawable.empty_dot);

            } else if (!birinchi.equals("") && !ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {
                ikkinchi = "";
                img_2.setBackgroundResource(R.drawable.empty_dot);
                img_3.setBackgroundResource(R.drawable.empty_dot);
                img_4.setBackgroundResource(R.drawable.empty_dot);

            } else if (!birinchi.equals("") && ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {
                birinchi = "";
                img_1.setBackgroundResource(R.drawable.empty_dot);
                img_2.setBackgroundResource(R.drawable.empty_dot);
                img_3.setBackgroundResource(R.drawable.empty_dot);
                img_4.setBackgroundResource(R.drawable.empty_dot);
            }
        }catch (Exception e){Reg_oyna.XATOLIK_YOZISH(e);}
    }
}
