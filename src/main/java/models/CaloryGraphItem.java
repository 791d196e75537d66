/*
 * Plain data holder for one graph point: calories burned and eaten as whole numbers, fat, protein
 * and carbohydrate amounts as doubles, and a month number, each stored and returned as given with
 * no checks.
 */
package models;

public class CaloryGraphItem {
	private int CaloriesBurned;
	private int CaloriesEaten;
	private double Fats;
	private double Proteins;
	private double Carbohydrates;
	/**
	 * No range is enforced, so any int is accepted as the month.
	 */
	private int Month;

	public int getMonth() {
		return Month;
	}

	public void setMonth(int month) {
		Month = month;
	}

	public int getCaloriesEaten() {
		return CaloriesEaten;
	}

	public void setCaloriesEaten(int caloriesEaten) {
		CaloriesEaten = caloriesEaten;
	}

	public int getCaloriesBurned() {
		return CaloriesBurned;
	}

	public void setCaloriesBurned(int caloriesBurned) {
		CaloriesBurned = caloriesBurned;
	}

	public double getFats() {
		return Fats;
	}

	public void setFats(double fats) {
		Fats = fats;
	}

	public double getProteins() {
		return Proteins;
	}

	public void setProteins(double proteins) {
		Proteins = proteins;
	}

	public double getCarbohydrates() {
		return Carbohydrates;
	}

	public void setCarbohydrates(double carbohydrates) {
		Carbohydrates = carbohydrates;
	}

}
