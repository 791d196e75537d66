/*
 * Bean of one logged activity with two ids, activityId and the entry's own id. dur is an int and
 * calories a double, unlike ActivityModel's int calorie figures. The date stays a raw string:
 * nothing here parses or checks its form.
 */
package models;

/**
 * One activity the user did on a day (an activity detail); date is "ddMMyyyyHHmmss".
 */
public class UserActivity {
	private int activityId;
	private double calories;
	private String date;
	private int dur;
	private int id;
	private String nameActivity;

	public int getActivityId() {
		return activityId;
	}

	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

	public double getCalories() {
		return calories;
	}

	public void setCalories(double calories) {
		this.calories = calories;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getDur() {
		return dur;
	}

	public void setDur(int dur) {
		this.dur = dur;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNameActivity() {
		return nameActivity;
	}

	public void setNameActivity(String nameActivity) {
		this.nameActivity = nameActivity;
	}

}
