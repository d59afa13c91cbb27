/*
 * Handles pass-through push messages from the Tencent push SDK. onTextMessage builds an XGMsgModel
 * from the custom content and branches on whether this app's task is on top and on the "mode_chat"
 * config flag. In the foreground it forwards messages for the current session to MessageCenter. In
 * the background it stores the model and posts a system notification for known types. With chat
 * mode on, the message is dropped. Both branches report the message id through
 * IUserLogic.receivePush. showNotice sets sound and vibration from the chat SDK's notice options
 * and picks the tap target from the app's active state.
 */
package com.welnetix.weiyi.component.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.welnetix.weiyi.ClientApplication;
import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.MainActivity;
import com.welnetix.weiyi.activityies.logo.login.LogoActivity;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.base.MessageCenter;
import com.welnetix.weiyi.common.ClientConfig;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.model.XGMsgModel;
import com.welnetix.weiyi.unity.StringUtil;
import com.welnetix.weiyi.unity.logger.Logger;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.List;
import java.util.Random;

public class XGBroadcastReceiver  extends XGPushBaseReceiver {
	/**
	 * Refreshed from EMChatManager on every showNotice call, so notice settings changed in the
	 * chat SDK apply to the next notification.
	 */
	private EMChatOptions option;
	
	@Override
	public void onRegisterResult(Context arg0, int arg1, XGPushRegisterResult arg2) {
	
	}
	@Override
	public void onTextMessage(Context arg0, XGPushTextMessage message) {
		// Null or empty content is ignored in both branches below.
		String content = message.getCustomContent();

        boolean isBackground = isApplicationBroughtToBackground(ClientApplication.getInstance());
        // When mode_chat is true, neither branch runs and the push is dropped.
        boolean chat_mode = ClientConfig.getBoolean("mode_chat");
        if(!isBackground && !chat_mode){	//前台正常接收
        	if(!StringUtil.isNullOrEmpty(content)){
        		XGMsgModel model = new XGMsgModel(content);
        		boolean otherSession = false;
        		// A null sessid counts as the current session; example: sessid "A" with a stored
        		// onlyssid of "B" is skipped, but sessid null is dispatched.
        		if(model.sessid != null){
        			if(!model.sessid.equals(ClientConfig.getString("onlyssid"))){
        				otherSession = true;
        			}
        		}
        		
        		if(!otherSession){
        			IUserLogic iUserLogic = LogicFactory.getLogicByClass(IUserLogic.class);
        			iUserLogic.receivePush(model.mid);

        			Logger.i("--------------modle.type="+model.type);
        			// Util maps the push type to the MessageCenter message id that listeners
        			// subscribe to.
        			int msgType = Util.getInstance().getXGMsgType(model.type);
        			MessageCenter.getInstance().sendMessage(msgType, model);
        		}
        	}

        }
        else if(isBackground && !chat_mode){ // 后台接收并显示启动通知
        	if(!StringUtil.isNullOrEmpty(content)){
        		// Unlike the foreground branch, this one does not compare sessid against onlyssid.
        		XGMsgModel model = new XGMsgModel(content);
    			IUserLogic iUserLogic = LogicFactory.getLogicByClass(IUserLogic.class);
    			iUserLogic.receivePush(model.mid);

        		Logger.i("--------------modle.type="+model.type);
        		ClientApplication.getInstance().setXgList(model);
        		// Decides in showNotice whether a tap opens MainActivity or the LogoActivity start
        		// screen.
        		boolean active = ClientApplication.getInstance().getIsActive();
        		// Only the listed types post a notice; any other type, such as 5, is acknowledged
        		// through receivePush and then ignored. Types 14 and 19 show the same text.
        		switch (model.type) {
					case 1:
						{
							String centent = model.sourceName + "向您发起示爱啦!";
							showNotice(centent,active);
						}
						break;
					case 2:
						{
							String centent = model.sourceName + "接受了您的示爱";
							showNotice(centent,active);
						}
						break;
					case 3:
						{
							String centent = model.sourceName + "拒接了您的示爱";
							showNotice(centent,active);
						}
						break;
					case 4:
						{
							String centent = model.sourceName + "您发起的示爱超时了!";
							showNotice(centent,active);
						}
						break;
					case 9:
						{
							String centent = model.sourceName + "关注了您!";
							showNotice(centent,active);
						}
						break;
					case 14:
						{
							String centent = model.sourceName + "给您送了一份礼物!";
							showNotice(centent,active);
						}
						break;
					case 15:
						{
							// Types 15, 16, 18 and 23 use fixed texts without the sender's name.
							String centent = "有人暗恋你哟!";
							showNotice(centent,active);
						}
						break;
					case 16:
						{
							String centent = "对方也暗恋你，配对成功";
							showNotice(centent,active);
						}
						break;
					case 17:
						{
							String centent = model.sourceName + "觉得与您不合适，选择了剪爱";
							showNotice(centent,active);
						}
						break;
					case 18:
						{
							String centent = "一份新的缘分到来，请留意哦~";
							showNotice(centent,active);
						}
						break;
					case 19:
						{
							String centent = model.sourceName + "给您送了一份礼物!";
							showNotice(centent,active);
						}
						break;
					case 20:
						{
							String centent = model.sourceName + "评论了您发表的动态";
							showNotice(centent,active);
						}
						break;
					case 21:
						{
							String centent = model.sourceName + "给您留言啦";
							showNotice(centent,active);
						}
						break;
					case 22:
						{
							String centent = model.sourceName + "回复了您的留言";
							showNotice(centent,active);
						}
						break;
					case 23:
					{
						String centent = "头像审核不通过，请使用本人照片作为头像";
						showNotice(centent,active);
					}
					break;
					default:
						break;
				}
			}
        }
	}
	
