/*
 * Bean filled by FoodParser.parseItems from a food's ID, Name, QuantityUnitName, Calories, Fat,
 * Proteins and Carbohydrates fields. Calories are a whole number, while the other three values are
 * doubles. AppManager holds lists of these, either one category's foods or the catalogue, and the
 * lists grow a page at a time.
 */
package models;

/**
 * One food of the catalogue (or a custom item); nutrition values are per one unit.
 */
public class FoodItem {
	private int id;
	private String name;
	private String quantityUnitName;
	private int calories;
	private double fat;
	private double proteins;
	private double carbohydrates;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getQuantityUnitName() {
		return quantityUnitName;
	}

	public void setQuantityUnitName(String quantityUnitName) {
		this.quantityUnitName = quantityUnitName;
	}

	public int getCalories() {
		return calories;
	}

	public void setCalories(int calories) {
		this.calories = calories;
	}

	public double getFat() {
		return fat;
	}

	public void setFat(double fat) {
		this.fat = fat;
	}

	public double getProteins() {
		return proteins;
	}

	public void setProteins(double proteins) {
		this.proteins = proteins;
	}

	public double getCarbohydrates() {
		return carbohydrates;
	}

	public void setCarbohydrates(double carbohydrates) {
		this.carbohydrates = carbohydrates;
	}

}
