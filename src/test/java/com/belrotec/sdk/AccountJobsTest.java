/*
 * Drives the SDK's account flows end to end under Robolectric, using SdkTestBase helpers such as
 * init, login, openLogin, type, click, await and awaitCall. It also uses a local server whose
 * users, SMS codes and request log the tests inspect. Each test sets server state first, then acts
 * through the real activities, dialogs and popups. It checks three places: the callbacks recorded
 * in calls, the shared preferences, and the server's users. assertNoPlainPassword checks that
 * passwords kept on the device do not appear as plain text.
 */
package com.belrotec.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrotec.sdk.activity.CertificateActivity;
import com.belrotec.sdk.activity.FloatActivity;
import com.belrotec.sdk.activity.LoginActivity;
import com.belrotec.sdk.server.SdkServer;
import com.belrotec.sdk.tools.AESHelper;
import com.belrotec.sdk.tools.Helper;
import com.belrotec.sdk.tools.Tool;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/** Init, login, register, find password, YSDK login and logout through the real screens and the backend stand-in. */
public class AccountJobsTest extends SdkTestBase {

	/**
	 * Reads the current text of a TextView found by its resource name.
	 */
	private String text(Activity a, String name) {
		return ((TextView) v(a, name)).getText().toString();
	}

	/**
	 * Finds a dialog view by resource name and fails with that name when it is absent, rather than
	 * with a later NullPointerException.
	 */
	private <T> T inDialog(Dialog d, String name) {
		@SuppressWarnings("unchecked")
		T view = (T) d.findViewById(Helper.getResId(d.getContext(), name));
		assertTrue("no " + name + " in dialog", view != null);
		return view;
	}

