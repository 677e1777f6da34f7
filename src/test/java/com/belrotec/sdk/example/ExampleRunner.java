package com.belrotec.sdk.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrotec.sdk.server.SdkServer;
import com.belrotec.sdk.tools.Helper;
import com.quadatix.android.server.GataServer;

import org.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/**
 * Starts the example game the way a device would: the backend stand-in first, belrotec.base.url
 * pointed at it, then GameActivity under Robolectric. Prints the init callback and the screen that
 * login opens. Left out of the plain test run (surefire excludes example/); run it with
 * mvn -B -o test -Dtest=ExampleRunner -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {
	private static SdkServer server;
	private static GataServer gata;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new SdkServer().start();
		// The properties are set before GameActivity is built, so the SDK and analytics use these
		// servers.
		System.setProperty("belrotec.base.url", server.baseUrl());
		// ANALYTICS: the analytics stand-in, for the app id of the manifest (also its sign key).
		gata = new GataServer("gata-demo-app").start();
		System.setProperty("gata.base.url", gata.baseUrl());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		gata.stop();
	}

	@Test
	public void runGame() throws Exception {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// This await does not fail on timeout. A missing init shows as null in the print and then
		// fails the assert.
		await(() -> game.initCode != null);
		System.out.println("init callback: " + game.initCode + " " + game.initMsg);
		assertEquals(Integer.valueOf(1), game.initCode);
		// ANALYTICS: initGATA's reports (init 30, login 1) at the analytics stand-in.
		System.out.println("analytics init: " + brief(gata.awaitEvent(30, e -> true, 15000)));
		System.out.println("analytics login: " + brief(gata.awaitEvent(1, e -> true, 15000)));

		game.loginBtn.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(game).getNextStartedActivity();
		assertNotNull("login opened no screen", next);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(cls, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("login opens: " + cls.getName());
		print(screen.getWindow().getDecorView(), "  ");

		// ANALYTICS: a user logs in; the game's roleLogin with the SDK's uid reaches the analytics stand-in.
		server.addUser("player01", "pass123");
		((TextView) screen.findViewById(Helper.getResId(screen, "igw_login_account"))).setText("player01");
		((TextView) screen.findViewById(Helper.getResId(screen, "igw_login_pass"))).setText("pass123");
		screen.findViewById(Helper.getResId(screen, "igw_login_login")).performClick();
		// game.uid stays -1 until the login callback.
		await(() -> game.uid != -1);
		String uid = String.valueOf(game.uid);
		// The match is on the SDK's uid as accountId, so the login event seen after init is not
		// taken again.
		JSONObject roleLogin = gata.awaitEvent(1, e -> uid.equals(e.optString("accountId")), 15000);
		System.out.println("analytics role login: " + brief(roleLogin));
		assertNotNull("role login did not reach the analytics stand-in", roleLogin);
	}

	/** ANALYTICS: an entry of the analytics stand-in in brief. */
	private static String brief(JSONObject e) {
		// Absent fields show as "-".
		return e == null ? "none" : "dataType " + e.optInt("dataType") + ", appId " + e.optString("appId")
				+ ", accountId " + e.optString("accountId", "-") + ", serverId " + e.optString("serverId", "-")
				+ ", level " + e.optString("level", "-");
	}

	/** Prints the shown views of the screen: type, id name and text. */
	private static void print(View v, String indent) {
		// A hidden view is skipped together with all its children.
		if (!v.isShown()) return;
		// Views without an id (0 or below) get no name.
		String id = v.getId() > 0 ? idName(v) : "";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		// A view with neither id nor text is not printed, but its children still are.
		if (!id.isEmpty() || !text.isEmpty()) System.out.println(indent + v.getClass().getSimpleName() + " " + id + text);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}

	private static String idName(View v) {
		try {
			// getResourceEntryName throws for ids that are not resources; those print no name.
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return "";
		}
	}

	/** Runs the main looper until the condition holds (HTTP answers arrive from worker threads). */
	static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
