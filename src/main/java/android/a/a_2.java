/*
 * Reports whether any of several strings is missing, stopping at the first null or empty one.
 */
package android.a;

import android.text.TextUtils;

/**
 * String checks.
 */
public class a_2 {

    /**
     * True when any of the values is null or empty.
     */
    public static boolean a(String... values) {
        // With no arguments the loop never runs and the result is false.
        for (String value : values) {
            if (TextUtils.isEmpty(value)) {
                return true;
            }
        }
        return false;
    }
}
