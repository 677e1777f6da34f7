/*
 * Renders each personal-center row map as a name line and a status line, taken from the name and
 * des keys. Recycled rows reuse the holder stored in their view tag.
 */
package com.belrotec.sdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrotec.sdk.tools.Helper;

import java.util.HashMap;
import java.util.List;

/**
 * 个人中心列表：名称(name)和状态(des)
 */
public class ListViewAdapter extends MapListAdapter {
	public ListViewAdapter(Activity context, List<HashMap<String, String>> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyView holder;
		// Views are found only when a row is first inflated. After that the tag holder supplies
		// them.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(Helper.getLayoutId(context, "igw_ucenter_item"), parent, false);
			holder = new MyView();
			holder.name = (TextView) convertView.findViewById(Helper.getResId(context, "igw_ucenter_item_name"));
			holder.des = (TextView) convertView.findViewById(Helper.getResId(context, "igw_ucenter_item_des"));
			convertView.setTag(holder);
		} else {
			holder = (MyView) convertView.getTag();
		}
		// Rows are read by position straight from the shared list, so changes to that list show up
		// after notifyDataSetChanged.
		HashMap<String, String> map = list.get(position);
		holder.name.setText(map.get("name"));
		holder.des.setText(map.get("des"));
		return convertView;
	}
}
