/*
 * Shows the people in a luck list, each row with avatar, name, age, city, education, yearly income
 * and two status marks. Rows are bound the same way FollowAdapter binds them, but using luck_list
 * ids. The mutual-follow label here appears when watchStatus is 3, not 1. When single is 2, the
 * pair tag replaces the follow area. salary and xueli are numeric codes turned into text by
 * Util.getInfoStr.
 */
package com.welnetix.weiyi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.adapter.viewholder.PersonHolder;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.model.PersonInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class LuckAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PersonInfo> list;

    public LuckAdapter(Context context, ArrayList<PersonInfo> list) {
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
        PersonInfo model = list.get(position);
        PersonHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.luck_list_item, null);
            holder = new PersonHolder();
            holder.head = (ImageView) convertView.findViewById(R.id.luck_list_head);
            holder.name = (TextView) convertView.findViewById(R.id.luck_list_name);
            holder.age = (TextView) convertView.findViewById(R.id.luck_list_age);
            holder.city = (TextView) convertView.findViewById(R.id.luck_list_location);
            holder.salary = (TextView) convertView.findViewById(R.id.luck_list_salary);
            holder.xueli = (TextView) convertView.findViewById(R.id.luck_list_edu);
            holder.watch_status = (TextView) convertView.findViewById(R.id.luck_list_watchstate);
            holder.pair_status = (TextView) convertView.findViewById(R.id.luck_list_pairstate);
            // The divider uses the same line_followstate id as the follow list layout.
            holder.line_watch=convertView.findViewById(R.id.line_followstate);
            convertView.setTag(holder);
        } else {
            holder = (PersonHolder) convertView.getTag();
        }
        ImageLoader.getInstance().displayImage(model.headUrl, holder.head, Util.getInstance().getHeadOption());

        holder.name.setText(model.name);
        // A non-numeric age makes Integer.valueOf throw NumberFormatException, and the same holds
        // for salary and xueli in parseInt below.
        holder.age.setText(String.format(context.getString(R.string.age_str), Integer.valueOf(model.age)));
        holder.city.setText(model.city);
        holder.salary.setText(String.format(context.getString(R.string.year_income), Util.getInstance().getInfoStr(context, Integer.parseInt(model.salary))));
        holder.xueli.setText(Util.getInstance().getInfoStr(context, Integer.parseInt(model.xueli)));
        // In this list, 3 is the value that marks mutual following. Both branches reset the text
        // and line so recycled rows start clean.
        if (model.watchStatus == 3) {
            holder.watch_status.setText(R.string.watch_each);
            holder.line_watch.setVisibility(View.VISIBLE);
        } else {
            holder.watch_status.setText("");
            holder.line_watch.setVisibility(View.GONE);
        }
        // When single is 2, the pair tag is shown and the follow area hidden. The follow area is
        // looked up on every bind because the holder does not keep it.
        if (model.single == 2) {
            holder.pair_status.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.luck_list_ll_follow).setVisibility(View.GONE);
        } else {
            holder.pair_status.setVisibility(View.GONE);
            convertView.findViewById(R.id.luck_list_ll_follow).setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
