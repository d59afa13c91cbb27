/*
 * Message board for the user whose id arrives as the "uid" extra. Pages are requested through
 * IInteractLogic, and results come back as messages to handleStateMessage. Those results are
 * merged into boardarray, the list that BoardAdapter draws. Adapter callbacks set the reply target
 * (ID, TYPE, CID, TARGET_NAME) or delete an entry after the user confirms. A post sends the
 * current target through addBoard and at once inserts a local entry whose cid or sub_id is still
 * null. ADD_BOARD_SUCCESS later fills that id in from the server's answer. Touching the screen or
 * finishing a reply resets the target to a plain message to the board owner.
 */
package com.welnetix.weiyi.activityies.ta;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.adapter.BoardAdapter;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.base.MessageCenter;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.component.widget.dialog.WYDialog;
import com.welnetix.weiyi.component.widget.listview.XListView;
import com.welnetix.weiyi.logic.db.ArticleDao;
import com.welnetix.weiyi.logic.i.IInteractLogic;
import com.welnetix.weiyi.model.BoardModel;
import com.welnetix.weiyi.model.SpaceResult;

import java.util.ArrayList;

public class MessageBoardActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private XListView mListView;
    private BoardAdapter adapter;
    private IInteractLogic interactLogic;

    /**
     * Board owner's id. It is used for every page request, and as the target of a post when no
     * reply target is set.
     */
    private String uid;
    private String uname;
    /**
     * Target id of the next post; null means the post goes to uid.
     */
    private String ID;
    /**
     * "0" means a top-level message. "1" means a reply, which is added locally to the subs of the
     * entry whose cid equals CID.
     */
    private String TYPE = "0";
    private String CID;
    private Context context;
    private String comments;

    private EditText et_review;
    ArticleDao articleDao;
    /**
     * Name copied into target_name on the local copy of a reply.
     */
    private String TARGET_NAME;

    /**
     * The same list object is passed to BoardAdapter. It is changed in place and followed by
     * notifyDataSetChanged, so it must never be replaced with a new list.
     */
    private ArrayList<BoardModel> boardarray = new ArrayList<BoardModel>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the anonymous adapter and dialog callbacks can build the dialog and reach the
        // input method service.
        context = this;
        articleDao = new ArticleDao(context);
        setContentView(R.layout.activity_board);

        uid = this.getIntent().getStringExtra("uid");
        uname = this.getIntent().getStringExtra("uname");
        initView();
        this.showProgressDialog(this.getString(R.string.dlg_waitting));
        // The first page uses the same arguments as onRefresh. Its result arrives as
        // GETBOARD_SUCCESS, which replaces the list and dismisses the progress dialog opened
        // above.
        interactLogic.getMessageBoard(uid, "0", "1");

    }

    // 初始化View
    private void initView() {
        // Only the signed-in user's own name gets "我" in the title.
        if (uname != null) {
            if (uname.equals(Util.getInstance().getUserInfo().name)) {
                setTitle(String.format(getString(R.string.ta_board), "我"));
            } else {
                setTitle(String.format(
                        getString(R.string.ta_board), uname));

            }
        }
        findViewById(R.id.tp_left).setOnClickListener(this);
        findViewById(R.id.post).setOnClickListener(this);
        et_review = (EditText) findViewById(R.id.et_review);
        mListView = (XListView) findViewById(R.id.board_list);
        adapter = new BoardAdapter(this, boardarray);
        adapter.setCallback(new BoardAdapter.Callback() {

            @Override
            public void delboardmessage(final String subId, final String cid) {
                WYDialog wyd = new WYDialog(context);
                wyd.setContent(getString(R.string.tip_art_del));
                wyd.setCallback(new WYDialog.Callback() {

                    @Override
                    public void onRight() {
                        showProgressDialog(getString(R.string.dlg_waitting));
                        // The local list is edited right away rather than after DEL_BOARD_SUCCESS.
                        // DEL_BOARD_ERROR only shows a message and leaves the list as edited.
                        interactLogic.deleteBoard(subId, cid);
                        // Example: (null, "c5") removes the last entry with cid "c5" and stops.
                        // ("s2", "c5") searches the subs of every entry with cid "c5" and removes
                        // the last reply with sub_id "s2" from each.
                        if ((subId == null) && (boardarray.size() > 0)) {
                            for (int i = boardarray.size() - 1; i >= 0; i--) {
                                if (cid.equals(boardarray.get(i).cid)) {
                                    boardarray.remove(i);
                                    break;
                                }
                            }
                        } else {
                            for (int i = boardarray
                                    .size() - 1; i >= 0; i--) {
                                if (cid.equals(boardarray.get(i).cid)
                                        && (boardarray
                                                .get(i).subs
                                                .size() > 0)) {
                                    for (int j = boardarray
                                            .get(i).subs
                                            .size() - 1; j >= 0; j--) {
                                        if (subId.equals(boardarray
                                                .get(i).subs
                                                .get(j).sub_id)) {
                                            boardarray
                                                    .get(i).subs
                                                    .remove(j);
                                            break;
                                        }
                                    }
                                }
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
            public void addboardmessage(final String targetId,
                    final String type, final String cid, final String source_name) {
                // A non-null source_name turns the next post into a reply to that person. A null
                // name resets the input to a plain message to the board owner.
                if (source_name != null) {
                    et_review.setHint(" 回复 " + source_name + " : ");
                    ID = targetId;
                    TYPE = type;
                    CID = cid;
                    TARGET_NAME = source_name;
                } else {
                    et_review.setHint("留言");
                    ID = null;
                    TYPE = "0";
                    CID = null;
                }
            }

            @Override
            public void returnfocus() {
                // Both focusable flags are set before requestFocus so the text field can take
                // focus and receive the soft keyboard shown below.
                et_review.setFocusable(true);
                et_review.setFocusableInTouchMode(true);
                et_review.requestFocus();
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_review, 0);

            }
        });
        mListView.setAdapter(adapter);
        mListView.setXListViewListener(this);
        // Loading more calls onLoadMore, which pages from the cid of the last entry shown.
        mListView.setPullLoadEnable(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initLogics() {
        super.initLogics();
        // interactLogic is used by onCreate's first request and by every callback, so it must be
        // assigned here before those run.
        interactLogic = LogicFactory.getLogicByClass(IInteractLogic.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /* 接收消息 */
    @Override
    protected void handleStateMessage(final Message message) {
        super.handleStateMessage(message);
        switch (message.what) {
        // A successful article deletion broadcasts REFREASH so other screens can reload, then
        // closes this board.
        case LogicMessage.UserMsg.DEL_ARTICLE_OK: {
            this.dismissLoadDialog();
            showToast(getString(R.string.delete_ok));
            MessageCenter.getInstance().sendEmptyMessage(LogicMessage.LocalMsg.REFREASH);
            finish();
            break;
        }
        case LogicMessage.UserMsg.DEL_ARTICLE_ERROR: {
            this.showErrorMsg(message.obj,
                    R.string.delete_error);
            this.dismissLoadDialog();
            break;
        }

        /* 刷新完成 */
        case LogicMessage.InteractMsg.GETBOARD_SUCCESS: {
            this.dismissLoadDialog();
            SpaceResult boardresult = (SpaceResult) message.obj;
            // A refresh result replaces the whole list; see stopList.
            stopList(boardresult, true);
            break;
        }
        case LogicMessage.InteractMsg.GETBOARD_ERROR: {
            this.dismissLoadDialog();
            // On a failed refresh only the spinner stops, and the entries already shown stay.
            mListView.stopRefresh();
            this.showErrorMsg(message.obj,
                    R.string.error_load);
            break;
        }

        /* 获取更多完成 */
        case LogicMessage.InteractMsg.GETBOARD_MORE_SUCCESS: {
            this.dismissLoadDialog();
            mListView.stopLoadMore();
            SpaceResult getmoreresult = (SpaceResult) message.obj;
            // Older entries are appended after the current ones.
            stopList(getmoreresult, false);
            break;
        }
        case LogicMessage.InteractMsg.GETBOARD_MORE_ERROR: {
            this.dismissLoadDialog();
            mListView.stopLoadMore();
            this.showErrorMsg(message.obj,
                    R.string.getmore_comments_error);
            break;
        }

        /* 删除留言完成 */
        case LogicMessage.InteractMsg.DEL_BOARD_SUCCESS: {
            // The entry was already removed locally in the delete dialog's onRight, so only a
            // toast is needed here.
            this.dismissLoadDialog();
            showToast("删除成功");
            break;
        }
        case LogicMessage.InteractMsg.DEL_BOARD_ERROR: {
            this.dismissLoadDialog();
            this.showErrorMsg(message.obj,
                    R.string.comments_del_error);
            break;
        }

        /* 添加留言完成 */
        case LogicMessage.InteractMsg.ADD_BOARD_SUCCESS: {
            this.dismissLoadDialog();
            SpaceResult addsresult = (SpaceResult) message.obj;
            // The server answer carries the new ids in the first element of boardList, and they
            // are written into the local entry that still lacks them.
            String newCid = addsresult.boardList.get(0).cid;
            String newSubId = addsresult.boardList.get(0).sub_id;
            // Example: a new top-level post answered with cid "c9" and a null sub_id fills the
            // first entry whose cid is null, which is the one inserted at index 0. A reply
            // answered with cid "c5" and sub_id "s3" fills the first reply with a null sub_id
            // under each entry with cid "c5".
            for (int i = 0; i < boardarray.size(); i++) {
                if ((newSubId == null) && (boardarray.get(i).cid == null)) {
                    boardarray.get(i).cid = newCid;
                    break;
                } else {
                    if (newCid.equals(boardarray.get(i).cid)) {
                        for (int j = 0; j < boardarray.get(i).subs.size(); j++) {
                            if (boardarray.get(i).subs.get(j).sub_id == null) {
                                boardarray.get(i).subs.get(j).sub_id = newSubId;
                                break;
                            }
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
            break;
        }
        case LogicMessage.InteractMsg.ADD_BOARD__ERROR: {
            this.dismissLoadDialog();
            this.showErrorMsg(message.obj,
                    R.string.post_error);
            break;
        }

        case LogicMessage.InteractMsg.ADD_LIKE_ERROR: {
            this.dismissLoadDialog();
            this.showErrorMsg(message.obj,
                    R.string.addlike_error);
            break;
        }

        default:
            break;
        }
    }

    // 响应点击事件
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.tp_left:
            finish();
            break;

        case R.id.post:
            comments = et_review.getEditableText().toString();
            // Empty text only shows a toast; nothing is sent and the reply target is kept.
            if (comments.length() == 0) {
                showToast("内容不能为空！");
            } else {
                // With no reply target set, the message goes to the board owner.
                if (ID == null) {
                    ID = uid;
                }
                this.showProgressDialog(this.getString(R.string.dlg_waitting));
                interactLogic.addBoard(ID, TYPE, CID, comments);
                et_review.setText("");
                et_review.setHint("留言");

                // A reply is shown at once as a sub-entry without a sub_id. ADD_BOARD_SUCCESS
                // supplies that id later.
                if (TYPE.equals("1")) {
                    for (int i = 0; i < boardarray.size(); i++) {
                        if ((boardarray.get(i).cid != null)
                                && boardarray.get(i).cid.equals(CID)) {
                            BoardModel boardModel = new BoardModel();
                            boardModel.subcontent = comments;
                            boardModel.target_name = TARGET_NAME;
                            boardModel.target_id = ID;
                            boardModel.source_id = Util.getInstance()
                                    .getUserInfo().uid;
                            boardModel.source_name = Util.getInstance()
                                    .getUserInfo().name;
                            boardarray.get(i).subs.add(boardModel);
                        }
                    }
                    ID = null;
                    TYPE = "0";
                    CID = null;

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            et_review.getWindowToken(), 0);

                } else {
                    // A new top-level message is shown first in the list without a cid.
                    // ADD_BOARD_SUCCESS fills in the cid by finding the entry whose cid is still
                    // null.
                    BoardModel boardModel = new BoardModel();
                    boardModel.content = comments;
                    boardModel.time = System.currentTimeMillis();
                    boardModel.subs = new ArrayList<>();
                    boardModel.author_img = Util.getInstance()
                            .getUserInfo().headUrl;
                    boardModel.author_name = Util.getInstance()
                            .getUserInfo().name;
                    boardModel.author_id = Util.getInstance()
                            .getUserInfo().uid;

                    boardarray.add(0, boardModel);
                }
                // The reply target is reset after every post, so the next post goes to the board
                // owner unless a new reply is chosen.
                ID = null;
                TYPE = "0";
                CID = null;

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_review.getWindowToken(), 0);
            }
            // The list is redrawn in both branches, including after an empty-text toast.
            adapter.notifyDataSetChanged();
            break;
        }
    }

    @Override
    public void onRefresh() {
        // 刷新
        interactLogic.getMessageBoard(uid, "0", "1");
    }

    @Override
    public void onLoadMore() {
        // 获取更多
        String lastId = boardarray.get(boardarray.size() - 1).cid;
        interactLogic.getMoreMessageBoard(uid, lastId, "0");
    }

    // 更新列表
    private void stopList(final SpaceResult result, final boolean isRefresh) {
        // The adapter is given the board owner's id before each redraw of new results.
        adapter.setPersonInfo(uid);
        // An empty refresh stops the spinner and shows "暂无留言" but keeps the old entries. An empty
        // load-more changes nothing, because its spinner was already stopped in
        // handleStateMessage.
        if ((result != null) && (result.boardList.size() > 0)) {
            if (isRefresh) {
                mListView.stopRefresh();
                boardarray.clear();
                boardarray.addAll(result.boardList);
            } else {
                boardarray.addAll(result.boardList);
            }
            adapter.notifyDataSetChanged();
        } else {
            if (isRefresh) {
                mListView.stopRefresh();
                this.showToast("暂无留言");
                adapter.notifyDataSetChanged();
            }
        }
    }

    // 屏幕触动事件，重置回复状态并关闭软键盘
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Touches that no view consumes reach this method, so tapping empty screen space drops any
        // pending reply target and hides the keyboard.
        et_review.setHint("评论");
        ID = null;
        TYPE = "0";
        CID = null;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.hideSoftInputFromWindow(getCurrentFocus()
                .getWindowToken(), 0);
    }

    /**
     * Hides the soft keyboard for the given view's window, but only when the activity's focused
     * view is attached to a window.
     */
    public void closeKeyboardForCommonAct(final Context context,
            final View view) {
        InputMethodManager imm = (InputMethodManager) ((Activity) context)
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (((Activity) context).getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the board directly on Back.
        finish();
    }
}
