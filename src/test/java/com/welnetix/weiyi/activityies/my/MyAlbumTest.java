/*
 * Exercises the album screen against a local backend started fresh for each test, with one account
 * that signs up and logs in during setUp. Helpers write PNG files into the app cache, upload
 * photos straight through the account's API, read the grid's tiles, reopen the activity, and feed
 * it a picked-photo result. Each test mixes server-side setup with taps on the screen, then checks
 * both the grid and the server's own list. Pictures that have not yet been sent are counted
 * through ClientConfig.getXmlFile("album_" + uid). Lost cookies or a missing file leave pictures
 * waiting there, and the tests check that they are sent later.
 */
package com.welnetix.weiyi.activityies.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.ListView;

import backend.BackendServer;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.TestSupport;
import com.welnetix.weiyi.activityies.logo.login.LoginActivity;
import com.welnetix.weiyi.activityies.widget.PhotoWallActivity;
import com.welnetix.weiyi.common.ClientConfig;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.component.widget.dialog.WYDialog;
import com.welnetix.weiyi.model.ImageModel;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/** Jobs 52 and 66: my album (view, upload, delete) and the upload that waits for the next login. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyAlbumTest {

	/**
	 * setUp logs in with these values, and they are used again when a test has to log back in
	 * after its cookies were cleared.
	 */
	private static final String PHONE = "13800000001", PWD = "abc12345";
	private BackendServer server;
	private TestSupport.Peer me;
	/**
	 * Controller of the album opened last; open() destroys it before building a new one, so two
	 * album activities are never alive at once.
	 */
	private ActivityController<MyAlbumActivity> shown;

	@Before
	public void setUp() throws Exception {
		// The order matters: reset, start the server, sign up on that server, then log the client
		// in with the account just made.
		TestSupport.reset();
		server = TestSupport.startServer();
		me = TestSupport.Peer.signUp(server, PHONE, PWD, "小明", 2);
		TestSupport.logIn(PHONE, PWD);
	}

	@After
	public void tearDown() {
		// setUp starts a new server for every test, so each one is stopped here.
		server.stop();
	}

	/** A picture on the phone. */
	private static String picture(String name, int color) throws Exception {
		// Draws a 60 by 60 bitmap of one colour and writes it as PNG; the same name overwrites the
		// earlier file, and the returned path stands in for a picture picked on the phone.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
		Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	private int photos() throws Exception {
		// Counts the photos the server holds from the length of album/list's data array,
		// independent of what the grid shows.
		return new JSONObject(me.call("album/list")).getJSONArray("data").length();
	}

	private void upload(String pid) throws Exception {
		// The pid is used both as the file name and as the pid parameter, so the tile for this
		// photo reads the same pid.
		byte[] bytes = Files.readAllBytes(new File(picture(pid, 0xFF4A90E2)).toPath());
		me.call("album/upimg", "img", Base64.getEncoder().encodeToString(bytes), "pid", pid);
	}

	/** The tiles of the grid: a server photo by its pid, a picture not yet sent by "local". */
	private static List<String> tiles(Activity album) {
		GridView grid = (GridView) album.findViewById(R.id.album_wall_grid);
		List<String> tiles = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			ImageModel model = (ImageModel) grid.getAdapter().getItem(i);
			// A local path wins even when a thumb is set, so a picture reads "local" until its
			// model loses the path; a model with neither is the add tile.
			tiles.add(model.localPath != null ? "local" : model.thumb != null ? model.pid : "add");
		}
		return tiles;
	}

	/** Leaves the album shown before, if any, and opens it again until it shows tiles (none given: one server photo). */
	private Activity open(String... tiles) throws Exception {
		if (shown != null) {
			// Steps through pause, stop and destroy in lifecycle order before a fresh album is
			// built.
			shown.pause().stop().destroy();
		}
		shown = Robolectric.buildActivity(MyAlbumActivity.class).setup();
		final Activity album = shown.get();
		// With no tiles given, waits for exactly one tile that is not the add tile, for a server
		// photo whose pid the caller does not know; otherwise the tiles must match in order.
		TestSupport.await(() -> tiles.length == 0 ? tiles(album).size() == 1 && !tiles(album).contains("add")
				: tiles(album).equals(Arrays.asList(tiles)));
		return album;
	}

	/** Adds pictures through the photo wall, answered with the pictures picked there. */
	private static void add(Activity album, int left, String... pictures) {
		// Opens the chooser dialog; the item at position 1 of its list is the one expected to
		// start the photo wall.
		album.findViewById(R.id.iv_addalbum).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list)).performItemClick(null, 1, 0);
		ShadowActivity.IntentForResult wall = shadowOf(album).getNextStartedActivityForResult();
		assertEquals(PhotoWallActivity.class.getName(), wall.intent.getComponent().getClassName());
		assertEquals(2, wall.intent.getIntExtra("pick_mode", 0));
		// The wall is asked for the free slots, e.g. an empty album gives 30 and an album with one
		// photo gives 29.
		assertEquals(left, wall.intent.getIntExtra("pick_max_count", 0));
		// Answers the wall as if the user had picked these paths, under the "resultpath" extra.
		shadowOf(album).receiveResult(wall.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("resultpath", new ArrayList<String>(Arrays.asList(pictures))));
	}

	/**
	 * getChildAt counts on-screen child views, so tile is a position among the views laid out; the
	 * WYDialog's right button confirms the delete.
	 */
	private static void delete(Activity album, int tile) {
		((GridView) album.findViewById(R.id.album_wall_grid)).getChildAt(tile).findViewById(R.id.del).performClick();
		((WYDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.right).performClick();
	}

	@Test
	public void albumShowsItsPhotosSendsPickedPicturesAndDeletes() throws Exception {
		upload("p1");
		Activity album = open("p1");
		// One photo is already shown, so 29 slots are left.
		add(album, 29, picture("a", 0xFFE0245E), picture("b", 0xFF8B572A));
		assertEquals(Arrays.asList("p1", "local", "local"), tiles(album));
		// Once both are sent, p1 moves to the end, behind the new photos, which is why it is read
		// at index 2.
		TestSupport.await(() -> tiles(album).size() == 3 && !tiles(album).contains("local"));
		assertEquals("p1", tiles(album).get(2));

		// Made before the delete, as in the other tests, so the message the delete causes is there
		// to wait on.
		TestSupport.Recorder recorder = new TestSupport.Recorder();
		delete(album, 2);
		// The tile leaves the grid at once, before the server answers.
		assertEquals(2, tiles(album).size());
		recorder.await(LogicMessage.UserMsg.DEL_ALBUM_OK);
		// Reopening with the tiles that are left checks that the server agrees with the grid.
		open(tiles(album).toArray(new String[0]));
	}

	@Test
	public void deleteTheServerMissedIsSentAgainAtTheNextLoad() throws Exception {
		upload("p1");
		upload("p2");
		Activity album = open("p2", "p1");
		// Losing the session makes the delete fail on the server, giving DEL_ALBUM_ERROR.
		ClientConfig.getCookieStore().clear();
		TestSupport.Recorder recorder = new TestSupport.Recorder();
		// Tile 0 is p2, the newest photo.
		delete(album, 0);
		recorder.await(LogicMessage.UserMsg.DEL_ALBUM_ERROR);

		TestSupport.logIn(PHONE, PWD);
		// After logging in again, loading the album sends the missed delete: only p1 is shown, and
		// DEL_ALBUM_OK follows.
		open("p1");
		recorder.await(LogicMessage.UserMsg.DEL_ALBUM_OK);
		// A further load proves p2 stays gone on the server.
		open("p1");
	}

	@Test
	public void pictureUnsentForALostSessionIsSentOnceAfterTheNextLogin() throws Exception {
		ClientConfig.getCookieStore().clear();
		// With no session and no photos, only the add tile shows.
		Activity album = open("add");
		TestSupport.Recorder recorder = new TestSupport.Recorder();
		add(album, 30, picture("a", 0xFFE0245E));
		// The upload fails for the lost session, and the picture stays as a local tile.
		recorder.await(LogicMessage.LocalMsg.NET_AUTH_EXCEPTION);
		assertEquals(Arrays.asList("local"), tiles(album));

		// Logs in through the real login screen rather than TestSupport.logIn, so the client's own
		// steps after login run and send the waiting picture.
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TestSupport.type(login, R.id.user_login_phone, PHONE);
		TestSupport.type(login, R.id.user_login_psw, PWD);
		login.findViewById(R.id.login_btn).performClick();
		recorder.await(LogicMessage.LocalMsg.REFREASH);
		// An empty store after REFREASH means the queued picture was sent and removed; open() then
		// requires exactly one server photo, so it was not sent twice.
		assertEquals("[]", ClientConfig.getXmlFile("album_" + me.uid));
		open();
	}

	@Test
	public void aPictureThatFailsLeavesTheOthersToBeSentAndPicksAfterItAreAddedOnce() throws Exception {
		upload("p1");
		Activity album = open("p1");
		// A picture gone from the phone before it is sent: its upload fails and it stays queued.
		String gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png").getPath();
		// 29 slots, as p1 is on the server; the missing file is picked first.
		add(album, 29, gone, picture("a", 0xFFE0245E));
		// Only the existing picture reaches the server: p1 plus one gives 2.
		TestSupport.await(() -> photos() == 2);
		// Three tiles are in the grid (p1, the missing file and the sent picture), so 30 minus 3
		// leaves 27.
		add(album, 27, picture("b", 0xFF8B572A));
		// Local tiles follow the server photo here, and the picture already sent still shows as
		// local.
		assertEquals(Arrays.asList("p1", "local", "local", "local"), tiles(album));
		// The new pick is sent once, for 3 photos in all, and the earlier picture is not uploaded
		// again.
		TestSupport.await(() -> photos() == 3);
		// The store is left with one entry, the picture whose file is missing.
		TestSupport.await(() -> new JSONArray(ClientConfig.getXmlFile("album_" + me.uid)).length() == 1);
	}
}
