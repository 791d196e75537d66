/*
 * Drives the activity log and the add/edit activity screen through Robolectric against the stub
 * server. Each test checks what the screens show and what the server holds afterwards. Tests log
 * in through AppTest, open ActivityActivity or AddNewActivity, and move between screens with next,
 * which reopens whatever Intent the last screen started. Helpers read the log list, open the type
 * dialog, pick a type by its label and set a duration in the time picker. Each user step is
 * followed by a flush, so background tasks and the main looper settle before anything is asserted.
 */
package com.solterio.caloriescounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import helpers.Common;

import java.util.Arrays;
import java.util.TimeZone;

import manager.AppManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The activities log, adding, editing and deleting activities, custom activities. */
public class ActivitiesTest extends AppTest {
	/**
	 * Server ID of the logged-in user. The query strings in done() and in the direct server calls
	 * use it, so each test must set it before using them.
	 */
	int id;

	ActivityActivity log() throws Exception {
		id = login(true);
		return open(ActivityActivity.class);
	}

	/**
	 * Reads the user's entries on whatever date AppManager holds at the moment of the call, not a
	 * date fixed when the test started.
	 */
	JSONArray done() throws Exception {
		return new JSONArray(call("GetAllActivityDetails?UserID=" + id + "&Date=" + AppManager.getInstance().getCurrentDate()));
	}

	String[] rows(ActivityActivity a) {
		ListView l = (ListView) a.findViewById(R.id.activityviewlist);
		// A list with no adapter yet counts as zero rows, which is how an empty day is checked.
		String[] r = new String[l.getAdapter() == null ? 0 : l.getAdapter().getCount()];
		for (int i = 0; i < r.length; i++)
			r[i] = (String) l.getAdapter().getItem(i);
		return r;
	}

	/** Opens the type list and returns it (custom activities first, then predefined). */
	AlertDialog types(AddNewActivity a) {
		click(a, R.id.type);
		// Relies on the type list being the most recently shown dialog, so nothing may open
		// another dialog in between.
		return (AlertDialog) dialog();
	}

	String item(AlertDialog d, int i) {
		return (String) d.getListView().getAdapter().getItem(i);
	}

	void pick(AddNewActivity a, String name) {
		AlertDialog d = types(a);
		// The loop has no bound and stops only when the label is found, so an absent name leaves
		// getItem being asked for positions past the end of the list.
		for (int i = 0;; i++)
			if (item(d, i).equals(name)) {
				shadowOf(d).clickOnItem(i);
				flush();
				return;
			}
	}

	void time(AddNewActivity a, int h, int m) {
		click(a, R.id.duration);
		TimePickerDialog d = (TimePickerDialog) dialog();
		// updateTime only moves the picker. The positive button is what hands the chosen time to
		// the dialog's listener, which updates the screen.
		d.updateTime(h, m);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		flush();
	}

	@Test
	public void addActivityForMaleAndBrowseDates() throws Exception {
		ActivityActivity log = log();
		// The custom activity is created on the server after the log opens but before the add
		// screen opens, so the add screen's type list includes it at position 0.
		call("AddCustomActivity?UserID=" + id + "&Name=Hiking&Calories=300");
		assertEquals(0, rows(log).length);
		String today = text(log, R.id.editText1);
		click(log, R.id.addActivityButton);
		AddNewActivity add = next(log, AddNewActivity.class);
		AlertDialog d = types(add);
		assertEquals("Hiking", item(d, 0));
		assertEquals("Walking (5 km/h)", item(d, 1));
		d.dismiss();
		pick(add, "Running (10 km/h)");
		assertEquals("Running (10 km/h)", text(add, R.id.type));
		assertEquals("1 : 0", text(add, R.id.duration));
		assertEquals("720", text(add, R.id.actCalory));
		// Worked numbers: Running defaults to 1 : 0 and 720 calories, so 0 : 30 gives 720 × 30 /
		// 60 = 360.
		time(add, 0, 30); // a male user: half of the male column's 720
		assertEquals("0 : 30", text(add, R.id.duration));
		assertEquals("360", text(add, R.id.actCalory));
		click(add, R.id.savebutton);
		log = next(add, ActivityActivity.class);
		assertEquals("Running (10 km/h)", rows(log)[0]);
		JSONObject e = done().getJSONObject(0);
		// The server stores the duration in minutes, so the 0 : 30 picked above is saved as 30.
		assertEquals(30, e.getInt("Duration"));
		assertEquals(360, e.getInt("Calories"));

		// The next day has no entries. Going back with the left arrow must restore both the date
		// text and the single row.
		click(log, R.id.rightArrActivity);
		assertTrue(!today.equals(text(log, R.id.editText1)));
		assertEquals(0, rows(log).length);
		click(log, R.id.leftArrActivity);
		assertEquals(today, text(log, R.id.editText1));
		assertEquals(1, rows(log).length);
	}

