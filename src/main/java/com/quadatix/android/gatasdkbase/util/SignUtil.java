package com.quadatix.android.gatasdkbase.util;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Signs upload entries: HMAC-SHA256 of the UTF-8 text keyed by the UTF-8 key, as lower-case hex. */
public class SignUtil {
    public static String sign(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // Both the key and the text are taken as UTF-8 bytes.
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes("UTF-8"))) {
                // Each byte gives two hex digits, so 32 bytes give 64 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtil.log(e);
            return "";
        }
    }
}
