package com.belrotec.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.belrotec.sdk.activity.LoginActivity;
import com.belrotec.sdk.fragment.LoginFragment;
import com.belrotec.sdk.impl.InitImpl;
import com.belrotec.sdk.impl.LoginImpl;
import com.belrotec.sdk.impl.PassInfoImpl;
import com.belrotec.sdk.impl.PayImpl;
import com.belrotec.sdk.inter.ExitCallBackListener;
import com.belrotec.sdk.inter.PayCallBackListener;
import com.belrotec.sdk.inter.UserCallBackListener;
import com.belrotec.sdk.server.SdkServer;
import com.belrotec.sdk.tools.Helper;
import com.belrotec.sdk.tools.HttpTool;
import com.belrotec.sdk.tools.InterTool;
import com.tencent.ysdk.api.YSDKApi;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the SDK job tests: the game's side of the SDK against the backend stand-in.
 * <ul>
 * <li>{@code server}: the backend stand-in, started once (static init, before any SDK class loads)
 * with {@code belrotec.base.url} pointed at it.</li>
 * <li>{@code game}: a plain game Activity made fresh for each test, {@code sdk} its BelroTec (after
 * {@code onCreate}); all SDK singletons and YSDK's record are reset before each test.</li>
 * <li>{@code calls}: every callback the game got, in order: {@code "init:<code>:<msg>"},
 * {@code "login:<uid>"}, {@code "fail:<msg>"}, {@code "logout"}, {@code "pay:<code>"},
 * {@code "exit:<code>"}; {@code payCb}/{@code exitCb} record pay and exit.</li>
 * <li>{@code await(what, cond)}: idles the main looper with short sleeps until cond holds
 * (HttpTool answers from a worker thread through the main looper); {@code awaitCall(prefix)} waits
 * for a callback with that prefix that came after the one the last awaitCall returned, and returns
 * it; {@code idle()} runs what is due now.</li>
 * <li>{@code init()}: initSdk + setUserListener, waits for {@code init:1} and the device accounts.</li>
 * <li>{@code started(from, cls)}: builds (setup) the activity that {@code from} started next, checking
 * its class; {@code awaitStarted} first waits for it; {@code openLogin()}: after init, login opens
 * the login screen.</li>
 * <li>{@code v(activity, "igw_x")}: a view by name; {@code type}, {@code click}; {@code toast()}.</li>
 * <li>{@code login(name, pwd)}: logs a user of the server ({@code server.addUser}) in through the
 * login screen, waits for {@code login:} and the float button, and returns that screen; {@code prefs()}: belrotec_sdk_info;
 * {@code assertNoPlainPassword(pwd)}: it holds the password only encrypted;
 * {@code floatShown()}: the float button is on the game screen; {@code awaitTokenDialog()}: the shown
 * token-expired dialog.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	/**
	 * The server starts in static init, so belrotec.base.url is set before any SDK class is loaded
	 * by a test.
	 */
	protected static final SdkServer server;
	static {
		try {
			server = new SdkServer().start();
		} catch (Exception e) {
			// Static init cannot throw a checked exception, so a failed start is wrapped.
			throw new RuntimeException(e);
		}
		// This must follow start(), since only a started server has a base URL.
		System.setProperty("belrotec.base.url", server.baseUrl());
	}

	protected Activity game;
	protected BelroTec sdk;
	/**
	 * The list is synchronized because callbacks can be added off the main thread. awaitCall also
	 * locks it while scanning.
	 */
	protected final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	protected final PayCallBackListener payCb = code -> calls.add("pay:" + code);
	protected final ExitCallBackListener exitCb = (code, msg) -> calls.add("exit:" + code);
	protected final UserCallBackListener userCb = new UserCallBackListener() {
		public void onLoginFailed(String msg) { calls.add("fail:" + msg); }
		public void onLoginSuccess(int uid, int tstamp, String sign) { calls.add("login:" + uid); }
		public void onLogout() { calls.add("logout"); }
	};

	@Before
	public void resetSdk() {
		// These static singletons would otherwise keep one test's state in the next. They are
		// cleared before getInstance below, for this test's game.
		BelroTec.instance = null;
		BelroTec.mFloatView = null;
		BelroTec.hasInit = BelroTec.hasLogin = BelroTec.isHideLogo = BelroTec.isShake = false;
		BelroTec.loginTokenValid = BelroTec.isYsdkLogin = false;
		// isLoginFirst starts true, unlike the other flags.
		BelroTec.isLoginFirst = true;
		BelroTec.inListener = null;
		BelroTec.userListener = null;
		BelroTec.payListener = null;
		BelroTec.exitListener = null;
		InitImpl.instance = null;
		LoginImpl.instance = null;
		LoginImpl.list = new ArrayList<>();
		PassInfoImpl.instance = null;
		PayImpl.instance = null;
		InterTool.instance = null;
		InterTool.list.clear();
		InterTool.slist.clear();
		HttpTool.instance = null;
		LoginFragment.more = true;
		YSDKApi.logout();
		YSDKApi.setUserListener(null);
		YSDKApi.setTestPaid(false);
		YSDKApi.setTestLoginFlag(0);
		server.reset();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		sdk = BelroTec.getInstance(game);
		sdk.onCreate(game);
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void await(String what, BooleanSupplier cond) {
		// The deadline is 10 s. The condition is checked after each idle, so one already true
		// returns without sleeping. On timeout the test fails with the calls so far.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (cond.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what + "; calls=" + calls);
			try {
				// The short sleep lets worker threads post their answers to the main looper.
				Thread.sleep(15);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * This is the index just past the callback awaitCall last returned. For example, with calls
	 * [init:1:…, login:5, pay:10], awaitCall("pay:") returns pay:10 and sets it to 3. Skipped
	 * callbacks are never looked at again, and two equal callbacks need two awaitCalls.
	 */
	private int seen;

	protected String awaitCall(String prefix) {
		// A one-element array, because the lambda cannot assign a local.
		String[] got = new String[1];
		await("callback " + prefix, () -> {
			synchronized (calls) {
				for (int i = seen; i < calls.size(); i++)
					if (calls.get(i).startsWith(prefix)) { got[0] = calls.get(i); seen = i + 1; return true; }
			}
			return false;
		});
		return got[0];
	}

	protected void init() {
		sdk.initSdk(game, (code, msg) -> calls.add("init:" + code + ":" + msg));
		sdk.setUserListener(game, userCb);
		// Any init callback ends the wait. The assert then insists on the success one, and a
		// failure shows all calls.
		awaitCall("init:");
		assertTrue(calls.toString(), calls.contains("init:1:初始化成功"));
		// the device accounts answer (sent beside init) writes userlist: let it land before the test goes on
		await("device accounts", () -> prefs().getString("userlist", null) != null);
	}

	@SuppressWarnings("unchecked")
	protected <T extends Activity> T started(Activity from, Class<T> cls) {
		// Idling first lets a start still posted on the looper be recorded.
		idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started by " + from, intent != null);
		// The class is checked before building, so a wrong screen fails with its component name.
		assertTrue("started " + intent.getComponent(), cls.getName().equals(intent.getComponent().getClassName()));
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return a;
	}

	protected <T extends Activity> T awaitStarted(Activity from, Class<T> cls) {
		// Peeking does not take the intent, so started() still gets it.
		await(cls.getSimpleName() + " started", () -> shadowOf(from).peekNextStartedActivity() != null);
		return started(from, cls);
	}

	protected LoginActivity openLogin() {
		sdk.login(game);
		return started(game, LoginActivity.class);
	}

	@SuppressWarnings("unchecked")
	protected <V extends View> V v(Activity a, String name) {
		V view = (V) a.findViewById(Helper.getResId(a, name));
		assertTrue("no view " + name, view != null);
		return view;
	}

	protected void type(Activity a, String name, String text) {
		((android.widget.TextView) v(a, name)).setText(text);
	}

	protected void click(Activity a, String name) {
		// performClick is false when the view has no click listener, so a dead button fails here.
		assertTrue("click " + name, v(a, name).performClick());
		idle();
	}

	protected SharedPreferences prefs() {
		return game.getSharedPreferences("belrotec_sdk_info", Context.MODE_PRIVATE);
	}

	/** belrotec_sdk_info keeps no password in plain text. */
	protected void assertNoPlainPassword(String pwd) {
		assertFalse(prefs().getAll().toString(), prefs().getAll().toString().contains(pwd));
	}

	protected boolean floatShown() {
		// A non-null parent means the float view is attached to a window.
		return BelroTec.mFloatView != null && BelroTec.mFloatView.getParent() != null;
	}

	/** Waits for the shown token-expired dialog and returns it. */
	protected AlertDialog awaitTokenDialog() {
		await("token dialog", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// String.valueOf turns a null message into "null" instead of throwing.
			return d != null && d.isShowing() && "登录已过期，请重新登录".equals(String.valueOf(shadowOf(d).getMessage()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** User finder01/oldpass1 with phone 13800138000 asks find-password for an SMS code; returns the login screen once it shows the code was sent. */
	protected LoginActivity askFindPassCode() {
		server.addUser("finder01", "oldpass1").phone = "13800138000";
		init();
		LoginActivity la = openLogin();
		click(la, "igw_login_findpass");
		type(la, "igw_findpass_mobile", "13800138000");
		click(la, "igw_findpass_getcode");
		await("code sent", () -> "验证码已经发送至手机".equals(toast()));
		return la;
	}

	/** Logs name/pwd in through the login screen; returns the login screen. */
	protected LoginActivity login(String name, String pwd) {
		LoginActivity la = openLogin();
		type(la, "igw_login_account", name);
		type(la, "igw_login_pass", pwd);
		click(la, "igw_login_login");
		awaitCall("login:");
		await("float button", this::floatShown);
		return la;
	}
}
