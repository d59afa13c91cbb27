/*
 * Sets up process-wide services when the application starts, and offers session helpers
 * afterwards. onCreate runs its init steps in a fixed order: logging and crash capture, then
 * configuration and global constants, local directories, logic registration, the image loader, and
 * finally the chat helper, which logout later relies on. The static instance is assigned before
 * any step, so code reached from those steps can call getInstance. The flags and the push-message
 * list are mutable fields shared through that instance. The two check methods resume article posts
 * and album uploads left over from earlier runs.
 */
package com.welnetix.weiyi;

import android.app.Application;
import android.graphics.Bitmap;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnetix.weiyi.base.HttpFactory;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.ClientConfig;
import com.welnetix.weiyi.common.ClientGlobal;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.component.chatlib.HXSDKHelper;
import com.welnetix.weiyi.logic.InteractLogic;
import com.welnetix.weiyi.logic.LocalLogic;
import com.welnetix.weiyi.logic.TimerTaskLogic;
import com.welnetix.weiyi.logic.UserLogic;
import com.welnetix.weiyi.logic.db.ArticleDao;
import com.welnetix.weiyi.logic.i.IInteractLogic;
import com.welnetix.weiyi.logic.i.ILocalLogic;
import com.welnetix.weiyi.logic.i.ITimerTaskLogic;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.model.ArticleModel;
import com.welnetix.weiyi.model.ImageModel;
import com.welnetix.weiyi.model.XGMsgModel;
import com.welnetix.weiyi.tools.CrashHandler;
import com.welnetix.weiyi.tools.RePostArticle;
import com.welnetix.weiyi.tools.ReUploadAlbum;
import com.welnetix.weiyi.unity.DensityUtil;
import com.welnetix.weiyi.unity.FileUtil;
import com.welnetix.weiyi.unity.VersionUtil;
import com.welnetix.weiyi.unity.logger.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;

