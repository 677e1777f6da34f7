/*
 * Sends stored analytics events to the event URL in signed JSON batches, and deletes each batch
 * from EventStore once the server accepts it. Work enters through UploadTask on the shared
 * TaskExecutor. A periodic loop started by startUpload queues uploads of everything, and callers
 * can queue an upload of one event type. Each task waits on the static uploading flag so batch
 * chains take turns; a chain posts up to postLimit events per request, and each success callback
 * removes the sent events and posts the next batch. The flag is cleared by the last batch's
 * onFinish, or directly when there is nothing to send or the type is blocked.
 */
package com.quadatix.android.gatasdkbase.network;

import android.app.Activity;
import android.content.Context;

import com.quadatix.android.gatasdkbase.GATAConstant;
import com.quadatix.android.gatasdkbase.api.BaseApi;
import com.quadatix.android.gatasdkbase.file.FileSaver;
import com.quadatix.android.gatasdkbase.db.EventStore;
import com.quadatix.android.gatasdkbase.bean.AppListBean;
import com.quadatix.android.gatasdkbase.bean.CoinBean;
import com.quadatix.android.gatasdkbase.bean.ConfigBean;
import com.quadatix.android.gatasdkbase.bean.CycleBean;
import com.quadatix.android.gatasdkbase.bean.DeviceTokenBean;
import com.quadatix.android.gatasdkbase.bean.ErrBean;
import com.quadatix.android.gatasdkbase.bean.FileUploadBean;
import com.quadatix.android.gatasdkbase.bean.GATAEventBean;
import com.quadatix.android.gatasdkbase.bean.GATALoginBean;
import com.quadatix.android.gatasdkbase.bean.GameStartBean;
import com.quadatix.android.gatasdkbase.bean.ItemBean;
import com.quadatix.android.gatasdkbase.bean.LoginBean;
import com.quadatix.android.gatasdkbase.bean.MyEventBean;
import com.quadatix.android.gatasdkbase.bean.PingServerBean;
import com.quadatix.android.gatasdkbase.bean.PushMessageOpenBean;
import com.quadatix.android.gatasdkbase.bean.RechargeBean;
import com.quadatix.android.gatasdkbase.bean.TaskBean;
import com.quadatix.android.gatasdkbase.bean.base.BaseBean;
import com.quadatix.android.gatasdkbase.util.LogUtil;
import com.quadatix.android.gatasdkbase.util.SignUtil;
import com.quadatix.android.gatasdkbase.util.StringUtil;
import com.quadatix.android.gatasdkbase.util.TaskExecutor;
import com.quadatix.android.gatasdkbase.util.callback.UploadCallback;
import com.quadatix.android.gatasdkbase.util.game.GATAGameInfo;
import com.quadatix.android.http.HCKHttpClient;
import com.quadatix.android.http.HCKHttpResponseHandler;
import com.quadatix.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadManager {
    /**
     * Created with the instance and, if still null, again in post, which every request in this
     * class goes through.
     */
    private static HCKHttpClient httpClient;
    /**
     * Guards startUpload so only one sleep loop is handed to the executor; the loop resets it when
     * it exits after stopUpload.
     */
    private static boolean running = false;
    /**
     * Opened in startUpload and otherwise lazily from context; used to delete each batch after a
     * successful post.
     */
    private EventStore eventDb;
    /**
     * Set only by startUpload; the stored-event path, postEventJson and uploadFile read it, so
     * they expect startUpload to have run, and uploadFile also casts it to Activity to reach the
     * UI thread.
     */
    private Context context;
    /**
     * Checked once per loop pass, so stopUpload ends the loop only after the current sleep and
     * uploadAll call.
     */
    private boolean uploadEnabled = true;
    private static UploadManager instance;
    /**
     * Static so every UploadTask sees it: set when a task starts sending, cleared when its batch
     * chain ends or there is nothing to send.
     */
    private static volatile boolean uploading = false;
    /**
     * Batch size; reread from ConfigBean on each uploadEvents call and read again in onSuccess to
     * know how many events the batch held.
     */
    private static int postLimit = 20;

    /**
     * Synchronized, so concurrent first calls share one instance and one HTTP client.
     */
    public static synchronized UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
            httpClient = new HCKHttpClient();
        }
        return instance;
    }

    /**
     * Turns at most postLimit events from the front of the list into JSON objects, with the bean
     * class chosen by data type. Unknown types are skipped but still count toward the limit and
     * are deleted with the batch on success. Example: 45 events with a limit of 20 send items 0 to
     * 19; onSuccess removes them and calls back here with the remaining 25, then 5.
     */
    private void uploadEvents(List<GATAEventBean> beans) {
        //如果没有数据，结束上传，重置上传标志
        if (beans == null || beans.size() == 0) {
            // An empty query ends the chain here, because no post and so no onFinish will follow
            // to clear the flag.
            uploading = false;
            return;
        }

        LogUtil.info("selectDataSize : " + beans.size());
        JSONArray jsonArray = new JSONArray();
        postLimit = ConfigBean.getInstance().getPostLimit();
        for (int i = 0; i < beans.size() && i < postLimit; i++) {
            GATAEventBean eventBean = beans.get(i);
            JSONObject json = null;
            int type = -1;
            BaseBean bean = null;
            try {
                LogUtil.info("getDataType : " + eventBean.getDataType());
                // Several types share a bean class (TaskBean, LoginBean, CoinBean, ItemBean,
                // MyEventBean, PushMessageOpenBean); the type number written into the JSON below
                // is what keeps them apart.
                switch (eventBean.getDataType()) {
                    case BaseApi.START:
                        type = BaseApi.START;
                        bean = new GameStartBean();
                        bean.initBean(eventBean);
                        break;
                    case BaseApi.LOGIN:
                        type = BaseApi.LOGIN;
                        bean = new LoginBean();
                        bean.initBean(eventBean);
                        break;
                    case 3:
                        type = 3;
                        bean = new RechargeBean();
                        bean.initBean(eventBean);
                        break;
                    case BaseApi.TASK:
                        type = BaseApi.TASK;
                        bean = new TaskBean();
                        bean.initBean(eventBean);
                        break;
                    case BaseApi.TASK_RESULT:
                        type = BaseApi.TASK_RESULT;
                        bean = new TaskBean();
                        bean.initBean(eventBean);
                        break;
                    case BaseApi.ROLE_CREATE:
                        type = BaseApi.ROLE_CREATE;
                        bean = new LoginBean();
                        bean.initBean(eventBean);
                        break;
                    case BaseApi.EVENT:
                        type = BaseApi.EVENT;
                        bean = new MyEventBean();
                        bean.initBean(eventBean);
                        break;
                    case BaseApi.COIN_GAIN:
                        type = BaseApi.COIN_GAIN;
                        bean = new CoinBean();
                        bean.initBean(eventBean);
                        break;
                    case BaseApi.COIN_SPEND:
                        type = BaseApi.COIN_SPEND;
                        bean = new CoinBean();
                        bean.initBean(eventBean);
                        break;
                    case 15:
                        type = 15;
                        bean = new CoinBean();
                        bean.initBean(eventBean);
                        break;
                    case BaseApi.ITEM_PURCHASE:
                        type = BaseApi.ITEM_PURCHASE;
                        bean = new ItemBean();
                        bean.initBean(eventBean);
                        break;
                    case BaseApi.ITEM_ACQUIRE:
                        type = BaseApi.ITEM_ACQUIRE;
                        bean = new ItemBean();
                        bean.initBean(eventBean);
                        break;
                    case BaseApi.ITEM_CONSUME:
                        type = BaseApi.ITEM_CONSUME;
                        bean = new ItemBean();
                        bean.initBean(eventBean);
                        break;
                    case BaseApi.CYCLE:
                        type = BaseApi.CYCLE;
                        bean = new CycleBean();
                        bean.initBean(eventBean);
                        break;
                    case BaseApi.PING:
                        type = BaseApi.PING;
                        bean = new PingServerBean();
                        bean.initBean(eventBean);
                        break;
                    case BaseApi.GAEA_LOGIN:
                        type = BaseApi.GAEA_LOGIN;
                        bean = new GATALoginBean();
                        bean.initBean(eventBean);
                        break;
                    case BaseApi.EVENT_END:
                        type = BaseApi.EVENT_END;
                        bean = new MyEventBean();
                        bean.initBean(eventBean);
                        break;
                    case BaseApi.APP_LIST:
                        type = BaseApi.APP_LIST;
                        bean = new AppListBean();
                        bean.initBean(eventBean);
                        break;
                    case BaseApi.DEVICE_TOKEN:
                        type = BaseApi.DEVICE_TOKEN;
                        bean = new DeviceTokenBean();
                        bean.initBean(eventBean);
                        break;
                    case BaseApi.PUSH_RECEIVED:
                        type = BaseApi.PUSH_RECEIVED;
                        bean = new PushMessageOpenBean();
                        bean.initBean(eventBean);
                        break;
                    case BaseApi.PUSH_OPENED:
                        type = BaseApi.PUSH_OPENED;
                        bean = new PushMessageOpenBean();
                        bean.initBean(eventBean);
                        break;
                    case BaseApi.ERROR:
                        type = BaseApi.ERROR;
                        bean = new ErrBean();
                        bean.initBean(eventBean);
                        break;
                    case BaseApi.FILE_UPLOAD:
                        type = BaseApi.FILE_UPLOAD;
                        bean = new FileUploadBean();
                        bean.initBean(eventBean);
                        break;


                    default:
                        break;
                }

                // dataType is added after the bean's own JSON is parsed, and signing runs last so
                // the signature also covers dataType.
                if (bean != null) {
                    json = new JSONObject(bean.getjson());
                    json.put("dataType", type);
                    signJson(json);
                    jsonArray.put(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // On a JSON error the bean's raw JSON is sent on its own as a quoted string inside
                // a wrapper object, with a plain handler whose result is not used, and the loop
                // goes on with the next event.
                RequestParams params = new RequestParams();
                params.put("content", "{\"dataType\":400,\"content\":" + JSONObject.quote(bean.getjson()) + "}");
                post(GATAConstant.getEventUrl(), params, new HCKHttpResponseHandler());
            }
        }
        // The whole input list, not just this batch, is passed on so onSuccess can delete the
        // batch and continue with the rest.
        postEventJson(beans, jsonArray.toString());
    }

    /**
     * Posts the batch as the content parameter; only the success callback touches the database, so
     * a failed post leaves every event stored for a later attempt.
     */
    private void postEventJson(final List<GATAEventBean> beans, final String json) {
        RequestParams params = new RequestParams();
        params.put("content", json);
        LogUtil.error(GATAConstant.getEventUrl());
        LogUtil.error(json);
        post(GATAConstant.getEventUrl(), params, new HCKHttpResponseHandler() {
            // Set once onSuccess has posted the next batch, whose own onFinish clears uploading.
            private boolean nextBatch = false;

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.error("postJson err ---->: " + error.toString());
                LogUtil.info("postJson err : " + content);
            }

            @Override
            public void onFinish(String entity) {
                // Runs after success or failure, so the flag is cleared even when nothing was
                // deleted; while a next batch is in flight it stays set.
                super.onFinish(entity);
                if (!nextBatch) {
                    uploading = false;
                }
                LogUtil.info("postJson onFinish");
            }

            @Override
            public void onSuccess(int statuCode, String content) {
                List<GATAEventBean> eventBeans = new ArrayList<>();

                // Rebuilds the batch as the first postLimit events (or all of them, if fewer),
                // matching the loop in uploadEvents; for example, 25 events with a limit of 20
                // delete the first 20.
                if (beans.size() >= postLimit) {
                    eventBeans.addAll(beans.subList(0, postLimit));
                } else {
                    eventBeans.addAll(beans);
                }

                if (eventDb == null) {
                    eventDb = EventStore.getInstance(context);
                }

                // Deletes from the store first, then from the in-memory list, so the recursive
                // call below sees only unsent events.
                eventDb.deleteEvents(eventBeans);
                beans.removeAll(eventBeans);
                LogUtil.info("postJson : " + json);

                // Next batch posts from this callback; only the last batch's onFinish clears
                // uploading.
                if (beans.size() > 0) {
                    uploadEvents(beans);
                    nextBatch = true;
                }
                super.onSuccess(statuCode, content);
            }
        });
    }

    // The "sign" field carries the key; it is replaced by the signature over the sorted key/value pairs
    private void signJson(JSONObject json) throws JSONException {
        // Example: with sign "k" and fields b=2 and a=1, the signed text is "ka1b2"; the key and
        // that text go to SignUtil.sign, and the uppercased result replaces the key under sign.
        String signKey = json.optString("sign");
        // The key is removed before the field names are collected, so it is not signed as a field.
        json.remove("sign");
        Iterator<String> iter = json.keys();
        ArrayList<String> key = new ArrayList<String>();
        while (iter.hasNext()) {
            key.add(iter.next());
        }
        Collections.sort(key);
        StringBuffer buffer = new StringBuffer(signKey);
        for (int i = 0; i < key.size(); i++) {
            String keyStr = key.get(i);
            String value = json.optString(keyStr);
            buffer.append(keyStr).append(value);
        }
        json.put("sign", SignUtil.sign(signKey, buffer.toString()).toUpperCase());
    }

    /**
     * Uploads stored events of one type, up to count as understood by EventStore.queryEvents. A
     * type on the block list ends the task at once and clears uploading, since this task set it
     * and no post will follow.
     */
    private void saveEvent(Context context, int eventType, int count) {
        EventStore eventStore = EventStore.getInstance(context);
        boolean blocked = false;
        ArrayList<Integer> blockDataTypes = ConfigBean.getInstance().getBlockDataType();
        if (blockDataTypes != null && blockDataTypes.size() > 0) {
            for (int i = 0; i < blockDataTypes.size(); i++) {
                // The Integer is unboxed for the comparison with the int, so values compare by
                // number.
                if (blockDataTypes.get(i) == eventType) {
                    blocked = true;
                    break;
                }
            }
        }

        if (blocked) {
            uploading = false;
            return;
        }

        List<GATAEventBean> eventBeans = eventStore.queryEvents(eventType, count);
        // Runs on the calling UploadTask's thread, which already holds the upload slot.
        getInstance().uploadEvents(eventBeans);
    }

    /**
     * Stores the context and opens EventStore before starting the loop; a second call while the
     * loop runs only refreshes these and logs.
     */
    public void startUpload(Context context) {

        LogUtil.info("start upload server");
        this.context = context;
        eventDb = EventStore.getInstance(this.context);
        Runnable runner = new Runnable() {

            @Override
            public void run() {
                // Sleeps first, so the first full upload happens one interval after start; an
                // interrupt only cuts the current sleep short.
                while (uploadEnabled) {
                    try {
                        LogUtil.info("upload interval : " + ConfigBean.getInstance().getUploadAllInterval());
                        Thread.sleep(ConfigBean.getInstance().getUploadAllInterval());
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                    // uploadAll only queues a task, so the loop does not wait for the upload, and
                    // the next sleep starts right away.
                    uploadAll();
                }
                running = false;
            }
        };

        if (!running) {
            running = true;
            TaskExecutor.getInstance().execute(runner);
        } else {
            LogUtil.info("upload server is running");
        }
    }

    /**
     * The count of -1 is passed through unchanged to EventStore.queryEvents.
     */
    public void queueSaveEvent(final Context context, final int eventType) {
        queueSaveTask(context, eventType, -1);
    }

    /**
     * Each call queues its own task; tasks then take turns through the uploading flag.
     */
    public void queueSaveTask(final Context context, final int eventType, final int count) {
        TaskExecutor.getInstance().execute(new UploadTask(context, eventType, count));
    }

    /**
     * The no-argument form uploads everything stored; the other form uploads one data type, using
     * the context it was given.
     */
    private class UploadTask implements Runnable {
        private Context context;
        private int dataType = -1;
        private int count = -1;
        private boolean uploadAllFlag = true;

        public UploadTask() {
            this.uploadAllFlag = true;
        }

        public UploadTask(Context context, int eventType, int count) {
            this.uploadAllFlag = false;
            this.context = context;
            this.dataType = eventType;
            this.count = count;


        }

        @Override
        public void run() {

            int invokeTime = 0;
            // Wait up to about ten seconds for a running upload to finish; the lock makes the check
            // and the set one step for the tasks.
            synchronized (UploadTask.class) {
                // Example: if uploading stays true, the loop sleeps 11 times (invokeTime 0 through
                // 10) and then sets the flag anyway. Other tasks block on the lock meanwhile and
                // start their own wait only after this one proceeds.
                while (uploading && invokeTime <= 10) {
                    invokeTime++;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                uploading = true;
            }
            if (uploadAllFlag) {
                uploadStoredEvents();
            } else {
                saveEvent(context, dataType, count);
            }
        }
    }

    /**
     * Reads every stored event, removes the blocked types from the result, and sends what is left
     * through the batch chain; uploadEvents clears uploading if nothing remains.
     */
    private void uploadStoredEvents() {

        List<GATAEventBean> beans = new ArrayList<>();
        beans.clear();

        ArrayList<Integer> blockedTypes = ConfigBean.getInstance().getBlockDataType();
        // context comes from startUpload; eventDb is normally already open from there.
        if (eventDb == null) {
            eventDb = EventStore.getInstance(context);
        }

        List<GATAEventBean> bean;
        // With a block list its types are left out, as in saveEvent.
        if (blockedTypes == null || blockedTypes.size() == 0) {
            bean = eventDb.queryAll();
        } else {
            bean = eventDb.queryAll();
            for (Iterator<GATAEventBean> it = bean.iterator(); it.hasNext(); ) {
                if (blockedTypes.contains(it.next().getDataType())) {
                    it.remove();
                }
            }
        }
        if (bean != null) {
            beans.addAll(bean);

        }

        uploadEvents(beans);
    }

    /**
     * Synchronized, so the lazy client creation happens once. A null url drops the request with no
     * callbacks at all, so no onFinish runs to clear uploading.
     */
    public synchronized void post(String url, RequestParams params, HCKHttpResponseHandler httpResponseHandler) {
        if (url != null) {
            if (httpClient == null) {
                httpClient = new HCKHttpClient();
            }
            httpClient.post(url, params, httpResponseHandler);
        }
    }

    /**
     * Posts the file with the app id to the file-upload URL. On a 200 reply with code 0, the
     * server's filename is saved under fileName, stored FILE_UPLOAD events are queued, and the
     * callback runs on the UI thread. Every callback is posted through context cast to Activity.
     */
    @Deprecated
    public void uploadFile(final String filePath, final String fileName, final UploadCallback callback) {
        try {
            RequestParams requestParams = new RequestParams();
            requestParams.put("appId", GATAGameInfo.getAppId(context));
            // A file that cannot be opened throws FileNotFoundException here, which is reported
            // through onFileNotFound instead of posting.
            requestParams.put("file", new File(filePath));
            post(GATAConstant.getFileUploadUrl(), requestParams, new HCKHttpResponseHandler() {

                @Override
                public void onFailure(final Throwable error, final String content) {
                    super.onFailure(error, content);
                    LogUtil.info("post file err : " + content);
                    if (callback != null) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                callback.onFailure(error, content);
                            }
                        });
                    }
                }

                @Override
                public void onFinish(String entity) {
                    super.onFinish(entity);
                    LogUtil.info("post file onFinish");
                }

                @Override
                public void onSuccess(final int statuCode, final String content) {
                    super.onSuccess(statuCode, content);
                    LogUtil.info("post file onSuccess");
                    // Non-200 replies with a callback go to the else branch as failures; on this
                    // path an empty body reaches no callback.
                    if (statuCode == 200 || callback == null) {
                        if (!StringUtil.isEmpty(content)) {
                            try {
                                JSONObject json = new JSONObject(content);
                                if (json.optInt("code") == 0) {
                                    // Saving the name and queueing the upload happen only when a
                                    // callback was given.
                                    if (callback != null) {
                                        FileSaver fileSaver = new FileSaver();
                                        fileSaver.saveFile(context, fileName, json.getString("filename"));
                                        // Queues upload of stored FILE_UPLOAD events once the server
                                        // filename is saved.
                                        queueSaveEvent(context, BaseApi.FILE_UPLOAD);
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            public void run() {
                                                callback.onSuccess(statuCode, content);
                                            }
                                        });
                                    }
                                } else {
                                    if (callback != null) {
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            public void run() {
                                                callback.onFailure(new Exception(content), content);
                                            }
                                        });
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (callback != null) {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        public void run() {
                                            callback.onFailure(e, content);
                                        }
                                    });
                                }
                            }
                        }
                    } else {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                callback.onFailure(new Exception(content), content);
                            }
                        });
                    }
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (callback != null) {
                ((Activity) this.context).runOnUiThread(new Runnable() {
                    public void run() {
                        callback.onFileNotFound();
                    }
                });
            }
        }
    }

    /**
     * 暂停上传服务
     */
    public void stopUpload() {
        LogUtil.info("stop upload server");
        // The loop notices only at its next check, after the current sleep and uploadAll; tasks
        // already queued still run.
        uploadEnabled = false;
    }

    /**
     * 恢复上传
     */
    public void resumeUpload() {
        // If the loop has already exited, this does not restart it; startUpload must be called
        // again, which works because the loop reset running on exit.
        uploadEnabled = true;
    }

    public void uploadAll() {
        LogUtil.info("uploadAll");
        // Queues a no-argument UploadTask, which waits for the upload slot and then sends all
        // stored events of unblocked types.
        TaskExecutor.getInstance().execute(new UploadTask());
    }


}
