/*
 * Bean of one weight reading and its Date. ID and userID have setters only, so only the weight and
 * the date can be read back.
 */
package models;

import java.util.Date;

/**
 * One point of the user's weight history.
 */
public class WeightGraphItem {
	private String ID;
	private String userID;
	private double userWeight;
	private Date date;

	public void setID(String iD) {
		ID = iD;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public double getUserWeight() {
		return userWeight;
	}

	public void setUserWeight(double userWeight) {
		this.userWeight = userWeight;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

}
