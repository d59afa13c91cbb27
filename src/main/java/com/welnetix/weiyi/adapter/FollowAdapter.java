/*
 * Shows people in a follow list, each row with avatar, name, age, city, education, yearly income
 * and two status marks. The mutual-follow label and its divider line appear only when watchStatus
 * is 1. When single is 2, the pair tag is shown and the follow area is hidden; otherwise the
 * reverse. Numeric codes in salary and xueli are turned into display text by Util.getInfoStr.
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

public class FollowAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PersonInfo> list;

    private boolean modeFans;

    public FollowAdapter(Context context, ArrayList<PersonInfo> list) {
        this.context = context;
        this.list = list;
    }

    public void setModeFans(boolean modeFans) {
        this.modeFans = modeFans;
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
            holder = new PersonHolder();
            convertView = View.inflate(context, R.layout.follow_list_item, null);
            holder.head = (ImageView) convertView.findViewById(R.id.follow_list_head);
            holder.name = (TextView) convertView.findViewById(R.id.follow_list_name);
            holder.age = (TextView) convertView.findViewById(R.id.follow_list_age);
            holder.city = (TextView) convertView.findViewById(R.id.follow_list_location);
            holder.xueli = (TextView) convertView.findViewById(R.id.follow_list_edu);
            holder.salary = (TextView) convertView.findViewById(R.id.follow_list_salary);
            holder.watch_status = (TextView) convertView.findViewById(R.id.follow_list_followstate);
            holder.pair_status = (TextView) convertView.findViewById(R.id.follow_list_pairstate);
            holder.line_watch=convertView.findViewById(R.id.line_followstate);
            convertView.setTag(holder);
        } else {
            holder = (PersonHolder) convertView.getTag();
        }

        // Uses the shared head options, so avatars load the same way as in the other lists.
        ImageLoader.getInstance().displayImage(model.headUrl, holder.head, Util.getInstance().getHeadOption());

        holder.name.setText(model.name);
        // age is passed through Integer.valueOf into the age_str format, so a non-numeric age
        // throws NumberFormatException and the row fails.
        holder.age.setText(String.format(context.getString(R.string.age_str), Integer.valueOf(model.age)));
        holder.city.setText(model.city);
        // salary and xueli must be numeric strings, because parseInt throws on null or other text.
        // Each code is looked up as text, and salary is then placed in the year_income format.
        holder.salary.setText(String.format(context.getString(R.string.year_income), Util.getInstance().getInfoStr(context, Integer.parseInt(model.salary))));
        holder.xueli.setText(Util.getInstance().getInfoStr(context, Integer.parseInt(model.xueli)));
        // Each branch sets both the text and the line visibility, so a recycled row keeps nothing
        // from the person it showed before.
        if (model.watchStatus == 1) {
            holder.watch_status.setText(R.string.watch_each);
            holder.line_watch.setVisibility(View.VISIBLE);
        } else {
            holder.line_watch.setVisibility(View.GONE);
            holder.watch_status.setText("");
        }
        if (model.single == 2) {
            holder.pair_status.setVisibility(View.VISIBLE);
            // The follow area is looked up on every bind because PersonHolder does not keep it.
            convertView.findViewById(R.id.follow_list_ll_follow).setVisibility(View.GONE);
        } else {
            holder.pair_status.setVisibility(View.GONE);
            convertView.findViewById(R.id.follow_list_ll_follow).setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
