package com.quadatix.android.gatasdkbase.util.callback;

/** Result of UploadManager.uploadFile, called on the UI thread. */
public interface UploadCallback {
    void onSuccess(int statusCode, String content);

    void onFailure(Throwable error, String content);

    void onFileNotFound();
}
