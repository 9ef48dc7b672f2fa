/*
 * Image loader with two cache levels: decoded bitmaps in an in-memory map keyed by cache name, and
 * downloaded files in the folder that b(String) sets. A request already in memory is answered at
 * once on the calling thread. Otherwise a pool thread downloads the file if it is absent and
 * decodes it, then posts to the main thread, where the map is updated and the callback run. Each
 * instance has its own map and folder, while the thread pool is shared.
 */
package android.util.h;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;

/**
 * Loads images from the network into a file cache and keeps the decoded ones in memory.
 */
public class b_2 {
    /**
     * Static, so every loader shares the same three threads.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Bitmap> memory = new HashMap<>();
    private File cacheDir;

    public static b_2 a() {
        return new b_2();
    }

    /**
     * Sets the folder where downloaded files are kept.
     */
    public void b(String cachePath) {
        cacheDir = new File(cachePath);
    }

    /**
     * Forgets the images held in memory.
     */
    public void b() {
        memory.clear();
    }

    /**
     * Hands the image at url, cached as cacheName, to the callback; nothing when it can't be had.
     */
    public void a(final String url, final String cacheName, final c_2 callback) {
        Bitmap cached = memory.get(cacheName);
        // A recycled bitmap found in the map counts as a miss and is loaded again.
        if (cached != null && !cached.isRecycled()) {
            callback.b(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(cacheDir, cacheName);
                try {
                    // An existing file is used as it is; a failed download deletes its partial
                    // file so it is not taken for a cached one next time.
                    if (!file.exists()) {
                        FileUtils.copyURLToFile(new URL(url), file);
                    }
                } catch (IOException e) {
                    FileUtils.deleteQuietly(file);
                    return;
                }
                final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                // If decoding fails nothing is posted and the callback is never called.
                if (bitmap != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The map is written only here, on the main thread.
                            memory.put(cacheName, bitmap);
                            callback.b(bitmap);
                        }
                    });
                }
            }
        });
    }
}
