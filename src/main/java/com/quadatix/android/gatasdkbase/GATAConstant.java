package com.quadatix.android.gatasdkbase;

import com.quadatix.android.gatasdkbase.bean.GATAUserBean;
import com.quadatix.android.gatasdkbase.util.game.GameConfig;

/**
 * Region, account and the analytics server URLs. The base URL is the system property
 * "gata.base.url" when set, else the chosen country's default. Paths relative to the base:
 * <ul>
 * <li>event URL {@code /event}: POST form, field "content" = JSON array of flat events (string and
 * integer values, "dataType" among them). Each has "sign": UploadManager.signJson takes the key =
 * the app id (manifest my_appId, also sent as "appId"), text = key + the other fields' names and
 * values sorted by name, sign = upper-case hex HMAC-SHA256(key, text) (SignUtil). Any 2xx answer
 * counts as stored.</li>
 * <li>IP list URL {@code /iplist}: GET ?appId=&serverId= , answers {"code":0,"data":["host",...]}.</li>
 * <li>file upload URL {@code /upload}: POST multipart, fields "appId" and "file", answers
 * {"code":0,"filename":"name on the server"}.</li>
 * </ul>
 */
public class GATAConstant {
    public static final String EVENT_PATH = "/event";
    public static final String IP_LIST_PATH = "/iplist";
    public static final String FILE_UPLOAD_PATH = "/upload";

    /**
     * Each country carries the default base URL used when the system property is not set.
     */
    public enum GATACountry {
        CHINA("https://cn.gata.example");

        private final String baseUrl;

        GATACountry(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        public String getBaseUrl() {
            return baseUrl;
        }
    }

    /**
     * TaskApi sends the ordinal, so the order of these values is what the server receives.
     */
    public enum GATAResult {
        GATA_Succ, GATA_Fail
    }

    /**
     * The country's URL is used only when gata.base.url is unset or empty.
     */
    private static GATACountry country = GATACountry.CHINA;

    public static void setCountry(GATACountry c) {
        country = c;
    }

    public static GATACountry getCountry() {
        return country;
    }

    /** The account lives in GameConfig's current user; this sets its account and server. */
    public static void setAccountInfo(String accountId, String serverId) {
        // This sets the account and server on GameConfig's current user. Nothing is sent here.
        GATAUserBean user = GameConfig.getInstance().requireUser();
        user.setAccountId(accountId);
        user.setServerId(serverId);
    }

    private static String getBaseUrl() {
        // The property is read on each call, so one set later applies to the next URL built.
        String base = System.getProperty("gata.base.url");
        if (base == null || base.length() == 0) {
            base = country.getBaseUrl();
        }
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    public static String getEventUrl() {
        return getBaseUrl() + EVENT_PATH;
    }

    public static String getIpListUrl() {
        return getBaseUrl() + IP_LIST_PATH;
    }

    public static String getFileUploadUrl() {
        return getBaseUrl() + FILE_UPLOAD_PATH;
    }
}
