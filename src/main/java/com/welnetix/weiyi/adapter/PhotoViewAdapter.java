/*
 * A RecyclerView adapter for photo thumbnails. onCreateViewHolder inflates one item and caches its
 * ImageView in the holder. onBindViewHolder loads the thumbnail into that view. It also wires a
 * tap that opens BigImgActivity on the full-size URLs of every photo, starting at the tapped one.
 */
package com.welnetix.weiyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.widget.BigImgActivity;
import com.welnetix.weiyi.model.ImageModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PhotoViewAdapter extends RecyclerView.Adapter<PhotoViewAdapter.ViewHolder> {
	private Context context;
    private LayoutInflater mInflater;
    private ArrayList<ImageModel> mDatas;

    public PhotoViewAdapter(Context c, ArrayList<ImageModel> datas) {
    	context = c;
        // The inflater is created once here and reused for every new holder.
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing the parent with attachToRoot false gives the item the parent's layout params and
        // leaves attaching to RecyclerView.
        View view = mInflater.inflate(R.layout.photo_view_item, viewGroup,  false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mImg = (ImageView) view.findViewById(R.id.gallery_item_image);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
    	ImageModel im = mDatas.get(position);
        ImageLoader.getInstance().displayImage(im.thumb,
				viewHolder.mImg);
        viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The URL list is built at tap time from mDatas, in data order, so the position
				// captured at bind time picks the tapped photo.
				ArrayList<String> array = new ArrayList<String>();
				for (ImageModel im : mDatas) {
					array.add(im.bigUrl);
				}
				showBigImage(array, position);
			}
		});
    }

    private void showBigImage(ArrayList<String> array, int pos) {
		Intent i = new Intent(context, BigImgActivity.class);
		i.putExtra("img_data", array);
		i.putExtra("img_position", pos);
		context.startActivity(i);
	}
    
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Filled right after construction in onCreateViewHolder rather than by the constructor.
         */
        ImageView mImg;

        public ViewHolder(View view) {
            super(view);
        }

    }
}
