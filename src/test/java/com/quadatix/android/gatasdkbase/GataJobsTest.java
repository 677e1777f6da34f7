package com.quadatix.android.gatasdkbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quadatix.android.gatasdkbase.bean.ConfigBean;
import com.quadatix.android.gatasdkbase.model.TaskType;
import com.quadatix.android.gatasdkbase.network.UploadManager;
import com.quadatix.android.gatasdkbase.util.PrefUtil;
import com.quadatix.android.gatasdkbase.util.callback.UploadCallback;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/** One test per analytics call of the game: the game's call, then the entry at the server. */
public class GataJobsTest extends GataTestBase {

    @Test
    public void initReportsLoginAndDevice_installsCrashHandler_followsTheGame() throws Exception {
        // Uses initContext with false instead of init(). The resulting data type 1 entry carries
        // the app id, country, SDK version, package name and device fields.
        GATAAgent.initContext(activity, GATAConstant.GATACountry.CHINA, false);
        JSONObject login = arrived(1, e -> true);
        assertEquals(APP_ID, login.getString("appId"));
        assertEquals("CHINA", login.getString("country"));
        assertEquals("3.8.0", login.getString("sdkVersion"));
        assertEquals(activity.getPackageName(), login.getString("packageName"));
        assertTrue(login.has("deviceModel") && login.has("initTime") && login.has("netType"));
        // A data type 30 entry lists the installed apps, and the game's own package must be among
        // them.
        arrived(30, e -> e.optString("appList").contains(activity.getPackageName()));
        // Init installs the SDK's handler as the default uncaught exception handler; the base
        // class restores the previous one after each test.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        resume();
        arrived(0, e -> e.optString("appId").equals(APP_ID));
    }

    @Test
    public void aDestroyedGameActivityIsNotKept() throws Exception {
        init();
        arrived(1, e -> true);
        arrived(30, e -> true);
        // Only a weak reference to the activity is kept. Once the test drops game and activity
        // below, only something reachable from the SDK could still hold it.
        WeakReference<Activity> destroyed = new WeakReference<>(activity);
        game.destroy();
        // Destroying the game makes a data type 19 entry; waiting for it lets the destroy handling
        // finish before collection starts.
        arrived(19, e -> true);
        game = null;
        activity = null;
        long end = System.currentTimeMillis() + 20000;
        // Collection is requested every 50 ms for up to 20 seconds; the test fails if the activity
        // is still reachable after that.
        while (destroyed.get() != null && System.currentTimeMillis() < end) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(destroyed.get());
    }

    @Test
    public void customEvents() throws Exception {
        init();
        GATAAgent.setEvent("open_shop");
        GATAAgent.setEvent("level_up", "5");
        HashMap<String, String> kvs = new HashMap<>();
        kvs.put("item", "sword");
        GATAAgent.setEvent("buy", kvs);
        GATAAgent.beginEvent("fight");
        // The 50 ms sleep between beginEvent and endEvent sets the least duration the fight entry
        // may report.
        Thread.sleep(50);
        GATAAgent.endEvent("fight", kvs);
        arrived(10, e -> e.optString("eventId").equals("open_shop"));
        arrived(10, e -> e.optString("eventId").equals("level_up") && e.optString("eventValue").equals("5"));
        arrived(10, e -> e.optString("eventId").equals("buy") && e.optString("kvs").equals("{\"item\":\"sword\"}"));
        JSONObject fight = arrived(22, e -> e.optString("eventId").equals("fight"));
        assertTrue(fight.getLong("duration") >= 50);
    }

