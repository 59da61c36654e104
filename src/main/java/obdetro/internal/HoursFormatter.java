/*
 * Formats hours with two decimals and no localization, e.g. 1.5 gives "1.50".
 */
package obdetro.internal;

import java.util.Locale;

public class HoursFormatter {

    public static final int RESULT_DECIMALS = 2;

    public static String formatHours(float hours) {
        return String.format((Locale) null, "%." + RESULT_DECIMALS + "f", hours);
    }
}
