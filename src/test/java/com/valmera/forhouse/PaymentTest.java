/*
 * Follows the payment dialog from the main screen. A store is picked through the searchable list
 * and its debt is refreshed from the server. An amount is then saved, which the server stores as a
 * type 4 request. When the server is down, the dialog and the typed amount must stay.
 */
package com.valmera.forhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valmera.forhouse.Asosiy.Asosiy_oyna;

import org.junit.Test;

import java.util.List;

/** A payment from a store: pick it from the list, refresh its debt, save. */
public class PaymentTest extends AppTest {

    @Test
    public void paymentFromAPickedStoreIsSaved() {
        Asosiy_oyna main = mainScreen("1");
        // These are agent 1's stores in branch 0001, newest id first. The first row's name is
        // searched for, and its id must appear in the saved request.
        List<String[]> dokon = server.query("SELECT klent_id, nomi, qarzi FROM klentlar WHERE agent_id = '1' AND filial_id = '0001' ORDER BY klent_id DESC");
        String id = dokon.get(0)[0], nomi = dokon.get(0)[1];

        click(main.findViewById(R.id.btn_tolov));
        Dialog tolov = dialog();
        click(tolov.findViewById(R.id.combo_dokon));
        Dialog royh = dialog();
        ListView list = royh.findViewById(R.id.listView);
        assertEquals(dokon.size(), list.getAdapter().getCount());
        ((EditText) royh.findViewById(R.id.edt_search)).setText(nomi.toLowerCase());
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        assertFalse(royh.isShowing());
        assertTrue(((TextView) tolov.findViewById(R.id.combo_dokon)).getText().toString().startsWith(nomi));

        // The debt refresh shows 1234567 grouped as 1 234 567 with a trailing space, together with
        // the new time.
        server.update("UPDATE klentlar SET qarzi = '1234567', vaqti = '15.12.2026 18:00' WHERE klent_id = ?", id);
        click(tolov.findViewById(R.id.btn_update));
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitTask();
        assertEquals("1 234 567 ", ((TextView) tolov.findViewById(R.id.txt_qarzi)).getText().toString());
        assertEquals("15.12.2026 18:00", ((TextView) tolov.findViewById(R.id.txt_qoldiq_vaqti)).getText().toString());

        click(tolov.findViewById(R.id.btn_saqlash));
        assertTrue(shows(tolov.getWindow().getDecorView(), "Илтимос сумма киритинг!"));
        ((EditText) tolov.findViewById(R.id.edt_summa_som)).setText("253000");
        click(tolov.findViewById(R.id.btn_saqlash));
        waitTask();
        assertFalse(tolov.isShowing());
        // The saved body carries the store id, the typed 253000 and 12650.0, which is the rate
        // shown at load.
        assertEquals("1|" + id + "|1||253000|20|12650.0|1|",
                server.query("SELECT sorov_izox FROM savollar WHERE sorov_turi = '4'").get(0)[0]);
    }

    @Test
    public void failedSaveKeepsTheDialogWithTheAmount() {
        Asosiy_oyna main = mainScreen("1");
        click(main.findViewById(R.id.btn_tolov));
        Dialog tolov = dialog();
        click(tolov.findViewById(R.id.combo_dokon));
        ((ListView) dialog().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        ((EditText) tolov.findViewById(R.id.edt_summa_som)).setText("253000");
        // The server stops after the store is picked, so only the save fails. The amount stays in
        // the field, shown grouped as 253 000.
        server.stop();
        click(tolov.findViewById(R.id.btn_saqlash));
        waitTask();
        assertTrue(tolov.isShowing());
        assertTrue(shows(tolov.getWindow().getDecorView(), "Маълумот юкланишда хатолик бўлди!"));
        assertEquals("253 000", ((EditText) tolov.findViewById(R.id.edt_summa_som)).getText().toString());
    }
}
