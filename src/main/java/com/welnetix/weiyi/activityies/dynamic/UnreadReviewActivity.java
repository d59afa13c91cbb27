/*
 * Loads the comments not yet seen once through IInteractLogic.getUnreadReview and lists them with
 * UnreadReviewAdapter, which shares the array list. handleStateMessage replaces the list on
 * success and shows the error on failure; either reply closes the progress dialog. The only
 * control is the back button, which closes the screen.
 */
package com.welnetix.weiyi.activityies.dynamic;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.adapter.UnreadReviewAdapter;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.logic.i.IInteractLogic;
import com.welnetix.weiyi.model.ArticleModel;
import com.welnetix.weiyi.model.SpaceResult;

import java.util.ArrayList;

/**
 * 新评论: the comments on my articles and the replies to me not seen before, opened from the
 * feed's banner. A row opens its article in ReviewActivity (the adapter does it).
 */
public class UnreadReviewActivity extends BaseActivity implements View.OnClickListener {
	private IInteractLogic interactLogic;
	private UnreadReviewAdapter adapter;
	/**
	 * Shared with the adapter and filled in place, so the adapter's reference stays valid.
	 */
	private ArrayList<ArticleModel> array = new ArrayList<ArticleModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unread_review);
		setTitle(getString(R.string.review));
		findViewById(R.id.tp_left).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.review_list);
		adapter = new UnreadReviewAdapter(this, array);
		listView.setAdapter(adapter);
		showProgressDialog(getString(R.string.dlg_waitting));
		// The progress dialog stays until the success or error reply arrives.
		interactLogic.getUnreadReview();
	}

	@Override
	protected void initLogics() {
		super.initLogics();
		interactLogic = LogicFactory.getLogicByClass(IInteractLogic.class);
	}

	@Override
	protected void handleStateMessage(Message msg) {
		super.handleStateMessage(msg);
		switch (msg.what) {
		case LogicMessage.InteractMsg.GET_UNREADREVIEW_SUCCESS:
			dismissLoadDialog();
			SpaceResult result = (SpaceResult) msg.obj;
			// Replaces rather than appends, because each reply holds the full unread set.
			array.clear();
			array.addAll(result.articleList);
			adapter.notifyDataSetChanged();
			// An empty result leaves the list blank and tells the user with a toast.
			if (array.size() == 0) {
				showToast("暂无新评论");
			}
			break;
		case LogicMessage.InteractMsg.GET_UNREADREVIEW_ERROR:
			dismissLoadDialog();
			showErrorMsg(msg.obj, R.string.error_load);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tp_left:
			finish();
			break;
		}
	}
}
