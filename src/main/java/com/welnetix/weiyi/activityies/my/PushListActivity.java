/*
 * Shows the user's push messages with the unread ones first, and opens the screen each message
 * points to. Loading takes two steps: IUserLogic fetches new or older messages, and when its reply
 * arrives the activity reads every stored message from PushMsgDao and rebuilds the list in
 * stopList. The highest message id seen is kept per user in a preference file, and messages above
 * it that are still marked unread form the new section. Tapping a row, the back button and finish
 * all mark messages read.
 */
package com.welnetix.weiyi.activityies.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.MainActivity;
import com.welnetix.weiyi.activityies.dynamic.ReviewActivity;
import com.welnetix.weiyi.activityies.interact.ShowLoveHandleActivity;
import com.welnetix.weiyi.activityies.logo.info.EditMyinfoActivity;
import com.welnetix.weiyi.activityies.ta.MessageBoardActivity;
import com.welnetix.weiyi.activityies.ta.TaSpaceActivity;
import com.welnetix.weiyi.adapter.PushListAdapter;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.base.ExecutorFactory;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.base.MessageCenter;
import com.welnetix.weiyi.common.ClientConfig;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.component.compare.XGMgsComparator;
import com.welnetix.weiyi.component.widget.listview.XListView;
import com.welnetix.weiyi.logic.db.PushMsgDao;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.model.XGMsgModel;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 消息
 *
 */
