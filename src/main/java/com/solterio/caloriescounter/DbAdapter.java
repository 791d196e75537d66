/*
 * Manages the app's SQLite database "caloriesdb" through a SQLiteOpenHelper. It covers the
 * profile, the goal target, logged activities, a food catalogue, the user's chosen foods and daily
 * settings. After the constructor, open() must be called to obtain the writable database that
 * every other method uses, and close() releases it. Profile, goal and settings values travel
 * through public fields: callers set them before a save and read them after a load. Activity and
 * food methods take arguments and mostly return Cursors already moved to the first row, which the
 * caller then owns and must close. JsonParser fills the food catalogue from a JSON file on
 * external storage.
 */
package com.solterio.caloriescounter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;
import android.widget.TableRow;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbAdapter 
{
	//Table Names
	private static final String profileTable="profile";
	private static final String goalTargetTable="goalTarget";
	/**
	 * Names the "activity" table created by DatabaseHelper with an _id key, which the delete,
	 * fetch and update methods match on.
	 */
	private static final String activitiesTable="activity";
	private static final String foodsTable="foods";

	
  //Table Fields
  //Profile
  public String userId="";
  public String email="";
  public String password="";
  public String name="";
  public String gender="";
  public String birthdate="";
  public String mobile="";
  public String lifestyle="";
  public String height="";
  public String weight="";
  public String fblink="";
  public String targetWeight="";
  /**
   * Starts at "-1" rather than empty, so a goal saved before the rate is set stores "-1".
   */
  public String targetweaklyRate="-1";
  TableRow tableRow;
  //Activities
  public String activityName="activityName";
  public String activityDate="activityDate";
  public String activityDuration="activityDuration";
  public String activityCal="activityCal";   
  public String ID="ID";
  public String Name="Name";
  public String CategoryID="CategoryID";
  public String CategoryName="CategoryName";
  public String Calories="Calories";
  public String Carbohydrates="Carbohydrates";
  public String QuantityUnitName="QuantityUnitName";
  public String Fat="Fat";
  public String FAVFLAG="FAVFLAG";
  public String MEALNAME="MEALNAME";
  public String quantity="quantity";
  public String food_id="food_id";
  public String Proteins="Proteins";
  
  /**
   * Table and column names for the chosen-foods and settings tables; the numeric fields below hold
   * the values that savesettings writes and loadSettings parses back.
   */
  public String myfoodsTable="myfoodsTable";
    
    public String settingsTable="settings";
  public String waternu="waternu";
  public String weightBMI="weightBMI";
    public int waterGlasses=0;
    public double weightBMIValue=0;
    
    public String plusCal="plusCal";
    public String consumedField="consumedField";
    public double plusCalVal=0;
    public double consumed=0;
    
  public String FatsField="FatsField";
    public double fats=0;
    public double prots=0;
    
  public String ProtsField="ProtsField";
  public double carbos=0;
    
  public String CarbosField="CarbosField";
    
  //PlanTarget
    public String planDate,targetDate; 
    public String targetCal;
  /**
   * Set by the constructor and returned by getSharedInstance; it is null until the first DbAdapter
   * is built.
   */
  public static DbAdapter instance;
  private static final String TAG_Foods="foodslist";
   /**
    * Holds the list parsed by the last JsonParser call after that call returns.
    */
   private JSONArray foodsArray = null;
   /**
    * Field initialisers run in order, so this copies weight's starting value ""; later changes to
    * weight do not change it.
    */
   public String currentWeight=weight;
    
  public static DbAdapter getSharedInstance()
    {
    
        return instance;
    }
    

  /**
   * Needs read access to external storage and an opened database, because each item goes through
   * saveFood. Items are inserted, not merged, so a second run adds a second copy of the catalogue.
   */
  public void JsonParser(Context cntx) throws IOException, UnsupportedEncodingException
  {


      // Read the food list file from external storage
      String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
      File file;
      file = new File(sdCard + "/foods50.dat");
      FileInputStream in = new FileInputStream(file);
      InputStreamReader reader = new InputStreamReader(in);
      BufferedReader buff = new BufferedReader(reader);
      StringBuilder sb=new StringBuilder();
      String line = null;
      while ((line = buff.readLine()) != null) {
          sb.append(line);
      }
      Log.e("lenth1", ""+sb.length());
      in.close();




try {
    // Lines were joined without separators and are then wrapped in an object, so the file must
    // hold a bare JSON array; a file holding [{...},{...}] gives a foodslist of two items.
    JSONObject jobj = new JSONObject("{\"foodslist\":"+sb.toString()+"}");
    foodsArray = jobj.getJSONArray(TAG_Foods);
    Log.e("lenth", "" + foodsArray.length());
    for (int i = 0; i < foodsArray.length(); i++)
    {
        JSONObject c = foodsArray.getJSONObject(i);

        // Every item needs all nine keys, or a JSONException is thrown; getString returns numeric
        // JSON values as text, so IDs and nutrient amounts are stored as strings.
        String fID = c.getString(ID);

        String fName = c.getString(Name);
        
        String fCategoryID = c.getString(CategoryID);
        
        String fCategoryName = c.getString(CategoryName);
        
        String fCalories = c.getString(Calories);
        
        String fCarbohydrates = c.getString(Carbohydrates);
        
        String fFat = c.getString(Fat);
        
        String fProteins = c.getString(Proteins);
        
        String fQuantityUnitName = c.getString(QuantityUnitName);
        
        this.saveFood(fID,fName,fCategoryID,fCategoryName,fCalories,fCarbohydrates,fFat,fProteins,fQuantityUnitName);
        
    }
}
catch (JSONException e1) {
    // Rows inserted before the failing item stay in the table; the caller gets an IOException.
    e1.printStackTrace();
    throw new IOException(e1);
}
  }
  private static final String TAG = "DbAdapter";
  private DatabaseHelper mDbHelper;
  private SQLiteDatabase mDb;

  private static final String DATABASE_NAME = "caloriesdb";
  /**
   * Raising this number makes existing installs go through onUpgrade on their next open.
   */
  private static final int DATABASE_VERSION = 2;

  Context contex;
  private final Context mCtx;



  /**
   * KEY_ROWID names the autoincrement _id column used to address single activity and chosen-food
   * rows.
   */
  public static final String KEY_ROWID = "_id";
  public static final String KEY_TITLE = "title";
  public static final String KEY_BODY = "body";

  /**
   * Builds the schema the first time the file is opened. profile and goalTarget have no key
   * column, while the other four tables get an autoincrement _id so that single rows can be
   * updated, fetched or deleted.
   */
  private static class DatabaseHelper extends SQLiteOpenHelper {

    DatabaseHelper(Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
     Log.e("SQLiteDatabase", "onCreate");
      // IF NOT EXISTS keeps these statements harmless when onUpgrade runs them again over tables
      // that already exist.
      db.execSQL("CREATE TABLE IF NOT EXISTS profile(userId VARCHAR,email VARCHAR, password VARCHAR,name VARCHAR,gender VARCHAR,birthDate VARCHAR,mobile VARCHAR, lifestyle VARCHAR, height VARCHAR, weight VARCHAR, fblink VARCHAR);");
      db.execSQL("CREATE TABLE IF NOT EXISTS goalTarget(userId VARCHAR,planDate VARCHAR, targetDate VARCHAR,targetWeight VARCHAR,targetweaklyRate VARCHAR,targetCal VARCHAR);");
        db.execSQL("CREATE TABLE IF NOT EXISTS activity(_id integer primary key autoincrement,userId VARCHAR,activityName VARCHAR, activityDate VARCHAR,activityDuration VARCHAR,activityCal VARCHAR);");
        db.execSQL("CREATE TABLE IF NOT EXISTS foods(_id integer primary key autoincrement,ID VARCHAR,Name VARCHAR, CategoryID VARCHAR,CategoryName VARCHAR,Calories VARCHAR,Carbohydrates VARCHAR,Fat VARCHAR,Proteins VARCHAR, QuantityUnitName VARCHAR);");
        db.execSQL("CREATE TABLE IF NOT EXISTS myfoodsTable(_id integer primary key autoincrement,food_id VARCHAR, quantity VARCHAR,FAVFLAG VARCHAR, MEALNAME VARCHAR);");
        db.execSQL("CREATE TABLE IF NOT EXISTS settings(_id integer primary key autoincrement,waternu VARCHAR,weightBMI VARCHAR,plusCal VARCHAR,consumedField VARCHAR,FatsField VARCHAR,ProtsField VARCHAR,CarbosField VARCHAR);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
              + newVersion + ", which will destroy all old data");
      db.execSQL("DROP TABLE IF EXISTS notes");
      // Running onCreate again adds any table missing from an older file and keeps the existing
      // tables and their rows.
      onCreate(db);
    }
  }

  /**
   * Constructor - takes the context to allow the database to be
   * opened/created
   * 
   * @param ctx the Context within which to work
   */
  public DbAdapter(Context ctx) {
    // Only stores the context and registers the shared instance; no database is opened until
    // open() is called.
    this.mCtx = ctx;
      instance=this;
  }

  /**
   * Open the database, creating it if needed.
   * 
   * @return this (self reference, allowing this to be chained in an
   *         initialization call)
   * @throws SQLException if the database could be neither opened or created
   */
  public DbAdapter open() throws SQLException {
    // getWritableDatabase runs onCreate for a new file, or onUpgrade when the stored version is
    // below 2, before returning the handle; it throws if the database cannot be opened.
    mDbHelper = new DatabaseHelper(mCtx);
    mDb = mDbHelper.getWritableDatabase();
    return this;
  }

  public void close() {
    // Closes the helper's database; mDb must not be used again until open() has been called again.
    mDbHelper.close();
  }


  public boolean saveprofile() {

      // fblink must be non-null, and it starts as "". Both prefixes are removed so that
      // loadProfile, which strips them from its argument, finds the row.
      fblink=fblink.replace("http://", "");
      fblink=fblink.replace("https://", "");
    // Inserts a new row each time; changes to an existing user go through updateprofile.
    mDb.execSQL("INSERT INTO  profile VALUES(?,?,?,?,?,?,?,?,?,?,?);", new Object[] {String.valueOf(userId), String.valueOf(email), String.valueOf(password), String.valueOf(name), String.valueOf(gender), String.valueOf(birthdate), String.valueOf(mobile), String.valueOf(lifestyle), String.valueOf(height), String.valueOf(weight), String.valueOf(fblink)});
    return true;
  }
    public boolean updateprofile() {
        
        ContentValues initialValues = new ContentValues();
        initialValues.put("email", email);
        initialValues.put("password", password);
        initialValues.put("name", name);
        initialValues.put("gender", gender);
        initialValues.put("birthdate", birthdate);
        initialValues.put("mobile", mobile);
        initialValues.put("lifestyle", lifestyle);
        initialValues.put("height", height);
        initialValues.put("weight", weight);
        initialValues.put("fblink", fblink);
        
        // Matches rows by userId and returns true if at least one changed; userId is not among the
        // values, so it stays fixed.
        return mDb.update("profile", initialValues, "userId=?", new String[] {userId}) > 0;
    }
    
    public boolean savegoalTarget() {
        
    mDb.execSQL("INSERT INTO  goalTarget VALUES(?,?,?,?,?,?);", new Object[] {String.valueOf(userId), String.valueOf(planDate), String.valueOf(targetDate), String.valueOf(targetWeight), String.valueOf(targetweaklyRate), String.valueOf(targetCal)});
    return true;
    }
    
    public boolean savesettings() {
        
        ContentValues initialValues = new ContentValues();
       
        // Numbers are stored as text through concatenation: 3 glasses becomes "3" and 72.5 becomes
        // "72.5", which loadSettings parses back.
        initialValues.put(waternu, ""+waterGlasses);
        initialValues.put(weightBMI, ""+weightBMIValue);
        initialValues.put(plusCal, ""+plusCalVal);
        initialValues.put(consumedField, ""+consumed);
        initialValues.put(FatsField, ""+fats);
        initialValues.put(ProtsField, ""+prots);
        initialValues.put(CarbosField, ""+carbos);
        
        
        // Always inserts, so the table keeps a history and loadSettings takes the newest row; the
        // insert result is ignored and the method returns true.
        mDb.insert(settingsTable, null, initialValues);
        return true;
    }
    
    public boolean saveActivity(String _activityName,String _activityDate,String _activityDuration,String _activityCal)
    {
        ContentValues initialValues = new ContentValues();
        // userId comes from the field, so the profile has to be set or loaded before activities
        // are saved.
        initialValues.put("userId", userId);
        initialValues.put(activityName, _activityName);
        initialValues.put(activityDate, _activityDate);
        initialValues.put(activityDuration, _activityDuration);
        initialValues.put(activityCal, _activityCal);
    
        mDb.insert(activitiesTable, null, initialValues);
        return true;
    }
    /**
     * Called once per item by JsonParser. The supplied ID is stored as an ordinary column;
     * loadFood and fetchFood look foods up by the table's own _id.
     */
    public boolean saveFood(String _ID,String _Name,String _CategoryID,String _CategoryName,String _Calories,String _Carbohydrates,String _Fat,String _Proteins,String _QuantityUnitName)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(ID, _ID);
        initialValues.put(Name, _Name);
        initialValues.put(CategoryID, _CategoryID);
        initialValues.put(CategoryName, _CategoryName);
        initialValues.put(Calories, _Calories);
        initialValues.put(Carbohydrates, _Carbohydrates);
        initialValues.put(Fat, _Fat);
        initialValues.put(Proteins, _Proteins);
        initialValues.put(QuantityUnitName, _QuantityUnitName);
        mDb.insert("foods", null, initialValues);
        return true;
        
    }
    /**
     * Favourites and meal entries share one table: loadMyFoods treats a row as a favourite only
     * when FAVFLAG is exactly "true", and it filters meals by MEALNAME.
     */
    public boolean saveMyFood(String _itemID,String _food_id,String _quantity,String _FAVFLAG,String _MEALNAME)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(food_id, _food_id);
        initialValues.put(quantity, _quantity);
        initialValues.put(FAVFLAG, _FAVFLAG);
        initialValues.put(MEALNAME, _MEALNAME);
        mDb.insert(myfoodsTable, null, initialValues);
        return true;
    }
    public boolean updateMyFood(String _itemID,String _food_id,String _quantity,String _FAVFLAG,String _MEALNAME)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(food_id, _food_id);
        initialValues.put(quantity, _quantity);
        initialValues.put(FAVFLAG, _FAVFLAG);
        initialValues.put(MEALNAME, _MEALNAME);
        // _itemID is the myfoodsTable _id; the method returns false when no row has it.
        return mDb.update(myfoodsTable, initialValues, "_id=?", new String[] {_itemID}) > 0;
    }
    
    public Cursor loadFoods()
    {
    
        // The caller must close the returned cursor; on an empty table moveToFirst finds no row,
        // so the count should be checked before reading.
        Cursor c= mDb.query(foodsTable, new String[] {"_id",ID,Name, CategoryID,CategoryName,Calories,Carbohydrates,Fat,Proteins,QuantityUnitName}, null, null, null, null, null);

              int count = c.getCount();

              Log.e("Curs", "" + count);
              if (c != null) {
                     c.moveToFirst();
                     }
        
       
     
        return c;
   
    }
    
    public String loadFood(String food_idFORLOAD)
    {
    
        // The name is read from the first match, so food_idFORLOAD must be an existing foods _id;
        // unlike the loaders that return a Cursor, this one closes its cursor itself.
        Cursor c= mDb.query(foodsTable, new String[] {"_id",ID,Name, CategoryID,CategoryName,Calories,Carbohydrates,Fat,Proteins,QuantityUnitName}, "_id=?", new String[] {food_idFORLOAD}, null, null, null, null);

              int count = c.getCount();

              Log.e("Curs", "" + count);
              if (c != null) {
                     c.moveToFirst();
                     }
              String text=c.getString(c. getColumnIndex(Name));
              c.close();
        
       
     
        return text;
   
    }
    
     public Cursor loadCats()
    {
              // One row per category
              Cursor c = mDb.rawQuery("SELECT * from "+foodsTable+" GROUP BY "+CategoryName, null);

              int count3 = c.getCount();

              Log.e("Curs3", "" + count3);
              if (c != null) {
                     c.moveToFirst();
                     }
        
       
     
        return c;
   
    }
    public Cursor loadCatItems(String cat_id)
    {
   
              // cat_id is compared with the CategoryID column, not with the name that loadCats
              // groups by.
              Cursor c= mDb.query(foodsTable, new String[] {"_id",ID,Name, CategoryID,CategoryName,Calories,Carbohydrates,Fat,Proteins,QuantityUnitName}, CategoryID+"=?", new String[] {cat_id}, null, null, null, null);
          

              int count = c.getCount();

              Log.e("Curs", "" + count);
              if (c != null) {
                     c.moveToFirst();
                     }
        
       
     
        return c;
   
    }
    public Cursor loadMyFoods(boolean favFlag,String _meal)
    {
        Cursor c;
        
        // favFlag takes priority: when it is true, _meal is ignored and only rows whose FAVFLAG is
        // the text 'true' are returned.
        if (favFlag==true)
        {
        c= mDb.query(myfoodsTable, new String[] {"_id",food_id,quantity, FAVFLAG,MEALNAME}, FAVFLAG+"='true'", null, null, null, null, null);
        }
        else
        {
            // _meal must be non-null here. "0" selects every row, and that projection leaves out
            // FAVFLAG, so callers must not read that column in this case; loadMyFoods(false,
            // "Lunch") returns only rows whose MEALNAME is "Lunch".
            if(!_meal.equals("0"))
            {
                c= mDb.query(myfoodsTable, new String[] {"_id",food_id,quantity, FAVFLAG,MEALNAME}, MEALNAME+"=?", new String[] {_meal}, null, null, null, null);    
            }else
        c= mDb.query(myfoodsTable, new String[] {"_id",food_id,quantity,MEALNAME}, null, null, null, null, null);
        }

              int count = c.getCount();

              Log.e("Curs", "" + count);
              if (c != null) {
                     c.moveToFirst();
                     }
        
       
     
        return c;
   
    }
    
  public boolean loadProfile(String userID)
  {
     // Strips both prefixes to match the form saveprofile stores; userID must be non-null.
     userID= userID.replace("http://", "").replace("https://", "");
     Cursor c = mDb.rawQuery("SELECT * from profile WHERE fblink =?", new String[] {userID});

              int count = c.getCount();

              Log.e("COunt", "" + count);
              if (count == 0) {
                c.close();
                return false;
              } else {
                // Only the first matching row is read, and userId is replaced from it.
                c.moveToFirst();
                 userId = c.getString(c.getColumnIndex("userId"));
                email = c.getString(c.getColumnIndex("email"));
                 password = c.getString(c.getColumnIndex("password"));
                 name = c. getString(c.getColumnIndex("name"));
                gender = c. getString(c.getColumnIndex("gender"));
                
                birthdate=c. getString(c.getColumnIndex("birthDate"));
                mobile = c. getString(c.getColumnIndex("mobile"));
                lifestyle = c. getString(c.getColumnIndex("lifestyle"));
                
                height = c. getString(c.getColumnIndex("height"));
                
                weight = c. getString(c.getColumnIndex("weight"));
                
                fblink = c. getString(c.getColumnIndex("fblink"));
               
              }
              c.close();
    return true;
    }
    
  public boolean loadGoalTarget()
  {
                
            // No user filter: the first goalTarget row fills the goal fields and also overwrites
            // userId.
            Cursor c = mDb.rawQuery("SELECT * from goalTarget", null);

              int count = c.getCount();

              Log.e("COunt", "" + count);
              if (count == 0) {
                c.close();
                return false;
              } else {
                c.moveToFirst();
                 userId = c.getString(c.getColumnIndex("userId"));
                planDate = c.getString(c.getColumnIndex("planDate"));
                 targetDate = c. getString(c.getColumnIndex("targetDate"));
                 targetWeight = c.getString(c.getColumnIndex("targetWeight"));
                targetweaklyRate = c. getString(c.getColumnIndex("targetweaklyRate"));
                
                targetCal=c. getString(c.getColumnIndex("targetCal"));
                
                
                
              }
              c.close();
    return true;
    }
  public boolean loadSettings()
  {
                
            Cursor c = mDb.rawQuery("SELECT * from settings", null);

              int count = c.getCount();

              Log.e("COunt", "" + count);
              if (count == 0) {
                c.close();
                return false;
              } else {
                // moveToLast picks the newest row, since savesettings always appends.
                c.moveToLast();
                 String waterText = c.getString(c.getColumnIndex(waternu));
                String weightBmiText = c.getString(c.getColumnIndex(weightBMI));
                 String plusCalText = c. getString(c.getColumnIndex(plusCal));
                 String consumedText = c.getString(c.getColumnIndex(consumedField));
                 String fatsText = c. getString(c.getColumnIndex(FatsField));
                 String protsText = c.getString(c.getColumnIndex(ProtsField));
                String carbosText = c. getString(c.getColumnIndex(CarbosField));
                // Closed before parsing, so a value that fails to parse cannot leave the cursor
                // open.
                c.close();
                
                //Converting
                waterGlasses=Integer.parseInt(waterText);
                weightBMIValue=Double.parseDouble(weightBmiText);
                plusCalVal=Double.parseDouble(plusCalText);
                consumed=Double.parseDouble(consumedText);
                fats=Double.parseDouble(fatsText);
                prots=Double.parseDouble(protsText);
                carbos=Double.parseDouble(carbosText);
                
              }
    return true;
    }
    

  /**
   * Delete the activity with the given rowId
   * 
   * @param rowId id of activity to delete
   * @return true if deleted, false otherwise
   */
  public boolean deleteActivity(long rowId) {

    // rowId is a long, so concatenating it can only add digits to the clause; the method returns
    // true if a row was removed.
    return mDb.delete(activitiesTable, KEY_ROWID + "=" + rowId, null) > 0;
  }
  
  public boolean deleteMyFood(long rowId) {

    return mDb.delete(myfoodsTable, KEY_ROWID + "=" + rowId, null) > 0;
  }

  /**
   * Return a Cursor over the list of all activities in the database
   * 
   * @return Cursor over all activities
   */
  public Cursor loadActivities() {
    // Returns every activity for every userId, positioned on the first row; the caller closes the
    // cursor.
    Cursor c= mDb.query(activitiesTable, new String[] {KEY_ROWID,"userId",activityName, activityDate,activityDuration,activityCal}, null, null, null, null, null);

         int count = c.getCount();

         Log.e("Curs", "" + count);
         if (c != null) {
                c.moveToFirst();
                }
   
  
 
   return c;

   
  }

  /**
   * Return a Cursor positioned at the activity that matches the given rowId
   * 
   * @param rowId id of activity to retrieve
   * @return Cursor positioned to matching activity, if found
   */
  public Cursor fetchActivity(long rowId) throws SQLException {

    // distinct is requested, but _id is unique, so at most one row comes back.
    Cursor mCursor =

            mDb.query(true, activitiesTable, new String[] {KEY_ROWID,"userId",activityName, activityDate,activityDuration,activityCal},
                    KEY_ROWID + "=" + rowId, null,
                    null, null, null, null);
    if (mCursor != null) {
      mCursor.moveToFirst();
    }
    return mCursor;

  }

  /**
   * Update the activity with the given rowId using the details provided
   * 
   * @param rowId id of activity to update
   * @return true if the activity was successfully updated, false otherwise
   */
  public boolean updateActivity(long rowId, String _activityName,String _activityDate,String _activityDuration,String _activityCal) {
    ContentValues args = new ContentValues();
    // Also rewrites the row's userId from the current field.
    args.put("userId", userId);
    args.put(activityName, _activityName);
    args.put(activityDate, _activityDate);
    args.put(activityDuration, _activityDuration);
    args.put(activityCal, _activityCal);

    return mDb.update(activitiesTable, args, KEY_ROWID + "=" + rowId, null) > 0;
  }
    
    public Cursor SearchFoods(String word,String column) {
      // word is wrapped in % for a substring match, so "egg" matches "Boiled egg", and SQLite LIKE
      // ignores case for ASCII letters; column is concatenated into the clause, so it must be a
      // foods column name.
      Cursor c= mDb.query(foodsTable, new String[] {"_id",ID,Name, CategoryID,CategoryName,Calories,Carbohydrates,Fat,Proteins,QuantityUnitName}, column+" like ?", new String[] {"%"+word+"%"}, null, null, null);

              int count = c.getCount();

              Log.e("Curs", "" + count);
              if (c != null) {
                     c.moveToFirst();
                     }
        
       
     
        return c;
   
    }

    
    public Cursor fetchFood(long rowId) throws SQLException {

        // Same _id lookup as loadFood, but this returns the whole row with the cursor positioned
        // on it, and the caller closes it.
        Cursor mCursor =

                mDb.query(true, foodsTable, new String[] {"_id",ID,Name, CategoryID,CategoryName,Calories,Carbohydrates,Fat,Proteins,QuantityUnitName},
                        "_id" + "=" + rowId, null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }
    
 
}
