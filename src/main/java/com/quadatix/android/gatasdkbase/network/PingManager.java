/*
 * Drives a repeating latency probe from a timer. Each tick checks that the current user has an
 * account id and a server id, then either fetches that server's host list over HTTP or, once a
 * list is cached in ipList, probes every host on a background task. The fetch callback stores the
 * list and starts the first probe itself, so later ticks reuse the cached list without asking
 * again. Probe rounds are serialized by the pinging flag, and each result becomes a stored event
 * that the upload side sends later. getInstance must run first, since it also creates the HTTP
 * client used by sendGet.
 */
package com.quadatix.android.gatasdkbase.network;

import android.content.Context;

import com.quadatix.android.gatasdkbase.GATAConstant;
import com.quadatix.android.gatasdkbase.api.BaseApi;
import com.quadatix.android.gatasdkbase.bean.ConfigBean;
import com.quadatix.android.gatasdkbase.bean.GATAEventBean;
import com.quadatix.android.gatasdkbase.bean.GATAUserBean;
import com.quadatix.android.gatasdkbase.db.EventBeanFiller;
import com.quadatix.android.gatasdkbase.db.EventStore;
import com.quadatix.android.gatasdkbase.util.LogUtil;
import com.quadatix.android.gatasdkbase.util.StringUtil;
import com.quadatix.android.gatasdkbase.util.TaskExecutor;
import com.quadatix.android.gatasdkbase.util.game.GameConfig;
import com.quadatix.android.gatasdkbase.util.game.GATAGameInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadatix.android.http.HCKHttpClient;
import com.quadatix.android.http.HCKHttpResponseHandler;
import com.quadatix.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that periodically measures connect-and-first-byte times to a server-supplied host list
 * and stores each round as a BaseApi.PING event.
 */
public class PingManager {
    /**
     * Created together with the instance in getInstance; sendGet relies on it being set, which
     * only happens there.
     */
    private static HCKHttpClient httpClient;
    /**
     * True from the moment a round is handed to the executor until its runnable finishes; volatile
     * so the worker thread's reset is seen by the next pingServers call.
     */
    private volatile boolean pinging = false;
    private static PingManager instance;
    /**
     * Cached host list from the last successful fetch; it stays null or empty until then, which
     * makes each timer tick request it again.
     */
    private volatile ArrayList<String> ipList;
    /**
     * Kept so stopPing can cancel it; each startPing call replaces it with a new Timer, so only
     * the newest one can be stopped.
     */
    private Timer pingTimer;

    /**
     * Synchronized, so two threads entering together get the same instance and client.
     */
    public static synchronized PingManager getInstance() {
        if (instance == null) {
            instance = new PingManager();
            httpClient = new HCKHttpClient();
        }
        return instance;
    }

    /**
     * Records a round only when a user with an account id is known; otherwise the result is
     * dropped. The event gets base, account and state info before the time and round string are
     * set, and is then handed to EventStore, where UploadManager later reads it.
     */
    private void savePingResult(Context context, String result) {
        GATAUserBean userBean = GameConfig.getInstance().getUser();
        if (userBean == null || StringUtil.isEmpty(userBean.getAccountId())) {
            return;
        }

        EventStore eventStore = EventStore.getInstance(context);
        GATAEventBean eventBean = new GATAEventBean();
        eventBean.setDataType(BaseApi.PING);
        eventBean = EventBeanFiller.fillBaseInfo(context, eventBean);
        eventBean = EventBeanFiller.fillAccount(context, eventBean);
        eventBean = EventBeanFiller.fillState(context, eventBean);
        eventBean.setBeginTime(System.currentTimeMillis());
        eventBean.setNetStatus(result);
        eventStore.save(eventBean);
    }


