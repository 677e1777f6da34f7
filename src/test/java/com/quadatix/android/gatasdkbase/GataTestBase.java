package com.quadatix.android.gatasdkbase;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.quadatix.android.gatasdkbase.bean.ConfigBean;
import com.quadatix.android.server.GataServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Base of the analytics tests: a game Activity that a test hands to initGATA, and the analytics
 * server stand-in (a fresh one per test, gata.base.url pointed at it).
 * <ul>
 * <li>The SDK keeps its state in static singletons for the whole process; Robolectric makes a new
 * application per test but keeps the statics, so they are emptied before each test.</li>
 * <li>{@code game}/{@code activity}: created, not yet started; {@code init()} calls initGATA with it.</li>
 * <li>{@code arrived(type, match)}: waits for a matching entry of the data type at the server.</li>
 * <li>{@code await(cond)}: runs the main looper until cond holds.</li>
 * <li>{@code resume()}: starts and resumes the game; it is paused at the end, so the upload loop and ping stop.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GataTestBase {
    /** The manifest's my_appId: the app the server serves and the key the entries are signed with. */
    protected static final String APP_ID = "gata-demo-app";
    /**
     * Classes under com.quadatix.android.gatasdkbase whose statics are reset before each test; a
     * class with new static state must be listed here.
     */
    private static final String[] STATEFUL = {"GATAAgent", "CrashHandler", "network.UploadManager",
            "network.PingManager", "network.SessionManager", "network.ForegroundTracker", "db.EventStore",
            "bean.ConfigBean", "util.game.GameConfig", "util.game.GameTimer", "util.game.GATAGameInfo",
            "util.system.DeviceMonitor", "util.system.SystemInfoCollector", "util.system.probe.DeviceStateProbe"};

    protected GataServer server;
    protected ActivityController<Activity> game;
    protected Activity activity;
    private Thread.UncaughtExceptionHandler handlerBefore;
    private boolean resumed;

    @Before
    public void setUpGata() throws Exception {
        for (String name : STATEFUL) {
            for (Field f : Class.forName("com.quadatix.android.gatasdkbase." + name).getDeclaredFields()) {
                int m = f.getModifiers();
                // Only non-final static references and booleans are reset; int, long and other
                // primitives keep their values between tests, and finals are left as they are.
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && (!f.getType().isPrimitive() || f.getType() == boolean.class)) {
                    f.setAccessible(true);
                    f.set(null, f.getType() == boolean.class ? Boolean.FALSE : null);
                }
            }
        }
        // init installs CrashHandler as default handler; the previous one is restored in tearDown.
        handlerBefore = Thread.getDefaultUncaughtExceptionHandler();
        server = new GataServer(APP_ID).start();
        // Set before any init, so every upload of this test goes to this test's server.
        System.setProperty("gata.base.url", server.baseUrl());
        // Created only; start and resume wait for resume().
        game = Robolectric.buildActivity(Activity.class).create();
        activity = game.get();
    }

    @After
    public void tearDownGata() throws Exception {
        // Pausing ends the loop only after its next interval; sleeping past it keeps the loop from
        // posting after the server stops.
        if (resumed) {
            if (activity.isResumed()) game.pause();
            // the upload loop ends after one more interval
            Thread.sleep(ConfigBean.getInstance().getUploadAllInterval() + 300);
        }
        Thread.setDefaultUncaughtExceptionHandler(handlerBefore);
        server.stop();
    }

    /** Starts and resumes the game (start report, upload loop, ping, session); the loop uploads every 300 ms. */
    protected void resume() {
        // Set before start, so the loop begins at 300 ms.
        ConfigBean.getInstance().setUploadAllInterval(300);
        game.start().resume();
        resumed = true;
    }

    protected void init() {
        GATAAgent.initGATA(activity, GATAConstant.GATACountry.CHINA);
    }

    protected JSONObject arrived(int dataType, Predicate<JSONObject> match) throws InterruptedException {
        // Waits up to 20 s; on failure the message lists every entry the server got.
        JSONObject e = server.awaitEvent(dataType, match, 20000);
        assertNotNull("no entry of data type " + dataType + " arrived; got " + server.events(), e);
        return e;
    }

    /**
     * Runs queued main-looper tasks, which Robolectric holds until idled; returns quietly on
     * timeout, so callers check the condition again.
     */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
