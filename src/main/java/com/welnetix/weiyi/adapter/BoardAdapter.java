/*
 * Lists message-board comments, each showing the author's avatar, name and time, with the comment
 * text and its replies stacked in one LinearLayout. A tap on a comment or reply depends on who
 * wrote it. If the signed-in user wrote it, the Callback is asked to delete it. Otherwise the
 * Callback is asked to start a reply to that author, then returnfocus is called. Tapping an avatar
 * opens TaSpaceActivity for the author only when setPersonInfo supplied a uid and the author is
 * neither that uid nor the signed-in user.
 */
package com.welnetix.weiyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.ta.TaSpaceActivity;
import com.welnetix.weiyi.adapter.viewholder.SpaceHolder;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.model.BoardModel;
import com.welnetix.weiyi.unity.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BoardAdapter extends BaseAdapter {
    private Context context;
    private List<BoardModel> list;
    /**
     * Points only at the layout of the row bound most recently, since each getView call reassigns
     * it.
     */
    private LinearLayout layout;
    /**
     * When this is null, tapping an avatar never opens another user's space.
     */
    private String uid;

    public void setPersonInfo(String uid) {
        this.uid = uid;
    }

    public BoardAdapter(Context context, ArrayList<BoardModel> list) {
        this.context = context;
        this.list = list;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private Callback callback;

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
        final BoardModel model = list.get(position);
        SpaceHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.comments_lv_item, null);
            holder = new SpaceHolder();
            holder.head = (ImageView) convertView.findViewById(R.id.talv_head);
            holder.name = (TextView) convertView.findViewById(R.id.talv_name);
            holder.time = (TextView) convertView.findViewById(R.id.talv_time);
            holder.content = (TextView) convertView.findViewById(R.id.talv_content);
            convertView.setTag(holder);
        } else {
            holder = (SpaceHolder) convertView.getTag();
        }
        holder.name.setText(model.author_name);
        holder.name.setVisibility(View.VISIBLE);
        // The reply container is looked up on every bind because SpaceHolder does not keep it.
        layout = (LinearLayout) convertView.findViewById(R.id.layout);
        // Both branches clear the layout first because a recycled row still holds the previous
        // entry's text and replies. The content view is then added back as the first child so any
        // replies follow it.
        if (model.subs.size() > 0) {
            layout.removeAllViews();
            holder.content.setText(model.content);
            layout.addView(holder.content);
            for (int i = 0; i < model.subs.size(); i++) {
                // Each reply's ids are copied into final locals so its own listener keeps them,
                // and not the values of the last loop pass.
                final String source_id = model.subs.get(i).source_id;
                final String sub_id = model.subs.get(i).sub_id;
                final String target_id = model.subs.get(i).target_id;
                final String source_name = model.subs.get(i).source_name;
                final TextView text = new TextView(context);
                text.setTextColor(Color.parseColor("#666666"));
                text.setBackgroundColor(Color.parseColor("#e3e3e3"));
                text.setTextSize(16);
                text.setPadding(10, 5, 5, 5);
                // Reads as source, then "回复", then target and the reply text, e.g. "A 回复 B: hi".
                text.setText(model.subs.get(i).source_name + " 回复 " + model.subs.get(i).target_name + ": " + model.subs.get(i).subcontent);
                text.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Taps on replies under a comment with no cid do nothing.
                        if (model.cid != null) {
                            if (Util.getInstance().getUserInfo().uid.equals(source_id)) {
                                // A reply delete passes that reply's sub_id, while the
                                // comment-level delete below passes null. That null is how the
                                // callback tells the two cases apart.
                                callback.delboardmessage(sub_id, model.cid);
                            } else {
                                // Type "1" is passed for replies to both comments and replies,
                                // with the chosen author as the reply target.
                                callback.addboardmessage(source_id, "1", model.cid, source_name);
                                callback.returnfocus();
                            }
                        }
                    }
                });
                layout.addView(text);
            }
        } else {
            layout.removeAllViews();
            holder.content.setText(model.content);
            layout.addView(holder.content);
        }

        // Avatar loading uses the shared head options from Util.
        ImageLoader.getInstance().displayImage(model.author_img, holder.head, Util.getInstance().getHeadOption());
        holder.time.setText(DateUtil.getStringTime(DateUtil.getVisitTime(model.time)));
        holder.content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing happens without a callback or a cid. Otherwise the author check decides
                // between delete and reply, as for replies.
                if (callback != null && model.cid != null) {
                    if (Util.getInstance().getUserInfo().uid.equals(model.author_id)) {
                        callback.delboardmessage(null, model.cid);
                    } else {
                        callback.addboardmessage(model.author_id, "1", model.cid, model.author_name);
                        callback.returnfocus();
                    }

                }
            }
        });

        holder.head.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping your own avatar never navigates anywhere.
                if (!Util.getInstance().getUserInfo().uid.equals(model.author_id)) {
                    if (uid != null && !uid.equals(model.author_id)) {
                        Intent i = new Intent(context, TaSpaceActivity.class);
                        i.putExtra("ta_uid", model.author_id);
                        context.startActivity(i);
                    }
                }
            }
        });
        return convertView;
    }

    public interface Callback {
        void addboardmessage(String target_id, String type, String cid, String target_name);

        void returnfocus();

        void delboardmessage(String sub_id, String cid);
    }
}
