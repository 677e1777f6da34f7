/*
 * Sends HTTP requests through HttpURLConnection on a shared pool of daemon threads and reports the
 * results to an HCKHttpResponseHandler. get folds the params into the URL and calls request with
 * null params, which keeps the default GET. post always passes non-null params, which switches
 * request to POST. The POST body is a URL-encoded form, or a multipart body written by
 * writeMultipart when files are present. request reads the response or error stream as UTF-8 text
 * and calls onSuccess for 2xx, otherwise onFailure. It then calls onFinish.
 */
package com.quadatix.android.http;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous HTTP client: get sends the params as a query, post as a form, or as multipart when
 * a file is put. Each request runs on a worker thread and reports to its handler there.
 */
public class HCKHttpClient {
    /**
     * The cached pool adds a thread when none is idle and reuses idle ones; daemon threads do not
     * keep the JVM running.
     */
    private static final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "hck-http");
        t.setDaemon(true);
        return t;
    });

    public void get(final String url, final RequestParams params, final HCKHttpResponseHandler handler) {
        String query = params == null ? "" : params.toQuery();
        final String full = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
        workers.execute(() -> request(full, null, handler));
    }

    public void post(final String url, final RequestParams params, final HCKHttpResponseHandler handler) {
        workers.execute(() -> request(url, params == null ? new RequestParams() : params, handler));
    }

    private void request(String url, RequestParams params, HCKHttpResponseHandler handler) {
        String body = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Non-null params are the only signal for POST, and get always passes null here.
            if (params != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                if (params.files.isEmpty()) {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    conn.getOutputStream().write(params.toQuery().getBytes("UTF-8"));
                } else {
                    writeMultipart(conn, params);
                }
            }
            int status = conn.getResponseCode();
            // Status 400 and above is read from the error stream. That stream can be null when the
            // server sent no body, and body then stays null.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            body = in == null ? null : read(in);
            if (status >= 200 && status < 300) {
                handler.onSuccess(status, body);
            } else {
                // Any non-2xx status, such as 404, is reported as a failure with "HTTP 404" as the
                // message and the body still passed.
                handler.onFailure(new IOException("HTTP " + status), body);
            }
        } catch (Exception e) {
            // If the exception came before or while reading, body is still null here.
            handler.onFailure(e, body);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Runs after disconnect, with the same body that onSuccess or onFailure received.
        handler.onFinish(body);
    }

    private static void writeMultipart(HttpURLConnection conn, RequestParams params) throws IOException {
        String boundary = "----hck" + System.nanoTime();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        // Text fields go first, each in its own part, with a null value sent as empty text. File
        // parts follow in insertion order, then the closing boundary with two trailing dashes.
        for (Map.Entry<String, String> e : params.params.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"\r\n\r\n" + (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes("UTF-8"));
        }
        for (Map.Entry<String, File> e : params.files.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"; filename=\"" + e.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            // Copies the file in 4096-byte chunks, so a large file is never held whole in memory.
            InputStream in = new FileInputStream(e.getValue());
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.flush();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        in.close();
        // Decodes the whole body as UTF-8, whatever charset the response declares.
        return bos.toString("UTF-8");
    }
}
