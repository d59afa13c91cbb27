/*
 * Backs a photo grid in which each ImageModel is a tile, and the last entry acts as an action tile
 * when it carries a drawable resource id. Ordinary tiles load a local file or a remote thumbnail
 * and show a delete icon wired to Callback.delalbum. Tapping one opens BigImgActivity with a path
 * for every entry and the tapped position. The action tile hides the delete icon, shows its
 * resource image and calls Callback.showBottomDialog.
 */
package com.welnetix.weiyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.widget.BigImgActivity;
import com.welnetix.weiyi.model.ImageModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyPhotoAdapter extends BaseAdapter {
	private Context context;
	private List<ImageModel> list;
	private Callback callback;

	public MyPhotoAdapter(Context c, ArrayList<ImageModel> list) {
		context = c;
		this.list = list;
	}
	
	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike the other list adapters here, this returns the real model at that position.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final ImageModel model = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.timeline_ad_gv_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.iv);
			holder.close = (ImageView) convertView.findViewById(R.id.del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the last position with res > 0 becomes the action tile; with 4 entries, position 3
		// with res set shows the resource image, while a res on position 1 is ignored.
		if (getCount() - 1 == position && model.res > 0) {
			// A recycled view may still have a pending load, which would overwrite the resource
			// image once it finished.
			ImageLoader.getInstance().cancelDisplayTask(holder.img);
			holder.close.setVisibility(View.GONE);
			holder.img.setImageResource(model.res);
			holder.img.setOnClickListener(new View.OnClickListener() {
				
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View arg0) {
					if (callback != null) {
						callback.showBottomDialog();
					}
				}
			});
		} else {
			if (model.localPath == null) {
				ImageLoader.getInstance().displayImage(model.thumb, holder.img);
				holder.close.setVisibility(View.VISIBLE);
			} else {
				ImageLoader.getInstance().displayImage("file://"+ model.localPath, holder.img);
				holder.close.setVisibility(View.VISIBLE);
			}
			
			holder.img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					ArrayList<String> array = new ArrayList<String>();
					// Each entry contributes its local path if it has one, else its bigUrl, so
					// list indexes match adapter positions and position works as the start index.
					for (ImageModel im : list) {
						if (im.localPath != null) {
							array.add(im.localPath);
						} else {
							array.add(im.bigUrl);
						}
					}
					showBigImage(array, position);
				}
			});
			holder.close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (callback != null) {
						// Deletion is keyed by the photo's pid and left entirely to the callback.
						callback.delalbum(model.pid);
					}
				}
			});
		}
		
		return convertView;
	}
	
	private void showBigImage(ArrayList<String> array, int pos) {
		Intent i = new Intent(context, BigImgActivity.class);
		i.putExtra("img_data", array);
		i.putExtra("img_position", pos);
		context.startActivity(i);
	}
	
	public interface Callback {
		void delalbum(String pid);
		void showBottomDialog();
	}

	private class ViewHolder {
		public ImageView img;
		public ImageView close;
	}
}
