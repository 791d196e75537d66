/*
 * Lists foods across four tabs plus search results. A Load task fills each view: it refreshes an
 * AppManager list in the background, then swaps the list adapter on the UI thread. Tab buttons,
 * the search box and the add-custom form all go through Load. The form sends its AddCustomItem
 * call first and then reloads the custom tab. A tapped row opens CategoryActivity for categories,
 * or otherwise MealItemActivity with the row position and the tab's source flag. The kind extra is
 * passed on unchanged, and back reopens MealActivity with it.
 */
package com.solterio.caloriescounter;

import adapters.FoodItemsAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.korovyansk.android.slideout.SlideoutActivity;

import controllers.FoodParser;

import helpers.Utilities;

import java.util.ArrayList;

import manager.AppManager;

import models.Category;
import models.FoodItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodsActivityEnhanced extends Activity {
	// Tabs in the order of their buttons, then the search results.
	static final int ALL = 0, CATEGORIES = 1, FAVOURITES = 2, CUSTOM = 3, SEARCH = 4;
	/**
	 * Index i is the tab number, so button i starts a Load of tab i; SEARCH has no button.
	 */
	static final int[] TAB_BUTTONS = { R.id.foodBtn, R.id.catBtn, R.id.favBtn, R.id.customBtn };
	// The extra MealItemActivity reads to find the list an item comes from.
	static final String[] SOURCE_FLAGS = { null, null, "isFav", "isCustomMeal", "isSearch" };
	/**
	 * tab is set only in onPostExecute, so it names the tab whose adapter is on screen. The item
	 * click relies on this to pick the target screen and the list the position refers to.
	 */
	int kind, tab;
	/**
	 * The last search text, read by a SEARCH Load in the background.
	 */
	String word;
	ListView list;
	View addButton;
	ProgressDialog progressDialog;
	SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selectfood);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		kind = getIntent().getIntExtra("kind", 0);
		((TextView) findViewById(R.id.titleimage)).setText(R.string.AddFood);
		findViewById(R.id.savebutton).setVisibility(View.GONE);
		list = (ListView) findViewById(R.id.list);
		addButton = findViewById(R.id.button1);
		addButton.setVisibility(View.GONE);
		for (int i = 0; i < TAB_BUTTONS.length; i++) {
			// A final copy per button, so each anonymous listener keeps its own tab number.
			final int t = i;
			findViewById(TAB_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					new Load(t, null).execute();
				}
			});
		}
		((EditText) findViewById(R.id.searchView1)).addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Searching starts at two characters. Every further edit starts a new Load, which
				// shows no progress dialog, so typing is not blocked.
				if (s.length() > 1) {
					word = s.toString();
					new Load(SEARCH, null).execute();
				}
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(FoodsActivityEnhanced.this,
						tab == CATEGORIES ? CategoryActivity.class : MealItemActivity.class);
				intent.putExtra("kind", kind);
				if (tab == CATEGORIES)
					intent.putExtra("CategoryID", AppManager.getInstance().getFoodCategories().get(position).getId());
				else {
					// The position indexes items(tab). ALL sends no flag, while the other food
					// tabs add the flag from SOURCE_FLAGS.
					intent.putExtra("ID", position);
					if (SOURCE_FLAGS[tab] != null)
						intent.putExtra(SOURCE_FLAGS[tab], true);
				}
				startActivity(intent);
			}
		});
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showCustomItemForm();
			}
		});

		ImageView btnSlider = (ImageView) findViewById(R.id.BtnSlide);
		btnSlider.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
						getResources().getDisplayMetrics());
				SlideoutActivity.prepare(FoodsActivityEnhanced.this, R.id.tabBar, width);
				startActivity(new Intent(FoodsActivityEnhanced.this, MenuActivity.class));
				overridePendingTransition(0, 0);
			}
		});
		// fromFavItem opens on favourites; otherwise on all foods.
		new Load(getIntent().getBooleanExtra("fromFavItem", false) ? FAVOURITES : ALL, null).execute();
	}

	/**
	 * Trimmed text of a form field, or the given default when blank; e.g. an empty fat field with
	 * default "0" yields "0".
	 */
	static String value(View form, int id, String empty) {
		String s = ((TextView) form.findViewById(id)).getText().toString().trim();
		return s.length() == 0 ? empty : s;
	}

	void showCustomItemForm() {
		final View form = getLayoutInflater().inflate(R.layout.activity_addcustom_meal_item, null);
		new AlertDialog.Builder(this).setView(form).setNegativeButton(R.string.Cancel, null)
				.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Name and calories are required; fat, carbs and proteins default to 0.
						// The add call runs first inside the CUSTOM Load, so the reloaded custom
						// list already holds the new item. For example, Toast at 80 with the rest
						// blank sends ...&Name=Toast&Calories=80&Fat=0&Carbohydrates=0&Proteins=0.
						String name = value(form, R.id.mealNameEdit, ""), cal = value(form, R.id.mealCaloriesEdit, "");
						if (name.length() == 0 || cal.length() == 0)
							Toast.makeText(FoodsActivityEnhanced.this, R.string.ValidationError, Toast.LENGTH_LONG).show();
						else
							new Load(CUSTOM, "AddCustomItem?UserID=" + pref.getInt("ID", 0) + "&Name=" + Uri.encode(name)
									+ "&Calories=" + cal + "&Fat=" + value(form, R.id.mealFatEdit, "0")
									+ "&Carbohydrates=" + value(form, R.id.mealCarbsEdit, "0")
									+ "&Proteins=" + value(form, R.id.mealProteinsEdit, "0")).execute();
					}
				}).show();
	}

	/**
	 * Picks the AppManager list for a food tab. CATEGORIES uses its own adapter, so any tab other
	 * than ALL, FAVOURITES or CUSTOM falls through to the search results.
	 */
	static ArrayList<FoodItem> items(int t) {
		AppManager m = AppManager.getInstance();
		return t == ALL ? m.getExtraFoodItems() : t == FAVOURITES ? m.getFavorites()
				: t == CUSTOM ? m.getCustomFoodItems() : m.getSearchItems();
	}

	// Loads tab t (after sending the first call, if any) and shows it.
	private class Load extends AsyncTask<Void, Void, Void> {
		int t;
		String first;

		Load(int t, String first) {
			this.t = t;
			this.first = first;
		}

		@Override
		protected void onPreExecute() {
			// Search loads show no dialog, and onPostExecute skips the dismiss for SEARCH. Both
			// checks must stay matched.
			if (t != SEARCH)
				progressDialog = ProgressDialog.show(FoodsActivityEnhanced.this, "", getString(R.string.Loading));
		}

		@Override
		protected Void doInBackground(Void... params) {
			AppManager m = AppManager.getInstance();
			String user = "?UserID=" + pref.getInt("ID", 0);
			if (first != null)
				Utilities.callService(first);
			// ALL is loaded by constructing a FoodParser whose object is not kept; items(ALL) then
			// reads getExtraFoodItems.
			if (t == ALL)
				new FoodParser(0, 200, true, false, 0);
			else if (t == FAVOURITES)
				m.setFavorites(FoodParser.parseItems(Utilities.callService("GetFavourites" + user)));
			else if (t == CUSTOM)
				m.setCustomFoodItems(FoodParser.parseItems(Utilities.callService("GetCustomItems" + user)));
			else if (t == SEARCH)
				m.setSearchItems(FoodParser.parseItems(Utilities.callService("SearchItems?Word=" + Uri.encode(word) + "&UserID=" + pref.getInt("ID", 0))));
			else {
				ArrayList<Category> categories = new ArrayList<Category>();
				try {
					// On a malformed answer, parsing stops and the categories read so far are
					// kept. Even an empty list replaces the previous one.
					JSONArray a = new JSONArray(Utilities.callService("GetAllCategories?"));
					for (int i = 0; i < a.length(); i++) {
						JSONObject o = a.getJSONObject(i);
						Category c = new Category();
						c.setId(o.getString("ID"));
						c.setName(o.getString("Name"));
						categories.add(c);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				m.setFoodCategories(categories);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// tab and the adapter change together on the UI thread, so a click always sees the tab
			// that matches the rows shown.
			tab = t;
			addButton.setVisibility(t == CUSTOM ? View.VISIBLE : View.GONE);
			if (t == CATEGORIES) {
				ArrayList<String> names = new ArrayList<String>();
				for (Category c : AppManager.getInstance().getFoodCategories())
					names.add(c.getName());
				list.setAdapter(new ArrayAdapter<String>(FoodsActivityEnhanced.this, android.R.layout.simple_list_item_1, names));
			} else
				list.setAdapter(new FoodItemsAdapter(FoodsActivityEnhanced.this, R.layout.search_food_item, R.id.foodname, items(t)));
			if (t != SEARCH)
				progressDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// Reopens the meal screen for the same kind before this one finishes.
		startActivity(new Intent(this, MealActivity.class).putExtra("kind", kind));
		super.onBackPressed();
	}
}
