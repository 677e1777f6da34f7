/*
 * Reads and writes string values in one private SharedPreferences file. Every write uses apply,
 * which updates memory at once and writes to disk in the background. Account and level writes go
 * through put, so a null value removes the key rather than storing null. Country and device token
 * are written with putString directly. The level is stored as a String.
 */
package com.quadatix.android.gatasdkbase.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quadatix.android.gatasdkbase.GATAConstant;

/** Saved country, account, server, level and device token, in the SDK's preferences file. */
public class PrefUtil {
    private static final String FILE = "belrotec_sdk_info";
    private static final String COUNTRY = "gata_country";
    private static final String ACCOUNT_ID = "gata_account_id";
    private static final String SERVER_ID = "gata_server_id";
    private static final String LEVEL = "gata_level";
    private static final String DEVICE_TOKEN = "gata_device_token";

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * Removing the key on null means a later getString returns its null default.
     */
    private static void put(SharedPreferences.Editor editor, String key, String value) {
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
    }

    /**
     * country must not be null, because name() is called on it.
     */
    public static void saveCountry(Context context, GATAConstant.GATACountry country) {
        prefs(context).edit().putString(COUNTRY, country.name()).apply();
    }

    /** Saves the account, server and level; a null value removes the saved one. */
    public static void saveAccount(Context context, String accountId, String serverId, String level) {
        // Uses one editor, so all three keys change in a single apply.
        SharedPreferences.Editor editor = prefs(context).edit();
        put(editor, ACCOUNT_ID, accountId);
        put(editor, SERVER_ID, serverId);
        put(editor, LEVEL, level);
        editor.apply();
    }

    /** Clears the saved account: nulls remove, other values are saved in its place. */
    public static void clearAccount(Context context, String accountId, String serverId, String level) {
        // Works exactly like saveAccount. For example, clearAccount(ctx, null, null, null) removes
        // all three keys.
        saveAccount(context, accountId, serverId, level);
    }

    public static void saveLevel(Context context, String level) {
        SharedPreferences.Editor editor = prefs(context).edit();
        put(editor, LEVEL, level);
        editor.apply();
    }

    public static String getAccountId(Context context) {
        // Null when no account has been saved or it has been removed.
        return prefs(context).getString(ACCOUNT_ID, null);
    }

    public static String getServerId(Context context) {
        return prefs(context).getString(SERVER_ID, null);
    }

    public static void saveDeviceToken(Context context, String token) {
        prefs(context).edit().putString(DEVICE_TOKEN, token).apply();
    }

    public static String getDeviceToken(Context context) {
        return prefs(context).getString(DEVICE_TOKEN, null);
    }
}
