// Stands in for the app's server (the CaloriesCounterService calls), the video channel feed with its thumbnails and the banner plist feed, on this machine.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In memory. Records are JSONObjects; keys starting with "_" are internal (_u owner, _d day ddMMyyyy)
 * and never sent. Every new ID comes from one counter starting at 10000, so IDs never collide.
 */
public class StubServer implements HttpHandler {

	static final String SVC = "/CaloriesCounterService.svc/sCaloriesCounter/";
	final HttpServer server;
	final JSONObject seed;
	final List<JSONObject> foods, acts, sms, banners;
	final Map<Integer, JSONObject> users = new LinkedHashMap<>(), plans = new HashMap<>(), items = new LinkedHashMap<>(),
			entries = new LinkedHashMap<>(), details = new LinkedHashMap<>(), custActs = new LinkedHashMap<>();
	final Map<Integer, String> passwords = new HashMap<>();
	final Map<Integer, Set<Integer>> favs = new HashMap<>();
	final Map<String, Integer> water = new HashMap<>();
	final List<JSONObject> weights = new ArrayList<>();
	int seq = 10000;
	Map<String, String> q;
	String base;

	StubServer(int port) throws IOException, JSONException {
		try (InputStream in = StubServer.class.getResourceAsStream("catalogue.json")) {
			seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		foods = list(seed.getJSONArray("foods"));
		acts = list(seed.getJSONArray("activities"));
		sms = list(seed.getJSONArray("sms"));
		banners = list(seed.getJSONArray("banners"));
		for (JSONObject f : foods)
			for (JSONObject c : list(seed.getJSONArray("categories")))
				if (c.getInt("ID") == f.getInt("CategoryID"))
					f.put("CategoryName", c.getString("Name"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws InterruptedException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("stub server on 127.0.0.1:" + s.port());
		Thread.currentThread().join();
	}

	@Override
	public synchronized void handle(HttpExchange x) throws IOException {
		int code = 200;
		String path = x.getRequestURI().getPath(), type = "application/json; charset=utf-8", host = x.getRequestHeaders().getFirst("Host");
		Object r;
		base = "http://" + (host != null ? host : "127.0.0.1:" + port());
		try {
			q = query(x.getRequestURI().getRawQuery());
			if (path.startsWith(SVC)) {
				r = call(path.substring(SVC.length()));
			} else if (path.equals("/feeds/api/users/ExampleChannel/uploads")) {
				// Each entry here has only a title and a content link, and start-index and
				// max-results are not applied, so every seeded video is listed; the public video
				// feed this path copies pages by those two parameters and gives each entry many
				// more fields.
				JSONArray a = new JSONArray();
				for (JSONObject v : list(seed.getJSONArray("videos")))
					a.put(o("title", o("$t", v.getString("title")), "content", o("src", base + "/v/" + v.getString("id") + "?version=3")));
				r = o("feed", o("entry", a));
			} else if (path.equals("/Banners/Banners.plist")) {
				StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><array>");
				for (int i = 1; i <= banners.size(); i++)
					b.append("<dict><key>image</key><string>").append(base).append("/Banners/").append(i).append(".png</string><key>link</key><string>")
							.append(base).append("/about/").append(i).append("</string></dict>");
				r = b.append("</array></plist>\n");
				type = "text/xml; charset=utf-8";
			} else {
				r = null;
				JSONObject img = path.matches("/Banners/\\d{1,3}\\.png") ? banner(path.substring(9, path.length() - 4)) : null;
				for (JSONObject s : sms)
					if (path.equals("/sms/" + s.getString("Logo")))
						img = s;
				for (JSONObject v : list(seed.getJSONArray("videos")))
					if (path.equals("/vi/" + v.getString("id") + "/mqdefault.jpg"))
						img = v;
				if (img != null) {
					// Video thumbnails come back as one-colour PNGs even on the mqdefault.jpg
					// path, where the public thumbnail host sends a JPEG picture from the video.
					r = png(Integer.parseInt(img.getString("Color"), 16), img.has("Title") ? 320 : 48, img.has("Title") ? 80 : 48);
					type = "image/png";
				}
			}
			if (r == null) {
				code = 404;
				r = "Not found";
				type = "text/plain";
			}
		} catch (IllegalArgumentException e) {
			r = -1;
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			r = String.valueOf(e);
			type = "text/plain";
		}
		byte[] body = r instanceof byte[] ? (byte[]) r : String.valueOf(r).getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length);
		x.getResponseBody().write(body);
		x.close();
	}

	/** One service call; null for an unknown call. A missing or bad number parameter throws IllegalArgumentException (answered -1). */
	Object call(String c) throws Exception {
		switch (c) {
		case "Register": {
			String e = s("Email"), p = s("Password");
			if (e.isEmpty() || p.isEmpty() || user(e) != null)
				return -1;
			int id = seq++;
			users.put(id, o("ID", id, "Email", e, "Name", "", "Gender", false, "BirthDate", "", "Mobile", "", "Country", "", "Height", 0,
					"Weight", 0, "LifeStyleID", 0, "GotPlan", false));
			passwords.put(id, p);
			return id;
		}
		case "Login": {
			JSONObject u = user(s("Email"));
			return u == null ? -1 : passwords.get(u.getInt("ID")).equals(s("Password")) ? u : -2;
		}
		case "UpdateProfile": {
			JSONObject u = users.get(i("UserID"));
			if (u == null)
				return -1;
			int h = q.containsKey("Height") ? n("Height") : u.getInt("Height"), w = q.containsKey("Weight") ? n("Weight") : u.getInt("Weight");
			int life = q.containsKey("LifeStyleID") ? i("LifeStyleID") : u.getInt("LifeStyleID");
			Date when = q.containsKey("Date") ? date(q.get("Date")) : new Date();
			for (String k : new String[] { "Name", "BirthDate", "Mobile", "Country" })
				if (q.containsKey(k))
					u.put(k, q.get(k));
			if (q.containsKey("Gender"))
				u.put("Gender", Boolean.parseBoolean(q.get("Gender")));
			if (w != u.getInt("Weight"))
				weights.add(o("ID", String.valueOf(seq++), "UserID", String.valueOf(u.getInt("ID")), "UserWeight", w, "Date",
						new SimpleDateFormat("ddMMyyyy,hh:mm:ss aa", Locale.ENGLISH).format(when), "_t", when.getTime()));
			return u.put("Height", h).put("Weight", w).put("LifeStyleID", life);
		}
		case "SetPlan": {
			JSONObject u = users.get(i("UserID"));
			SimpleDateFormat utc = format("ddMMyyyy");
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			JSONObject p = o("PlanDate", day("PlanDate"), "TargetDate", "/Date(" + utc.parse(day("TargetDate")).getTime() + "-0000)/",
					"TargetWeight", n("TargetWeight"), "TargetWeeklyRate", n("TargetWeeklyRate"), "TargetCalories", n("TargetCalories"));
			if (u == null)
				return false;
			plans.put(u.getInt("ID"), p);
			u.put("GotPlan", true);
			return true;
		}
		case "GetCurrentPlan": {
			JSONObject p = plans.get(i("UserID"));
			return p == null ? JSONObject.NULL : p;
		}
		case "GetSummaryHistory": {
			int u = i("UserID");
			String d = day("Date");
			double[] t = new double[5];
			for (JSONObject e : mine(entries, u, d))
				add(t, e);
			for (JSONObject a : mine(details, u, d))
				add(t, a);
			JSONObject p = plans.get(u);
			return o("TotalCalories", round(t[0]), "TotalFat", round(t[1]), "TotalProtiens", round(t[2]), "TotalCarbohydrates", round(t[3]),
					"TotalActivityCalories", round(t[4]), "TotalWater", cups(u, d, 0), "TargetCalories", p == null ? 0 : p.getInt("TargetCalories"));
		}
		case "GetAllActivities":
			return new JSONArray(acts);
		case "GetCustomActivities": {
			JSONArray a = new JSONArray();
			for (JSONObject t : mine(custActs, i("UserID"), null))
				if (!t.has("_off"))
					a.put(pub(t));
			return a;
		}
		case "AddCustomActivity": {
			int u = i("UserID"), cal = n("Calories"), id = seq;
			if (s("Name").isEmpty())
				return -1;
			custActs.put(seq++, o("ID", id, "Name", s("Name"), "Duration", 60, "CaloriesForMales", cal, "CaloriesForFemales", cal, "_u", u));
			return id;
		}
		case "EditCustomActivity": {
			JSONObject t = activity(i("ActivityID"));
			int cal = n("Calories");
			if (t == null || !t.has("_u") || s("Name").isEmpty())
				return false;
			t.put("Name", s("Name")).put("CaloriesForMales", cal).put("CaloriesForFemales", cal);
			return true;
		}
		case "DeactivateCustomActivity": {
			JSONObject t = activity(i("ActivityID"));
			if (t == null || !t.has("_u"))
				return false;
			t.put("_off", true);
			return true;
		}
		case "GetAllActivityDetails":
			return pub(mine(details, i("UserID"), day("Date")));
		case "ManageActivityDetail": {
			int dur = n("Duration");
			double cal = d("Calories");
			if (dur < 0)
				return -1;
			if (q.containsKey("ActivityDetailID")) {
				JSONObject a = details.get(i("ActivityDetailID"));
				if (a == null)
					return -1;
				if (minutes(a.getInt("_u"), a.getString("_d")) - a.getInt("Duration") + dur > 1440)
					return -20;
				a.put("Duration", dur).put("Calories", cal);
				return 1;
			}
			int u = i("UserID"), id = seq;
			String d = day("Date");
			JSONObject t = activity(i("ActivityID"));
			if (t == null)
				return -1;
			if (minutes(u, d) + dur > 1440)
				return -20;
			details.put(seq++, o("ID", id, "ActivityID", t.getInt("ID"), "Name", t.getString("Name"), "Duration", dur, "Calories", cal,
					"Date", format("ddMMyyyyHHmmss").format(date(s("Date"))), "_u", u, "_d", d));
			return id;
		}
		case "RemoveActivityDetail":
			return details.remove(i("ActivityDetailID")) == null ? 0 : 1;
		case "GetAllCategories":
			return seed.getJSONArray("categories");
		case "GetAllItems":
			return slice(foods);
		case "GetAllMealsAndItemsByCategory":
			return slice(category(i("CategoryID")));
		case "GetFoodItemsAndMealsCount":
			return category(i("CategoryID")).size();
		case "SearchItems": {
			String w = s("Word").toLowerCase(Locale.ROOT);
			JSONArray a = new JSONArray();
			for (JSONObject f : foodsOf(q.containsKey("UserID") ? i("UserID") : 0))
				if (f.getString("Name").toLowerCase(Locale.ROOT).contains(w))
					a.put(pub(f));
			return a;
		}
		case "GetFavourites": {
			JSONArray a = new JSONArray();
			int u = i("UserID");
			for (int id : fav(u))
				for (JSONObject f : foodsOf(u))
					if (f.getInt("ID") == id)
						a.put(pub(f));
			return a;
		}
		case "AddItemToFavourite":
		case "RemoveItemFromFavourite":
		case "AddMealToFavourite":
		case "RemoveMealFromFavourite": {
			boolean meal = c.contains("Meal");
			int id = i(meal ? "MealID" : "ItemID");
			Set<Integer> f = fav(i("UserID"));
			if (meal && entries.containsKey(id))
				id = entries.get(id).getInt("ItemID");
			if (c.startsWith("Add"))
				f.add(id);
			else
				f.remove(id);
			return 1;
		}
		case "GetCustomItems":
			return pub(mine(items, i("UserID"), null));
		case "AddCustomItem": {
			int u = i("UserID"), id = seq;
			JSONObject f = o("ID", id, "Name", s("Name"), "QuantityUnitName", "serving", "Calories", n("Calories"), "Fat", d("Fat"),
					"Proteins", d("Proteins"), "Carbohydrates", d("Carbohydrates"), "CategoryID", 0, "CategoryName", "Custom", "_u", u);
			if (s("Name").isEmpty())
				return -1;
			items.put(seq++, f);
			return id;
		}
		case "EatItem": {
			int u = i("UserID"), type = i("FoodTypeID"), item = i("ItemID"), id = seq;
			double qty = d("Quantity");
			String d = day("Date");
			if (type < 1 || type > 4 || qty <= 0)
				return -1;
			for (JSONObject f : foodsOf(u))
				if (f.getInt("ID") == item) {
					entries.put(seq++, o("EntryID", id, "FoodTypeID", type, "ItemID", item, "Name", f.get("Name"), "Quantity", qty,
							"QuantityUnitName", f.get("QuantityUnitName"), "Calories", f.get("Calories"), "Fat", f.get("Fat"),
							"Proteins", f.get("Proteins"), "Carbohydrates", f.get("Carbohydrates"), "_u", u, "_d", d));
					return id;
				}
			return -1;
		}
		case "GetUserMeals":
			return pub(mine(entries, i("UserID"), day("Date")));
		case "ChangeItemQuantity": {
			JSONObject e = entries.get(i("UserItemEntry"));
			double qty = d("Quantity");
			if (e == null)
				return -10;
			if (qty <= 0)
				return -1;
			e.put("Quantity", qty);
			return 1;
		}
		case "DeleteItem":
			return entries.remove(i("UserItemEntry")) == null ? 0 : 1;
		case "DrinkWaterCups":
			return cups(i("UserID"), day("Date"), 1);
		case "UndoDrinkWaterCups":
			return cups(i("UserID"), day("Date"), -1);
		case "GetWaterCups":
			return cups(i("UserID"), day("Date"), 0);
		case "WeightsHistory": {
			List<JSONObject> l = new ArrayList<>();
			String u = String.valueOf(i("UserID"));
			for (JSONObject w : weights)
				if (w.getString("UserID").equals(u))
					l.add(w);
			l.sort((a, b) -> Long.compare(a.optLong("_t"), b.optLong("_t")));
			return pub(l);
		}
		case "EatenBurnedHistory": {
			int u = i("UserID");
			TreeMap<Integer, double[]> m = new TreeMap<>();
			List<JSONObject> l = mine(entries, u, null);
			l.addAll(mine(details, u, null));
			for (JSONObject e : l)
				add(m.computeIfAbsent(Integer.parseInt(e.optString("_d").substring(2, 4)), k -> new double[5]), e);
			JSONArray a = new JSONArray();
			for (Map.Entry<Integer, double[]> e : m.entrySet()) {
				double[] t = e.getValue();
				a.put(o("Month", e.getKey(), "CaloriesEaten", round(t[0]), "CaloriesBurned", round(t[4]), "Fats", cents(t[1]),
						"Proteins", cents(t[2]), "Carbohydrates", cents(t[3])));
			}
			return a;
		}
		case "GetSMSServices": {
			String country = s("Country");
			boolean all = country.isEmpty() || country.equals("null");
			JSONArray a = new JSONArray();
			for (JSONObject s : sms) {
				boolean in = all || !s.has("Countries");
				for (int k = 0; !in && k < s.getJSONArray("Countries").length(); k++)
					in = s.getJSONArray("Countries").getString(k).equalsIgnoreCase(country);
				if (in)
					a.put(o("Name", s.get("Name"), "Code", s.get("Code"), "Key", s.get("Key"), "Logo", base + "/sms/" + s.getString("Logo")));
			}
			return a;
		}
		}
		return null;
	}

	// ---- parameters

	static Map<String, String> query(String raw) {
		Map<String, String> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		if (raw != null)
			for (String p : raw.split("&")) {
				int e = p.indexOf('=');
				if (e > 0)
					m.put(URLDecoder.decode(p.substring(0, e), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(e + 1), StandardCharsets.UTF_8));
			}
		return m;
	}

	String s(String k) {
		String v = q.get(k);
		return v == null ? "" : v.trim();
	}

	int i(String k) {
		return Integer.parseInt(s(k));
	}

	double d(String k) {
		double v = Double.parseDouble(s(k));
		if (Double.isNaN(v) || Double.isInfinite(v))
			throw new NumberFormatException(k);
		return v;
	}

	/** A whole number that may come typed with decimals. */
	int n(String k) {
		return (int) Math.round(d(k));
	}

	static SimpleDateFormat format(String f) {
		SimpleDateFormat s = new SimpleDateFormat(f, Locale.ENGLISH);
		s.setLenient(false);
		return s;
	}

	/** ddMMyyyy optionally followed by HHmmss. */
	static Date date(String v) {
		try {
			if (v.matches("\\d{8}(\\d{6})?"))
				return format("ddMMyyyyHHmmss").parse((v + "000000").substring(0, 14));
		} catch (ParseException e) {
		}
		throw new IllegalArgumentException("bad date " + v);
	}

	/** The day (first 8 digits) of a date parameter. */
	String day(String k) {
		return format("ddMMyyyy").format(date(s(k)));
	}

	// ---- records

	static JSONObject o(Object... kv) throws JSONException {
		JSONObject r = new JSONObject();
		for (int k = 0; k < kv.length; k += 2)
			r.put((String) kv[k], kv[k + 1]);
		return r;
	}

	static List<JSONObject> list(JSONArray a) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		for (int k = 0; k < a.length(); k++)
			l.add(a.getJSONObject(k));
		return l;
	}

	/** The record without its internal keys. */
	static JSONObject pub(JSONObject r) throws JSONException {
		JSONObject p = new JSONObject();
		for (Iterator<String> it = r.keys(); it.hasNext();) {
			String k = it.next();
			if (!k.startsWith("_"))
				p.put(k, r.get(k));
		}
		return p;
	}

	static JSONArray pub(List<JSONObject> l) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject r : l)
			a.put(pub(r));
		return a;
	}

	/** The user's records, of one day when day is not null. */
	static List<JSONObject> mine(Map<Integer, JSONObject> m, int u, String day) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject r : m.values())
			if (r.optInt("_u") == u && (day == null || day.equals(r.optString("_d"))))
				l.add(r);
		return l;
	}

	JSONObject user(String email) throws JSONException {
		for (JSONObject u : users.values())
			if (u.getString("Email").equalsIgnoreCase(email))
				return u;
		return null;
	}

	/** A predefined activity or an active custom one. */
	JSONObject activity(int id) throws JSONException {
		for (JSONObject a : acts)
			if (a.getInt("ID") == id)
				return a;
		JSONObject c = custActs.get(id);
		return c == null || c.has("_off") ? null : c;
	}

	int minutes(int u, String day) throws JSONException {
		int m = 0;
		for (JSONObject a : mine(details, u, day))
			m += a.getInt("Duration");
		return m;
	}

	List<JSONObject> category(int id) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject f : foods)
			if (f.getInt("CategoryID") == id)
				l.add(f);
		return l;
	}

	JSONArray slice(List<JSONObject> l) throws JSONException {
		int end = Math.min(l.size(), i("End")), start = Math.min(Math.max(0, i("Start")), Math.max(end, 0));
		return pub(l.subList(start, Math.max(start, end)));
	}

	List<JSONObject> foodsOf(int u) {
		List<JSONObject> l = new ArrayList<>(foods);
		l.addAll(mine(items, u, null));
		return l;
	}

	Set<Integer> fav(int u) {
		return favs.computeIfAbsent(u, k -> new LinkedHashSet<>());
	}

	JSONObject banner(String n) {
		int k = Integer.parseInt(n);
		return k >= 1 && k <= banners.size() ? banners.get(k - 1) : null;
	}

	int cups(int u, String day, int change) {
		int c = Math.max(0, Math.min(10, water.getOrDefault(u + "/" + day, 0) + change));
		water.put(u + "/" + day, c);
		return c;
	}

	/** Adds a meal entry (per-unit values x quantity) or an activity detail to t: calories, fat, proteins, carbohydrates, burned. */
	static void add(double[] t, JSONObject r) {
		if (r.has("EntryID")) {
			double n = r.optDouble("Quantity");
			t[0] += n * r.optDouble("Calories");
			t[1] += n * r.optDouble("Fat");
			t[2] += n * r.optDouble("Proteins");
			t[3] += n * r.optDouble("Carbohydrates");
		} else
			t[4] += r.optDouble("Calories");
	}

	static int round(double v) {
		return (int) Math.round(v);
	}

	static double cents(double v) {
		return Math.round(v * 100) / 100.0;
	}

	/** A w x h PNG of one colour. */
	static byte[] png(int rgb, int w, int h) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream(), z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw.toByteArray());
		}
		DataOutputStream o = new DataOutputStream(out);
		o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream i = new DataOutputStream(ihdr);
		i.writeInt(w);
		i.writeInt(h);
		i.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(o, "IHDR", ihdr.toByteArray());
		chunk(o, "IDAT", z.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		o.writeInt(data.length);
		o.writeBytes(type);
		o.write(data);
		o.writeInt((int) crc.getValue());
	}
}
