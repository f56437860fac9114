/*
 * Checks getDecimalFormattedString on literal inputs. It then checks the watcher live on an
 * EditText, where each change is stripped of spaces and regrouped.
 */
package com.valmera.forhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class FormatterTest {

    @Test
    public void groupsTheWholePartsThousands() {
        assertEquals("1 250.5", Decimal_formatter.getDecimalFormattedString("1250.5"));
        assertEquals("999", Decimal_formatter.getDecimalFormattedString("999"));
        assertEquals("4 700.0", Decimal_formatter.getDecimalFormattedString("4700.0"));
        assertEquals("-2 500 000", Decimal_formatter.getDecimalFormattedString("-2500000"));
        // "0." keeps its point, because the fraction is the empty string rather than absent.
        assertEquals("0.", Decimal_formatter.getDecimalFormattedString("0."));
        try {
            // The letter makes the whole-part digit check fail, so a NumberFormatException is
            // expected.
            Decimal_formatter.getDecimalFormattedString("12a");
            fail();
        } catch (NumberFormatException expected) {
        }

        EditText summa = new EditText(RuntimeEnvironment.getApplication());
        summa.addTextChangedListener(new Decimal_formatter(summa));
        // setText fires afterTextChanged, which rewrites the text with its groups at once.
        summa.setText("1234567");
        assertEquals("1 234 567", summa.getText().toString());
        // Appending gives "1 234 5678". The watcher strips the spaces to "12345678" and regroups
        // that from the right into "12 345 678".
        summa.append("8");
        assertEquals("12 345 678", summa.getText().toString());
    }
}
