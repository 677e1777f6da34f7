/*
 * Binds a QQ number to the logged-in account and shows the number already bound. The bound number
 * lives in shared preferences under "bind_qq", and checkIsBind renders from it either a locked
 * bound state or an empty editable field. Submit checks the input with LoginCheckVild.isQQ, then
 * posts the token and number, signed, to the bind endpoint. This fragment is its own HTTP
 * listener, so a loading dialog opened in onHttpStart is cancelled on success or error. The submit
 * label doubles as state: "立即绑定" sends a request, while "更换QQ" only unlocks the field.
 */
package com.belrotec.sdk.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrotec.sdk.BelroTec;
import com.belrotec.sdk.activity.FloatActivity;
import com.belrotec.sdk.bean.BaseBean;
import com.belrotec.sdk.inter.HttpCallBackListener;
import com.belrotec.sdk.params.BindQQParams;
import com.belrotec.sdk.tools.DesTool;
import com.belrotec.sdk.tools.GsonUtils;
import com.belrotec.sdk.tools.Helper;
import com.belrotec.sdk.tools.HttpTool;
import com.belrotec.sdk.tools.LoginCheckVild;
import com.belrotec.sdk.tools.StaticVariable;
import com.belrotec.sdk.tools.StatusCode;
import com.belrotec.sdk.tools.ToastTool;

/**
 * 绑定QQ
 * @ClassName: QQFragment
 */
public class QQFragment extends Fragment implements View.OnClickListener,
		HttpCallBackListener {
	private ImageView logo, back;
	private TextView title_name;
	private Button submit;
	private EditText edit_qq;
	public SharedPreferences sharedPreferences;
	private TextView hasbang;
	/**
	 * Loading dialog created in onHttpStart and cancelled when a result arrives.
	 */
	private Dialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(Helper.getLayoutId(getActivity(),
				"igw_fragment_bindqq"), null, false);
		sharedPreferences = getActivity().getSharedPreferences("belrotec_sdk_info",Context.MODE_PRIVATE);
		LinearLayout title_layout = (LinearLayout) v
				.findViewById(Helper.getResId(getActivity(),
						"igw_layout_title_bindqq"));
		back = (ImageView) title_layout.findViewById(Helper.getResId(
				getActivity(), "igw_common_back_btn"));
		title_name = (TextView) title_layout.findViewById(Helper.getResId(
				getActivity(), "igw_common_title_name"));
		logo = (ImageView) title_layout.findViewById(Helper.getResId(getActivity(),
				"igw_common_top_logo"));
		hasbang = (TextView) v.findViewById(Helper.getResId(getActivity(),
				"igw_hasbang_qq_view"));
		submit = (Button) v.findViewById(Helper.getResId(getActivity(),
				"igw_bindqq_submit"));
		edit_qq = (EditText) v.findViewById(Helper.getResId(getActivity(),
				"igw_bindqq_edit"));
		if(BelroTec.isHideLogo){
			// INVISIBLE rather than GONE keeps the logo's space in the title layout.
			logo.setVisibility(View.INVISIBLE);
		}
		title_name.setText("绑定QQ");
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		// Runs after every view is found, because it writes to submit, edit_qq and hasbang.
		checkIsBind();
		return v;
	}

	protected void onSubmitClick() {
		// Invalid input only shows a toast; no request is sent.
		if(LoginCheckVild.isQQ(edit_qq.getText().toString())){
			doBindQQTask();
		}else{
			ToastTool.showToast(getActivity(), "qq号码格式错误", StatusCode.TOAST_SHOW_TIME);
		}
	}

	private void doBindQQTask() {
		BindQQParams params = new BindQQParams();
		params.setToken(sharedPreferences.getString("token", ""));
		params.setQq(edit_qq.getText().toString());
		// The sign covers the same JSON string that is posted as the body, and is appended
		// directly to BANG_QQ.
		String sign = DesTool.getSign(getActivity(),
				GsonUtils.GsonString(params), sharedPreferences);
		String url = StaticVariable.BANG_QQ
				+ sign;
		HttpTool.getInstance().postJson(url, GsonUtils.GsonString(params), this);
	}

	protected void getBindDataSuccess(String data) {
		dialog.cancel();
		BaseBean bean = GsonUtils.GsonToBean(data, BaseBean.class);
		// errno 1 means bound, 2 means an invalid token handled by Helper.showTokenErro, and
		// anything else shows the server's msg.
		if (bean.errno == 1) {
			SharedPreferences.Editor edit = sharedPreferences.edit();
			// commit writes synchronously, so a later checkIsBind sees the new number.
			edit.putString("bind_qq", edit_qq.getText().toString());
			edit.commit();
			edit_qq.setEnabled(false);
			hasbang.setVisibility(View.VISIBLE);
			// Label in grey, number in red.
			String mes = "<font color=#333333> 您已绑定QQ号:</font><font color=#ff0000>"
					+ sharedPreferences.getString("bind_qq", "")
					+ "</font>";
			hasbang.setText(Html.fromHtml(mes));
			submit.setText("更换QQ");
			ToastTool.showToast(getActivity(), "QQ绑定成功！", StatusCode.TOAST_SHOW_TIME);
		} else if (bean.errno == 2) {
			Helper.showTokenErro(getActivity());
		} else {
			ToastTool.showToast(getActivity(), bean.msg, StatusCode.TOAST_SHOW_TIME);
		}
	}

	protected void onBackClick() {
		// Resets the screen to the saved state before leaving, so a field unlocked by "更换QQ" but
		// never resubmitted shows the stored number again.
		checkIsBind();
		((FloatActivity) getActivity()).setCurFragment(0);
	}

	private void checkIsBind() {
		// An empty string means nothing is bound.
		if (!sharedPreferences.getString("bind_qq", "").equals("")) {
			submit.setText("更换QQ");
			edit_qq.setEnabled(false);
			hasbang.setVisibility(View.VISIBLE);
			String mes = "<font color=#333333> 您已绑定QQ号:</font><font color=#ff0000>"
					+ sharedPreferences.getString("bind_qq", "")
					+ "</font>";
			hasbang.setText(Html.fromHtml(mes));
			edit_qq.setText(sharedPreferences.getString("bind_qq", ""));
		} else {
			hasbang.setVisibility(View.GONE);
			submit.setText("立即绑定");
			edit_qq.setEnabled(true);
			edit_qq.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == Helper.getResId(getActivity(),
				"igw_common_back_btn")) {
			onBackClick();
		}
		if (v.getId() == Helper.getResId(getActivity(), "igw_bindqq_submit")) {
			// The current label decides between sending a bind and unlocking the field.
			if (submit.getText().toString().equals("立即绑定")) {
				onSubmitClick();
			} else {
				// Only the screen changes; the stored bind_qq stays until a new bind succeeds.
				submit.setText("立即绑定");
				edit_qq.setEnabled(true);
				edit_qq.setText("");
			}
		}
	}

	@Override
	public void onHttpStart(int requestCode) {
		dialog = Helper.loadingDialog(getActivity(), "正在提交数据...");
	}

	@Override
	public void onHttpSuccess(int requestCode, String data) {
		getBindDataSuccess(data);
	}

	@Override
	public void onHttpError(int requestCode, String msg) {
		// Closes the dialog opened in onHttpStart before reporting the failure.
		dialog.cancel();
		ToastTool.showToast(getActivity(), "请求失败:"+msg,StatusCode.TOAST_SHOW_TIME);
	}
}
