/*
 * Checks where Splash routes depending on the account row in konstanta. Also checks that
 * createTables brings an older konstanta up to 14 columns and adds nothing on repeat calls.
 */
package com.valmera.forhouse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;

import com.valmera.forhouse.D.Dastur_blok;
import com.valmera.forhouse.Reg.PinLockActivity;
import com.valmera.forhouse.Reg.Reg_oyna;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.TimeUnit;

public class SplashTest extends AppTest {

    private void routesTo(Class<? extends Activity> screen) {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The looper is idled for one second so the splash's delayed step runs before the next
        // screen is checked.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        next(splash, screen);
    }

    @Test
    public void routesByTheAccountRow() {
        // No row routes to Reg_oyna, the row loggedIn writes routes to Dastur_blok, and the same
        // row with holati 0 routes to PinLockActivity.
        routesTo(Reg_oyna.class);
        loggedIn("1", "1");
        routesTo(Dastur_blok.class);
        Splash.Mal_ulanish(app);
        Splash.database.queryData("UPDATE konstanta SET holati = '0'");
        routesTo(PinLockActivity.class);
    }

    private int columns(String table) {
        Splash.Mal_ulanish(app);
        // LIMIT 0 reads no rows but still gives the column count.
        Cursor cursor = Splash.database.getData("SELECT * FROM " + table + " LIMIT 0");
        int count = cursor.getColumnCount();
        cursor.close();
        return count;
    }

    @Test
    public void createTablesAddsTheLateColumnsOnce() {
        Splash.Mal_ulanish(app);
        // An older five-column konstanta with one row is made before createTables upgrades it.
        Splash.database.queryData("CREATE TABLE konstanta (Id INTEGER PRIMARY KEY AUTOINCREMENT, user_id VARCHAR, telefon VARCHAR, parol VARCHAR, nomi VARCHAR)");
        Splash.database.queryData("INSERT INTO konstanta (user_id, nomi) VALUES ('1', 'Алишер')");
        Splash.createTables(app);
        assertEquals(14, columns("konstanta"));
        Cursor cursor = Splash.database.getData("SELECT user_id, holati, kurs, naqd, perech FROM konstanta");
        cursor.moveToFirst();
        // The existing row receives holati 0, kurs 0, naqd 1 and perech 1 from the added columns.
        assertEquals("1 0 0 1 1", cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2)
                + " " + cursor.getString(3) + " " + cursor.getString(4));
        cursor.close();
        int zakaz = columns("zakaz");
        // A second call adds nothing to konstanta or zakaz, and a fresh database also ends with 14
        // columns.
        Splash.createTables(app);
        assertEquals(14, columns("konstanta"));
        assertEquals(zakaz, columns("zakaz"));

        app.deleteDatabase(Splash.data_name);
        Splash.createTables(app);
        assertEquals(14, columns("konstanta"));
    }
}
