/*
 * Walks the head-photo and profile screens a newcomer passes after registering, and the edit
 * screens a member reaches later, against a fresh test backend for each test. A newcomer is
 * registered through raw server calls (code request, verification with the server's SMS code,
 * register) and then logged in on the app; a member is signed up with a basic profile. The camera,
 * photo wall and crop screens are driven by catching their started intents, writing JPEG files
 * where those intents ask and feeding results back; native graphics mode lets the crop screen
 * decode and draw real bitmaps. Results are checked through toasts, started intents and the
 * profile the server returns afterwards.
 */
package com.welnetix.weiyi.activityies.logo.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.TestSupport;
import com.welnetix.weiyi.activityies.MainActivity;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.ClientConfig;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.component.widget.Fingers;
import com.welnetix.weiyi.component.widget.dialog.WYDialog;
import com.welnetix.weiyi.logic.i.ILocalLogic;
import com.welnetix.weiyi.unity.StringUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** Jobs 11 to 16: the head photo, the profile wizard after registering, editing the profile, and their rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Someone who has registered but not filled the profile, logged in on the app. */
	private TestSupport.Peer newcomer(String phone) throws Exception {
		// getcode needs a token built as the md5 of the phone with a fixed suffix, and verifycode
		// uses the code the server recorded. The password goes to the server as its md5 hash,
		// while the app logs in with the plain text.
		TestSupport.Peer peer = new TestSupport.Peer(server);
		peer.call("user/getcode", "phone", phone, "type", "1", "token", StringUtil.md5(phone + "TOKEN_SALT_PLACEHOLDER"));
		peer.call("user/verifycode", "phone", phone, "code", server.smsCode(phone));
		peer.call("secure/register", "phone", phone, "pwd", StringUtil.md5("pass1234"));
		TestSupport.logIn(phone, "pass1234");
		return peer;
	}

	/** Someone with a basic profile, logged in on the app. */
	private TestSupport.Peer member() throws Exception {
		TestSupport.Peer peer = TestSupport.Peer.signUp(server, "13900000001", "pass1234", "阿杰", 2);
		TestSupport.logIn("13900000001", "pass1234");
		return peer;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps row of the menu or list dialog on screen. */
	private static void choose(int row) {
		// Clicks by position in the latest dialog's list; the row number also serves as the item
		// id.
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
		list.performItemClick(null, row, row);
	}

	private static String toast() {
		// Reads the text of the toast's view, so it works only for toasts whose view is a
		// TextView.
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	/** The screen is on the display: drawn once. */
	private static void draw(Activity activity) {
		// A bitmap the size of the decor view is the canvas, so the whole screen goes through one
		// drawing pass.
		View root = activity.getWindow().getDecorView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static Intent nextIntent() throws Exception {
		// A one-slot array lets the lambda keep what it polls for; each poll takes one started
		// activity off the application shadow.
		final Intent[] intent = new Intent[1];
		TestSupport.await(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return intent[0];
	}

	private static Intent assertStarted(Class<?> screen) throws Exception {
		Intent intent = nextIntent();
		// Compares class names only, so the intent must carry an explicit component.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void cropScreenShowsWithoutAPhotoWhenTheCameraWroteNone() throws Exception {
		newcomer("13800000001");
		Activity setHead = TestSupport.show(SetHeadActivity.class, null);
		click(setHead, R.id.text_add);
		choose(0);
		Intent camera = nextIntent();
		// Deleting the file the camera was to write leaves no photo; the crop screen must still
		// open and close on its left button.
		new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete();
		shadowOf(setHead).receiveResult(camera, Activity.RESULT_OK, null);
		Activity head = TestSupport.next(1000);
		draw(head);
		click(head, R.id.tp_left);
		assertTrue(head.isFinishing());
	}

	@Test
	public void wizardTakesHeadPhotoAndProfileStepByStepToMain() throws Exception {
		TestSupport.Peer me = newcomer("13800000001");
		TestSupport.Recorder loads = new TestSupport.Recorder();
		Activity setHead = TestSupport.show(SetHeadActivity.class, null);
		click(setHead, R.id.text_add);
		choose(0);
		// The camera writes its photo where it was asked to.
		Intent camera = nextIntent();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A 400 by 300 photo is not square, yet the crop that reaches basic info as base64 must
		// decode to a square bitmap.
		TestSupport.Media.writeJpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 400, 300);
		shadowOf(setHead).receiveResult(camera, Activity.RESULT_OK, null);
		Activity head = TestSupport.next(1000);
		draw(head);
		click(head, R.id.tp_right);
		// The crop result is passed back to the head screen, which then opens basic info.
		TestSupport.giveResult(setHead, head);

		Activity basic = TestSupport.next(5000);
		byte[] jpeg = Base64.decode(basic.getIntent().getStringExtra("head64"), Base64.DEFAULT);
		Bitmap crop = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(crop.getWidth(), crop.getHeight());
		// Income row 4 is chosen here; the server later returns it as 10003.
		fill(basic, loads, "小明", R.id.rb_man, 4);
		click(basic, R.id.rl_birthday);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 4 is May.
		date.updateDate(1992, 4, 10);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(basic, R.id.rl_city);
		// The city dialog is allowed to settle before its wheels are dragged: province by three
		// rows, then city by one, which yields the city code 384 checked at the end.
		Fingers.idle();
		scroll(R.id.province, 3);
		scroll(R.id.city, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		click(basic, R.id.rl_xueli);
		choose(5);
		click(basic, R.id.tp_right);
		// The confirm dialog's right button submits the basic info and opens the work step.
		ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();

		Activity work = TestSupport.next(5000);
		// Back is ignored on the work step: the wizard only moves forward.
		work.onBackPressed();
		assertFalse(work.isFinishing());
		// The hobby text is empty, so that step moves on with nothing filled. Each step's right
		// button leads to the next, and the last one starts main with the task cleared.
		String[] texts = {"程序员", "父母健在", "", "善良"};
		int[] fields = {R.id.et_work, R.id.et_family, R.id.et_hobby, R.id.spouse};
		Class<?>[] steps = {WrokActivity.class, FamilyInfoActivity.class, HobbyInfoActivity.class, SpouseActivity.class};
		for (int i = 0; i < 4; i++) {
			// An empty text moves on at once, without a request.
			Activity step = i == 0 ? work : TestSupport.next(5000);
			assertEquals(steps[i], step.getClass());
			type(step, fields[i], texts[i]);
			click(step, R.id.tp_right);
		}
		assertTrue((assertStarted(MainActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		// Once main is started, no further screen follows.
		assertNull(TestSupport.next(1000));

		JSONObject card = new JSONObject(me.call("user/shareinfo")).getJSONObject("data");
		// Name, sex 2, height 175, city 384, income 10003 and education 5 are checked together as
		// one string.
		assertEquals("小明 2 175 384 10003 5", card.getString("name") + " " + card.getInt("sex") + " " + card.getString("height")
				+ " " + card.getString("city_code") + " " + card.getString("annu") + " " + card.getString("edu"));
		assertTrue(card.getString("img").endsWith(".jpg"));
		// The detail texts end up in content in the order work, family, spouse.
		assertTrue(card.getString("content").matches("(?s).*程序员.*父母健在.*善良.*"));
	}

	@Test
	public void theHeadsBase64ReachesTheScreensHandlerOnTheMainThread() throws Exception {
		File photo = TestSupport.Media.writeJpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.jpg"), 40, 30);
		final Thread[] on = new Thread[1];
		// A Handler made without a looper binds to the test thread's looper, which is the main one
		// here, so its message must arrive on that thread.
		LogicFactory.getLogicByClass(ILocalLogic.class).decodeBase64(photo.getPath(), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				on[0] = Thread.currentThread();
			}
		});
		TestSupport.await(() -> on[0] != null);
		assertEquals(Looper.getMainLooper().getThread(), on[0]);
	}

	/** Once the profile has loaded and after a look at the screen: name, sex, height 175, income. */
	private static void fill(Activity basic, TestSupport.Recorder loads, String name, int sex, int income) throws Exception {
		// Waits for the profile-load message, then clears the recorder so a later wait sees only
		// new messages, and checks that the load started no screen.
		loads.await(LogicMessage.UserMsg.REQUEST_BASEINFO_OK);
		loads.messages.clear();
		assertNull(TestSupport.next(1000));
		type(basic, R.id.et_nick, name);
		click(basic, sex);
		type(basic, R.id.et_height, "175");
		click(basic, R.id.rl_salary);
		choose(income);
	}

	@Test
	public void backTwiceWithinTwoSecondsInTheFirstStepsLogsOutToHome() throws Exception {
		newcomer("13800000003");
		// In edit mode a single back closes the head screen and keeps the saved phone.
		Activity edit = TestSupport.show(SetHeadActivity.class, new Intent().putExtra(SetHeadActivity.MODE_EDIT, true));
		edit.onBackPressed();
		assertTrue(edit.isFinishing());
		assertEquals("13800000003", ClientConfig.getString("user_phone", ""));
		for (Class<? extends Activity> step : Arrays.asList(BasicInfoActivity.class, SetHeadActivity.class)) {
			TestSupport.logIn("13800000003", "pass1234");
			// In the wizard steps the first back only warns. A second back within two seconds
			// finishes the screen, goes to the home screen and clears the saved phone.
			Activity screen = TestSupport.show(step, new Intent().putExtra("headurl", "none"));
			screen.onBackPressed();
			assertEquals("再按一次退出", toast());
			if (step == SetHeadActivity.class) {
				// The app reads the wall clock.
				Thread.sleep(2100);
				screen.onBackPressed();
				assertFalse(screen.isFinishing());
			}
			screen.onBackPressed();
			assertTrue(screen.isFinishing());
			assertTrue(nextIntent().hasCategory(Intent.CATEGORY_HOME));
			assertEquals("", ClientConfig.getString("user_phone", ""));
		}
	}

	@Test
	public void headPickedWhileTheScreenWasRebuiltIsTaken() throws Exception {
		newcomer("13800000005");
		for (Class<? extends Activity> step : Arrays.asList(BasicInfoActivity.class, SetHeadActivity.class)) {
			// For each screen a wall pick is started, its JPEG is written to the requested save
			// path, and the screen is recreated before the result arrives; the rebuilt screen must
			// still take the result and close its loading dialog.
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(step, new Intent().putExtra("headurl", "none")).setup();
			click(screen.get(), step == SetHeadActivity.class ? R.id.text_add : R.id.rl_head);
			choose(1);
			Intent wall = nextIntent();
			TestSupport.Media.writeJpeg(new File(wall.getStringExtra("save_path")), 200, 200);
			screen.recreate();
			shadowOf(screen.get()).receiveResult(wall, Activity.RESULT_OK, null);
			TestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());
			if (step == SetHeadActivity.class) {
				// From the head screen, the picked path is passed on to basic info as headurl.
				assertEquals(wall.getStringExtra("save_path"), assertStarted(BasicInfoActivity.class).getStringExtra("headurl"));
			}
		}
	}

	@Test
	public void basicInfoRefusesMissingFieldsAndHeightsOutside51To299() throws Exception {
		newcomer("13800000004");
		TestSupport.Recorder loads = new TestSupport.Recorder();
		Activity basic = null;
		// At first without a head photo, then without education.
		for (String head64 : Arrays.asList(null, "aGVhZA==")) {
			basic = TestSupport.show(BasicInfoActivity.class, new Intent().putExtra("headurl", "none").putExtra("head64", head64));
			fill(basic, loads, "小芳", R.id.rb_woman, 1);
			if (head64 == null) {
				click(basic, R.id.rl_xueli);
				choose(2);
			}
			click(basic, R.id.btn);
			assertEquals("请完善基本资料", toast());
		}
		click(basic, R.id.rl_xueli);
		choose(2);
		// 50 and 300 are refused and 299 is accepted, so the allowed heights run from 51 to 299.
		for (String height : Arrays.asList("50", "300")) {
			type(basic, R.id.et_height, height);
			click(basic, R.id.btn);
			assertEquals("请输入正确的身高", toast());
		}
		// No confirm dialog is shown for the refused heights.
		assertFalse(ShadowDialog.getLatestDialog() instanceof WYDialog);
		type(basic, R.id.et_height, "299");
		click(basic, R.id.btn);
		WYDialog confirm = (WYDialog) ShadowDialog.getLatestDialog();
		// The confirm text lists the nickname and sex that were filled in.
		assertTrue(((TextView) confirm.findViewById(R.id.content)).getText().toString().contains("昵称:小芳\n性别:女"));
		confirm.findViewById(R.id.right).performClick();
		assertTrue(TestSupport.next(5000) instanceof WrokActivity);
	}

	private static void scroll(int id, float rows) {
		View wheel = ShadowDialog.getLatestDialog().findViewById(id);
		// A row counts as a fifth of the wheel's height; the drag starts 10 px above the bottom
		// and moves up by rows times that.
		float row = wheel.getHeight() / 5f;
		Fingers.drag(wheel, wheel.getWidth() / 2, wheel.getHeight() - 10, wheel.getHeight() - 10 - rows * row);
	}

	@Test
	public void basicInfoFromTheHubTakesANewHeadFromTheAlbumAndSaves() throws Exception {
		TestSupport.Peer me = member();
		// One picture in the media store gives the photo wall a first item to pick.
		TestSupport.Media.addPicture(Environment.getExternalStorageDirectory() + "/DCIM/Camera/p1.jpg", 300, 400);
		Activity hub = TestSupport.show(EditMyinfoActivity.class, null);
		click(hub, R.id.rl_basicinfo);
		final Activity basic = TestSupport.next(1000);
		// Opened from the hub, the nickname and sex rows are hidden; the loaded income, education
		// and height 170 come from the member's profile.
		assertEquals(View.GONE, basic.findViewById(R.id.rl_nick).getVisibility());
		assertEquals(View.GONE, basic.findViewById(R.id.rl_sex).getVisibility());
		TestSupport.await(() -> "5-8万".equals(text(basic, R.id.tv_salary1)) && "本科".equals(text(basic, R.id.tv_xueli1)));
		assertEquals("170", text(basic, R.id.et_height));

		click(basic, R.id.rl_head);
		choose(1);
		Activity wall = TestSupport.next(1000);
		GridView grid = (GridView) wall.findViewById(R.id.photo_wall_grid);
		grid.performItemClick(null, 0, 0);
		Activity head = TestSupport.next(1000);
		draw(head);
		click(head, R.id.tp_right);
		// The crop result goes to the wall, which finishes; the wall's result then goes to the
		// basic screen, whose upload dialog is awaited to close.
		TestSupport.giveResult(wall, head);
		assertTrue(wall.isFinishing());
		TestSupport.giveResult(basic, wall);
		TestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());

		type(basic, R.id.et_height, "180");
		click(basic, R.id.btn);
		TestSupport.await(basic::isFinishing);
		assertEquals("保存成功", toast());
		// The server keeps the new height and an uploaded .jpg head.
		JSONObject card = new JSONObject(me.call("user/basicinfo")).getJSONObject("data");
		assertEquals("180", card.getString("height"));
		assertTrue(card.getString("img").endsWith(".jpg"));
	}

	@Test
	public void hubMarksTheDetailTextsAndReloadsAfterOneIsSaved() throws Exception {
		TestSupport.Peer me = member();
		final Activity hub = TestSupport.show(EditMyinfoActivity.class, null);
		assertEquals("阿杰", text(hub, R.id.tv_nickname));
		assertEquals("ID：" + me.uid, text(hub, R.id.tv_id));
		// Detail texts that are not filled in read as unfinished.
		TestSupport.await(() -> "未完成".equals(text(hub, R.id.tv_work1)));

		click(hub, R.id.rl_work);
		Activity work = TestSupport.next(1000);
		assertEquals("保存", text(work, R.id.tp_right));
		type(work, R.id.et_work, "设计师");
		click(work, R.id.tp_right);
		TestSupport.await(work::isFinishing);
		assertEquals("保存成功", toast());
		// Back must land on the same hub instance, which reloads and marks work as finished while
		// family stays unfinished.
		assertTrue(TestSupport.back() == hub);
		TestSupport.await(() -> "已完成".equals(text(hub, R.id.tv_work1)));
		assertEquals("未完成", text(hub, R.id.tv_family1));
		assertTrue(me.call("user/detailinfo").contains("设计师"));
	}

	@Test
	public void detailHubWorksWhenStartedAndClosesOnceADetailIsSaved() throws Exception {
		member();
		Activity detail = TestSupport.show(DetailInfoActivity.class, null);
		// Started directly, the detail hub offers skip and ignores the back key.
		assertEquals("跳过", text(detail, R.id.tp_right));
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(detail.isFinishing());
		click(detail, R.id.rl_study);
		assertStarted(WrokActivity.class);

		// Saving the spouse text closes the detail hub and starts the main screen.
		click(detail, R.id.rl_cost);
		Activity spouse = TestSupport.next(1000);
		type(spouse, R.id.spouse, "温柔");
		click(spouse, R.id.tp_right);
		TestSupport.await(detail::isFinishing);
		assertStarted(MainActivity.class);
	}
}