    /**
     * Does nothing when the configured interval is -1; otherwise the first tick runs at once
     * (delay 0) and then repeats every interval milliseconds.
     */
    public void startPing(final Context context) {
        LogUtil.info("start ping server ");
        if (ConfigBean.getInstance().getNetPingInterval() != -1) {
            pingTimer = new Timer();
            pingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    GATAUserBean userBean = GameConfig.getInstance().getUser();
                    // A tick is skipped until a user with both account and server id exists, since
                    // the host list is requested per server.
                    if (userBean == null || StringUtil.isEmpty(userBean.getAccountId()) || StringUtil.isEmpty(userBean.getServerId())) {
                        return;
                    }

                    // Only an empty cache triggers a fetch; the fetch callback runs the first
                    // probe itself, so this branch never probes on the same tick.
                    if (ipList == null || ipList.size() == 0) {
                        requestIpList(context, userBean.getServerId());
                    } else {
                        pingServers(context, ipList);
                    }

                }
            }, 0, ConfigBean.getInstance().getNetPingInterval());
        }


    }

    /**
     * Builds the query from the app id and the server id (null is sent as empty) and, unless
     * pinging is disabled by an interval of -1, asks the host-list URL asynchronously.
     */
    public void requestIpList(final Context context, String serverId) {

        RequestParams params = new RequestParams();
        params.put("appId", GATAGameInfo.getAppId(context));
        params.put("serverId", serverId == null ? "" : serverId);
        if (ConfigBean.getInstance().getNetPingInterval() != -1) {
                sendGet(GATAConstant.getIpListUrl(), params, new HCKHttpResponseHandler() {

                    @Override
                    public void onFailure(Throwable error, String content) {
                        LogUtil.info("getIpList failed!");
                        super.onFailure(error, content);
                    }

                    @Override
                    public void onFinish(String entity) {
                        super.onFinish(entity);
                        LogUtil.info("ipList onFinish");
                    }

                    @Override
                    public void onSuccess(int statuCode, String content) {
                        super.onSuccess(statuCode, content);
                        // Only HTTP 200 with a body whose code is 0 replaces ipList with the data
                        // array; otherwise, or on a JSON error, the existing list stays and, if it
                        // is non-empty, is still probed below.
                        if (statuCode == 200) {
                            LogUtil.info("getIpList onFinish:\n" + content);

                            try {
                                JSONObject jsonObj = new JSONObject(content);
                                int code = jsonObj.getInt("code");
                                if (code == 0) {
                                    JSONArray jsonArray = jsonObj.getJSONArray("data");

                                    // The Gson result is null if data holds a JSON null.
                                    Gson gson = new Gson();
                                    ipList = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<String>>() {
                                    }.getType());

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (ipList != null && ipList.size() > 0) {
                                pingServers(context, ipList);
                            }
                        }
                    }
                });
            }

    }

    /**
     * The runnable walks the list it was given rather than ipList. Example for two hosts where the
     * second fails every attempt: "a:12,15,11;b:-1,-1,-1".
     */
    public synchronized void pingServers(final Context context, final ArrayList<String> list) {

        Runnable runner = new Runnable() {

            @Override
            public void run() {
                LogUtil.info("ping server start");
                StringBuffer sb = new StringBuffer();
                LogUtil.info("ip list size:" + list.size());

                // Three attempts per host on port 80; each records the response time in ms or -1
                for (int i = 0; i < list.size(); i++) {
                    String ip = list.get(i);
                    StringBuffer singleSB = new StringBuffer(ip + ":");
                    for (int j = 0; j < 3; j++) {
                        try (Socket socket = new Socket()) {
                            // The same timeout covers the connect and the read below.
                            socket.connect(new InetSocketAddress(ip, 80), ConfigBean.getInstance().getNetPingTimeout());
                            socket.setSoTimeout(ConfigBean.getInstance().getNetPingTimeout());
                            // Timing starts after connect returns, so each figure is the time from
                            // sending the request to reading the first byte.
                            long startConnectTime = System.currentTimeMillis();
                            OutputStream os = socket.getOutputStream();
                            os.write(("GET / HTTP/1.1\n" +
                                    "Host:192.168.0.0:80\n\n").getBytes("gbk"));
                            os.flush();
                            BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                            // read returns -1 at end of stream, so a connection that closes
                            // without data counts as a failed attempt; a read timeout throws and
                            // is also recorded as -1.
                            if (br.read() > 0) {
                                singleSB.append((System.currentTimeMillis() - startConnectTime) + ",");
                            } else {
                                singleSB.append("-1,");
                            }
                        } catch (Exception e) {
                            singleSB.append("-1,");
                            e.printStackTrace();
                        }
                    }

                    // Drops the trailing comma after this host's three values and closes the host
                    // entry with a semicolon.
                    sb.append(singleSB.substring(0, singleSB.length() - 1) + ";");
                }

                // An empty list leaves sb empty, so nothing is saved; otherwise the final
                // semicolon is cut off.
                if (sb.length() > 1) {
                    savePingResult(context, sb.substring(0, sb.length() - 1));
                }

                // Reset on the worker thread at the end of the round, so the next timer tick may
                // start another.
                pinging = false;
            }
        };

        // Skips the round when one is already running instead of queueing it; the flag is set here,
        // under the lock, so a round that is just starting is seen too.
        if (!pinging) {
            pinging = true;
            TaskExecutor.getInstance().execute(runner);
        }

    }


    /**
     * Requires getInstance to have created httpClient; the handler's callbacks are driven by that
     * client.
     */
    public void sendGet(String url, RequestParams params, HCKHttpResponseHandler httpResponseHandler) {
        httpClient.get(url, params, httpResponseHandler);
    }


    /**
     * Cancels future ticks only; a round already handed to the executor or a pending host-list
     * request still completes.
     */
    public void stopPing() {
        if (pingTimer != null) {
            pingTimer.cancel();
            pingTimer = null;
        }
    }
}
