/*
 * Formats a date with a SimpleDateFormat pattern in the device's default locale.
 */
package android.a.a;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting.
 */
public class a_2 {

    public static String a(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
