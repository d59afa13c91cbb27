package com.welnetix.weiyi;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import backend.BackendServer;

import com.tencent.android.tpush.XGPushBaseReceiver;

import com.welnetix.weiyi.base.HttpFactory;
import com.welnetix.weiyi.base.MessageCenter;
import com.welnetix.weiyi.common.ClientConfig;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.unity.StringUtil;
import com.welnetix.weiyi.logic.db.ArticleDao;
import com.welnetix.weiyi.logic.db.PushMsgDao;
import com.welnetix.weiyi.logic.db.SqlHelper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Shared by the tests: Robolectric builds a new Application for each test but keeps static
 * fields, so the app's singletons that hold an earlier test's Context or screens are dropped.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** The screens show and next opened in this test, destroyed once they finish. */
	private static final List<ActivityController<?>> shown = new ArrayList<ActivityController<?>>();

	/**
	 * Call this first in a test; the later helpers count on an empty shown list, an empty picture
	 * list and a freshly registered provider.
	 */
	public static void reset() throws Exception {
		shown.clear();
		Media.pictures.clear();
		// Registers Media under the MediaStore authority, so the app's image queries and calls
		// reach Media.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// Nulling these statics makes the database helper and the DAOs build again on next use,
		// with this test's Application.
		setStatic(SqlHelper.class, "dbHelper", null);
		setStatic(ArticleDao.class, "dao", null);
		setStatic(PushMsgDao.class, "dao", null);
		((List<?>) field(MessageCenter.class, "handlers").get(MessageCenter.getInstance())).clear();
		// An earlier test's requests are dropped, and answers already on their way reach no screen.
		HttpFactory.clear();
		// Runs whatever was already posted to the main thread, so it doesn't spill into the test's
		// own steps.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Starts the backend stand-in on a free loopback port and points the app at it.
	 */
	public static BackendServer startServer() {
		BackendServer server = BackendServer.start(0);
		pointAt(server);
		return server;
	}

	public static void pointAt(BackendServer server) {
		ClientConfig.setValue(ClientConfig.SERVER_URL, server.baseUrl());
		// Clearing cookies drops any session from an earlier server, so the app starts logged out
		// against this one.
		ClientConfig.getCookieStore().clear();
		HttpFactory.clear();
	}

	/**
	 * Runs the main looper until condition holds, while requests go on in the background.
	 */
	public static void await(Callable<Boolean> condition) throws Exception {
		// Up to 1000 rounds of idle, check and a 20 ms sleep, about 20 seconds of wall time. The
		// sleep gives the request threads time, and the idle runs what they post back.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		// One last check after the final sleep, so a condition that came true just then still
		// passes; otherwise the test fails with "timed out".
		assertTrue("timed out", condition.call());
	}

	/**
	 * Records every code MessageCenter broadcasts, as a live screen would get it.
	 */
	public static class Recorder extends Handler {
		/**
		 * Messages in arrival order; find returns the first one with a given code.
		 */
		public final List<Message> messages = new ArrayList<Message>();

		public Recorder() {
			// Bound to the main looper, so messages arrive only while some helper idles it.
			super(Looper.getMainLooper());
			// Stays registered until removeHandler is called. logIn removes its own recorder; any
			// other stays until the next reset clears the handler list.
			MessageCenter.getInstance().addHandler(this);
		}

		@Override
		public void handleMessage(Message msg) {
			// Copied because the looper recycles msg after dispatch, which would clear its what
			// and data.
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

	/**
	 * Another person on the server, with a session of its own, talking HTTP as a phone would.
	 */
	public static class Peer {
		private final BackendServer server;
		/**
		 * Its own CookieManager gives each Peer a session kept apart from the app's and from other
		 * peers'.
		 */
		private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		/**
		 * Set by signUp from the server; it stays null on a Peer built directly.
		 */
		public String uid;

		public Peer(BackendServer server) {
			this.server = server;
		}

		/**
		 * Registers phone with password pwd and saves a basic profile; sex 1 is female, 2 male.
		 */
		public static Peer signUp(BackendServer server, String phone, String pwd, String name, int sex) throws Exception {
			Peer peer = new Peer(server);
			peer.call("user/getcode", "phone", phone, "type", "1", "token", StringUtil.md5(phone + "TOKEN_SALT_PLACEHOLDER"));
			peer.call("user/verifycode", "phone", phone, "code", server.smsCode(phone));
			peer.call("secure/register", "phone", phone, "pwd", StringUtil.md5(pwd));
			peer.call("user/editbasic", "name", name, "sex", String.valueOf(sex), "height", "170", "birth", "631152000000",
					"city", "深圳", "cityCode", "340", "single", "1", "annu", "10002", "edu", "5");
			peer.uid = server.uidOf(phone);
			return peer;
		}

		/**
		 * Posts the key/value pairs to path and returns the answer; fails unless its status is 1.
		 */
		public String call(String path, String... pairs) throws Exception {
			StringBuilder body = new StringBuilder();
			// pairs alternate key and value, so their count must be even. Only values are
			// URL-encoded; for example, "name", "a b" gives name=a+b.
			for (int i = 0; i < pairs.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
			}
			HttpRequest request = HttpRequest.newBuilder(URI.create(server.baseUrl() + path))
					.header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
			String answer = http.send(request, HttpResponse.BodyHandlers.ofString()).body();
			// A failed call stops the test here, with the path and the server's answer as the
			// message.
			assertTrue(path + ": " + answer, answer.contains("\"status\":1"));
			return answer;
		}
	}

	/**
	 * Logs the app in as the user, through the app's own login, and waits for LOGIN_OK.
	 */
	public static void logIn(String phone, String pwd) throws Exception {
		// Registered before login starts, so a LOGIN_OK that arrives quickly is still recorded.
		Recorder recorder = new Recorder();
		LogicFactory.getLogicByClass(IUserLogic.class).login(phone, StringUtil.md5(pwd), true);
		recorder.await(LogicMessage.UserMsg.LOGIN_OK);
		// Removed so this recorder stops collecting once the login is done.
		MessageCenter.getInstance().removeHandler(recorder);
	}

	/**
	 * Lets the app go on as a person waits (time passes, requests are answered) until it starts
	 * another screen, and shows that screen; null when none is started within maxMillis of app time.
	 */
	public static Activity next(long maxMillis) throws Exception {
		// Steps of 50 ms of scheduler time up to maxMillis inclusive, so 1000 gives 21 checks.
		// Each round also sleeps 10 ms of real time so request threads can answer.
		for (long waited = 0; waited <= maxMillis; waited += 50) {
			// getNextStartedActivity removes the intent it returns, so each started screen is seen
			// once.
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				// The class is loaded by the name in the intent and shown on top through show.
				return show(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		return null;
	}

	/**
	 * The user's newest push record, read through the user's own session, in the keys of an XG push
	 * addressed to the app's session.
	 */
	public static JSONObject newestPush(Peer user) throws Exception {
		// The first entry of the answer's data array, read over the user's own session; call fails
		// the test unless the status is 1.
		JSONObject record = new JSONObject(user.call("push/getnew", "lastId", "0")).getJSONArray("data").getJSONObject(0);
		// sessid is the app's own session, which addresses the push to the app as logged in.
		JSONObject push = new JSONObject().put("sessid", ClientConfig.getString("onlyssid"));
		// Pairs of record key, then push key; for example, suid in the record becomes sourceId in
		// the push.
		String[] keys = {"mid", "mid", "type", "type", "suid", "sourceId", "sname", "sourceName", "pid", "pid", "aid", "aid"};
		for (int i = 0; i < keys.length; i += 2) {
			// isNull is also true for a missing key, and putting null removes the key. So a field
			// the record lacks, or holds as JSON null, is left out of the push.
			push.put(keys[i + 1], record.isNull(keys[i]) ? null : record.get(keys[i]));
		}
		return push;
	}

	/**
	 * Delivers an XG push as the XG service does, while the app's own screen is on top (foreground)
	 * or another app's.
	 */
	public static void xgPush(boolean foreground, JSONObject content) {
		Context app = RuntimeEnvironment.getApplication();
		// The single running task's top activity marks the app as foreground (its MainActivity) or
		// background (a launcher).
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = foreground ? new ComponentName(app, "com.welnetix.weiyi.activityies.MainActivity")
				: new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// The broadcast carries the push as custom content, as the XG service delivers it; idling
		// the main looper afterwards runs the receiver.
		app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
				.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, content.toString()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Shows the screen as started by intent (which may be null) over the screen shown before,
	 * which stops; the shown screens that have finished are destroyed first, as the system does.
	 */
	public static <T extends Activity> T show(Class<T> screen, Intent intent) {
		// Finished screens are cleared before the current top is stopped, so the stop goes to the
		// screen that is really below.
		settle();
		if (!shown.isEmpty()) {
			// The previous top gets pause and stop only; it stays in shown until it finishes.
			shown.get(shown.size() - 1).pause().stop();
		}
		// setup takes the new screen through create, start and resume and makes it visible; a null
		// intent builds the screen with a default one.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		shown.add(controller);
		return controller.get();
	}

	/**
	 * After the top screen has finished: it is destroyed and the screen below shows again
	 * (returned; null when none is left).
	 */
	public static Activity back() {
		settle();
		if (shown.isEmpty()) {
			return null;
		}
		// The screen now on top, stopped earlier by the show above it, is restarted and resumed.
		return shown.get(shown.size() - 1).restart().resume().get();
	}

	private static void settle() {
		// Iterates over a copy because finished controllers are removed from shown inside the
		// loop.
		for (ActivityController<?> controller : new ArrayList<ActivityController<?>>(shown)) {
			if (controller.get().isFinishing()) {
				// A finished screen is taken all the way to destroy, as the system does after
				// finish.
				controller.pause().stop().destroy();
				shown.remove(controller);
			}
		}
	}

	/**
	 * Hands the result of screen, which has finished, to caller, which started it for a result.
	 */
	public static void giveResult(Activity caller, Activity screen) {
		// Robolectric matches the screen's starting intent to the request code the caller used, so
		// the caller's onActivityResult gets that code with the screen's result code and data.
		// Idling then runs what the result posts.
		shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The notifications the app shows now.
	 */
	public static List<android.app.Notification> notifications() {
		Context app = RuntimeEnvironment.getApplication();
		// Lists only notifications still posted; ones the app cancelled are gone.
		return shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * Types text into the screen's EditText id, replacing what it held.
	 */
	public static void type(Activity activity, int id, String text) {
		((android.widget.EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Waits until the app starts another screen and returns its Intent, without showing the screen.
	 */
	public static Intent started() throws Exception {
		// A one-element array lets the anonymous Callable hand the intent out.
		final Intent[] started = new Intent[1];
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Polled inside await, so background replies get the main looper between polls;
				// unlike next, scheduler time is not moved forward.
				started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/**
	 * Clicks the screen's view id and returns the Intent of the screen it starts, which must be next.
	 */
	public static Intent opens(Activity screen, int id, Class<? extends Activity> next) throws Exception {
		// The click runs synchronously. The started intent is then taken from the queue, so the
		// new screen is never shown.
		screen.findViewById(id).performClick();
		Intent intent = started();
		org.junit.Assert.assertEquals(next.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * The text of the last toast shown (WeiyiToast), or null when none was.
	 */
	public static String toast() {
		android.widget.Toast toast = ShadowToast.getLatestToast();
		// The cast holds because the app's toasts use a TextView as their view. The latest toast
		// may come from any earlier point in the test.
		return toast == null ? null : ((android.widget.TextView) toast.getView()).getText().toString();
	}

	/**
	 * The text the screen's TextView id shows.
	 */
	public static String text(Activity screen, int id) {
		return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * The first TextView shown under root whose text starts with text, once the screen is laid out; null when none is.
	 */
	public static android.widget.TextView text(android.view.View root, String text) {
		// 100 ms of scheduler time lets pending layout and posted work run before the search.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return find(root, text);
	}

	/**
	 * Searches depth first in child order and returns the first match. isShown checks every
	 * ancestor too, so text under a hidden parent never matches. "Starts with" means "19" matches
	 * "19.9".
	 */
	private static android.widget.TextView find(android.view.View view, String text) {
		if (view instanceof android.widget.TextView && view.isShown()
				&& ((android.widget.TextView) view).getText().toString().startsWith(text)) {
			return (android.widget.TextView) view;
		}
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			android.widget.TextView found = find(((android.view.ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Taps the row of list that shows text, as a finger would.
	 */
	public static void tap(android.widget.AdapterView<?> list, String text) {
		android.view.View row = text(list, text);
		// Climbs from the matched TextView to the list's direct child, the row view the list knows
		// a position for. The text must be shown, or row is null here.
		while (row.getParent() != list) {
			row = (android.view.View) row.getParent();
		}
		int position = list.getPositionForView(row);
		// performItemClick calls the list's item click listener with the row, its position and its
		// adapter id.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/**
	 * Draws the activity's window into target/screens/name.png (needs native graphics).
	 */
	public static File screenshot(Activity activity, String name) throws Exception {
		// Idling first lets pending layout finish so the decor view has its size; a view not yet
		// laid out has width 0, which createBitmap rejects.
		shadowOf(Looper.getMainLooper()).idle();
		android.view.View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory of the test run.
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/**
	 * The device's MediaStore as far as the app asks it: the pictures a test adds (their paths,
	 * oldest first), and the scan of the file a camera is to write (its URI stays the file's).
	 */
	public static class Media extends ContentProvider {
		/**
		 * Static, so addPicture and the provider instance Robolectric builds see the same list;
		 * reset clears it.
		 */
		static final List<String> pictures = new ArrayList<String>();

		/** Writes a w x h JPEG at path on the device's storage and adds it to MediaStore. */
		public static File addPicture(String path, int w, int h) throws Exception {
			// Only the path is recorded; query lists it from then on.
			File file = writeJpeg(new File(path), w, h);
			pictures.add(file.getAbsolutePath());
			return file;
		}

		public static File writeJpeg(File file, int w, int h) throws Exception {
			file.getParentFile().mkdirs();
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			// Fills the image with one solid colour, enough to give the app a decodable picture of
			// the given size.
			bitmap.eraseColor(Color.rgb(40, 120, 200));
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			return file;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Ignores the URI, projection, selection and sort. It returns one DATA column with
			// each added path in the order added, or an empty cursor before any addPicture.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			for (String path : pictures) {
				cursor.addRow(new Object[] {path});
			}
			return cursor;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Whatever the method, the answer carries the file URI of the path in arg under
			// EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded; the remaining methods write nothing.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		// A null target is how reflection sets a static field.
		field(type, name).set(null, value);
	}

	private static Field field(Class<?> type, String name) throws Exception {
		// getDeclaredField finds only fields declared on type itself, not inherited ones;
		// setAccessible lets private fields be read and set.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
