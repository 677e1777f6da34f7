/*
 * Reports a device token as DEVICE_TOKEN, and pushes received or opened as PUSH_RECEIVED or
 * PUSH_OPENED. The last two share push, which sets the message on a newEvent bean, and each bean
 * goes through report.
 */
package com.quadatix.android.gatasdkbase.api;

import android.content.Context;

import com.quadatix.android.gatasdkbase.bean.GATAEventBean;

public class PushApi extends BaseApi {
    public void registerDeviceToken(Context context, String deviceToken) {
        GATAEventBean bean = newEvent(context, DEVICE_TOKEN);
        bean.deviceToken = deviceToken;
        report(context, bean);
    }

    public void receivePush(Context context, String msg) {
        report(context, push(context, PUSH_RECEIVED, msg));
    }

    public void openPush(Context context, String msg) {
        report(context, push(context, PUSH_OPENED, msg));
    }

    private GATAEventBean push(Context context, int dataType, String msg) {
        GATAEventBean bean = newEvent(context, dataType);
        bean.pushMessage = msg;
        return bean;
    }
}
