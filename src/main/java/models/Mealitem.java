/*
 * Bean of one diary entry, filled by MealParser from GetUserMeals. Which of the four meal lists
 * holds the entry comes from its FoodTypeID, not from a field here. Calories are a double, unlike
 * FoodItem's int, and fats, protiens and carbs take the JSON Fat, Proteins and Carbohydrates
 * values.
 */
package models;

/**
 * One eaten entry of a meal. Values are per ONE unit; quantity is how many units were eaten.
 */
public class Mealitem {
	/**
	 * The server's EntryID for this row of the diary; the food's own id is not kept.
	 */
	private int entryId;
	private String name;
	private double quantity;
	private String quantityUnitName;
	private double calories;
	private double fats;
	private double protiens;
	private double carbs;

	public int getEntryId() {
		return entryId;
	}

	public void setEntryId(int entryId) {
		this.entryId = entryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public String getQuantityUnitName() {
		return quantityUnitName;
	}

	public void setQuantityUnitName(String quantityUnitName) {
		this.quantityUnitName = quantityUnitName;
	}

	public double getCalories() {
		return calories;
	}

	public void setCalories(double calories) {
		this.calories = calories;
	}

	public double getFats() {
		return fats;
	}

	public void setFats(double fats) {
		this.fats = fats;
	}

	public double getProtiens() {
		return protiens;
	}

	public void setProtiens(double protiens) {
		this.protiens = protiens;
	}

	public double getCarbs() {
		return carbs;
	}

	public void setCarbs(double carbs) {
		this.carbs = carbs;
	}

}
