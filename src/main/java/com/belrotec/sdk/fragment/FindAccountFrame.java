/*
 * Recovers an account password without logging in, using a phone number and an SMS code. A
 * successful code request starts a one-second Timer. Its task decrements count and posts to
 * handler, which shows the countdown on the code button and locks the phone field until count
 * reaches 0. Confirming validates the phone, code and new password, then posts the encrypted
 * password with the code. Both requests are signed and tagged REQUEST_GETCODE or REQUEST_FIND so
 * the shared HTTP callbacks can route each reply. A successful reset stores the returned username
 * and new password in belrotec_sdk_info, and doBack resets the screen and returns the
 * LoginActivity to fragment 0.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrotec.sdk.BelroTec;
import com.belrotec.sdk.activity.LoginActivity;
import com.belrotec.sdk.bean.BaseBean;
import com.belrotec.sdk.bean.ResetPwdBean;
import com.belrotec.sdk.inter.HttpCallBackListener;
import com.belrotec.sdk.params.ResetPwdNoLoginParmas;
import com.belrotec.sdk.params.SmsNoLoginParams;
import com.belrotec.sdk.tools.AESHelper;
import com.belrotec.sdk.tools.ApkInfo;
import com.belrotec.sdk.tools.DesTool;
import com.belrotec.sdk.tools.GsonUtils;
import com.belrotec.sdk.tools.Helper;
import com.belrotec.sdk.tools.HttpTool;
import com.belrotec.sdk.tools.LogUtils;
import com.belrotec.sdk.tools.LoginCheckVild;
import com.belrotec.sdk.tools.StaticVariable;
import com.belrotec.sdk.tools.StatusCode;
import com.belrotec.sdk.tools.ToastTool;
import com.belrotec.sdk.tools.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Serves as click listener and HTTP callback for its own views and requests.
 */
@SuppressLint("HandlerLeak")
public class FindAccountFrame extends Fragment implements View.OnClickListener, HttpCallBackListener {

    /**
     * Passed to postJson and handed back to onHttpStart, onHttpSuccess and onHttpError to tell the
     * two requests apart.
     */
    private static final int REQUEST_GETCODE = 0;
    private static final int REQUEST_FIND = 1;

    private RelativeLayout top_view;

    private ImageView top_back, top_logo;

    private TextView top_name;

    private SharedPreferences sharedPreferences;

    private Dialog dialog;

    private EditText find_phone, find_code, find_pwd;

    private Button getCode_btn;

    private Button find_confirm_btn;

    /**
     * A new Timer is created for each successful code request; it is cancelled when count reaches
     * 0, in doBack and in onDestroy.
     */
    private Timer timer;

    private TimerTask task;

    /**
     * Seconds left before another code can be requested; the timer task decrements it, and every
     * place that stops the countdown resets it to 60.
     */
    private int count = 60;

    private TextView to_service;

    private LinearLayout lin;

