package com.solterio.caloriescounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import controllers.ActivitiesParser;
import controllers.FoodParser;
import controllers.MealParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import manager.AppManager;
import models.FoodItem;
import models.Mealitem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The stub server's rules and what one call stores for the others, through the calls the app makes. */
public class ServerRulesTest extends AppTest {

	private String today() {
		return AppManager.getInstance().getCurrentDate();
	}

	private JSONObject summary(int id) throws Exception {
		return new JSONObject(call("GetSummaryHistory?UserID=" + id + "&Date=" + today()));
	}

	@Test
	public void accountRulesAndPlanLinks() throws Exception {
		assertTrue(Integer.parseInt(call("Register?Email=new@b.c&Password=pw")) > 0);
		assertEquals("-1", call("Register?Email=New@B.c&Password=other"));
		assertEquals("-1", call("Login?Email=nobody@b.c&Password=pw"));
		assertEquals("-2", call("Login?Email=new@b.c&Password=PW"));
		JSONObject fresh = new JSONObject(call("Login?Email=new@b.c&Password=pw"));
		assertEquals(false, fresh.getBoolean("GotPlan"));
		assertTrue(!fresh.has("Password"));

		// a plan: the user's GotPlan, GetCurrentPlan (TargetDate read as SetGoalActivity reads it), the day's target
		int id = Integer.parseInt(call("Register?Email=p@b.c&Password=pw"));
		assertEquals("null", call("GetCurrentPlan?UserID=" + id));
		assertEquals("true", call("SetPlan?UserID=" + id + "&PlanDate=" + today()
				+ "&TargetDate=15062027&TargetWeight=70&TargetWeeklyRate=500&TargetCalories=1800.6"));
		assertTrue(new JSONObject(call("Login?Email=p@b.c&Password=pw")).getBoolean("GotPlan"));
		JSONObject plan = new JSONObject(call("GetCurrentPlan?UserID=" + id));
		String t = plan.getString("TargetDate");
		assertTrue(t, t.matches("/Date\\(\\d+-0000\\)/"));
		String q = t.replaceAll("/", "").replaceAll("Date", "");
		long ms = Long.parseLong(q.substring(q.indexOf("(") + 1, q.indexOf("-")));
		SimpleDateFormat utc = new SimpleDateFormat("dd/MM/yyyy");
		utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		assertEquals("15/06/2027", utc.format(new Date(ms)));
		assertEquals(70, plan.getInt("TargetWeight"));
		assertEquals(1801, summary(id).getInt("TargetCalories"));
	}

	@Test
	public void profileWeightShowsInWeightsHistoryOldestFirst() throws Exception {
		int id = login(false); // weight 80 dated today
		call("UpdateProfile?UserID=" + id + "&Weight=78&Date=01012020");
		call("UpdateProfile?UserID=" + id + "&Weight=78&Date=01012021"); // unchanged: no new point
		JSONArray w = new JSONArray(call("WeightsHistory?UserID=" + id));
		assertEquals(2, w.length());
		SimpleDateFormat chart = new SimpleDateFormat("ddMMyyyy,hh:mm:ss aa", Locale.ENGLISH); // as ChartActivity
		assertEquals(78, w.getJSONObject(0).getDouble("UserWeight"), 0);
		assertEquals("01012020", new SimpleDateFormat("ddMMyyyy").format(chart.parse(w.getJSONObject(0).getString("Date"))));
		assertEquals(80, w.getJSONObject(1).getDouble("UserWeight"), 0);
		assertEquals(today(), new SimpleDateFormat("ddMMyyyy").format(chart.parse(w.getJSONObject(1).getString("Date"))));
		assertEquals(String.valueOf(id), w.getJSONObject(1).getString("UserID"));
	}

