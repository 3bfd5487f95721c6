/*
 * Keeps four sets of records in one local SQLite database: student profiles, per-student boarding
 * notifications with location and times, location points, and titled notices. Each table has an
 * insert method that writes a whole list row by row, a fetch method that maps every row back into
 * its bean, a count method and a delete method that empties it. All columns are text and no table
 * has a key, so replacing a table's contents takes a delete call before the insert, and inserting
 * the same list twice stores every row twice. Each method opens its own handle. Errors inside the
 * try blocks are printed rather than thrown, so a failed fetch returns an empty or partial list
 * and a failed count returns zero.
 */
package com.prinotra.amsonboard.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prinotra.amsonboard.beenclasses.LatlongBeen;
import com.prinotra.amsonboard.beenclasses.NotificationsBeen;
import com.prinotra.amsonboard.beenclasses.NotificationsPojo;
import com.prinotra.amsonboard.beenclasses.StudentBeen;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which drops and
     * recreates every table here, so all stored rows are lost.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * One database file holds all four tables, not only the location table.
     */
    private static final String DATABASE_NAME = "LATLONG";
    /**
     * The four CREATE statements are instance fields filled in by the constructor; onCreate only
     * runs later, when the first database handle is requested, so they are set by then.
     */
    private final String CREATE_TABLE_LATLONG_LIST;
    private final String CREATE_TABLE__NOTIFICATIOND_LIST;
    private final String CREATE_TABLE_STUDENT_PROFILE_LIST;

    private final String CREATE_TABLE_NOTIFICATIONS_LIST;
    //student profile TABLE
    private static final String TABLENAME_STUDENT_PROFILE = "Student_Profile";
    /**
     * Column names for Student_Profile. Each constant is shared by the CREATE statement, the
     * insert and the fetch, so renaming one keeps them in step for new installs, but a database
     * created earlier keeps the old column until DATABASE_VERSION is raised.
     */
    private static final String KEY_STUDENT_PICKUPPOINT = "student_pickuppoint";
    private static final String KEY_STUDENT_EMERGENCY_NUM = "student_emergencynum";
    private static final String KEY_STUDENT_CONTACTNUM = "student_contactnum";
    private static final String KEY_STUDENT_PARENT_NAME = "student_parentname";
    private static final String KEY_STUDENT_ID = "student_id";
    private static final String KEY_STUDENT_CLASS = "student_class";
    private static final String KEY_STUDENT_ROLL_NO = "student_rollnum";
    private static final String KEY_STUDENT_SCHOOL_NAME = "student_schoolname";
    private static final String KEY_STUDENT_STUDENT_NAME = "student_name";
    private static final String KEY_STUDENT_ADDRESS = "student_address";
    private static final String KEY_STUDENT_IMMAGE = "student_immage";

    //student notifications TABLE
    private static final String TABLENAME_NOTIFICATIONS = "Notifications";
    /**
     * Columns of the plural Notifications table, which holds per-student boarding records with
     * location, status and times; it is a different table from the singular Notification table
     * below, whose name differs by one letter.
     */
    private static final String KEY_NOTIFICATION_SYSTEM_TIME = "Notification_system_time";
    private static final String KEY_NOTIFICATION_SCHOOL_NAME = "Notification_school_name";
    private static final String KEY_NOTIFICATION_BOARDED_STATUS = "Notification_boarded_status";
    private static final String KEY_NOTIFICATION_STUDENT_NAME = "Notification_student_name";
    private static final String KEY_NOTIFICATION_ROLL_NO = "Notification_roll_no";
    private static final String KEY_NOTIFICATION_DATE = "Notification_Date";
    private static final String KEY_NOTIFICATION_TIME = "Notification_Time";
    private static final String KEY_NOTIFICATION_LONGITUDE = "Notification_Longtitudes";
    private static final String KEY_NOTIFICATION_LATITUDE = "Notification_Latitudes";
    private static final String KEY_NOTIFICATION_ID = "Notification_Id";

    //latlong TABLE
    private static final String TABLENAME_LATLONG = "Latlong";

    // Latlong Table Columns Names
    private static final String KEY_ID = "LatlongId";
    /**
     * Columns of the Latlong table; every value, including coordinates and speed, sits in a
     * VARCHAR column and is read back with getString.
     */
    private static final String KEY_DEVICE_ID = "LatlongDevice_id";
    private static final String KEY_LATITUDES = "latitudes";
    private static final String KEY_LONGITUDES = "longtitudes";
    private static final String KEY_SPEED = "LatlongSpeed";
    private static final String KEY_TIME = "LatlongTime";
    private static final String KEY_TIME_EN = "LatlongTime_en";
    private static final String KEY_DATE = "LatlongDate";
    private static final String KEY_RF_ID = "LatlongRfid";
    private static final String KEY_READ_STATUS = "LatlongRead_status";


    //notification TABLE
    private static final String TABLENAME_NOTIFICATION = "Notification";

    // Notification Table Columns Names
    private static final String KEY_NOTIFICATIONS_ID = "Notifications_Id";
    /**
     * Columns of the singular Notification table, written by insertNotificationDetails and read
     * back, date descending, by fetchAllRecordsFromNotifyTable.
     */
    private static final String KEY_NOTIFICATION_TITLE = "Notifications_title";
    private static final String KEYP_NOTIFICATION_DESCRIPTION = "Notifications_description";
    private static final String KEYP_NOTIFICATION_DATE = "Notifications_date";



    private static DBHelper mDbHelper;

    /**
     * Only prepares SQL text; no database file is opened or created until a get...Database call,
     * which is when SQLiteOpenHelper runs onCreate or onUpgrade.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        // Every column is VARCHAR with no primary key, unique or NOT NULL constraint, so SQLite
        // accepts duplicate rows and null values in any column.
        CREATE_TABLE_STUDENT_PROFILE_LIST = "CREATE TABLE IF NOT EXISTS " + TABLENAME_STUDENT_PROFILE + "(" + KEY_STUDENT_ID + " VARCHAR," + KEY_STUDENT_ROLL_NO + " VARCHAR,"
                + KEY_STUDENT_SCHOOL_NAME + " VARCHAR," + KEY_STUDENT_STUDENT_NAME + " VARCHAR," + KEY_STUDENT_ADDRESS + " VARCHAR," +
                KEY_STUDENT_CLASS + " VARCHAR," + KEY_STUDENT_PARENT_NAME + " VARCHAR," + KEY_STUDENT_CONTACTNUM + " VARCHAR," + KEY_STUDENT_EMERGENCY_NUM +
                " VARCHAR," + KEY_STUDENT_IMMAGE + " VARCHAR," + KEY_STUDENT_PICKUPPOINT + " VARCHAR)";
        // Column order here only sets the table layout; every fetch looks columns up by name, so
        // reordering them does not break reads.
        CREATE_TABLE_NOTIFICATIONS_LIST = "CREATE TABLE IF NOT EXISTS " + TABLENAME_NOTIFICATIONS + "(" + KEY_NOTIFICATION_ID + " VARCHAR," + KEY_NOTIFICATION_ROLL_NO + " VARCHAR,"
                + KEY_NOTIFICATION_STUDENT_NAME + " VARCHAR," + KEY_NOTIFICATION_LATITUDE + " VARCHAR," + KEY_NOTIFICATION_LONGITUDE + " VARCHAR," +
                KEY_NOTIFICATION_TIME + " VARCHAR," + KEY_NOTIFICATION_DATE + " VARCHAR," + KEY_NOTIFICATION_SCHOOL_NAME + " VARCHAR," + KEY_NOTIFICATION_BOARDED_STATUS + " VARCHAR," +
                KEY_NOTIFICATION_SYSTEM_TIME + " VARCHAR)";

        CREATE_TABLE_LATLONG_LIST = "CREATE TABLE IF NOT EXISTS " + TABLENAME_LATLONG + "(" + KEY_ID + " VARCHAR," + KEY_DEVICE_ID + " VARCHAR,"
                + KEY_LATITUDES + " VARCHAR," + KEY_LONGITUDES + " VARCHAR," + KEY_SPEED + " VARCHAR," +
                KEY_TIME + " VARCHAR," + KEY_TIME_EN + " VARCHAR," + KEY_DATE + " VARCHAR," + KEY_RF_ID + " VARCHAR," +
                KEY_READ_STATUS + " VARCHAR)";

        CREATE_TABLE__NOTIFICATIOND_LIST = "CREATE TABLE IF NOT EXISTS " + TABLENAME_NOTIFICATION + "(" + KEY_NOTIFICATIONS_ID + " VARCHAR," + KEY_NOTIFICATION_TITLE + " VARCHAR,"
                + KEYP_NOTIFICATION_DESCRIPTION + " VARCHAR," + KEYP_NOTIFICATION_DATE + " VARCHAR)";
    }


    /**
     * Runs when the database file is first created. An exception from any statement skips the
     * statements after it in this sequence and is only printed, so the tables listed later may not
     * exist.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        try {
            // IF NOT EXISTS makes each statement a no-op for a table that already exists, so
            // running this sequence a second time does no harm.
            db.execSQL(CREATE_TABLE_STUDENT_PROFILE_LIST);
            db.execSQL(CREATE_TABLE_NOTIFICATIONS_LIST);
            db.execSQL(CREATE_TABLE_LATLONG_LIST);
            db.execSQL(CREATE_TABLE__NOTIFICATIOND_LIST);



        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Keeps no data: it drops all four tables and rebuilds them from the current CREATE
     * statements. oldVersion and newVersion are not consulted, so every version step behaves the
     * same.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLENAME_STUDENT_PROFILE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLENAME_NOTIFICATIONS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLENAME_LATLONG);
            db.execSQL("DROP TABLE IF EXISTS " + TABLENAME_NOTIFICATION);


            // Without this call the dropped tables would stay missing and every later insert or
            // fetch would fail inside its try block.
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    //Notification Datails
    public void insertNotificationDetails(ArrayList<NotificationsPojo> notificationlist) {

        // Opened outside the try, so a failure to open the database reaches the caller. A failure
        // inside the loop is printed and ends the loop, but rows already inserted stay, because
        // each insert commits on its own without an enclosing transaction.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues cv;
            // An empty list inserts nothing; a null list throws on size() inside the try and is
            // only printed.
            for (int i = 0; i < notificationlist.size(); i++) {
                cv = new ContentValues();
                cv.put(KEY_NOTIFICATIONS_ID, notificationlist.get(i).getId());
                cv.put(KEY_NOTIFICATION_TITLE, notificationlist.get(i).getTitle());
                cv.put(KEYP_NOTIFICATION_DESCRIPTION, notificationlist.get(i).getDescription());
                cv.put(KEYP_NOTIFICATION_DATE, notificationlist.get(i).getDate());

                // SQLiteDatabase.insert reports a rejected row by returning -1 rather than
                // throwing, and that result is not checked, so the loop continues with the next
                // notice.
                db.insert(TABLENAME_NOTIFICATION, null, cv);

                System.out.println("*********** INSERTED***************NOTIFICATIONS");

                cv.clear();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sits after the try block, so the handle is closed whether or not the loop finished.
        db.close();
    }


    //Fetching Notifications from table
    public ArrayList<NotificationsPojo> fetchAllRecordsFromNotifyTable() {

        // Created before the try, so any failure returns whatever rows were mapped before it,
        // possibly none.
        ArrayList<NotificationsPojo> notifylist = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Dates are stored as text, so this DESC sort compares characters, not calendar
            // values. For example, "9" sorts ahead of "10" because '9' is greater than '1'.
            // Newest-first order therefore holds only for fixed-width date strings that start with
            // the largest unit.
            String selectQuery = "SELECT  * FROM " + TABLENAME_NOTIFICATION +" ORDER BY "+ KEYP_NOTIFICATION_DATE + " DESC";

            Cursor c = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                // Reached only when moveToFirst found a row, so an empty table yields an empty
                // list without creating any bean.
                do {
                    NotificationsPojo notify_model = new NotificationsPojo();

                    // Columns are looked up by name, so the physical column order behind SELECT *
                    // does not matter.
                    notify_model.setId(c.getString(c.getColumnIndex(KEY_NOTIFICATIONS_ID)));
                    notify_model.setTitle(c.getString(c.getColumnIndex(KEY_NOTIFICATION_TITLE)));
                    notify_model.setDescription(c.getString(c.getColumnIndex(KEYP_NOTIFICATION_DESCRIPTION)));
                    notify_model.setDate(c.getString(c.getColumnIndex(KEYP_NOTIFICATION_DATE)));
                    notifylist.add(notify_model);

                } while (c.moveToNext());
            }

            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return notifylist;
    }

    /**
     * Fetch number of records from Notification Table
     */
    public int getNotificationTableCount() {
        // Counts by running a full SELECT and asking the cursor for its size; the result is 0 for
        // an empty table and also when the query throws.
        int rowcount = 0;
        try {
            String countQuery = "SELECT * FROM " + TABLENAME_NOTIFICATION;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(countQuery, null);
            if (cursor != null) {
                cursor.moveToFirst();
                // getCount gives the total rows in the result regardless of cursor position, so it
                // equals the table's row count.
                rowcount = cursor.getCount();
                cursor.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowcount;
    }


    /**
     * A null where clause removes every row from the singular Notification table but keeps the
     * table itself, so a following insert starts from empty.
     */
    public void deleteValuesFromNotificationTable() {

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            db.delete(TABLENAME_NOTIFICATION, null, null);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //student profile DETAILS

    public void insertstudentProfileDetails(ArrayList<StudentBeen> list) {

        // Appends one Student_Profile row per bean; nothing is keyed by student_id, so the same
        // student inserted twice yields two rows, and the fetch below returns both.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues cv;
            for (int i = 0; i < list.size(); i++) {
                cv = new ContentValues();
                cv.put(KEY_STUDENT_ID, list.get(i).getStudent_id());
                cv.put(KEY_STUDENT_ROLL_NO, list.get(i).getStudent_roll_no());
                cv.put(KEY_STUDENT_SCHOOL_NAME, list.get(i).getStudent_school_name());
                cv.put(KEY_STUDENT_STUDENT_NAME, list.get(i).getStudent_student_name());
                cv.put(KEY_STUDENT_ADDRESS, list.get(i).getStudent_address());
                cv.put(KEY_STUDENT_CLASS, list.get(i).getStudent_class());
                cv.put(KEY_STUDENT_PARENT_NAME, list.get(i).getStudent_parent_name());
                cv.put(KEY_STUDENT_CONTACTNUM, list.get(i).getStudent_contact_no());
                cv.put(KEY_STUDENT_EMERGENCY_NUM, list.get(i).getStudent_emergancy_no());
                cv.put(KEY_STUDENT_IMMAGE, list.get(i).getStudent_immage());
                cv.put(KEY_STUDENT_PICKUPPOINT, list.get(i).getStudent_pickuppoint());

                db.insert(TABLENAME_STUDENT_PROFILE, null, cv);

                System.out.println("*********** INSERTED***************studentprofile details");

                cv.clear();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        db.close();
    }


    //Fetching studentprofile from table
    public ArrayList<StudentBeen> fetchAllRecordsFromstudentProfileTable() {

        // No ORDER BY is given, so rows come back in whatever order SQLite yields them; each row
        // becomes one StudentBeen filled from all eleven columns.
        ArrayList<StudentBeen> list = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT  * FROM " + TABLENAME_STUDENT_PROFILE;

            Cursor c = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    StudentBeen student_model = new StudentBeen();

                    student_model.setStudent_id(c.getString(c.getColumnIndex(KEY_STUDENT_ID)));
                    student_model.setStudent_roll_no(c.getString(c.getColumnIndex(KEY_STUDENT_ROLL_NO)));
                    student_model.setStudent_school_name(c.getString(c.getColumnIndex(KEY_STUDENT_SCHOOL_NAME)));
                    student_model.setStudent_student_name(c.getString(c.getColumnIndex(KEY_STUDENT_STUDENT_NAME)));
                    student_model.setStudent_address(c.getString(c.getColumnIndex(KEY_STUDENT_ADDRESS)));
                    student_model.setStudent_class(c.getString(c.getColumnIndex(KEY_STUDENT_CLASS)));
                    student_model.setStudent_parent_name(c.getString(c.getColumnIndex(KEY_STUDENT_PARENT_NAME)));
                    student_model.setStudent_contact_no(c.getString(c.getColumnIndex(KEY_STUDENT_CONTACTNUM)));
                    student_model.setStudent_emergancy_no(c.getString(c.getColumnIndex(KEY_STUDENT_EMERGENCY_NUM)));
                    student_model.setStudent_immage(c.getString(c.getColumnIndex(KEY_STUDENT_IMMAGE)));
                    student_model.setStudent_pickuppoint(c.getString(c.getColumnIndex(KEY_STUDENT_PICKUPPOINT)));

                    list.add(student_model);

                } while (c.moveToNext());
            }

            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Fetch number of records from studentprofile Table
     */
    public int getstudentProfileTableCount() {
        // Same counting approach as getNotificationTableCount, applied to Student_Profile.
        int rowcount = 0;
        try {
            String countQuery = "SELECT * FROM " + TABLENAME_STUDENT_PROFILE;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(countQuery, null);
            if (cursor != null) {
                cursor.moveToFirst();
                rowcount = cursor.getCount();
                cursor.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowcount;

    }


    /**
     * Empties Student_Profile; calling this before insertstudentProfileDetails replaces the stored
     * profile instead of adding a second copy.
     */
    public void deleteValuesFromstudentProfileTable() {

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            db.delete(TABLENAME_STUDENT_PROFILE, null, null);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //notification DETAILS

    public void insertNotificationsDetails(ArrayList<NotificationsBeen> list) {

        // Writes boarding records into the plural Notifications table, not the singular
        // Notification table used by insertNotificationDetails; the two method names differ only
        // by that one letter.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues cv;
            for (int i = 0; i < list.size(); i++) {
                cv = new ContentValues();
                cv.put(KEY_NOTIFICATION_ID, list.get(i).getNotification_id());
                cv.put(KEY_NOTIFICATION_LATITUDE, list.get(i).getNotification_latitudes());
                cv.put(KEY_NOTIFICATION_LONGITUDE, list.get(i).getNotification_longtitudes());
                cv.put(KEY_NOTIFICATION_TIME, list.get(i).getNotification_time());
                cv.put(KEY_NOTIFICATION_DATE, list.get(i).getNotification_date());
                cv.put(KEY_NOTIFICATION_ROLL_NO, list.get(i).getNotification_roll_no());
                cv.put(KEY_NOTIFICATION_STUDENT_NAME, list.get(i).getNotification_student_name());
                cv.put(KEY_NOTIFICATION_BOARDED_STATUS, list.get(i).getNotification_boarded_status());
                cv.put(KEY_NOTIFICATION_SCHOOL_NAME, list.get(i).getNotification_school_name());
                // The system time is stored as the string the bean holds; no clock is read here.
                cv.put(KEY_NOTIFICATION_SYSTEM_TIME, list.get(i).getNotification_system_time());

                db.insert(TABLENAME_NOTIFICATIONS, null, cv);

                System.out.println("*********** INSERTED***************Notification details");

                cv.clear();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        db.close();
    }


    //Fetching nnotifications from table
    public ArrayList<NotificationsBeen> fetchAllRecordsFromNotificationsTable() {

        // No ORDER BY is given, so unlike fetchAllRecordsFromNotifyTable this list is not sorted
        // by date; each row fills all ten fields of a NotificationsBeen.
        ArrayList<NotificationsBeen> list = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT  * FROM " + TABLENAME_NOTIFICATIONS;

            Cursor c = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    NotificationsBeen notification_model = new NotificationsBeen();

                    notification_model.setNotification_id(c.getString(c.getColumnIndex(KEY_NOTIFICATION_ID)));
                    notification_model.setNotification_latitudes(c.getString(c.getColumnIndex(KEY_NOTIFICATION_LATITUDE)));
                    notification_model.setNotification_longtitudes(c.getString(c.getColumnIndex(KEY_NOTIFICATION_LONGITUDE)));
                    notification_model.setNotification_time(c.getString(c.getColumnIndex(KEY_NOTIFICATION_TIME)));
                    notification_model.setNotification_date(c.getString(c.getColumnIndex(KEY_NOTIFICATION_DATE)));
                    notification_model.setNotification_roll_no(c.getString(c.getColumnIndex(KEY_NOTIFICATION_ROLL_NO)));
                    notification_model.setNotification_student_name(c.getString(c.getColumnIndex(KEY_NOTIFICATION_STUDENT_NAME)));
                    notification_model.setNotification_boarded_status(c.getString(c.getColumnIndex(KEY_NOTIFICATION_BOARDED_STATUS)));
                    notification_model.setNotification_school_name(c.getString(c.getColumnIndex(KEY_NOTIFICATION_SCHOOL_NAME)));
                    notification_model.setNotification_system_time(c.getString(c.getColumnIndex(KEY_NOTIFICATION_SYSTEM_TIME)));

                    list.add(notification_model);

                } while (c.moveToNext());
            }

            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Fetch number of records from notificaton Table
     */
    public int getNotificationsTableCount() {
        // Counts the plural Notifications table; returns 0 for an empty table or a failed query.
        int rowcount = 0;
        try {
            String countQuery = "SELECT * FROM " + TABLENAME_NOTIFICATIONS;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(countQuery, null);
            if (cursor != null) {
                cursor.moveToFirst();
                rowcount = cursor.getCount();
                cursor.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowcount;

    }


    /**
     * Clears the plural Notifications table only; the singular Notification table keeps its rows.
     */
    public void deleteValuesFromNotificationsTable() {

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            db.delete(TABLENAME_NOTIFICATIONS, null, null);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //latlong DETAILS

    public void insertLatlongDetails(ArrayList<LatlongBeen> list) {

        // Appends location points. The id column has no uniqueness, so points already stored are
        // never matched or updated, only added to.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues cv;
            for (int i = 0; i < list.size(); i++) {
                cv = new ContentValues();
                cv.put(KEY_ID, list.get(i).getId());
                cv.put(KEY_DEVICE_ID, list.get(i).getDevice_id());
                cv.put(KEY_LATITUDES, list.get(i).getLatitudes());
                cv.put(KEY_LONGITUDES, list.get(i).getLongtitudes());
                cv.put(KEY_SPEED, list.get(i).getSpeed());
                cv.put(KEY_TIME, list.get(i).getTime());
                cv.put(KEY_TIME_EN, list.get(i).getTime_en());
                cv.put(KEY_DATE, list.get(i).getDate());
                cv.put(KEY_RF_ID, list.get(i).getRfid());
                cv.put(KEY_READ_STATUS, list.get(i).getRead_status());

                db.insert(TABLENAME_LATLONG, null, cv);

                System.out.println("*********** INSERTED***************latlong details");

                cv.clear();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        db.close();
    }


    //Fetching Latlong from table
    public ArrayList<LatlongBeen> fetchAllRecordsFromLatlongTable() {

        // Maps every Latlong row into a LatlongBeen, with all ten columns read back as strings, in
        // no declared order.
        ArrayList<LatlongBeen> list = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT  * FROM " + TABLENAME_LATLONG;

            Cursor c = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    LatlongBeen latlong_model = new LatlongBeen();

                    latlong_model.setId(c.getString(c.getColumnIndex(KEY_ID)));
                    latlong_model.setDevice_id(c.getString(c.getColumnIndex(KEY_DEVICE_ID)));
                    latlong_model.setLatitudes(c.getString(c.getColumnIndex(KEY_LATITUDES)));
                    latlong_model.setLongtitudes(c.getString(c.getColumnIndex(KEY_LONGITUDES)));
                    latlong_model.setSpeed(c.getString(c.getColumnIndex(KEY_SPEED)));
                    latlong_model.setTime(c.getString(c.getColumnIndex(KEY_TIME)));
                    latlong_model.setTime_en(c.getString(c.getColumnIndex(KEY_TIME_EN)));
                    latlong_model.setDate(c.getString(c.getColumnIndex(KEY_DATE)));
                    latlong_model.setRfid(c.getString(c.getColumnIndex(KEY_RF_ID)));
                    latlong_model.setRead_status(c.getString(c.getColumnIndex(KEY_READ_STATUS)));


                    list.add(latlong_model);

                } while (c.moveToNext());
            }

            // Both closes sit inside the try, so they run only when mapping finishes without an
            // exception.
            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Fetch number of records from Latlong Table
     */
    public int getLatlongTableCount() {
        // Returns the Latlong row count; 0 when the table is empty or the query throws.
        int rowcount = 0;
        try {
            String countQuery = "SELECT * FROM " + TABLENAME_LATLONG;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(countQuery, null);
            if (cursor != null) {
                cursor.moveToFirst();
                rowcount = cursor.getCount();
                cursor.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowcount;

    }


    /**
     * Empties Latlong but keeps its schema; the other three tables keep their rows.
     */
    public void deleteValuesFromLatlongTable() {

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            db.delete(TABLENAME_LATLONG, null, null);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
