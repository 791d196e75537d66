/*
 * Shows one meal of the current day. kind picks the title from foodmenulist and which AppManager
 * list fills the rows: 0 breakfast, 1 lunch, 2 dinner, anything else snacks. LoadMeals builds a
 * MealParser for the stored user ID and AppManager's current date off the UI thread, then reads
 * the chosen list back and renders each item as text. Tapping a row stores that item as
 * AppManager's current meal before opening MealItemActivity. The add button opens
 * FoodsActivityEnhanced for the same kind.
 */
package com.solterio.caloriescounter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.korovyansk.android.slideout.SlideoutActivity;

import controllers.MealParser;

import java.text.DecimalFormat;
import java.util.ArrayList;

import manager.AppManager;
import manager.HistoryDate;

import models.Mealitem;

public class MealActivity extends Activity {
	int kind;
	/**
	 * The list on screen, set when a load finishes; click positions index into it.
	 */
	ArrayList<Mealitem> items;
	ListView listview;
	ProgressDialog progressDialog;
	SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_meal);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		kind = getIntent().getIntExtra("kind", 0);
		((TextView) findViewById(R.id.titleimage)).setText(getResources().getStringArray(R.array.foodmenulist)[kind]);
		findViewById(R.id.savebutton).setVisibility(View.GONE);
		((TextView) findViewById(R.id.editText1)).setText(HistoryDate.getInstance().getCurrent());
		listview = (ListView) findViewById(R.id.mealviewlist);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen item travels through AppManager; the intent carries only isMeal and
				// kind.
				AppManager.getInstance().setCurrentMeal(items.get(position));
				Intent intent = new Intent(MealActivity.this, MealItemActivity.class);
				intent.putExtra("isMeal", true);
				intent.putExtra("kind", kind);
				startActivity(intent);
			}
		});
		findViewById(R.id.addFood).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MealActivity.this, FoodsActivityEnhanced.class);
				intent.putExtra("kind", kind);
				intent.putExtra("fromFavItem", false);
				startActivity(intent);
			}
		});

		ImageView btnSlider = (ImageView) findViewById(R.id.BtnSlide);
		btnSlider.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
						getResources().getDisplayMetrics());
				SlideoutActivity.prepare(MealActivity.this, R.id.tabBar, width);
				startActivity(new Intent(MealActivity.this, MenuActivity.class));
				overridePendingTransition(0, 0);
			}
		});
		new LoadMeals().execute();
	}

	private class LoadMeals extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(MealActivity.this, "", getString(R.string.Loading));
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The new MealParser is not kept; onPostExecute reads the meal lists from AppManager
			// afterwards.
			new MealParser(pref.getInt("ID", 0), AppManager.getInstance().getCurrentDate());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			AppManager m = AppManager.getInstance();
			items = kind == 0 ? m.getBreakfastItems() : kind == 1 ? m.getLunchItems()
					: kind == 2 ? m.getDinnerItems() : m.getSnacksItems();
			ArrayList<String> rows = new ArrayList<String>();
			// Quantity keeps up to two decimals and drops trailing zeros. Calories are the item's
			// calories times quantity, truncated to an int. For example, Rice, 1.5 cup at 130
			// gives "Rice  1.5 cup  195 cal".
			for (Mealitem item : items)
				rows.add(item.getName() + "  " + new DecimalFormat("0.##").format(item.getQuantity()) + " " + item.getQuantityUnitName() + "  "
						+ (int) (item.getCalories() * item.getQuantity()) + " cal");
			listview.setAdapter(new ArrayAdapter<String>(MealActivity.this, android.R.layout.simple_list_item_1, rows));
			progressDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// Reopens FoodActivity before the default back handling finishes this screen.
		startActivity(new Intent(this, FoodActivity.class));
		super.onBackPressed();
	}
}
