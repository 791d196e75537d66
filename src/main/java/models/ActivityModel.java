/*
 * Bean filled by ActivitiesParser from the server's ID, Name, Duration, CaloriesForMales and
 * CaloriesForFemales fields, all but the name as ints. It keeps two calorie figures for the same
 * duration, one per sex. Unset numbers stay 0 and the name stays null.
 */
package models;

/**
 * An activity type (predefined or custom): calories burned in duration minutes.
 */
public class ActivityModel {
	private int id;
	private String name;
	private int duration;
	private int caloriesForMales;
	private int caloriesForFemales;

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

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getCaloriesForMales() {
		return caloriesForMales;
	}

	public void setCaloriesForMales(int caloriesForMales) {
		this.caloriesForMales = caloriesForMales;
	}

	public int getCaloriesForFemales() {
		return caloriesForFemales;
	}

	public void setCaloriesForFemales(int caloriesForFemales) {
		this.caloriesForFemales = caloriesForFemales;
	}

}
