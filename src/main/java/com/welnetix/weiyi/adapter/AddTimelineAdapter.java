/*
 * Fills a grid of images picked for a new timeline post, with one cell per list entry showing a
 * thumbnail and a delete badge. When the last entry has a drawable resource id above zero, it is
 * drawn as a fixed image with no badge. Every other entry loads its local file through the shared
 * ImageLoader. Tapping a badge only reports the cell position to the Callback given to
 * setCallback, so the caller must change the list and refresh the adapter.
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
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

public class AddTimelineAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list is kept by reference, so changes the owner makes appear after notifyDataSetChanged.
     */
    private ArrayList<ImageModel> list;
    private Callback callback;

    public AddTimelineAdapter(Context context, ArrayList<ImageModel> list) {
        this.context = context;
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
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ImageModel model = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.timeline_ad_gv_item, null);
            holder.img = (ImageView) convertView.findViewById(R.id.iv);
            holder.close = (ImageView) convertView.findViewById(R.id.del);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the final cell can take the resource branch; an entry with res > 0 at any other
        // position still loads from localPath.
        if (getCount() - 1 == position && model.res > 0) {
            // A recycled view may still have a file load running from the entry it showed before,
            // and cancelling it stops that load from later replacing the resource image.
            ImageLoader.getInstance().cancelDisplayTask(holder.img);
            holder.close.setVisibility(View.GONE);
            holder.img.setImageResource(model.res);
        } else {
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(model.localPath), holder.img);
            holder.close.setVisibility(View.VISIBLE);
            // A new listener is set on every bind so the captured position belongs to the entry
            // now shown, not the one this recycled view held before.
            holder.close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.close(position);
                    }
                }
            });
        }
        return convertView;
    }

    private class ViewHolder {
        public ImageView img;
        public ImageView close;
    }

    public interface Callback {
        void close(int pos);
    }

    private void showBigImage(ArrayList<String> array, int pos) {
        Intent i = new Intent(context, BigImgActivity.class);
        i.putExtra("img_data", array);
        i.putExtra("img_position", pos);
        context.startActivity(i);
    }

}
