/*
 * Exercises the food diary: the meal list and water counter on FoodActivity, and a meal's entries
 * on MealActivity. It also covers the food picker FoodsActivityEnhanced with its tabs, search and
 * custom-item form, and MealItemActivity, where a quantity is set and saved. Views are found by
 * their text. rows takes the first TextView of each list row, tap clicks the first row starting
 * with a prefix, and button finds a view by its exact label. Server state is read back through
 * eaten, which loads the day with the app's MealParser and reads the meal lists left in
 * AppManager.
 */
package com.solterio.caloriescounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import controllers.MealParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import manager.AppManager;
import models.Mealitem;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The food diary, a meal's entries, picking and eating foods, custom items. */
public class FoodTest extends AppTest {
	/**
	 * Server ID of the logged-in user, set by each test and used by eaten and the direct calls.
	 */
	int id;

	/** The rows a list shows (the first TextView of each). */
	static List<String> rows(Activity a, int listId) {
		ListView l = (ListView) a.findViewById(listId);
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			r.add(firstText(l.getAdapter().getView(i, null, l)));
		return r;
	}

	static String firstText(View v) {
		// Depth-first search. The first TextView found wins even if its text is empty. A tree with
		// no TextView gives null.
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String s = firstText(((ViewGroup) v).getChildAt(i));
			if (s != null)
				return s;
		}
		return null;
	}

	void tap(Activity a, int listId, String startsWith) {
		ListView l = (ListView) a.findViewById(listId);
		List<String> r = rows(a, listId);
		for (int i = 0; i < r.size(); i++)
			if (r.get(i).startsWith(startsWith)) {
				// Passes the built row view, with position and ID both set to the row index.
				l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
				flush();
				return;
			}
		// The failure message lists every row seen, to show what was there instead.
		throw new AssertionError(startsWith + " not in " + r);
	}

	/**
	 * Depth-first search for an exact text match. The first match in child order is returned, or
	 * null if there is none.
	 */
	View button(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View b = button(((ViewGroup) v).getChildAt(i), text);
			if (b != null)
				return b;
		}
		return null;
	}

	void water(FoodActivity a, String sign, int times) {
		for (int i = 0; i < times; i++) {
			// The button is looked up again on each press, by its label across the whole window.
			button(a.getWindow().getDecorView(), sign).performClick();
			flush();
		}
	}

	int glass(FoodActivity a, int i) {
		// Gives the resource ID the glass image was created from, so full and empty glasses can be
		// told apart.
		return shadowOf(((ImageView) a.findViewById(a.glassIds[i])).getDrawable()).getCreatedFromResId();
	}

	/** The day's entries of a meal kind as the server holds them, read with the app's MealParser. */
	List<String> eaten(int kind) {
		// Constructing MealParser is what loads the meal lists read below from AppManager for the
		// current date.
		new MealParser(id, AppManager.getInstance().getCurrentDate());
		AppManager m = AppManager.getInstance();
		List<String> r = new ArrayList<String>();
		// Kind 0 is breakfast, 1 lunch and 2 dinner. Any other value reads snacks.
		for (Mealitem e : kind == 0 ? m.getBreakfastItems() : kind == 1 ? m.getLunchItems() : kind == 2 ? m.getDinnerItems() : m.getSnacksItems())
			r.add(e.getName() + " x" + e.getQuantity());
		return r;
	}

	FoodsActivityEnhanced addFood(int kind) {
		FoodActivity food = open(FoodActivity.class);
		// Kind indexes the foodmenulist labels, and the diary row starting with that label is
		// tapped.
		tap(food, R.id.mealviewlist, food.getResources().getStringArray(R.array.foodmenulist)[kind]);
		MealActivity meal = next(food, MealActivity.class);
		click(meal, R.id.addFood);
		return next(meal, FoodsActivityEnhanced.class);
	}

	@Test
	public void foodDiaryShowsMealsAndCountsWater() throws Exception {
		id = login(false);
		FoodActivity a = open(FoodActivity.class);
		ListView l = (ListView) a.findViewById(R.id.mealviewlist);
		int[] icons = { R.drawable.breakfast, R.drawable.lunch, R.drawable.dinner, R.drawable.snacks };
		assertEquals(List.of("Breakfast", "Lunch", "Dinner", "Snacks"), rows(a, R.id.mealviewlist));
		for (int i = 0; i < 4; i++)
			assertEquals(icons[i], shadowOf(((ImageView) l.getAdapter().getView(i, null, l).findViewById(R.id.menuicon))
					.getDrawable()).getCreatedFromResId());
		assertEquals("0 ml", text(a, R.id.water_quantity));
		water(a, "+", 3);
		water(a, "-", 1);
		// Three adds and one removal leave two cups. Two cups are 500 ml, so each cup is 250 ml,
		// and glass 1 is full while glass 2 is empty.
		assertEquals("500 ml", text(a, R.id.water_quantity));
		assertEquals(R.drawable.fullglass, glass(a, 1));
		assertEquals(R.drawable.emptyglass, glass(a, 2));
		String today = text(a, R.id.editText1);
		// The previous day starts again from 0 ml with no full glasses.
		click(a, R.id.decrementDate);
		assertFalse(today.equals(text(a, R.id.editText1)));
		assertEquals("0 ml", text(a, R.id.water_quantity));
		assertEquals(R.drawable.emptyglass, glass(a, 0));
		water(a, "+", 1);
		// The cup is stored on the server under the day the diary moved to.
		assertEquals("1", call("GetWaterCups?UserID=" + id + "&Date=" + AppManager.getInstance().getCurrentDate()));
		click(a, R.id.incrementDate);
		assertEquals(today, text(a, R.id.editText1));
		assertEquals("500 ml", text(a, R.id.water_quantity));
		click(a, R.id.decrementDate);
		// Going back to the earlier day shows its single cup: 250 ml.
		assertEquals("250 ml", text(a, R.id.water_quantity));
		assertEquals(R.drawable.emptyglass, glass(a, 1));
	}

	@Test
	public void mealListsItsEntriesToChangeOrDelete() throws Exception {
		id = login(false);
		String day = AppManager.getInstance().getCurrentDate();
		call("EatItem?UserID=" + id + "&FoodTypeID=2&ItemID=1&Quantity=2&Date=" + day);
		// Seeds two entries, one for each meal the later assertions read: Apple under lunch and
		// Boiled Egg under dinner.
		call("EatItem?UserID=" + id + "&FoodTypeID=3&ItemID=7&Quantity=1&Date=" + day);
		FoodActivity food = open(FoodActivity.class);
		tap(food, R.id.mealviewlist, "Lunch");
		MealActivity meal = next(food, MealActivity.class);
		// Only the lunch entry is listed, with quantity, unit and calories in one row.
		assertEquals(List.of("Apple  2 medium (182 g)  190 cal"), rows(meal, R.id.mealviewlist));
		tap(meal, R.id.mealviewlist, "Apple");
		MealItemActivity item = next(meal, MealItemActivity.class);
		assertEquals("2", text(item, R.id.quantity));
		assertEquals("190", text(item, R.id.consumedVal));
		type(item, R.id.quantity, "3");
		// Apple gives 190 / 2 = 95 calories a unit, so a quantity of 3 shows 285.
		assertEquals(List.of("285", "0", "1", "75"), List.of(text(item, R.id.consumedVal), text(item, R.id.fatVal),
				text(item, R.id.protenval), text(item, R.id.carbssval))); // 0.3 fat, 0.5 proteins a unit
		click(item, R.id.savebutton);
		assertEquals(item.getString(R.string.MealUpdated), toast());
		next(item, FoodActivity.class);
		// The server now holds the updated quantity 3.0, not a second entry.
		assertEquals(List.of("Apple x3.0"), eaten(1));
		// The meal screen is opened directly, with the kind extra set to lunch.
		meal = open(MealActivity.class, new Intent().putExtra("kind", 1));
		tap(meal, R.id.mealviewlist, "Apple");
		item = next(meal, MealItemActivity.class);
		assertTrue(shown(item, R.id.deleteFood));
		click(item, R.id.deleteFood);
		next(item, FoodActivity.class);
		assertEquals(List.of(), eaten(1));
		// Deleting the lunch entry leaves the dinner entry untouched.
		assertEquals(List.of("Boiled Egg x1.0"), eaten(2));
		click(meal, R.id.addFood);
		// The meal screen still passes its kind on to the picker it starts.
		assertEquals(1, shadowOf(meal).getNextStartedActivity().getIntExtra("kind", -1));
	}

	@Test
	public void picksFoodsFromEachTabIntoTheChosenMeal() throws Exception {
		id = login(false);
		FoodsActivityEnhanced pick = addFood(2);
		// The first tab lists 12 foods from the stub server.
		assertEquals(12, rows(pick, R.id.list).size());
		tap(pick, R.id.list, "Banana");
		MealItemActivity item = next(pick, MealItemActivity.class);
		// A food picked from the list is new, so it has no delete button.
		assertFalse(shown(item, R.id.deleteFood));
		type(item, R.id.quantity, "2");
		// Banana at 105 calories a unit gives 210 for 2. The other values are shown in different
		// decimal formats.
		assertEquals(List.of("210", "0.80", "2.6", "54.00"), List.of(text(item, R.id.consumedVal), text(item, R.id.fatVal),
				text(item, R.id.protenval), text(item, R.id.carbssval)));
		click(item, R.id.addToFavorite);
		click(item, R.id.savebutton);
		assertEquals(item.getString(R.string.MealAdded), toast());
		assertEquals(List.of("Banana x2.0"), eaten(2));
		click(pick, R.id.favBtn);
		// Favorite was set before saving, so the favorites tab lists the food.
		assertEquals(List.of("Banana (105 cal)"), rows(pick, R.id.list));
		tap(pick, R.id.list, "Banana");
		item = next(pick, MealItemActivity.class);
		assertTrue(shown(item, R.id.deleteFood));
		// A second press on the favorite button removes the food from favorites, leaving that tab
		// empty.
		click(item, R.id.addToFavorite);
		click(pick, R.id.favBtn);
		assertEquals(List.of(), rows(pick, R.id.list));
		click(pick, R.id.catBtn);
		tap(pick, R.id.list, "Meat");
		CategoryActivity cat = next(pick, CategoryActivity.class);
		assertEquals("Meat, Fish & Eggs", text(cat, R.id.titleimage));
		// The category screen uses the platform's standard list ID, not an app one.
		tap(cat, android.R.id.list, "Baked Salmon");
		click(next(cat, MealItemActivity.class), R.id.savebutton);
		type(pick, R.id.searchView1, "orange");
		// Search matches every name that contains the typed text.
		assertEquals(List.of("Orange (62 cal)", "Orange Juice (112 cal)"), rows(pick, R.id.list));
		tap(pick, R.id.list, "Orange Juice");
		click(next(pick, MealItemActivity.class), R.id.savebutton);
		// Entries come back in the order they were saved.
		assertEquals(List.of("Banana x2.0", "Baked Salmon x1.0", "Orange Juice x1.0"), eaten(2));
	}

	AlertDialog form(FoodsActivityEnhanced pick, String name, String cal) {
		// button1 opens the custom-item form. It is the latest dialog when the fields are filled.
		click(pick, R.id.button1);
		AlertDialog d = (AlertDialog) dialog();
		((TextView) d.findViewById(R.id.mealNameEdit)).setText(name);
		((TextView) d.findViewById(R.id.mealCaloriesEdit)).setText(cal);
		return d;
	}

	@Test
	public void customItemIsCreatedListedAndEaten() throws Exception {
		id = login(false);
		FoodsActivityEnhanced pick = addFood(3);
		// The add-custom button appears only once the custom tab is chosen.
		assertFalse(shown(pick, R.id.button1));
		click(pick, R.id.customBtn);
		assertTrue(shown(pick, R.id.button1));
		// An empty name and an empty calorie count are each refused with the same validation
		// toast.
		for (String[] bad : new String[][] { { "", "120" }, { "Granola", "" } }) {
			form(pick, bad[0], bad[1]).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			flush();
			assertEquals(pick.getString(R.string.ValidationError), toast());
		}
		AlertDialog d = form(pick, "Granola", "120");
		((TextView) d.findViewById(R.id.mealFatEdit)).setText("4.5");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		flush();
		assertEquals(List.of("Granola (120 cal)"), rows(pick, R.id.list));
		tap(pick, R.id.list, "Granola");
		MealItemActivity item = next(pick, MealItemActivity.class);
		// Fat typed as 4.5 is shown with two decimals for a quantity of 1.
		assertEquals("4.50", text(item, R.id.fatVal));
		click(item, R.id.savebutton);
		assertEquals(item.getString(R.string.MealAdded), toast());
		assertEquals(List.of("Granola x1.0"), eaten(3));
	}

	@Test
	public void serverRefusalsAndWaterBounds() throws Exception {
		id = login(false);
		FoodsActivityEnhanced pick = addFood(0);
		tap(pick, R.id.list, "Apple");
		MealItemActivity item = next(pick, MealItemActivity.class);
		type(item, R.id.quantity, "0");
		click(item, R.id.savebutton);
		// A quantity of 0 is refused by the server, and nothing is stored for breakfast.
		assertEquals(item.getString(R.string.ServerError), toast());
		assertEquals(List.of(), eaten(0));
		// EatItem answers with the new entry's ID, which DeleteItem takes below.
		String entry = call("EatItem?UserID=" + id + "&FoodTypeID=1&ItemID=1&Quantity=1&Date=" + AppManager.getInstance().getCurrentDate());
		MealActivity meal = open(MealActivity.class, new Intent().putExtra("kind", 0));
		tap(meal, R.id.mealviewlist, "Apple");
		item = next(meal, MealItemActivity.class);
		// The entry is removed on the server while its screen is open, so saving it then fails and
		// the screen stays.
		call("DeleteItem?UserItemEntry=" + entry);
		click(item, R.id.savebutton);
		assertEquals(item.getString(R.string.ServerError), toast());
		assertEquals(null, shadowOf(item).getNextStartedActivity());
		FoodActivity food = open(FoodActivity.class);
		// Removing at zero cups stays at 0 ml.
		water(food, "-", 1);
		assertEquals("0 ml", text(food, R.id.water_quantity));
		water(food, "+", 11);
		// Eleven adds stop at 2500 ml, which is ten cups of 250 ml, and the tenth glass at index 9
		// is full.
		assertEquals("2500 ml", text(food, R.id.water_quantity));
		assertEquals(R.drawable.fullglass, glass(food, 9));
	}

	@Test
	public void datePickerStartsTodayAndOfflineWaterKeepsItsCups() throws Exception {
		id = login(false);
		for (int i = 0; i < 2; i++)
			call("DrinkWaterCups?UserID=" + id + "&Date=" + AppManager.getInstance().getCurrentDate());
		FoodActivity a = open(FoodActivity.class);
		a.showDateDlg(null);
		DatePicker p = ((DatePickerDialog) dialog()).getDatePicker();
		Calendar c = Calendar.getInstance();
		assertEquals(List.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)),
				List.of(p.getYear(), p.getMonth(), p.getDayOfMonth()));
		// With the server gone, adding a cup shows a network error. The view and the stored
		// waterCups pref both keep the two cups.
		server.stop();
		water(a, "+", 1);
		assertEquals(a.getString(R.string.networkerror), toast());
		assertEquals("500 ml", text(a, R.id.water_quantity));
		assertEquals(R.drawable.fullglass, glass(a, 1));
		assertEquals(2, pref.getInt("waterCups", -1));
	}

	@Test
	public void offlineSaveFavouriteAndDeleteStayOnTheItem() throws Exception {
		id = login(false);
		FoodsActivityEnhanced pick = addFood(0);
		tap(pick, R.id.list, "Banana");
		MealItemActivity food = next(pick, MealItemActivity.class);
		call("EatItem?UserID=" + id + "&FoodTypeID=1&ItemID=1&Quantity=1&Date=" + AppManager.getInstance().getCurrentDate());
		MealActivity meal = open(MealActivity.class, new Intent().putExtra("kind", 0));
		tap(meal, R.id.mealviewlist, "Apple");
		MealItemActivity entry = next(meal, MealItemActivity.class);
		// Both item screens stay open while the server is stopped, so every action below meets a
		// dead server.
		server.stop();
		click(food, R.id.addToFavorite);
		// A failed favorite toggle does not leave the button pressed.
		assertFalse(food.findViewById(R.id.addToFavorite).isPressed());
		click(food, R.id.savebutton);
		click(entry, R.id.savebutton);
		// No dialog is left showing after the failed save.
		assertFalse(dialog().isShowing());
		click(entry, R.id.deleteFood);
		// Four actions produce four toasts in all, and the last one is the network error.
		assertEquals(4, ShadowToast.shownToastCount());
		assertEquals(food.getString(R.string.networkerror), toast());
		assertEquals(null, shadowOf(food).getNextStartedActivity());
		// Neither screen starts another screen after failing.
		assertEquals(null, shadowOf(entry).getNextStartedActivity());
	}
}
