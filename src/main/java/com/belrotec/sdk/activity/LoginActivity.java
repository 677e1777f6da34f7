/*
 * Shows the login, registration and account-recovery screens, indexed 0, 1 and 2, in one
 * container. onCreate creates and adds all three once. setCurFragment then shows one and hides the
 * others in a single transaction. Pressing back reports a cancelled login to the user listener,
 * when one is set, and closes the screen.
 */
package com.belrotec.sdk.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.belrotec.sdk.BelroTec;
import com.belrotec.sdk.fragment.FindAccountFrame;
import com.belrotec.sdk.fragment.LoginFragment;
import com.belrotec.sdk.fragment.RegisterFragment;
import com.belrotec.sdk.tools.Helper;
import com.belrotec.sdk.tools.LogUtils;
import com.belrotec.sdk.tools.StatusCode;

/**
 * 登录界面：登录(0)、注册(1)、找回密码(2)放在同一容器中，切换时只隐藏不销毁，保留已输入的内容
 */
public class LoginActivity extends FragmentActivity {
	/**
	 * The array order defines the indices that setCurFragment takes.
	 */
	private Fragment[] fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Helper.getLayoutId(this, "igw_activity_login"));
		fragments = new Fragment[] { new LoginFragment(), new RegisterFragment(), new FindAccountFrame() };
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (Fragment fragment : fragments) {
			transaction.add(Helper.getResId(this, "igw_login_content"), fragment);
		}
		transaction.commit();
		// Transactions run in the order they are committed, so this hide/show applies to fragments
		// the add transaction has already placed.
		setCurFragment(0);
	}

	/** 显示第index个界面，隐藏其余界面 */
	public void setCurFragment(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// An index outside 0 to 2 hides all three screens.
		for (int i = 0; i < fragments.length; i++) {
			if (i == index) {
				transaction.show(fragments[i]);
			} else {
				transaction.hide(fragments[i]);
			}
		}
		transaction.commit();
	}

	// 返回键：取消登录
	@Override
	public void onBackPressed() {
		LogUtils.i(StatusCode.LOG_LEVEL_TOP, "取消登录>>>>>>");
		// With no listener set, the screen still closes but nobody is told.
		if (BelroTec.userListener != null) {
			BelroTec.userListener.onLoginFailed("取消登录");
		}
		finish();
	}
}
