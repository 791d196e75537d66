/*
 * Holds the app's shared state in memory: food categories and items, per-meal entry lists,
 * activity lists, favorites, custom entries, search results, the current date string and a first
 * flag. One instance is reached through getInstance. Each setter swaps in a whole list, and each
 * getter hands back that same list object, so changes a caller makes to a returned list are seen
 * by every other caller. setCurrentDate also refreshes HistoryDate's display string when the first
 * flag is set, and HistoryDate in turn reads and writes the date through this class.
 */
package manager;

import java.util.ArrayList;

import models.ActivityModel;
import models.Category;
import models.FoodItem;
import models.Mealitem;
import models.UserActivity;

/**
 * No constructor is declared, so every field starts as null (and isFirst as false) until its
 * setter is called.
 */
public class AppManager {

	private ArrayList<Category> foodCategories;
	private ArrayList<FoodItem> foodItems;
	private ArrayList<FoodItem> extraFoodItems;
	/**
	 * Typed as a list of FoodItem, not Category, unlike foodCategories above.
	 */
	private ArrayList<FoodItem> foodCategory;
	private ArrayList<Mealitem> breakfastItems;
	private ArrayList<Mealitem> lunchItems;
	private ArrayList<Mealitem> dinnerItems;
	private ArrayList<Mealitem> snacksItems;
	private ArrayList<Mealitem> container;
	private Mealitem currentMeal;
	private ArrayList<ActivityModel> activities;
	private ArrayList<UserActivity> userActivities;
	private ArrayList<FoodItem> favorites;
	private ArrayList<FoodItem> customFoodItems;
	private ArrayList<ActivityModel> customActivities;

	// /For searching
	private ArrayList<FoodItem> searchItems;

	/**
	 * Kept as a ddMMyyyy string, because HistoryDate parses it with that pattern and other formats
	 * fail to parse there.
	 */
	private String currentDate;
	private boolean isFirst;

	/**
	 * Public and static, so code can also read or replace the instance directly instead of going
	 * through getInstance.
	 */
	public static AppManager appManager;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static AppManager getInstance() {
		if (appManager == null)
			appManager = new AppManager();
		return appManager;
	}

	public ArrayList<Category> getFoodCategories() {
		return foodCategories;
	}

	public void setFoodCategories(ArrayList<Category> foodCategories) {
		this.foodCategories = foodCategories;
	}

	public ArrayList<FoodItem> getFoodItems() {
		return foodItems;
	}

	public void setFoodItems(ArrayList<FoodItem> foodItems) {
		this.foodItems = foodItems;
	}

	public ArrayList<FoodItem> getExtraFoodItems() {
		return extraFoodItems;
	}

	public void setExtraFoodItems(ArrayList<FoodItem> extraFoodItems) {
		this.extraFoodItems = extraFoodItems;
	}

	public ArrayList<FoodItem> getFoodCategory() {
		return foodCategory;
	}

	public void setFoodCategory(ArrayList<FoodItem> foodCategory) {
		this.foodCategory = foodCategory;
	}

	public ArrayList<Mealitem> getBreakfastItems() {
		return breakfastItems;
	}

	public void setBreakfastItems(ArrayList<Mealitem> breakfastItems) {
		this.breakfastItems = breakfastItems;
	}

	public ArrayList<Mealitem> getLunchItems() {
		return lunchItems;
	}

	public void setLunchItems(ArrayList<Mealitem> lunchItems) {
		this.lunchItems = lunchItems;
	}

	public ArrayList<Mealitem> getDinnerItems() {
		return dinnerItems;
	}

	public void setDinnerItems(ArrayList<Mealitem> dinnerItems) {
		this.dinnerItems = dinnerItems;
	}

	public ArrayList<Mealitem> getSnacksItems() {
		return snacksItems;
	}

	public void setSnacksItems(ArrayList<Mealitem> snacksItems) {
		this.snacksItems = snacksItems;
	}

	public ArrayList<Mealitem> getContainer() {
		return container;
	}

	public void setContainer(ArrayList<Mealitem> container) {
		this.container = container;
	}

	public Mealitem getCurrentMeal() {
		return currentMeal;
	}

	public void setCurrentMeal(Mealitem currentMeal) {
		this.currentMeal = currentMeal;
	}

	public ArrayList<ActivityModel> getActivities() {
		return activities;
	}

	public void setActivities(ArrayList<ActivityModel> activities) {
		this.activities = activities;
	}

	public ArrayList<UserActivity> getUserActivities() {
		return userActivities;
	}

	public void setUserActivities(ArrayList<UserActivity> userActivities) {
		this.userActivities = userActivities;
	}

	public ArrayList<FoodItem> getFavorites() {
		return favorites;
	}

	public void setFavorites(ArrayList<FoodItem> favorites) {
		this.favorites = favorites;
	}

	public ArrayList<FoodItem> getSearchItems() {
		return searchItems;
	}

	public void setSearchItems(ArrayList<FoodItem> searchItems) {
		this.searchItems = searchItems;
	}

	public String getCurrentDate() {
		return currentDate;
	}

	/**
	 * The field is assigned before the HistoryDate call because setIt reads the date back through
	 * getCurrentDate; with the order swapped it would format the previous value.
	 */
	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
		// When isFirst is false, this setter leaves the display string in HistoryDate unchanged.
		if (isFirst()) {
			HistoryDate.getInstance().setIt();
		}
	}

	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public ArrayList<FoodItem> getCustomFoodItems() {
		return customFoodItems;
	}

	public void setCustomFoodItems(ArrayList<FoodItem> customFoodItems) {
		this.customFoodItems = customFoodItems;
	}

	public ArrayList<ActivityModel> getCustomActivities() {
		return customActivities;
	}

	public void setCustomActivities(ArrayList<ActivityModel> customActivities) {
		this.customActivities = customActivities;
	}

}
