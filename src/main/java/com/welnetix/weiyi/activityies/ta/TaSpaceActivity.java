/*
 * Shows another user's space page. onCreate reads the uid from the TA_UID extra, builds the views
 * in initView and asks IUserLogic for a SpaceResult; handleStateMessage stores it and passes it to
 * setInfo, which fills the header, details, sign text and a horizontal album strip. Buttons call
 * IInteractLogic to follow, unfollow or add a secret love, and the matching OK messages update the
 * status flags and labels in spaceResult.info, so the next tap picks the opposite action. Other
 * buttons open the detail, gift, show-love, dynamic and message-board screens with the uid.
 * Several click handlers read spaceResult.info, so they need the space to have loaded first.
 */
package com.welnetix.weiyi.activityies.ta;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.MainActivity;
import com.welnetix.weiyi.activityies.interact.GiftShopActivity;
import com.welnetix.weiyi.activityies.interact.ShowLoveActivity;
import com.welnetix.weiyi.activityies.widget.BigImgActivity;
import com.welnetix.weiyi.adapter.PhotoViewAdapter;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.component.widget.dialog.WYDialog;
import com.welnetix.weiyi.logic.db.ArticleDao;
import com.welnetix.weiyi.logic.i.IInteractLogic;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.model.ImageModel;
import com.welnetix.weiyi.model.PersonInfo;
import com.welnetix.weiyi.model.SpaceResult;
import com.welnetix.weiyi.unity.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TaSpaceActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Intent extra key for the user whose space is shown; it is also forwarded to
	 * TaDynamicActivity under the same key.
	 */
	public static final String TA_UID = "ta_uid";
	public static final String TA_AID = "ta_aid";
	private LinearLayout hideview, show_love, secretly_love, follow, photoview;
	private IUserLogic mUserLogic;
	private IInteractLogic mInteractLogic;
	private TextView tvEdu, tvCity, tvWatch, tvAnlove, tvShowlove, texthide, sign;
	private TextView tvHeight, tvAge;
	private TextView tvsalary ;
	private TextView liuyan_number;
	private String uid;
	private SpaceResult spaceResult;
	private Context mContext;

	private LinearLayout send_gift;
	private LinearLayout board;
	private FrameLayout frame_view;
	private LinearLayout dynamic;
	private ImageView ta_more;
	private PersonInfo loveInfo;
	private ImageView ivHead;
	private RecyclerView mRecyclerView;
	private PhotoViewAdapter mAdapter;
	/**
	 * Backing list for the album strip. setInfo clears and refills this same object rather than
	 * reassigning it, because this is the list that was passed to PhotoViewAdapter.
	 */
	private ArrayList<ImageModel> mDatas = new ArrayList<>();
	private LinearLayout tv_anlove;
	ArticleDao articleDao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		articleDao = new ArticleDao(mContext);
		setContentView(R.layout.activity_ta_space);
		uid = getIntent().getStringExtra(TA_UID);
		initView();
		showProgressDialog(getString(R.string.dlg_waitting));
		// A waiting dialog covers the load until handleStateMessage receives REQUEST_TASPACE_OK or
		// REQUEST_TASPACE_ERROR.
		mUserLogic.requestTaSpace(uid);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On any resume, closes the screen if no uid was passed.
		if (StringUtil.isNullOrEmpty(uid)) {
			finish();
		}

	}

	private void initView() {
		frame_view = (FrameLayout) findViewById(R.id.frame_view);
		hideview = (LinearLayout) findViewById(R.id.ta_hideview);
		show_love = (LinearLayout) findViewById(R.id.show_love);
		secretly_love = (LinearLayout) findViewById(R.id.secretly_love);
		follow = (LinearLayout) findViewById(R.id.follow);
		send_gift = (LinearLayout) findViewById(R.id.send_gift);
		sign = (TextView) findViewById(R.id.sign);
		show_love.setOnClickListener(this);
		secretly_love.setOnClickListener(this);
		follow.setOnClickListener(this);
		send_gift.setOnClickListener(this);
		ta_more = (ImageView) findViewById(R.id.iv_more);
		ta_more.setOnClickListener(this);
		liuyan_number = (TextView) findViewById(R.id.liuyan_number);
		ivHead = (ImageView) findViewById(R.id.ta_head);
		tvAge = (TextView) findViewById(R.id.ta_age);
		tvCity = (TextView) findViewById(R.id.ta_city);
		tvHeight = (TextView) findViewById(R.id.ta_height);
		tvEdu = (TextView) findViewById(R.id.ta_edu);
		tvsalary = (TextView) findViewById(R.id.ta_salary);
		tvWatch = (TextView) findViewById(R.id.tv_watch);
		tvAnlove = (TextView) findViewById(R.id.tv_anlove);
		tvShowlove = (TextView) findViewById(R.id.tv_showlove);
		findViewById(R.id.tp_left).setOnClickListener(this);
		dynamic = (LinearLayout) findViewById(R.id.dynamic);
		board = (LinearLayout) findViewById(R.id.board);
		findViewById(R.id.board).setOnClickListener(this);
		findViewById(R.id.dynamic).setOnClickListener(this);
		texthide = (TextView) findViewById(R.id.texthide);
		photoview = (LinearLayout) findViewById(R.id.photoview);
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_horizontal);
		// Horizontal orientation makes the album thumbnails scroll sideways in a single row.
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		mAdapter = new PhotoViewAdapter(this, mDatas);
		mRecyclerView.setAdapter(mAdapter);
	}

	/**
	 * Copies spaceResult.info into the views and reveals the sections that stay hidden until data
	 * arrives, so spaceResult must be non-null. The title is the R.string.ta_space pattern filled
	 * with the user's name. salary must be a decimal integer string, because Integer.parseInt
	 * turns it into the code that getInfoStr maps to text.
	 */
	private void setInfo() {
		ta_more.setVisibility(View.VISIBLE);
		frame_view.setVisibility(View.VISIBLE);
		board.setVisibility(View.VISIBLE);
		dynamic.setVisibility(View.VISIBLE);
		setTitle(String.format(getString(R.string.ta_space), spaceResult.info.name));

		ImageLoader.getInstance().displayImage(spaceResult.info.headUrl, ivHead, Util.getInstance().getHeadOption());
		ivHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Reads headUrl when the avatar is tapped, not when the listener is set, so after
				// a later setInfo with new data the tap opens the newer image.
				if (spaceResult.info.headUrl != null) {
					ArrayList<String> imgarray = new ArrayList<String>();
					imgarray.add(spaceResult.info.headUrl);
					Intent i = new Intent(mContext, BigImgActivity.class);
					i.putExtra("img_data", imgarray);
					i.putExtra("img_position", 0);
					mContext.startActivity(i);
				}
			}
		});

		tvAge.setText(String.format(getString(R.string.age_str), spaceResult.info.age));
		tvCity.setText(spaceResult.info.city);
		tvHeight.setText(String.format(getString(R.string.height_str), spaceResult.info.height));
		tvEdu.setText(spaceResult.info.xueli);
		tvsalary.setText(String.format(getString(R.string.year_income), Util.getInstance().getInfoStr(getApplicationContext(), Integer.parseInt(spaceResult.info.salary))));
		tvWatch.setText(spaceResult.info.watchStatus == 1 ? R.string.watched : R.string.watch);
		tvAnlove.setText(spaceResult.info.anLoveStatus == 1 ? R.string.anloved : R.string.anlove);
		// Wraps the count in brackets: for example, a comment_count of 5 becomes "5)" inside
		// valueOf and then "(5)".
		liuyan_number.setText("(" + String.valueOf(spaceResult.info.comment_count + ")"));
		// When the viewed user has the same sex as the signed-in user, the interaction row is
		// hidden and texthide is shown. The sign check below sets texthide again, so its final
		// state depends only on the sign. Example: same sex with sign "hi" ends with hideview GONE
		// and texthide GONE.
		if (spaceResult.info.sex == Util.getInstance().getUserInfo().sex) {
			hideview.setVisibility(View.GONE);
			texthide.setVisibility(View.VISIBLE);
		} else {
			hideview.setVisibility(View.VISIBLE);
			texthide.setVisibility(View.GONE);
		}

		if (StringUtil.isNullOrEmpty(spaceResult.info.sign)) {
			sign.setVisibility(View.GONE);
			texthide.setVisibility(View.VISIBLE);
		} else {
			sign.setVisibility(View.VISIBLE);
			sign.setText(spaceResult.info.sign);
			texthide.setVisibility(View.GONE);
		}

		//set photo
		mDatas.clear();
		mDatas.addAll(spaceResult.info.album);
		// photoview is shown when the album has at least one image; nothing here hides it when the
		// album is empty.
		if(mDatas.size()>0){
			photoview.setVisibility(View.VISIBLE);
		}
		mAdapter.notifyDataSetChanged();

		
	}

	@Override
	protected void handleStateMessage(Message message) {
		super.handleStateMessage(message);
		switch (message.what) {
		case LogicMessage.UserMsg.REQUEST_TASPACE_OK:
			dismissLoadDialog();
			// A payload of any other type leaves the previous spaceResult in place, and setInfo
			// still runs against it.
			if (message.obj instanceof SpaceResult) {
				spaceResult = (SpaceResult) message.obj;
			}
			setInfo();
			break;
		case LogicMessage.UserMsg.REQUEST_TASPACE_ERROR:
			dismissLoadDialog();
			showErrorMsg(message.obj, R.string.error_load);
			break;
		case LogicMessage.InteractMsg.ADD_WATCH_OK:
			dismissLoadDialog();
			// Updating the cached status flag as well as the label makes the next follow tap
			// choose delWatch.
			spaceResult.info.watchStatus = 1;
			tvWatch.setText(R.string.watched);
			showToast(getString(R.string.watch_ok));
			break;
		case LogicMessage.InteractMsg.ADD_WATCH_ERROR:
			dismissLoadDialog();
			showErrorMsg(message.obj, R.string.watch_error);
			break;
		case LogicMessage.InteractMsg.DEL_WATCH_OK:
			dismissLoadDialog();
			spaceResult.info.watchStatus = 0;
			tvWatch.setText(R.string.watch);
			showToast(getString(R.string.watch_del_ok));
			break;
		case LogicMessage.InteractMsg.DEL_WATCH_ERROR:
			dismissLoadDialog();
			showErrorMsg(message.obj, R.string.watch_del_error);
			break;
		case LogicMessage.InteractMsg.ADD_ANLOVE_OK:
			dismissLoadDialog();
			spaceResult.info.anLoveStatus = 1;
			tvAnlove.setText(R.string.anloved);
			loveInfo = (PersonInfo) message.obj;
			showToast(getString(R.string.secrectlove_ok));
			break;
		case LogicMessage.InteractMsg.ADD_ANLOVE_ERROR:
			dismissLoadDialog();
			showErrorMsg(message.obj, R.string.secrectlove_error);
			break;
		case LogicMessage.InteractMsg.DEL_ANLOVE_OK:
			dismissLoadDialog();
			spaceResult.info.anLoveStatus = 0;
			tvAnlove.setText(R.string.anlove);
			showToast(getString(R.string.secrectlove_del_ok));
			break;
		case LogicMessage.InteractMsg.DEL_ANLOVE_ERROR:
			dismissLoadDialog();
			showErrorMsg(message.obj, R.string.secrectlove_del_error);
			break;
		// When a secret love turns out to be mutual, shows a WYDialog and a toast, both with the
		// pairing text. The dialog's onRight returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP
		// and finishes this screen, while onLeft does nothing.
		case LogicMessage.InteractMsg.ADD_ANLOVE_PAIRED:
			dismissLoadDialog();
			final WYDialog dialog = new WYDialog(TaSpaceActivity.this);
			dialog.setSingle();
			dialog.setContent(getString(R.string.secrectlove_pair));
			dialog.setCallback(new WYDialog.Callback() {
				@Override
				public void onRight() {
					Intent i = new Intent(TaSpaceActivity.this, MainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				}

				@Override
				public void onLeft() {
				}
			});
			dialog.show();
			showToast(getString(R.string.secrectlove_pair));
			
			break;
		}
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
		case R.id.iv_more:
			// Opens the full profile only when a uid is known.
			if (!StringUtil.isNullOrEmpty(uid)) {
				Intent i = new Intent(this, TaInfoActivity.class);
				i.putExtra(TaInfoActivity.TA_UID, uid);
				startActivity(i);
			}
			break;
		case R.id.show_love:
			Intent love = new Intent(this, ShowLoveActivity.class);
			love.putExtra("love_uid", uid);
			startActivity(love);
			break;

		case R.id.secretly_love:
			// This button only adds a secret love; a tap when anLoveStatus is already 1 does
			// nothing.
			if (spaceResult.info.anLoveStatus != 1) {
				showProgressDialog(getString(R.string.dlg_waitting));
				mInteractLogic.addSecretLove(uid);
			}
			break;
		case R.id.follow:
			// Toggles on the cached watchStatus: 1 means already followed, so the tap unfollows,
			// and any other value follows.
			if (spaceResult.info.watchStatus == 1) {
				showProgressDialog(getString(R.string.dlg_waitting));
				mInteractLogic.delWatch(uid);
			} else {
				showProgressDialog(getString(R.string.dlg_waitting));
				mInteractLogic.addWatch(uid);
			}
			break;
		case R.id.send_gift:
			Intent shop = new Intent(this, GiftShopActivity.class);
			shop.putExtra("gift_send_id", uid);
			startActivity(shop);
			break;
		// The two screens get the uid under different keys: TaDynamicActivity under TA_UID and
		// MessageBoardActivity under plain "uid". Both also receive the name as "uname".
		case R.id.dynamic:
			Intent dynamic = new Intent(mContext, TaDynamicActivity.class);
			dynamic.putExtra(TA_UID, uid);
			dynamic.putExtra("uname", spaceResult.info.name);
			startActivity(dynamic);
			break;
		case R.id.board:
			Intent board = new Intent(this, MessageBoardActivity.class);
			board.putExtra("uid", uid);
			board.putExtra("uname", spaceResult.info.name);
			startActivity(board);
			break;
		case R.id.tp_left:
			finish();
			break;
		}
	}

}
