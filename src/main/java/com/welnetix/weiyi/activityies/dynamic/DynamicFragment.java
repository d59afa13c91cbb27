/*
 * Shows the user's article timeline in an XListView, backed by a local ArticleDao cache and by
 * server fetches through IInteractLogic. The list dbarray is shared directly with TaSpaceAdapter,
 * so each change to it is followed by notifyDataSetChanged. Server replies arrive later as
 * messages in handleStateMessage, which passes new and old fetch results to stopList to merge them
 * into dbarray and the cache. Paging ids come from the first and last entries that have an aid,
 * with the newest entries kept at the head of the list. Entries without an aid are unsent drafts
 * and are matched by extend instead.
 */
package com.welnetix.weiyi.activityies.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnetix.weiyi.ClientApplication;
import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.MainActivity;
import com.welnetix.weiyi.adapter.TaSpaceAdapter;
import com.welnetix.weiyi.base.BaseFragment;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.base.MessageCenter;
import com.welnetix.weiyi.common.ClientConfig;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.component.widget.dialog.WYDialog;
import com.welnetix.weiyi.component.widget.listview.XListView;
import com.welnetix.weiyi.logic.db.ArticleDao;
import com.welnetix.weiyi.logic.i.IInteractLogic;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.model.ArticleModel;
import com.welnetix.weiyi.model.SpaceResult;
import com.welnetix.weiyi.tools.LearnGestureListener;
import com.welnetix.weiyi.unity.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicFragment extends BaseFragment implements XListView.IXListViewListener,View.OnClickListener{

	 private XListView mListView;
	 private Context mContext;
	 private ImageView ivHead;
	 private View headPoint;
	 private TextView title;
	 private TaSpaceAdapter adapter;
	 private RelativeLayout has_review;
	 
	 private String minId;
	 private String maxId;
	 
	 /**
	  * Rows the adapter renders, newest first; drafts have a null aid and are identified by
	  * extend.
	  */
	 private ArrayList<ArticleModel> dbarray = new ArrayList<ArticleModel>();
	 private ArrayList<ArticleModel> array = new ArrayList<ArticleModel>();
	 ArticleDao articleDao;
	 /**
	  * Detects gestures on the title bar; a gesture it reports scrolls the list back to the top.
	  */
	 GestureDetector gd;
	 
	 private IInteractLogic interactLogic;
	 private IUserLogic mUserLogic;
	 
	 private boolean isfreash = false;
	 
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = ClientApplication.getInstance();
		articleDao = new ArticleDao(mContext);
		// 本地获取数据
		
		dbarray.addAll(articleDao.getNewList(getArtsMaxId(), getArtsMinId()));
		// The ids are read again after the cached rows were added, so the request is relative to
		// whatever the cache returned; with an empty cache both ids are null.
		interactLogic.getDynamic(getArtsMaxId(),getArtsMinId());
	}
	 
	 @Override
		public void onResume() {
			super.onResume();
			// The red-point flag may have changed while the fragment was paused, so it is re-read
			// on every resume.
			checkHeadPoint();
		}
	 
	 @Override
	 protected void handleStateMessage(Message msg) {
	        super.handleStateMessage(msg);
	        switch (msg.what) {
	            case LogicMessage.LocalMsg.NEW_PUSH_REDPOINT:
	                checkHeadPoint();
	                break;
	            case LogicMessage.LocalMsg.READ_PUSH_INFO:
	                // Clearing the flag that checkHeadPoint reads makes the dot disappear.
	                ClientConfig.setValue("show_msg_redpoint", false);
	                checkHeadPoint();
	                break;
	            case LogicMessage.UserMsg.BASEINFO_UPDATE_OK:
	            	setHead();
	                break;
	            case LogicMessage.XGMsg.REVIEW_NEW:
	            	has_review.setVisibility(View.VISIBLE);
	            	break;
	            case LogicMessage.UserMsg.DEL_ARTICLE_OK:
	            	showToast(getString(R.string.delete_ok));
	            	dismissLoadDialog();
	            	// The entry was already removed from dbarray in deleteArticle's onRight, so
	            	// only the toast, the dialog and a redraw remain here.
	            	adapter.notifyDataSetChanged();
	            	
	            	break;
	            case LogicMessage.UserMsg.DEL_ARTICLE_ERROR:
	            	showErrorMsg(msg.obj, R.string.delete_error);
	            	dismissLoadDialog();
	            	break;
	            case LogicMessage.InteractMsg.ADD_LIKE_OK:
	            	showToast(getString(R.string.addlike_ok));
	            	// The message carries the liked article's aid; a null or empty aid leaves the
	            	// list untouched.
	            	String likeid = (String) msg.obj;
	            	if (!StringUtil.isNullOrEmpty(likeid)) {
						updateLike(likeid);
					}
	            	break;
	            case LogicMessage.InteractMsg.ADD_LIKE_ERROR:
	            	 showErrorMsg(msg.obj, R.string.addlike_error);
	            	break;
	            case LogicMessage.InteractMsg.REQUEST_DYNAMIC_NEW_SUCCESS:
	            	SpaceResult result = (SpaceResult) msg.obj;
	            	stopList(result,true);
	            	break;
	            case LogicMessage.InteractMsg.REQUEST_DYNAMIC_NEW_ERROR:
	            	stopList(null,true);
					break;
	            case LogicMessage.InteractMsg.REQUEST_DYNAMIC_OLD_SUCCESS:
					SpaceResult result_old = (SpaceResult) msg.obj;
					stopList(result_old,false);
	        		break;
	            case LogicMessage.InteractMsg.REQUEST_DYNAMIC_OLD_ERROR:
	        		stopList(null,false);
	        		break;
	            case LogicMessage.LocalMsg.REFREASH:
	        		// Same request as a pull-down refresh; its reply comes back as
	        		// REQUEST_DYNAMIC_NEW_SUCCESS or REQUEST_DYNAMIC_NEW_ERROR.
	        		interactLogic.getDynamic(getArtsMaxId(),getArtsMinId());
	        		adapter.notifyDataSetChanged();
					break;
	            case LogicMessage.LocalMsg.RESET_COMMENTCOUNT:
	        		ArrayList<ArticleModel> commentarray = (ArrayList<ArticleModel>) msg.obj;
	        		// Only the first element of the message list is used; it is compared against
	        		// each shown row, and only the first row with the same aid is updated and
	        		// saved.
	        		if(commentarray.size()>0){
	        			//直接获取article里面的
	        			for (int i = 0; i < dbarray.size(); i++) {
	        				ArticleModel shown = dbarray.get(i);
	        				ArticleModel counted = commentarray.get(0);
	        				if(counted.aid.equals(shown.aid)){
	        					shown.setComment_count(counted.comment_count);
	        					articleDao.updateOne(shown);
	        					adapter.notifyDataSetChanged();
			        			break;
	        				}
						}
	        		}
	        		break;
	            case LogicMessage.LocalMsg.REFREASH_DBARRAY:
					// Rows from getOneList are put in front. The scroll to the top is posted so it
					// runs after this message has finished and the adapter change has been
					// handled.
					dbarray.addAll(0, articleDao.getOneList());
	            	mListView.clearFocus();
	            	mListView.post(new Runnable(){
	            		 @Override
	            		    public void run() {
	            			 mListView.setSelection(0);
	            		    }
	            	});
	            	adapter.notifyDataSetChanged();
	            	break;
	            case LogicMessage.LocalMsg.DELETE_NET_ARTICLE:
	            	String aid = (String) msg.obj;
			    	//删除数据库中数据
			    	mUserLogic.reDelPost(aid);
					for (int i = 0; i < dbarray.size(); i++) {
						if(aid.equals(dbarray.get(i).aid)){
							dbarray.remove(i);
							break;
						}
					}
					adapter.notifyDataSetChanged();
	            	break;
	        }
	    }
	/**
	 * Marks the first entry with this aid as liked and adds one to its count. The whole dbarray is
	 * then written back through insertList, even when no entry matched.
	 */
	private void updateLike(String likeid) {
		for (ArticleModel m : dbarray) {
			if (likeid.equals(m.aid)) {
				m.isLike = 1;
				m.likeCount++;
				break;
			}
		}

		articleDao.insertList(dbarray);
		adapter.notifyDataSetChanged();
	}
		private void setHead(){
			// The avatar is loaded only when the user's head URL is non-empty; otherwise the view
			// keeps its current image.
			if (!StringUtil.isNullOrEmpty(Util.getInstance().getUserInfo().headUrl)) {
				ImageLoader.getInstance().displayImage(Util.getInstance().getUserInfo().headUrl,
						ivHead, Util.getInstance().getHeadOption());
			}
	    }
		/***
	    * 查看更多消息有没有小红点
	    */
	    private void checkHeadPoint() {
	        headPoint.setVisibility(ClientConfig.getBoolean("show_msg_redpoint").booleanValue() ? View.VISIBLE : View.GONE);
	    }
		 @Override
		protected void initLogics() {
		        super.initLogics();
		        // onCreate and the message handlers call these two logic objects, so they must be
		        // assigned before those run.
		        interactLogic = LogicFactory.getLogicByClass(IInteractLogic.class);
		        mUserLogic = LogicFactory.getLogicByClass(IUserLogic.class);
		    }
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_dynamic, null);
			ivHead = (ImageView) view.findViewById(R.id.fg_my_head);
			headPoint = view.findViewById(R.id.headpoint);
			view.findViewById(R.id.fg_my_layout_head).setOnClickListener(this);
			mListView = (XListView) view.findViewById(R.id.fg_dy_list);
			title = (TextView) view.findViewById(R.id.tv_title);
			gd = new GestureDetector(mContext, new LearnGestureListener());
			has_review = (RelativeLayout) view.findViewById(R.id.has_review);
			has_review.setOnClickListener(this);
			// The listener always returns true, so every touch on the title is consumed. A scroll
			// to the top happens only when the detector reports a gesture.
			title.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (gd.onTouchEvent(event)) {
						mListView.clearFocus();
		            	mListView.post(new Runnable(){
		            		 @Override
		            		    public void run() {
		            			 mListView.setSelection(0);
		            		    }
		            	});
		            	adapter.notifyDataSetChanged();
					}
					return true;
				}
			});
			view.findViewById(R.id.fg_my_add).setOnClickListener(this);

			// The adapter holds dbarray itself rather than a copy built here, which is why every
			// change to dbarray is followed by notifyDataSetChanged.
			adapter = new TaSpaceAdapter(getActivity(), dbarray);
			adapter.setDynamic(true);
			mListView.setAdapter(adapter);

			adapter.setCallback(new TaSpaceAdapter.Callback() {

				@Override
				public void onLike(final String aid) {
					// The outcome arrives as ADD_LIKE_OK or ADD_LIKE_ERROR in handleStateMessage.
					interactLogic.addLike(aid);
				}

				@Override
				public void deleteArticle(final String aid) {
					WYDialog wyd = new WYDialog(getActivity());
					wyd.setContent(getString(R.string.tip_art_del));
					wyd.setCallback(new WYDialog.Callback() {

						@Override
						public void onRight() {
							showProgressDialog(getString(R.string.dlg_waitting));
						    // The local row and the list entry go first, and the list is told at
						    // once. The dialog dismissal waits for the delete result message.
						    articleDao.delete(aid);

							mUserLogic.delPost(aid);
							for (int i = 0; i < dbarray.size(); i++) {
								if(aid.equals(dbarray.get(i).aid)){
									dbarray.remove(i);
									break;
								}
							}
							adapter.notifyDataSetChanged();
						    
						}

						@Override
						public void onLeft() {
						}
					});
					wyd.show();
				}

				@Override
				public void deleByExtend(final String extend) {
					WYDialog wyd = new WYDialog(getActivity());
					wyd.setContent("动态未发表完成，确定删除么？");
					wyd.setCallback(new WYDialog.Callback() {

						@Override
						public void onRight() {
							// Unsent articles have no aid, so they are matched by extend. Sending
							// REFREASH then triggers a new fetch and an adapter refresh.
							for (int i = 0; i < dbarray.size(); i++) {
								if(extend.equals(dbarray.get(i).extend)){
									// The draft is passed to updatemodel before it is removed, so
									// the DAO gets the entry while it is still in the list.
									articleDao.updatemodel(dbarray.get(i));
									dbarray.remove(i);
									break;
								}
							}
							MessageCenter.getInstance().sendEmptyMessage(LogicMessage.LocalMsg.REFREASH);

						}

						@Override
						public void onLeft() {
						}
					});
					wyd.show();

				}
			});
			mListView.setXListViewListener(this);
			// Enables the pull-up gesture that calls onLoadMore.
			mListView.setPullLoadEnable(true);
			setHead();
			adapter.notifyDataSetChanged();
			return view;
		}
		@Override
		public void onRefresh() {
			// 刷新获取更新的数据
			interactLogic.getDynamic(getArtsMaxId(),getArtsMinId());
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onLoadMore() {
			// 刷新获取过去的数据
			interactLogic.getDynamicOld(getArtsMinId());
			// Older cached rows are appended at once. When the server reply arrives, stopList
			// replaces entries with a matching aid in place.
			dbarray.addAll( articleDao.getOldList(getArtsMinId()));
			adapter.notifyDataSetChanged();
		}
		private void stopList(SpaceResult result,boolean isRefresh) {
			// A refresh merges the server's view of the list; a load-more only refreshes entries
			// that are already shown.
			if(isRefresh){
				mListView.stopRefresh();
				if(result!=null){
					//下拉需要判断服务端是否有删除的
					Map<String,ArticleModel> resultMap = new HashMap<>();
					// Keyed by extend so that a local draft which now appears in the server result
					// can be recognised and dropped.
					for(ArticleModel art:result.articleList){
						resultMap.put(art.extend, art);
					}
					//判断原来的是否需要删除
					Map<String, Integer> otherLikes = result.otherLike;   
					Map<String, Integer> otherComments = result.otherComment;
					Map<String, String> otherImgs = result.otherImg;  
					ArrayList<ArticleModel> newArts = new ArrayList<>();
					List<String> delAids = new ArrayList<String>();
					boolean isDel = false;
					// Each row takes the image, like count and comment count from the aid-keyed
					// maps. If otherComments is non-empty but lacks a row's aid, that row is
					// treated as deleted. Example: otherComments {a1:3}, dbarray [a2, a1, draft
					// e1], and articleList containing extend e1 leave [a1] with comment_count 3,
					// and a2 is queued for deletion.
					for(ArticleModel model : dbarray){
						String om = otherImgs.get(model.aid);
						if (om != null) {
							model.uimg = om;
						}
						Integer ol = otherLikes.get(model.aid);
						if(ol!=null){
							model.likeCount = ol;
						}
						Integer oc = otherComments.get(model.aid);
						if(oc != null){
							model.comment_count = oc;
						} else if(otherComments.size()>0 && model.aid!=null){
							isDel = true;
							delAids.add(model.aid);
						}
						if(model.aid==null && resultMap.containsKey(model.extend)){
							isDel = true;
						}
						// isDel is reset before skipping so that the next row starts out as not
						// deleted.
						if(isDel) {
							isDel = false;
							continue;
						}
						newArts.add(model);
					}
					dbarray.clear();
					dbarray.addAll(newArts);
					adapter.notifyDataSetChanged();
					//减少不响应的清空，一次性删除
					for (int i = 0; i < delAids.size(); i++) {
						articleDao.delete(delAids.get(i));
					}
					// Surviving rows are written back so the cache carries the patched counts and
					// images.
					articleDao.insertList(newArts);
					//添加新来的动态
					if(result.articleList.size()>0){
						articleDao.insertList(result.articleList);
						// New articles go in at index 0 so that the newest stay at the head, which
						// getArtsMaxId relies on.
						dbarray.addAll(0, result.articleList);
						maxId = getArtsMaxId();
						minId = getArtsMinId();
						adapter.notifyDataSetChanged();
					}
				}
				
			}else{
				// Returned articles are stored. Only entries already in dbarray with the same aid
				// are swapped for the fresh copies; other returned articles are not added to the
				// list here.
				mListView.stopLoadMore();
				if(result!=null && result.articleList.size()>0){
					articleDao.insertList(result.articleList);
					Map<String,ArticleModel> resultMap = new HashMap<>();
					for(ArticleModel art:result.articleList){
						resultMap.put(art.aid, art);
					}
					for (int i = dbarray.size()-1; i >= 0; i--) {
						ArticleModel item = dbarray.get(i);
						ArticleModel am = resultMap.get(item.aid);
						if(am != null){
							dbarray.remove(i);
							dbarray.add(i, am);
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onClick(View v) {
			 Intent intent = null;
		        switch (v.getId()) {
		            case R.id.fg_my_layout_head:
		                ((MainActivity) getActivity()).openDrawer(Gravity.LEFT);
		                break;
		            case R.id.fg_my_add:
		            	intent =new Intent(getActivity(),AddTimelineActivity.class);
		            	startActivity(intent);
		            	break;
		            case R.id.has_review:
		            	intent =new Intent(getActivity(),UnreadReviewActivity.class);
		            	startActivity(intent);
		            	// The unread-review banner stays hidden until another REVIEW_NEW message
		            	// arrives.
		            	has_review.setVisibility(View.GONE);
		            	break;
		        }
		}
		
		/**
		 * 获取数据库中最新的id
		 */
		private String getArtsMaxId() {
			// Scans from the head, so this returns the newest real aid and skips drafts; for an
			// empty list or drafts only it returns null.
			for (int i = 0; i < dbarray.size(); i++) {
				String aid = dbarray.get(i).aid;
				if (aid != null) {
					return aid;
				}
			}
			return null;
		}

		/**
		 * 获取数据库中最旧的id
		 */
		private String getArtsMinId() {
			// Scans from the tail for the oldest real aid, returning null when no entry has one.
			for (int i = dbarray.size() - 1; i >= 0; i--) {
				String aid = dbarray.get(i).aid;
				if (aid != null) {
					return aid;
				}
			}
			return null;
		}
		
}
