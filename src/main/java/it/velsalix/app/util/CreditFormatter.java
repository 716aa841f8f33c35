/*
 * Normalises a credit string to two decimals and accepts a comma separator: "12,5" becomes "12.50"
 * in a dot locale, and empty or unparseable input gives null.
 */
package it.velsalix.app.util;

import android.text.TextUtils;

public class CreditFormatter {

    public static String format(String creditString) {
        if (TextUtils.isEmpty(creditString)) {
            return null;
        }
        try {
            double credit = Double.parseDouble(creditString.replace(",", "."));
            return String.format("%.02f", credit);
        } catch (Exception e) {
            return null;
        }
    }
}
