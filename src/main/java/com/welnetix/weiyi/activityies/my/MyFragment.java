/*
 * Shows the signed-in user's own space page: counts of fans, gifts, visitors, follows and album
 * photos, the signature, and red dots for new items. onCreateView binds the views and asks
 * IUserLogic for the space data. The REQUEST_MYSPACE_OK reply then fills the views through
 * setinfo. Push messages that reach handleStateMessage show a tip line and raise red points, and
 * clicks open the related screens and hide their dot. After each such change, hidetab checks
 * whether every indicator is gone and records the result under a per-user key and in the
 * application object.
 */
package com.welnetix.weiyi.activityies.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnetix.weiyi.ClientApplication;
import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.ta.MessageBoardActivity;
import com.welnetix.weiyi.activityies.ta.TaDynamicActivity;
import com.welnetix.weiyi.activityies.ta.TaInfoActivity;
import com.welnetix.weiyi.activityies.widget.BigImgActivity;
import com.welnetix.weiyi.base.BaseFragment;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.base.MessageCenter;
import com.welnetix.weiyi.common.ClientConfig;
import com.welnetix.weiyi.common.ClientGlobal;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.component.widget.dialog.InputDialog;
import com.welnetix.weiyi.logic.db.ArticleDao;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.model.PersonInfo;
import com.welnetix.weiyi.model.SpaceResult;
import com.welnetix.weiyi.model.XGMsgModel;
import com.welnetix.weiyi.unity.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyFragment extends BaseFragment implements OnClickListener {
    private RelativeLayout dynamic, board, follow, news, album;

    private TextView guanzhu_number, album_number, tv_watch, tv_gift, tv_view, tv_tip,
            p_watch, p_view;
    /**
     * Only its visibility ever changes, so unlike p_watch and p_view it carries no count text.
     */
    private View p_gift;
    private ImageView more, ivHead, has_news_img, has_board_img;
    private TextView tv_sign;
    /**
     * Set from the cached user info only when a space result arrives, so until then the dynamic
     * and board screens receive null extras.
     */
    private String uid, uname;
    private PersonInfo info;// 个人信息
    ArticleDao articleDao;
    private Context mContext;
    private XGMsgModel currentXGmodel;
    /**
     * Preference key that records whether any indicator is still showing; onCreateView appends the
     * user id, so uid 123 gives news_123.
     */
    private String hasNews = "news_";// 共享文件是否又消息未阅读
    private String minId = "0";
    private String maxId = "0";
    /**
     * Holds the text typed in the input dialog until ADD_SIGN_OK arrives, and only then is it
     * shown in tv_sign.
     */
    private String mysign;
    private IUserLogic mUserLogic;
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = ClientApplication.getInstance();
        articleDao = new ArticleDao(mContext);
        View view = inflater.inflate(R.layout.fragment_my, null);
        dynamic = (RelativeLayout) view.findViewById(R.id.dynamic);
        board = (RelativeLayout) view.findViewById(R.id.board);
        follow = (RelativeLayout) view.findViewById(R.id.follow);
        news = (RelativeLayout) view.findViewById(R.id.news);
        album = (RelativeLayout) view.findViewById(R.id.album);
        guanzhu_number = (TextView) view.findViewById(R.id.guanzhu_number);
        album_number = (TextView) view.findViewById(R.id.album_number);
        has_news_img = (ImageView) view.findViewById(R.id.has_news_img);
        has_board_img = (ImageView) view.findViewById(R.id.has_board_img);
        more = (ImageView) view.findViewById(R.id.iv_more);
        ivHead = (ImageView) view.findViewById(R.id.ta_head);
        tv_sign = (TextView) view.findViewById(R.id.et_sign);
        tv_watch = (TextView) view.findViewById(R.id.watch);
        tv_gift = (TextView) view.findViewById(R.id.gift);
        tv_view = (TextView) view.findViewById(R.id.view);
        tv_tip = (TextView) view.findViewById(R.id.tv_tip);
        p_watch = (TextView) view.findViewById(R.id.point_watch);
        p_gift = view.findViewById(R.id.point_gift);
        p_view = (TextView) view.findViewById(R.id.point_view);

        view.findViewById(R.id.dynamic).setOnClickListener(this);
        view.findViewById(R.id.board).setOnClickListener(this);
        view.findViewById(R.id.follow).setOnClickListener(this);
        view.findViewById(R.id.news).setOnClickListener(this);
        view.findViewById(R.id.album).setOnClickListener(this);
        view.findViewById(R.id.iv_more).setOnClickListener(this);
        view.findViewById(R.id.my_gift).setOnClickListener(this);
        view.findViewById(R.id.my_visitor).setOnClickListener(this);
        view.findViewById(R.id.my_follow).setOnClickListener(this);
        tv_tip.setOnClickListener(this);
        tv_sign.setOnClickListener(this);
        // The cached user info supplies the uid for the hasNews key, and later the name, id and
        // head image used by setinfo.
        info = Util.getInstance().getUserInfo();
        hasNews = "news_" + info.uid;
        // mUserLogic must already have been set by initLogics; the reply comes back as
        // REQUEST_MYSPACE_OK in handleStateMessage.
        mUserLogic.requestMySpace();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        switch (msg.what) {
            case LogicMessage.UserMsg.REQUEST_MYSPACE_OK:
                // msg.obj is cast without a check; setinfo leaves every view unchanged when it is
                // null.
                SpaceResult spaceResult = (SpaceResult) msg.obj;
                setinfo(spaceResult);
                break;
            case LogicMessage.UserMsg.ADD_SIGN_OK:
                // Closes the progress dialog opened by the sign dialog callback and shows the text
                // saved in mysign.
                dismissLoadDialog();
                tv_sign.setText(mysign);
                break;
            case LogicMessage.XGMsg.LOVE:
            case LogicMessage.XGMsg.LOVE_ACCEPT:
            case LogicMessage.XGMsg.LOVE_REJECT:
            case LogicMessage.XGMsg.LOVE_TIMEOUT:
            case LogicMessage.XGMsg.WATCH:
            case LogicMessage.XGMsg.WATCH_BACK:
            case LogicMessage.XGMsg.WATCH_GONE:
            case LogicMessage.XGMsg.LUCK_BACK:
            case LogicMessage.XGMsg.LUCK_GONE:
            case LogicMessage.XGMsg.GIFT_RECEIVE:
            case LogicMessage.XGMsg.ANLIAN:
            case LogicMessage.XGMsg.ANLIAN_PAIR:
            case LogicMessage.XGMsg.CUTLOVE:
            case LogicMessage.XGMsg.LUCK_NEW:
                // All these push types share one path; only a CUTLOVE also switches off the
                // send_robot_msg setting first.
                if (msg.what == LogicMessage.XGMsg.CUTLOVE) {
                    ClientConfig.setValue("send_robot_msg", false);
                }
                XGMsgModel model = (XGMsgModel) msg.obj;
                if (model != null) {
                    // The red-point setting is raised only when a model is attached, but
                    // NEW_PUSH_REDPOINT below is sent for every push type, even without a model.
                    ClientConfig.setValue("show_msg_redpoint", true);
                    currentXGmodel = model;
                    // For an accepted love or an ANLIAN pair with a non-empty source id, the
                    // partner's details are fetched as well.
                    if ((msg.what == LogicMessage.XGMsg.LOVE_ACCEPT
                            || msg.what == LogicMessage.XGMsg.ANLIAN_PAIR)
                            && StringUtil.isNullOrEmpty(currentXGmodel.sourceId) == false) {
                        mUserLogic.getLoverInfo(currentXGmodel.sourceId);
                    }
                    // Util builds the tip text from the model, and it goes into tv_tip, which is
                    // one of the six indicators hidetab checks.
                    showTipView(Util.getInstance().getPushMsgTip(getActivity(), currentXGmodel));
                }
                MessageCenter.getInstance().sendEmptyMessage(LogicMessage.LocalMsg.NEW_PUSH_REDPOINT);
                break;
            // PushListActivity sends this when it opens, so opening the message list clears the
            // tip and the news dot here.
            case LogicMessage.LocalMsg.READ_PUSH_INFO:// 隐藏小红点
                hideTipView();
                has_news_img.setVisibility(View.GONE);
                break;
            case LogicMessage.LocalMsg.REFREASH_MYSPACE:
                // hidetab checks the dots as they stand now, before the refreshed counts arrive
                // and setinfo sets them again.
                hidetab();
                mUserLogic.requestMySpace();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initLogics() {
        super.initLogics();
        mUserLogic = LogicFactory.getLogicByClass(IUserLogic.class);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the user's own profile; the uid is read fresh from the user info, not from the
            // uid field.
            case R.id.iv_more:
                Intent i = new Intent(getActivity(), TaInfoActivity.class);
                i.putExtra("ta_uid", Util.getInstance().getUserInfo().uid);
                startActivity(i);
                break;
            case R.id.follow:
                // The follow row has no dot of its own, so hidetab only saves the current state
                // again.
                startActivity(new Intent(mContext, MyFollowActivity.class));
                hidetab();
                break;
            case R.id.dynamic:
                Intent dynamic = new Intent(mContext,
                        TaDynamicActivity.class);
                // uid and uname stay null until the first space result has been shown.
                dynamic.putExtra("ta_uid", uid);
                dynamic.putExtra("uname", uname);
                startActivity(dynamic);
                break;
            case R.id.board:
                Intent board = new Intent(mContext,
                        MessageBoardActivity.class);
                board.putExtra("uid", uid);
                board.putExtra("uname", uname);
                startActivity(board);
                // The dot must be hidden before hidetab runs, or its check would still count it as
                // visible; the other rows keep the same order.
                has_board_img.setVisibility(View.GONE);
                hidetab();
                break;
            case R.id.et_sign:
                // The dialog is stretched to the screen width from ClientGlobal and pinned to the
                // bottom before it is shown.
                InputDialog wyd = new InputDialog(getActivity());
                Window window = wyd.getWindow();
                WindowManager.LayoutParams p = window.getAttributes();
                p.width = ClientGlobal.ScreenWidth;
                window.setAttributes(p);
                window.setGravity(Gravity.BOTTOM);
                wyd.setCallback(new InputDialog.Callback() {
                    public void onRight(String content) {
                        // The text is stored first; the label changes only when ADD_SIGN_OK comes
                        // back from addSign.
                        mysign = content;
                        showProgressDialog(getString(R.string.dlg_waitting));
                        mUserLogic.addSign(content);
                    }
                });
                wyd.show();
                break;
            case R.id.my_follow:
                startActivity(new Intent(getActivity(), MyFansActivity.class));
                p_watch.setVisibility(View.GONE);
                hidetab();
                break;
            case R.id.my_gift:
                startActivity(new Intent(getActivity(), MyGiftActivity.class));
                p_gift.setVisibility(View.GONE);
                hidetab();
                break;
            case R.id.my_visitor:
                startActivity(new Intent(getActivity(), VisitorListActivity.class));
                p_view.setVisibility(View.GONE);
                hidetab();
                break;
            case R.id.tv_tip:
                // Opening the list makes PushListActivity send READ_PUSH_INFO, which hides tv_tip
                // through handleStateMessage.
                startActivity(new Intent(getActivity(), PushListActivity.class));
                hidetab();
                break;
            case R.id.album:
                startActivity(new Intent(mContext, MyAlbumActivity.class));
                hidetab();

                break;
            case R.id.news:
                startActivity(new Intent(mContext, PushListActivity.class));
                has_news_img.setVisibility(View.GONE);
                hidetab();
                break;
            default:
                break;
        }
    }

    /**
     * 隐藏提示
     */
    private void hideTipView() {
        tv_tip.setVisibility(View.GONE);
    }

    /**
     * 显示提示
     */
    private void showTipView(String tip) {
        tv_tip.setVisibility(View.VISIBLE);
        tv_tip.setText(tip);
    }

    /**
     * The identity fields come from the cached user info, while the counts and the signature come
     * from spaceResult; a null result changes nothing.
     */
    private void setinfo(SpaceResult spaceResult) {
        if (spaceResult != null) {
            uid = info.uid;
            uname = info.name;
            ImageLoader.getInstance().displayImage(info.headUrl, ivHead,
                    Util.getInstance().getHeadOption());
            // Tapping the avatar opens the image viewer with a one-item list at index 0, and only
            // when a head URL exists.
            ivHead.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (info.headUrl != null) {
                        ArrayList<String> imgarray = new ArrayList<String>();
                        imgarray.add(info.headUrl);
                        Intent i = new Intent(mContext, BigImgActivity.class);
                        i.putExtra("img_data", imgarray);
                        i.putExtra("img_position", 0);
                        startActivity(i);
                    }
                }
            });
            tv_sign.setText(spaceResult.info.sign);
            tv_watch.setText(String.valueOf(spaceResult.fansCount));
            tv_gift.setText(String.valueOf(spaceResult.giftCount));
            tv_view.setText(String.valueOf(spaceResult.viewCount));
            // Counts are wrapped in brackets, so an fr_count of 3 shows as (3).
            guanzhu_number.setText("(" + String.valueOf(spaceResult.fr_count) + ")");
            album_number.setText("(" + String.valueOf(spaceResult.info.album_count) + ")");
            // Each red point shows only for a positive new count; getRedNumber formats the number,
            // and the gift point shows no number at all.
            p_watch.setText(Util.getInstance().getRedNumber(spaceResult.fansNew));
            p_watch.setVisibility(spaceResult.fansNew > 0 ? View.VISIBLE : View.GONE);
            p_gift.setVisibility(spaceResult.giftNew > 0 ? View.VISIBLE : View.GONE);
            p_view.setText(Util.getInstance().getRedNumber(spaceResult.viewNew));
            p_view.setVisibility(spaceResult.viewNew > 0 ? View.VISIBLE : View.GONE);
            has_news_img.setVisibility(spaceResult.have_new_message > 0 ? View.VISIBLE : View.GONE);
            has_board_img.setVisibility(spaceResult.have_new_comment > 0 ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * When all six indicators are gone, HIDE_MY_TAB is broadcast, "0" is saved under hasNews and
     * the application flag is cleared; if any one is visible, "1" and true are stored instead. For
     * example, hiding the gift dot while the visitor dot still shows keeps the state at "1".
     */
    private void hidetab() {
        if (p_watch.getVisibility() == View.GONE
                && p_gift.getVisibility() == View.GONE
                && p_view.getVisibility() == View.GONE
                && has_news_img.getVisibility() == View.GONE
                && has_board_img.getVisibility() == View.GONE
                && tv_tip.getVisibility() == View.GONE) {
            MessageCenter.getInstance().sendEmptyMessage(LogicMessage.LocalMsg.HIDE_MY_TAB);
            ClientConfig.saveXmlFile("0", hasNews);
            ClientApplication.getInstance().setHasNew(false);
        } else {
            ClientConfig.saveXmlFile("1", hasNews);
            ClientApplication.getInstance().setHasNew(true);
        }

    }
}
