/*
 * Application subclass that publishes itself through a static getter once onCreate runs and sets
 * up the toast helper; it also builds paths under the app's cache directory.
 */
package hfut.edu.app;

import android.app.Application;
import android.util.g_2;

import java.io.File;

/**
 * The application: gives the app's folders and sets up the toasts.
 */
public class AppContext extends Application {
    private static AppContext instance;

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so screens find getInstance()
        // already set.
        instance = this;
        g_2.a(this);
    }

    /**
     * The cache folder's path, ending in "/".
     */
    public String getCachePath() {
        return getCacheDir().getPath() + "/";
    }

    /**
     * Where the camera writes its photos; res/xml/file_paths.xml shares it through the FileProvider.
     */
    public File getTempDir() {
        File dir = new File(getCacheDir(), "temp");
        // Called on every request, so the folder exists again even after the cache has been
        // cleared.
        dir.mkdirs();
        return dir;
    }
}
