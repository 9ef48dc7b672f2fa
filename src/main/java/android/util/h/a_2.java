/*
 * Runs a caller's bitmap load on AsyncTask's thread pool and hands the result back on the main
 * thread to the same callback object.
 */
package android.util.h;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * Decodes a bitmap off the main thread.
 */
public class a_2 {

    /**
     * a(String) makes the bitmap in the background; a(Bitmap) receives it on the main thread.
     */
    public interface a_3 {
        Bitmap a(String filePath);

        void a(Bitmap bitmap);
    }

    public static void b(final String filePath, final a_3 task) {
        // THREAD_POOL_EXECUTOR lets several loads run at once rather than queuing on AsyncTask's
        // serial default; a null result is still handed to a(Bitmap).
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return task.a(filePath);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                task.a(bitmap);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
