/*
 * Renders each payment-method row map as an icon and a name, reusing recycled rows through a
 * holder stored in the view tag. The icon is looked up by name at runtime from the row's pay_type.
 */
package com.belrotec.sdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrotec.sdk.tools.Helper;

import java.util.HashMap;
import java.util.List;

/**
 * 支付方式列表：图标(igw_pay_ + pay_type)和名称(pay_name)
 */
public class GridViewAdapter extends MapListAdapter {
	public GridViewAdapter(Activity context, List<HashMap<String, String>> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyWayView holder;
		// Only newly inflated rows call findViewById; a recycled row carries its holder as the
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(Helper.getLayoutId(context, "igw_payway_item"), parent, false);
			holder = new MyWayView();
			holder.img = (ImageView) convertView.findViewById(Helper.getResId(context, "igw_payway_img"));
			holder.name = (TextView) convertView.findViewById(Helper.getResId(context, "igw_payway_name"));
			convertView.setTag(holder);
		} else {
			holder = (MyWayView) convertView.getTag();
		}
		HashMap<String, String> map = list.get(position);
		// For example, pay_type "2" looks up the drawable igw_pay_2. An unmatched name gives id 0
		// from getIdentifier.
		holder.img.setImageResource(Helper.getResDraw(context, "igw_pay_" + map.get("pay_type")));
		holder.name.setText(map.get("pay_name"));
		return convertView;
	}
}
