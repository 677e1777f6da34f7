/*
 * Hosts the SDK in a small game screen. onCreate builds a vertical column of five buttons and a
 * log view, forwards its own creation to BelroTec, starts the analytics agent, then calls initSdk
 * and setUserListener. Each button calls one SDK entry point with this activity, passing the role
 * from role() or the order from payment(). The four listeners store each callback's values in the
 * public fields and log them. Every later lifecycle method calls super first and then hands the
 * same event to BelroTec.
 */
package com.belrotec.sdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrotec.sdk.BelroTec;
import com.belrotec.sdk.bean.PaymentInfo;
import com.belrotec.sdk.bean.RoleInfo;
import com.belrotec.sdk.inter.ExitCallBackListener;
import com.belrotec.sdk.inter.InitCallBackListener;
import com.belrotec.sdk.inter.PayCallBackListener;
import com.belrotec.sdk.inter.UserCallBackListener;

/**
 * The example game: does the host's part only. Forwards its lifecycle to BelroTec, calls initSdk and
 * setUserListener, and has buttons for login, role info, pay, logout and exit; every callback is printed.
 */
public class GameActivity extends Activity {
	/** Last callback values, for the runner and tests (null / -1 until called). */
	public Integer initCode, payCode, exitCode;
	public String initMsg, loginFailed;
	/**
	 * logouts starts at zero and counts every onLogout call, so a test can tell two logouts from
	 * one.
	 */
	public int uid = -1, tstamp = -1, logouts;
	public String loginSign;
	public Button loginBtn, roleBtn, payBtn, logoutBtn, exitBtn;
	private TextView logView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// Each lambda looks up BelroTec at click time and passes this activity; role() and
		// payment() build fresh objects on every click.
		loginBtn = button(root, "登录", v -> BelroTec.getInstance(this).login(this));
		roleBtn = button(root, "角色信息", v -> BelroTec.getInstance(this).setGameRoleInfo(this, role()));
		payBtn = button(root, "支付", v -> BelroTec.getInstance(this).pay(this, payment(), payListener));
		logoutBtn = button(root, "注销", v -> BelroTec.getInstance(this).logout(this));
		exitBtn = button(root, "退出", v -> BelroTec.getInstance(this).exitSDK(this, exitListener));
		// The log view exists before initSdk is called below, so a callback that comes during
		// initSdk can already append to it.
		logView = new TextView(this);
		root.addView(logView);
		setContentView(root);

		BelroTec.getInstance(this).onCreate(this);
		// ANALYTICS: the analytics SDK starts with the game activity and follows its lifecycle.
		com.quadatix.android.gatasdkbase.GATAAgent.initGATA(this, com.quadatix.android.gatasdkbase.GATAConstant.GATACountry.CHINA);
		BelroTec.getInstance(this).initSdk(this, initListener);
		BelroTec.getInstance(this).setUserListener(this, userListener);
	}

	private Button button(LinearLayout root, String text, View.OnClickListener l) {
		Button b = new Button(this);
		b.setText(text);
		b.setOnClickListener(l);
		root.addView(b);
		return b;
	}

	/** The role the game reports (role info button) and pays for. */
	public RoleInfo role() {
		RoleInfo info = new RoleInfo();
		info.setRoleId("role-1001");
		info.setServerId(1);
		info.setServerName("一区");
		info.setGameRole("勇者");
		info.setRoleLevel(10);
		return info;
	}

	/**
	 * Each call builds a new order whose extraInfo ends with the current time in milliseconds, so
	 * taps in different milliseconds carry different strings.
	 */
	public PaymentInfo payment() {
		PaymentInfo info = new PaymentInfo();
		info.setAmount(6);
		info.setCount(60);
		info.setItemName("元宝");
		info.setGameRole("勇者");
		info.setServerId(1);
		info.setExtraInfo("game-order-" + System.currentTimeMillis());
		return info;
	}

	/**
	 * Writes each line both to standard output, where a runner can read it, and to the on-screen
	 * log; it relies on logView, which onCreate sets before any SDK call.
	 */
	void log(String s) {
		System.out.println("[game] " + s);
		logView.append(s + "\n");
	}

	private final InitCallBackListener initListener = new InitCallBackListener() {
		@Override
		public void callback(int code, String msg) {
			initCode = code;
			initMsg = msg;
			log("init callback: " + code + " " + msg);
		}
	};

	private final UserCallBackListener userListener = new UserCallBackListener() {
		@Override
		public void onLoginFailed(String msg) {
			loginFailed = msg;
			log("onLoginFailed: " + msg);
		}

		@Override
		public void onLoginSuccess(int uid, int tstamp, String sign) {
			// GameActivity.this is needed because the parameters uid and tstamp hide the
			// activity's fields of the same names.
			GameActivity.this.uid = uid;
			GameActivity.this.tstamp = tstamp;
			loginSign = sign;
			// The analytics login below passes the literal server id "1" and level 10; they match
			// role() but are not read from it.
			log("onLoginSuccess: uid=" + uid + " tstamp=" + tstamp + " sign=" + sign);
			// ANALYTICS: the role of this SDK user logs in on server 1 at the role's level.
			com.quadatix.android.gatasdkbase.GATAAgent.roleLogin(String.valueOf(uid), "1", 10);
		}

		@Override
		public void onLogout() {
			logouts++;
			log("onLogout");
		}
	};

	private final PayCallBackListener payListener = new PayCallBackListener() {
		@Override
		public void callback(int code) {
			payCode = code;
			log("pay callback: " + code);
		}
	};

	private final ExitCallBackListener exitListener = new ExitCallBackListener() {
		@Override
		public void callback(int code, String msg) {
			exitCode = code;
			log("exit callback: " + code + " " + msg);
			// Only exit code 6 closes the activity; any other code is just recorded and logged.
			if (code == 6) finish();
		}
	};

	@Override
	protected void onRestart() {
		super.onRestart();
		BelroTec.getInstance(this).onRestart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BelroTec.getInstance(this).onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		BelroTec.getInstance(this).onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		BelroTec.getInstance(this).onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BelroTec.getInstance(this).onDestroy(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newest intent rather than the one that
		// first started the activity.
		setIntent(intent);
		BelroTec.getInstance(this).onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, with its request and result codes, goes on to BelroTec after the
		// platform's own handling.
		BelroTec.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
	}
}
