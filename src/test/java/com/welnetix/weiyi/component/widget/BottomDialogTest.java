/*
 * Shows BottomDialog with and without a title and taps its rows with real touches through Fingers.
 * The test class is itself the listener, recording each index the dialog passes to onClick. One
 * dialog instance is reused across showAlert calls within a test.
 */
package com.welnetix.weiyi.component.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.component.widget.dialog.BottomDialog;
import com.welnetix.weiyi.model.ChooseItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The index a tap reports: the item's index without a title, one more with a title; nothing on cancel. */
@RunWith(RobolectricTestRunner.class)
public class BottomDialogTest implements BottomDialog.OnAlertSelectId {

	private BottomDialog dialog;
	/**
	 * Keeps every index in order, so toString compares the whole sequence at once.
	 */
	private ArrayList<Integer> chosen = new ArrayList<Integer>();

	@Before
	public void setUp() {
		dialog = new BottomDialog(Robolectric.buildActivity(Activity.class).setup().get());
	}

	@Override
	public void onClick(int whichButton) {
		chosen.add(whichButton);
	}

	private ArrayList<ChooseItem> items(String... titles) {
		ArrayList<ChooseItem> items = new ArrayList<ChooseItem>();
		for (String title : titles) {
			items.add(new ChooseItem(title, null));
		}
		return items;
	}

	private void tapRow(int position) {
		ListView list = (ListView) dialog.findViewById(R.id.content_list);
		// getChildAt takes an index among the visible rows, so the first visible position is
		// subtracted. The tap lands at the row's centre, so the list's own touch handling picks
		// the item.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		Fingers.tap(list, row.getLeft() + row.getWidth() / 2, row.getTop() + row.getHeight() / 2);
	}

	@Test
	public void withoutTitleTheIndexIsTheItems() {
		dialog.showAlert(null, items("拍照", "相册"), this);
		// Lets the list lay out its rows before any are looked up.
		Fingers.idle();
		tapRow(1);
		assertEquals("[1]", chosen.toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void withTitleTheIndexIsOneBasedAndTheTitleIsNoChoice() {
		dialog.showAlert(null, items("拍照", "相册"), this);
		dialog.dismiss();
		// The same dialog again, as BasicInfoActivity reuses it.
		dialog.showAlert("学历", items("高中", "本科", "硕士"), this);
		Fingers.idle();
		// With a title, row 0 is the title. Tapping it reports nothing and leaves the dialog open,
		// so row 1, the first item, can be tapped and reports 1.
		tapRow(0);
		tapRow(1);
		assertEquals("[1]", chosen.toString());
		dialog.showAlert("学历", items("高中", "本科", "硕士"), this);
		Fingers.idle();
		// Row 3 is the third item, reported as 3.
		tapRow(3);
		assertEquals("[1, 3]", chosen.toString());
	}

	@Test
	public void cancelReportsNothing() {
		dialog.showAlert("学历", items("高中", "本科"), this);
		Fingers.idle();
		// Cancel closes the dialog without calling onClick.
		dialog.findViewById(R.id.bottom_cancel).performClick();
		assertEquals(0, chosen.size());
		assertFalse(dialog.isShowing());
	}
}
