/*
 * Runs a real-name check (name plus ID number) for the SDK, entered either from login or from
 * payment. From login, intent extras supply a type and message that a blocking note shows; its OK
 * button calls check, which reveals the form. From payment, the form starts hidden and the
 * activity first posts a certification check and then a payment-limit check. Each result may show
 * a note and finally leads to PayActivity or a payment-exit callback. All three requests report
 * back through the same HttpCallBackListener methods, routed by request code, and share the dialog
 * field that onHttpStart sets and the handlers cancel. Cancel and the back key resolve through
 * from and cer_type.
 */
package com.belrotec.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrotec.sdk.BelroTec;
import com.belrotec.sdk.bean.BaseBean;
import com.belrotec.sdk.bean.CerPayBean;
import com.belrotec.sdk.bean.GwUser;
import com.belrotec.sdk.bean.LimitPayBean;
import com.belrotec.sdk.bean.PaymentInfo;
import com.belrotec.sdk.inter.HttpCallBackListener;
import com.belrotec.sdk.params.CerParams;
import com.belrotec.sdk.params.ComParams;
import com.belrotec.sdk.tools.DesTool;
import com.belrotec.sdk.tools.GsonUtils;
import com.belrotec.sdk.tools.Helper;
import com.belrotec.sdk.tools.HttpTool;
import com.belrotec.sdk.tools.InterTool;
import com.belrotec.sdk.tools.LogUtils;
import com.belrotec.sdk.tools.StaticVariable;
import com.belrotec.sdk.tools.StatusCode;
import com.belrotec.sdk.tools.ToastTool;
import com.belrotec.sdk.tools.Tool;

