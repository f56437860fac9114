/*
 * Walks the order flow of Tab_layout. Menus built from the server's groups lead to Tovarlar_royhat
 * and then to BuyurtmaOyna. There, a stock refresh and a saved quantity put a line into the cart
 * shared through Asosiy_oyna.asosiy_oyna. The cart tab totals, edits and deletes lines, and sends
 * them as one request. Search through Barcha_tovarlar is covered, as is the refusal when konstanta
 * grants no selling rights. Expected counts and prices are queried from the server's own tables,
 * so they follow its data.
 */
package com.valmera.forhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.valmera.forhouse.Asosiy.Asosiy_oyna;
import com.valmera.forhouse.Buyurtma.Barcha_tovarlar;
import com.valmera.forhouse.Buyurtma.BuyurtmaOyna;
import com.valmera.forhouse.Buyurtma.Tab_layout;
import com.valmera.forhouse.Buyurtma.Tovarlar_menu;
import com.valmera.forhouse.Buyurtma.Tovarlar_royhat;
import com.valmera.forhouse.Korzina.Korzina_list;
import com.valmera.forhouse.Korzina.Korzina_oyna;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

/** Orders: menus, search, the product screen and the cart tab. */
public class OrderTest extends AppTest {

    /**
     * Lines are added to the main screen's cart before the order screen opens, so the cart tab
     * starts with them.
     */
    private Tab_layout tabs(Korzina_list... lines) {
        Asosiy_oyna main = mainScreen("1");
        Collections.addAll(main.korzina_list, lines);
        click(main.findViewById(R.id.btn_buyurtma));
        return next(main, Tab_layout.class);
    }

