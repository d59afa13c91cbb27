/*
 * Binds a list of ArticleModel posts into rows showing an author header, a date, like and comment
 * counts, the text, and either one image or a grid of images. Each row caches its child views in a
 * SpaceHolder stored as the view tag. The header comes from the PersonInfo given to setPersonInfo,
 * or from each article's own author when setDynamic(true) is set. Like and delete taps go to the
 * Callback from setCallback, while avatar, comment and image taps start activities directly.
 * Setters only affect rows bound after they are called.
 */
package com.welnetix.weiyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.dynamic.ReviewActivity;
import com.welnetix.weiyi.activityies.ta.TaSpaceActivity;
import com.welnetix.weiyi.activityies.widget.BigImgActivity;
import com.welnetix.weiyi.adapter.viewholder.SpaceHolder;
import com.welnetix.weiyi.base.MessageCenter;
import com.welnetix.weiyi.common.ClientConfig;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.logic.db.ArticleDao;
import com.welnetix.weiyi.model.ArticleModel;
import com.welnetix.weiyi.model.ImageModel;
import com.welnetix.weiyi.model.PersonInfo;
import com.welnetix.weiyi.unity.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TaSpaceAdapter extends BaseAdapter {
	private Context context;
	private PersonInfo info;
	private ArrayList<ArticleModel> list;
	private boolean isDynamic;
	/**
	 * The list is held by reference, so changes the caller makes to it appear on the next bind.
	 */
	public TaSpaceAdapter(Context context, ArrayList<ArticleModel> list) {
		this.context = context;
		this.list = list;
		articleDao =new ArticleDao(context);
	}
	ArticleDao articleDao;
	/**
	 * Read on every bind: true makes each row show its article's own uname and uimg instead of the
	 * shared PersonInfo.
	 */
	public void setDynamic(boolean isDynamic){
		this.isDynamic = isDynamic;
	}

	public void setPersonInfo(PersonInfo info) {
		this.info = info;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of throwing.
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
		final ArticleModel model = list.get(position);
		SpaceHolder holder;
		// Only a new row inflates the layout and looks up its views; a recycled row reuses the
		// holder, so every view state set below must be set again for each model or values from an
		// earlier article would remain.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.taspace_lv_item, null);
			holder = new SpaceHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.talv_head);
			holder.name = (TextView) convertView.findViewById(R.id.talv_name);
			holder.time = (TextView) convertView.findViewById(R.id.talv_time);
			holder.like = (TextView) convertView.findViewById(R.id.talv_tv_like);
			holder.tvreview = (TextView) convertView.findViewById(R.id.talv_tv_review);
			holder.content = (TextView) convertView.findViewById(R.id.talv_content);
			holder.gridView = (GridView) convertView.findViewById(R.id.talv_gv);
			holder.image = (ImageView) convertView.findViewById(R.id.talv_img);
			holder.ivLike = (ImageView) convertView.findViewById(R.id.taiv_like);
			holder.review = (ImageView) convertView.findViewById(R.id.talv_iv_review);
			holder.image = (ImageView) convertView.findViewById(R.id.talv_img);
			holder.rlreview = (RelativeLayout)convertView.findViewById(R.id.review);
			holder.rllike = (RelativeLayout)convertView.findViewById(R.id.like);
			holder.rldel = (RelativeLayout)convertView.findViewById(R.id.del);
			convertView.setTag(holder);
		} else {
			holder = (SpaceHolder) convertView.getTag();
		}
		
		// This puts the same name and avatar on every row; with isDynamic also true, the
		// per-article values below overwrite them.
		if (info != null) {
			ImageLoader.getInstance().displayImage(info.headUrl, holder.head);
			holder.name.setText(info.name);
		}
		if(isDynamic){
			holder.name.setText(model.uname);
			holder.name.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(model.uimg,holder.head,Util.getInstance().getHeadOption());
		}
		holder.time.setText(DateUtil.getStringTime(model.time, "yyyy.MM.dd"));
		holder.like.setText(String.format(context.getString(R.string.like_str),model.likeCount));
		holder.tvreview.setText(String.format(context.getString(R.string.review_str), model.comment_count));
		holder.content.setText(model.content);

		
		// The image area depends on the image count: exactly one uses the single ImageView, two or
		// more fill the GridView, and zero hides both. Both visibilities are set each time because
		// the row may be recycled.
		if (model.images.size() == 1) {
			holder.gridView.setVisibility(View.GONE);
			holder.image.setVisibility(View.VISIBLE);
			final ImageModel img = model.images.get(0);
			if(img.localPath != null){
				ImageLoader.getInstance().displayImage("file://"+img.localPath,holder.image);
				holder.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ArrayList<String> array  = new ArrayList<String>();
						array.add(img.localPath);
						showBigImage(array, 0);
					}
				});
			}else{
				ImageLoader.getInstance().displayImage(img.thumb,holder.image);
				holder.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ArrayList<String> array  = new ArrayList<String>();
						array.add(img.bigUrl);
						showBigImage(array, 0);
					}
				});
			}
		} else if (model.images.size() > 1) {
			// Entries follow the order of model.images, so grid position 2 opens array index 2.
			// Each entry prefers localPath over bigUrl.
			final ArrayList<String> array  = new ArrayList<String>();
			for(ImageModel im : model.images){
				if(im.localPath != null) array.add(im.localPath);
				else array.add(im.bigUrl);
			}
			holder.gridView.setVisibility(View.VISIBLE);
			holder.image.setVisibility(View.GONE);
			// A new grid adapter is built on every bind, which replaces any left on a recycled
			// row.
			SpaceGridViewAdapter gva = new SpaceGridViewAdapter(context,model.images);
			holder.gridView.setAdapter(gva);
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(model.images.get(position) != null)
						showBigImage(array,position);
				}
			});
		} else {
			holder.gridView.setVisibility(View.GONE);
			holder.image.setVisibility(View.GONE);
		}

		// Only isLike == 1 counts as liked. That shows the filled icon and removes the listener,
		// so a recycled row cannot send a second like. Any other value allows onLike, which is
		// skipped when callback or aid is null.
		if (model.isLike == 1) {
			holder.rllike.setOnClickListener(null);
			holder.ivLike.setImageResource(R.drawable.yidianzan);
		} else {
			holder.ivLike.setImageResource(R.drawable.weidianzan);
			holder.rllike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(callback != null && model.aid != null)
						callback.onLike(model.aid);
				}
			});
		}

		// A null uid ignores the tap. The own-user case compares against Util's stored user info,
		// and every other uid opens TaSpaceActivity with ta_uid.
		holder.head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(model.uid != null){
					// own avatar: notify via the message center instead of opening a space page
					if(model.uid.equals(Util.getInstance().getUserInfo().uid)){
						MessageCenter.getInstance()
								.sendMessage(LogicMessage.LocalMsg.GOTO_OTHERTAB,"3");
					}else{
						Intent i = new Intent(context,TaSpaceActivity.class);
						i.putExtra("ta_uid", model.uid);
						context.startActivity(i);
					}
				}
			}
		});
		
		// The comment icon and the content text both open ReviewActivity with ta_aid, and do
		// nothing when aid is null.
		holder.rlreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(model.aid != null){
					Intent i = new Intent(context,ReviewActivity.class);
					i.putExtra("ta_aid", model.aid);
					context.startActivity(i);
				}
			}
		});
		
		holder.content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(model.aid != null){
					Intent i = new Intent(context,ReviewActivity.class);
					i.putExtra("ta_aid", model.aid);
					context.startActivity(i);
				}
			}
		});
		
		// The delete button shows when the stored user_id matches the article author or the
		// PersonInfo owner. loginUid must be non-null here because equals is called on it.
		String loginUid = ClientConfig.getString("user_id");
		if((model != null && loginUid.equals(model.uid)) || (info != null && loginUid.equals(info.uid))){
			holder.rldel.setVisibility(View.VISIBLE);
			holder.rldel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An article with an aid is deleted by aid; one without is identified by its
					// extend value instead.
					if(model.aid != null){
						if(callback != null)
							callback.deleteArticle(model.aid);
					}else{
						if(callback != null)
							callback.deleByExtend(model.extend);
					}
				}
			});
		}else{
			holder.rldel.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Passes the path or URL list and the start index to BigImgActivity as img_data and
	 * img_position.
	 */
	private void showBigImage(ArrayList<String> array, int pos) {
		Intent i = new Intent(context, BigImgActivity.class);
		i.putExtra("img_data", array);
		i.putExtra("img_position", pos);
		context.startActivity(i);
	}
	
	/**
	 * Implemented by the host screen. Without a callback, like and delete taps do nothing.
	 */
	public interface Callback{
		void onLike(String aid);
		void deleteArticle(String aid);
		void deleByExtend(String extend);
	}
	private Callback callback;
	public void setCallback(Callback callback){
		this.callback = callback;
	}
}
