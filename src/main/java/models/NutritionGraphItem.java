/*
 * Plain data holder for one nutrition graph entry: an ID, a month, consumed and goal values,
 * calories, fat, protein and carbohydrate amounts, water, activity and a user ID. Each setter
 * stores its argument unchanged and each getter returns it, with no validation or derived values.
 */
package models;

public class NutritionGraphItem {

	private int ID;
	private int Month;
	private int Consumed;
	private int DayGoal;
	private int Calories;
	private double Fat;
	private double Proteins;
	private double Carbohydrates;
	private int Water;
	private int Activity;
	/**
	 * Held as a double while ID is an int, so callers pass and read the user ID as a double.
	 */
	private double UserID;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public int getMonth() {
		return Month;
	}

	public void setMonth(int month) {
		Month = month;
	}

	public int getConsumed() {
		return Consumed;
	}

	public void setConsumed(int consumed) {
		Consumed = consumed;
	}

	public int getDayGoal() {
		return DayGoal;
	}

	public void setDayGoal(int dayGoal) {
		DayGoal = dayGoal;
	}

	public int getCalories() {
		return Calories;
	}

	public void setCalories(int calories) {
		Calories = calories;
	}

	public double getFat() {
		return Fat;
	}

	public void setFat(double fat) {
		Fat = fat;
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

	public int getWater() {
		return Water;
	}

	public void setWater(int water) {
		Water = water;
	}

	public int getActivity() {
		return Activity;
	}

	public void setActivity(int activity) {
		Activity = activity;
	}

	public double getUserID() {
		return UserID;
	}

	public void setUserID(double userID) {
		UserID = userID;
	}

}
