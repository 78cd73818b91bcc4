/*
 * Formats integers, floats and doubles as strings for a locale, either the one cached in a static
 * field or one looked up from a Context on each call.
 */
package de.syretro.pinchpilotapp.utilities;

import android.content.Context;

import de.syretro.pinchpilotapp.services.localization.AndroidDefaultLocale;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Tool for formatting numbers depending on the device's locale settings.
 */
public class NumberFormatter {

    /**
     * Starts as the JVM default and changes only through setLocale, so the overloads without a
     * Context use the default until setLocale runs.
     */
    private static Locale mLocale = Locale.getDefault();

    public static void setLocale(Context context){
        mLocale = AndroidDefaultLocale.get(context);
    }

    public static String formatToLocaleString(Integer size, int digits){
        // digits is a minimum width padded with zeros: size 7 with digits 3 gives 007, while 1234
        // stays 1234.
        return String.format(mLocale, "%1$0" + digits + "d", size);
    }

    public static String formatToLocaleString(Context context, Integer size, int digits){
        return String.format(AndroidDefaultLocale.get(context), "%1$0" + digits + "d", size);
    }

    public static String formatToLocaleString(Float value, int fractionDigits){
        // String.format rounds to fractionDigits places without grouping separators: 1234.567f
        // with 2 in a German locale gives 1234,57.
        return String.format(mLocale, "%1$." + fractionDigits + "f", value);
    }

    public static String formatToLocaleString(Context context, Float value, int fractionDigits){
        return String.format(AndroidDefaultLocale.get(context), "%1$." + fractionDigits + "f", value);
    }

    public static String formatToLocaleString(Double value, int fractionDigits){
        return formatToLocaleString(value, fractionDigits, mLocale);
    }

    public static String formatToLocaleString(Context context, Double value, int fractionDigits){
        return formatToLocaleString(value, fractionDigits, AndroidDefaultLocale.get(context));
    }

    /**
     * NumberFormat adds grouping separators and fixes the fraction digits exactly: 1234.5 with 2
     * in Locale.GERMANY gives 1.234,50.
     */
    public static String formatToLocaleString(Double value, int fractionDigits, Locale locale){
        NumberFormat decimalFormat = NumberFormat.getNumberInstance(locale);
        decimalFormat.setMaximumFractionDigits(fractionDigits);
        decimalFormat.setMinimumFractionDigits(fractionDigits);
        return ((DecimalFormat) decimalFormat).format(value);
    }
}
