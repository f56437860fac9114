/*
 * Runs the ordering screen: a menu tab and a cart tab are tied to a ViewPager filled by
 * PagerAdapter, and tapping the search field opens Barcha_tovarlar. Each onResume reads the user
 * id from the Splash database table and the document id and name from the shared_buyurtma
 * preferences, shows the name as the title and refreshes the cart badge through get_koz. The back
 * button must be pressed twice within 800 ms to leave.
 */
package com.valmera.forhouse.Buyurtma;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.valmera.forhouse.Asosiy.Asosiy_oyna;
import com.valmera.forhouse.Asosiy.PagerAdapter;
import com.valmera.forhouse.R;
import com.valmera.forhouse.Reg.Reg_oyna;
import com.valmera.forhouse.Splash;

public class Tab_layout extends AppCompatActivity {
    TabLayout tabLayout;
    ViewPager viewPager;
    private int[] tabIcons = {
            R.drawable.ic_add, R.drawable.mdi_shopping_cart
    };
    String user_idsi = "", dok_id = "", dok_nomi = "";
    boolean doubleBackToExitPressedOnce = false;

    TextView txt_oyna_nomi;
    /**
     * Static so the static get_koz can reach the badge without an activity instance; it stays null
     * until onCreate assigns it, which get_koz checks for.
     */
    static TextView txt_korzina_soni;
    TextView edt_qidirish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_layout);

        tabLayout = findViewById(R.id.tab_layout);
        txt_korzina_soni = findViewById(R.id.txt_korzina_soni);
        edt_qidirish = findViewById(R.id.edt_qidirish);
        txt_oyna_nomi = findViewById(R.id.txt_oyna_nomi);

        tabLayout.addTab(tabLayout.newTab().setText("Меню"));
        tabLayout.addTab(tabLayout.newTab().setText("Корзина"));

        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = findViewById(R.id.pager);
        final PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Keeps the tab strip in step when the user swipes pages; the tab listener below does the
        // reverse, moving the pager when a tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        edt_qidirish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CLEAR_TOP with SINGLE_TOP reuses an existing Barcha_tovarlar instance in the
                // task, clearing the activities above it, instead of stacking another copy.
                Intent intent = new Intent(Tab_layout.this, Barcha_tovarlar.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each case sets both tabs back to their fixed icons from tabIcons, so the icons
                // look the same whichever tab is selected.
                switch (tab.getPosition()) {
                    case 0:
                        tab.setIcon(tabIcons[0]);
                        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
                        break;
                    case 1:
                        tab.setIcon(tabIcons[1]);
                        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
                        break;
                }
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 0 ms sets the flag and shows the snackbar; a second press at 500 ms
        // reaches super, while one at 900 ms finds the flag reset and starts over.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Snackbar snackbar1 = Snackbar.make(tabLayout, "Илтимос чиқиш учун икки марта ортга тугмасини босинг!", Snackbar.LENGTH_SHORT);
        snackbar1.show();

        // Clears the flag 800 ms later on the main thread's looper, which ends the window for the
        // second press.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 800);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // With LIMIT 1 the loop below runs at most once; if the table is empty, user_idsi
            // keeps its earlier value, initially an empty string.
            String malumot = "SELECT user_id FROM " + Splash.tb_konstanta + " LIMIT 1";
            // Splash.Mal_ulanish is called before Splash.database is queried, and Splash.Mal_uzish
            // only after the cursor is closed.
            Splash.Mal_ulanish(Tab_layout.this);
            Cursor res = Splash.database.getData(malumot);
            if (res != null && res.getCount() > 0) {
                res.moveToFirst();
                do {
                    user_idsi = res.getString(0);
                } while (res.moveToNext());
            }
            if (res != null) res.close();
            Splash.Mal_uzish();

            SharedPreferences settings = getSharedPreferences(Splash.shared_buyurtma, Context.MODE_PRIVATE);
            dok_id = settings.getString("dok_id", "");
            dok_nomi = settings.getString("dok_nomi", "");
            txt_oyna_nomi.setText(String.format("%s", dok_nomi));

            get_koz(Tab_layout.this);
        } catch (Exception ex) {
            Reg_oyna.XATOLIK_YOZISH(ex);
        }
    }

    public static void get_koz(Context context) {
        try {
            if (txt_korzina_soni != null) {
                // Shows the item count of Asosiy_oyna.asosiy_oyna.korzina_list, e.g. three items
                // show "3", and hides the badge when the list is empty; any exception, such as a
                // null Asosiy_oyna.asosiy_oyna, goes to Reg_oyna.XATOLIK_YOZISH.
                if (Asosiy_oyna.asosiy_oyna.korzina_list.size() > 0) {
                    txt_korzina_soni.setVisibility(View.VISIBLE);
                    txt_korzina_soni.setText(String.format("%s", Asosiy_oyna.asosiy_oyna.korzina_list.size()));
                } else {
                    txt_korzina_soni.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            Reg_oyna.XATOLIK_YOZISH(ex);
        }
    }
}
