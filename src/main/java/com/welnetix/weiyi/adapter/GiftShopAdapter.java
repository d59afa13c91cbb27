/*
 * Lists gifts with image, name and price, and a send button on each row. The send button passes
 * that row's GiftModel to the Callback given to setCallback. A gift with isfree equal to 1 shows
 * the free label. Any other gift's price goes through StringUtil.getYuan and is placed in the
 * rmb_str format.
 */
package com.welnetix.weiyi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.adapter.viewholder.GiftHolder;
import com.welnetix.weiyi.model.GiftModel;
import com.welnetix.weiyi.unity.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GiftShopAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<GiftModel> list;
    private Callback callback;


    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public GiftShopAdapter(Context context, ArrayList<GiftModel> list) {
        this.context = context;
        this.list = list;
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
        final GiftModel model = list.get(position);
        GiftHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.giftshop_lv_item, null);
            holder = new GiftHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.gift_iv);
            holder.name = (TextView) convertView.findViewById(R.id.gift_name);
            holder.intimacy = (TextView) convertView.findViewById(R.id.gift_intimacy);
            holder.price = (TextView) convertView.findViewById(R.id.gift_price);
            convertView.setTag(holder);
        } else {
            holder = (GiftHolder) convertView.getTag();
        }

        // No display options are given, so the loader's configured defaults apply to gift images.
        ImageLoader.getInstance().displayImage(model.img, holder.img);
        holder.name.setText(model.gname);
        if (model.isfree == 1) {
            holder.price.setText(R.string.free);
        } else {
            holder.price.setText(String.format(context.getString(R.string.rmb_str), StringUtil.getYuan(model.price)));
        }

        // The listener is replaced on every bind so a recycled row sends the gift it now shows.
        // The button is looked up by id each time because GiftHolder does not keep it.
        convertView.findViewById(R.id.gift_send).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps do nothing until a callback is set.
                if (callback != null) {
                    callback.sendGift(model);
                }
            }
        });
        return convertView;
    }

    public interface Callback {
        void sendGift(GiftModel model);
    }
}
