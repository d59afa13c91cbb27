/*
 * Builds the side menu that shows the signed-in user's head picture and name, and sends each row
 * tap to its own screen. Which rows are visible depends on the "mode_chat" config flag, and a red
 * dot follows "show_msg_redpoint". Both are re-read on resume and when the matching broadcast
 * message arrives. A head-picture flow runs the camera or the album, then an optional clip screen,
 * into the file at pathSave. getBase64 encodes that file and submits it through the user logic.
 * The BASEINFO_UPDATE replies then redraw the picture and, only while EDITMODE is set, show a
 * toast or an error.
 */
package com.welnetix.weiyi.activityies;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.interact.CutLoveActivity;
import com.welnetix.weiyi.activityies.interact.InviteActivity;
import com.welnetix.weiyi.activityies.logo.info.HeadActivity;
import com.welnetix.weiyi.activityies.my.MyFollowActivity;
import com.welnetix.weiyi.activityies.my.MyGiftActivity;
import com.welnetix.weiyi.activityies.my.PushListActivity;
import com.welnetix.weiyi.activityies.setting.AboutActivity;
import com.welnetix.weiyi.activityies.setting.SysSettingActivity;
import com.welnetix.weiyi.activityies.ta.TaInfoActivity;
import com.welnetix.weiyi.activityies.widget.PhotoWallActivity;
import com.welnetix.weiyi.base.BaseFragment;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.ClientConfig;
import com.welnetix.weiyi.common.ClientGlobal;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.component.widget.dialog.BottomDialog;
import com.welnetix.weiyi.logic.i.ILocalLogic;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.model.ChooseItem;
import com.welnetix.weiyi.model.PersonInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class MenuLeftFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * view is the inflated root that switchMode searches for rows; rpInfo is the red dot that
	 * checkRedpoint toggles and that a tap on the notice row hides.
	 */
	private View view,rpInfo;
	private ILocalLogic mLocalLogic;
	private IUserLogic mUserLogic;
	/**
	 * Request codes that onActivityResult tells apart. A camera result goes on to the clip screen
	 * under REQUEST_CLIP, while album and clip results are encoded directly.
	 */
	private final int REQUEST_PHOTO = 10;
	private final int REQUEST_CAREMA = 11;
	private final int REQUEST_CLIP = 12;
	private BottomDialog bottomDailog;
	/**
	 * Dialog choices in index order: 0 takes a picture and 1 opens the album, matching whichButton
	 * in showHeadDialog.
	 */
	private ArrayList<ChooseItem> imgArray=new ArrayList<ChooseItem>();
	/**
	 * path is the fixed camera output file; pathSave gets a new name each time the head dialog
	 * opens and is the file getBase64 reads.
	 */
	private String path=ClientGlobal.Path.HeadCameraFile,pathSave;
	private ImageView iv_head;
	private TextView tv_name;
	/**
	 * Set only once this fragment has submitted a head picture, so profile-update replies raised
	 * elsewhere show no toast here; opening the profile screen clears it.
	 */
	private boolean EDITMODE=false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_menu_left, null);
		
		view.findViewById(R.id.Rl_head).setOnClickListener(this);
		view.findViewById(R.id.Rl_myinfo).setOnClickListener(this);
		view.findViewById(R.id.Rl_sys_set).setOnClickListener(this);
		view.findViewById(R.id.Rl_follow).setOnClickListener(this);
		view.findViewById(R.id.Rl_cut_love).setOnClickListener(this);
		view.findViewById(R.id.Rl_invite).setOnClickListener(this);
		view.findViewById(R.id.Rl_notice).setOnClickListener(this);
		view.findViewById(R.id.Rl_gift).setOnClickListener(this);
		view.findViewById(R.id.Rl_about).setOnClickListener(this);
		
		iv_head=(ImageView)view.findViewById(R.id.head);
		tv_name=(TextView)view.findViewById(R.id.name);
		rpInfo=view.findViewById(R.id.rp_info);
		
		// Called again in onResume and on message SWITCH_CHEAT_MODE because the "mode_chat" setting can
		// change while this view exists.
		switchMode();
		// Head and name come from the cached user info. Only the head is redrawn later, on
		// BASEINFO_UPDATE_OK, so the name shown changes only when this view is built again.
		ImageLoader.getInstance().displayImage(Util.getInstance().getUserInfo().headUrl, iv_head,Util.getInstance().getHeadOption());
		tv_name.setText(Util.getInstance().getUserInfo().name);
		
		initDialog();
		
		return view;
	}
	
	public void onResume(){
		super.onResume();
		checkRedpoint();
		switchMode();
	}
	
	/**
	 * Chat mode shows the cut-love and gift rows and hides follow, invite and notice; otherwise
	 * the reverse, so exactly one of the two row groups is visible.
	 */
	private void switchMode(){
		if (ClientConfig.getBoolean("mode_chat")) {
			view.findViewById(R.id.Rl_cut_love).setVisibility(View.VISIBLE);
			view.findViewById(R.id.Rl_gift).setVisibility(View.VISIBLE);
			view.findViewById(R.id.Rl_follow).setVisibility(View.GONE);
			view.findViewById(R.id.Rl_invite).setVisibility(View.GONE);
			view.findViewById(R.id.Rl_notice).setVisibility(View.GONE);
		}else {
			view.findViewById(R.id.Rl_cut_love).setVisibility(View.GONE);
			view.findViewById(R.id.Rl_gift).setVisibility(View.GONE);
			view.findViewById(R.id.Rl_follow).setVisibility(View.VISIBLE);
			view.findViewById(R.id.Rl_invite).setVisibility(View.VISIBLE);
			view.findViewById(R.id.Rl_notice).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void handleStateMessage(Message message) {
		super.handleStateMessage(message);

		switch (message.what) {
		case LogicMessage.UserMsg.BASEINFO_UPDATE_OK:
			dismissLoadDialog();
			// The head is redrawn on every successful update, whoever started it, because the
			// shared user info may now hold a new headUrl.
			ImageLoader.getInstance().displayImage(Util.getInstance().getUserInfo().headUrl, iv_head,Util.getInstance().getHeadOption());
			if(EDITMODE){
				showToast(getString(R.string.update_ok));
			}
			break;
		case LogicMessage.UserMsg.BASEINFO_UPDATE_ERROR:
			dismissLoadDialog();
			if (EDITMODE) {
				showErrorMsg(message.obj,R.string.update_error);
			}
			break;
		case LogicMessage.LocalMsg.SWITCH_CHEAT_MODE:
			switchMode();
			break;
		case LogicMessage.LocalMsg.NEW_PUSH_REDPOINT:
			checkRedpoint();
			break;
		default:
			break;
		}
	}

	private void checkRedpoint(){
		// Reads only the stored flag. The notice-row tap hides the dot without changing the flag
		// here, so a later resume shows it again while the flag is still set.
		rpInfo.setVisibility(ClientConfig.getBoolean("show_msg_redpoint")?View.VISIBLE:View.GONE);
	}
	
	@Override
	protected void initLogics() {
		super.initLogics();
		// mLocalLogic encodes the chosen picture and mUserLogic sends the profile update, both in
		// getBase64.
		mUserLogic= LogicFactory.getLogicByClass(IUserLogic.class);
		mLocalLogic= LogicFactory.getLogicByClass(ILocalLogic.class);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Rl_head:
		case R.id.Rl_myinfo:
			// Opening the own profile screen clears EDITMODE, so update replies caused there
			// produce no toast in this fragment.
			EDITMODE=false;
			Intent i=new Intent(getActivity(), TaInfoActivity.class);
			i.putExtra("ta_uid", Util.getInstance().getUserInfo().uid);
			startActivity(i);
			break;
		case R.id.Rl_sys_set:
			startActivity(new Intent(getActivity(),SysSettingActivity.class));
			break;
		case R.id.Rl_follow:
			startActivity(new Intent(getActivity(),MyFollowActivity.class));
			break;
		case R.id.Rl_cut_love:
			startActivity(new Intent(getActivity(),CutLoveActivity.class));
			break;
		case R.id.Rl_invite:
			startActivity(new Intent(getActivity(),InviteActivity.class));
			break;
		case R.id.Rl_notice:
			// The dot is hidden at once rather than waiting for the next checkRedpoint.
			rpInfo.setVisibility(View.GONE);
			startActivity(new Intent(getActivity(),PushListActivity.class));
			break;
		case R.id.Rl_gift:
			startActivity(new Intent(getActivity(),MyGiftActivity.class));
			break;
		case R.id.Rl_about:
			startActivity(new Intent(getActivity(),AboutActivity.class));
			break;
		default:
			break;
		}
	}
	
	private void initDialog(){
		bottomDailog=new BottomDialog(getActivity());
		imgArray.add(new ChooseItem(getString(R.string.attach_take_pic),null));
		imgArray.add(new ChooseItem(getString(R.string.photo_album),null));
	}
	
	private void showHeadDialog(){
		// A new timestamped file name each time the dialog opens; onActivityResult and getBase64
		// both rely on this value staying unchanged until the result comes back.
		pathSave=ClientGlobal.Path.HeadClipFilePrefix+System.currentTimeMillis()+".jpg";
		bottomDailog.showAlert(null,imgArray,new BottomDialog.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				if (whichButton==0) {//拍照
					Intent i = new Intent();
					i.setAction("android.media.action.IMAGE_CAPTURE");
					// With EXTRA_OUTPUT the camera writes its full-size picture to path instead of
					// returning a thumbnail in the result intent.
					i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
					startActivityForResult(i, REQUEST_CAREMA);
				}else if (whichButton==1) {//相册
					Intent i = new Intent(getActivity(), PhotoWallActivity.class);
					// The album screen is told to write the chosen head picture to pathSave, so
					// its result skips the clip step.
					i.putExtra("pick_mode", PhotoWallActivity.MODE_HEAD);
					i.putExtra("save_path", pathSave);
					startActivityForResult(i, REQUEST_PHOTO);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored and leave the head unchanged.
		if (resultCode==Activity.RESULT_OK) {
			if (requestCode == REQUEST_PHOTO){
				getBase64();
			}else if(requestCode == REQUEST_CAREMA){
				// The raw camera file at path goes to the clip screen, which is told to save to
				// pathSave; the clipped picture comes back as REQUEST_CLIP.
				Intent i = new Intent(getActivity(), HeadActivity.class);
				i.putExtra("save_path", pathSave);
				i.putExtra("extra_path", path);
				startActivityForResult(i, REQUEST_CLIP);
			}else if (requestCode == REQUEST_CLIP){
				getBase64();
			}
		}
	}
	
	private void getBase64(){
		// The handler acts only on what 1 with a base64 string in obj; any other message is
		// dropped without feedback.
		mLocalLogic.decodeBase64(pathSave, new Handler(){
			@Override
			public void handleMessage(final Message msg) {
				if (msg.what==1 && msg.obj!=null) {
					// The follow-up touches dialogs and fragment state, so it is posted to the UI
					// thread; getActivity() must still be non-null when the reply arrives.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showProgressDialog(getString(R.string.dlg_waitting));
							// Set before updateBaseInfo so the BASEINFO_UPDATE_OK/BASEINFO_UPDATE_ERROR reply is
							// treated as this fragment's own.
							EDITMODE=true;
							PersonInfo person=Util.getInstance().getUserInfo();
							// The shared user info object itself is changed, so head64 stays on it
							// after the update call.
							person.head64=(String)msg.obj;
							mUserLogic.updateBaseInfo(person);
						}
					});
				}
			}
		});
	}
}