    // Updates the resend countdown each tick and restores the inputs when it ends
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 is sent, by the task built in startTask. Each tick disables the
            // button and phone field and shows the remaining count. The first tick runs at once
            // and shows 59; the tick that brings count to 0 shows 0, then cancels the timer and
            // restores the button and field.
            switch (msg.what) {
                case 1:
                    getCode_btn.setEnabled(false);
                    find_phone.setEnabled(false);
                    String mes = "可重取(" + String.valueOf(count) + ")";
                    getCode_btn.setText(mes);
                    if (count <= 0) {
                        timer.cancel();
                        task.cancel();
                        count = 60;
                        getCode_btn.setEnabled(true);
                        getCode_btn.setText("获取验证码");
                        find_phone.setEnabled(true);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(Helper.getLayoutId(getActivity(), "igw_view_findpass"), null, false);
        sharedPreferences = getActivity().getSharedPreferences("belrotec_sdk_info", Context.MODE_PRIVATE);

        lin = (LinearLayout) v.findViewById(Helper.getResId(getActivity(), "igw_findaccount_line"));

        int width;

        // The panel width is a fraction of the Tool.getSreenWith value, truncated to int: 1080 in
        // portrait gives 918, and 1920 in landscape gives 921.
        if (!Tool.isLandscape(getActivity())) {
            width = (int) (0.85 * Tool.getSreenWith(getActivity()));
        } else {
            width = (int) (0.48 * Tool.getSreenWith(getActivity()));
        }

        android.view.ViewGroup.LayoutParams layoutParams = lin.getLayoutParams();
        layoutParams.width = width;
        lin.setLayoutParams(layoutParams);

        initView(v);
        return v;
    }

    private void initView(View v) {
        top_view = (RelativeLayout) v.findViewById(Helper.getResId(getActivity(),
                "igw_top_view_findpass"));
        top_back = (ImageView) top_view.findViewById(Helper.getResId(getActivity(),
                "igw_top_back"));
        top_logo = (ImageView) top_view.findViewById(Helper.getResId(getActivity(),
                "igw_top_logo"));
        top_name = (TextView) top_view.findViewById(Helper.getResId(getActivity(),
                "igw_top_name"));

        find_phone = (EditText) v.findViewById(Helper.getResId(getActivity(),
                "igw_findpass_mobile"));
        find_code = (EditText) v.findViewById(Helper.getResId(getActivity(),
                "igw_findpass_code"));
        find_pwd = (EditText) v.findViewById(Helper.getResId(getActivity(),
                "igw_findpass_newpass"));

        getCode_btn = (Button) v.findViewById(Helper.getResId(getActivity(),
                "igw_findpass_getcode"));
        find_confirm_btn = (Button) v.findViewById(Helper.getResId(getActivity(),
                "igw_findpass_confirm"));

        to_service = (TextView) v.findViewById(Helper.getResId(getActivity(),
                "igw_to_ser"));

        // When the logo is hidden, the title text takes its place; otherwise top_name keeps its
        // layout visibility.
        if (BelroTec.isHideLogo == true) {
            top_logo.setVisibility(View.GONE);
            top_name.setVisibility(View.VISIBLE);
            top_name.setText("找回帐号");
        }

        getCode_btn.setOnClickListener(this);
        find_confirm_btn.setOnClickListener(this);
        to_service.setClickable(true);

        to_service.setOnClickListener(this);
        top_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids are looked up by name on each click; a view with none of these ids is ignored.
        if (v.getId() == Helper.getResId(getActivity(), "igw_findpass_getcode")) {
            doGetCode();
        } else if (v.getId() == Helper.getResId(getActivity(), "igw_findpass_confirm")) {
            doComfirmCheck();
        } else if (v.getId() == Helper.getResId(getActivity(), "igw_to_ser")) {
            Helper.startQQ(getActivity(), sharedPreferences);
        } else if (v.getId() == Helper.getResId(getActivity(), "igw_top_back")) {
            doBack();
        }
    }

    private void doGetCode() {
        // Only the phone format is checked before asking for a code; if it fails, no request is
        // sent.
        if (!LoginCheckVild.isMobileNO(find_phone.getText().toString())) {
            ToastTool.showToast(getActivity(), "手机号格式错误,正确格式:11位手机号！", StatusCode.TOAST_SHOW_TIME);
        } else {
            getCodeTask();
        }
    }

    private void getCodeTask() {
        SmsNoLoginParams params = new SmsNoLoginParams();
        // Each device field prefers the stored preference and falls back to a computed value. Java
        // evaluates the fallback argument before the lookup, so the Tool and ApkInfo calls run
        // even when the preference exists.
        params.setChannel_ad_id(sharedPreferences.getInt(
                "channel_ad_id", Tool.getConfigId(getActivity(), "channelAdId")));
        params.setRandom_id(sharedPreferences.getString("random_id", ApkInfo.getRandomId(getActivity(), sharedPreferences)));
        params.setImei(sharedPreferences.getString("imei", ApkInfo.getImei(getActivity())));
        params.setMac(sharedPreferences.getString("mac", ApkInfo.getMac(getActivity())));
        params.setType(2);
        params.setPhone(find_phone.getText().toString());
        // The signature covers the same JSON body that is posted and is appended to the URL.
        String sign = DesTool.getSign(getActivity(), GsonUtils.GsonString(params), sharedPreferences);
        HttpTool.getInstance().postJson(REQUEST_GETCODE, StaticVariable.GET_CHECKCODE_NOLOGIN + sign, GsonUtils.GsonString(params), this);
    }

    protected void getCodeDataSuccess(String data) {
        // Closed first on every reply, unlike the find reply, where success leaves closing to
        // loadSuccess.
        dialog.cancel();
        BaseBean bean = GsonUtils.GsonToBean(data, BaseBean.class);
        if (bean.errno == 1) {
            // The Timer must exist and startTask must have set task before schedule. A delay of 0
            // fires the first tick at once, then every 1000 ms. An error reply starts no
            // countdown, so the user can retry immediately.
            timer = new Timer();
            startTask();
            timer.schedule(task, 0, 1000);
            ToastTool.showToast(getActivity(), "验证码已经发送至手机", StatusCode.TOAST_SHOW_TIME);
        } else {
            ToastTool.showToast(getActivity(), bean.msg, StatusCode.TOAST_SHOW_TIME);
        }
    }

    private void doBack() {
        // Restores the initial state so the next visit starts clean: fields enabled and empty,
        // countdown stopped.
        find_phone.setEnabled(true);
        getCode_btn.setEnabled(true);
        getCode_btn.setText("获取验证码");
        find_pwd.setText("");
        find_phone.setText("");
        find_code.setText("");
        if (timer != null) {
            timer.cancel();
        }
        if (task != null) {
            task.cancel();
        }
        // Resetting count here makes the next code request count down from 60. The host, cast to
        // LoginActivity, is then switched to fragment 0 and LoginFragment.findAccount is called.
        count = 60;
        ((LoginActivity) getActivity()).setCurFragment(0);
        LoginFragment.findAccount();
    }

    private void doComfirmCheck() {
        // Checks run in order and only the first failure is reported; the code's format is checked
        // locally, its value only by the server.
        if (!LoginCheckVild.isMobileNO(find_phone.getText().toString())) {
            ToastTool.showToast(getActivity(), "手机号格式错误,正确格式:11位数字", StatusCode.TOAST_SHOW_TIME);
        } else if (!LoginCheckVild.isCheckNO(find_code.getText().toString())) {
            ToastTool.showToast(getActivity(), "验证码格式错误！", StatusCode.TOAST_SHOW_TIME);
        } else if (!LoginCheckVild.checkValid(find_pwd.getText().toString(), StatusCode.CHECK_PASSWORD)) {
            ToastTool.showToast(getActivity(), "密码格式错误！", StatusCode.TOAST_SHOW_TIME);
        } else {
            doFindTask();
        }
    }

    private void doFindTask() {
        try {
            ResetPwdNoLoginParmas params = new ResetPwdNoLoginParmas();
            params.setChannel_ad_id(sharedPreferences.getInt(
                    "channel_ad_id", Tool.getConfigId(getActivity(), "channelAdId")));
            params.setRandom_id(sharedPreferences.getString("random_id", ApkInfo.getRandomId(getActivity(), sharedPreferences)));
            params.setImei(sharedPreferences.getString("imei", ApkInfo.getImei(getActivity())));
            params.setMac(sharedPreferences.getString("mac", ApkInfo.getMac(getActivity())));
            params.setPhone(find_phone.getText().toString());
            params.setSms_code(find_code.getText().toString());
            // Encrypted with AESHelper.encrypt for the request; the copy kept in preferences uses
            // encryptLocal in loadSuccess.
            params.setNew_password(AESHelper.encrypt(find_pwd.getText().toString(), getActivity(), sharedPreferences));
            String sign = DesTool.getSign(getActivity(), GsonUtils.GsonString(params), sharedPreferences);
            HttpTool.getInstance().postJson(REQUEST_FIND, StaticVariable.FIND_PASSWORD + sign, GsonUtils.GsonString(params), this);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    protected void getFindDataSuccess(String data) {
        LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "确定找回密码back>>>>>>>>" + data);
        // errno is read as a string first, so the full ResetPwdBean is parsed only for a
        // successful reply; any other value shows the reply's msg field.
        if (GsonUtils.getNoteGsonString(data, "errno").equals("1")) {
            ResetPwdBean bean = GsonUtils.GsonToBean(data, ResetPwdBean.class);
            loadSuccess(bean.data);
        } else {
            dialog.cancel();
            ToastTool.showToast(getActivity(), GsonUtils.getNoteGsonString(data, "msg"), StatusCode.TOAST_SHOW_TIME);
        }
    }

    private void startTask() {
        // Runs on the Timer's thread, so it only decrements count and posts message 1; handler
        // does the view updates.
        task = new TimerTask() {
            public void run() {
                count--;
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
    }

    public List<HashMap<String, String>> getFindLst(JSONArray jsonArray)
            throws JSONException {
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < jsonArray.length(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("username", jsonArray.getString(i));
            list.add(map);
        }
        return list;
    }

    /**
     * Stores the username returned by the server and the new password, and sets hasCount and
     * remember. find_pwd has to be read before doBack, which clears it.
     */
    public void loadSuccess(ResetPwdBean.ResetPwdData data) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("name", data.username);
        editor.putString("password", AESHelper.encryptLocal(find_pwd.getText().toString(), getActivity(), sharedPreferences));
        editor.putBoolean("hasCount", true);
        editor.putBoolean("remember", true);
        // commit writes synchronously, before the dialog closes and the screen resets.
        editor.commit();
        dialog.cancel();
        ToastTool.showToast(getActivity(), "重置密码成功，请重新登录", StatusCode.TOAST_SHOW_TIME);
        doBack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping queued ticks keeps handleMessage from touching the views after destroy, and
        // stopping the timer keeps new ticks from being queued.
        handler.removeCallbacksAndMessages(null);
        if (timer != null) {
            timer.cancel();
        }
        if (task != null) {
            task.cancel();
        }
        count = 60;
    }

    @Override
    public void onHttpStart(int requestCode) {
        // The dialog text depends on which request started; any code other than REQUEST_FIND is
        // treated as the code request.
        if (requestCode == REQUEST_FIND) {
            dialog = Helper.loadingDialog(getActivity(), "正在验证...");
        } else {
            dialog = Helper.loadingDialog(getActivity(), "正在获取验证码...");
        }
    }

    @Override
    public void onHttpSuccess(int requestCode, String data) {
        if (requestCode == REQUEST_FIND) {
            getFindDataSuccess(data);
        } else {
            getCodeDataSuccess(data);
        }
    }

    @Override
    public void onHttpError(int requestCode, String msg) {
        // Errors from either request close the dialog; a failed code request starts no countdown.
        dialog.cancel();
        ToastTool.showToast(getActivity(), "请求失败:" + msg, StatusCode.TOAST_SHOW_TIME);
    }

}
