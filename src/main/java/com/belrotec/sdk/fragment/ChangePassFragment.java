/*
 * Lets a logged-in user change their password. The current password typed in is checked against
 * the locally stored one, the new one is validated, and both are sent encrypted and signed to the
 * server. Replies arrive through the HttpCallBackListener methods, which close the loading dialog
 * opened in onHttpStart. On success the new password is stored in preferences and in the saved
 * account list, and the host activity returns to fragment 0. The token, name, password, phone and
 * userlist entries are read from the belrotec_sdk_info preferences.
 */
package com.belrotec.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrotec.sdk.BelroTec;
import com.belrotec.sdk.activity.FloatActivity;
import com.belrotec.sdk.bean.BaseBean;
import com.belrotec.sdk.inter.HttpCallBackListener;
import com.belrotec.sdk.params.ResetPwdParams;
import com.belrotec.sdk.tools.AESHelper;
import com.belrotec.sdk.tools.DesTool;
import com.belrotec.sdk.tools.GsonUtils;
import com.belrotec.sdk.tools.Helper;
import com.belrotec.sdk.tools.HttpTool;
import com.belrotec.sdk.tools.LoginCheckVild;
import com.belrotec.sdk.tools.StaticVariable;
import com.belrotec.sdk.tools.StatusCode;
import com.belrotec.sdk.tools.ToastTool;
import com.belrotec.sdk.tools.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click listener and HTTP callback, so both buttons and the network request route
 * back into this instance.
 */
