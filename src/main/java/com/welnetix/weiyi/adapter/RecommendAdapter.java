/*
 * Lists recommended items, each row showing a title, a date, a description and a cover picture.
 * Tapping a row opens HotFragmentActivity with the item's rid. Rows inflate recommend_lv_item once
 * and are then reused through a SpaceHolder tag, which getView refills on every call.
 */
package com.welnetix.weiyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.recommend.HotFragmentActivity;
import com.welnetix.weiyi.adapter.viewholder.SpaceHolder;
import com.welnetix.weiyi.common.ClientGlobal;
import com.welnetix.weiyi.model.RecommendModel;
import com.welnetix.weiyi.unity.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RecommendAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<RecommendModel> list;
	private boolean isRecommend;
	
	public RecommendAdapter(Context context, ArrayList<RecommendModel> list) {
		this.context = context;
		this.list = list;
	}
	
	public void setRecommend(boolean isRecommend) {
		this.isRecommend = isRecommend;
	}

	@Override
	public int getCount() {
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
		final RecommendModel model = list.get(position);
		// SpaceHolder is shared with MySpaceAdapter; this row fills its title, time, detail and
		// image fields.
		SpaceHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.recommend_lv_item, null);
			holder = new SpaceHolder();
			holder.time = (TextView) convertView.findViewById(R.id.relv_time);
			holder.detail = (TextView) convertView.findViewById(R.id.relv_detail);
			holder.gridView = (GridView) convertView.findViewById(R.id.relv_gv);
			holder.image = (ImageView) convertView.findViewById(R.id.relv_img);
			// Set once at inflation, so the cover image is at least half of
			// ClientGlobal.ScreenWidth tall, even before the picture loads.
			holder.image.setMinimumHeight(ClientGlobal.ScreenWidth / 2);
			holder.title = (TextView) convertView.findViewById(R.id.relv_title);
			convertView.setTag(holder);
		} else {
			holder = (SpaceHolder) convertView.getTag();
		}
		holder.title.setText(model.title);
		holder.time.setText(DateUtil.getStringTime(model.time, "yyyy.MM.dd"));
		holder.detail.setText(model.desc);
		// The cover is shown on every bind, whether or not desc_pic is set.
		holder.image.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(model.desc_pic, holder.image);
		// The listener covers the whole row and is reset on each bind, so a recycled row opens the
		// item it currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(context, HotFragmentActivity.class);
				i.putExtra("rid", model.rid);
				context.startActivity(i);
			}
		});
		return convertView;
	}


}
