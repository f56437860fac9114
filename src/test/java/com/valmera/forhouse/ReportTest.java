/*
 * Covers the report dialog, which opens XisobotFragment for a range ending today and shows the
 * HTML the server builds from the agent's requests. Also covers the update screen, which opens
 * when the server's version setting differs and points the browser at the server.
 */
package com.valmera.forhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.valmera.forhouse.Asosiy.Asosiy_oyna;
import com.valmera.forhouse.Asosiy.Yangilash_oyna;
import com.valmera.forhouse.Reg.Reg_oyna;
import com.valmera.forhouse.Xisobot.Xisobot_Web.XisobotFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The report button's date-range report, and the update check. */
public class ReportTest extends AppTest {

    @Test
    public void dateRangeReportShowsTheServersPage() {
        // One order of 2.0 x 150000.0 and one payment of 253000 are added for user 1, so the page
        // must contain 300000 and 253000.
        server.update("INSERT INTO savollar (user_id, sorov_turi, sorov_izox) VALUES ('1', '111', '1#11~101#2.0#150000.0@')");
        server.update("INSERT INTO savollar (user_id, sorov_turi, sorov_izox) VALUES ('1', '4', '1|12|1||253000|20|12650.0|1|')");
        Asosiy_oyna main = mainScreen("1");
        click(main.findViewById(R.id.btn_xisobot));
        Dialog sanalar = dialog();
        ((TextView) sanalar.findViewById(R.id.txt_sana)).setText("01.12.2026");
        click(sanalar.findViewById(R.id.btn_saqlash));

        XisobotFragment xisobot = next(main, XisobotFragment.class);
        // The range ends today, formatted with the same pattern as the title.
        String bugun = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        assertEquals("01.12.2026 - " + bugun, ((TextView) xisobot.findViewById(R.id.txt_oyna_nomi)).getText().toString());
        waitTask();
        String sahifa = shadowOf((WebView) xisobot.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(sahifa, sahifa.contains("300000") && sahifa.contains("253000"));

        server.stop();
        // A new report screen built after the server stops must show the load error.
        xisobot = Robolectric.buildActivity(XisobotFragment.class).setup().get();
        waitTask();
        assertTrue(shows(xisobot, "Маълумот юкланишда хатолик бўлди!"));
    }

    @Test
    public void updateScreenOpensWhenTheServersVersionDiffers() {
        // Changing the server's version row makes Reg_oyna finish and open Yangilash_oyna, whose
        // button opens the server's base URL.
        server.update("UPDATE sozlama SET qiymati = '1.1' WHERE nomi = 'version'");
        Reg_oyna reg = Robolectric.buildActivity(Reg_oyna.class).setup().get();
        waitFor(reg::isFinishing);
        Yangilash_oyna yangilash = next(reg, Yangilash_oyna.class);
        click(yangilash.findViewById(R.id.btn_yangilash));
        Intent browser = shadowOf(yangilash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.baseUrl(), browser.getDataString());
    }
}
