/*
 * Binds PersonInfo search results into luck_list_item rows, using a PersonHolder cached in each
 * view's tag. Each row shows the head, name, age, city, income and education. Two status cases
 * decide whether the mutual-follow label and the paired or follow area are shown.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {

	private ArrayList<PersonInfo> list;
	private Context context;
	public SearchResultAdapter(Context mContext,ArrayList<PersonInfo> mList){
		this.list = mList;
		this.context = mContext;
	}
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, so callers cannot get the person from the adapter by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PersonInfo model = list.get(position);
		// Inflation happens only for a new row; the holder is then always read back from the tag
		// below.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.luck_list_item, null);
			PersonHolder holder = new PersonHolder();
			holder.head = (ImageView)convertView.findViewById(R.id.luck_list_head);
			holder.name = (TextView)convertView.findViewById(R.id.luck_list_name);
			holder.age = (TextView)convertView.findViewById(R.id.luck_list_age);
			holder.city = (TextView)convertView.findViewById(R.id.luck_list_location);
			holder.salary = (TextView)convertView.findViewById(R.id.luck_list_salary);
			holder.xueli = (TextView)convertView.findViewById(R.id.luck_list_edu);
			holder.watch_status = (TextView)convertView.findViewById(R.id.luck_list_watchstate);
			holder.pair_status = (TextView)convertView.findViewById(R.id.luck_list_pairstate);
			holder.line_watch = convertView.findViewById(R.id.line_followstate);
			convertView.setTag(holder);
		}
		PersonHolder holder = (PersonHolder)convertView.getTag();
		ImageLoader.getInstance().displayImage(model.headUrl, holder.head,Util.getInstance().getHeadOption());
		holder.name.setText(model.name);
		holder.age.setText(String.format(context.getString(R.string.age_str), model.age));
		holder.city.setText(model.city);
		// salary and xueli are parsed as ints before being passed to getInfoStr; a null or
		// non-numeric string throws NumberFormatException.
		holder.salary.setText(String.format(context.getString(R.string.year_income), 
				Util.getInstance().getInfoStr(context, Integer.parseInt(model.salary))));
		holder.xueli.setText(Util.getInstance().getInfoStr(context, Integer.parseInt(model.xueli)));
		//3=互相关注
		if(model.watchStatus == 3){
			holder.watch_status.setText(R.string.watch_each);
			holder.line_watch.setVisibility(View.VISIBLE);
		} else {
			holder.watch_status.setText("");
			holder.line_watch.setVisibility(View.GONE);
		}
		//默认 是单身   1=单身  2=已配对
		if(model.single == 2){
			holder.pair_status.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.luck_list_ll_follow).setVisibility(View.GONE);
		} else {
			holder.pair_status.setVisibility(View.GONE);
			convertView.findViewById(R.id.luck_list_ll_follow).setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
}