public class ClientApplication extends Application {
	/**
	 * Assigned in onCreate, so getInstance returns null until the framework has created the
	 * application.
	 */
	public static ClientApplication instance;
	public Boolean isActive = false;
	public Boolean hasNew = false;
	private HXSDKHelper hxSDKHelper;
	/**
	 * Grows by one entry per setXgList call and is emptied by setXgListNull; getXgList hands out
	 * this same list, not a copy.
	 */
	public ArrayList<XGMsgModel> xgList = new ArrayList<XGMsgModel>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 初始化日志
		initLog();
		// 初始化配置
		initBase();
		// 初始化本地目录
		initSDcard();
		// 初始化业务层逻辑
		initLogic();
		// 初始图片加载
		initImageLoader();
		// 初始化聊天
		initChat();
	}

	@Override
	public void onTerminate() {
		// Releases the loader configured in initImageLoader.
		ImageLoader.getInstance().destroy();
		super.onTerminate();
	}

	public static ClientApplication getInstance() {
		return instance;
	}

	/**
	 * @description 设置日志、崩溃保存日志到本地
	 */
	private void initLog() {
		Logger.init(getString(R.string.app_name)).hideThreadInfo()
				.setMethodOffset(2);
		// 储存日志
		CrashHandler crashHandler = CrashHandler.getInstance();
		// CrashHandler receives the static instance, which is why onCreate assigns instance before
		// calling initLog.
		crashHandler.init(instance);
	}

	/**
	 * @description 初始化本地参数
	 */
	private void initBase() {
		// 初始化常量配置
		ClientConfig.init(getApplicationContext());
		// 初始化全局常量
		ClientGlobal.VersionName = VersionUtil.getVersionName(this);
		ClientGlobal.VersionCode = VersionUtil.getVersionCode(this);
		ClientGlobal.OL_CHAN = VersionUtil.getChannelName(this);
		// 获取屏幕尺寸信息
		ClientGlobal.ScreenWidth = DensityUtil.getDisplayWidth(this);
		ClientGlobal.ScreenHeight = DensityUtil.getDisplayHeight(this);
		ClientGlobal.ScreenDensity = DensityUtil.getDensity(this);
	}

	/**
	 * @description 注册业务层逻辑
	 */
	private void initLogic() {
		// Each implementation is registered against its interface, so callers look logic up
		// through LogicFactory by interface type.
		LogicFactory
				.registerLogic(IUserLogic.class, new UserLogic(
						getApplicationContext()));
		LogicFactory.registerLogic(IInteractLogic.class, new InteractLogic(
				getApplicationContext()));
		LogicFactory.registerLogic(ILocalLogic.class, new LocalLogic(
				getApplicationContext()));
		LogicFactory.registerLogic(ITimerTaskLogic.class, new TimerTaskLogic(
				getApplicationContext()));
	}

	/**
	 * @description 初始化环信
	 */
	private void initChat() {
		hxSDKHelper = HXSDKHelper.getInstance();
		// hxSDKHelper is first set here; logout dereferences it without a check, so logout must
		// not run before onCreate finishes.
		hxSDKHelper.onInit(this);
		// 为了设置推送内容
		EMChatOptions eMChatOptions = EMChatManager.getInstance()
				.getChatOptions();
		eMChatOptions.setNotifyText(new OnMessageNotifyListener() {

			@Override
			public String onNewMessageNotify(EMMessage message) {
				String tip = "您有一条新消息";
				try {
					// If the message has no "tip" string attribute, the call throws, the exception
					// is swallowed and the default text above is kept.
					tip = message.getStringAttribute("tip");
				} catch (Exception e) {
				}
				return tip;
			}

			@Override
			public String onLatestMessageNotify(EMMessage message, int fromUsersNum,
					int messageNum) {

				// For example, 2 senders and 5 messages produce "2个好友，发来了5条消息".
				return fromUsersNum + "个好友，发来了" + messageNum + "条消息";
			}

			@Override
			public String onSetNotificationTitle(EMMessage emMessage) {
				return null;
			}

			@Override
			public int onSetSmallIcon(EMMessage emMessage) {
				return 0;
			}
		});
	}

	/**
	 * @description 定义图片加载配置
	 */
	private void initImageLoader() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, which halves bitmap
		// memory but drops transparency.
		builder.cacheInMemory(true) // 内存缓存功能
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565) // 设置图片采样格式
				.imageScaleType(ImageScaleType.EXACTLY) // 按屏幕大小缩放
				.delayBeforeLoading(50);
		DisplayImageOptions options = builder
				.showImageOnLoading(R.drawable.empty_photo).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(options)
				.diskCacheSize(150 * 1024 * 1024) // 150M
				.threadPoolSize(4).writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * @description 创建本地目录
	 */
	private void initSDcard() {
		// The directories are created before the no-media and log files below.
		FileUtil.createDirIfNotExist(ClientGlobal.Path.ClientDir);
		FileUtil.createDirIfNotExist(ClientGlobal.Path.DownloadDir);
		FileUtil.createDirIfNotExist(ClientGlobal.Path.ImgaeDir);
		FileUtil.createDirIfNotExist(ClientGlobal.Path.CacheDir);
		FileUtil.createDirIfNotExist(ClientGlobal.Path.LogDir);
		FileUtil.createFileIfNotExist(ClientGlobal.Path.NoMediaFile);
		FileUtil.createFileIfNotExist(ClientGlobal.Path.Logfile);
	}
	/**
	 * @description 退出登录
	 */
	public void logout(boolean isCleanUser) {
		// Local user info, the chat login, push registration, cookies and HTTP state are cleared
		// in turn; the stored account is removed only when isCleanUser is true.
		Util.getInstance().clearPersonInfo();
		hxSDKHelper.logout(null);
		XGPushManager.unregisterPush(this);
		ClientConfig.getCookieStore().clear();
		HttpFactory.clear();
		if (isCleanUser) {
			ClientConfig.clearAccount();
		}
	}

	public Boolean getIsActive() {
		return isActive;
	}

	public void setIsActive(Boolean isActive) {
		this.isActive = isActive;
	}

	public ArrayList<XGMsgModel> getXgList() {
		return xgList;
	}

	public void setXgList(XGMsgModel model) {

		xgList.add(model);
	}

	public void setXgListNull() {
		xgList.clear();
	}

	public Boolean getHasNew() {

		return hasNew;
	}

	public void setHasNew(Boolean hasNew) {
		this.hasNew = hasNew;
	}

	/**
	 *@description	检查异常发帖
	 */
	public void checkNullList() {
		ArrayList<ArticleModel> nulllist = ArticleDao.getInstance(this)
				.getNullList();
		// An empty list starts no re-post; otherwise every returned article is handed to a new
		// RePostArticle.
		if (nulllist.size() > 0) {
			RePostArticle rePostArticle = new RePostArticle();
			rePostArticle.onCreate(nulllist);
		}
	}

	/**
	 *@description	检查异常相册
	 */
	public void checkAlbum() {
		Gson gson = new Gson();
		// The album is read from a per-user config entry named "album_" plus the current uid, so
		// uid 42 reads "album_42"; this needs a user info object to exist.
		ArrayList<ImageModel> albuminfo = gson.fromJson(
				ClientConfig.getXmlFile("album_"
						+ Util.getInstance().getUserInfo().uid),
				new TypeToken<ArrayList<ImageModel>>() {
				}.getType());

		// Gson returns null for a null or empty string, so a missing entry and an empty list both
		// skip the re-upload.
		if (albuminfo != null) {
			if (albuminfo.size() > 0) {				
			ReUploadAlbum reUploadAlbum = new ReUploadAlbum();
			reUploadAlbum.onCreate(albuminfo);
			}
		}

	}
}