	/** Init keeps the backend's URLs and calls back 1; a forced update downloads the APK, installed when done. */
	@Test
	public void initAndForcedUpdate() {
		init();
		// The agreement URL is built from the server's base URL, which shows that init stored what
		// the backend returned.
		assertEquals(server.baseUrl() + "/page/agreement", prefs().getString("agreement_url", null));
		assertEquals("800012345", prefs().getString("qq", null));

		// A fresh SDK lets the second init see the update settings set just below.
		resetSdk();
		server.update = 2;
		server.updateVersion = 99;
		sdk.initSdk(game, (code, msg) -> calls.add("init:" + code));
		await("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，请更新", shadowOf(d).getMessage().toString());
		// With these server settings the update dialog must have no visible negative button.
		assertFalse("forced update offers no later", d.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// After accepting, calls holds exactly one init result.
		assertEquals("[init:1:初始化成功]", calls.toString());
		ShadowDownloadManager dm = shadowOf((DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, dm.getRequestCount());
		long id = -1;
		// The SDK stores the download id as an all-digit preference key, and the last such key
		// found is taken as the id.
		for (String k : prefs().getAll().keySet()) if (k.matches("\\d+")) id = Long.parseLong(k);
		assertEquals(server.baseUrl() + "/download/update.apk", shadowOf(dm.getRequest(id)).getUri().toString());
		// Completing that id must start an activity with the APK MIME type.
		game.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		idle();
		Intent install = shadowOf(game.getApplication()).getNextStartedActivity();
		assertTrue("no install started", install != null);
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	/** Account login, float button, and the saved accounts dropdown filling name and password. */
	@Test
	public void accountLoginAndSavedAccounts() {
		int id1 = server.addUser("player01", "pass123").id;
		int id2 = server.addUser("player02", "pass456").id;
		init();
		LoginActivity la = login("player01", "pass123");
		assertTrue(la.isFinishing());
		login("player02", "pass456");
		// Both accounts are now saved on the device, and neither password may appear in plain
		// text.
		assertNoPlainPassword("pass123");
		assertNoPlainPassword("pass456");

		la = openLogin();
		// The login screen prefills the most recent account.
		assertEquals("player02", text(la, "igw_login_account"));
		click(la, "igw_login_account_more");
		PopupWindow pw = shadowOf(game.getApplication()).getLatestPopupWindow();
		assertTrue(pw != null && pw.isShowing());
		ListView list = (ListView) pw.getContentView().findViewById(Helper.getResId(la, "igw_popup_account_list"));
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 of the dropdown is player01, the older account, and tapping it fills both
		// name and password.
		list.performItemClick(null, 1, 1);
		assertEquals("player01", text(la, "igw_login_account"));
		assertEquals("pass123", text(la, "igw_login_pass"));
		click(la, "igw_login_login");
		assertEquals("login:" + id1, awaitCall("login:"));
		await("float button", this::floatShown);
		// Three logins so far: two typed and one from the dropdown.
		assertEquals("[init:1:初始化成功, login:" + id1 + ", login:" + id2 + ", login:" + id1 + "]", calls.toString());
	}

	/** A forced real-name check at login, then onLoginSuccess and the float button. */
	@Test
	public void loginRealNameStep() {
		server.loginIdentify = 3;
		SdkServer.User u = server.addUser("minor01", "pass123");
		init();
		LoginActivity la = openLogin();
		type(la, "igw_login_account", "minor01");
		type(la, "igw_login_pass", "pass123");
		click(la, "igw_login_login");
		// With this server setting, login opens CertificateActivity instead of calling back at
		// once.
		CertificateActivity ca = awaitStarted(la, CertificateActivity.class);
		// The extra records where the certificate screen came from; this path passes 23.
		assertEquals(23, ca.getIntent().getIntExtra("cer_from", 0));
		Dialog note = ShadowDialog.getLatestDialog();
		assertEquals("根据国家规定，游戏用户需要实名认证后才能登录", ((TextView) inDialog(note, "igw_cer_note_mes")).getText().toString());
		((TextView) inDialog(note, "igw_cer_note_ok")).performClick();
		assertTrue(v(ca, "igw_cer_line").isShown());
		type(ca, "igw_cer_name", "张三");
		type(ca, "igw_cer_num", "11010519491231002X");
		click(ca, "igw_cer_confirm");
		// Submitting the form marks the server user certified and finishes the certificate screen.
		assertEquals("login:" + u.id, awaitCall("login:"));
		assertTrue(u.certified());
		assertTrue(ca.isFinishing());
		await("float button", this::floatShown);
	}

	/** Register with the agreement and a screenshot; its next login asks for a phone (the forced phone bind). */
	@Test
	public void registerThenForcedPhoneBind() {
		init();
		LoginActivity la = openLogin();
		click(la, "igw_login_regist");
		assertTrue(v(la, "igw_regist_account").isShown());
		click(la, "igw_regist_agreement_btn");
		Dialog agreement = ShadowDialog.getLatestDialog();
		WebView web = inDialog(agreement, "igw_dialog_service_web");
		// The agreement page comes from the URL that init saved.
		assertEquals(server.baseUrl() + "/page/agreement", shadowOf(web).getLastLoadedUrl());
		((android.view.View) inDialog(agreement, "igw_dialog_service_close")).performClick();
		assertFalse(agreement.isShowing());
		type(la, "igw_regist_account", "newbie01");
		type(la, "igw_regist_pass", "pass789");
		click(la, "igw_regist_confirm");
		String call = awaitCall("login:");
		assertEquals("login:" + server.user("newbie01").id, call);
		// The server keeps the password it received, while the device must not keep it in plain
		// text.
		assertEquals("pass789", server.user("newbie01").password);
		await("float button", this::floatShown);
		assertNoPlainPassword("pass789");
		// Registration saves a non-empty picture named after the account in the public Pictures
		// directory.
		File shot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "belrotec_newbie01.png");
		assertTrue("no screenshot " + shot, shot.length() > 0);

		la = openLogin();
		assertEquals("newbie01", text(la, "igw_login_account"));
		click(la, "igw_login_login");
		FloatActivity fa = awaitStarted(la, FloatActivity.class);
		// The next login of this account, which has no phone, opens FloatActivity on page 2 with
		// the phone field shown.
		assertEquals(2, fa.getIntent().getIntExtra("page", -1));
		assertTrue(v(fa, "igw_bindphone_phone").isShown());
	}

	/** Quick register fills a server-made name and password, and registering them logs in. */
	@Test
	public void quickRegister() {
		init();
		LoginActivity la = openLogin();
		click(la, "igw_login_regist");
		click(la, "igw_regist_fast");
		// Quick register fills the fields from a server request, so the test waits for the name to
		// appear.
		await("quick name", () -> text(la, "igw_regist_account").length() > 0);
		String name = text(la, "igw_regist_account"), pwd = text(la, "igw_regist_pass");
		// The made password is eight lowercase letters or digits, and the name is not yet
		// registered.
		assertTrue(pwd, pwd.matches("[a-z0-9]{8}"));
		assertNull(server.user(name));
		click(la, "igw_regist_confirm");
		String call = awaitCall("login:");
		assertEquals("login:" + server.user(name).id, call);
		assertEquals(pwd, server.user(name).password);
		await("float button", this::floatShown);
	}

	/** Find password by SMS, back to login with the new password filled in. */
	@Test
	public void findPasswordBySms() {
		LoginActivity la = askFindPassCode();
		SdkServer.User u = server.user("finder01");
		// Reads the code back from the server's last SMS to that phone.
		type(la, "igw_findpass_code", server.lastSmsCode("13800138000"));
		type(la, "igw_findpass_newpass", "newpass2");
		click(la, "igw_findpass_confirm");
		await("reset", () -> "重置密码成功，请重新登录".equals(toast()));
		assertEquals("newpass2", u.password);
		assertNoPlainPassword("newpass2");
		// After the reset, the screen returns to the login form with the name and the new password
		// filled in.
		assertTrue(v(la, "igw_login_account").isShown());
		assertEquals("finder01", text(la, "igw_login_account"));
		assertEquals("newpass2", text(la, "igw_login_pass"));
		click(la, "igw_login_login");
		assertEquals("login:" + u.id, awaitCall("login:"));
		await("float button", this::floatShown);
	}

	/** YSDK login through the QQ/WeChat choice and ysdk/login. */
	@Test
	public void ysdkLogin() {
		server.ysdkCanSwitchLogin = 0;
		init();
		// Init switched the SDK to YSDK login.
		assertTrue(BelroTec.isYsdkLogin);
		sdk.login(game);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// The positive choice yields a server user whose accountType is "qq".
		choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String call = awaitCall("login:");
		// The call has the form "login:<id>", so substring(6) is the id: "login:42" gives 42.
		SdkServer.User u = server.userById(Integer.parseInt(call.substring(6)));
		assertEquals("qq", u.accountType);
		assertTrue(u.openId != null && u.name.startsWith("yyb_"));
		assertEquals(u.name, prefs().getString("name", null));
		// The saved password is encrypted locally and decrypts back to the server's value.
		assertEquals(u.password, AESHelper.decryptLocal(prefs().getString("password", ""), game, prefs()));
		assertNoPlainPassword(u.password);

		// logging in again from a new game activity: the progress shows on it, and the account is kept once
		Activity game2 = Robolectric.buildActivity(Activity.class).setup().get();
		sdk.login(game2);
		// The progress dialog must be built on game2, not on the first activity.
		assertSame(game2, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
		assertEquals(call, awaitCall("login:"));
		// Counts saved entries for this name; a repeat login must not add a duplicate.
		int kept = 0;
		for (HashMap<String, String> a : Tool.String2AccountList(prefs().getString("userlist", null)))
			if (u.name.equals(a.get("username"))) kept++;
		assertEquals(1, kept);
	}

	/** Logout closes the float button; an expired token over an SDK screen ends the session and the screen. */
	@Test
	public void logoutAndTokenExpiredDialog() {
		server.addUser("player01", "pass123");
		init();
		login("player01", "pass123");
		sdk.logout(game);
		assertEquals("logout", calls.get(calls.size() - 1));
		assertFalse(BelroTec.hasLogin || floatShown());
		assertNull(prefs().getString("token", null));

		login("player01", "pass123");
		// With the tokens expired, the next authenticated request gets the token error.
		server.expireTokens("player01");
		FloatActivity.show(game, 1);
		FloatActivity fa = started(game, FloatActivity.class);
		type(fa, "igw_changepass_curpass", "pass123");
		type(fa, "igw_changepass_newpass", "pass999");
		click(fa, "igw_changepass_submit");
		awaitTokenDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("logout", calls.get(calls.size() - 1));
		// Confirming the token dialog logs out and finishes the SDK screen it was shown over.
		assertTrue(fa.isFinishing());
		assertFalse(BelroTec.hasLogin);
		// The change was refused, so the old password still stands.
		assertEquals("pass123", server.user("player01").password);
	}
}
