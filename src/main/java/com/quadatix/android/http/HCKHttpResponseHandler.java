package com.quadatix.android.http;

/**
 * Callbacks of one HCKHttpClient request, on its worker thread: onSuccess for a 2xx answer,
 * onFailure for any other answer or an I/O error, then onFinish with the body (null when none).
 */
public class HCKHttpResponseHandler {
    /**
     * Every callback does nothing by default; a subclass overrides only the ones it needs.
     */
    public void onSuccess(int statusCode, String content) {
    }

    public void onFailure(Throwable error, String content) {
    }

    public void onFinish(String content) {
    }
}
