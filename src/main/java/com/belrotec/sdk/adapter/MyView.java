/*
 * Holds two TextView references, name and des, for one view.
 */
package com.belrotec.sdk.adapter;

import android.widget.TextView;

class MyView {

	
		TextView name;
		TextView des;
	   
}