	@Test
	public void editAndDeleteLoggedActivity() throws Exception {
		id = login(true);
		String date = AppManager.getInstance().getCurrentDate();
		// The entry is seeded on the server before the log opens, so the log loads it on creation.
		// The test expects the app to show this entry as Cycling.
		call("ManageActivityDetail?ActivityID=3&UserID=" + id + "&Date=" + date + "&Duration=30&Calories=280");
		ActivityActivity log = open(ActivityActivity.class);
		((ListView) log.findViewById(R.id.activityviewlist)).performItemClick(null, 0, 0);
		AddNewActivity edit = next(log, AddNewActivity.class);
		assertEquals("Cycling", text(edit, R.id.type));
		assertEquals("0 : 30", text(edit, R.id.duration));
		// Editing an existing entry shows the delete button.
		assertTrue(shown(edit, R.id.delbtn));
		time(edit, 1, 30);
		// Calories scale with time: 280 for 30 minutes becomes 280 × 90 / 30 = 840 for 1 : 30.
		assertEquals("840", text(edit, R.id.actCalory));
		click(edit, R.id.savebutton);
		log = next(edit, ActivityActivity.class);
		JSONObject e = done().getJSONObject(0);
		assertEquals(90, e.getInt("Duration"));
		assertEquals(840, e.getInt("Calories"));
		// Still one entry, so saving an edit updated the entry rather than adding a second one.
		assertEquals(1, done().length());

		((ListView) log.findViewById(R.id.activityviewlist)).performItemClick(null, 0, 0);
		edit = next(log, AddNewActivity.class);
		pick(edit, "Yoga"); // another type replaces the entry
		assertEquals("220", text(edit, R.id.actCalory));
		click(edit, R.id.savebutton);
		log = next(edit, ActivityActivity.class);
		assertEquals("[Yoga]", Arrays.toString(rows(log)));
		// The new type brings its own one-hour default, so the 90 minutes set earlier are not
		// kept.
		assertEquals(60, done().getJSONObject(0).getInt("Duration"));

		((ListView) log.findViewById(R.id.activityviewlist)).performItemClick(null, 0, 0);
		edit = next(log, AddNewActivity.class);
		click(edit, R.id.delbtn);
		log = next(edit, ActivityActivity.class);
		assertEquals(0, done().length());
		assertEquals(0, rows(log).length);
	}