@SuppressLint({"WorldWriteableFiles", "WorldReadableFiles"})
public class ChangePassFragment extends Fragment implements View.OnClickListener,
        HttpCallBackListener {

    // Created in onHttpStart and cancelled by every reply path, so each reply callback relies on
    // onHttpStart having run first for that request.
    private Dialog dialog;

    private EditText m_oldpwd, m_newpwd;

    private Button submit;

    // Set on each submit and read again later: newpwd is used by loadSuccess only once the
    // asynchronous reply arrives.
    private String oldpwd, newpwd;

    private ImageView logo;

    private TextView notice_txt;

    private TextView title_name;

    private ImageView back;

    // Saved accounts as username/userpass maps, loaded from the userlist preference; after a
    // successful change, index 0 is overwritten with the current account.
    private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    public SharedPreferences sharedPreferences;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(
                Helper.getLayoutId(getActivity(), "igw_fragment_change_pass"),
                null, false);
        sharedPreferences = getActivity().getSharedPreferences(
                "belrotec_sdk_info", Context.MODE_PRIVATE);
        String stringlist = sharedPreferences.getString("userlist", null);
        // A missing userlist leaves the empty list from the field initializer in place, so
        // loadSuccess still has a list to update.
        if (stringlist != null) {
            list = Tool.String2AccountList(stringlist);
        }
        LinearLayout title_layout = (LinearLayout) v.findViewById(Helper.getResId(getActivity(),
                "igw_layout_title_changepass"));
        back = (ImageView) title_layout.findViewById(Helper.getResId(getActivity(),
                "igw_common_back_btn"));
        logo = (ImageView) title_layout.findViewById(Helper.getResId(getActivity(),
                "igw_common_top_logo"));
        title_name = (TextView) title_layout.findViewById(Helper.getResId(getActivity(),
                "igw_common_title_name"));

        submit = (Button) v.findViewById(Helper.getResId(getActivity(),
                "igw_changepass_submit"));
        m_oldpwd = (EditText) v.findViewById(Helper.getResId(getActivity(),
                "igw_changepass_curpass"));
        m_newpwd = (EditText) v.findViewById(Helper.getResId(getActivity(),
                "igw_changepass_newpass"));
        notice_txt = (TextView) v.findViewById(Helper.getResId(getActivity(),
                "igw_changepass_notice"));

        title_name.setText("修改密码");

        if (BelroTec.isHideLogo == true) {
            logo.setVisibility(View.INVISIBLE);
        }
        back.setOnClickListener(this);
        submit.setOnClickListener(this);

        // Called here and again in onHiddenChanged, because the fragment can be hidden and shown
        // again without being recreated.
        checkHideView();
        return v;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden == false) {
            checkHideView();
        }
    }

    private void checkHideView() {
        // With the "" default, a missing phone entry counts as empty, so the notice stays visible
        // until a phone is stored.
        if (sharedPreferences.getString("phone", "").equals("")) {
            notice_txt.setVisibility(View.VISIBLE);
        } else {
            notice_txt.setVisibility(View.GONE);
        }
    }

    private void onBackClick() {
        FloatActivity act = (FloatActivity) getActivity();
        // Inputs are cleared before switching away, so the typed passwords are gone when the
        // fragment is shown again.
        m_oldpwd.setText("");
        m_newpwd.setText("");
        act.setCurFragment(0);
    }

    private void onSubmitClick() {
        oldpwd = m_oldpwd.getText().toString();
        newpwd = m_newpwd.getText().toString();
        // Checked against the locally decrypted stored password, so a wrong current password is
        // rejected without any request. The checks run in order and only the first failure is
        // reported.
        if (!oldpwd
                .equals(AESHelper.decryptLocal(sharedPreferences.getString("password", ""), getActivity(), sharedPreferences))) {
            ToastTool.showToast(getActivity(), "当前密码错误！", StatusCode.TOAST_SHOW_TIME);
        } else if (!LoginCheckVild.checkValid(newpwd, StatusCode.CHECK_PASSWORD)) {
            ToastTool.showToast(getActivity(), "新密码格式错误,正确格式：6-20位字母数字！",
                    StatusCode.TOAST_SHOW_TIME);
        } else if (oldpwd.equals(newpwd)) {
            ToastTool.showToast(getActivity(), "新旧密码不能相同！", StatusCode.TOAST_SHOW_TIME);
        } else {
            // The keyboard is hidden only on the path that actually sends the request.
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(m_newpwd.getWindowToken(), 0);
            doModifyTask();
        }
    }

    private void doModifyTask() {
        try {
            ResetPwdParams params = new ResetPwdParams();
            params.setToken(sharedPreferences.getString(
                    "token", ""));
            // AESHelper.encrypt is used for values sent to the server; encryptLocal and
            // decryptLocal handle the copy kept in preferences.
            params.setOld_password(AESHelper.encrypt(oldpwd, getActivity(), sharedPreferences));
            params.setNew_password(AESHelper.encrypt(newpwd, getActivity(), sharedPreferences));
            // The signature is computed over the same JSON body that is posted and is appended to
            // the MODIFY_PWD URL; both GsonString calls serialize the unchanged params.
            String sign = DesTool.getSign(getActivity(), GsonUtils.GsonString(params), sharedPreferences);
            HttpTool.getInstance().postJson(StaticVariable.MODIFY_PWD + sign, GsonUtils.GsonString(params), this);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    protected void getModifyDataSuccess(String data) {
        // errno 1 means success, 2 hands off to the token error handler, and any other value shows
        // the server's msg. On the success path, loadSuccess closes the dialog.
        BaseBean bean = GsonUtils.GsonToBean(data, BaseBean.class);
        if (bean.errno == 1) {
            loadSuccess();
        } else if (bean.errno == 2) {
            dialog.cancel();
            Helper.showTokenErro(getActivity());
        } else {
            dialog.cancel();
            ToastTool.showToast(getActivity(), bean.msg, StatusCode.TOAST_SHOW_TIME);
        }
    }

    public void loadSuccess() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("username", sharedPreferences.getString("name", ""));
        map.put("userpass", AESHelper.encryptLocal(newpwd, getActivity(), sharedPreferences));
        // Replaces entry 0 instead of searching by username: with [A, B] the result is [current,
        // B]; with an empty list the map is simply inserted.
        if (list.size() > 0) {
            list.remove(0);
        }
        list.add(0, map);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("password", AESHelper.encryptLocal(newpwd, getActivity(), sharedPreferences));
        String userlist = Tool.AccountList2String(list);
        editor.putString("userlist", userlist);
        // commit writes synchronously, so the new password is stored before the dialog closes and
        // the fragment switches.
        editor.commit();

        dialog.cancel();
        showToast();
        onBackClick();
    }

    private void showToast() {
        // Shows a custom inflated layout centred on screen, not the text toast that ToastTool
        // gives.
        View toastRoot = LayoutInflater.from(getActivity()).inflate(
                Helper.getLayoutId(getActivity(), "igw_toast_modify"), null);
        Toast toast = new Toast(getActivity());
        toast.setView(toastRoot);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name through Helper.getResId on each click, matching how
        // onCreateView looked up the views.
        if (v.getId() == Helper.getResId(getActivity(), "igw_common_back_btn")) {
            onBackClick();
        } else if (v.getId() == Helper.getResId(getActivity(), "igw_changepass_submit")) {
            onSubmitClick();
        }
    }

    @Override
    public void onHttpStart(int requestCode) {
        dialog = Helper.loadingDialog(getActivity(), "正在提交请求...");
    }

    @Override
    public void onHttpSuccess(int requestCode, String data) {
        getModifyDataSuccess(data);
    }

    @Override
    public void onHttpError(int requestCode, String msg) {
        // A network error closes the dialog and shows the prefixed message; no stored state
        // changes.
        dialog.cancel();
        ToastTool.showToast(getActivity(), "请求出错：" + msg, StatusCode.TOAST_SHOW_TIME);
    }
}
