/*
 * Builds the personal-center screen: the account name from preferences, a switch-account button
 * and a four-row menu list. Each row is a HashMap with name, index and des keys for
 * ListViewAdapter. onItemClick reads the row's "index" back, and jumpToPage either swaps the
 * fragment inside FloatActivity with setCurFragment or restarts FloatActivity on a page number.
 * The list is built once per onCreateView, so preference changes show only after the view is
 * rebuilt.
 */
package com.belrotec.sdk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrotec.sdk.BelroTec;
import com.belrotec.sdk.activity.FloatActivity;
import com.belrotec.sdk.adapter.ListViewAdapter;
import com.belrotec.sdk.tools.Helper;
import com.belrotec.sdk.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint({ "WorldReadableFiles", "WorldWriteableFiles" })
public class UserCenterFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListViewAdapter adapter;
	// The same list object is handed to the adapter, and getList clears and refills it in place.
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private ImageView back,logo;
	private TextView title_name;
	private MyListView listview;
	private Button switch_btn;
	public SharedPreferences sharedPreferences;
	// Set as a side effect of getBindStatus during getList. It is valid only after getList has
	// run, and jumpToPage case 2 relies on it.
	private boolean hasBind;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(Helper.getLayoutId(getActivity(), "igw_fragment_user_center"), null, false);
		sharedPreferences = getActivity().getSharedPreferences("belrotec_sdk_info", Context.MODE_PRIVATE);
		LinearLayout title_layout = (LinearLayout) v.findViewById(Helper.getResId(getActivity(), "igw_layout_title_ucent"));
		back = (ImageView) title_layout.findViewById(Helper.getResId(getActivity(), "igw_common_back_btn"));
		logo = (ImageView) title_layout.findViewById(Helper.getResId(getActivity(), "igw_common_top_logo"));
		title_name = (TextView) title_layout.findViewById(Helper.getResId(getActivity(), "igw_common_title_name"));
		listview = (MyListView) v.findViewById(Helper.getResId(getActivity(), "igw_fra_account_list"));
		switch_btn = (Button) v.findViewById(Helper.getResId(getActivity(), "igw_account_switch"));
		TextView account = (TextView) v.findViewById(Helper.getResId(getActivity(), "igw_account_account"));
		if(BelroTec.isHideLogo) {
			logo.setVisibility(View.INVISIBLE);
		}
		title_name.setText("个人中心");
		switch_btn.setOnClickListener(this);
		back.setOnClickListener(this);
		account.setText(sharedPreferences.getString("name", ""));
		getList();
		adapter = new ListViewAdapter(getActivity(), list);
		listview.setFocusable(false);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		return v;
	}

	// The rows are added in index order 0 to 3. The click handler uses the stored "index" string,
	// not the list position, to pick the action.
	private void getList() {
		list.clear();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("name","我的消息");
		map.put("index","0");
		map.put("des", getMesStatus());
		list.add(map);
		HashMap<String, String> map1 = new HashMap<String, String>();
		map1.put("name","修改密码");
		map1.put("index","1");
		map1.put("des", "去设置");
		list.add(map1);
		HashMap<String, String> map2 = new HashMap<String, String>();
		map2.put("name",getBindStatus());
		map2.put("index","2");
		map2.put("des", "去设置");
		list.add(map2);
		HashMap<String, String> map3 = new HashMap<String, String>();
		map3.put("name", "绑定QQ");
		map3.put("index", "3");
		map3.put("des", "去设置");
		list.add(map3);
	}
	
	private String getBindStatus() {
		String phone = sharedPreferences.getString("phone", "");
		// An empty value, which is also the default when the key is missing, means no phone is
		// bound. UnbindFragment writes "" after a successful unbind.
		if(phone.equals("")){
			hasBind = false;
			return "绑定手机";
		}else{
			hasBind = true;
			return "解绑手机";
		}
	}


	private String getMesStatus() {
		int irRed = sharedPreferences.getInt("isred_mes", 0);
		// Only the value 1 shows the unread text. Any other value, including the default 0 when
		// the key is absent, shows "查看消息".
		if (irRed == 1) {
			return "您有新消息";
		} else {
			return "查看消息";
		}
	}

	private void onBackToGameClick() {
		getActivity().finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == Helper.getResId(getActivity(), "igw_account_switch")) {
			Helper.createSwitchDialog(getActivity(),sharedPreferences);
		} else if (v.getId() == Helper.getResId(getActivity(), "igw_common_back_btn")) {
			onBackToGameClick();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent.getId() == Helper.getResId(getActivity(), "igw_fra_account_list")){
			// Casts the adapter item back to the row map and parses its "index" string. For
			// example, the third row yields "2", which goes to the bind or unbind branch.
			jumpToPage(Integer.parseInt(((HashMap<String, String>) listview.getItemAtPosition(position)).get("index")));
		}
	}

	private void jumpToPage(int tag) {
		switch (tag) {
		case 0:
			// The cast requires the host activity to be a FloatActivity.
			FloatActivity ac = (FloatActivity) getActivity();
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// Clears the unread flag before showing page 8, so the next list build shows "查看消息".
			editor.putInt("isred_mes", 0);
			editor.commit();
			ac.setCurFragment(8);
			break;
		case 1:
			((FloatActivity)getActivity()).setCurFragment(1);
			break;
		case 2:
			// hasBind picks exactly one branch. A bound phone restarts FloatActivity on page 9.
			// Otherwise "bind_from" is set to 0 and page 2 opens. Both branches finish this
			// activity.
			boolean isLock = false;
			if(hasBind && !isLock){
				isLock =true;
				FloatActivity.show(getActivity(),9);
				getActivity().finish();
			}
			if(!hasBind && !isLock){
				SharedPreferences.Editor editor1 = sharedPreferences.edit();
				editor1.putInt("bind_from", 0);
				editor1.commit();
				FloatActivity.show(getActivity(),2);
				getActivity().finish();
			}
			break;
		case 3:
			((FloatActivity)getActivity()).setCurFragment(7);
			break;
		default:
			break;
		}
	}
}
