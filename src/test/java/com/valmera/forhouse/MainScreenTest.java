/*
 * Checks Asosiy_oyna as opened by mainScreen for a given user. After load it must show the agent's
 * name and the rate with its time. The test also covers the route for user 2 and the retry dialog
 * when the server is down. A new rate must be sent and then used to convert a som amount, and a
 * confirmation is asked before the trade currency flips while the cart has lines.
 */
package com.valmera.forhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.valmera.forhouse.Asosiy.Asosiy_oyna;
import com.valmera.forhouse.D.Dastur_blok;
import com.valmera.forhouse.Korzina.Korzina_list;

import org.junit.Test;

/** The main screen's load, the rate dialog and the trade currency. */
public class MainScreenTest extends AppTest {

    private static String text(Asosiy_oyna main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void loadShowsTheAgentAndBlockedAgentGoesToTheBlockScreen() {
        Asosiy_oyna main = mainScreen("1");
        assertEquals("Алишер Каримов", text(main, R.id.txt_ism));
        // The rate is shown as a double followed by its time in brackets.
        assertEquals("12650.0 (01.12.2026 09:00)", text(main, R.id.txt_kurs));
        assertFalse(main.tovarlar_list.isEmpty());

        // The local database is dropped so user 2 starts without user 1's account row; that user
        // ends on Dastur_blok.
        app.deleteDatabase(Splash.data_name);
        started(mainScreen("2"), Dastur_blok.class);
    }

    @Test
    public void unreachableServerShowsTheRetryDialog() {
        // With the server stopped before load, the dialog that shows carries the btn_yangilash
        // button.
        server.stop();
        mainScreen("1");
        assertTrue(dialog().isShowing());
        assertTrue(dialog().findViewById(R.id.btn_yangilash) != null);
    }

    @Test
    public void newRateIsSentThenShownAndUsedForTheSomAmount() {
        Asosiy_oyna main = mainScreen("1");
        click(main.findViewById(R.id.btn_kurs));
        Dialog kurs = dialog();
        click(kurs.findViewById(R.id.btn_saqlash));
        assertTrue(shows(kurs.getWindow().getDecorView(), "Илтимос сумма киритинг!"));
        ((EditText) kurs.findViewById(R.id.edt_kurs)).setText("12800");
        click(kurs.findViewById(R.id.btn_saqlash));
        waitTask();
        assertFalse(kurs.isShowing());
        // The new rate reaches the server as a type 18 request whose body is the typed value.
        assertEquals("12800", server.query("SELECT sorov_izox FROM savollar WHERE sorov_turi = '18'").get(0)[0]);

        // Tapping the logo reloads the screen, so the rate becomes 12800.0 with a new time in
        // place of the old one.
        click(main.findViewById(R.id.img_logo));
        waitTask();
        assertTrue(text(main, R.id.txt_kurs).startsWith("12800.0 ("));
        assertFalse(text(main, R.id.txt_kurs).contains("01.12.2026 09:00"));

        click(main.findViewById(R.id.btn_tolov));
        ((EditText) dialog().findViewById(R.id.edt_summa_som)).setText("128000");
        // 128000 som at a rate of 12800 gives 10.
        assertEquals("10", ((TextView) dialog().findViewById(R.id.txt_xisob_summa)).getText().toString());
    }

    @Test
    public void switchingCurrencyWithAFullCartAsksFirst() {
        Asosiy_oyna main = mainScreen("1");
        main.korzina_list.add(new Korzina_list("11", "Стул", 2, 150000));
        // Checking the other radio with a non-empty cart only asks; SAVDO_DOLLARDAMI keeps its
        // value until the answer.
        main.radio_dollar.setChecked(true);
        AlertDialog savol = (AlertDialog) dialog();
        assertTrue(savol.isShowing());
        assertFalse(main.SAVDO_DOLLARDAMI);
        // The negative button puts the previous radio back without opening another dialog, and the
        // flag is unchanged.
        click(savol.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertSame(savol, dialog());
        assertTrue(main.radio_som.isChecked());
        assertFalse(main.SAVDO_DOLLARDAMI);

        main.radio_dollar.setChecked(true);
        savol = (AlertDialog) dialog();
        // The positive button empties the cart and switches the trade to dollars.
        click(savol.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(main.korzina_list.isEmpty());
        assertTrue(main.SAVDO_DOLLARDAMI);

        main.korzina_list.add(new Korzina_list("11", "Стул", 2, 150000));
        // The reverse switch follows the same rule, and the negative answer leaves the cart's line
        // in place.
        main.radio_som.setChecked(true);
        savol = (AlertDialog) dialog();
        click(savol.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertSame(savol, dialog());
        assertTrue(main.radio_dollar.isChecked());
        assertTrue(main.SAVDO_DOLLARDAMI);
        assertEquals(1, main.korzina_list.size());
    }

    @Test
    public void loadRunsWithoutTheLocationPermission() {
        // Both location permissions are denied; the load must still fill the name and the store
        // list.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Asosiy_oyna main = mainScreen("1");
        assertEquals("Алишер Каримов", text(main, R.id.txt_ism));
        assertFalse(main.klentlar_list.isEmpty());
    }
}