public class CertificateActivity extends Activity implements View.OnClickListener,
		TextWatcher, HttpCallBackListener {

	private EditText edit_name, edit_num;
	private String name, num;
	private Button confirm_btn, cancel_btn;
	private ImageView name_clear, num_clear;
	private LinearLayout lin;
	/**
	 * Loading dialog created in onHttpStart and cancelled by the success and error handlers, so it
	 * is only non-null once a request has started.
	 */
	private Dialog dialog;
	private SharedPreferences sharedPreferences;
	/**
	 * Request codes are handed to HttpTool and come back in the callbacks; any code other than
	 * REQUEST_CER or REQUEST_CHECK_CER is handled as the limit check.
	 */
	private static final int REQUEST_CER = 0;
	private static final int REQUEST_CHECK_CER = 1;
	private static final int REQUEST_PAY_LIMIT = 2;
	/**
	 * Entry point from the "cer_from" extra; it decides what a successful certification and a
	 * cancel lead to.
	 */
	private int from;
	/**
	 * Either "login" or "pay", sent as the type of the certification request.
	 */
	private String cer_from;
	/**
	 * Login flows take this from extras; pay flows set it in checkCerState or checkLimitState, and
	 * closeFromPay only acts on the two CER_TYPE_PAY values.
	 */
	private int cer_type;
	private String cer_msg;

	private GwUser user;
	private PaymentInfo payInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(Helper.getLayoutId(this, "igw_activity_certification"));
		// This preferences file supplies the token, the signing input and the is_cer_user flag.
		sharedPreferences = getSharedPreferences("belrotec_sdk_info",
				Context.MODE_PRIVATE);
		initView();
	}

	private void initView() {
		lin = (LinearLayout) findViewById(Helper.getResId(this,
				"igw_cer_line"));
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();

		// The form takes 85% of the screen width in portrait and 48% in landscape; a 1080 px wide
		// portrait screen gives 918 px.
		int lin_width = (int) (display.getWidth() * (0.85));
		if (Tool.isLandscape(this)) {
			lin_width = (int) (display.getWidth() * (0.48));
		}
		ViewGroup.LayoutParams layoutParams = lin.getLayoutParams();
		layoutParams.width = lin_width;
		lin.setLayoutParams(layoutParams);

		confirm_btn = (Button) findViewById(Helper.getResId(this,
				"igw_cer_confirm"));
		cancel_btn = (Button) findViewById(Helper.getResId(this,
				"igw_cer_cancel"));
		name_clear = (ImageView) findViewById(Helper.getResId(this,
				"igw_cer_name_clear"));
		num_clear = (ImageView) findViewById(Helper.getResId(this,
				"igw_cer_num_clear"));
		edit_name = (EditText) findViewById(Helper.getResId(this,
				"igw_cer_name"));
		edit_num = (EditText) findViewById(Helper.getResId(this,
				"igw_cer_num"));
		confirm_btn.setOnClickListener(this);
		cancel_btn.setOnClickListener(this);
		name_clear.setOnClickListener(this);
		num_clear.setOnClickListener(this);
		edit_name.addTextChangedListener(this);
		edit_num.addTextChangedListener(this);

		// Requires extras; a value matching none of the three StatusCode constants leaves the form
		// visible and sends no request.
		from = getIntent().getExtras().getInt("cer_from");

		if (from == StatusCode.CER_FROM_LOGIN_COMMON || from == StatusCode.CER_FROM_LOGIN_TOBIND) {
			cer_from = "login";
			cer_type = getIntent().getExtras().getInt("cer_type");
			cer_msg = getIntent().getExtras().getString("cer_msg");
			user = (GwUser) getIntent().getSerializableExtra("user");
			showNote(cer_msg, cer_type);
		}
		if (from == StatusCode.CER_FROM_PAY) {
			cer_from = "pay";
			payInfo = (PaymentInfo) getIntent().getSerializableExtra(
					"payment_info");
			// The form stays hidden in the pay flow until a note's OK button reveals it through
			// check.
			lin.setVisibility(View.GONE);
			isCerUser();
		}

	}

	private void isCerUser() {
		// A certification stored earlier in preferences skips the server check and goes straight
		// to the limit check.
		if (!sharedPreferences.getBoolean("is_cer_user", false)) {
			doPayCheckCerTask();
		} else {
			doPayCheckLimitTask();
		}
	}

	private void doPayCheckLimitTask() {
		ComParams params = new ComParams();
		params.setToken(sharedPreferences.getString("token", ""));
		// The sign is built from the same JSON that is posted and appended to the URL, so body and
		// sign must come from one serialization of params.
		String sign = DesTool.getSign(this, GsonUtils.GsonString(params),
				sharedPreferences);
		HttpTool.getInstance().postJson(
				REQUEST_PAY_LIMIT,
				StaticVariable.PAY_CHECK_LIMIT_URL + sign,
				GsonUtils.GsonString(params), this);
	}

	protected void getPayCheckLimitDataSuccess(String data) {
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "支付前防沉迷检测back>>>>>>>>>>" + data);
		// Only errno "1" counts as success; any other value is handled like a network failure.
		if (GsonUtils.getNoteGsonString(data, "errno").equals("1")) {
			LimitPayBean bean = GsonUtils.GsonToBean(data, LimitPayBean.class);
			dialog.cancel();
			checkLimitState(bean.data.money_ask, bean.data.money_msg);
		} else {
			// A failed limit check does not block payment: loadErroCheckLimit opens PayActivity.
			loadErroCheckLimit(GsonUtils.getNoteGsonString(data, "msg"));
		}
	}

	private void doPayCheckCerTask() {
		ComParams params = new ComParams();
		params.setToken(sharedPreferences.getString("token", ""));
		String sign = DesTool.getSign(this, GsonUtils.GsonString(params),
				sharedPreferences);
		HttpTool.getInstance().postJson(
				REQUEST_CHECK_CER,
				StaticVariable.PAY_CHECK_CER_URL + sign,
				GsonUtils.GsonString(params), this);
	}

	protected void getPayCheckCerDataSuccess(String data) {
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "支付前实名认证检测back>>>>>>>>>>" + data);
		if (GsonUtils.getNoteGsonString(data, "errno").equals("1")) {
			dialog.cancel();
			CerPayBean bean = GsonUtils.GsonToBean(data, CerPayBean.class);
			checkCerState(bean.data.identify_ask, bean.data.identify_msg);
		} else {
			// A failed certification check moves on to the limit check instead of stopping.
			loadErroCheckCer(GsonUtils.getNoteGsonString(data, "msg"));
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Both fields share this listener, so each change re-evaluates both clear icons.
		if (edit_name.getText().length() > 0) {
			name_clear.setVisibility(View.VISIBLE);
		}
		if (edit_name.getText().length() == 0) {
			name_clear.setVisibility(View.INVISIBLE);
		}
		if (edit_num.getText().length() > 0) {
			num_clear.setVisibility(View.VISIBLE);
		}
		if (edit_num.getText().length() == 0) {
			num_clear.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onClick(View v) {
		// IDs are resolved by name at runtime on every click and compared against the clicked
		// view.
		if (v.getId() == Helper.getResId(this,
				"igw_cer_confirm")) {
			doConfirm();
		} else if (v
				.getId() == Helper
				.getResId(this, "igw_cer_cancel")) {
			doCancel();
		} else if (v.getId() == Helper.getResId(this,
				"igw_cer_name_clear")) {
			edit_name.setText("");
		} else if (v.getId() == Helper.getResId(this,
				"igw_cer_num_clear")) {
			edit_num.setText("");
		}
	}

	private void doConfirm() {
		// Only emptiness is checked here; the server answers on the content.
		if (!TextUtils.isEmpty(edit_name.getText().toString())
				&& !TextUtils.isEmpty(edit_num.getText().toString())) {
			name = edit_name.getText().toString();
			num = edit_num.getText().toString();
			doCerTask();
		} else {
			ToastTool.showToast(this, "姓名或身份证号码不能为空！",
					StatusCode.TOAST_SHOW_TIME);
		}
	}

	private void doCerTask() {
		CerParams params = new CerParams();
		params.setToken(sharedPreferences.getString("token", ""));
		params.setTrue_name(name);
		params.setId_card(num);
		params.setType(cer_from);
		String sign = DesTool.getSign(this, GsonUtils.GsonString(params),
				sharedPreferences);
		HttpTool.getInstance().postJson(
				REQUEST_CER,
				StaticVariable.CER_URL + sign,
				GsonUtils.GsonString(params), this);
	}

	protected void getCerDataSuccess(String data) {
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "实名认证back>>>>>>>>>>" + data);
		// The loading dialog is closed before the result is inspected, on both outcomes.
		dialog.cancel();
		BaseBean bean = GsonUtils.GsonToBean(data, BaseBean.class);
		if (bean.errno == 1) {
			SharedPreferences.Editor edit = sharedPreferences.edit();
			// Persisted so later payments skip the certification check; commit writes
			// synchronously.
			edit.putBoolean("is_cer_user", true);
			edit.commit();
			doCerSuccess();
		} else {
			// On failure the form stays open so the user can correct and resubmit.
			ToastTool.showToast(this, bean.msg, StatusCode.TOAST_SHOW_TIME);
		}
	}

	/**
	 * Shows a non-cancellable note whose only exit is OK, which hands tag to check; in portrait it
	 * is three quarters wide, e.g. 810 px on a 1080 px screen.
	 */
	public void showNote(String msg, final int tag) {
		final Dialog sDialog = new AlertDialog.Builder(this).create();
		sDialog.show();
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		if (!Tool.isLandscape(this)) {
			sDialog.getWindow().setLayout(width * 3 / 4,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		sDialog.setCancelable(false);
		sDialog.setCanceledOnTouchOutside(false);
		sDialog.setContentView(Helper.getLayoutId(this, "igw_cer_dialog_view"));
		Button ok = (Button) sDialog.findViewById(Helper.getResId(this,
				"igw_cer_note_ok"));
		TextView title = (TextView) sDialog.findViewById(Helper.getResId(this,
				"igw_cer_note_mes"));
		title.setText(msg);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sDialog.dismiss();
				check(tag);
			}
		});
	}

	/**
	 * After a successful submission, login flows leave the activity and the pay flow continues to
	 * the limit check.
	 */
	public void doCerSuccess() {
		switch (from) {
		case StatusCode.CER_FROM_LOGIN_COMMON:
			toGameSuccess();
			break;
		case StatusCode.CER_FROM_LOGIN_TOBIND:
			toBind();
			break;
		case StatusCode.CER_FROM_PAY:
			lin.setVisibility(View.GONE);
			doPayCheckLimitTask();
			break;
		}
	}

	public void loadErroCheckLimit(String msg) {
		LogUtils.i(StatusCode.LOG_LEVEL_TOP, "loadErroCheckLimit>>>" + msg);
		dialog.cancel();
		toPayActivity();
	}

	public void loadErroCheckCer(String msg) {
		LogUtils.i(StatusCode.LOG_LEVEL_TOP, "loadErroCheckCer>>>" + msg);
		dialog.cancel();
		doPayCheckLimitTask();
	}

	/**
	 * mtag 1 or any unknown value pays directly; 2 shows the note and then pays; 3 shows the note
	 * and then ends the payment.
	 */
	public void checkLimitState(int mtag, String msg) {
		switch (mtag) {
		case 1:
			toPayActivity();
			break;
		case 2:
			cer_type = StatusCode.PAY_LIMIT_COMMON;
			showNote(msg, cer_type);
			break;
		case 3:
			cer_type = StatusCode.PAY_LIMIT_FORCE;
			showNote(msg, cer_type);
			break;
		default:
			toPayActivity();
			break;
		}
	}

	/**
	 * mtag 1 continues to the limit check; 2 and 3 show the note that reveals the form; any other
	 * value does nothing further.
	 */
	public void checkCerState(int mtag, String msg) {
		switch (mtag) {
		case 1:
			doPayCheckLimitTask();
			break;
		case 2:
			cer_type = StatusCode.CER_TYPE_PAY_COMMON;
			showNote(msg, cer_type);
			break;
		case 3:
			cer_type = StatusCode.CER_TYPE_PAY_FORCE;
			showNote(msg, cer_type);
			break;
		}
	}

	private void toBind() {
		FloatActivity.show(this, 2);
		finish();
	}

	private void toGameSuccess() {
		// Uses the user passed in the login extras to report the uid, timestamp and sign.
		if (BelroTec.userListener != null) {
			BelroTec.userListener.onLoginSuccess(user.getUid(),
					user.getTstamp(), user.getSign());
			finish();
			InterTool.getInstance(this).getFloatParams(this);
		} else {
			ToastTool.showToast(this, "程序发生未知错误，请退出游戏重新登录！",
					StatusCode.TOAST_SHOW_TIME);
		}
	}

	private void toGameFail() {
		if (BelroTec.userListener != null) {
			// The login flag is reset before the listener is told of the failure.
			BelroTec.hasLogin = false;
			ToastTool.showToast(this, "实名认证失败，无法登录游戏！", 5000);
			BelroTec.userListener.onLoginFailed("实名认证失败，无法登录游戏!");
			finish();
		} else {
			ToastTool.showToast(this, "程序发生未知错误，请退出游戏重新登录！",
					StatusCode.TOAST_SHOW_TIME);
		}
	}

	public void toPayActivity() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Forwards the original payment info unchanged to PayActivity.
		bundle.putSerializable("payment_info", payInfo);
		intent.putExtras(bundle);
		intent.setClass(this, PayActivity.class);
		startActivity(intent);
		finish();
	}

	public void toPayFail() {
		// Reports the exit code to the pay listener and closes without paying.
		BelroTec.payListener.callback(StatusCode.PAY_STATIC_EXIT);
		finish();
	}

	/**
	 * Each CER_TYPE tag reveals the form; a forced pay limit ends the payment, a common one lets
	 * it proceed.
	 */
	protected void check(int tag) {
		switch (tag) {
		// certification needed: show the input form
		case StatusCode.CER_TYPE_LOGIN_COMMON:
		case StatusCode.CER_TYPE_LOGIN_FORCE:
		case StatusCode.CER_TYPE_PAY_COMMON:
		case StatusCode.CER_TYPE_PAY_FORCE:
			lin.setVisibility(View.VISIBLE);
			break;
		case StatusCode.PAY_LIMIT_FORCE:
			toPayFail();
			break;
		case StatusCode.PAY_LIMIT_COMMON:
			toPayActivity();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the same cancel logic, and returning true stops the default finish.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			doCancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void doCancel() {
		switch (from) {
		case StatusCode.CER_FROM_LOGIN_COMMON:
			closeFromLoginCommon();
			break;
		case StatusCode.CER_FROM_LOGIN_TOBIND:
			closeFromLoginToBind();
			break;
		case StatusCode.CER_FROM_PAY:
			closeFromPay();
			break;
		default:
			break;
		}
	}

	/**
	 * Skipping an optional payment certification still runs the limit check; a forced one ends the
	 * payment.
	 */
	private void closeFromPay() {
		switch (cer_type) {
		case StatusCode.CER_TYPE_PAY_COMMON:
			lin.setVisibility(View.INVISIBLE);
			doPayCheckLimitTask();
			break;
		case StatusCode.CER_TYPE_PAY_FORCE:
			ToastTool.showToast(this, "实名认证失败，无法支付！", StatusCode.TOAST_SHOW_TIME);
			toPayFail();
			break;
		default:
			break;
		}
	}

	/**
	 * A forced login certification fails the login when cancelled; an optional one completes it as
	 * a success.
	 */
	private void closeFromLoginCommon() {
		switch (cer_type) {
		case StatusCode.CER_TYPE_LOGIN_FORCE:
			toGameFail();
			break;
		case StatusCode.CER_TYPE_LOGIN_COMMON:
			toGameSuccess();
			break;
		default:
			break;
		}
	}

	/**
	 * Like closeFromLoginCommon, but the optional case goes on to binding.
	 */
	private void closeFromLoginToBind() {
		switch (cer_type) {
		case StatusCode.CER_TYPE_LOGIN_FORCE:
			toGameFail();
			break;
		case StatusCode.CER_TYPE_LOGIN_COMMON:
			toBind();
			break;
		default:
			break;
		}
	}

	@Override
	public void onHttpStart(int requestCode) {
		// Only the certification submit gets its own loading message; both checks share the
		// generic one.
		if (requestCode == REQUEST_CER) {
			dialog = Helper.loadingDialog(CertificateActivity.this, "正在申请认证....");
		} else {
			dialog = Helper.loadingDialog(this, "正在连接服务器....");
		}
	}

	@Override
	public void onHttpSuccess(int requestCode, String data) {
		// The final else also receives REQUEST_PAY_LIMIT responses.
		if (requestCode == REQUEST_CER) {
			getCerDataSuccess(data);
		} else if (requestCode == REQUEST_CHECK_CER) {
			getPayCheckCerDataSuccess(data);
		} else {
			getPayCheckLimitDataSuccess(data);
		}

	}

	@Override
	public void onHttpError(int requestCode, String msg) {
		// A network error on submit keeps the form for a retry, while errors on the checks follow
		// the same paths as server-side failures.
		if (requestCode == REQUEST_CER) {
			dialog.cancel();
			ToastTool.showToast(this, "网络异常,请稍后再试！", StatusCode.TOAST_SHOW_TIME);
		} else if (requestCode == REQUEST_CHECK_CER) {
			loadErroCheckCer("网络异常,请稍后再试！");
		} else {
			loadErroCheckLimit("网络异常,请稍后再试！");
		}
	}

}
