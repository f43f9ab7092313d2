/*
 * Rounds numbers to three decimal places by formatting them with a US-symbol DecimalFormat and
 * parsing the text back into a double.
 */
package ctrip.business.performance.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FormatUtils {
    /**
     * Converts bytes to megabytes: 1 572 864 / 1024 / 1024 = 1.5, formatted as "1.500" and parsed
     * back to 1.5. Input of zero or less returns -1, and a parse failure returns 0.
     */
    public static double formatMemorySize(long memorySize) {
        if (memorySize <= 0) {
            return -1;
        }

        String format = "#.000";
        DecimalFormat df = new DecimalFormat(format);
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        // Forcing '.' keeps the text readable by Double.parseDouble whatever the default locale
        // is.
        symbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(symbols);
        String results = df.format(((float) memorySize / 1024) / 1024);

        try {
            return Double.parseDouble(String.format(Locale.US, results));
        } catch (Exception e) {

        }

        return 0f;
    }

    /**
     * Same three-decimal rounding with no unit conversion: 0.5 formats as ".500", which parses
     * back to 0.5.
     */
    public static double formatDouble(double memorySize) {


        String format = "#.000";
        DecimalFormat df = new DecimalFormat(format);
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(symbols);
        String results = df.format(memorySize);

        try {
            return Double.parseDouble(String.format(Locale.US, results));
        } catch (Exception e) {

        }

        return 0f;
    }
}
