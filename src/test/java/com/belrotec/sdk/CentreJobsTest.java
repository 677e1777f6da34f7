/*
 * Tests the logged-in parts of the SDK: role reporting, the float button with its red dots and
 * shake gesture, the user centre pages in FloatActivity, the exit dialog, downloads from web pages
 * and device accounts. Most tests begin with userIn, which creates a server user, logs in and
 * waits for the float view. Helpers then open centre pages, tap list rows or rebuild fragment
 * views. Assertions compare the server's request log, shared preferences and the fragments' static
 * instances such as WebFragment.webFragment.
 */
package com.belrotec.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrotec.sdk.activity.FloatActivity;
import com.belrotec.sdk.activity.LoginActivity;
import com.belrotec.sdk.bean.RoleInfo;
import com.belrotec.sdk.fragment.LastMessageFragment;
import com.belrotec.sdk.fragment.MessageCenterFragment;
import com.belrotec.sdk.fragment.ServiceCenterFragment;
import com.belrotec.sdk.fragment.WebFragment;
import com.belrotec.sdk.server.SdkServer;
import com.belrotec.sdk.tools.AESHelper;
import com.belrotec.sdk.tools.Helper;
import com.belrotec.sdk.tools.InterTool;
import com.belrotec.sdk.tools.Tool;
import com.belrotec.sdk.view.FloatView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Role info, float button, user centre, exit, downloads, device accounts. */
public class CentreJobsTest extends SdkTestBase {

	/**
	 * Creates a user with a fixed password, inits, logs in and waits until the float view exists,
	 * then returns the server user.
	 */
	private SdkServer.User userIn(String name) {
		SdkServer.User u = server.addUser(name, "pass123456");
		init();
		login(name, "pass123456");
		await("float button", () -> BelroTec.mFloatView != null);
		return u;
	}

	/**
	 * Counts exact matches in the server's request log. An entry such as "/user/playerinfo 1" must
	 * match in full, trailing field included.
	 */
	private int count(String request) {
		int n = 0;
		for (String r : server.requests()) if (r.equals(request)) n++;
		return n;
	}

	/**
	 * From the game it starts the centre itself. From another screen it expects that screen to
	 * have started one already, and it checks the page extra either way.
	 */
	private FloatActivity centre(android.app.Activity from, int page) {
		if (from == game) FloatActivity.show(game, page);
		FloatActivity fa = started(from, FloatActivity.class);
		assertEquals(page, fa.getIntent().getIntExtra("page", -1));
		return fa;
	}

	/**
	 * The label switches to a countdown starting with 可重取( once the SMS request succeeds.
	 */
	private boolean countdown(FloatActivity fa, String button) {
		return ((TextView) v(fa, button)).getText().toString().startsWith("可重取(");
	}

	/** Builds the fragment's view again on the same instance, as when it comes back from the back stack. */
	private void newView(FloatActivity fa, Fragment f) {
		// Executing pending transactions after each commit makes the detach complete before the
		// attach, so onCreateView runs again on the same fragment.
		fa.getSupportFragmentManager().beginTransaction().detach(f).commit();
		fa.getSupportFragmentManager().executePendingTransactions();
		fa.getSupportFragmentManager().beginTransaction().attach(f).commit();
		fa.getSupportFragmentManager().executePendingTransactions();
	}

	/** Taps row i of the user centre's list. */
	private void row(FloatActivity fa, int i) {
		ListView list = v(fa, "igw_fra_account_list");
		// A real row view is built and passed, so click handlers that read the view get one.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		idle();
	}

	/** Role info reaches user/playerinfo for the logged-in user. */
	@Test
	public void roleInfo() {
		SdkServer.User u = userIn("role1");
		RoleInfo r = new RoleInfo();
		r.setRoleId("r-77");
		r.setServerId(5);
		r.setServerName("五区");
		r.setGameRole("刀客");
		r.setRoleLevel(32);
		sdk.setGameRoleInfo(game, r);
		// Waits for exactly one "/user/playerinfo 1" entry in the log.
		await("player info", () -> count("/user/playerinfo 1") == 1);
		Map<String, String> saved = u.roles.get(0);
		// The server stores the level under the key role_leve, so that is the key read here.
		assertEquals("r-77|5|五区|刀客|32", saved.get("role_id") + "|" + saved.get("server_id") + "|" + saved.get("server_name")
				+ "|" + saved.get("role_name") + "|" + saved.get("role_leve"));
	}

