/*
 * Shows a floating button on top of an activity's decor view, with a menu beside it and a red dot.
 * ITEM_IDS, ITEM_PAGES and ITEM_FLAGS describe each menu item by shared index. Tapping an item
 * clears its flag in the "belrotec_sdk_info" preferences, hides the menu, refreshes the dot and
 * opens FloatActivity at that page. The dot shows while any RED_FLAGS key holds 1. show and
 * destroy also turn BelroTec.isShake on and off.
 */
package com.belrotec.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belrotec.sdk.BelroTec;
import com.belrotec.sdk.activity.FloatActivity;
import com.belrotec.sdk.tools.Helper;
import com.belrotec.sdk.tools.LogUtils;
import com.belrotec.sdk.tools.StatusCode;

/**
 * 悬浮按钮：加在游戏界面(decor view)之上；点击在按钮旁展开菜单，有新内容时显示红点
 */
public class FloatView extends FrameLayout implements View.OnClickListener {
	private Activity context;
	private SharedPreferences sharedPreferences;
	private LinearLayout menu;
	private View btn, red;
	// 菜单项：id、页面、对应的红点标记
	private static final String[] ITEM_IDS = { "igw_float_account", "igw_float_gift", "igw_float_activity",
			"igw_float_bbs", "igw_float_game", "igw_float_service", "igw_float_message" };
	/**
	 * Must keep the length and order of ITEM_IDS; the last entry is the message item, which
	 * onClick finds by index.
	 */
	private static final int[] ITEM_PAGES = { 0, 3, 4, 5, 6, 11, 10 };
	private static final String[] ITEM_FLAGS = { null, "isred_peck", "isred_ac", null, "isred", "isred_kf", "isred_mes" };
	private static final String[] RED_FLAGS = { "isred", "isred_ac", "isred_peck", "isred_mes", "isred_kf" };

	public FloatView(Activity context) {
		super(context);
		this.context = context;
		sharedPreferences = context.getSharedPreferences("belrotec_sdk_info", Context.MODE_PRIVATE);
		LayoutInflater.from(context).inflate(Helper.getLayoutId(context, "igw_float_view"), this, true);
		menu = (LinearLayout) findViewById(Helper.getResId(context, "igw_float_menu"));
		btn = findViewById(Helper.getResId(context, "igw_float_btn"));
		red = findViewById(Helper.getResId(context, "igw_float_red"));
		btn.setOnClickListener(this);
		// The button and every menu item share this listener; onClick tells them apart.
		for (String id : ITEM_IDS) {
			findViewById(Helper.getResId(context, id)).setOnClickListener(this);
		}
	}

	/** 显示悬浮按钮（已显示时只刷新红点） */
	public void show() {
		updateRed();
		BelroTec.isShake = true; // 摇一摇打开用户中心，随悬浮按钮开启
		// An attached view is not added twice, so repeated show calls only refresh the dot and the
		// shake flag.
		if (getParent() != null) {
			return;
		}
		LogUtils.i(StatusCode.LOG_LEVEL_TOP, "添加悬浮按钮>>>>>>");
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
		// Placed top-left, a quarter of the screen height down, e.g. 480 px on a 1920 px screen.
		params.topMargin = context.getResources().getDisplayMetrics().heightPixels / 4;
		((ViewGroup) context.getWindow().getDecorView()).addView(this, params);
	}

	/** 移除悬浮按钮 */
	public void destroy() {
		BelroTec.isShake = false;
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	private void updateRed() {
		boolean isRed = false;
		for (String flag : RED_FLAGS) {
			if (sharedPreferences.getInt(flag, 0) == 1) {
				isRed = true;
			}
		}
		red.setVisibility(isRed ? View.VISIBLE : View.GONE);
	}

	private void showMenu(boolean open) {
		menu.setVisibility(open ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == btn) {
			showMenu(menu.getVisibility() != View.VISIBLE);
			return;
		}
		for (int i = 0; i < ITEM_IDS.length; i++) {
			// Each item id is resolved by name on every click and compared with the clicked view.
			if (v.getId() == Helper.getResId(context, ITEM_IDS[i])) {
				int page = ITEM_PAGES[i];
				// 有新消息时打开最新消息
				if (i == ITEM_IDS.length - 1 && sharedPreferences.getInt("isred_mes", 0) == 1) {
					page = 12;
				}
				if (ITEM_FLAGS[i] != null) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt(ITEM_FLAGS[i], 0);
					editor.commit();
				}
				showMenu(false);
				updateRed();
				FloatActivity.show(context, page);
			}
		}
	}
}