	/**
	 * 是否处于后台
	 */
	public static boolean isApplicationBroughtToBackground(final Context context) {
	    // getRunningTasks(1) returns at most the single top task.
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
	    // An empty task list is reported as background.
	    if (!tasks.isEmpty()) {
	        ComponentName topActivity = tasks.get(0).topActivity;
	        // The app counts as foreground only when the top activity belongs to this package.
	        if ((topActivity.getPackageName()).equals(context.getPackageName())) {
	            return false;
	        }
	    }
	    return true;
	}
	
	/**
     * 判断指定包名的进程是否在运行
     */
	public static boolean isAppAlive(Context context, String packageName){  
	    // Example: packageName "pkg" matches a process named exactly "pkg" but not a secondary
	    // process named "pkg:push".
	    ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);    
	    List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();  
	    boolean isAppRunning = false;
	    for(int i = 0; i < processInfos.size(); i++){  
	        if(processInfos.get(i).processName.equals(packageName)) {  
	        	Logger.i("the app is running, isAppAlive return true :" + packageName);
	        	isAppRunning = true;  
	            break;  
	        }  
	    }
	    
	    return isAppRunning;
	}
		
	@Override
	public void onNotifactionClickedResult(Context arg0,XGPushClickedResult arg1) {
		
	}
	@Override
	public void onDeleteTagResult(Context arg0, int arg1, String arg2) {
		
	}
	@Override
	public void onNotifactionShowedResult(Context arg0,XGPushShowedResult result) {
		String content = result.getCustomContent();
		if(content != null && content.length() != 0){
		}
	}
	@Override
	public void onSetTagResult(Context arg0, int arg1, String arg2) {

	}
	@Override
	public void onUnregisterResult(Context arg0, int arg1) {
		
	
	}
	/**
	 * Posts a notification with the given text under a random id; the sound and vibration settings
	 * are applied to the builder before build(), and the flags are set on the built notification
	 * before notify().
	 */
	public void showNotice(String centent,boolean active) {
		Context mcontext = ClientApplication.getInstance();
		option = EMChatManager.getInstance().getChatOptions();
		// nextInt(1000) yields 0 to 999, so the id falls in 100 to 1099; it serves as both the
		// PendingIntent request code and the notification id, so a repeated id replaces the
		// earlier notice and its intent.
		int id = new Random().nextInt(1000)+100;
		Intent intent;
		if(active){
			intent = new Intent(ClientApplication.getInstance(), MainActivity.class);
			// NEW_TASK is needed because the activity is started from the application context, not
			// from an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		}
		else{
			intent = new Intent(ClientApplication.getInstance(), LogoActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		}
		
		final NotificationManager mNotificationManager = 
				(NotificationManager)mcontext.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(mcontext);

		// FLAG_UPDATE_CURRENT makes an existing PendingIntent with the same request code take this
		// intent's extras.
		PendingIntent pendingIntent = 
				PendingIntent.getActivity(mcontext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 当用户点击这个通知时，打开这个PendingIntent
	
		mBuilder.setContentTitle("唯依")
				.setContentText(centent)
				.setTicker(centent)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(pendingIntent)
				.setPriority(Notification.PRIORITY_DEFAULT)
				.setAutoCancel(true)
				.setLights(Color.BLUE, 300, 300)
				.setSmallIcon(R.drawable.ic_stat_notify);
			
		if (option.getNoticedBySound()) {
			mBuilder.setDefaults(Notification.DEFAULT_SOUND);
		}else {
			//声音关闭，发送一个无声音的通知，通知栏就不会发出声音
			mBuilder.setSound(null);
		}

		if (option.getNoticedByVibrate()) {
			// Waits 0 ms, vibrates 300 ms, pauses 500 ms, then vibrates 300 ms.
			long[] pattern = {0,300,500,300};
			mBuilder.setVibrate(pattern);
		}else {
			mBuilder.setVibrate(null);
		}
		

		Notification notification = mBuilder.build();
		// Sets the light and auto-cancel flags on the built notification itself, in addition to
		// the builder's setLights and setAutoCancel.
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(id, notification);

	}
}
