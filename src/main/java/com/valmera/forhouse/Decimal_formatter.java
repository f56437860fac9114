package com.valmera.forhouse;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.valmera.forhouse.Reg.Reg_oyna;

/**
 * Groups the thousands of the whole part with spaces while the agent types, e.g. "1250.5" is
 * shown as "1 250.5". The callers strip the spaces again before sending.
 */
public class Decimal_formatter implements TextWatcher {

    EditText editText;

    public Decimal_formatter(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Removed while the text is rewritten, so the rewrite does not fire this watcher again.
        editText.removeTextChangedListener(this);
        try {
            String qiymat = s.toString().replace(" ", "");
            if (!qiymat.equals("")) {
                editText.setText(getDecimalFormattedString(qiymat));
                editText.setSelection(editText.getText().length());
            }
        } catch (Exception e) {
            Reg_oyna.XATOLIK_YOZISH(e);
        }
        editText.addTextChangedListener(this);
    }

    /**
     * "1250.5" gives "1 250.5", "-2500000" gives "-2 500 000". Throws NumberFormatException for
     * text that is no number.
     */
    public static String getDecimalFormattedString(String value) {
        String butun = value, kasr = null;
        int nuqta = value.indexOf('.');
        if (nuqta >= 0) {
            butun = value.substring(0, nuqta);
            kasr = value.substring(nuqta + 1);
        }
        String ishora = butun.startsWith("-") ? "-" : "";
        butun = butun.substring(ishora.length());
        if (!butun.matches("\\d*") || (kasr != null && !kasr.matches("\\d*"))) {
            throw new NumberFormatException(value);
        }
        StringBuilder guruhlangan = new StringBuilder();
        for (int i = 0; i < butun.length(); i++) {
            if (i > 0 && (butun.length() - i) % 3 == 0) guruhlangan.append(' ');
            guruhlangan.append(butun.charAt(i));
        }
        return ishora + guruhlangan + (kasr == null ? "" : "." + kasr);
    }
}