    /**
     * Returns the first attached fragment of the given class, and fails the test with
     * AssertionError when none is attached.
     */
    private static <F extends Fragment> F page(Tab_layout tab, Class<F> cls) {
        for (Fragment f : tab.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError("no page " + cls.getSimpleName());
    }

    private static GridView grid(Fragment page) {
        return page.getView().findViewById(R.id.grid_view);
    }

    private static Korzina_oyna cartTab(Tab_layout tab) {
        ((TabLayout) tab.findViewById(R.id.tab_layout)).getTabAt(1).select();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return page(tab, Korzina_oyna.class);
    }

    private static List<Korzina_list> cart() {
        // The cart lives on the static Asosiy_oyna instance, which is the list every order screen
        // adds to.
        return Asosiy_oyna.asosiy_oyna.korzina_list;
    }

    @Test
    public void orderThroughTheMenusIsSentFromTheCart() {
        Tab_layout tab = tabs();
        GridView menus = grid(page(tab, Tovarlar_menu.class));
        // There is one menu per distinct group that branch 0001 has products in.
        assertEquals(server.query("SELECT DISTINCT gruppa_id FROM tovarlar WHERE filial_id = '0001'").size(), menus.getAdapter().getCount());
        menus.performItemClick(null, 0, 0);
        Tovarlar_royhat royhat = next(tab, Tovarlar_royhat.class);
        GridView tovarlar = royhat.findViewById(R.id.grid_view);
        String gruppa = Asosiy_oyna.asosiy_oyna.menular_list.get(0).getId();
        assertEquals(server.query("SELECT tovar_id FROM tovarlar WHERE filial_id = '0001' AND gruppa_id = ?", gruppa).size(),
                tovarlar.getAdapter().getCount());
        tovarlar.performItemClick(null, 0, 0);
        BuyurtmaOyna buyurtma = next(royhat, BuyurtmaOyna.class);
        // The tapped product's id is read back from the preferences the tap wrote, and its price
        // is read from the server.
        String tovar_id = app.getSharedPreferences(Splash.shared_tvr_mn, Context.MODE_PRIVATE).getString("tovar_id", "");
        String narxi = server.query("SELECT narxi FROM tovarlar WHERE tovar_id = ?", tovar_id).get(0)[0];

        // Stock and its time are changed on the server before the refresh, the confirmation and
        // the wait. The screen must then show the new values.
        server.update("UPDATE tovarlar SET qoldiq = '7', vaqti = '16.12.2026 12:00' WHERE tovar_id = ?", tovar_id);
        click(buyurtma.findViewById(R.id.btn_update));
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitTask();
        assertEquals("7", ((TextView) buyurtma.findViewById(R.id.txt_qoldiq)).getText().toString());
        assertEquals("16.12.2026 12:00", ((TextView) buyurtma.findViewById(R.id.txt_qoldiq_vaqti)).getText().toString());

        ((EditText) buyurtma.findViewById(R.id.edt_miqdor_soni)).setText("3");
        click(buyurtma.findViewById(R.id.btn_saqlash));
        // Saving quantity 3 closes the product screen and adds one line worth 3 times the price.
        assertTrue(buyurtma.isFinishing());
        assertEquals(1, cart().size());
        double summa = 3 * Double.parseDouble(narxi);

        Korzina_oyna korzina = cartTab(tab);
        assertEquals(1, grid(korzina).getAdapter().getCount());
        // The total is the formatter's output for that sum followed by a space.
        assertEquals(Decimal_formatter.getDecimalFormattedString(String.valueOf(summa)) + " ",
                ((TextView) korzina.getView().findViewById(R.id.txt_summa)).getText().toString());

        grid(korzina).performItemClick(null, 0, 0);
        // Item 0 of the line's dialog reopens the product with the saved quantity. Saving 5
        // replaces that quantity in place, so the cart still has one line.
        shadowOf((AlertDialog) dialog()).clickOnItem(0);
        BuyurtmaOyna tahrir = next(tab, BuyurtmaOyna.class);
        assertEquals("3.0", ((EditText) tahrir.findViewById(R.id.edt_miqdor_soni)).getText().toString());
        ((EditText) tahrir.findViewById(R.id.edt_miqdor_soni)).setText("5");
        click(tahrir.findViewById(R.id.btn_saqlash));
        assertEquals(5.0, cart().get(0).getSoni(), 0);

        click(korzina.getView().findViewById(R.id.btn_tugatish));
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitTask();
        // Finishing sends a type 111 request. Its body is a head of 1# followed by ~ and one line
        // of id, quantity and price joined by # and ended by @. Afterwards the cart is empty and
        // the tab is closed.
        assertEquals("1#~" + tovar_id + "#5.0#" + Double.parseDouble(narxi) + "@",
                server.query("SELECT sorov_izox FROM savollar WHERE sorov_turi = '111'").get(0)[0]);
        assertTrue(cart().isEmpty());
        assertTrue(tab.isFinishing());
    }

    /**
     * Opens the first line's dialog, takes item 1 and confirms, which removes that line.
     */
    private static void deleteFirstLine(Korzina_oyna korzina) {
        grid(korzina).performItemClick(null, 0, 0);
        shadowOf((AlertDialog) dialog()).clickOnItem(1);
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void lineIsDeletedAndAnEmptyCartSendsNothing() {
        Tab_layout tab = tabs(new Korzina_list("11", "Стул", 2, 150000), new Korzina_list("12", "Стол", 1, 450000));
        Korzina_oyna korzina = cartTab(tab);
        TextView summa = korzina.getView().findViewById(R.id.txt_summa);
        // 2 x 150000 + 1 x 450000 = 750000, shown with space grouping. Each delete removes the
        // first line, leaving 450000 and then 0.
        assertEquals("750 000.0 ", summa.getText().toString());
        deleteFirstLine(korzina);
        assertEquals("450 000.0 ", summa.getText().toString());
        deleteFirstLine(korzina);
        assertEquals("0.0 ", summa.getText().toString());
        assertTrue(cart().isEmpty());
        assertEquals(0, grid(korzina).getAdapter().getCount());

        // Finishing an empty cart shows a message and sends no request, so savollar stays empty.
        click(korzina.getView().findViewById(R.id.btn_tugatish));
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(shows(tab, "Хозирда буюртма товарлар йўқ!"));
        assertTrue(server.query("SELECT id FROM savollar").isEmpty());
    }

    @Test
    public void searchFindsAProductByNameAndPutsItInTheCart() {
        Tab_layout tab = tabs();
        click(tab.findViewById(R.id.edt_qidirish));
        Barcha_tovarlar qidirish = next(tab, Barcha_tovarlar.class);
        GridView grid = qidirish.findViewById(R.id.grid_view);
        // The newest product comes first. Its lowercased name must match exactly one product for
        // the filter checks to hold.
        List<String[]> tovarlar = server.query("SELECT tovar_id, nomi FROM tovarlar WHERE filial_id = '0001' ORDER BY tovar_id DESC");
        assertEquals(tovarlar.size(), grid.getAdapter().getCount());
        EditText edt_qidirish = qidirish.findViewById(R.id.edt_qidirish);
        edt_qidirish.setText(tovarlar.get(0)[1].toLowerCase());
        // Filtering is not immediate, so waitFor polls the count. Clearing the text restores every
        // product, and typing again filters again.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        edt_qidirish.setText("");
        waitFor(() -> grid.getAdapter().getCount() == tovarlar.size());
        edt_qidirish.setText(tovarlar.get(0)[1].toLowerCase());
        waitFor(() -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        BuyurtmaOyna buyurtma = next(qidirish, BuyurtmaOyna.class);
        // Saving without touching the quantity adds the found product with quantity 1.0.
        click(buyurtma.findViewById(R.id.btn_saqlash));
        assertEquals(tovarlar.get(0)[0], cart().get(0).getTovar_id());
        assertEquals(1.0, cart().get(0).getSoni(), 0);
    }

    @Test
    public void productTapIsRefusedWithoutSellingRights() {
        Tab_layout tab = tabs();
        Splash.Mal_ulanish(app);
        // naqd and perech are both set to 0 in konstanta, and the database is closed again before
        // the taps.
        Splash.database.updateTwoValues("0", "0", "UPDATE konstanta SET naqd = ?, perech = ?");
        Splash.Mal_uzish();
        grid(page(tab, Tovarlar_menu.class)).performItemClick(null, 0, 0);
        Tovarlar_royhat royhat = next(tab, Tovarlar_royhat.class);
        ((GridView) royhat.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
        // The main looper is idled so the refusal message is posted before the test looks for it;
        // no screen may start.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shows(royhat, "Хозирда сизнинг товар сотиш хуқуқингиз йўқ!"));
        assertNull(shadowOf(royhat).getNextStartedActivity());
    }
}
