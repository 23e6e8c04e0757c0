/*
 * Money and number helpers built on BigDecimal and the app's LOCALE.
 */
package no.welralor.fixit.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Iterator;

import no.welralor.fixit.FixITCoreApplication;

public class NumberUtil {

    public static String getFormattedCurrency(BigDecimal number) {
        return NumberUtil.getFormattedCurrency(number, true, false);
    }

    /**
     * A null collection gives zero, but an empty one gives null. Only a strictly smaller value
     * replaces the minimum, so among equal prices the first one is kept.
     */
    public static BigDecimal getLowestPrice(Collection<BigDecimal> prices) {
        if (prices == null) {
            return BigDecimal.valueOf(0);
        }
        BigDecimal minPrice = null;
        for (Iterator<BigDecimal> iterator = prices.iterator(); iterator.hasNext(); ) {
            BigDecimal curr = iterator.next();
            if (minPrice == null || curr.compareTo(minPrice) <= -1) {
                minPrice = curr;
            }
        }
        return minPrice;
    }

    /**
     * Uses the locale's currency pattern but forces comma decimals and space grouping. With
     * replaceTwoZerosWithDash, every ",00" becomes ",–", e.g. "199,00" turns into "199,–". A null
     * number gives null.
     */
    public static String getFormattedCurrency(BigDecimal number, boolean replaceTwoZerosWithDash, boolean showSymbol) {
        if (number == null) {
            return null;
        }
        String rtr = null;
        try {
            NumberFormat nf = DecimalFormat.getCurrencyInstance(FixITCoreApplication.LOCALE);
            DecimalFormatSymbols symbols = ((DecimalFormat) nf).getDecimalFormatSymbols();
            symbols.setDecimalSeparator(',');
            symbols.setMonetaryDecimalSeparator(',');
            symbols.setGroupingSeparator(' ');
            if (!showSymbol) {
                symbols.setCurrencySymbol("");
            }
            ((DecimalFormat) nf).setDecimalFormatSymbols(symbols);
            rtr = nf.format(number);
        } catch (Exception e) {
            rtr = number.toPlainString();
        }
        if (replaceTwoZerosWithDash && rtr != null) {
            rtr = rtr.replace(",00", ",–");
        }
        return rtr;
    }

    /**
     * Accepts anything Double.parseDouble does, such as " 1e3 ", "NaN" or "Infinity". A null
     * string throws NullPointerException instead of returning false.
     */
    public static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
        }
        catch(NumberFormatException nfe) {
            return false;
        }
        return true;
    }

}
