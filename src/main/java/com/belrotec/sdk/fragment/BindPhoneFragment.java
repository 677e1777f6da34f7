/*
 * Binds a phone number: it requests an SMS code, runs a 60-second resend countdown, then posts
 * phone and code to the bind endpoint. Both requests go through HttpTool with this fragment as
 * listener, and the request code (0 for code, 1 for bind) picks the loading dialog text and the
 * result handler. A Timer thread decrements count each second and posts message 1 to the handler,
 * which updates the button on the UI thread and resets everything at zero. The preference
 * bind_from decides the exits: 0 reopens the float screen, 1 reports login success when the
 * fragment is destroyed.
 */
package com.belrotec.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrotec.sdk.BelroTec;
import com.belrotec.sdk.activity.FloatActivity;
import com.belrotec.sdk.bean.BaseBean;
import com.belrotec.sdk.inter.HttpCallBackListener;
import com.belrotec.sdk.params.SetPhoneParams;
import com.belrotec.sdk.params.SmsParams;
import com.belrotec.sdk.tools.DesTool;
import com.belrotec.sdk.tools.GsonUtils;
import com.belrotec.sdk.tools.Helper;
import com.belrotec.sdk.tools.HttpTool;
import com.belrotec.sdk.tools.InterTool;
import com.belrotec.sdk.tools.LogUtils;
import com.belrotec.sdk.tools.LoginCheckVild;
import com.belrotec.sdk.tools.StaticVariable;
import com.belrotec.sdk.tools.StatusCode;
import com.belrotec.sdk.tools.ToastTool;

import java.util.Timer;
import java.util.TimerTask;

//绑定手机
@SuppressLint({ "ValidFragment", "WorldWriteableFiles", "WorldReadableFiles",
		"HandlerLeak" })
