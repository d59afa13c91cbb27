/*
 * Binds PersonInfo rows into cells that are reused. The first bind inflates visitor_list_item and
 * keeps a PersonHolder in the tag, and later binds reuse that holder. The head is loaded through
 * ImageLoader with the shared head options, and the visit time is formatted through DateUtil.
 */
package com.welnetix.weiyi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.adapter.viewholder.PersonHolder;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.model.PersonInfo;
import com.welnetix.weiyi.unity.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid cells of the people who looked at my space: head, name and when they came. Clicks are the
 * host GridView's.
 */
public class VisitorListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<PersonInfo> list;

	public VisitorListAdapter(Context context, ArrayList<PersonInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives the PersonInfo itself to the host's item click listener, which can cast it.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PersonInfo model = list.get(position);
		PersonHolder holder;
		if (convertView == null) {
			holder = new PersonHolder();
			convertView = View.inflate(context, R.layout.visitor_list_item, null);
			holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			// All three views are set on every bind, so nothing from the cell's previous person is
			// left showing.
			holder = (PersonHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(model.headUrl, holder.head, Util.getInstance().getHeadOption());
		holder.name.setText(model.name);
		holder.time.setText(DateUtil.getStringTime(DateUtil.getVisitTime(model.time)));
		return convertView;
	}
}
