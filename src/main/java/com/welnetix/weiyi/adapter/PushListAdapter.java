/*
 * Shows push messages, optionally split by a separator row after the first newCount entries. When
 * newCount is neither 0 nor the list size, getCount adds one row and position newCount becomes the
 * separator view type. getItem shifts indices so later rows skip that row. Unread messages get a
 * red title with the date hidden; read ones use the main colour and show the date.
 */
package com.welnetix.weiyi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.model.XGMsgModel;
import com.welnetix.weiyi.unity.DateUtil;

import java.util.ArrayList;

public class PushListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<XGMsgModel> list;
	private final int TYPE_MSG = 0;
	private final int TYPE_SPACE = 1;
	private int newCount;
	
	public PushListAdapter(Context c , ArrayList<XGMsgModel> list) {
		context = c;
		this.list = list;
	}
	
	public void setNewCount(int count) {
		newCount = count;
	}

	@Override
	public int getItemViewType(int position) {
		// Example: newCount 3 with 5 messages gives 6 rows, and row 3 is the separator.
		if (newCount != 0 && newCount == position) {
			return TYPE_SPACE;
		} else
			return TYPE_MSG;
	}

	@Override
	public int getViewTypeCount() {
		return newCount == list.size() ? 1 : 2;
	}

	@Override
	public int getCount() {
		if (list == null) {
			return 0;
		} else if (newCount != 0 && newCount != list.size()) {
			return list.size() + 1;
		}
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Expects one past the row position, as getView passes position + 1. With newCount 3 and 5
		// messages, row 2 asks for 3 and gets list[2]. Row 4 asks for 5, skips the separator and
		// gets list[3]. The separator row asks for 4 and gets null.
		if (newCount == 0 || newCount == list.size()) {
			return list.get(position - 1);
		} else if (position <= newCount) {
			return list.get(position - 1);
		} else if (position > newCount + 1) {
			return list.get(position - 2);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// The separator row cannot be selected or clicked.
		return getItemViewType(position) == TYPE_SPACE ? false : super.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_SPACE) {
			convertView = View.inflate(context, R.layout.push_list_item_space, null);
		} else {
			ViewHolder holder = null;
			final XGMsgModel msg = (XGMsgModel) getItem(position + 1);
			// Separator views carry no tag, so a recycled separator is not reused as a message row
			// and a fresh one is inflated.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.push_list_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				convertView.setTag(holder);
			}  else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(Util.getInstance().getPushMsgTip(context, msg));
			holder.date.setText(DateUtil.getStringTime(msg.date, "yyyy-MM-dd"));
			// read == 0 marks an unread message.
			if (msg.read == 0) {
				holder.title.setTextColor(context.getResources().getColor(R.color.text_red));
				holder.date.setVisibility(View.GONE);
			}  else {
				holder.title.setTextColor(context.getResources().getColor(R.color.text_main));
				holder.date.setVisibility(View.VISIBLE);
			}
		}	
		return convertView;
	}
	
	private class ViewHolder {
		public TextView title;
		public TextView date;
	}

}
