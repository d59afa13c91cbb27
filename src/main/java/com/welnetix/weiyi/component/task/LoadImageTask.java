/*
 * Decodes the picture of a chat image message off the UI thread, then on the UI thread shows it in
 * an ImageView that opens a full-size viewer when tapped. doInBackground unpacks seven positional
 * arguments into fields, which onPostExecute and the click listener read later. If a received
 * message has no thumbnail, the result is null, and a failed message is then fetched again while
 * the network is up.
 */
package com.welnetix.weiyi.component.task;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.ImageUtils;
import com.welnetix.weiyi.activityies.widget.BigImgActivity;
import com.welnetix.weiyi.unity.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoadImageTask extends AsyncTask<Object, Void, Bitmap>{

	private ImageView iv = null;
	
	String localFullSizePath = null;
	String thumbnailPath = null;
	String remotePath = null;
	EMMessage.ChatType chatType;
	EMMessage message = null;
	Activity activity;
	/**
	 * Used as both the width bound and the height bound for every decode in this task.
	 */
	private final int thumbSize = 600;// 显示不用那么清楚
	
	public LoadImageTask() {
		
	}
	
	@Override
	protected Bitmap doInBackground(Object... args) {
		
		
		// Arguments must come in this order and with these types: thumbnail path, full-size local
		// path, remote path, chat type, ImageView, Activity, message. A wrong type fails with
		// ClassCastException.
		this.thumbnailPath = (String)args[0];
		this.localFullSizePath = (String)args[1];
		this.remotePath = (String)args[2];
		this.chatType = (EMMessage.ChatType)args[3];
		this.iv = (ImageView)args[4];
		this.activity = (Activity)args[5];
		this.message = (EMMessage)args[6];
		File file = new File(thumbnailPath);
		if (file.exists()) {
			// 这里是显示缩略图
			return ImageUtils.decodeScaleImage(thumbnailPath, thumbSize, thumbSize);
		} else {
			// With no thumbnail file, only an outgoing message falls back to decoding the local
			// full-size file.
			if (message.direct == EMMessage.Direct.SEND) {
				// 显示本地图片
				return ImageUtils.decodeScaleImage(localFullSizePath, thumbSize, thumbSize);
				
			} else {
				return null;
			}
		}
	}
	
	
	
	@Override
	protected void onPostExecute(Bitmap image) {
		
		if(image != null) {
			iv.setImageBitmap(image);
			ImageTaskCache.getInstance().put(thumbnailPath, image);
			iv.setClickable(true);
			// The tag records which thumbnail path the view now shows.
			iv.setTag(thumbnailPath);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (thumbnailPath != null){
						Intent intent = new Intent(activity, BigImgActivity.class);
						File file = new File(localFullSizePath);
						List<String> imgArray = new ArrayList<String>(); 
						// The viewer gets the local file when it exists and the remote path
						// otherwise, each as a one-element list under a different extra key.
						if (file.exists()){
							imgArray.add(localFullSizePath);
							intent.putExtra("img_local", (ArrayList<String>)imgArray);
						}else{
							imgArray.add(remotePath);
							intent.putExtra("img_remote", (ArrayList<String>)imgArray);
						}
						
						if(message.getChatType() != EMMessage.ChatType.Chat){
							
						}
						// 如果是发送过来的消息，并且没有发送已读回执
						if(message != null && message.direct == EMMessage.Direct.RECEIVE
						        && !message.isAcked){
						    // 设置为已读
						    message.isAcked = true;
						    // 告知对方已读这条消息
						    try {
						        EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
						    } catch (Exception e) {
						        e.printStackTrace();
						    }
						}
						activity.startActivity(intent);
					}
				}

			});
		} else {
			// No image is set here. A fetch is retried only for a failed message while connected,
			// and it runs on a new thread so the UI thread is not blocked.
			if (message.status == EMMessage.Status.FAIL) {
				if (CommonUtils.isNetWorkConnected(activity)) {
					new Thread(new Runnable() {
						public void run() {
							EMChatManager.getInstance().asyncFetchMessage(message);
						}
					}).start();

				}

			}
		}

	}
	
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
}
