/*
 * Handles a finished-download broadcast: when the download's ID has a matching entry in the
 * belrotec_sdk_info preferences, it looks up the file's local URI through DownloadManager, opens
 * it with the package installer, and deletes the entry so each download is handled once.
 */
package com.belrotec.sdk;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.belrotec.sdk.tools.LogUtils;
import com.belrotec.sdk.tools.StatusCode;

/**
 * 广播接收器，实时监听下载事件，以打开下载的安装包
 */

public class IgwReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "IgwReceiver onReceive>>>>>>>>>> ");

        try {
            long myDwonloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            SharedPreferences prefs = context.getSharedPreferences(
                    "belrotec_sdk_info", Context.MODE_PRIVATE);
            // Entries are keyed by the ID's decimal string with the ID as value, e.g. key "42"
            // holds 42; a missing key reads 0, so any nonzero ID without an entry is skipped.
            long refernece = prefs.getLong(String.valueOf(myDwonloadID), 0);

            if (refernece == myDwonloadID) {
                DownloadManager dManager = (DownloadManager) context.getSystemService(
                        Context.DOWNLOAD_SERVICE);
                Intent install = new Intent(Intent.ACTION_VIEW);
                Cursor c = dManager.query(new DownloadManager.Query().setFilterById(refernece));
                String path;
                try {
                    c.moveToFirst();
                    path = c.getString(c.getColumnIndex(
                            DownloadManager.COLUMN_LOCAL_URI));
                } finally {
                    c.close();
                }
                Uri uri = Uri.parse(path);
                install.setDataAndType(uri, "application/vnd.android.package-archive");
                // Needed because a receiver's Context is not an Activity.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(install);

                SharedPreferences.Editor editor = prefs.edit();
                editor.remove(String.valueOf(refernece));
                editor.commit();

                LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "IgwReceiver find the update apk>>>>>>>>>> ");
            }
        } catch (Exception e) {
            LogUtils.w(StatusCode.LOG_LEVEL_TOP, "IgwReceiver:open apk error>>>>>>>>>");
        }
    }
}
