/*
 * Drives a CityDialog under Robolectric with three provinces and checks what it reports when OK is
 * clicked: p0 has one city, p1 has three and p2 has none. setUp builds the dialog, hands it the
 * lists and this test as the callback, shows it and runs the looper. Each test then drags the
 * wheels with Fingers, clicks OK and compares the string that onChoose recorded.
 */
package com.welnetix.weiyi.component.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.component.widget.dialog.CityDialog;
import com.welnetix.weiyi.model.CityModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** The wheels report the item they settle on, and CityDialog answers with it. */
@RunWith(RobolectricTestRunner.class)
public class CityDialogTest implements CityDialog.OnCityChoose {

	private CityDialog dialog;
	private String answer;

	@Before
	public void setUp() {
		HashMap<String, ArrayList<CityModel>> cities = new HashMap<String, ArrayList<CityModel>>();
		cities.put("p0", list(city("c00", "c00")));
		cities.put("p1", list(city("c10", "c10"), city("c11", "c11"), city("c12", "c12")));
		dialog = new CityDialog(Robolectric.buildActivity(Activity.class).setup().get());
		// p2 has no cities: its city wheel gets an empty adapter.
		dialog.setCity(list(city("p0", "P0"), city("p1", "P1"), city("p2", "P2")), cities);
		dialog.setCallback(this);
		dialog.showDialog();
		// Runs queued layout so the wheels have a real height before scroll divides it into rows.
		Fingers.idle();
	}

	private static CityModel city(String id, String title) {
		CityModel city = new CityModel();
		city.id = id;
		city.title = title;
		return city;
	}

	private static ArrayList<CityModel> list(CityModel... cities) {
		return new ArrayList<CityModel>(Arrays.asList(cities));
	}

	@Override
	public void onChoose(CityModel city, int province_index, int city_index) {
		// A null city still gives a full answer, such as "null 2 0", so both indices can always be
		// checked.
		answer = (city == null ? null : city.title) + " " + province_index + " " + city_index;
	}

	/** Drags a wheel up by a number of rows (a wheel shows five). */
	private void scroll(int id, float rows) {
		View wheel = dialog.findViewById(id);
		// For example, a wheel 500 px high gives 100 px rows, so a drag of 0.7 rows is 70 px.
		float row = wheel.getHeight() / 5f;
		// Starts 10 px above the bottom edge and moves up, which moves the wheel toward later
		// items.
		Fingers.drag(wheel, wheel.getWidth() / 2, wheel.getHeight() - 10, wheel.getHeight() - 10 - rows * row);
	}

	@Test
	public void settledProvinceAndCityAreChosen() {
		// A drag of 0.7 rows settles on the next province, p1. A drag of 1.6 rows then settles two
		// cities on, at c12, index 2.
		scroll(R.id.province, 0.7f);
		scroll(R.id.city, 1.6f);
		dialog.findViewById(R.id.ok).performClick();
		assertEquals("c12 1 2", answer);
	}

	@Test
	public void provinceWithoutCitiesIsChosenItself() {
		// A drag of 2.2 rows settles on p2, the province without cities.
		scroll(R.id.province, 2.2f);
		View cityWheel = dialog.findViewById(R.id.city);
		// Draws the city wheel once into a bitmap, so its drawing runs with the empty adapter
		// before it is dragged.
		cityWheel.draw(new Canvas(Bitmap.createBitmap(cityWheel.getWidth(), cityWheel.getHeight(), Bitmap.Config.ARGB_8888)));
		scroll(R.id.city, 1f);
		dialog.findViewById(R.id.ok).performClick();
		// With no city to pick, the answer is the province's own title with city index 0.
		assertEquals("P2 2 0", answer);
	}
}
