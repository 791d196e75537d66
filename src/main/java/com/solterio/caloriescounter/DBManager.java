/*
 * Keeps one user's profile, goal target and activity data in public string fields and copies them
 * to and from three tables of the local SQLite database "caloriesdb". A caller fills the fields
 * and then calls a save method, which inserts one row built from them. A load method does the
 * reverse: it queries a table and writes the first matching row back into the same fields. The
 * constructor opens the database, creates any missing tables and records itself as the shared
 * instance, so it must run before getSharedInstance or any save or load.
 */
package com.solterio.caloriescounter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.TableRow;

import java.util.ArrayList;

public class DBManager {
    /**
     * Opened once in the constructor and used by every save and load method; nothing in this class
     * closes it.
     */
    SQLiteDatabase db;
    TableRow tableRow;
    
    //Table Fields
  //Profile
  public String userId="";
  /**
   * Profile fields mirror the profile columns: saveprofile writes all of them, and loadProfile
   * overwrites them from a matched row.
   */
  public String email="";
  public String password="";
  public String name;
  public String gender;
  public String birthdate;
  public String mobile;
  public String lifestyle;
  public String height;
  public String weight;
  public String fblink;
  /**
   * Goal fields feed savegoalTarget and are overwritten by loadGoalTarget; userId is shared by the
   * profile, goal and activity rows.
   */
  public String targetWeight="";
  public String targetweaklyRate;
  public String targetCal;  
    
    //Activities
  ArrayList<ArrayList<String>> activities=new ArrayList<ArrayList<String>>();
  /**
   * The activities list above gets one four-item list per row from loadActivities, holding name,
   * date, duration and calories in that order; the single-value fields here are only the input to
   * saveActivity.
   */
  public String activityName;
    public String activityDate;
    public String activityDuration;
    public String activityCal;   
    
  //PlanTarget
    public String planDate,targetDate; 
    
    /**
     * Set by the constructor, so it holds the most recently built manager, or null before the
     * first one.
     */
    public static DBManager instance;
    
    public DBManager(Context context)
    {
        instance=this;
       // MODE_PRIVATE limits the file to this app, and CREATE TABLE IF NOT EXISTS lets the
       // constructor run on every launch without touching existing rows; every column is stored as
       // text.
       db = context.openOrCreateDatabase("caloriesdb",
                Context.MODE_PRIVATE, null);
       db.execSQL("CREATE TABLE IF NOT EXISTS profile(userId VARCHAR,email VARCHAR, password VARCHAR,name VARCHAR,gender VARCHAR,birthDate VARCHAR,mobile VARCHAR, lifestyle VARCHAR, height VARCHAR, weight VARCHAR, fblink VARCHAR);");
       db.execSQL("CREATE TABLE IF NOT EXISTS goalTarget(userId VARCHAR,planDate VARCHAR, targetDate VARCHAR,targetWeight VARCHAR,targetweaklyRate VARCHAR,targetCal VARCHAR);");
       db.execSQL("CREATE TABLE IF NOT EXISTS activities(userId VARCHAR,activityName VARCHAR, activityDate VARCHAR,activityDuration VARCHAR,activityCal VARCHAR);");
    }
    
    public static DBManager getSharedInstance()
    {
        return instance;
    }
    
    
  //Functions
    public boolean saveprofile() {

        if (fblink != null)
            fblink=fblink.replace("http://", "");
    // Always inserts a new row, even for a user already saved, and String.valueOf turns an unset
    // field into the text "null", so a mobile never set is stored as "null".
    db.execSQL("INSERT INTO  profile VALUES(?,?,?,?,?,?,?,?,?,?,?);", new Object[] {String.valueOf(userId), String.valueOf(email), String.valueOf(password), String.valueOf(name), String.valueOf(gender), String.valueOf(birthdate), String.valueOf(mobile), String.valueOf(lifestyle), String.valueOf(height), String.valueOf(weight), String.valueOf(fblink)});
    return true;
    }
    
