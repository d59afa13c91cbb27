/*
 * Renders a list of received gifts, one row per GiftModel, with the sender's avatar and name, the
 * gift name, a comment, a date and the gift image. getView inflates a row only when no recycled
 * one is offered, caches its views in a ViewHolder tag, and rebinds every field on each call.
 * showSend decides whether the send button forwards the sender's uid to Callback.onSend or is
 * hidden. Tapping the avatar opens the sender's space screen. setCallback and setShowSend only
 * store values, so changes take effect on the next getView.
 */
package com.welnetix.weiyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.ta.TaSpaceActivity;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.model.GiftModel;
import com.welnetix.weiyi.unity.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyGiftAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<GiftModel> list;
	private Callback callback;
	private boolean showSend;
	
	public MyGiftAdapter(Context c, ArrayList<GiftModel> list) {
		context = c;
		this.list = list;
	}
	
	public void setCallback(Callback cb) {
		callback = cb;
	}
	
	public void setShowSend(boolean showSend) {
		this.showSend = showSend;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// model is final so each click listener below captures this row's gift rather than
		// whatever a recycled view shows later.
		final GiftModel model = list.get(position);
		ViewHolder holder = null;
		// Lookups run once per inflated row; a recycled row hands back its cached holder through
		// the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.mygift_list_item, null);
			holder = new ViewHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.sender_head);
			holder.name = (TextView) convertView.findViewById(R.id.sender_name);
			holder.desp = (TextView) convertView.findViewById(R.id.description);
			holder.msg = (TextView) convertView.findViewById(R.id.message);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.image = (ImageView) convertView.findViewById(R.id.ivgift);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(model.uimg, holder.head, Util.getInstance().getHeadOption());
		ImageLoader.getInstance().displayImage(model.img, holder.image);
		holder.name.setText(model.uname);
		// The gift name is substituted into the received_gift_str format string.
		holder.desp.setText(String.format(context.getString(R.string.received_gift_str), model.gname));
		holder.msg.setText(model.comment);
		holder.time.setText(DateUtil.getStringTime(model.time, "yyyy-MM-dd"));
		if (showSend) {
			// A new listener is set on every bind so a recycled row never sends for the uid of the
			// gift it showed before.
			convertView.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (callback != null) {
						callback.onSend(model.uid);
					}
				}
			});
		} else {
			convertView.findViewById(R.id.send).setVisibility(View.GONE);
		}

		holder.head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Rows without a sender uid ignore avatar taps; otherwise TaSpaceActivity gets the
				// uid under the ta_uid extra.
				if (model.uid != null) {
					Intent i = new Intent(context, TaSpaceActivity.class);
					i.putExtra("ta_uid", model.uid);
					context.startActivity(i);
				}
			}
		});
		return convertView;
	}

	public interface Callback {
		void onSend(String uid);
		void onSpace(String uid);
	}
	
	private class ViewHolder {
		public ImageView head;
		public TextView name;
		public TextView desp;
		public TextView msg;
		public TextView time;
		public ImageView image;
	}
}
