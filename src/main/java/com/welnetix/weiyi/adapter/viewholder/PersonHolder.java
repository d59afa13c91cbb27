/*
 * Holds one person row's avatar, profile text fields, watch and fans labels and line_watch view,
 * so they are looked up once.
 */
package com.welnetix.weiyi.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class PersonHolder {
	public ImageView head;
	public TextView name;
	public TextView age;
	public TextView city;
	public TextView pair_status;
	public TextView time;
	public TextView salary;
	public TextView xueli;
	public TextView watch_status;
	public TextView watch;
	public View line_watch;
	public TextView fans;
}
