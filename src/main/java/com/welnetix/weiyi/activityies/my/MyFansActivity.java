/*
 * Lists the user's fans in a list with pull-to-refresh and load-more, and opens a tapped fan's
 * space. Pages are requested through IUserLogic.requestFansList. Results come back as
 * REQUEST_FANSLIST_OK or REQUEST_FANSLIST_ERROR in handleStateMessage, and both are passed to
 * stopFansList. The fansRefresh flag, set by a pull-down, decides whether a result replaces or
 * extends fansList, and pageFans holds the last page asked for.
 */
package com.welnetix.weiyi.activityies.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.ta.TaSpaceActivity;
import com.welnetix.weiyi.adapter.FollowAdapter;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.component.widget.listview.XListView;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.model.PersonInfo;

import java.util.ArrayList;

public class MyFansActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private XListView fansListView;
    private FollowAdapter fansAdp;
    private IUserLogic mUserLogic;
    private ArrayList<PersonInfo> fansList = new ArrayList<>();
    private boolean fansRefresh;//是否是经历过刷新的
    /**
     * Last page requested. onLoadMore raises it before the request, and stopFansList lowers it
     * again when nothing comes back.
     */
    private int pageFans = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfans);

        setTitle(getString(R.string.myfans));
        findViewById(R.id.tp_left).setOnClickListener(this);//给返回键加事件的实现
        setFansList();
        showProgressDialog(getString(R.string.dlg_waitting));
        // The first page loads with fansRefresh false, so its result is appended to the empty list
        // and ends a load-more rather than a refresh.
        mUserLogic.requestFansList(pageFans);

    }


    @Override
    protected void handleStateMessage(Message message) {
        super.handleStateMessage(message);
        switch (message.what) {
            case LogicMessage.UserMsg.REQUEST_FANSLIST_OK:

                dismissLoadDialog();
                stopFansList(message.obj);
                break;
            case LogicMessage.UserMsg.REQUEST_FANSLIST_ERROR:
                dismissLoadDialog();
                showErrorMsg(message.obj, R.string.error_load);
                stopFansList(null);
                break;
        }
    }

    @Override
    protected void initLogics() {
        super.initLogics();
        mUserLogic = LogicFactory.getLogicByClass(IUserLogic.class);
    }


    private void setFansList() {
        fansListView = (XListView) findViewById(R.id.fans_list);
        fansAdp = new FollowAdapter(this, fansList);
        fansAdp.setModeFans(true);
        fansListView.setAdapter(fansAdp);
        fansListView.setOnItemClickListener(this);
        fansListView.setPullLoadEnable(true);
        fansListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // The flag makes the next result replace the list instead of appending to it, and
                // restart the paging at page 1.
                mUserLogic.requestFansList(1);
                fansRefresh = true;
            }

            @Override
            public void onLoadMore() {

                // For example, with page 2 shown this asks for page 3, and a null result sets
                // pageFans back to 2, so the next pull retries page 3.
                pageFans++;

                mUserLogic.requestFansList(pageFans);

            }
        });
    }

    /**
     * Ends whichever gesture was active. A null result means no data: show a toast and undo the
     * page increment of a load-more, while a refresh keeps the page of the rows shown. The flag is
     * cleared so later results count as load-more.
     */
    private void stopFansList(Object obj) {


        if (fansRefresh) {
            fansListView.stopRefresh();
        } else {
            fansListView.stopLoadMore();
        }
        if (obj != null) {
            if (fansRefresh) {
                fansList.clear();
                pageFans = 1;
            }
            // The OK message must carry an ArrayList of PersonInfo; the cast is unchecked.
            ArrayList<PersonInfo> list = (ArrayList<PersonInfo>) obj;
            fansList.addAll(list);
            fansAdp.notifyDataSetChanged();
        } else {
            showToast("暂无关注！");
            if (!fansRefresh) {
                pageFans--;
            }
        }
        fansRefresh = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tp_left:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Position 0 is skipped, and position p maps to fansList index p - 1, so position 1 opens
        // the first fan; its uid is passed as ta_uid.
        if (id == 0) {
            if (position > 0) {
                Intent i = new Intent(this, TaSpaceActivity.class);
                i.putExtra("ta_uid", fansList.get(position - 1).uid);
                startActivity(i);
            }
        }
    }


}
