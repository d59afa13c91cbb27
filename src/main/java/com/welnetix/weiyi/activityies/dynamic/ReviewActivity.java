/*
 * Shows one article with its comments, sending requests through IInteractLogic and IUserLogic and
 * taking the replies in handleStateMessage. Each request sets a flag, or delCid, before it goes
 * out, and only the matching success or error case clears it, so replies meant for other screens
 * pass by. The list array is shared with ReviewAdapter, whose callbacks start likes, replies and
 * deletions; row 0 is the article and every later row is a comment. Comment-count changes and the
 * article's deletion are announced through MessageCenter so other lists stay in step.
 */
package com.welnetix.weiyi.activityies.dynamic;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.adapter.ReviewAdapter;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.base.MessageCenter;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.component.widget.dialog.WYDialog;
import com.welnetix.weiyi.component.widget.listview.XListView;
import com.welnetix.weiyi.logic.db.ArticleDao;
import com.welnetix.weiyi.logic.i.IInteractLogic;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.model.ArticleModel;
import com.welnetix.weiyi.model.CommentsModel;
import com.welnetix.weiyi.model.SpaceResult;

import java.util.ArrayList;

/**
 * 动态详情: the article of the "ta_aid" extra with its comments. Like, comment, reply (tap someone
 * else's comment), delete one's own comment or article, pull for more comments. Each change of
 * the comment count goes out as RESET_COMMENTCOUNT to the lists showing the article; deleting the
 * article sends REFREASH and REFREASH_MYDYNAMIC and closes the screen.
 */