	/** Float button over the game, red dot from user/checkdatastate, menu items clear their dot, shake opens the centre. */
	@Test
	public void floatButtonRedDotsAndShake() {
		userIn("float1");
		FloatView fv = BelroTec.mFloatView;
		// The float view hangs directly on the game's decor view.
		assertTrue(fv.getParent() == game.getWindow().getDecorView());
		View red = fv.findViewById(Helper.getResId(game, "igw_float_red"));
		// The red dot is already visible after login, from the data state check.
		assertEquals(View.VISIBLE, red.getVisibility());
		fv.findViewById(Helper.getResId(game, "igw_float_btn")).performClick();
		assertEquals(View.VISIBLE, fv.findViewById(Helper.getResId(game, "igw_float_menu")).getVisibility());
		int[] pages = new int[5];
		String[] items = {"igw_float_message", "igw_float_gift", "igw_float_activity", "igw_float_game", "igw_float_service"};
		for (int i = 0; i < items.length; i++) {
			fv.findViewById(Helper.getResId(game, items[i])).performClick();
			// Records the page extra each menu item starts; opening every item must also clear the
			// red dot.
			pages[i] = shadowOf(game).getNextStartedActivity().getIntExtra("page", -1);
		}
		assertEquals("[12, 3, 4, 6, 11]", java.util.Arrays.toString(pages));
		assertEquals(View.GONE, red.getVisibility());

		server.addGift("周末礼包");
		// A new gift on the server plus a fresh float params request sets isred_peck to 1.
		InterTool.getInstance(game).getFloatParams(game);
		await("new gift dot", () -> prefs().getInt("isred_peck", 0) == 1);

		SensorManager sm = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager ssm = shadowOf(sm);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		ssm.addSensor(acc);
		// onResume listens to the accelerometer added above and shows the dot again for the new
		// gift.
		sdk.onResume(game);
		assertEquals(View.VISIBLE, red.getVisibility());
		// One event with a y acceleration of 24 is enough to open page 0 and vibrate for 200 ms.
		SensorEvent shake = SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[]{3, 24, 9.8f}).setTimestamp(1).build();
		ssm.sendSensorEventToListeners(shake);
		assertEquals(0, shadowOf(game).getNextStartedActivity().getIntExtra("page", -1));
		assertEquals(200, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		// Closing the float view detaches it and also stops shake handling.
		sdk.closeFloatView();
		assertNull(fv.getParent());
		ssm.sendSensorEventToListeners(shake);
		assertNull("no shake without the float button", shadowOf(game).getNextStartedActivity());
	}

	/** Change password, bind QQ, bind then unbind the phone by SMS, messages, switch account. */
	@Test
	public void userCentreAccountPages() {
		SdkServer.User u = userIn("centre1");
		FloatActivity fa = centre(game, 0);
		assertEquals("centre1", ((TextView) v(fa, "igw_account_account")).getText().toString());
		// Rebuilding the account fragment's view must still give four rows, not added duplicates.
		newView(fa, fa.getSupportFragmentManager().findFragmentById(Helper.getResId(fa, "igw_float_content")));
		assertEquals(4, ((ListView) v(fa, "igw_fra_account_list")).getAdapter().getCount());

		row(fa, 1);
		type(fa, "igw_changepass_curpass", "pass123456");
		type(fa, "igw_changepass_newpass", "pass654321");
		click(fa, "igw_changepass_submit");
		await("password changed", () -> u.password.equals("pass654321")
				&& AESHelper.decryptLocal(prefs().getString("password", ""), game, prefs()).equals("pass654321"));
		assertNoPlainPassword("pass654321");
		// After the change, the centre shows the account list again.
		assertTrue(v(fa, "igw_fra_account_list").isShown());

		row(fa, 3);
		type(fa, "igw_bindqq_edit", "123456789");
		click(fa, "igw_bindqq_submit");
		await("qq bound", () -> "123456789".equals(prefs().getString("bind_qq", "")));
		assertEquals("123456789", u.qq);

		// With no phone bound, row 2 finishes this centre and starts a new one on page 2.
		row(fa, 2);
		assertTrue(fa.isFinishing());
		FloatActivity bind = centre(fa, 2);
		type(bind, "igw_bindphone_phone", "13800138000");
		click(bind, "igw_bindphone_getcode");
		// Waits for both the SMS request and the button's countdown before reading the code.
		await("bind code", () -> count("/user/sms 1") == 1 && countdown(bind, "igw_bindphone_getcode"));
		type(bind, "igw_bindphone_code", server.lastSmsCode("13800138000"));
		click(bind, "igw_bindphone_submit");
		await("phone bound", () -> bind.isFinishing());
		assertEquals("13800138000", u.phone);
		FloatActivity fa2 = centre(bind, 0);

		row(fa2, 2);
		// With a phone bound, row 2 opens page 9 instead.
		FloatActivity unbind = centre(fa2, 9);
		// The bound number is shown with only its first three and last four digits.
		assertEquals("已绑定手机：138****8000", ((TextView) v(unbind, "igw_unbindphone_num")).getText().toString());
		click(unbind, "igw_unbindphone_getcode");
		await("unbind code", () -> count("/user/sms 1") == 2 && countdown(unbind, "igw_unbindphone_getcode"));
		type(unbind, "igw_unbindphone_code", server.lastSmsCode("13800138000"));
		click(unbind, "igw_unbindphone_submit");
		await("phone unbound", () -> unbind.isFinishing());
		assertEquals("", u.phone);
		FloatActivity fa3 = centre(unbind, 0);

		// Sets the message dot so that opening row 0 can be seen clearing it.
		prefs().edit().putInt("isred_mes", 1).commit();
		row(fa3, 0);
		assertEquals(0, prefs().getInt("isred_mes", 1));
		assertTrue(MessageCenterFragment.mesFragment.isVisible());

		// Returns to page 0, where the switch-account button is.
		fa3.setCurFragment(0);
		idle();
		click(fa3, "igw_account_switch");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming the switch logs out, finishes the centre and removes the float view.
		assertTrue(calls.contains("logout") && !BelroTec.hasLogin && fa3.isFinishing());
		assertNull(BelroTec.mFloatView);
	}

