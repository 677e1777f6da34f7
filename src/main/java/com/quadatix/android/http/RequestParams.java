/*
 * Holds the text fields and files of one HCKHttpClient request in insertion order. The
 * package-private maps are read directly by the client. Putting an existing key again replaces its
 * value but keeps its original position.
 */
package com.quadatix.android.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** Text fields and files of a request. */
public class RequestParams {
    final LinkedHashMap<String, String> params = new LinkedHashMap<>();
    final LinkedHashMap<String, File> files = new LinkedHashMap<>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    /**
     * Rejects a null or missing file at put time, before any request is written.
     */
    public void put(String key, File file) throws FileNotFoundException {
        if (file == null || !file.exists()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        files.put(key, file);
    }

    /** The text fields URL-encoded as UTF-8, e.g. "a=1&b=x%20y". */
    String toQuery() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this wrap is not reached in practice.
            throw new RuntimeException(e);
        }
        return sb.toString();
    }
}