    public boolean savegoalTarget() {
        
    // Insert-only, like saveprofile; loadGoalTarget later reads back only the first goalTarget
    // row, whatever its userId.
    db.execSQL("INSERT INTO  goalTarget VALUES(?,?,?,?,?,?);", new Object[] {String.valueOf(userId), String.valueOf(planDate), String.valueOf(targetDate), String.valueOf(targetWeight), String.valueOf(targetweaklyRate), String.valueOf(targetCal)});
    return true;
    }
    public boolean saveActivity()
    {
        // Adds one row from userId and the four activity fields; the in-memory activities list is
        // not touched here.
        db.execSQL("INSERT INTO  activities VALUES(?,?,?,?,?);", new Object[] {String.valueOf(userId), String.valueOf(activityName), String.valueOf(activityDate), String.valueOf(activityDuration), String.valueOf(activityCal)});
        return true;
    }
    
    public boolean loadProfile(String userID)
    {
        // userID must be non-null, since replace is called on it directly.
        userID=  userID.replace("http://", "");
                
                    // The lookup is by link, stored without "http://" as saveprofile leaves it.
                    Cursor c = db.rawQuery("SELECT * from profile WHERE fblink =?", new String[] {userID});

              int count = c.getCount();

              Log.e("COunt", "" + count);
              // No matching profile returns false and leaves every field unchanged.
              if (count == 0) {
                c.close();
                return false;
              } else {
                // If several rows share the link, only the first returned is read; userId is
                // replaced too, so later saves use the stored id.
                c.moveToFirst();
                 userId = c.getString(c.getColumnIndex("userId"));
                email = c.getString(c.getColumnIndex("email"));
                 password = c.getString(c.getColumnIndex("password"));
                 name = c. getString(c.getColumnIndex("name"));
                gender = c. getString(c.getColumnIndex("gender"));
                Log.e("COunt7", "" + count);
                birthdate=c. getString(c.getColumnIndex("birthDate"));
                mobile = c. getString(c.getColumnIndex("mobile"));
                Log.e("COunt6", "" + count);
                lifestyle = c. getString(c.getColumnIndex("lifestyle"));
                
                Log.e("COunt4", "" + count);
                height = c. getString(c.getColumnIndex("height"));
                
                Log.e("COunt3", "" + count);
                weight = c. getString(c.getColumnIndex("weight"));
                
                 Log.e("COunt2", "" + count);
                fblink = c. getString(c.getColumnIndex("fblink"));
                 Log.e("COunt1", "" + count);
              }
              c.close();
    return true;
    }
    
    public boolean loadGoalTarget()
    {
                
                    // No user filter here: the first goalTarget row is taken, and its userId
                    // overwrites the one from the profile.
                    Cursor c = db.rawQuery("SELECT * from goalTarget", null);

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
                Log.e("COunt7", "" + count);
                targetCal=c. getString(c.getColumnIndex("targetCal"));
                Log.e("COunt6", "" + count);
               
                
              }
              c.close();
    return true;
    }
    
    public boolean loadActivities()
    {
                
                    Cursor c = db.rawQuery("SELECT * from activities", null);

              int count = c.getCount();

              Log.e("COunt", "" + count);
              if (count == 0) {
               c.close();
               return false;
              } else {
                 // Rows are appended to the activities field without clearing it first, so calling
                 // this method twice lists every row twice.
                 if (c.moveToFirst()) {
                     
                do
                {
                    ArrayList<String> activity=new ArrayList<String>();
                    
                     // These locals shadow the same-named fields, so the single-value activity
                     // fields keep whatever saveActivity last used.
                     String activityName = c.getString(c.getColumnIndex("activityName"));
                     String activityDate = c.getString(c.getColumnIndex("activityDate"));
                     String activityDuration = c.getString(c.getColumnIndex("activityDuration"));
                     String activityCal = c.getString(c.getColumnIndex("activityCal"));
                     activity.add(activityName);
                     activity.add(activityDate);
                     activity.add(activityDuration);
                     activity.add(activityCal);
                     
                     activities.add(activity);    
                }while(c.moveToNext());
        
            if (c != null && !c.isClosed()) {
                c.close();
            }
              }
             }
    // Returns true whenever rows were read; the only false result comes from an empty table.
    return true;
    }
}
