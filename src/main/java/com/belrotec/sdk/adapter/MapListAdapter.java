/*
 * Base list adapter whose rows are string maps. Subclasses supply getView and read the shared
 * context and list fields.
 */
package com.belrotec.sdk.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * 以HashMap为行数据的列表适配器：getItem返回该行的map
 */
public abstract class MapListAdapter extends BaseAdapter {
	protected Activity context;
	/**
	 * The caller's list is kept by reference, so the adapter sees the caller's later changes.
	 */
	protected List<HashMap<String, String>> list;

	public MapListAdapter(Activity context, List<HashMap<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids shift when rows are removed.
		return position;
	}
}
