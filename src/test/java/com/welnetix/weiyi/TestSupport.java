package com.welnetix.weiyi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import backend.BackendServer;

import com.welnetix.weiyi.base.HttpFactory;
import com.welnetix.weiyi.base.MessageCenter;
import com.welnetix.weiyi.common.ClientConfig;
import com.welnetix.weiyi.logic.db.ArticleDao;
import com.welnetix.weiyi.logic.db.PushMsgDao;
import com.welnetix.weiyi.logic.db.SqlHelper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Shared by the tests: Robolectric builds a new Application for each test but keeps static
 * fields, so the app's singletons that hold an earlier test's Context or screens are dropped.
 */
public final class TestSupport {

	private TestSupport() {
	}

	public static void reset() throws Exception {
		setStatic(SqlHelper.class, "dbHelper", null);
		setStatic(ArticleDao.class, "dao", null);
		setStatic(PushMsgDao.class, "dao", null);
		((List<?>) field(MessageCenter.class, "handlers").get(MessageCenter.getInstance())).clear();
	}

	/**
	 * Starts the backend stand-in on a free loopback port and points the app at it.
	 */
	public static BackendServer startServer() {
		BackendServer server = BackendServer.start(0);
		ClientConfig.setValue(ClientConfig.SERVER_URL, server.baseUrl());
		ClientConfig.getCookieStore().clear();
		HttpFactory.clear();
		return server;
	}

	/**
	 * Runs the main looper until condition holds, while requests go on in the background.
	 */
	public static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.call());
	}

	/**
	 * Records every code MessageCenter broadcasts, as a live screen would get it.
	 */
	public static class Recorder extends Handler {
		public final List<Message> messages = new ArrayList<Message>();

		public Recorder() {
			super(Looper.getMainLooper());
			MessageCenter.getInstance().addHandler(this);
		}

		@Override
		public void handleMessage(Message msg) {
			messages.add(Message.obtain(msg));
		}

		/**
		 * Waits for the code and returns its message.
		 */
		public Message await(final int what) throws Exception {
			TestSupport.await(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return find(what) != null;
				}
			});
			return find(what);
		}

		public Message find(int what) {
			for (Message message : messages) {
				if (message.what == what) {
					return message;
				}
			}
			return null;
		}
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		field(type, name).set(null, value);
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
