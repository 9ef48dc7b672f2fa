/*
 * LostFoundApi calls exactly one of onSuccess or onError, then onFinish even if that call throws.
 */
package hfut.edu.net.api;

/**
 * The outcome of a server call, on the main thread: onSuccess with the body or onError with a
 * message, then onFinish.
 */
public interface ApiCallback {
    void onSuccess(String result);

    void onError(String message);

    void onFinish();
}
