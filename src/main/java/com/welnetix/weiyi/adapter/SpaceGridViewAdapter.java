/*
 * Binds ImageModel items to a single ImageView per cell. The ImageView itself is kept as the
 * cell's tag, and each bind picks the image source from the model.
 */
package com.welnetix.weiyi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.model.ImageModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

/**
 * Thumbnails of an article with several images. Cells take no clicks: the host GridView's item
 * listener opens the big image.
 */
public class SpaceGridViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ImageModel> list;

	public SpaceGridViewAdapter(Context context, ArrayList<ImageModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, and getItem returns the ImageModel itself for the host's item
		// listener to use.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.timeline_gv_item, null);
			img = (ImageView) convertView.findViewById(R.id.iv);
			// With only one view per cell no holder class is needed, so a recycled cell gives its
			// ImageView back straight from the tag.
			convertView.setTag(img);
		} else {
			img = (ImageView) convertView.getTag();
		}
		ImageModel model = list.get(position);
		// A picture not yet uploaded shows from its local file, otherwise the server's thumb.
		if (model.localPath != null) {
			ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(model.localPath), img);
		} else {
			// thumb is handed to ImageLoader unchanged, so it must be an address the loader can
			// fetch.
			ImageLoader.getInstance().displayImage(model.thumb, img);
		}
		return convertView;
	}
}
