/*
 * Covers the picture picker (PhotoWallActivity with its album folder list and preview) and
 * BigImgActivity, the picture viewer, which is also opened from a chat picture. Test pictures are
 * placed under the device's external storage path through TestSupport.Media. A BackendServer runs
 * for each test to serve remote images and accounts. Child screens are taken with
 * TestSupport.next, and their results are handed back to the opener with giveResult.
 */
package com.welnetix.weiyi.activityies.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.welnetix.weiyi.R;
import com.welnetix.weiyi.TestSupport;
import com.welnetix.weiyi.activityies.chat.ChatFragment;
import com.welnetix.weiyi.component.widget.Fingers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** Jobs 56 and 57: picking pictures from the device's folders, and the big-image viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {

	private BackendServer server;
	/**
	 * Read once per test instance; every picture the tests write goes below this path.
	 */
	private final String storage = Environment.getExternalStorageDirectory().getPath();

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Uses the child index as the position, which holds only while the grid shows its cells from
	 * the first one, as with the three cells here.
	 */
	private static void tapCell(GridView grid, int position) {
		grid.getChildAt(position).findViewById(R.id.photo_wall_item_photo).performClick();
	}

	@Test
	public void pickerOpensAFolderOfTheAlbumKeepsToTheMaximumAndReturnsTheChoiceAfterPreview() throws Exception {
		// Three pictures in Camera and one in Screens, so the folder counts below are 3 and 1.
		for (String name : Arrays.asList("DCIM/Camera/a", "DCIM/Camera/b", "DCIM/Camera/c", "Pictures/Screens/s")) {
			TestSupport.Media.addPicture(storage + "/" + name + ".jpg", 120, 90);
		}
		// PICK_MAX_COUNT 2 is the cap that the later toast reports.
		Activity wall = TestSupport.show(PhotoWallActivity.class, new Intent().putExtra(PhotoWallActivity.PICK_MODE, 2)
				.putExtra(PhotoWallActivity.PICK_MAX_COUNT, 2));
		wall.findViewById(R.id.tp_left).performClick();
		Activity album = TestSupport.next(1000);
		ListView folders = (ListView) album.findViewById(R.id.select_img_listView);
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < folders.getChildCount(); i++) {
			rows.add(((TextView) folders.getChildAt(i).findViewById(R.id.select_img_gridView_path)).getText().toString());
		}
		// The combined row counts all four pictures and comes first, then each folder with its
		// count, Screens before Camera.
		assertEquals(Arrays.asList("最近照片 (4)", "Screens (1)", "Camera (3)"), rows);
		// Position 2 is the Camera row, and its choice comes back as the wall's title and a grid
		// of three.
		folders.performItemClick(null, 2, 2);
		TestSupport.giveResult(wall, album);
		assertEquals("Camera", text(wall, R.id.tp_center));
		GridView grid = (GridView) wall.findViewById(R.id.photo_wall_grid);
		assertEquals(3, grid.getAdapter().getCount());

		// With the cap at 2, cells 0 and 1 are taken and the tap on cell 2 is refused with the
		// toast, leaving its box unchecked.
		for (int cell : new int[] {0, 1, 2}) {
			tapCell(grid, cell);
		}
		assertEquals("最多只能选择2张图片", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertFalse(((CheckBox) grid.getChildAt(2).findViewById(R.id.photo_wall_item_cb)).isChecked());
		// Tapping cell 1 again unselects it, and cell 2 can then be taken. The choice is cells 0
		// and 2, so the count is 2.
		tapCell(grid, 1);
		tapCell(grid, 2);
		assertEquals("2", text(wall, R.id.bottom_text));
		wall.findViewById(R.id.bottom_preview).performClick();
		Activity preview = TestSupport.next(1000);
		assertEquals(2, ((ViewPager) preview.findViewById(R.id.viewpager)).getAdapter().getCount());
		preview.findViewById(R.id.tp_right).performClick();
		TestSupport.giveResult(wall, preview);
		assertTrue(wall.isFinishing());
		// The result keeps grid order: the paths of cells 0 and 2.
		assertEquals(Arrays.asList(grid.getAdapter().getItem(0), grid.getAdapter().getItem(2)),
				shadowOf(wall).getResultIntent().getStringArrayListExtra(PhotoWallActivity.RESULT_PATHS));
	}

	@Test
	public void viewerPagesRemoteAndLocalPicturesAndATapClosesIt() throws Exception {
		// The same JPEG is served remotely and kept locally, so the viewer pages one remote and
		// one local picture. IMG_POSITION 1 opens on the local one.
		File local = TestSupport.Media.writeJpeg(new File(storage + "/weiyi/image/x.jpg"), 160, 120);
		String remote = server.putImage(Files.readAllBytes(local.toPath()));
		final Activity big = TestSupport.show(BigImgActivity.class, new Intent()
				.putExtra(BigImgActivity.IMG_DATA, new ArrayList<String>(Arrays.asList(remote, local.getPath())))
				.putExtra(BigImgActivity.IMG_POSITION, 1));
		ViewPager pager = (ViewPager) big.findViewById(R.id.viewpager);
		assertEquals(1, pager.getCurrentItem());
		// Both pages must exist with a drawable set, since the remote one loads after the viewer
		// is shown.
		TestSupport.await(() -> pager.getChildCount() == 2
				&& ((ImageView) pager.getChildAt(0).findViewById(R.id.image)).getDrawable() != null
				&& ((ImageView) pager.getChildAt(1).findViewById(R.id.image)).getDrawable() != null);
		ImageView image = (ImageView) pager.getChildAt(1).findViewById(R.id.image);
		// A single tap at the picture's centre closes the viewer.
		Fingers.tap(image, image.getWidth() / 2, image.getHeight() / 2);
		assertTrue(big.isFinishing());

		// Given no IMG_DATA, the viewer finishes as soon as it is shown.
		assertTrue(TestSupport.show(BigImgActivity.class, new Intent()).isFinishing());
	}

	@Test
	public void viewerKeepsOnlyThePagesNearTheCurrentOne() throws Exception {
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < 5; i++) {
			paths.add(TestSupport.Media.writeJpeg(new File(storage + "/weiyi/image/p" + i + ".jpg"), 160, 120).getPath());
		}
		Activity big = TestSupport.show(BigImgActivity.class, new Intent().putExtra(BigImgActivity.IMG_DATA, paths));
		ViewPager pager = (ViewPager) big.findViewById(R.id.viewpager);
		// Jumps without smooth scrolling, ending back on page 0. At most the current page and its
		// two neighbours stay built, so the child count never passes 3.
		for (int page : new int[] {1, 2, 3, 4, 0}) {
			pager.setCurrentItem(page, false);
			assertTrue(pager.getChildCount() <= 3);
		}
		// Page 0, built again, shows its picture.
		TestSupport.await(() -> pager.getChildCount() == 2
				&& ((ImageView) pager.getChildAt(0).findViewById(R.id.image)).getDrawable() != null
				&& ((ImageView) pager.getChildAt(1).findViewById(R.id.image)).getDrawable() != null);
	}

	@Test
	public void chatPictureOpensInTheViewer() throws Exception {
		// The mutual secret love below pairs the two, so the ChatFragment has a partner to receive
		// from.
		TestSupport.Peer me = TestSupport.Peer.signUp(server, "13600000001", "pass1234", "阿东", 2);
		TestSupport.Peer lover = TestSupport.Peer.signUp(server, "13600000002", "pass1234", "阿西", 1);
		me.call("article/unrequitedlove", "targetId", lover.uid);
		lover.call("article/unrequitedlove", "targetId", me.uid);
		TestSupport.logIn("13600000001", "pass1234");
		// commitNow builds the fragment's views at once, before the message arrives.
		final FragmentActivity host = TestSupport.show(FragmentActivity.class, null);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ChatFragment()).commitNow();
		File picture = TestSupport.Media.writeJpeg(new File(storage + "/weiyi/image/chat.jpg"), 160, 120);
		// Delivers an image message from the partner whose body is the local file's path.
		EMChatManager.getInstance().receiveMessage(lover.uid, EMMessage.Type.IMAGE, picture.getPath());
		// Shown once loaded: the row's tag is then the picture's path.
		TestSupport.await(() -> host.findViewById(R.id.iv_sendPicture) != null && host.findViewById(R.id.iv_sendPicture).getTag() != null);

		// Tapping the shown picture starts the viewer, which stays open with a working pager.
		host.findViewById(R.id.iv_sendPicture).performClick();
		Activity big = TestSupport.next(1000);
		assertTrue(big instanceof BigImgActivity);
		assertFalse(big.isFinishing());
		assertNotNull(((ViewPager) big.findViewById(R.id.viewpager)).getAdapter());
	}
}