	/** A password change on a device with no saved accounts keeps the new one as the only saved account. */
	@Test
	public void changePasswordWithoutSavedAccounts() {
		SdkServer.User u = userIn("centre2");
		// Removes the saved accounts, so the password change must create the list.
		prefs().edit().remove("userlist").commit();
		FloatActivity fa = centre(game, 1);
		type(fa, "igw_changepass_curpass", "pass123456");
		type(fa, "igw_changepass_newpass", "pass654321");
		click(fa, "igw_changepass_submit");
		await("password changed", () -> prefs().getString("userlist", null) != null);
		assertEquals("pass654321", u.password);
		List<HashMap<String, String>> list = Tool.String2AccountList(prefs().getString("userlist", null));
		assertEquals(1, list.size());
		// The only entry holds the new password, encrypted.
		assertEquals("pass654321", AESHelper.decryptLocal(list.get(0).get("userpass"), game, prefs()));
	}

	private WebView web(Fragment f, String id) {
		return (WebView) f.getView().findViewById(Helper.getResId(game, id));
	}

	/** The web pages (gift, messages, service, last message) load the init URLs signed for this user. */
	@Test
	public void userCentreWebPages() throws Exception {
		userIn("web1");
		RoleInfo r = new RoleInfo();
		r.setRoleId("r1");
		r.setServerId(7);
		// Server id 7 is set so the gift page URL can be checked for it.
		sdk.setGameRoleInfo(game, r);
		FloatActivity fa = centre(game, 3);
		String[][] pages = {{"3", "giftUrl"}, {"8", "message_center_url"}, {"11", "service_center_url"}, {"12", "last_message_url"}};
		for (String[] p : pages) {
			int page = Integer.parseInt(p[0]);
			fa.setCurFragment(page);
			idle();
			// Each page is a different fragment class held in its own static field.
			WebView wv = page == 3 ? web(WebFragment.webFragment, "igw_web_webview") : page == 8 ? web(MessageCenterFragment.mesFragment, "igw_mes_center_webview")
					: page == 11 ? web(ServiceCenterFragment.serFragment, "igw_service_center_webview") : web(LastMessageFragment.lastFragment, "igw_last_mes_webview");
			String url = shadowOf(wv).getLastLoadedUrl();
			// Each URL starts with its init-saved base and then "?sign=". Page 12 inserts
			// message_update_time first: with a time of 5 it starts with base + "5?sign=".
			assertTrue(url, url.startsWith(prefs().getString(p[1], "?") + (page == 12 ? prefs().getInt("message_update_time", -1) + "?sign=" : "?sign=")));
			// Fetching the signed URL must render this user's name.
			String text = server.get(url);
			assertTrue(p[0] + ": " + text, text.contains("<p>web1</p>"));
			if (page == 3) assertTrue(url.contains("&server_id=7&"));
		}
		WebFragment gift = WebFragment.webFragment;
		newView(fa, gift);
		String again = shadowOf(web(gift, "igw_web_webview")).getLastLoadedUrl();
		// Rebuilding the gift view must not add a second "?sign=". Splitting with limit -1 gives
		// one more piece than there are occurrences, so one occurrence gives 2 - 1 = 1.
		assertEquals(again, 1, again.split("\\?sign=", -1).length - 1);
		fa.setCurFragment(6);
		idle();
		WebView wv = web(WebFragment.webFragment, "igw_web_webview");
		shadowOf(wv).setCanGoBack(true);
		// Once the web view can go back, finishing a page shows a back button labelled 上一页.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
		idle();
		TextView back = (TextView) WebFragment.webFragment.getView().findViewById(Helper.getResId(game, "igw_common_back_btn2"));
		assertTrue(back.isShown() && back.getText().toString().equals("上一页"));
		back.performClick();
		// Tapping the back button calls goBack once.
		assertEquals(1, shadowOf(wv).getGoBackInvocations());

		// the system rebuilds the centre (rotation): the pages come back as they were
		ActivityController<FloatActivity> c = Robolectric.buildActivity(FloatActivity.class, new Intent(game, FloatActivity.class).putExtra("page", 10)).setup();
		c.get().setCurFragment(3);
		idle();
		c.recreate();
		idle();
		ViewGroup content = v(c.get(), "igw_float_content");
		String shown = "";
		// Summarises each child: message pages by whether the close button is visible, and other
		// pages by their title.
		for (int i = 0; i < content.getChildCount(); i++) {
			View p = content.getChildAt(i);
			if (p.findViewById(Helper.getResId(game, "igw_mes_center_webview")) != null)
				shown += "messages, close " + (p.findViewById(Helper.getResId(game, "igw_common_title_close")).getVisibility() == View.VISIBLE) + "; ";
			else shown += ((TextView) p.findViewById(Helper.getResId(game, "igw_common_title_name2"))).getText() + "; ";
		}
		assertEquals("messages, close true; 礼包中心; messages, close true; ", shown);
	}

