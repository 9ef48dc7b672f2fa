/*
 * Builds every board request from ApiConfig.BASE_URL plus a path, adds the signed-in student
 * number as a query or form field, and runs it on one shared OkHttp client. Replies arrive on
 * OkHttp's threads, and deliver hands them to the main looper, so callers may touch views in their
 * callbacks. A 2xx reply gives onSuccess the raw body, which the caller parses. Anything else
 * gives onError a message: a network failure, or a server error with the status code.
 */
package hfut.edu.net.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import hfut.edu.app.Account;
import hfut.edu.net.ApiConfig;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The board's server calls. Each carries the signed-in user's student number.
 */
public class LostFoundApi {
    /**
     * One client for all calls, so its connections and thread pool are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Posts results to the main thread whatever thread OkHttp answers on.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void getLostFoundList(int page, ApiCallback callback) {
        get("/lostfound/list", page, callback);
    }

    public static void getMyLostFound(int page, ApiCallback callback) {
        get("/lostfound/mine", page, callback);
    }

    public static void getMyConfessions(int page, ApiCallback callback) {
        get("/confession/mine", page, callback);
    }

    /**
     * files are the names that ImageUploader gave the post's images; type 0 is lost, 1 found.
     */
    public static void publish(String place, String thing, String time, String content, boolean anonymous,
                               List<String> files, int type, ApiCallback callback) {
        // An empty files list joins to an empty images field, so a post without pictures still
        // sends the key.
        post("/lostfound/publish", new FormBody.Builder().add("place", place).add("thing", thing).add("time", time)
                .add("content", content).add("anonymous", String.valueOf(anonymous))
                .add("images", TextUtils.join(",", files)).add("type", String.valueOf(type))
                .add("student", student()).build(), callback);
    }

    /**
     * Sends the confession, with its photo when file is not null, as a multipart upload.
     */
    public static void publishConfession(String content, boolean anonymous, File file, ApiCallback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("content", content).addFormDataPart("anonymous", String.valueOf(anonymous))
                .addFormDataPart("student", student());
        if (file != null) {
            // Always labelled image/jpeg, whatever the file holds.
            body.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
        }
        post("/confession/publish", body.build(), callback);
    }

    /**
     * Leaves the owner, known by student number, a message from the finder.
     */
    public static void contactOwner(String owner, String message, ApiCallback callback) {
        post("/lostfound/contact", new FormBody.Builder().add("owner", owner).add("message", message)
                .add("student", student()).build(), callback);
    }

    /**
     * The token that lets ImageUploader upload.
     */
    public static void getUploadToken(ApiCallback callback) {
        get("/upload/token", 0, callback);
    }

    /**
     * Reads the account anew on every call, so signing out between calls changes what the next
     * request carries. When no number is stored, an empty string is sent rather than the text
     * null.
     */
    private static String student() {
        String number = new Account().getStudentNumber();
        return number == null ? "" : number;
    }

    private static void get(String path, int page, ApiCallback callback) {
        // For example, page 2 of /lostfound/list for student 123 gives
        // BASE_URL/lostfound/list?page=2&student=123. BASE_URL must parse as an http or https URL,
        // since HttpUrl.parse returns null otherwise.
        HttpUrl url = HttpUrl.parse(ApiConfig.BASE_URL + path).newBuilder()
                .addQueryParameter("page", String.valueOf(page)).addQueryParameter("student", student()).build();
        call(new Request.Builder().url(url).build(), callback);
    }

    private static void post(String path, RequestBody body, ApiCallback callback) {
        call(new Request.Builder().url(ApiConfig.BASE_URL + path).post(body).build(), callback);
    }

    private static void call(Request request, final ApiCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null, "网络连接失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read before close in finally releases the connection. A non-2xx
                    // body is read but dropped, and the error names the status code, such as 服务器错误
                    // 500.
                    String body = response.body().string();
                    deliver(callback, response.isSuccessful() ? body : null, "服务器错误 " + response.code());
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void deliver(final ApiCallback callback, final String body, final String error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null body is how call marks a failure.
                    if (body != null) {
                        callback.onSuccess(body);
                    } else {
                        callback.onError(error);
                    }
                } finally {
                    callback.onFinish();
                }
            }
        });
    }
}
