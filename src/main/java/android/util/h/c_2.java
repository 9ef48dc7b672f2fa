/*
 * Callback for b_2.a, called on the main thread with a decoded bitmap, never with null.
 */
package android.util.h;

import android.graphics.Bitmap;

/**
 * Receives an image that b_2 loaded, on the main thread.
 */
public interface c_2 {
    void b(Bitmap bitmap);
}
