/*
 * Drives Dastur_blok for user "2", stored locally as blocked. One test re-checks the status before
 * and after the server unblocks the user. The other confirms log-out and follows Splash to the
 * login screen.
 */
package com.valmera.forhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.valmera.forhouse.D.Dastur_blok;
import com.valmera.forhouse.Reg.PinLockActivity;
import com.valmera.forhouse.Reg.Reg_oyna;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.TimeUnit;

/** The block screen: re-check the status, or log out. */
public class BlockTest extends AppTest {

    /**
     * holati "1" in the local account row marks the agent as blocked.
     */
    private Dastur_blok blocked() {
        loggedIn("2", "1");
        return Robolectric.buildActivity(Dastur_blok.class).setup().get();
    }

    @Test
    public void recheckStaysWhileBlockedAndUnblockedGoesToThePin() {
        Dastur_blok blok = blocked();
        click(blok.findViewById(R.id.btn_saqlash));
        waitTask();
        assertTrue(shows(blok, "Дастур блокланган!"));

        // Once the server row is unblocked, the same re-check opens PinLockActivity and also
        // rewrites the local holati to "0".
        server.update("UPDATE users SET holati = '0' WHERE user_id = '2'");
        click(blok.findViewById(R.id.btn_saqlash));
        waitTask();
        started(blok, PinLockActivity.class);
        Splash.Mal_ulanish(app);
        android.database.Cursor cursor = Splash.database.getData("SELECT holati FROM konstanta");
        cursor.moveToFirst();
        assertEquals("0", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void logOutWipesTheAccountAndLandsOnLogin() {
        Dastur_blok blok = blocked();
        click(blok.findViewById(R.id.btn_log_out));
        // The log-out confirmation's positive button performs the log-out, which hands over to
        // Splash.
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Splash splash = next(blok, Splash.class);
        // Advancing the main looper by one second lets the work Splash posts run, after which it
        // starts Reg_oyna.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        started(splash, Reg_oyna.class);
    }
}
