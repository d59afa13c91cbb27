/*
 * Lists comment notifications, each row showing the sender's avatar and name, a time and the
 * comment text. Tapping a row opens ReviewActivity for the article. It reuses SpaceHolder but
 * fills only head, name, time, content and allview.
 */
package com.welnetix.weiyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.dynamic.ReviewActivity;
import com.welnetix.weiyi.adapter.viewholder.SpaceHolder;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.model.ArticleModel;
import com.welnetix.weiyi.unity.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UnreadReviewAdapter extends BaseAdapter {
	private Context context;
	private List<ArticleModel> list;

	public UnreadReviewAdapter(Context context,	ArrayList<ArticleModel> list) {
		this.context = context;
		this.list = list;
	}
	
	public interface Callback{
		
	}
	private Callback callback;
	public void setCallback(Callback callback){
		this.callback = callback;
	}
	@Override
	public int getCount() {
		// A null list gives zero rows.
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
	private LinearLayout layout;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ArticleModel model = list.get(position);
		SpaceHolder holder;
		// A new row inflates comments_lv_item and caches its views in a SpaceHolder tag, and a
		// recycled row reads them back. Every field is rebound below for each model.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.comments_lv_item, null);
			holder = new SpaceHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.talv_head);
			holder.name = (TextView)convertView.findViewById(R.id.talv_name);
			holder.time = (TextView)convertView.findViewById(R.id.talv_time);
			holder.content = (TextView)convertView.findViewById(R.id.talv_content);
			holder.allview = (LinearLayout) convertView.findViewById(R.id.all_view);
			convertView.setTag(holder);
		} else {
			holder = (SpaceHolder) convertView.getTag();
		}
		holder.name.setText(model.source_name);
		layout = (LinearLayout)convertView.findViewById(R.id.layout);
		// The avatar uses Util's head display options, unlike the plain calls in TaSpaceAdapter.
		ImageLoader.getInstance().displayImage(model.source_img, holder.head, Util.getInstance().getHeadOption());
		// The raw time is first converted by DateUtil.getVisitTime and then formatted.
		holder.time.setText(DateUtil.getStringTime(DateUtil.getVisitTime(model.time)));
		holder.content.setText(model.content);

		// The whole row is the tap target, and a null aid ignores the tap.
		holder.allview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(model.aid != null){
					Intent i = new Intent(context,ReviewActivity.class);
					i.putExtra("ta_aid", model.aid);
					context.startActivity(i);
				}
			}
		});
		return convertView;
	}
}