	/** Exit dialog, continue gives 7, quit gives 6. */
	@Test
	public void exitDialog() {
		init();
		sdk.exitSDK(game, exitCb);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button continues the game, and the positive button below quits.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("exit:7", awaitCall("exit:"));
		sdk.exitSDK(game, exitCb);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("exit:6", awaitCall("exit:"));
	}

	/** A download from a web page goes to the DownloadManager and its end (not another's) starts the install. */
	@Test
	public void downloadFromWebPage() throws Exception {
		userIn("dl1");
		centre(game, 6);
		WebView wv = web(WebFragment.webFragment, "igw_web_webview");
		// Takes the first .apk link in the page's HTML as the download URL.
		Matcher m = Pattern.compile("href=\"([^\"]+\\.apk)\"").matcher(server.get(shadowOf(wv).getLastLoadedUrl()));
		assertTrue(m.find());
		DownloadManager dm = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request another = new DownloadManager.Request(Uri.parse(server.baseUrl() + "/download/other.apk"));
		dm.enqueue(another.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "other.apk")); // id 0 here, a device counts from 1
		// Calls the web view's download listener as a tap on that link would.
		shadowOf(wv).getDownloadListener().onDownloadStart(m.group(1), "ua", "attachment; filename=game.apk", "application/vnd.android.package-archive", 100);
		assertEquals("开始下载游戏，可到手机的“下载管理”中查看任务.", toast());
		long id = -1;
		// Same lookup as in the update test: the last all-digit preference key is the download id.
		for (String k : prefs().getAll().keySet()) if (k.matches("\\d+")) id = Long.parseLong(k);
		assertEquals(m.group(1), shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
		// A second download the SDK did not start; its completion must start no install.
		long other = dm.enqueue(another);
		// Completes the other download first and then the SDK's, so an install started on any
		// completion would show up in the assertions below.
		for (long done : new long[]{other, id})
			game.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, done));
		idle();
		Intent install = shadowOf(game.getApplication()).getNextStartedActivity();
		assertTrue("no install started", install != null);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().toString(), install.getData().toString().endsWith("game.apk"));
		assertNull("only the SDK's own download is installed", shadowOf(game.getApplication()).getNextStartedActivity());
		// The id key is removed once its install starts.
		assertTrue(!prefs().contains(String.valueOf(id)));
	}

	/** Init fills the saved-account list from the accounts the server knows for this device. */
	@Test
	public void deviceAccounts() {
		// Fixes the device id, so init asks the server for the accounts tied to it.
		prefs().edit().putString("random_id", "rid-device-13").commit();
		server.addUser("dev_a", "dev123456").devices.add("rid-device-13");
		server.addUser("dev_b", "dev123456").devices.add("rid-device-13");
		// A third user without that device must not appear.
		server.addUser("other", "dev123456");
		init();
		await("device accounts", () -> prefs().getString("userlist", null) != null);
		List<HashMap<String, String>> list = Tool.String2AccountList(prefs().getString("userlist", null));
		assertEquals(2, list.size());
		// Both device accounts are saved in the order dev_a, dev_b, and the login screen prefills
		// the first.
		assertEquals("dev_a,dev_b", list.get(0).get("username") + "," + list.get(1).get("username"));
		LoginActivity la = openLogin();
		assertEquals("dev_a", ((TextView) v(la, "igw_login_account")).getText().toString());
	}
}
