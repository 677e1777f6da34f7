package com.quadatix.android.gatasdkbase.api;

import android.content.Context;

import com.quadatix.android.gatasdkbase.bean.GATAEventBean;
import com.quadatix.android.gatasdkbase.db.EventBeanFiller;
import com.quadatix.android.gatasdkbase.db.EventStore;
import com.quadatix.android.gatasdkbase.network.UploadManager;

/**
 * The data types, in this one place, and the reporting shared by the APIs: each call stores one
 * event with every fact filled in and queues the upload of its data type. UploadManager's switch
 * picks the bean that carries each type's fields.
 */
public class BaseApi {
    /**
     * The server tells events apart by these numbers, so each must stay unique and unchanged.
     * UploadManager's switch must know every one.
     */
    public static final int START = 0;             // RoleApi.reportStart, GameStartBean
    public static final int LOGIN = 1;             // LoginApi.reportLogin, RoleApi.roleLogin, LoginBean
    public static final int TASK = 4;              // TaskApi.finishTask, TaskBean
    public static final int TASK_RESULT = 5;       // TaskApi.finishTaskWithResult, TaskBean
    public static final int ROLE_CREATE = 6;       // RoleApi.roleCreate, LoginBean
    public static final int EVENT = 10;            // EventApi.setEvent, MyEventBean
    public static final int COIN_GAIN = 13;        // CurrencyApi.gainCoin, CoinBean
    public static final int COIN_SPEND = 14;       // CurrencyApi.spendCoin, CoinBean
    public static final int ITEM_PURCHASE = 16;    // ItemApi.purchaseItem, ItemBean
    public static final int ITEM_ACQUIRE = 17;     // ItemApi.acquireItem, ItemBean
    public static final int ITEM_CONSUME = 18;     // ItemApi.consumeItem, ItemBean
    public static final int CYCLE = 19;            // RoleApi.reportStop and roleLogout, CycleBean
    public static final int PING = 20;             // PingManager, PingServerBean
    public static final int GAEA_LOGIN = 21;       // RoleApi.gaeaLogin, GATALoginBean
    public static final int EVENT_END = 22;        // EventApi.endEvent, MyEventBean
    public static final int APP_LIST = 30;         // InitReporter.report, AppListBean
    public static final int DEVICE_TOKEN = 100;    // PushApi.registerDeviceToken, DeviceTokenBean
    public static final int PUSH_RECEIVED = 101;   // PushApi.receivePush, PushMessageOpenBean
    public static final int PUSH_OPENED = 102;     // PushApi.openPush, PushMessageOpenBean
    public static final int ERROR = 400;           // CrashHandler, ErrBean
    public static final int FILE_UPLOAD = 401;     // FileSaver, FileUploadBean

    /**
     * dataType is set first and the begin time last, after all facts are filled. The begin time
     * therefore marks when the event was built.
     */
    protected GATAEventBean newEvent(Context context, int dataType) {
        GATAEventBean bean = new GATAEventBean();
        bean.setDataType(dataType);
        EventBeanFiller.fillBaseInfo(context, bean);
        EventBeanFiller.fillDeviceInfo(context, bean);
        EventBeanFiller.fillGameInfo(context, bean);
        EventBeanFiller.fillAccount(context, bean);
        EventBeanFiller.fillState(context, bean);
        bean.setBeginTime(System.currentTimeMillis());
        return bean;
    }

    /**
     * The event is saved before the upload is queued so the upload finds it in the store. Uploads
     * are queued by data type.
     */
    protected void report(Context context, GATAEventBean bean) {
        EventStore.getInstance(context).save(bean);
        UploadManager.getInstance().queueSaveEvent(context, bean.getDataType());
    }
}
