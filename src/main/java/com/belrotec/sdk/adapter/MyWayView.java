/*
 * Holds an ImageView and a name TextView for one view.
 */
package com.belrotec.sdk.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class MyWayView {
	

	ImageView img;
	TextView name;
	
}
