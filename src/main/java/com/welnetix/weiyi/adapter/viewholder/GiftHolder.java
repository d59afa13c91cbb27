/*
 * Holds one gift row's image and its name, price and intimacy text views.
 */
package com.welnetix.weiyi.adapter.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

public class GiftHolder {
	public ImageView img;
	public TextView name;
	public TextView price;
	public TextView intimacy;
}