	@Test
	public void emptyTypeAndPast24HoursAreRefused() throws Exception {
		id = login(true);
		// Seeds 1400 minutes for the day. One more hour of Yoga gives 1400 + 60 = 1460, which is
		// past the 1440 minutes in a day.
		call("ManageActivityDetail?ActivityID=1&UserID=" + id + "&Date=" + AppManager.getInstance().getCurrentDate()
				+ "&Duration=1400&Calories=10");
		// Opens the add screen straight from an Intent, without going through the log.
		AddNewActivity add = open(AddNewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				AddNewActivity.class).putExtra("isActivity", false));
		// Saving with no type picked is refused before anything is sent.
		click(add, R.id.savebutton);
		assertEquals(add.getString(R.string.ActivityError), toast());
		pick(add, "Yoga");
		click(add, R.id.savebutton);
		assertEquals(add.getString(R.string.Exceed24Error), toast());
		// The refusal neither leaves the screen nor stores anything, so the seeded entry stays the
		// only one.
		assertNull(shadowOf(add).getNextStartedActivity());
		assertEquals(1, done().length());
	}

	@Test
	public void shareGoesThroughFacebookThenList() throws Exception {
		ActivityActivity log = log();
		click(log, R.id.addActivityButton);
		final AddNewActivity add = next(log, AddNewActivity.class);
		// The time is set first on purpose, to show that picking a type afterwards overwrites it.
		time(add, 0, 50); // a type picked after the time brings its own duration and calories
		pick(add, "Swimming");
		((CheckBox) add.findViewById(R.id.checkbox_fb)).setChecked(true);
		click(add, R.id.savebutton);
		// The share path finishes on a plain thread, so the toast is polled for. The assertion
		// that follows fails with a message if the wait ran out.
		await(() -> add.getString(R.string.fbStr).equals(toast()));
		assertEquals(add.getString(R.string.fbStr), toast());
		next(add, ActivityActivity.class);
		assertEquals(500, done().getJSONObject(0).getInt("Calories"));
		// Confirms the type's own 60 minutes replaced the 50 set before it.
		assertEquals(60, done().getJSONObject(0).getInt("Duration"));
	}

	@Test
	public void customActivityAddEditDelete() throws Exception {
		ActivityActivity log = log();
		click(log, R.id.addActivityButton);
		AddNewActivity add = next(log, AddNewActivity.class);
		click(add, R.id.addcustomactivity);
		// Saving the custom screen returns to a new add screen, whose type list then starts with
		// the new item.
		AddCustomActivity custom = next(add, AddCustomActivity.class);
		type(custom, R.id.actName, "Rowing");
		type(custom, R.id.actCal, "450");
		click(custom, R.id.savebutton);
		add = next(custom, AddNewActivity.class);
		AlertDialog d = types(add);
		assertEquals("Rowing", item(d, 0));

		// The long-click listener is invoked directly on row 0. The menu it opens lists edit at 0
		// and delete at 1.
		d.getListView().getOnItemLongClickListener().onItemLongClick(d.getListView(), null, 0, 0);
		AlertDialog menu = (AlertDialog) dialog();
		assertEquals(add.getString(R.string.edit), menu.getListView().getAdapter().getItem(0));
		shadowOf(menu).clickOnItem(0);
		flush();
		custom = next(add, AddCustomActivity.class);
		assertEquals("Rowing", text(custom, R.id.actName));
		assertEquals("450", text(custom, R.id.actCal));
		type(custom, R.id.actName, "Rowing hard");
		type(custom, R.id.actCal, "600");
		click(custom, R.id.savebutton);
		add = next(custom, AddNewActivity.class);
		pick(add, "Rowing hard");
		assertEquals("600", text(add, R.id.actCalory));

		d = types(add);
		d.getListView().getOnItemLongClickListener().onItemLongClick(d.getListView(), null, 0, 0);
		shadowOf((AlertDialog) dialog()).clickOnItem(1);
		flush();
		// After delete, the server holds no custom activities and the list starts with the first
		// predefined type again.
		assertEquals("[]", call("GetCustomActivities?UserID=" + id));
		assertEquals("Walking (5 km/h)", item(types(add), 0));
	}

	@Test
	public void afternoonAddKeepsItsHour() throws Exception {
		id = login(true);
		AddNewActivity add = open(AddNewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				AddNewActivity.class).putExtra("isActivity", false));
		pick(add, "Yoga");
		// Hours to add to the current UTC hour to reach 15, brought into 0 to 23. For UTC hour 20:
		// -5 % 24 is -5, plus 24 is 19, and 19 % 24 is 19. Since 19 is over 12, the zone is GMT-5,
		// and 20 - 5 = 15.
		int off = ((15 - java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour()) % 24 + 24) % 24;
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (off > 12 ? "-" + (24 - off) : "+" + off)));
		try {
			click(add, R.id.savebutton); // about 15:00 on this clock
		} finally {
			// Restored even if the click throws, so later tests do not inherit the shifted zone.
			TimeZone.setDefault(zone);
		}
		String date = done().getJSONObject(0).getString("Date");
		// Characters 8 to 10 of the stored date are read as a number and must be at least 12. The
		// string itself is the failure message.
		assertTrue(date, Integer.parseInt(date.substring(8, 10)) >= 12);
	}

	@Test
	public void deleteAfterTypeChangeAndFailedSave() throws Exception {
		id = login(true);
		call("ManageActivityDetail?ActivityID=3&UserID=" + id + "&Date=" + AppManager.getInstance().getCurrentDate()
				+ "&Duration=30&Calories=280");
		ActivityActivity log = open(ActivityActivity.class);
		((ListView) log.findViewById(R.id.activityviewlist)).performItemClick(null, 0, 0);
		AddNewActivity edit = next(log, AddNewActivity.class);
		pick(edit, "Yoga");
		click(edit, R.id.delbtn);
		next(edit, ActivityActivity.class);
		// Deleting after changing the type still removes the original entry.
		assertEquals(0, done().length());

		AddNewActivity add = open(AddNewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				AddNewActivity.class).putExtra("isActivity", false));
		pick(add, "Yoga");
		// Only the app's address changes. The stub server keeps running and is still stopped after
		// the test.
		Common.ServerIP = "127.0.0.1:1"; // nothing answers
		click(add, R.id.savebutton);
		assertEquals(add.getString(R.string.networkerror), toast());
		// A failed save stays on the screen.
		assertNull(shadowOf(add).getNextStartedActivity());
	}
}
