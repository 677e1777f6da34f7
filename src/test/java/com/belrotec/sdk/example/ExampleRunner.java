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

	@BeforeClass
	public static void startServer() throws Exception {
		server = new SdkServer().start();
		System.setProperty("belrotec.base.url", server.baseUrl());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void runGame() throws Exception {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		await(() -> game.initCode != null);
		System.out.println("init callback: " + game.initCode + " " + game.initMsg);
		assertEquals(Integer.valueOf(1), game.initCode);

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
	}

	/** Prints the shown views of the screen: type, id name and text. */
	private static void print(View v, String indent) {
		if (!v.isShown()) return;
		String id = v.getId() > 0 ? idName(v) : "";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		if (!id.isEmpty() || !text.isEmpty()) System.out.println(indent + v.getClass().getSimpleName() + " " + id + text);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}

	private static String idName(View v) {
		try {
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
