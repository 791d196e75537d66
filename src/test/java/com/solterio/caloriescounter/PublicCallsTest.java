/*
 * Calls the public members of DbAdapter, DBManager, MyHttpConnector and CustomAlertDialog
 * directly, as an outside caller would. The DbAdapter tests cover profile, goal, settings,
 * activity and saved-food rows in the local database. The DBManager tests check a save-and-load
 * cycle, and that DbAdapter reads the profile DBManager wrote. The MyHttpConnector tests fetch
 * from the stub server, from a closed port, and from a socket that cuts the reply short. The
 * dialog test reads the context menu CustomAlertDialog builds.
 */
package com.solterio.caloriescounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The public calls nothing in the app calls yet (DbAdapter, DBManager, MyHttpConnector, CustomAlertDialog). */
public class PublicCallsTest extends AppTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** Runs MyHttpConnector as a caller would and returns what its delegate received. */
	private String download(String url, boolean foodFlag) {
		// A one-element array lets the anonymous delegate pass its output out. It stays null if
		// the delegate is never called.
		final String[] got = new String[1];
		MyHttpConnector conn = new MyHttpConnector(ctx);
		conn.foodFlag = foodFlag;
		conn.delegate = new AsyncResponse() {
			public void processFinish(String output) {
				got[0] = output;
			}
		};
		conn.openConnUrl(url);
		// The connector works through an AsyncTask, so flush is what lets it run and call the
		// delegate.
		flush();
		return got[0];
	}

	private String url(String call) {
		return "http://" + helpers.Common.ServerIP + "/CaloriesCounterService.svc/sCaloriesCounter/" + call;
	}

	@Test
	public void dbAdapterProfileGoalAndSettings() {
		DbAdapter db = new DbAdapter(ctx).open();
		db.userId = "7";
		// Against a fresh database, update and both loads return false because nothing is stored
		// yet.
		assertFalse(db.updateprofile());
		assertFalse(db.loadGoalTarget());
		assertFalse(db.loadSettings());

		db.name = "Sam";
		db.weight = "80";
		db.mobile = "0790000001";
		db.fblink = "http://facebook.com/sam";
		assertTrue(db.saveprofile());
		DbAdapter other = new DbAdapter(ctx).open();
		assertFalse(other.loadProfile("facebook.com/nobody"));
		assertTrue(other.loadProfile("http://facebook.com/sam"));
		assertEquals(Arrays.asList("7", "Sam", "80", "0790000001", "facebook.com/sam"),
				Arrays.asList(other.userId, other.name, other.weight, other.mobile, other.fblink));
		other.weight = "78";
		assertTrue(other.updateprofile());
		// An update made through the second adapter is visible through the first.
		assertTrue(db.loadProfile("facebook.com/sam"));
		assertEquals("78", db.weight);

		db.planDate = "01012026";
		db.targetWeight = "75";
		db.targetCal = "2000";
		assertTrue(db.savegoalTarget());
		assertTrue(other.loadGoalTarget());
		// A weekly rate never set reads back as -1.
		assertEquals(Arrays.asList("7", "01012026", "75", "-1", "2000"),
				Arrays.asList(other.userId, other.planDate, other.targetWeight, other.targetweaklyRate, other.targetCal));

		db.waterGlasses = 3;
		db.fats = 1.5;
		db.savesettings();
		db.waterGlasses = 5;
		// The second save replaces the first, so loading returns 5 glasses. Fats stay at 1.5
		// because the field was not changed.
		db.savesettings();
		assertTrue(other.loadSettings());
		assertEquals(5, other.waterGlasses);
		assertEquals(1.5, other.fats, 0);
	}

	@Test
	public void dbAdapterActivitiesAndMyFoods() {
		DbAdapter db = new DbAdapter(ctx).open();
		db.userId = "7";
		db.saveActivity("Running", "01012026", "30", "300");
		db.saveActivity("Walking", "01012026", "60", "200");
		Cursor all = db.loadActivities();
		assertEquals(2, all.getCount());
		// The returned cursor is read without moving it, so loadActivities leaves it on its first
		// row.
		long id = all.getLong(0);
		assertTrue(db.updateActivity(id, "Running", "02012026", "45", "450"));
		// An unknown row ID gives false, not an exception.
		assertFalse(db.updateActivity(999, "x", "x", "x", "x"));
		Cursor one = db.fetchActivity(id);
		assertEquals("45", one.getString(one.getColumnIndex("activityDuration")));
		assertEquals("450", one.getString(one.getColumnIndex("activityCal")));
		assertTrue(db.deleteActivity(id));
		assertFalse(db.deleteActivity(id));
		// After the first row is deleted, the remaining row's column 2 holds Walking.
		assertEquals("Walking", db.loadActivities().getString(2));

		db.saveMyFood(null, "1", "2", "true", "Breakfast");
		db.saveMyFood(null, "2", "1", "false", "Lunch");
		db.saveMyFood(null, "3", "1", "false", "Breakfast");
		// true with null reads favorites only: 1 row. false with a meal name filters by meal: 2
		// rows. The meal "0" reads all 3.
		assertEquals(1, db.loadMyFoods(true, null).getCount());
		assertEquals(2, db.loadMyFoods(false, "Breakfast").getCount());
		assertEquals(3, db.loadMyFoods(false, "0").getCount());
		Cursor lunch = db.loadMyFoods(false, "Lunch");
		long row = lunch.getLong(0);
		assertTrue(db.updateMyFood("" + row, "2", "3", "true", "Lunch"));
		assertFalse(db.updateMyFood("999", "2", "3", "true", "Lunch"));
		// The update marked the lunch row as a favorite, so there are now two favorites.
		assertEquals(2, db.loadMyFoods(true, null).getCount());
		assertTrue(db.deleteMyFood(row));
		assertFalse(db.deleteMyFood(row));
		assertEquals(2, db.loadMyFoods(false, "0").getCount());
	}

	@Test
	public void downloadFoodsThenParseAndSearch() throws Exception {
		JSONArray served = new JSONArray(call("GetAllItems?Start=0&End=200"));
		// With foodFlag set, the delegate gets DONE instead of the body, and the data is written
		// to a file in external storage.
		assertEquals("DONE", download(url("GetAllItems?Start=0&End=200"), true));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "foods50.dat").isFile());

		DbAdapter db = new DbAdapter(ctx).open();
		// Loads the downloaded file into the food table, so the food count then matches the served
		// array.
		db.JsonParser(ctx);
		Cursor foods = db.loadFoods();
		assertEquals(served.length(), foods.getCount());
		JSONObject first = served.getJSONObject(0);
		assertEquals(first.getString("Name"), db.loadFood(foods.getString(0)));
		Cursor cats = db.loadCats();
		assertEquals(new JSONArray(call("GetAllCategories")).length(), cats.getCount());
		Cursor fruits = db.loadCatItems(first.getString("CategoryID"));
		assertTrue(fruits.getCount() > 0 && fruits.getCount() < served.length());
		assertEquals(first.getString("CategoryName"), fruits.getString(fruits.getColumnIndex("CategoryName")));

		// Three letters from inside the first name, upper-cased, still find it, so the search
		// matches substrings regardless of case.
		Cursor found = db.SearchFoods(first.getString("Name").substring(1, 4).toUpperCase(), "Name");
		assertEquals(first.getString("Name"), found.getString(found.getColumnIndex("Name")));
		Cursor f = db.fetchFood(found.getLong(0));
		assertEquals(first.getString("Calories"), f.getString(f.getColumnIndex("Calories")));
		assertEquals(first.getString("QuantityUnitName"), f.getString(f.getColumnIndex("QuantityUnitName")));
		assertEquals(0, db.SearchFoods("zzz", "Name").getCount());
	}

	@Test
	public void httpConnectorDeliversBodyAndReportsNetwork() throws Exception {
		MyHttpConnector conn = new MyHttpConnector(ctx);
		// Robolectric's default network reports as connected. Once the active network is cleared,
		// the same connector reports false.
		assertTrue(conn.IsConnected());
		assertEquals(call("GetAllCategories"), download(url("GetAllCategories"), false));

		// An unreachable address yields this fixed message instead of a body.
		assertEquals("Unable to retrieve web page. URL may be invalid.", download("http://127.0.0.1:1/x", false));
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(conn.IsConnected());
	}

	@Test
	public void httpConnectorReportsABodyCutShort() throws Exception {
		final ServerSocket drop = new ServerSocket(0);
		// Accepts one connection, reads the request, sends a chunked header and one partial chunk,
		// then closes. The body therefore ends in the middle.
		new Thread() {
			public void run() {
				try (Socket s = drop.accept()) {
					s.getInputStream().read(new byte[4096]);
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\n[{\"ID\r\n".getBytes());
				} catch (IOException e) {
				}
			}
		}.start();
		// A body cut short yields the same message as an unreachable address.
		assertEquals("Unable to retrieve web page. URL may be invalid.", download("http://127.0.0.1:" + drop.getLocalPort() + "/x", false));
		drop.close();
	}

	@Test
	public void dbManagerSavesAndLoads() {
		DBManager m = new DBManager(ctx);
		// A new DBManager with nothing saved reports false for all three loads.
		assertFalse(m.loadProfile("x"));
		assertFalse(m.loadGoalTarget());
		assertFalse(m.loadActivities());

		m.userId = "7";
		m.name = "Sam";
		m.weight = "80";
		m.mobile = "0790000001";
		m.fblink = "http://facebook.com/sam";
		m.saveprofile();
		m.targetWeight = "75";
		m.targetCal = "2000";
		m.savegoalTarget();
		m.activityName = "Running";
		m.activityDate = "01012026";
		m.activityDuration = "30";
		m.activityCal = "300";
		m.saveActivity();

		DBManager n = new DBManager(ctx);
		assertTrue(n.loadProfile("facebook.com/sam"));
		assertEquals(Arrays.asList("7", "Sam", "80", "0790000001", "facebook.com/sam"),
				Arrays.asList(n.userId, n.name, n.weight, n.mobile, n.fblink));
		assertTrue(n.loadGoalTarget());
		assertEquals(Arrays.asList("75", "2000"), Arrays.asList(n.targetWeight, n.targetCal));
		assertTrue(n.loadActivities());
		// Each stored activity is a list of name, date, duration and calories, in that order.
		assertEquals(Arrays.asList("Running", "01012026", "30", "300"), n.activities.get(0));

		DbAdapter a = new DbAdapter(ctx).open();
		assertTrue(a.loadProfile("facebook.com/sam"));
		assertEquals("Sam", a.name);
	}

	@Test
	public void dbManagerLoadsTheAskedProfile() {
		DBManager m = new DBManager(ctx);
		m.userId = "7";
		// The first profile is saved without a link, then the second with one. Loading by that
		// link must return user 8.
		m.saveprofile();
		m.userId = "8";
		m.fblink = "http://facebook.com/kim";
		m.saveprofile();
		DBManager n = new DBManager(ctx);
		assertTrue(n.loadProfile("facebook.com/kim"));
		assertEquals("8", n.userId);
		assertFalse(n.loadProfile("facebook.com/nobody"));
	}

	@Test
	public void customAlertDialogContextMenu() {
		LoginActivity screen = open(LoginActivity.class);
		CustomAlertDialog d = new CustomAlertDialog.Builder(screen).create();
		TextView row = new TextView(screen);
		d.setView(row);
		d.show();
		d.registerForContextMenu(row);
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		// After registration, creating the row's context menu fills it with the dialog's two
		// items.
		row.createContextMenu(menu);
		assertEquals(2, menu.size());
		assertEquals(R.id.edit_activity, menu.getItem(0).getItemId());
		assertEquals(screen.getString(R.string.edit), menu.getItem(0).getTitle());
		assertEquals(R.id.delete_activity, menu.getItem(1).getItemId());
		assertEquals(screen.getString(R.string.delete), menu.getItem(1).getTitle());
		// Selecting delete reports that the item was handled.
		assertTrue(d.onContextItemSelected(menu.findItem(R.id.delete_activity)));

		// The Builder's chained setters carry title, message and positive button into the dialog
		// it creates.
		AlertDialog b = new CustomAlertDialog.Builder(screen).setTitle("Running").setMessage(R.string.delete)
				.setPositiveButton(R.string.edit, null).create();
		b.show();
		assertEquals("Running", shadowOf(b).getTitle());
		assertEquals(screen.getString(R.string.delete), shadowOf(b).getMessage());
		assertEquals(screen.getString(R.string.edit), b.getButton(AlertDialog.BUTTON_POSITIVE).getText());
	}
}