public class ReviewActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Extra key under which callers pass the article id.
	 */
	public static final String TA_AID = "ta_aid";

	private XListView mListView;
	private ReviewAdapter adapter;
	private IInteractLogic interactLogic;
	private IUserLogic mUserLogic;
	private ArticleDao articleDao;
	private EditText et_review;
	private Context context;

	/**
	 * Read from the intent once and used for every request this screen makes.
	 */
	private String aid;
	/** uid of the commenter being answered; null comments the article itself. */
	private String targetId;
	/** Row 0 is the article, then its comments (aid null) oldest first, as the server pages them. */
	private ArrayList<ArticleModel> array = new ArrayList<ArticleModel>();

	/**
	 * Replies reach every live screen, another ReviewActivity too, so only the replies to this
	 * screen's own requests are taken.
	 */
	private boolean loading, posting, loadingMore, liking, deleting;
	/**
	 * The cid being deleted; non-null also means a comment deletion is pending, and it stands in
	 * when the reply carries no cid.
	 */
	private String delCid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Local article store; only DEL_ARTICLE_OK uses it, to drop the deleted article.
		articleDao = new ArticleDao(context);
		setContentView(R.layout.activity_review);
		aid = getIntent().getStringExtra(TA_AID);
		initView();
		showProgressDialog(getString(R.string.dlg_waitting));
		// Set before the request so its reply is recognised as this screen's.
		loading = true;
		interactLogic.getArtDetail(aid);
	}

	@Override
	protected void initLogics() {
		super.initLogics();
		interactLogic = LogicFactory.getLogicByClass(IInteractLogic.class);
		mUserLogic = LogicFactory.getLogicByClass(IUserLogic.class);
	}

	// 初始化View
	private void initView() {
		setTitle(getString(R.string.dynamic));
		findViewById(R.id.tp_left).setOnClickListener(this);
		findViewById(R.id.post).setOnClickListener(this);
		et_review = (EditText) findViewById(R.id.et_review);
		mListView = (XListView) findViewById(R.id.re_dy_list);
		// The adapter is given array itself, so changes made here show after notifyDataSetChanged.
		adapter = new ReviewAdapter(this, array);
		adapter.setCallback(new ReviewAdapter.Callback() {

			@Override
			public void onLike(String likeAid) {
				showProgressDialog(getString(R.string.dlg_waitting));
				liking = true;
				interactLogic.addLike(likeAid);
			}

			@Override
			public void postcomments(String desp_uid, String desp_name, String cid) {
				// The next post answers this commenter.
				targetId = desp_uid;
				// The hint names who is being answered; resetTarget restores the plain hint.
				et_review.setHint(" 回复 " + desp_name + " : ");
			}

			@Override
			public void returnfocus() {
				// Focusability is set before requestFocus, and the keyboard is then opened on the
				// box.
				et_review.setFocusable(true);
				et_review.setFocusableInTouchMode(true);
				et_review.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_review, 0);
			}

			@Override
			public void delcomments(final String cid) {
				WYDialog wyd = new WYDialog(context);
				wyd.setContent(getString(R.string.tip_art_del));
				wyd.setCallback(new WYDialog.Callback() {

					@Override
					public void onRight() {
						showProgressDialog(getString(R.string.dlg_waitting));
						// delCid is set only on confirm; cancelling the dialog leaves nothing
						// pending.
						delCid = cid;
						interactLogic.deleteComments(cid);
					}

					@Override
					public void onLeft() {
					}
				});
				wyd.show();
			}

			@Override
			public void delarticle(final String delAid) {
				WYDialog wyd = new WYDialog(context);
				wyd.setContent(getString(R.string.tip_art_del));
				wyd.setCallback(new WYDialog.Callback() {

					@Override
					public void onRight() {
						showProgressDialog(getString(R.string.dlg_waitting));
						deleting = true;
						mUserLogic.delPost(delAid);
					}

					@Override
					public void onLeft() {
					}
				});
				wyd.show();
			}
		});
		mListView.setAdapter(adapter);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
	}

	/* 接收消息 */
	@Override
	protected void handleStateMessage(Message msg) {
		super.handleStateMessage(msg);
		switch (msg.what) {
		/* 文章详情 */
		case LogicMessage.InteractMsg.REQUEST_GETARTDETAIL_SUCCESS: {
			if (!loading) {
				break;
			}
			loading = false;
			dismissLoadDialog();
			// Both the first load and a pull refresh end here, so stopRefresh is called either
			// way.
			mListView.stopRefresh();
			SpaceResult result = (SpaceResult) msg.obj;
			// An empty list means the reply could not be read.
			if (result.articleList.size() > 0) {
				ArticleModel art = result.articleList.get(0);
				// A full reload: the article and its comments replace everything, including pages
				// loaded earlier.
				array.clear();
				array.add(art);
				for (CommentsModel c : art.comments) {
					array.add(toRow(c));
				}
				adapter.notifyDataSetChanged();
				// Sent on every load so the other lists take the current count from the server.
				sendCommentCount();
			} else {
				showErrorMsg(null, R.string.error_load);
			}
			break;
		}
		case LogicMessage.InteractMsg.REQUEST_GETARTDETAIL_ERROR:
			if (loading) {
				loading = false;
				dismissLoadDialog();
				mListView.stopRefresh();
				showErrorMsg(msg.obj, R.string.error_load);
			}
			break;

		/* 发表评论 */
		case LogicMessage.InteractMsg.POST_COMMENT_SUCCESS:
			if (!posting) {
				break;
			}
			posting = false;
			dismissLoadDialog();
			if (array.size() > 0) {
				// The count is raised locally; the new comment itself arrives through loadMore.
				array.get(0).comment_count++;
				adapter.notifyDataSetChanged();
				sendCommentCount();
			}
			// The new comment is the newest: it comes with the comments after the last one shown.
			loadMore();
			break;
		case LogicMessage.InteractMsg.POST_COMMENT_ERROR:
			if (posting) {
				posting = false;
				dismissLoadDialog();
				showErrorMsg(msg.obj, R.string.post_error);
			}
			break;

		/* 删除评论 */
		case LogicMessage.InteractMsg.DEL_COMMENT_SUCCESS: {
			if (delCid == null) {
				break;
			}
			dismissLoadDialog();
			SpaceResult result = (SpaceResult) msg.obj;
			String cid = result.commentList.get(0).cid;
			// The cid from the reply is used first; delCid fills in only when the reply has none.
			if (cid == null) {
				cid = delCid;
			}
			delCid = null;
			// Starts at 1 to skip the article row.
			for (int i = 1; i < array.size(); i++) {
				if (cid.equals(array.get(i).cid)) {
					array.remove(i);
					array.get(0).comment_count--;
					adapter.notifyDataSetChanged();
					sendCommentCount();
					break;
				}
			}
			// The toast shows even when no row matched, i.e. when the comment was no longer in the
			// list.
			showToast(getString(R.string.delete_ok));
			break;
		}
		case LogicMessage.InteractMsg.DEL_COMMENT_ERROR:
			if (delCid != null) {
				delCid = null;
				dismissLoadDialog();
				showErrorMsg(msg.obj, R.string.comments_del_error);
			}
			break;

		/* 更多评论 */
		case LogicMessage.InteractMsg.GETMORE_COMMENT_SUCCESS: {
			if (!loadingMore) {
				break;
			}
			loadingMore = false;
			mListView.stopLoadMore();
			SpaceResult result = (SpaceResult) msg.obj;
			for (ArticleModel m : result.articleList) {
				// Skips comments already shown; a row without a cid is never found by
				// indexOfComment, so it is always added.
				if (indexOfComment(m.cid) < 0) {
					array.add(m);
				}
			}
			adapter.notifyDataSetChanged();
			break;
		}
		case LogicMessage.InteractMsg.GETMORE_COMMENT_ERROR:
			if (loadingMore) {
				loadingMore = false;
				mListView.stopLoadMore();
				showErrorMsg(msg.obj, R.string.getmore_comments_error);
			}
			break;

		/* 点赞, also from other screens: the aid tells */
		case LogicMessage.InteractMsg.ADD_LIKE_OK: {
			// Only the dialog is tied to the flag; the count below updates for a like of this
			// article from any screen.
			if (liking) {
				liking = false;
				dismissLoadDialog();
			}
			String likeAid = (String) msg.obj;
			if (array.size() > 0 && array.get(0).aid != null && array.get(0).aid.equals(likeAid)
					&& array.get(0).isLike != 1) {
				array.get(0).isLike = 1;
				array.get(0).likeCount++;
				adapter.notifyDataSetChanged();
			}
			break;
		}
		case LogicMessage.InteractMsg.ADD_LIKE_ERROR:
			if (liking) {
				liking = false;
				dismissLoadDialog();
				showErrorMsg(msg.obj, R.string.addlike_error);
			}
			break;

		/* 删除文章 */
		case LogicMessage.UserMsg.DEL_ARTICLE_OK:
			if (deleting) {
				deleting = false;
				dismissLoadDialog();
				// The deleted article is also dropped from the local ArticleDao copy.
				articleDao.delete(aid);
				showToast(getString(R.string.delete_ok));
				// The feed drops it on its reload; the user's dynamic list reloads.
				MessageCenter.getInstance().sendEmptyMessage(LogicMessage.LocalMsg.REFREASH);
				MessageCenter.getInstance().sendEmptyMessage(LogicMessage.LocalMsg.REFREASH_MYDYNAMIC);
				finish();
			}
			break;
		case LogicMessage.UserMsg.DEL_ARTICLE_ERROR:
			if (deleting) {
				deleting = false;
				dismissLoadDialog();
				showErrorMsg(msg.obj, R.string.delete_error);
			}
			break;
		default:
			break;
		}
	}

	// 评论转成列表行: aid null, com_* fields
	private ArticleModel toRow(CommentsModel c) {
		// The comment's content and time go to com_content and com_time; the article fields stay
		// unset.
		ArticleModel m = new ArticleModel();
		m.cid = c.cid;
		m.source_name = c.source_name;
		m.source_uid = c.source_uid;
		m.source_img = c.source_img;
		m.target_name = c.target_name;
		m.target_uid = c.target_uid;
		m.com_content = c.content;
		m.com_time = c.time;
		return m;
	}

	private int indexOfComment(String cid) {
		for (int i = 1; i < array.size(); i++) {
			// A null cid never matches, so it always yields -1.
			if (cid != null && cid.equals(array.get(i).cid)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Element 0 carries the aid and the comment count; DynamicFragment and TaDynamicActivity copy
	 * the count to their row of that article.
	 */
	private void sendCommentCount() {
		ArrayList<ArticleModel> list = new ArrayList<ArticleModel>();
		// Every caller has row 0 in place first: after a load, inside the size test, or after
		// finding a comment at index 1 or later.
		list.add(array.get(0));
		MessageCenter.getInstance().sendMessage(LogicMessage.LocalMsg.RESET_COMMENTCOUNT, list);
	}

	private void loadMore() {
		// The cid of the last comment shown, "0" before the first one.
		String lastId = "0";
		// Walks back from the end. Example: rows article, cid 15, cid 18 give lastId 18; with only
		// the article row it stays "0".
		for (int i = array.size() - 1; i >= 1; i--) {
			if (array.get(i).cid != null) {
				lastId = array.get(i).cid;
				break;
			}
		}
		loadingMore = true;
		interactLogic.getMoreComments(aid, lastId);
	}

	private void resetTarget() {
		targetId = null;
		et_review.setHint(getString(R.string.review));
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_review.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tp_left:
			finish();
			break;
		case R.id.post:
			String content = et_review.getEditableText().toString();
			if (content.trim().length() == 0) {
				showToast(getString(R.string.tip_content_empty));
				break;
			}
			showProgressDialog(getString(R.string.dlg_waitting));
			posting = true;
			// targetId null comments on the article; the reply callback sets it to answer a
			// commenter.
			interactLogic.postComments(aid, targetId, content);
			// The box and the reply target are reset as soon as the request is made, before any
			// reply.
			et_review.setText("");
			resetTarget();
			hideKeyboard();
			break;
		}
	}

	@Override
	public void onRefresh() {
		// A pull refresh shows no progress dialog; the same reply cases as the first load handle
		// it.
		loading = true;
		interactLogic.getArtDetail(aid);
	}

	@Override
	public void onLoadMore() {
		// Nothing to page before the article is there.
		if (array.size() == 0) {
			// Ends the pull-up animation that XListView started.
			mListView.stopLoadMore();
			return;
		}
		loadMore();
	}

	// 触摸空白处: drop the reply target and close the keyboard
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity drops the reply target, so the next post comments on
		// the article.
		resetTarget();
		hideKeyboard();
		return super.onTouchEvent(event);
	}
}
