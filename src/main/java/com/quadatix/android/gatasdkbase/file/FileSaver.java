/*
 * Records a file that has been uploaded to the server as one FILE_UPLOAD event and stores it for
 * the next upload. The event carries only the base and account facts, with no device, game or
 * state facts, plus the local and server file names.
 */
package com.quadatix.android.gatasdkbase.file;

import android.content.Context;

import com.quadatix.android.gatasdkbase.api.BaseApi;
import com.quadatix.android.gatasdkbase.bean.GATAEventBean;
import com.quadatix.android.gatasdkbase.db.EventBeanFiller;
import com.quadatix.android.gatasdkbase.db.EventStore;

/** Records a file uploaded to the server as a data type 401 event. */
public class FileSaver {
    public void saveFile(Context context, String fileName, String serverName) {
        GATAEventBean bean = new GATAEventBean();
        bean.setDataType(BaseApi.FILE_UPLOAD);
        EventBeanFiller.fillBaseInfo(context, bean);
        EventBeanFiller.fillAccount(context, bean);
        // The begin time is the wall-clock time, in milliseconds, when the record is made, not
        // when the upload happened.
        bean.setBeginTime(System.currentTimeMillis());
        bean.fileName = fileName;
        bean.serverFileName = serverName;
        // save also sets bean.id to the new row id.
        EventStore.getInstance(context).save(bean);
    }
}
