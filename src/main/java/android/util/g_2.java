/*
 * Shows short toasts from anywhere through a static application context; a(Context) must run
 * first, which AppContext.onCreate does.
 */
package android.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts, shown with the application context given at start.
 */
public class g_2 {
    private static Context context;

    public static void a(Context appContext) {
        // Keeping the application context, not the caller's, keeps the static field from holding
        // an activity.
        context = appContext.getApplicationContext();
    }

    public static void b(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
