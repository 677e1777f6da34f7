package com.belrotec.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.belrotec.sdk.activity.LoginActivity;
import com.belrotec.sdk.bean.RoleInfo;
import com.belrotec.sdk.server.SdkServer;
import com.tencent.ysdk.api.YSDKApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The error paths that login, register, find password, YSDK login and logout rest on. */
public class AccountErrorsTest extends SdkTestBase {

	/**
	 * Fills in name and password on the login screen and taps login. Returns the screen for
	 * further steps.
	 */
	private LoginActivity tryLogin(String name, String pwd) {
		LoginActivity la = openLogin();
		type(la, "igw_login_account", name);
		type(la, "igw_login_pass", pwd);
		click(la, "igw_login_login");
		return la;
	}

	/** A bad name or password is caught on the screen before any request. */
	@Test
	public void badFormatCaughtBeforeRequest() {
		init();
		// "a!" contains a character that is not allowed in a name.
		LoginActivity la = tryLogin("a!", "pass123");
		assertEquals("用户名格式错误", toast());
		type(la, "igw_login_account", "player01");
		// "12" is shorter than the 6 to 20 characters a password needs.
		type(la, "igw_login_pass", "12");
		click(la, "igw_login_login");
		assertEquals("密码格式错误,正确格式：6-20位字母数字！", toast());
		click(la, "igw_login_regist");
		// "ab" is shorter than the 3 to 18 characters a registered name needs.
		type(la, "igw_regist_account", "ab");
		type(la, "igw_regist_pass", "pass123");
		click(la, "igw_regist_confirm");
		assertEquals("用户名格式错误,正确格式:3-18位字母数字或下划线！", toast());
		// No login or register request may have been made. The request log is the failure message.
		assertFalse(server.requests().toString(), server.requests().toString().matches(".*/user/(login|register).*"));
	}

	/** A wrong password is refused by the backend and shown; the game gets no login. */
	@Test
	public void wrongPassword() {
		server.addUser("player01", "pass123");
		init();
		LoginActivity la = tryLogin("player01", "pass124");
		await("refusal", () -> "用户名或密码错误".equals(toast()));
		// The refusal comes from the backend: a login request was made.
		assertTrue(server.requests().contains("/user/login 0"));
		assertFalse(BelroTec.hasLogin || la.isFinishing());
		// Only the init callback was recorded; no login callback followed.
		assertEquals(1, calls.size());
	}

	/** A wrong SMS code does not reset the password. */
	@Test
	public void wrongSmsCode() {
		LoginActivity la = askFindPassCode();
		SdkServer.User u = server.user("finder01");
		String code = server.lastSmsCode("13800138000");
		// Picks a code that is sure to differ from the one sent.
		type(la, "igw_findpass_code", code.equals("123456") ? "654321" : "123456");
		type(la, "igw_findpass_newpass", "newpass2");
		click(la, "igw_findpass_confirm");
		await("refusal", () -> "验证码错误".equals(toast()));
		assertEquals("oldpass1", u.password);
		assertTrue(v(la, "igw_findpass_code").isShown());
	}

	/** An expired token (errno 2) on role info gives the token dialog, which logs the game out. */
	@Test
	public void expiredTokenGivesTokenDialog() {
		server.addUser("player01", "pass123");
		init();
		login("player01", "pass123");
		// From here on, the backend refuses this user's token.
		server.expireTokens("player01");
		RoleInfo role = new RoleInfo();
		role.setRoleId("r1");
		role.setServerId(1);
		role.setServerName("一区");
		role.setGameRole("勇者");
		role.setRoleLevel(3);
		sdk.setGameRoleInfo(game, role);
		awaitTokenDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("logout", calls.get(calls.size() - 1));
		assertFalse(BelroTec.hasLogin);
		// Logging out through the dialog also removes the saved token.
		assertNull(prefs().getString("token", null));
	}

	/** A YSDK failure flag reaches onLoginFailed, with no backend login. */
	@Test
	public void ysdkFailureFlagReported() {
		server.ysdkCanSwitchLogin = 0;
		init();
		// With this flag set, the YSDK login reports failure.
		YSDKApi.setTestLoginFlag(1002);
		sdk.login(game);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("fail:QQ登录失败，请重试", awaitCall("fail:"));
		assertFalse(BelroTec.hasLogin);
		// The failure stops the flow before any backend YSDK login.
		assertFalse(server.requests().toString().contains("/ysdk/login"));
	}
}
