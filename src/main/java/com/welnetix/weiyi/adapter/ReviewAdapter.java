/*
 * Binds a list of ArticleModel items into rows of one shared layout. An item with a non-null aid
 * is drawn as the post itself, with author, date, like and comment counts, photos, and like and
 * delete controls. An item with a null aid is drawn as a comment, with most of those views hidden.
 * Both kinds share the layout and the SpaceHolder, so a recycled row can switch kinds, and each
 * branch sets the visibility of the views it uses. Likes, deletes and replies go to the Callback
 * given to setCallback, while avatar and photo taps start activities directly.
 */
package com.welnetix.weiyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.ta.TaSpaceActivity;
import com.welnetix.weiyi.activityies.widget.BigImgActivity;
import com.welnetix.weiyi.adapter.viewholder.SpaceHolder;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.model.ArticleModel;
import com.welnetix.weiyi.model.DynamicModel;
import com.welnetix.weiyi.model.ImageModel;
import com.welnetix.weiyi.model.PersonInfo;
import com.welnetix.weiyi.unity.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ReviewAdapter extends BaseAdapter{

	private Context context;
	private List<ArticleModel> list;
	private PersonInfo info;
	private DynamicModel model;
	private boolean isDynamic;
	private Callback callback;
	/**
	 * Post head size, read from the layout when a post row is inflated and applied to every post
	 * row bound after that; it stays 0 until a post row has been inflated.
	 */
	private int height;//显示头像的VIEW大小
	/**
	 * Comment head size: starts at 75, and is replaced by 0.75 of the layout's head height each
	 * time a comment row is inflated.
	 */
	private int limitheight = 75;//评论显示头像大小
	/**
	 * The list is stored as given, not copied, so the caller's edits show up after the adapter is
	 * notified.
	 */
	public ReviewAdapter(Context context,ArrayList<ArticleModel> list){
		this.context = context;
		this.list = list;
	}
	public void setCallback(Callback mCallback){
		this.callback = mCallback;
	}
	@Override
	public int getCount() {
		return list == null ? 0:list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the model itself; an index outside the list throws.
		return list.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		SpaceHolder holder;
		// The aid picks the row kind: a non-null aid is the post, a null aid is a comment.
		final ArticleModel model = list.get(position);
		if(model.aid != null){
			if(convertView == null){
				holder = new SpaceHolder();
				convertView = View.inflate(context, R.layout.review_lv_item, null);
				holder.head = (ImageView)convertView.findViewById(R.id.talv_head);
				ViewGroup.LayoutParams para = holder.head.getLayoutParams();
				// Leaves the layout's head height as it is, and saves it in height for later binds
				// of recycled rows.
				para.height = new Double(para.height).intValue();
				height = para.height;
				holder.head.setLayoutParams(para);
				holder.name = (TextView)convertView.findViewById(R.id.talv_name);
				holder.time = (TextView)convertView.findViewById(R.id.talv_time);
				holder.content = (TextView)convertView.findViewById(R.id.talv_content);
				holder.like = (TextView)convertView.findViewById(R.id.talv_tv_like);
				holder.tvreview = (TextView)convertView.findViewById(R.id.talv_tv_review);
				holder.gridView = (GridView)convertView.findViewById(R.id.talv_gv);
				holder.image = (ImageView)convertView.findViewById(R.id.talv_img);
				holder.ivLike = (ImageView)convertView.findViewById(R.id.taiv_like);
				holder.review = (ImageView)convertView.findViewById(R.id.talv_iv_review);
				holder.rlreview = (RelativeLayout)convertView.findViewById(R.id.review);
				holder.rllike = (RelativeLayout)convertView.findViewById(R.id.like);
				holder.rldel = (RelativeLayout)convertView.findViewById(R.id.del);
				holder.hideview = (RelativeLayout)convertView.findViewById(R.id.hideview);
				holder.extend = (LinearLayout)convertView.findViewById(R.id.extend);
				convertView.setTag(holder);
			} else {
				holder = (SpaceHolder)convertView.getTag();
			}
		// The comment branch hides these views, so a row recycled from a comment must show them
		// again before it is bound as a post.
		holder.head.setVisibility(View.VISIBLE);
		holder.like.setVisibility(View.VISIBLE);
		holder.tvreview.setVisibility(View.VISIBLE);
		holder.ivLike.setVisibility(View.VISIBLE);
		holder.review.setVisibility(View.VISIBLE);
		holder.rlreview.setVisibility(View.VISIBLE);
		holder.rllike.setVisibility(View.VISIBLE);
		holder.extend.setVisibility(View.VISIBLE);
		holder.hideview.setVisibility(View.VISIBLE);
		holder.name.setText(model.uname);
		holder.name.setTextColor(Color.parseColor("#ff6769"));
		holder.name.setTextSize(18);
		holder.name.setVisibility(View.VISIBLE);
		//设置头像宽高
		ViewGroup.LayoutParams para = holder.head.getLayoutParams();
		// Makes the head square at the post size, which overrides the smaller size that a recycled
		// comment row carries.
		para.height = height;
		para.width = height;
		holder.head.setLayoutParams(para);
		ImageLoader.getInstance().displayImage(model.uimg, holder.head,Util.getInstance().getHeadOption());
		//设置日期格式
		holder.time.setText(DateUtil.getStringTime(model.time, "yyyy.MM.dd"));
		holder.time.setTextSize(13);
		//点赞数量
		holder.like.setText(String.format(context.getString(R.string.like_str), model.likeCount));
		//评论数量
		holder.tvreview.setText(String.format(context.getString(R.string.review_str), model.comment_count));
		//照片墙
		holder.content.setText(model.content);
		holder.content.setTextColor(Color.parseColor("#333333"));
		holder.content.setTextSize(18);
		holder.content.setOnClickListener(null);
		
		// The images list must be non-null. One image goes to the single ImageView, more than one
		// goes to the grid, and none hides both views.
		if(model.images.size() == 1){
			holder.gridView.setVisibility(View.GONE);
			holder.image.setVisibility(View.VISIBLE);
			final ImageModel img = model.images.get(0);
			ImageLoader.getInstance().displayImage(img.thumb, holder.image);
			holder.image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					ArrayList<String> array = new ArrayList<String>();
					array.add(img.bigUrl);
					showBigImage(array, 0);
				}
			});
		} else if(model.images.size() > 1){
			// Builds one viewer entry per image, preferring localPath over bigUrl. The list stays
			// in the same order as model.images, so a grid position opens the matching picture;
			// for example, a tap at position 2 opens array.get(2).
			final ArrayList<String> array = new ArrayList<String>();
			for(ImageModel im : model.images){
				if(im.localPath != null){
					array.add(im.localPath);
				} else {
					array.add(im.bigUrl);
				}
			}
			holder.gridView.setVisibility(View.VISIBLE);
			holder.image.setVisibility(View.GONE);
			SpaceGridViewAdapter gva = new SpaceGridViewAdapter(context, model.images);
			holder.gridView.setAdapter(gva);
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int pos,
						long arg3) {
					if(model.images.get(pos)!=null){
						showBigImage(array, pos);
					}
				}
			});
		} else {//没有照片
			holder.gridView.setVisibility(View.GONE);
			holder.image.setVisibility(View.GONE);
		}
		//点赞
		if(model.isLike == 1){//bu是否点赞过 1=点赞    0=未点赞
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
		//查看他人空间
		holder.head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Tapping your own avatar does nothing; any other author's avatar opens their
				// space. The current user's uid must be non-null here, or the tap throws.
				if(!Util.getInstance().getUserInfo().uid.equals(model.uid)){
					Intent i = new Intent(context, TaSpaceActivity.class);
					i.putExtra("ta_uid", model.uid);
					context.startActivity(i);
				}
			}
		});
		
		// Only the author of the post sees the delete control, and it reports the aid to
		// delarticle.
		if(Util.getInstance().getUserInfo().uid.equals(model.uid)){
			holder.rldel.setVisibility(View.VISIBLE);
			holder.rldel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(callback != null){
						callback.delarticle(model.aid);
					}
				}
			});
		} else {
			holder.rldel.setVisibility(View.GONE);
		}
		
		} 
		//评论部分
		else if(model.aid == null){
			if(convertView == null){
				convertView = View.inflate(context, R.layout.review_lv_item, null);
				holder = new SpaceHolder();
				holder.head = (ImageView)convertView.findViewById(R.id.talv_head);
				//设置头像宽高
				ViewGroup.LayoutParams minpara = holder.head.getLayoutParams();
				// Scales the inflated head to three quarters of its layout height, truncated to an
				// int; for example, 80 becomes 60. The result is kept in limitheight.
				minpara.height = new Double(minpara.height*0.75).intValue();
				limitheight = minpara.height;
				holder.head.setLayoutParams(minpara);
				holder.name = (TextView)convertView.findViewById(R.id.talv_name);
				holder.time = (TextView)convertView.findViewById(R.id.talv_time);
				holder.content = (TextView)convertView.findViewById(R.id.talv_content);
				holder.like = (TextView)convertView.findViewById(R.id.talv_tv_like);
				holder.tvreview = (TextView)convertView.findViewById(R.id.talv_tv_review);
				holder.gridView = (GridView)convertView.findViewById(R.id.talv_gv);
				holder.image = (ImageView)convertView.findViewById(R.id.talv_img);
				holder.ivLike = (ImageView)convertView.findViewById(R.id.taiv_like);
				holder.review = (ImageView)convertView.findViewById(R.id.talv_iv_review);
				holder.rlreview = (RelativeLayout)convertView.findViewById(R.id.review);
				holder.rllike = (RelativeLayout)convertView.findViewById(R.id.like);
				holder.rldel = (RelativeLayout)convertView.findViewById(R.id.del);
				holder.hideview = (RelativeLayout)convertView.findViewById(R.id.hideview);
				holder.extend = (LinearLayout)convertView.findViewById(R.id.extend);
				convertView.setTag(holder);
			} else {
				holder = (SpaceHolder)convertView.getTag();
			}
			holder.head.setVisibility(View.VISIBLE);
			holder.like.setVisibility(View.GONE);
			holder.tvreview.setVisibility(View.GONE);
			holder.gridView.setVisibility(View.GONE);
			holder.image.setVisibility(View.GONE);
			holder.ivLike.setVisibility(View.GONE);
			holder.review.setVisibility(View.GONE);
			holder.rlreview.setVisibility(View.GONE);
			holder.rllike.setVisibility(View.GONE);
			holder.rldel.setVisibility(View.GONE);
			holder.extend.setVisibility(View.GONE);
			holder.hideview.setVisibility(View.GONE);
			// The comment row shows the commenter (source_*) instead of the post author (u*).
			holder.name.setText(model.source_name);
			holder.name.setTextColor(Color.parseColor("#000000"));
			holder.name.setTextSize(16);
			holder.name.setVisibility(View.VISIBLE);
			//设置头像宽高
			ViewGroup.LayoutParams minpara = holder.head.getLayoutParams();
			minpara.height = limitheight;
			minpara.width = limitheight;
			holder.head.setLayoutParams(minpara);

			ImageLoader.getInstance().displayImage(model.source_img, holder.head,Util.getInstance().getHeadOption());
			//设置日期格式
			holder.time.setText(DateUtil.getStringTime(DateUtil.getVisitTime(model.com_time)));
			holder.time.setTextSize(13);
			//填入评论内容
			if(model.target_uid != null){
				holder.content.setText("回复 "+model.target_name+": "+model.com_content);
				holder.content.setTextColor(Color.parseColor("#878787"));
				holder.content.setTextSize(16);
			} else {
				holder.content.setText(model.com_content);
				holder.content.setTextColor(Color.parseColor("#ababab"));
				holder.content.setTextSize(16);
			}
				
			//回复评论
			holder.content.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(callback != null){
						// Tapping your own comment asks to delete it by cid. Tapping anyone else's
						// comment starts a reply to that commenter and then calls returnfocus.
						if(Util.getInstance().getUserInfo().uid.equals(model.source_uid)){
							//自己的评论点击可删除
							callback.delcomments(model.cid);
						} else {
							callback.postcomments(model.source_uid, model.source_name,model.cid);
							callback.returnfocus();
						}
					}
				}
			});
			//查看评论者空间
			holder.head.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Unlike the post avatar, this tap opens the commenter's space even when the
					// commenter is the current user.
					Intent i = new Intent(context, TaSpaceActivity.class);
					i.putExtra("ta_uid", model.source_uid);
					context.startActivity(i);
				}
			});
		}
		return convertView;
	}
	
	
	
	/**
	 * Opens the full-size viewer with the path or URL list and the index to show first.
	 */
	private void showBigImage(ArrayList<String> array,int pos){
		Intent i = new Intent(context, BigImgActivity.class);
		i.putExtra("img_data", array);
		i.putExtra("img_position", pos);
		context.startActivity(i);
	}
	
	/**
	 * Supplied by the host screen; every call is skipped while no callback is set.
	 */
	public interface Callback{
		void onLike(String aid);
		void postcomments(String desp_uid,String desp_name,String cid);
		void returnfocus();
		void delcomments(String cid);
		void delarticle(String aid);
	}
}
