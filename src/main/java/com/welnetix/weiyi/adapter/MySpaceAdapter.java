/*
 * Lists the user's own posts, each row showing date, like count, text and pictures plus a delete
 * button. Pictures are laid out by count. One picture goes into a single ImageView, several into a
 * nested GridView backed by a SpaceGridViewAdapter, and none hides both views. Tapping a picture
 * starts BigImgActivity with full-size URLs and the tapped index. Delete passes the post's aid to
 * Callback.delete.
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
import android.widget.TextView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.widget.BigImgActivity;
import com.welnetix.weiyi.adapter.viewholder.SpaceHolder;
import com.welnetix.weiyi.model.ArticleModel;
import com.welnetix.weiyi.model.ImageModel;
import com.welnetix.weiyi.unity.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MySpaceAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ArticleModel> list;
	private Callback callback;

	public MySpaceAdapter(Context c, ArrayList<ArticleModel> list) {
		context = c;
		this.list = list;
	}
	
	public void setCallback(Callback cb) {
		callback = cb;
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
		SpaceHolder holder = null;
		final ArticleModel model = list.get(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.myspace_lv_item, null);
			holder = new SpaceHolder();
			holder.time = (TextView) convertView.findViewById(R.id.tv_my_sp_item_left);
			holder.like = (TextView) convertView.findViewById(R.id.tv_my_sp_item_right);
			holder.content = (TextView) convertView.findViewById(R.id.tv_my_sp_item_content);
			holder.gridView = (GridView) convertView.findViewById(R.id.gv_my_sp_item);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_my_sp_item);
			convertView.setTag(holder);
		} else {
			holder = (SpaceHolder) convertView.getTag();
		}
		holder.time.setText(DateUtil.getStringTime(model.time, "yyyy.MM.dd"));
		// The like count is substituted into the like_str format string.
		holder.like.setText(String.format(context.getString(R.string.like_str), model.likeCount));
		holder.content.setText(model.content);
		// model.images is read without a null check, so each ArticleModel needs a list, though it
		// may be empty.
		if (model.images.size() == 1) {
			holder.gridView.setVisibility(View.GONE);
			holder.image.setVisibility(View.VISIBLE);
			// img is final so the listener opens this post's picture, not whatever the recycled
			// view last held.
			final ImageModel img = model.images.get(0);
			ImageLoader.getInstance().displayImage(img.thumb, holder.image);
			holder.image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					ArrayList<String> array = new ArrayList<String>();
					array.add(img.bigUrl);
					// Only the one full-size URL is sent, so the viewer starts at index 0.
					showBigImage(array, 0);
				}
			});
		} else if (model.images.size() > 1) {
			// URLs are collected in the same order as model.images, so a grid position pos indexes
			// both lists alike.
			final ArrayList<String> array = new ArrayList<String>();
			for (ImageModel im : model.images ) {
				array.add(im.bigUrl);
			}
			holder.gridView.setVisibility(View.VISIBLE);
			holder.image.setVisibility(View.GONE);
			// A fresh grid adapter is set on every bind because a recycled grid may still hold
			// another post's pictures.
			SpaceGridViewAdapter gva = new SpaceGridViewAdapter(context, model.images);
			holder.gridView.setAdapter(gva);
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					// Taps on entries without a full-size URL are ignored.
					if (model.images.get(pos) != null && model.images.get(pos).bigUrl != null) {
						showBigImage(array, pos);
					}
				}
			});
		} else {
			// Posts without pictures hide both picture views, which a recycled row may have left
			// visible.
			holder.gridView.setVisibility(View.GONE);
			holder.image.setVisibility(View.GONE);
		}
		// The holder keeps no field for the delete button, so it is looked up each time; rebinding
		// keeps the aid current for recycled rows.
		convertView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (callback != null) {
					callback.delete(model.aid);
				}
			}
		});
		return convertView;
	}
	
	private void showBigImage(ArrayList<String> array, int pos) {
		Intent i = new Intent(context, BigImgActivity.class);
		// The URLs go under the img_remote key here, while MyPhotoAdapter and PhotoViewAdapter use
		// img_data.
		i.putExtra("img_remote", array);
		i.putExtra("img_position", pos);
		context.startActivity(i);
	}
	
	public interface Callback {
		void delete(String aid);
	}
}
