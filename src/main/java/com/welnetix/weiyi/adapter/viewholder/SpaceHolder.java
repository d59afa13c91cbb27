/*
 * Caches the child views of an article or comment row. TaSpaceAdapter fills most of the fields,
 * while UnreadReviewAdapter fills only head, name, time, content and allview. A field that an
 * adapter never assigns stays null for that adapter's rows.
 */
package com.welnetix.weiyi.adapter.viewholder;

import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SpaceHolder {
	public ImageView head;
	public TextView name;
	public TextView time;
	public TextView detail;
	public TextView like;
	public TextView tvreview;
	public TextView title;
	public TextView content;
	public ImageView image;
	public ImageView ivLike;
	public ImageView review;
	public GridView gridView;
	public LinearLayout extend;
	public RelativeLayout hideview;
	public RelativeLayout rlreview;
	public RelativeLayout rllike;
	public RelativeLayout rldel;
	public LinearLayout allview;
}
