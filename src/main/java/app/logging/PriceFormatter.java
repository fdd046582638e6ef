/*
 * Groups digits in threes with commas using Locale.US, so the separator does not change with the
 * device locale.
 */
package app.logging;

import java.math.BigInteger;
import java.util.Locale;

public final class PriceFormatter {

    /** "150000" becomes "150,000"; text that is not a whole number is returned as it is. */
    public static String format(String price) {
        // A null price comes back as null. BigInteger accepts digit strings longer than a long can
        // hold, so a 20-digit price is still grouped.
        if (price == null || !price.matches("\\d+")) return price;
        return String.format(Locale.US, "%,d", new BigInteger(price));
    }
}