public class PushListActivity extends BaseActivity implements OnClickListener,
        OnItemClickListener, XListView.IXListViewListener {
    private PushListAdapter adapter;
    private XListView listview;
    /**
     * Paging cursor for onLoadMore: the smallest positive message id in the last list that was
     * loaded.
     */
    private int lastId;
    private ArrayList<XGMsgModel> listArray = new ArrayList<XGMsgModel>();
    private IUserLogic mUserLogic;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        setTitle(getString(R.string.msg));
        listview = (XListView) findViewById(R.id.notice_list);
        adapter = new PushListAdapter(this, listArray);
        listview.setAdapter(adapter);
        this.findViewById(R.id.tp_left).setOnClickListener(this);
        listview.setOnItemClickListener(this);
        listview.setXListViewListener(this);
        listview.setPullLoadEnable(true);
        // "0" asks for the newest messages; READ_PUSH_INFO then tells MyFragment to clear its tip
        // and news dot.
        mUserLogic.getPush("0");
        showProgressDialog(getString(R.string.dlg_waitting));
        MessageCenter.getInstance().sendEmptyMessage(LogicMessage.LocalMsg.READ_PUSH_INFO);
    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        switch (msg.what) {
            // There is no break here, so after the error text the list is still rebuilt from the
            // stored messages, as for GET_PUSH_OK.
            case LogicMessage.UserMsg.GET_PUSH_ERROR:
                dismissLoadDialog();
                showErrorMsg(msg.obj, R.string.get_pushmsg_error);
            case LogicMessage.UserMsg.GET_PUSH_OK:
                dismissLoadDialog();
                ArrayList<XGMsgModel> list = PushMsgDao.getInstance(this).getAllMsg();
                stopList(list, true);
                break;
            // This case falls through too, so stopList runs twice: once with null, then with the
            // stored messages.
            case LogicMessage.UserMsg.GET_PUSH_OLD_ERROR:
                stopList(null, false);
            case LogicMessage.UserMsg.GET_PUSH_OLD_OK:
                ArrayList<XGMsgModel> list_old = PushMsgDao.getInstance(this).getAllMsg();
                stopList(list_old, false);
                break;
            case LogicMessage.InteractMsg.ACCEPT_SHOW_LOVE_OK:
                finish();
                break;
        }
    }

    /**
     * isRefresh picks which XListView indicator to stop. Messages with read 0 and an id above the
     * saved max id go into the unread group and all others into the read group; each group is
     * sorted with XGMgsComparator, the unread group comes first, and the adapter is told how many
     * are new. A null or empty list only shows a toast.
     */
    private void stopList(ArrayList<XGMsgModel> list, boolean isRefresh) {
        if (isRefresh) {
            listview.stopRefresh();
        } else {
            listview.stopLoadMore();
        }
        if (list != null && list.size() > 0) {
            ArrayList<XGMsgModel> unread = new ArrayList<XGMsgModel>();
            ArrayList<XGMsgModel> read = new ArrayList<XGMsgModel>();
            // With ids 50, 42, 47, lastId starts at 50, drops to 42, then skips 47, so the next
            // load-more starts from 42. An id that fails to parse counts as 0 and never becomes
            // the cursor.
            lastId = Integer.valueOf(list.get(0).mid);
            int maxmid = getMaxMid();
            // A saved max of 0 means none is stored for this user, so the DAO's highest id is used
            // instead.
            if (maxmid == 0) {
                String storedMaxId = PushMsgDao.getInstance(this).getMaxId();
                if (storedMaxId != null) {
                    maxmid = Integer.parseInt(storedMaxId);
                }
            }
            for (XGMsgModel model : list) {
                int msgid = 0;
                try {
                    msgid = Integer.parseInt(model.mid);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // With a max of 40, an unread message 42 goes into the new group, but an unread 38
                // is listed with the read ones.
                if (model.read == 0 && msgid > maxmid) {
                    unread.add(model);
                } else {
                    read.add(model);
                }
                if (lastId != -1 && (msgid <= 0 || msgid >= lastId)) {
                    continue;
                }
                lastId = msgid;
            }
            XGMgsComparator cmp = new XGMgsComparator();
            Collections.sort(unread, cmp);
            Collections.sort(read, cmp);
            listArray.clear();
            listArray.addAll(unread);
            listArray.addAll(read);
            // The adapter uses this count to tell the first unread rows apart from the rest.
            adapter.setNewCount(unread.size());
            adapter.notifyDataSetChanged();
        } else {
            showToast("暂无消息");
        }
    }

    @Override
    protected void initLogics() {
        super.initLogics();
        mUserLogic = LogicFactory.getLogicByClass(IUserLogic.class);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Only rows whose adapter id is 0 are handled.
        if (id == 0L) {
            XGMsgModel model = (XGMsgModel) adapter.getItem(position);
            if (model != null) {
                Intent i = new Intent();
                // The message type picks the target screen and its extras; an unlisted type leaves
                // i null, so nothing starts, yet the message is still marked read below.
                if (model.type == 1
                        || model.type == 4) {
                    i.putExtra("pair_id", model.pid);
                    i.setClass(this, ShowLoveHandleActivity.class);
                } else if (model.type == 3
                        || model.type == 9
                        || model.type == 10
                        || model.type == 12) {
                    i.putExtra("ta_uid", model.sourceId);
                    i.setClass(this, TaSpaceActivity.class);
                } else if (model.type == 11) {
                    i.setClass(this, MyFollowActivity.class);
                } else if (model.type == 15) {
                    i.setClass(this, MyFansActivity.class);
                } else if (model.type == 13 || model.type == 18) {
                    // Types 13 and 18 open MainActivity on tab "1" with the task cleared.
                    i.setClass(this, MainActivity.class);
                    i.putExtra("spec_tab", "1");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else if (model.type == 14 || model.type == 19) {// 礼物通知
                    i.setClass(this, MyGiftActivity.class);
                } else if (model.type == 20) {
                    i.putExtra("ta_aid", model.aid);
                    i.setClass(this, ReviewActivity.class);
                } else if (model.type == 21) {// 留言板留言
                    i.setClass(this, MessageBoardActivity.class);
                    i.putExtra("uid", Util.getInstance().getUserInfo().uid);
                    i.putExtra("uname", Util.getInstance().getUserInfo().name);
                } else if (model.type == 22) {// 某人在留言板中留言
                    i.setClass(this, MessageBoardActivity.class);
                    i.putExtra("uid", model.sourceId);
                    i.putExtra("uname", model.sourceName);
                } else if (model.type == 23) {// 审核结果
                    i.setClass(this, EditMyinfoActivity.class);
                } else {
                    i = null;
                }
                if (i != null) {
                    startActivity(i);
                }
                // The tapped row is marked read in memory so the list redraws; saveMaxMid then
                // stores the DAO's highest id, and every stored message is marked read.
                if (model.read == 0) {
                    model.read = 1;
                    adapter.notifyDataSetChanged();
                }
                saveMaxMid();
                PushMsgDao.getInstance(this)
                        .markAllRead();
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tp_left:
                // The max id is saved before finish, which also marks all messages read.
                saveMaxMid();
                finish();
                break;
        }
    }


    @Override
    public void finish() {
        // ExecutorFactory runs the marking on another thread, so finish goes on without waiting
        // for the database.
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                PushMsgDao.getInstance(PushListActivity.this).markAllRead();
            }
        });
        super.finish();
    }

    public void onRefresh() {
        mUserLogic.getPush("0");
    }

    public void onLoadMore() {
        // Before any list has loaded, lastId is 0, so this sends "0".
        mUserLogic.getPushOld(String.valueOf(lastId));
    }

    //记录最大消息id
    private void saveMaxMid() {
        // Saves the DAO's highest id under maxMid_ plus the uid, the same name that getMaxMid
        // reads.
        String maxPid = PushMsgDao.getInstance(this).getMaxId();
        String filename = "maxMid_" + Util.getInstance().getUserInfo().uid;
        ClientConfig.saveXmlFile(maxPid, filename);
    }

    private int getMaxMid() {
        String filename = "maxMid_" + Util.getInstance().getUserInfo().uid;
        // A missing value reads as "0", which stopList treats as no saved max.
        String maxmid = getSharedPreferences(filename, MODE_PRIVATE).getString(filename, "0");
        return Integer.parseInt(maxmid);
    }

}
