/*
 * File helpers: quiet deletion by File or path, turning a gallery pick's result into a file path,
 * and writing a bitmap out as a JPEG file.
 */
package android.util.g;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Files: deleting, saving bitmaps and finding a picked image's path.
 */
public class c_2 {

    public static void c(File file) {
        // deleteQuietly ignores a missing file and swallows errors.
        FileUtils.deleteQuietly(file);
    }

    public static void c(String path) {
        c(new File(path));
    }

    /**
     * The file path of the image that a gallery pick returned, or null.
     */
    public static String a(Context context, Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        // file: URIs carry the path themselves; any other URI is asked for the media DATA column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // No row means no path; closing in finally releases the cursor even when reading
            // throws.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Saves the bitmap as a JPEG at full quality.
     */
    public static void a(String path, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality 100 is the highest JPEG setting. An IOException, including failing to open
            // the file, deletes whatever was written so no partial file remains.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            FileUtils.deleteQuietly(new File(path));
        }
    }
}
