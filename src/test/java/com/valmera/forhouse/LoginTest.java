/*
 * Drives the login screen, the PIN lock and the settings screen under Robolectric. A login either
 * stores the account row in konstanta or shows a message. The PIN pad fills and clears its dots,
 * and it opens Asosiy_oyna on the right code. A PIN saved in Sozlama_oyna becomes the one that a
 * newly built lock accepts.
 */
package com.valmera.forhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import com.valmera.forhouse.Asosiy.Asosiy_oyna;
import com.valmera.forhouse.D.Dastur_haqida;
import com.valmera.forhouse.Reg.PinLockActivity;
import com.valmera.forhouse.Reg.Reg_oyna;
import com.valmera.forhouse.Sozlama.Sozlama_oyna;
import com.valmera.forhouse.database.ServerEndpoints;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Log in, unlock with the PIN, and the settings that change it. */
public class LoginTest extends AppTest {

    private Reg_oyna login(String phone, String password) {
        // Tables are created first so that a successful login has a konstanta table to write its
        // account row into.
        Splash.createTables(app);
        Reg_oyna reg = Robolectric.buildActivity(Reg_oyna.class).setup().get();
        ((EditText) reg.findViewById(R.id.edt_telefon)).setText(phone);
        ((EditText) reg.findViewById(R.id.edt_parol)).setText(password);
        click(reg.findViewById(R.id.btn_kirish));
        // Messages and started screens are checked only after waitTask, once the work the login
        // click starts has run.
        waitTask();
        return reg;
    }

    @Test
    public void agentLogsInAndTheAccountIsSaved() {
        Reg_oyna reg = login("901234567", "1234");
        started(reg, PinLockActivity.class);
        // Splash.database is opened with Mal_ulanish before it is read.
        Splash.Mal_ulanish(app);
        Cursor cursor = Splash.database.getData("SELECT user_id, nomi, holati, filial_id FROM konstanta");
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // The four columns are joined with spaces so one assertion covers them all: user_id 1, the
        // name, holati 0 and filial_id 0001.
        assertEquals("1 Алишер Каримов 0 0001", cursor.getString(0) + " " + cursor.getString(1) + " "
                + cursor.getString(2) + " " + cursor.getString(3));
        cursor.close();
    }

    @Test
    public void emptyPhoneAndWrongPasswordShowTheirMessages() {
        Reg_oyna reg = login("", "1234");
        assertTrue(shows(reg, "Илтимос телефон рақамини киритинг!"));
        // Each call builds a fresh Reg_oyna. The phone logs in with 1234 in the test above, so
        // 9999 is refused.
        reg = login("901234567", "9999");
        assertTrue(shows(reg, "Киритилган логин ва парол нотўғри!"));
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    private PinLockActivity pin() {
        return Robolectric.buildActivity(PinLockActivity.class).setup().get();
    }

    private static void press(PinLockActivity pin, int... keys) {
        for (int key : keys) click(pin.findViewById(key));
    }

    /**
     * Returns the resource id the view's background was created from, which is how filled_dot is
     * told apart from empty_dot.
     */
    private static int dot(PinLockActivity pin, int id) {
        return shadowOf(pin.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void pinUnlocksAndWrongPinClearsTheDots() {
        PinLockActivity pin = pin();
        press(pin, R.id.btn_bir, R.id.btn_ikki, R.id.btn_uch);
        assertEquals(R.drawable.filled_dot, dot(pin, R.id.image_uch));
        // The fourth digit completes 1234, which is not the PIN here. So nothing starts, the dots
        // reset to empty and the lock stays open.
        press(pin, R.id.btn_tort);
        assertNull(shadowOf(pin).getNextStartedActivity());
        assertEquals(R.drawable.empty_dot, dot(pin, R.id.image_bir));
        assertFalse(pin.isFinishing());

        // 0 and 5 followed by delete leave one digit, so only the first dot is filled. Three more
        // zeros then make 0000, which unlocks.
        press(pin, R.id.btn_nol, R.id.btn_besh, R.id.btn_ochirish);
        assertEquals(R.drawable.filled_dot, dot(pin, R.id.image_bir));
        assertEquals(R.drawable.empty_dot, dot(pin, R.id.image_ikki));
        press(pin, R.id.btn_nol, R.id.btn_nol, R.id.btn_nol);
        started(pin, Asosiy_oyna.class);
    }

    @Test
    public void settingsChangeThePinAndOpenTheAboutScreen() {
        Asosiy_oyna main = mainScreen("1");
        click(main.findViewById(R.id.btn_sozlama));
        Sozlama_oyna sozlama = next(main, Sozlama_oyna.class);
        EditText edt_parol = sozlama.findViewById(R.id.edt_parol);
        // A three-digit PIN is refused with a message; the four-digit one is then saved.
        edt_parol.setText("123");
        click(sozlama.findViewById(R.id.btn_saqlash));
        assertTrue(shows(sozlama, "PIN тўрт рақамдан иборат бўлиши керак!"));
        edt_parol.setText("4321");
        click(sozlama.findViewById(R.id.btn_saqlash));

        // A new lock built after the save refuses the old 0000 and opens Asosiy_oyna on 4321.
        PinLockActivity pin = pin();
        press(pin, R.id.btn_nol, R.id.btn_nol, R.id.btn_nol, R.id.btn_nol);
        assertNull(shadowOf(pin).getNextStartedActivity());
        press(pin, R.id.btn_tort, R.id.btn_uch, R.id.btn_ikki, R.id.btn_bir);
        started(pin, Asosiy_oyna.class);

        // The same settings screen still opens the about screen, whose version text is built from
        // ServerEndpoints.version.
        click(sozlama.findViewById(R.id.btn_dastur_haqida));
        Dastur_haqida haqida = next(sozlama, Dastur_haqida.class);
        assertEquals("Versiya: " + ServerEndpoints.version,
                ((TextView) haqida.findViewById(R.id.txt_versiya)).getText().toString());
    }
}
