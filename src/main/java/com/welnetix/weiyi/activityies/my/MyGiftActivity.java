/*
 * Lists the gifts the user has received, page by page, through IInteractLogic. onCreate requests
 * the current page, and handleStateMessage passes each reply or error to stopList, which merges it
 * into the adapter's list. Pull-to-refresh and load-more change page and isRefresh, and stopList
 * reads them to know which indicator to stop and whether to replace or append.
 */
package com.welnetix.weiyi.activityies.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.interact.GiftShopActivity;
import com.welnetix.weiyi.activityies.ta.TaSpaceActivity;
import com.welnetix.weiyi.adapter.MyGiftAdapter;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.ClientConfig;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.component.widget.listview.XListView;
import com.welnetix.weiyi.logic.i.IInteractLogic;
import com.welnetix.weiyi.model.GiftModel;
import com.welnetix.weiyi.model.GiftResult;

import java.util.ArrayList;

public class MyGiftActivity extends BaseActivity implements OnClickListener, XListView.IXListViewListener {
    private MyGiftAdapter adapter;
    private XListView listView;
    private ArrayList<GiftModel> array = new ArrayList<GiftModel>();
    /**
     * Last page requested; onLoadMore raises it before its request, and stopList lowers it again
     * if that load fails.
     */
    private int page = 1;// 页码
    /**
     * Set by onRefresh and reset by stopList, so it is true only until the reply is handled.
     */
    private boolean isRefresh;
    private IInteractLogic mInteractLogic;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gift);
        setTitle(getString(R.string.gift));
        findViewById(R.id.tp_left).setOnClickListener(this);
        listView = (XListView) findViewById(R.id.mygift_list);
        initList();
        showProgressDialog(getString(R.string.dlg_waitting));
        mInteractLogic.requestReceivedGift(page);
    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        switch (msg.what) {
            case LogicMessage.InteractMsg.REQUEST_RECEIVEDGIFT_OK:
                dismissLoadDialog();
                GiftResult result = (GiftResult) msg.obj;
                stopList(result);
                break;
            case LogicMessage.InteractMsg.REQUEST_RECEIVEDGIFT_ERROR:
                dismissLoadDialog();
                showErrorMsg(msg.obj, R.string.error_load);
                // A null result makes stopList stop the spinner and undo a failed page step.
                stopList(null);
                break;
        }
    }

    /**
     * On page 2, a load-more to page 3 that fails brings page back to 2. A refresh that succeeds
     * clears the list and sets page to 1 before adding the new gifts, and a failed refresh keeps
     * the old list and page.
     */
    private void stopList(GiftResult result) {
        if (isRefresh) {
            listView.stopRefresh();
        } else {
            listView.stopLoadMore();
        }
        if (result == null || result.gifts == null) {
            if (!isRefresh) {
                page--;
            }
        } else {
            if (isRefresh) {
                array.clear();
                page = 1;
            }
            array.addAll(result.gifts);
            adapter.notifyDataSetChanged();
        }
        isRefresh = false;
    }

    @Override
    protected void initLogics() {
        super.initLogics();
        mInteractLogic = LogicFactory.getLogicByClass(IInteractLogic.class);
    }

    private void initList() {
        adapter = new MyGiftAdapter(this, array);
        // The send-back buttons are hidden when the mode_chat setting is true.
        boolean chat = ClientConfig.getBoolean("mode_chat");
        adapter.setShowSend(!chat);
        adapter.setCallback(new MyGiftAdapter.Callback() {
            public void onSpace(String tid) {
                Intent i = new Intent(MyGiftActivity.this, TaSpaceActivity.class);
                i.putExtra("ta_uid", tid);
                startActivity(i);
            }

            public void onSend(String tid) {
                Intent i = new Intent(MyGiftActivity.this, GiftShopActivity.class);
                i.putExtra("gift_send_id", tid);
                startActivity(i);
            }
        });
        listView.setAdapter(adapter);
        // Load-more must be enabled for XListView to call onLoadMore at the end of the list.
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tp_left:
                finish();
                break;
        }
    }


    public void onRefresh() {
        // Always asks for page 1; page itself is reset only when that reply succeeds.
        mInteractLogic.requestReceivedGift(1);
        isRefresh = true;
    }

    public void onLoadMore() {
        page++;
        mInteractLogic.requestReceivedGift(page);
    }

}
