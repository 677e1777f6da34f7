/*
 * Hosts the user-center pages in one container, each identified by the integer page numbers listed
 * on the class. Callers start it through show with a page extra, and onCreate opens that page.
 * setCurFragment hides the current page, then either adds a newly built fragment or shows the
 * cached one, so a page is built at most once per activity instance and keeps its state while
 * hidden. createFragment maps page numbers to fragments, and the web pages read their URLs from
 * stored preferences.
 */
package com.belrotec.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.belrotec.sdk.fragment.BindPhoneFragment;
import com.belrotec.sdk.fragment.ChangePassFragment;
import com.belrotec.sdk.fragment.LastMessageFragment;
import com.belrotec.sdk.fragment.MessageCenterFragment;
import com.belrotec.sdk.fragment.QQFragment;
import com.belrotec.sdk.fragment.ServiceCenterFragment;
import com.belrotec.sdk.fragment.UnbindFragment;
import com.belrotec.sdk.fragment.UserCenterFragment;
import com.belrotec.sdk.fragment.WebFragment;
import com.belrotec.sdk.tools.Helper;
import com.belrotec.sdk.tools.LogUtils;
import com.belrotec.sdk.tools.StatusCode;

import java.util.HashMap;

/**
 * 用户中心：0个人中心 1修改密码 2绑定手机 3礼包中心 4活动 5论坛 6推荐游戏 7绑定QQ
 * 8消息中心(从个人中心进入) 9解绑手机 10消息中心(单独打开) 11客服中心 12最新消息
 */
public class FloatActivity extends FragmentActivity {
	/**
	 * Holds the stored page URLs; it is assigned in onCreate before the first page is built, and
	 * createFragment reads it.
	 */
	private SharedPreferences sharedPreferences;
	// 已打开过的页面，切换时隐藏保留
	private HashMap<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();
	/**
	 * The page now on screen; it is null until the first switch, so the first transaction hides
	 * nothing.
	 */
	private Fragment curFragment;

	/** 打开用户中心的某一页 */
	public static void show(Activity activity, int page) {
		Intent intent = new Intent();
		intent.setClass(activity, FloatActivity.class);
		// The page number travels as the int extra page, which onCreate reads back.
		intent.putExtra("page", page);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is looked up by name at runtime and must contain the igw_float_content
		// container that setCurFragment adds pages to.
		setContentView(Helper.getLayoutId(this, "igw_activity_float"));
		sharedPreferences = getSharedPreferences("belrotec_sdk_info", Context.MODE_PRIVATE);
		// A missing extra gives 0, the personal-center page.
		setCurFragment(getIntent().getIntExtra("page", 0));
	}

	/** 切换到第page页 */
	public void setCurFragment(int page) {
		LogUtils.i(StatusCode.LOG_LEVEL_TOP, "用户中心页面>>>>>>" + page);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Hiding the old page in the same transaction swaps the two pages in one step.
		if (curFragment != null) {
			transaction.hide(curFragment);
		}
		Fragment fragment = fragments.get(page);
		// On the first visit the page is built, cached and added. A cached fragment is only shown,
		// because adding a fragment that is already added throws.
		if (fragment == null) {
			fragment = createFragment(page);
			fragments.put(page, fragment);
			transaction.add(Helper.getResId(this, "igw_float_content"), fragment);
		} else {
			transaction.show(fragment);
		}
		transaction.commit();
		// This is set right after the commit is queued, so the next switch hides this page even if
		// the commit has not run yet.
		curFragment = fragment;
	}

	/**
	 * Unknown numbers, including 0 and negatives, fall to the personal center. For example, page 4
	 * builds a web page from the activityUrl preference, or from "" when it is unset. Pages 8 and
	 * 10 share one class but are cached under separate keys, so both can exist at once.
	 */
	private Fragment createFragment(int page) {
		switch (page) {
		case 1:
			return new ChangePassFragment();
		case 2:
			return new BindPhoneFragment();
		case 3:
			return new WebFragment("礼包中心", sharedPreferences.getString("giftUrl", ""));
		case 4:
			return new WebFragment("精彩活动", sharedPreferences.getString("activityUrl", ""));
		case 5:
			return new WebFragment("游戏论坛", sharedPreferences.getString("bbsUrl", ""));
		case 6:
			return new WebFragment("推荐游戏", sharedPreferences.getString("tjUrl", ""));
		case 7:
			return new QQFragment();
		case 8:
		case 10:
			return new MessageCenterFragment(page);
		case 9:
			return new UnbindFragment();
		case 11:
			return new ServiceCenterFragment();
		case 12:
			return new LastMessageFragment();
		default:
			return new UserCenterFragment();
		}
	}
}
