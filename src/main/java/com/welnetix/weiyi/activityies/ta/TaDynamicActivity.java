/*
 * Lists the articles of the user whose id arrives under TA_UID, using the adapter's shared array.
 * The first page comes from requestTaDynamic, and older pages from requestTaDynamicOld with the
 * last non-null aid as the cursor. Results, likes and deletions come back as messages to
 * handleStateMessage, which updates the array and redraws. Deleting an article sends delPost,
 * removes the row from ArticleDao and removes it from the array without waiting for a reply.
 * RESET_COMMENTCOUNT updates one shown comment count.
 */
package com.welnetix.weiyi.activityies.ta;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.adapter.TaDynamicAdapter;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.component.widget.dialog.WYDialog;
import com.welnetix.weiyi.component.widget.listview.XListView;
import com.welnetix.weiyi.logic.db.ArticleDao;
import com.welnetix.weiyi.logic.i.IInteractLogic;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.model.ArticleModel;
import com.welnetix.weiyi.model.SpaceResult;
import com.welnetix.weiyi.unity.StringUtil;

import java.util.ArrayList;

public class TaDynamicActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	private XListView listView;
	/**
	 * Intent extra key holding the user whose articles are listed.
	 */
	public static final String TA_UID="ta_uid";
	public static final String TA_AID="ta_aid";
	private TaDynamicAdapter adapter;
	private IUserLogic mUserLogic;
	private IInteractLogic mInteractLogic;
	private String uid, uname;
	ArticleDao articleDao;
	private Context mContext;
	//数据源
	private ArrayList<ArticleModel> array = new ArrayList<ArticleModel>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		articleDao = new ArticleDao(mContext);
		setContentView(R.layout.activity_ta_dynamic);
		uid=this.getIntent().getStringExtra(TA_UID);
		uname = this.getIntent().getStringExtra("uname");
		initView();
		this.showProgressDialog(this.getString(R.string.dlg_waitting));
		mUserLogic.requestTaDynamic(uid, "0");
	}


	@Override
	protected void onResume() {
		super.onResume();
		// A missing uid closes the screen when it resumes, although onCreate has already sent a
		// request with that uid.
		if(StringUtil.isNullOrEmpty(uid))
		{
			this.finish();
		}
	}

	//初始化UI
	private void initView()
	{
		if(uname.equals(Util.getInstance().getUserInfo().name)){
			setTitle(String.format(
					getString(R.string.ta_dynamic), "我"));
		}
		else
		{
			setTitle(String.format(
					getString(R.string.ta_dynamic), uname));
		}
		listView=(XListView) this.findViewById(R.id.dynamic_list);
		adapter=new TaDynamicAdapter(this, array);
		adapter.setCallback(new TaDynamicAdapter.Callback() {
			
			@Override
			public void onLike(String aid) {
				showProgressDialog(getString(R.string.dlg_waitting));
				// The server's answer arrives as ADD_LIKE_OK with the liked aid, and updateLike
				// then marks that article.
				mInteractLogic.addLike(aid);
			}
			@Override
			public void deleteArticle(final String aid) {
				WYDialog wyd=new WYDialog(mContext);
				wyd.setContent(getString(R.string.tip_art_del));
				wyd.setCallback(new WYDialog.Callback() {

					@Override
					public void onRight() {
						// The article is removed from the server, the local database and the shown
						// list in the same step. DEL_ARTICLE_ERROR only dismisses the dialog and
						// does not restore it.
						mUserLogic.delPost(aid);
						articleDao.delete(aid);
						for (int i = 0; i < array.size(); i++) {
							if (aid.equals(array.get(i).aid)) {
								array.remove(i);
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
					
					@Override
					public void onLeft() {
					}

				});
				wyd.show();
			}

			@Override
			public void deleByExtend(String extend) {
				
			}
		});
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		// Pull-to-refresh is off and onRefresh only stops the spinner. The list reloads through
		// requestTaDynamic when message REFREASH_MYDYNAMIC arrives.
		listView.setPullRefreshEnable(false);

		// The adapter is given the listed user's id before the first redraw.
		adapter.setPersonInfo(uid);
		adapter.notifyDataSetChanged();
		findViewById(R.id.tp_left).setOnClickListener(this);
	}
	
	
	/**
	 * 处理消息
	 */
	@Override
	protected void handleStateMessage(Message message) {
		super.handleStateMessage(message);
		switch (message.what) {
		case LogicMessage.UserMsg.DEL_ARTICLE_OK:
			this.dismissLoadDialog();
			adapter.notifyDataSetChanged();
			break;
		case LogicMessage.UserMsg.DEL_ARTICLE_ERROR:
			this.dismissLoadDialog();
			break;
		case LogicMessage.UserMsg.REQUEST_TASDYNAMIC_OK:
			this.dismissLoadDialog();
			// The type check keeps a result of any other type from reaching stopList.
			if (message.obj instanceof SpaceResult) {
				SpaceResult result=(SpaceResult) message.obj;
				stopList(result, true);
			}
			break;
		case LogicMessage.UserMsg.REQUEST_TASDYNAMIC_ERROR:
			this.dismissLoadDialog();
			this.showErrorMsg(message.obj,R.string.error_load);
			break;
		case LogicMessage.UserMsg.REQUEST_TASDYNAMIC_OLD_OK:
			this.dismissLoadDialog();
			SpaceResult result_old=(SpaceResult) message.obj;
			stopList(result_old, false);
			break;
		case LogicMessage.UserMsg.REQUEST_TASDYNAMIC_OLD_ERROR:
			this.dismissLoadDialog();
			// A failed older-page request still goes through stopList with null so the load-more
			// spinner stops. Nothing is appended.
			stopList(null, false);
			break;
		case LogicMessage.InteractMsg.ADD_LIKE_OK:
			this.dismissLoadDialog();
			String likeid=(String) message.obj;
			if(!StringUtil.isNullOrEmpty(likeid)){
				updateLike(likeid);
			}
			break;
		case LogicMessage.InteractMsg.ADD_LIKE_ERROR:
			this.dismissLoadDialog();
			this.showErrorMsg(message.obj,R.string.addlike_error);
			break;
		case LogicMessage.LocalMsg.RESET_COMMENTCOUNT:
			ArrayList<ArticleModel> commentarray = (ArrayList<ArticleModel>) message
					.obj;
			// Only the first element of the sent list is used. Its comment_count is copied onto
			// the first shown article with the same aid.
			if (commentarray.size() > 0) {
				for (int i = 0; i < array.size(); i++) {
					ArticleModel shown = array.get(i);
					ArticleModel counted = commentarray.get(0);
					if (counted.aid.equals(shown.aid)) {
						shown.setComment_count(counted.comment_count);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
			break;
		case LogicMessage.LocalMsg.REFREASH_MYDYNAMIC:
			// Reloads the first page; the result replaces the list in stopList.
			mUserLogic.requestTaDynamic(uid, "0");
			break;
		default:
			break;
		}
	}
	
	// 更新赞
	private void updateLike(String likeid) {
		// Only the first article with the matching aid is marked liked and has its likeCount
		// raised by one.
		for (ArticleModel m : array) {
			if (likeid.equals(m.aid)) {
				m.isLike = 1;
				m.likeCount++;
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}


	@Override
	protected void initLogics() {
		super.initLogics();
		mUserLogic = LogicFactory.getLogicByClass(IUserLogic.class);
		mInteractLogic = LogicFactory.getLogicByClass(IInteractLogic.class);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tp_left://返回上一界面
			finish();
			break;
		}
		
	}

	@Override
	public void onRefresh() {
		//刷新
		listView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		//获取更多
		mUserLogic.requestTaDynamicOld(uid, getArtsMinId());
	}
	
	//更新列表
		private void stopList(SpaceResult result,boolean isRefresh) {
			// A refresh with no articles clears the list and shows a toast. A non-empty refresh
			// replaces the list, and a load-more appends to it.
			if (isRefresh) {
				listView.stopRefresh();
				if(result.articleList.size()==0){
					array.clear();
					adapter.notifyDataSetChanged();
					showToast("这个人很懒，还没有动态呢");
				}
			} else {
				listView.stopLoadMore();
			}
			if ((result != null)
					&&(result.articleList!=null)
					&& (result.articleList.size() > 0)) {
				if (isRefresh) {
					array.clear();
				}
				array.addAll(result.articleList);
				adapter.notifyDataSetChanged();
			}
		}
	
		/**
		 * Scans from the end for the last article with a non-null aid. Example: aids ["a3", "a2",
		 * null] give "a2". An empty list, or one with only null aids, gives "0".
		 */
		private String getArtsMinId()
		{
			String aid;
			for (int i = array.size() - 1; i >= 0; i--) {
				aid=array.get(i).aid;
				if(aid!=null){
					return aid;
				}
			}
			aid="0";//默认为第一页
			return aid;
		}
}
