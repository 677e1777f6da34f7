package com.belrotec.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.belrotec.sdk.activity.CertificateActivity;
import com.belrotec.sdk.activity.PayActivity;
import com.belrotec.sdk.bean.PaymentInfo;
import com.belrotec.sdk.server.SdkServer;
import com.belrotec.sdk.tools.Helper;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.activity.WapPayActivity;
import com.tencent.ysdk.api.YSDKApi;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

/** Pay, in union and YSDK mode, and the money limit that refuses a payment. */
public class PayJobsTest extends SdkTestBase {

	/**
	 * Clears the PayPlugin and PayTask paid flags that tests set, so a paid channel does not carry
	 * into the next test; YSDKApi's flag is cleared by the base class before each test.
	 */
	@After
	public void unpaid() {
		PayPlugin.setTestPaid(false);
		PayTask.setTestPaid(false);
	}

	/**
	 * The id card is set on the server's record before init and login, so a null card makes the
	 * later pay ask for real name; the record is returned so tests can read what the SDK wrote to
	 * it.
	 */
	private SdkServer.User loggedIn(String name, String idCard) {
		SdkServer.User u = server.addUser(name, "pay123456");
		u.idCard = idCard;
		init();
		login(name, "pay123456");
		return u;
	}

	/**
	 * One amount drives the whole info: info(6) gives amount 6, count 60 and extraInfo "cp-6",
	 * which tests then expect as the order's exinfo.
	 */
	private PaymentInfo info(int yuan) {
		PaymentInfo p = new PaymentInfo();
		p.setAmount(yuan);
		p.setCount(yuan * 10);
		p.setItemName("元宝");
		p.setGameRole("剑客");
		p.setServerId(3);
		p.setExtraInfo("cp-" + yuan);
		return p;
	}

	/** The note dialog of CertificateActivity: its text, then OK. */
	private String noteOk(Activity cer) {
		// The message is read before OK is tapped; idle then runs what the click queued.
		Dialog d = ShadowDialog.getLatestDialog();
		String msg = ((TextView) d.findViewById(Helper.getResId(cer, "igw_cer_note_mes"))).getText().toString();
		d.findViewById(Helper.getResId(cer, "igw_cer_note_ok")).performClick();
		idle();
		return msg;
	}

	/** Game pays; the real-name screen waits for its checks to end in a note or the next screen. */
	private CertificateActivity pay(int yuan) {
		// The real-name screen always starts first; the wait ends when it finishes and has started
		// the next screen, or when a note dialog with its OK button is shown.
		sdk.pay(game, info(yuan), payCb);
		CertificateActivity cer = started(game, CertificateActivity.class);
		await("pay checks", () -> cer.isFinishing() || ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(Helper.getResId(cer, "igw_cer_note_ok")) != null);
		return cer;
	}

