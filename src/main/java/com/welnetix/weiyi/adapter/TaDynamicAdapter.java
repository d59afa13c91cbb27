/*
 * Binds one user's posts (ArticleModel) into dynamic_lv_item rows, with date, like and comment
 * counts, text and photos. Tapping the text or the review area opens ReviewActivity for the post's
 * aid. Likes and deletes go to the Callback. The uid given to setPersonInfo decides whether delete
 * is shown: only when it matches the stored user_id.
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
import com.welnetix.weiyi.activityies.widget.BigImgActivity;
import com.welnetix.weiyi.adapter.viewholder.SpaceHolder;
import com.welnetix.weiyi.common.ClientConfig;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.logic.db.ArticleDao;
import com.welnetix.weiyi.model.ArticleModel;
import com.welnetix.weiyi.model.ImageModel;
import com.welnetix.weiyi.unity.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TaDynamicAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ArticleModel> list;
	ArticleDao articleDao;
	private String uid;
	private boolean isDynamic;
	private Callback callback;
	public TaDynamicAdapter(Context context,ArrayList<ArticleModel> list){
		this.context = context;
		this.list = list;
		articleDao = new ArticleDao(this.context);
	}
	public void setDynamic(boolean isDynamic){
		this.isDynamic = isDynamic;
	}
	
	/**
	 * The owner of the listed posts; it is compared with the logged-in id to decide whether delete
	 * is shown.
	 */
	public void setPersonInfo(String uid){
		this.uid = uid;
	}
	public void setCallback(Callback mcallback){
		this.callback = mcallback;
	}
	@Override
	public int getCount() {
		return list == null ? 0:list.size();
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
		SpaceHolder holder;
		final ArticleModel model = list.get(position);
		// A new row gets a fresh holder; a recycled row reuses the holder stored in its tag.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.dynamic_lv_item, null);
			holder = new SpaceHolder();
			holder.head = (ImageView)convertView.findViewById(R.id.talv_head);
			holder.time = (TextView)convertView.findViewById(R.id.talv_time);
			holder.like = (TextView)convertView.findViewById(R.id.talv_tv_like);
			holder.tvreview = (TextView)convertView.findViewById(R.id.talv_tv_review);
			holder.content = (TextView)convertView.findViewById(R.id.talv_content);
			holder.gridView = (GridView)convertView.findViewById(R.id.talv_gv);
			holder.image = (ImageView)convertView.findViewById(R.id.talv_img);
			holder.ivLike = (ImageView)convertView.findViewById(R.id.taiv_like);
			holder.review = (ImageView)convertView.findViewById(R.id.talv_iv_review);
			holder.image = (ImageView)convertView.findViewById(R.id.talv_img);
			holder.rlreview = (RelativeLayout)convertView.findViewById(R.id.review);
			holder.rllike = (RelativeLayout)convertView.findViewById(R.id.like);
			holder.rldel = (RelativeLayout)convertView.findViewById(R.id.del);
			convertView.setTag(holder);
		} else {
			holder = (SpaceHolder)convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(model.uimg, holder.head,Util.getInstance().getHeadOption());
		holder.time.setText(DateUtil.getStringTime(model.time, "yyyy.MM.dd"));
		//点赞数量
		holder.like.setText(String.format(context.getString(R.string.like_str), model.likeCount));
		//评论数量
		holder.tvreview.setText(String.format(context.getString(R.string.review_str), model.comment_count));
		//照片墙
		holder.content.setText(model.content);
		
		if(model.images.size() == 1){
			holder.gridView.setVisibility(View.GONE);
			holder.image.setVisibility(View.VISIBLE);
			final ImageModel img = model.images.get(0);
			if(img.localPath != null){
				ImageLoader.getInstance().displayImage("file://"+img.localPath, holder.image);
				holder.image.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						ArrayList<String> array = new ArrayList<String>();
						array.add(img.localPath);
						showBigImage(array, 0);
					}
				});
			} else {
				ImageLoader.getInstance().displayImage(img.thumb, holder.image);
				holder.image.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						ArrayList<String> array = new ArrayList<String>();
						array.add(img.bigUrl);
						showBigImage(array, 0);
					}
				});
			}
				
		} else if(model.images.size() > 1){
			// Viewer entries follow model.images in the same order, preferring localPath, so a
			// grid position maps straight to its path.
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
		} else {
			holder.gridView.setVisibility(View.GONE);
			holder.image.setVisibility(View.GONE);
		}
		//点赞
		if(model.isLike == 1){
			holder.rllike.setOnClickListener(null);
			holder.ivLike.setImageResource(R.drawable.yidianzan);
		} else {
			holder.ivLike.setImageResource(R.drawable.weidianzan);
			holder.rllike.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(callback != null&&model.aid != null)
						callback.onLike(model.aid);
				}
			});
		}
		
		// The review area and the text do the same thing: both open the post's comments, and both
		// do nothing when aid is null.
		holder.rlreview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(model.aid != null){
					Intent i = new Intent(context, ReviewActivity.class);
					i.putExtra("ta_aid", model.aid);
					context.startActivity(i);
				}
			}
		});
		holder.content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(model.aid != null){
					Intent i = new Intent(context, ReviewActivity.class);
					i.putExtra("ta_aid", model.aid);
					context.startActivity(i);
				}
			}
		});
		// A stored user_id is required, since loginUid.equals would throw on null. A null uid hides
		// delete.
		String loginUid = ClientConfig.getString("user_id");
		if(uid != null&&loginUid.equals(uid)){
				holder.rldel.setVisibility(View.VISIBLE);
				holder.rldel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// A post with an aid is deleted by aid. A post without one is deleted by
						// its extend value.
						if(model.aid != null){
							if(callback != null)
								callback.deleteArticle(model.aid);
						} else {
							if(callback != null)
								callback.deleByExtend(model.extend);
						}
					}
				});
		} else {
			holder.rldel.setVisibility(View.GONE);
		}
		return convertView;
	}
	

	
	/**
	 * Starts BigImgActivity with the list and the index to show first.
	 */
	private void showBigImage(ArrayList<String> array,int pos){
		Intent i = new Intent(context, BigImgActivity.class);
		i.putExtra("img_data", array);
		i.putExtra("img_position", pos);
		context.startActivity(i);
	}
	
	/**
	 * The host screen implements this; calls are skipped while no callback is set.
	 */
	public interface Callback{
		void onLike(String aid);
		void deleteArticle(String aid);
		void deleByExtend(String extend);
	}
}