	@Test
	public void eatingRulesAndLinks() throws Exception {
		int id = login(false);
		String eat = "EatItem?UserID=" + id + "&FoodTypeID=2&Quantity=2&Date=" + today() + "093000&ItemID=";
		assertEquals("-1", call(eat + "999"));
		int entry = Integer.parseInt(call(eat + "1")); // Apple: 95 kcal, 0.3 fat, 0.5 proteins, 25 carbs per unit
		assertTrue(entry > 0);
		new MealParser(id, today());
		ArrayList<Mealitem> lunch = AppManager.getInstance().getLunchItems();
		assertEquals(0, AppManager.getInstance().getBreakfastItems().size());
		assertEquals(1, lunch.size());
		assertEquals(entry, lunch.get(0).getEntryId());
		assertEquals("Apple", lunch.get(0).getName());
		assertEquals(2, lunch.get(0).getQuantity(), 0);
		assertEquals(95, lunch.get(0).getCalories(), 0);

		assertEquals("-10", call("ChangeItemQuantity?UserItemEntry=" + (entry + 1) + "&Quantity=3"));
		assertEquals("1", call("ChangeItemQuantity?UserItemEntry=" + entry + "&Quantity=3"));
		JSONObject s = summary(id);
		assertEquals(285, s.getInt("TotalCalories"));
		assertEquals(75, s.getInt("TotalCarbohydrates"));
		JSONObject month = new JSONArray(call("EatenBurnedHistory?UserID=" + id)).getJSONObject(0);
		assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, month.getInt("Month"));
		assertEquals(285, month.getInt("CaloriesEaten"));
		assertEquals(1.5, month.getDouble("Proteins"), 0.001);
	}

	@Test
	public void searchMatchesPartOfNameAnyCase() throws Exception {
		int id = login(false);
		call("AddCustomItem?UserID=" + id + "&Name=" + Uri.encode("Home orange cake") + "&Calories=300&Fat=10&Carbohydrates=40&Proteins=5");
		ArrayList<FoodItem> found = FoodParser.parseItems(call("SearchItems?Word=" + Uri.encode("oRANG") + "&UserID=" + id));
		ArrayList<String> names = new ArrayList<String>();
		for (FoodItem f : found)
			names.add(f.getName());
		assertEquals("[Orange, Orange Juice, Home orange cake]", names.toString());
		assertEquals("[]", call("SearchItems?Word=" + Uri.encode("cake x") + "&UserID=" + id));
	}

	@Test
	public void activityDayStaysWithin24HoursAndLinks() throws Exception {
		int id = login(false);
		new ActivitiesParser(null).getPredefinedActivities();
		int walk = AppManager.getInstance().getActivities().get(0).getId();
		String add = "ManageActivityDetail?ActivityID=" + walk + "&UserID=" + id + "&Date=" + today() + "101010&Calories=280&Duration=";
		int first = Integer.parseInt(call(add + "600"));
		assertTrue(first > 0);
		assertTrue(Integer.parseInt(call(add + "840")) > 0); // exactly 24 h
		assertEquals("-20", call(add + "1"));
		String update = "ManageActivityDetail?ActivityDetailID=" + first + "&Calories=300&Duration=";
		assertEquals("-20", call(update + "601"));
		assertEquals("1", call(update + "300"));
		JSONArray day = new JSONArray(call("GetAllActivityDetails?UserID=" + id + "&Date=" + today()));
		assertEquals(2, day.length());
		assertEquals(300, day.getJSONObject(0).getInt("Duration"));
		assertEquals(walk, day.getJSONObject(0).getInt("ActivityID"));
		assertEquals(today() + "101010", day.getJSONObject(0).getString("Date"));
		assertEquals(580, summary(id).getInt("TotalActivityCalories"));
	}

	@Test
	public void waterCupsStayWithin0To10() throws Exception {
		int id = login(false);
		String q = "WaterCups?UserID=" + id + "&Date=" + today();
		assertEquals("0", call("UndoDrink" + q));
		for (int i = 1; i <= 10; i++)
			assertEquals(String.valueOf(i), call("Drink" + q));
		assertEquals("10", call("Drink" + q));
		assertEquals("9", call("UndoDrink" + q));
		assertEquals("9", call("Get" + q));
		assertEquals(9, summary(id).getInt("TotalWater"));
		// the app formats its dates in its language: Arabic digits name the same day
		String arabic = new SimpleDateFormat("ddMMyyyy", new Locale("ar")).format(new Date());
		assertTrue(!arabic.equals(today()));
		assertEquals("9", call("GetWaterCups?UserID=" + id + "&Date=" + arabic));
	}

	private static Object fresh(String field) throws Exception {
		final byte[] b = ServerRulesTest.class.getClassLoader().getResourceAsStream("helpers/Common.class").readAllBytes();
		return new ClassLoader(ServerRulesTest.class.getClassLoader()) {
			Class<?> load() {
				return defineClass("helpers.Common", b, 0, b.length);
			}
		}.load().getField(field).get(null);
	}

	@Test
	public void settingsPointAtThisServer() throws Exception {
		System.clearProperty("caloriescounter.server");
		assertEquals("127.0.0.1:8089", fresh("ServerIP"));
		assertEquals("http://127.0.0.1:8089/Banners/Banners.plist", fresh("BannersURL"));
		System.setProperty("caloriescounter.server", "localhost:9000");
		try {
			assertEquals("localhost:9000", fresh("ServerIP"));
			assertEquals("http://localhost:9000/feeds/api/users/ExampleChannel/uploads?v=2&alt=json&start-index=1&max-results=50",
					fresh("VideosFeedURL"));
		} finally {
			System.clearProperty("caloriescounter.server");
		}
	}
}
