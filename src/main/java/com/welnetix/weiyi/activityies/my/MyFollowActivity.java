/*
 * Lists the users this user follows, with pull-to-refresh, load-more and a search button in the
 * title bar. Pages are requested through IUserLogic.requestWatchList. REQUEST_WATCHLIST_OK and
 * REQUEST_WATCHLIST_ERROR both end in stopFollowList, which stops the active gesture and merges
 * the result. watchRefresh, set by a pull-down, chooses between replacing watchList and appending
 * to it, and pageWatch holds the last page asked for.
 */
package com.welnetix.weiyi.activityies.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.luck.LuckSearchActivity;
import com.welnetix.weiyi.activityies.ta.TaSpaceActivity;
import com.welnetix.weiyi.adapter.FollowAdapter;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.component.widget.listview.XListView;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.model.PersonInfo;

import java.util.ArrayList;

public class MyFollowActivity extends BaseActivity implements AdapterView.OnItemClickListener ,View.OnClickListener {
    private XListView watchListView;
    private ImageView ivRight;
    private FollowAdapter watchAdp;
    private IUserLogic mUserLogic;
    private ArrayList<PersonInfo> watchList = new ArrayList<>();
    private boolean watchRefresh;//是否是刷新
    /**
     * Starts at 1. onLoadMore raises it before requesting, so a load-more that returns nothing
     * must lower it again.
     */
    private int pageWatch = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywatch);

        //初始化标题
        setTitle(getString(R.string.mywatch));
        // The title bar's right_btn becomes a search icon; its clicks go to onClick.
        ivRight = (ImageView) findViewById(R.id.right_btn);
        ivRight.setImageResource(R.drawable.search);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setOnClickListener(this);
        findViewById(R.id.tp_left).setOnClickListener(this);//给返回键加事件
        watchListView = (XListView) findViewById(R.id.follow_list);
        setMyfollowList();//添加上拉下拉事件
        showProgressDialog(getString(R.string.dlg_waitting));//加载圈
        // watchRefresh is false here, so this result is appended to the empty list and ends a
        // load-more rather than a refresh.
        mUserLogic.requestWatchList(pageWatch);//请求第一页
    }

    @Override
    protected void handleStateMessage(Message message) {
        super.handleStateMessage(message);
        switch (message.what) {
            case LogicMessage.UserMsg.REQUEST_WATCHLIST_OK:
                dismissLoadDialog();
                stopFollowList(message.obj);
                break;
            // Passing null ends the spinner and rolls a load-more's page back.
            case LogicMessage.UserMsg.REQUEST_WATCHLIST_ERROR:
                dismissLoadDialog();
                showErrorMsg(message.obj, R.string.error_load);
                stopFollowList(null);
                break;
        }
    }

    @Override
    protected void initLogics() {
        super.initLogics();
        mUserLogic = LogicFactory.getLogicByClass(IUserLogic.class);
    }




    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (id == 0) {
            // Position 0 is ignored, and position p maps to watchList index p - 1; for example,
            // position 3 opens the third followed user, whose uid is passed as ta_uid.
            if (position > 0) {
                Intent i = new Intent(this, TaSpaceActivity.class);
                i.putExtra("ta_uid", watchList.get(position - 1).uid);
                startActivity(i);
            }
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tp_left:
                finish();
                break;
            case R.id.right_btn:
                // Opens the search screen. Nothing in this class reloads the list on return.
                Intent intent=new Intent(this, LuckSearchActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void setMyfollowList() {
        watchAdp = new FollowAdapter(this, watchList);
        watchListView.setAdapter(watchAdp);
        watchListView.setOnItemClickListener(this);//给列表添加单击事件
        watchListView.setPullLoadEnable(true);//加载上拉
        watchListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

                // Refresh asks for page 1. The flag set here makes stopFollowList clear the old
                // rows before adding the new ones, and restart the paging there.
                mUserLogic.requestWatchList(1);//执行加载
                watchRefresh = true;

            }

            @Override
            public void onLoadMore() {
                // For example, on page 2 this requests page 3. If stopFollowList then gets null,
                // pageWatch goes back to 2, so the next pull retries page 3.
                pageWatch++;//添加了一页

                mUserLogic.requestWatchList(pageWatch);

            }
        });

    }

    /**
     * Called for both success and failure. Whichever gesture was active is stopped. A null result
     * adds nothing and only steps a load-more's page back, and the flag is always reset afterwards.
     */
    private void stopFollowList(Object obj) {


        if (watchRefresh) {//true的话，停刷新
            watchListView.stopRefresh();
        } else {//反之，停加载
            watchListView.stopLoadMore();
        }
        if (obj != null) {
            if (watchRefresh) {
                watchList.clear();//在这儿是清空
                pageWatch = 1;
            }
            // The OK message must carry an ArrayList of PersonInfo; the cast is unchecked.
            ArrayList<PersonInfo> list = (ArrayList<PersonInfo>) obj;
            watchList.addAll(list);
            watchAdp.notifyDataSetChanged();
        } else {
            // A refresh that returns nothing keeps the current rows and page. No message is shown
            // here; the error case has already shown one through showErrorMsg.
            if (!watchRefresh) {
                pageWatch--;//没有数据，页码回退
            }
        }
        watchRefresh = false;
    }

}