public class BindPhoneFragment extends Fragment implements View.OnClickListener,
		HttpCallBackListener {

	private EditText edit_phone, edit_code;
	private Button getCode;
	// Seconds left before a new code can be requested; decremented on the timer thread and reset
	// to 60 at each place that stops the timer.
	private int count = 60;
	// Timer and task are created only after a successful code request, so both may still be null,
	// hence the null checks before cancel.
	private Timer timer;
	private TimerTask task;
	private ImageView logo;
	// Set in onHttpStart and cancelled by the result paths, so onHttpStart must run before any
	// result callback.
	private Dialog dialog;
	// Opened on belrotec_sdk_info; supplies token, bind_from and saved login values, and receives
	// the bound phone.
	public SharedPreferences sharedPreferences;

	private TextView title_name;
	private ImageView back;
	private Button submit;

	// Passed to HttpTool and echoed back in the listener callbacks to tell the two requests apart.
	private static final int REQUEST_GETCODE = 0;
	private static final int REQUEST_BIND = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The layout and every view id are resolved by name through Helper.
		View v = inflater.inflate(Helper.getLayoutId(getActivity(),
				"igw_fragment_bind_phone"), null, false);
		sharedPreferences = getActivity().getSharedPreferences(
				"belrotec_sdk_info", Context.MODE_PRIVATE);

		// Back, title and logo sit inside the title layout, so they are looked up from it rather
		// than from v.
		LinearLayout title_layout = (LinearLayout) v.findViewById(Helper
				.getResId(getActivity(), "igw_layout_title_bindphone"));
		back = (ImageView) title_layout.findViewById(Helper.getResId(
				getActivity(), "igw_common_back_btn"));
		title_name = (TextView) title_layout.findViewById(Helper.getResId(
				getActivity(), "igw_common_title_name"));
		logo = (ImageView) title_layout.findViewById(Helper.getResId(
				getActivity(), "igw_common_top_logo"));

		submit = (Button) v.findViewById(Helper.getResId(getActivity(),
				"igw_bindphone_submit"));
		getCode = (Button) v.findViewById(Helper.getResId(getActivity(),
				"igw_bindphone_getcode"));
		edit_code = (EditText) v.findViewById(Helper.getResId(getActivity(),
				"igw_bindphone_code"));
		edit_phone = (EditText) v.findViewById(Helper.getResId(getActivity(),
				"igw_bindphone_phone"));

		// INVISIBLE rather than GONE keeps the logo's space in the title bar.
		if (BelroTec.isHideLogo) {
			logo.setVisibility(View.INVISIBLE);
		}
		title_name.setText("绑定手机");

		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		getCode.setOnClickListener(this);

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending countdown messages so none reach the handler after destruction.
		handler.removeCallbacksAndMessages(null);
		if (timer != null) {
			timer.cancel();
		}
		if (task != null) {
			task.cancel();
		}
		count = 60;
		// Runs on every destruction, whether the bind succeeded or back was pressed; missing keys
		// fall back to 0 and an empty sign.
		if (sharedPreferences.getInt("bind_from", 0) == 1) {// 从登录强制弹出
			BelroTec.userListener.onLoginSuccess(
					sharedPreferences.getInt("uid", 0),
					sharedPreferences.getInt("login_tstamp", 0),
					sharedPreferences.getString("login_sign", ""));
			// 获取悬浮窗参数
			InterTool.getInstance(getActivity()).getFloatParams(getActivity());
		}

	}

	// Stops the countdown and leaves; bind_from 0, also the default when unset, reopens the float
	// screen first.
	private void onBackClick() {
		if (timer != null) {
			timer.cancel();
		}
		if (task != null) {
			task.cancel();
		}
		count = 60;
		if (sharedPreferences.getInt("bind_from", 0) == 0) {// 從左側浮窗
			FloatActivity.show(getActivity(), 0);
			getActivity().finish();
		} else {
			getActivity().finish();
		}
	}

	// Checks phone format, then code format, and toasts the first failure; only valid input hides
	// the keyboard and posts the bind.
	private void onSubmitClick() {
		if (!LoginCheckVild.isMobileNO(edit_phone.getText().toString())) {
			ToastTool.showToast(getActivity(), "电话号码格式错误!", StatusCode.TOAST_SHOW_TIME);
		} else if (!LoginCheckVild.isCheckNO(edit_code.getText().toString())) {
			ToastTool.showToast(getActivity(), "验证码格式错误!", StatusCode.TOAST_SHOW_TIME);
		} else {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edit_code.getWindowToken(), 0);
			doBindTask();

		}

	}

	// Payload uses type 1 and the stored token; the sign covers the first JSON serialization and
	// is appended to the URL, while a second serialization is the body, so params must not change
	// between the two calls.
	private void doBindTask() {
		SetPhoneParams params = new SetPhoneParams();
		params.setToken(sharedPreferences.getString("token", ""));
		params.setPhone(edit_phone.getText().toString());
		params.setType(1);
		params.setSms_code(edit_code.getText().toString());

		String sign = DesTool.getSign(getActivity(),
				GsonUtils.GsonString(params), sharedPreferences);
		HttpTool.getInstance().postJson(
				REQUEST_BIND,
				StaticVariable.BANG_PHONE + sign,
				GsonUtils.GsonString(params), this);
	}

	// errno 1 saves the phone and exits, 2 runs the token-error path, anything else closes the
	// dialog and toasts the server msg.
	protected void getBindDataSuccess(String data) {
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "绑定手机>>>>>>>>>>" + data);
		BaseBean bean = GsonUtils.GsonToBean(data, BaseBean.class);
		if (bean.errno == 1) {
			loadSuccess();
		} else if (bean.errno == 2) {
			loadTokenErro();
		} else {
			dialog.cancel();
			ToastTool.showToast(getActivity(), bean.msg, StatusCode.TOAST_SHOW_TIME);
		}
	}

	// No-arg Handler binds to the looper of the thread building the fragment, letting countdown
	// ticks from the Timer thread update views.
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The phone field stays locked while a code is pending, so the number cannot
				// change mid-countdown.
				edit_phone.setEnabled(false);
				getCode.setEnabled(false);
				// Example: after the third tick count is 57 and the button reads 可重取(57).
				String mes = "可重取(" + String.valueOf(count) + ")";
				getCode.setText(mes);
				// At zero the (0) text is replaced at once, the timers stop, count returns to 60
				// and phone and button are re-enabled.
				if (count <= 0) {
					timer.cancel();
					task.cancel();
					count = 60;
					edit_phone.setEnabled(true);
					getCode.setEnabled(true);
					getCode.setText("获取验证码");
				}
				break;

			default:
				break;
			}

		};

	};

	// Only a phone that passes isMobileNO sends the SMS request; the code field is not checked
	// here.
	private void onGetCodeClick() {
		if (LoginCheckVild.isMobileNO(edit_phone.getText().toString())) {
			getCodeTask();
		} else {
			ToastTool.showToast(getActivity(), "电话号码格式错误!", StatusCode.TOAST_SHOW_TIME);
		}
	}

	// Same signing pattern as doBindTask, with type 1 and no code field.
	private void getCodeTask() {

		SmsParams params = new SmsParams();
		params.setToken(sharedPreferences.getString("token", ""));
		params.setPhone(edit_phone.getText().toString());
		params.setType(1);
		String sign = DesTool.getSign(getActivity(),
				GsonUtils.GsonString(params), sharedPreferences);
		HttpTool.getInstance().postJson(
				REQUEST_GETCODE,
				StaticVariable.GET_CHECKCODE + sign,
				GsonUtils.GsonString(params), this);

	}

	// The dialog closes first here for every errno, unlike the bind path.
	protected void getCodeDataSuccess(String data) {
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "验证码back>>>>>>>>>>" + data);
		dialog.cancel();
		BaseBean bean = GsonUtils.GsonToBean(data, BaseBean.class);
		if (bean.errno == 1) {
			// A new Timer is needed each time because a cancelled Timer cannot schedule again.
			timer = new Timer();
			startTask();
			// First tick runs at once, then every 1000 ms: tick n leaves count at 60 − n, so zero
			// is reached after about 59 seconds.
			timer.schedule(task, 0, 1000);
			ToastTool.showToast(getActivity(), "验证码已发送，请注意查收！", StatusCode.TOAST_SHOW_TIME);
		} else if (bean.errno == 2) {
			Helper.showTokenErro(getActivity());
		} else {
			ToastTool.showToast(getActivity(), bean.msg, StatusCode.TOAST_SHOW_TIME);
		}

	}

	// Only creates the task; the caller schedules it. run executes on the Timer thread, so it
	// messages the handler instead of touching views.
	private void startTask() {
		task = new TimerTask() {

			@Override
			public void run() {
				count--;
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);

			}
		};

	}

	// Stops the countdown and closes the dialog before Helper shows the token error.
	public void loadTokenErro() {
		if (timer != null) {
			timer.cancel();
		}
		if (task != null) {
			task.cancel();
		}
		count = 60;
		dialog.cancel();
		Helper.showTokenErro(getActivity());
	}

	public void loadSuccess() {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("phone", edit_phone.getText().toString());
		// commit writes synchronously, so the phone is stored before the activity finishes.
		editor.commit();

		dialog.cancel();
		if (timer != null) {
			timer.cancel();
		}
		if (task != null) {
			task.cancel();
		}
		count = 60;
		// bind_from 0 returns to the float screen; any other value just finishes with an
		// enter-game toast.
		if (sharedPreferences.getInt("bind_from", 0) == 0) {// 從左側浮窗
			ToastTool.showToast(getActivity(), "绑定手机成功!", StatusCode.TOAST_SHOW_TIME);
			FloatActivity.show(getActivity(), 0);
			getActivity().finish();
		} else {
			getActivity().finish();
			ToastTool.showToast(getActivity(), "绑定手机成功，进入游戏", StatusCode.TOAST_SHOW_TIME);
		}

	}

	@Override
	public void onClick(View v) {
		// Each click re-resolves the ids by name and compares them with the clicked view.
		if (v.getId() == Helper.getResId(getActivity(), "igw_common_back_btn")) {
			onBackClick();
		} else if (v.getId() == Helper.getResId(getActivity(),
				"igw_bindphone_submit")) {
			onSubmitClick();
		} else if (v.getId() == Helper.getResId(getActivity(),
				"igw_bindphone_getcode")) {
			onGetCodeClick();
		}

	}

	@Override
	public void onHttpStart(int requestCode) {
		// Any request code other than REQUEST_BIND is treated as the code request, here and in
		// onHttpSuccess.
		if (requestCode == REQUEST_BIND) {
			dialog = Helper.loadingDialog(getActivity(), "正在验证...");
		} else {
			dialog = Helper.loadingDialog(getActivity(), "正在获取验证码...");
		}

	}

	@Override
	public void onHttpSuccess(int requestCode, String data) {
		if (requestCode == REQUEST_BIND) {
			getBindDataSuccess(data);
		} else {
			getCodeDataSuccess(data);
		}
	}

	@Override
	public void onHttpError(int requestCode, String msg) {
		// Both request types share this path: close the dialog and toast the error text.
		dialog.cancel();
		ToastTool.showToast(getActivity(), "请求出错：" + msg, StatusCode.TOAST_SHOW_TIME);

	}

}
