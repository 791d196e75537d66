package controllers;

import helpers.Utilities;

import java.util.ArrayList;

import manager.AppManager;

import models.Mealitem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the user's meal entries of a day ("ddMMyyyy") into AppManager's breakfast, lunch, dinner
 * and snacks lists (FoodTypeID 1..4); each list is empty, never null, when the call fails.
 */
public class MealParser {

	public MealParser(int userId, String date) {
		ArrayList<ArrayList<Mealitem>> lists = new ArrayList<ArrayList<Mealitem>>();
		for (int i = 0; i < 4; i++)
			lists.add(new ArrayList<Mealitem>());
		try {
			JSONArray arr = new JSONArray(Utilities.callService("GetUserMeals?UserID=" + userId + "&Date=" + date));
			for (int i = 0; i < arr.length(); i++) {
				JSONObject o = arr.getJSONObject(i);
				Mealitem m = new Mealitem();
				m.setEntryId(o.getInt("EntryID"));
				m.setName(o.getString("Name"));
				m.setQuantity(o.getDouble("Quantity"));
				m.setQuantityUnitName(o.getString("QuantityUnitName"));
				m.setCalories(o.getDouble("Calories"));
				m.setFats(o.getDouble("Fat"));
				m.setProtiens(o.getDouble("Proteins"));
				m.setCarbs(o.getDouble("Carbohydrates"));
				lists.get(o.getInt("FoodTypeID") - 1).add(m);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		AppManager am = AppManager.getInstance();
		am.setBreakfastItems(lists.get(0));
		am.setLunchItems(lists.get(1));
		am.setDinnerItems(lists.get(2));
		am.setSnacksItems(lists.get(3));
	}
}
