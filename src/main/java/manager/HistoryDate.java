/*
 * Moves the app's current day forward or back and keeps a display string for it. The day lives in
 * AppManager as a ddMMyyyy string. incrementDate and decrementDate parse it, shift it by one day,
 * store it back through setCurrentDate and save the same day formatted as "dd MMM yyyy" in
 * current. setIt only reformats the stored day.
 */
package manager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class HistoryDate {

	public static HistoryDate instance;
	public static int i = 1;

	public static HistoryDate getInstance() {
		if (instance == null)
			instance = new HistoryDate();
		return instance;
	}

	/**
	 * Created when the class loads; getDate formats whatever time it holds as ddMMyyyy.
	 */
	public static Calendar calendar = Calendar.getInstance();
	SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy");

	public String getDate() {
		Date newDate = calendar.getTime();
		String date = dateFormat.format(newDate);
		return date;
	}

	private String current;

	public void setIt() {
		appManager = AppManager.getInstance();
		Calendar cal = GregorianCalendar.getInstance();
		String str_date = appManager.getCurrentDate();
		SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy");
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
		Date date = null;
		try {
			date = format.parse(str_date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		cal.setTime(date);
		// Adding zero days leaves the parsed day unchanged, so current becomes the stored day in
		// the longer pattern.
		cal.add(Calendar.DAY_OF_YEAR, 0);
		Date newDate = cal.getTime();
		String d = formatter.format(newDate);
		setCurrent(d);
	}

	AppManager appManager;

	public void incrementDate() {
		appManager = AppManager.getInstance();
		Calendar cal = GregorianCalendar.getInstance();
		String str_date = appManager.getCurrentDate();
		SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy");
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
		Date date = null;
		try {
			date = format.parse(str_date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		cal.setTime(date);
		// Calendar rolls over month and year limits, so the last day of a month becomes the first
		// day of the next.
		cal.add(Calendar.DAY_OF_YEAR, 1);
		Date newDate = cal.getTime();
		// If AppManager's first flag is set, this call runs setIt, which already sets current to
		// the new day; the next lines then set the same value again.
		appManager.setCurrentDate(format.format(newDate));
		String d = formatter.format(newDate);
		setCurrent(d);
	}

	public void decrementDate() {
		appManager = AppManager.getInstance();
		Calendar cal = GregorianCalendar.getInstance();
		String str_date = appManager.getCurrentDate();
		SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy");
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
		Date date = null;
		try {
			date = format.parse(str_date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		cal.setTime(date);
		// Subtracting one day from the first day of a year moves to the last day of the previous
		// year.
		cal.add(Calendar.DAY_OF_YEAR, -1);
		Date newDate = cal.getTime();
		appManager.setCurrentDate(format.format(newDate));
		String d = formatter.format(newDate);
		setCurrent(d);
	}

	public String getCurrent() {
		return current;
	}

	public void setCurrent(String current) {
		this.current = current;
	}

}