    @Test
    public void roleEvents() throws Exception {
        init();
        GATAAgent.gaeaLogin("gaea-16");
        arrived(21, e -> e.optString("gaeaId").equals("gaea-16"));
        GATAAgent.roleLogin("acc-16", "s16", 3);
        arrived(1, e -> e.optString("accountId").equals("acc-16") && e.optInt("level") == 3);
        // The level set after roleLogin, 4 rather than 3, is the one carried by the data type 19
        // entry sent at roleLogout.
        GATAAgent.setLevel(4);
        GATAAgent.roleLogout();
        JSONObject cycle = arrived(19, e -> e.optString("accountId").equals("acc-16"));
        assertEquals(4, cycle.getInt("level"));
        assertTrue(cycle.has("onlineTime") && cycle.has("foregroundTime"));
        // a new role has no level until roleLogin or setLevel gives one
        GATAAgent.roleCreate("new-16", "s16");
        JSONObject create = arrived(6, e -> e.optString("accountId").equals("new-16") && e.optString("serverId").equals("s16"));
        assertFalse(create.toString(), create.has("level"));
    }

    @Test
    public void push() throws Exception {
        init();
        GATAAgent.registDeviceToken("token-17");
        GATAAgent.receivePushMessage("gift ready");
        GATAAgent.openPushMessage("gift opened");
        arrived(100, e -> e.optString("deviceToken").equals("token-17"));
        arrived(101, e -> e.optString("pushMessage").equals("gift ready"));
        arrived(102, e -> e.optString("pushMessage").equals("gift opened"));
    }

    @Test
    public void legacyTasksItemsCoins() throws Exception {
        init();
        LegacyEventApi.finishTask("t1", 7);
        LegacyEventApi.finishTaskWithType("t2", TaskType.FAIL);
        LegacyEventApi.finishTaskWithResult("t3", "boss", 2);
        LegacyEventApi.recordItemPurchase("gem", "shop", 2, 30, "CNY", "order-18", 1);
        LegacyEventApi.recordItemAcquire("potion", "drop", 3, "quest", 0);
        LegacyEventApi.recordItemConsume("potion", "drop", 1, "fight", 5);
        LegacyEventApi.recordCoinGain("gold", "coin", 100, 150);
        LegacyEventApi.recordCoinSpend("gold", "coin", 40, 110);
        arrived(4, e -> e.optString("taskId").equals("t1") && e.optInt("taskResult") == 7);
        arrived(4, e -> e.optString("taskId").equals("t2") && e.optInt("taskResult") == TaskType.FAIL.ordinal());
        // For finishTaskWithResult called with 2, the entry carries taskResult 1, while
        // finishTaskWithType sends the enum's ordinal.
        arrived(5, e -> e.optString("taskName").equals("boss") && e.optInt("taskResult") == 1);
        arrived(16, e -> e.optString("orderId").equals("order-18") && e.optInt("itemCount") == 2 && e.optInt("unitPrice") == 30);
        arrived(17, e -> e.optString("itemId").equals("potion") && e.optInt("itemCount") == 3);
        // The last argument of recordItemConsume, 5, arrives as coinSpent, and the reason fight
        // arrives as eventType.
        arrived(18, e -> e.optString("eventType").equals("fight") && e.optInt("coinSpent") == 5);
        // Gain and spend each send the amount as coinCount and the balance after it as coinLeft.
        arrived(13, e -> e.optLong("coinCount") == 100 && e.optLong("coinLeft") == 150);
        arrived(14, e -> e.optLong("coinCount") == 40 && e.optLong("coinLeft") == 110);
    }

