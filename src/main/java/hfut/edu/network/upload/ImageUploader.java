/*
 * Keeps the files that exist, fetches an upload token from the app server, then uploads them
 * strictly one at a time to the same host as BASE_URL. Each file gets a fresh random name. The
 * list of names grows as uploads succeed and also serves as the index of the next file. The first
 * failed upload stops the chain and reports that file, leaving earlier uploads in storage.
 */
package hfut.edu.network.upload;

import com.google.gson.JsonParser;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import hfut.edu.net.ApiConfig;
import hfut.edu.net.api.ApiCallback;
import hfut.edu.net.api.LostFoundApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Uploads images to the storage service with Qiniu's UploadManager, one after another, under the
 * keys "prefix/name", and reports the names.
 */
public class ImageUploader {

    public interface UploadCallback {
        void onSuccess(List<String> names);

        /**
         * info and res are null when no upload token could be had.
         */
        void onFailure(String key, ResponseInfo info, JSONObject res);
    }

    /**
     * Uploads the files that exist; null entries are skipped. With none, reports success at once.
     */
    public static void upload(final String prefix, File[] files, final UploadCallback callback) {
        final List<File> chosen = new ArrayList<>();
        for (File file : files) {
            if (file != null && file.exists()) {
                chosen.add(file);
            }
        }
        // This success comes synchronously on the caller's thread, before upload returns; the
        // other outcomes come later.
        if (chosen.isEmpty()) {
            callback.onSuccess(new ArrayList<String>());
            return;
        }
        LostFoundApi.getUploadToken(new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                // The token reply must be a JSON object with a string token field; otherwise
                // parsing throws inside the callback.
                String token = new JsonParser().parse(result).getAsJsonObject().get("token").getAsString();
                // Strips the scheme so the upload host is BASE_URL's host and port; the default
                // base URL gives localhost:8080, reached over plain HTTP.
                Configuration config = new Configuration.Builder().useHttps(false)
                        .zone(new FixedZone(new String[]{ApiConfig.BASE_URL.replaceFirst("^https?://", "")})).build();
                put(new UploadManager(config), token, prefix, chosen, new ArrayList<String>(), callback);
            }

            @Override
            public void onError(String message) {
                callback.onFailure(null, null, null);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    private static void put(final UploadManager manager, final String token, final String prefix, final List<File> files,
                            final List<String> names, final UploadCallback callback) {
        if (names.size() == files.size()) {
            callback.onSuccess(names);
            return;
        }
        // 32 hex characters from a random UUID plus .jpg, whatever the file's real type.
        final String name = UUID.randomUUID().toString().replace("-", "") + ".jpg";
        // names.size() is the index of the next file: after two successes the third file goes up.
        manager.put(files.get(names.size()), prefix + "/" + name, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                if (info.isOK()) {
                    names.add(name);
                    put(manager, token, prefix, files, names, callback);
                } else {
                    callback.onFailure(key, info, res);
                }
            }
        }, null);
    }
}