	/** Taps the channel in the pay list and waits for its order and then for what shows the channel. */
	private SdkServer.Order choose(PayActivity pa, String type, BooleanSupplier shown) {
		GridView grid = v(pa, "igw_payway_list");
		await("pay list", () -> grid.getAdapter() != null);
		// The order count is taken before the tap, so the wait below sees exactly one new order.
		int n = server.orders().size();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Every list item whose pay_type matches is clicked.
			if (type.equals(((HashMap<?, ?>) grid.getItemAtPosition(i)).get("pay_type")))
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		}
		await("order " + type, () -> server.orders().size() == n + 1);
		await(type + " shown", shown);
		SdkServer.Order o = server.lastOrder();
		assertEquals(type, o.type);
		return o;
	}

	private Dialog webDialog(PayActivity pa) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null unless the latest dialog holds the web view, so it can serve as a wait
		// condition.
		return d != null && d.findViewById(Helper.getResId(pa, "igw_dialog_web_view")) != null ? d : null;
	}

	private String result(PayActivity pa, String expectPay) {
		TextView r = v(pa, "igw_pay_result_view");
		await("result view", () -> r.isShown());
		// Tapping back must deliver the expected pay callback and finish the pay screen; the
		// result text is read afterwards.
		click(pa, "igw_pay_back");
		assertEquals(expectPay, awaitCall("pay:"));
		assertTrue(pa.isFinishing());
		return r.getText().toString();
	}

	/** Identify asked, real name given, limit passed, pay list of both sides, SwiftPass pay then result and callback 10. */
	@Test
	public void realNameThenChannelPaid() {
		// A null id card makes the pay ask for identification.
		SdkServer.User u = loggedIn("payer1", null);
		CertificateActivity cer = pay(6);
		assertEquals("根据国家规定，充值前请先完成实名认证", noteOk(cer));
		assertTrue(v(cer, "igw_cer_line").isShown());
		type(cer, "igw_cer_name", "张三");
		type(cer, "igw_cer_num", "11010519491231002X");
		click(cer, "igw_cer_confirm");
		await("real name and limit", () -> cer.isFinishing());
		assertEquals("11010519491231002X", u.idCard);
		assertTrue(server.requests().toString(), server.requests().contains("/pay/fcm/money 1"));

		PayActivity pa = started(cer, PayActivity.class);
		GridView grid = v(pa, "igw_payway_list");
		await("pay list", () -> grid.getAdapter() != null);
		// Six channels are expected in the list.
		assertEquals("yeepay is not asked for", 6, grid.getAdapter().getCount());
		assertEquals("¥6元", ((TextView) v(pa, "igw_pay_money_view")).getText().toString());

		// Set before choosing, so WapPayActivity reports the payment done.
		PayPlugin.setTestPaid(true);
		SdkServer.Order o = choose(pa, "wftpay", () -> shadowOf(pa).peekNextStartedActivityForResult() != null);
		assertEquals(6.0, o.money, 0);
		assertEquals("cp-6", o.exinfo);
		Intent wap = shadowOf(pa).getNextStartedActivityForResult().intent;
		// WapPayActivity is built from the intent the pay screen started for result, and its
		// result code and intent are handed back to the pay screen.
		Activity wa = Robolectric.buildActivity(WapPayActivity.class, wap).setup().get();
		shadowOf(pa).receiveResult(wap, shadowOf(wa).getResultCode(), shadowOf(wa).getResultIntent());
		assertEquals("本次支付已完成,金额:6元", result(pa, "pay:10"));
	}

	/** A certified user goes straight to the pay centre; a web channel reaching the server's result page, and an Alipay left unpaid. */
	@Test
	public void webChannelAndAlipay() throws Exception {
		loggedIn("payer2", "11010519491231002X");
		PayActivity pa = started(pay(30), PayActivity.class);
		// An already certified user triggers no identify request.
		assertTrue(server.requests().toString(), !server.requests().contains("/pay/fcm/identify 1"));
		SdkServer.Order o = choose(pa, "unionpay", () -> webDialog(pa) != null);
		Dialog web = webDialog(pa);
		WebView wv = (WebView) web.findViewById(Helper.getResId(pa, "igw_dialog_web_view"));
		// The order is marked paid first; the first line of the server's h5 page answer is then
		// fed to the web view client as the page started, which closes the web dialog.
		server.payOrder(o.id);
		String reached = server.get(server.baseUrl() + "/pay/h5/unionpay?order_id=" + o.id).split("\n")[0];
		shadowOf(wv).getWebViewClient().onPageStarted(wv, reached, null);
		idle();
		assertTrue(!web.isShowing());
		assertEquals("本次支付已完成,金额:30元", result(pa, "pay:10"));

		PayActivity pa2 = started(pay(12), PayActivity.class);
		// PayTask's flag is false after the reset, so Alipay stays unpaid and callback 11 follows;
		// the shown condition holds at once.
		choose(pa2, "alipay", () -> true);
		assertEquals("支付失败，请返回游戏重新支付！", result(pa2, "pay:11"));
	}

	/** Error path: a user at the money limit is refused with the server's message and callback 11, no order made. */
	@Test
	public void moneyLimitRefusesPayment() {
		// payIdentify 1 with moneyLimit 0 makes the server refuse the payment.
		server.payIdentify = 1;
		server.moneyLimit = 0;
		loggedIn("payer3", null);
		CertificateActivity cer = pay(6);
		assertTrue(noteOk(cer).contains("无法继续充值"));
		assertEquals("pay:11", awaitCall("pay:"));
		assertTrue(cer.isFinishing());
		assertNull(shadowOf(cer).getNextStartedActivity());
		assertTrue(server.orders().isEmpty());
	}

	/** YSDK mode: ysdk/payinit, the YSDK recharge, its result synced to callback_url, callback 10; an order already paid is said so; can_switch 1 opens the union pay centre. */
	@Test
	public void ysdkPay() {
		// With ysdkCanSwitchLogin 0, login shows a choice dialog; its positive button is taken.
		server.ysdkCanSwitchLogin = 0;
		init();
		sdk.login(game);
		await("login choice", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitCall("login:");

		// The YSDK recharge succeeds, so its order must end synced and paid.
		YSDKApi.setTestPaid(true);
		sdk.pay(game, info(18), payCb);
		assertEquals("pay:10", awaitCall("pay:"));
		SdkServer.Order o = server.lastOrder();
		assertEquals("ysdk", o.type);
		assertTrue(o.synced && o.paid());
		assertEquals("cp-18", o.exinfo);

		// The same amount again with the flag off: the SDK reports the earlier order as already
		// paid, still calls back 10, and makes no second order.
		YSDKApi.setTestPaid(false);
		sdk.pay(game, info(18), payCb);
		await("already paid", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("已支付成功，金额：18元"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("pay:10", awaitCall("pay:"));
		assertEquals(1, server.orders().size());

		// ysdkCanSwitchPay 1 sends the pay to the union pay screen instead.
		server.ysdkCanSwitchPay = 1;
		sdk.pay(game, info(6), payCb);
		await("union pay centre", () -> shadowOf(game).peekNextStartedActivity() != null);
		started(game, PayActivity.class);
	}
}