    @Test
    public void crashRecordedAsEvent() throws Exception {
        init();
        resume();
        // The exception escapes this thread uncaught, so the SDK's default handler records it. The
        // data type 400 entry holds both the message and the exception class name.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom-19");
        });
        crashing.start();
        crashing.join();
        JSONObject err = arrived(400, e -> e.optString("error").contains("boom-19"));
        assertTrue(err.getString("error").contains("IllegalStateException"));
    }

    @Test
    public void lifecycleDrivesReports() throws Exception {
        init();
        GATAAgent.roleLogin("acc-20", "s20", 9);
        resume();
        arrived(0, e -> e.optString("accountId").equals("acc-20"));
        // After at least 100 ms in the foreground, pause and stop make a data type 19 entry whose
        // foregroundTime is at least 100.
        Thread.sleep(100);
        game.pause().stop();
        JSONObject stop = arrived(19, e -> e.optString("accountId").equals("acc-20"));
        assertTrue(stop.getLong("foregroundTime") >= 100);
        game.destroy();
        // Destroy makes a second data type 19 entry for the same account, told apart from the
        // first by identity, and clears the stored account id.
        arrived(19, e -> e != stop && e.optString("accountId").equals("acc-20"));
        assertNull(PrefUtil.getAccountId(activity));
    }

    @Test
    public void uploadFileAndItsRecord() throws Exception {
        init();
        resume();
        File save = new File(activity.getCacheDir(), "save.dat");
        Files.write(save.toPath(), "score=42".getBytes(StandardCharsets.UTF_8));
        AtomicReference<String> answer = new AtomicReference<>();
        UploadManager.getInstance().uploadFile(save.getPath(), "save.dat", new UploadCallback() {
            public void onSuccess(int statusCode, String content) { answer.set(content); }
            public void onFailure(Throwable error, String content) { answer.set("failure " + error); }
            public void onFileNotFound() { answer.set("not found"); }
        });
        // await runs the main looper until any of the three callbacks has set an answer.
        await(() -> answer.get() != null);
        // On success the answer is JSON whose filename is the name the server stored the bytes
        // under. The data type 401 entry must link the local name save.dat to that name.
        String stored = new JSONObject(answer.get()).getString("filename");
        assertEquals("score=42", new String(server.files().get(stored), StandardCharsets.UTF_8));
        arrived(401, e -> e.optString("fileName").equals("save.dat") && e.optString("serverFileName").equals(stored));
    }

    @Test
    public void pingMeasuresTheServersOfTheIpList() throws Exception {
        // PingManager pings port 80: answer there on 127.0.0.1, a byte to each connection
        try (ServerSocket http = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"))) {
            // Each connection gets one byte at once; the 2 s read timeout stops a client that
            // never closes from blocking this loop.
            Thread answering = new Thread(() -> {
                while (!http.isClosed()) {
                    try (Socket s = http.accept()) {
                        s.setSoTimeout(2000);
                        s.getOutputStream().write('H');
                        // read the request to its end, so that closing sends no reset
                        while (s.getInputStream().read() != -1) { }
                    } catch (IOException e) {
                        // Closing the server socket makes accept throw, which ends the thread; an
                        // error on a single connection only skips that connection.
                        if (http.isClosed()) return;
                    }
                }
            });
            answering.setDaemon(true);
            answering.start();
            ConfigBean.getInstance().setNetPingTimeout(300);
            init();
            GATAAgent.roleLogin("acc-22", "s22", 1);
            resume();
            JSONObject ping = arrived(20, e -> e.optString("accountId").equals("acc-22"));
            // Before pinging, the job asks the server for the IP list of the app and role server,
            // APP_ID/s22.
            assertTrue(server.ipListRequests().contains(APP_ID + "/s22"));
            String status = ping.getString("netStatus");
            assertTrue(status, status.matches("127\\.0\\.0\\.1:\\d+,\\d+,\\d+(;.*)?"));
        }
    }

    @Test
    public void aHostThatNeverAnswersEndsItsRoundAsFailed() throws Exception {
        // port 80 on 127.0.0.1 takes the connections and never answers
        try (ServerSocket silent = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"))) {
            ConfigBean.getInstance().setNetPingTimeout(300);
            init();
            GATAAgent.roleLogin("acc-22s", "s22", 1);
            resume();
            JSONObject ping = arrived(20, e -> e.optString("accountId").equals("acc-22s"));
            String status = ping.getString("netStatus");
            // Connections wait in the socket backlog and are never accepted or answered, so after
            // the 300 ms timeout all three values read -1.
            assertTrue(status, status.startsWith("127.0.0.1:-1,-1,-1"));
        }
    }
}
