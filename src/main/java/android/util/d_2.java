/*
 * Screen size conversions and keyboard hiding, each read fresh from the context's display metrics
 * or system service on every call.
 */
package android.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Screen measures and the soft keyboard.
 */
public class d_2 {

    /**
     * Converts dp to pixels, rounded.
     */
    public static int a(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 10dp at density 2.75 is 27.5, plus 0.5
        // gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The screen's height less the 25dp status bar.
     */
    public static int b(Context context) {
        // Takes a fixed 25dp off: at density 2 on a 1920px screen this gives 1920 - 50 = 1870.
        return c(context) - a(context, 25f);
    }

    /**
     * The screen's whole height.
     */
    public static int c(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Hides the soft keyboard open for the view.
     */
    public static void a(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard with no extra conditions.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
