package controllers;

import helpers.Utilities;

import java.util.ArrayList;

import manager.AppManager;

import models.FoodItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the foods with index in [start, end) into AppManager: a category's foods (isCat) into
 * foodCategory, else the whole catalogue's into extraFoodItems. isFirst replaces the old list,
 * otherwise the new items are appended to it. Runs the call synchronously (background thread).
 */
public class FoodParser {

	public FoodParser(int start, int end, boolean isFirst, boolean isCat, int catId) {
		AppManager am = AppManager.getInstance();
		String range = "Start=" + start + "&End=" + end;
		ArrayList<FoodItem> old = isCat ? am.getFoodCategory() : am.getExtraFoodItems();
		ArrayList<FoodItem> items = isFirst || old == null ? new ArrayList<FoodItem>() : new ArrayList<FoodItem>(old);
		if (isCat) {
			items.addAll(parseItems(Utilities.callService("GetAllMealsAndItemsByCategory?CategoryID=" + catId + "&" + range)));
			am.setFoodCategory(items);
		} else {
			items.addAll(parseItems(Utilities.callService("GetAllItems?" + range)));
			am.setExtraFoodItems(items);
		}
	}

	/**
	 * A JSON array of food objects as FoodItems; an empty list when the JSON is bad.
	 */
	public static ArrayList<FoodItem> parseItems(String json) {
		ArrayList<FoodItem> items = new ArrayList<FoodItem>();
		try {
			JSONArray arr = new JSONArray(json);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject o = arr.getJSONObject(i);
				FoodItem f = new FoodItem();
				f.setId(o.getInt("ID"));
				f.setName(o.getString("Name"));
				f.setQuantityUnitName(o.getString("QuantityUnitName"));
				f.setCalories(o.getInt("Calories"));
				f.setFat(o.getDouble("Fat"));
				f.setProteins(o.getDouble("Proteins"));
				f.setCarbohydrates(o.getDouble("Carbohydrates"));
				items.add(f);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			items.clear();
		}
		return items;
	}
}
