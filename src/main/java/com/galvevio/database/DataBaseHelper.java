/*
 * Manages Search.db, a prebuilt SQLite file copied from the app's assets into the databases
 * directory and then read as the Search table of routes and stops. createDataBase must run before
 * the query methods: it checks for the file at DB_PATH, lets SQLiteOpenHelper create an empty file
 * if it is missing, then overwrites that file with the asset. Each query method opens the
 * database, runs a query with bound arguments, maps columns onto SearchObject and closes the
 * database before returning. The datatype column separates routes ("1") from stops ("2").
 */
package com.galvevio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import com.galvevio.model.SearchObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseHelper extends SQLiteOpenHelper {
    // destination path (location) of our database on device
    private static String DB_PATH = "";
    private static String TAG = "DataBaseHelper"; // Tag just for the LogCat
    private static String DB_NAME = "Search.db";// Database name

    // Search Data Table

    // Search Table Name
    private static final String TABLE_SEARCH = "Search";
    // Search data types
    public static final String TYPE_STOP = "2";
    // Search Table Columns names
    private static final String FIELD_ID = "id";
    private static final String FIELD_LONGNAME = "longname";
    private static final String FIELD_SHORTNAME = "shortname";
    private static final String FIELD_DATA_ID = "dataid";
    private static final String FIELD_TYPE = "datatype";
    private static final String FIELD_AGENCYID = "agencyid";
    private static final String FIELD_IS_SYNCED = "issynced";
    public static final String IS_SYNCED = "1";
    public static final String IS_NOT_SYNCED = "0";
    public static final String TYPE_ROUTE = "1";
    private static final int DATABASE_VERSION = 1;
    /**
     * This is static, so copyDataBase reads assets through the context of the most recently
     * constructed helper; DB_PATH is shared the same way.
     */
    private static Context mContext;

    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);

        // From API 17 the path comes from the application's data directory; earlier versions build
        // it from the package name under /data/data.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        } else {
            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
        }
        mContext = context;
    }

    /**
     * Left empty because the Search table arrives inside the copied asset file rather than being
     * created here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEARCH);

        // Create tables again
        onCreate(db);
    }

    /**
     * Returns true when any row has this short name. create relies on it to skip duplicates, so
     * short names act as a unique key for inserts made through this class.
     */
    public boolean checkIfExists(String shortName) {

        boolean recordExists = false;

        SQLiteDatabase db = this.getWritableDatabase();

        String selectString = "SELECT " + FIELD_ID + " FROM " + TABLE_SEARCH
                + " WHERE " + FIELD_SHORTNAME + " = ?";

        // The String you are searching by is passed as a bind argument.

        Cursor cursor = db.rawQuery(selectString, new String[]{String.valueOf(shortName)});

        if (cursor != null && cursor.getCount() > 0) {
            recordExists = true;
        }

        cursor.close();
        db.close();

        return recordExists;
    }

    /**
     * Returns the datatype of the first row whose dataid matches, such as "1" for a route or "2"
     * for a stop, or an empty string when no row matches.
     */
    public String getSearchType(String dataId) {

        String type = "";

        SQLiteDatabase db = this.getWritableDatabase();

        String selectString = "SELECT " + FIELD_TYPE + " FROM " + TABLE_SEARCH
                + " WHERE " + FIELD_DATA_ID + " = ?";

        // The String you are searching by is passed as a bind argument.

        Cursor cursor = db.rawQuery(selectString, new String[]{String.valueOf(dataId)});

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            type = cursor.getString(cursor.getColumnIndex(FIELD_TYPE));
        }

        cursor.close();
        db.close();

        return type;
    }

    /**
     * Fills type, data id and both names from the first matching row and leaves the id unset.
     * Returns null when no row matches.
     */
    public SearchObject getSearchModel(String dataId) {

        SQLiteDatabase db = this.getWritableDatabase();

        String selectString = "SELECT * FROM " + TABLE_SEARCH + " WHERE " + FIELD_DATA_ID + " = ?";

        // The String you are searching by is passed as a bind argument.

        Cursor cursor = db.rawQuery(selectString, new String[]{String.valueOf(dataId)});

        SearchObject searchObject = null;

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            searchObject = new SearchObject();
            searchObject.setType(cursor.getString(cursor.getColumnIndex(FIELD_TYPE)));
            searchObject.setDataId(cursor.getString(cursor.getColumnIndex(FIELD_DATA_ID)));
            searchObject.setLongName(cursor.getString(cursor.getColumnIndex(FIELD_LONGNAME)));
            searchObject.setShortName(cursor.getString(cursor.getColumnIndex(FIELD_SHORTNAME)));
        }

        cursor.close();
        db.close();

        return searchObject;
    }

    /**
     * Writes only the names and type, so dataid, agencyid and issynced get whatever defaults the
     * table defines. Returns false both for an existing short name and for a failed insert.
     */
    public boolean create(String longName, String shortName, String type) {

        boolean createSuccessful = false;
        if (!checkIfExists(shortName)) {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(FIELD_LONGNAME, longName);
            values.put(FIELD_SHORTNAME, shortName);
            values.put(FIELD_TYPE, type);

            // insert returns the new row id, or -1 on error, so a positive id means success.
            if (db.insert(TABLE_SEARCH, null, values) > 0) {
                createSuccessful = true;
            } else {
                createSuccessful = false;
            }
            db.close();

            if (createSuccessful) {
                Log.e(TAG, shortName + " created.");
            }
        }
        return createSuccessful;
    }

    /**
     * Matches the term anywhere in the long or short name, newest ids first, and returns an array
     * sized to the match count. A null, empty or blank term returns an empty array without opening
     * the database.
     */
    public SearchObject[] readSearchData(String searchTerm) {

        SearchObject[] searchObjects;

        if ((searchTerm != null) && (searchTerm.trim().length() > 0)) {

            String sql = "";
            sql += "SELECT * FROM " + TABLE_SEARCH;
            sql += " WHERE " + FIELD_LONGNAME + " LIKE ? OR ";
            sql += FIELD_SHORTNAME + " LIKE ?";
            sql += " ORDER BY " + FIELD_ID + " DESC";

            // For example, the term "12" becomes "%12%" and matches both "B12" and "12th Ave". A %
            // or _ typed in the term also acts as a LIKE wildcard.
            String likeTerm = "%" + searchTerm + "%";

            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{likeTerm, likeTerm});

            // This count fixes the array length, and x fills the slots in cursor order, so each
            // slot is set once.
            int recCount = cursor.getCount();

            Log.e(TAG, recCount + " recCount.");

            searchObjects = new SearchObject[recCount];

            int x = 0;

            if (cursor.moveToFirst()) {
                do {
                    SearchObject searchObject = new SearchObject();
                    int itemId = cursor.getInt(cursor.getColumnIndex(FIELD_ID));
                    String longName = cursor.getString(cursor.getColumnIndex(FIELD_LONGNAME));
                    String shortName = cursor.getString(cursor.getColumnIndex(FIELD_SHORTNAME));
                    String dataId = cursor.getString(cursor.getColumnIndex(FIELD_DATA_ID));
                    searchObject.setId(itemId);
                    searchObject.setLongName(longName);
                    searchObject.setShortName(shortName);
                    searchObject.setDataId(dataId);

                    Log.e(TAG, shortName + " shortName.");

                    searchObjects[x] = searchObject;
                    x++;
                }
                while (cursor.moveToNext());
            }

            cursor.close();
            db.close();
        } else {
            searchObjects = new SearchObject[0];
        }
        return searchObjects;
    }

    /**
     * Copies the asset only when no file exists, so an existing database, including rows inserted
     * by create, is kept across launches. A failed copy is rethrown as an Error.
     */
    public void createDataBase() throws IOException {

        // check if the database exists
        boolean mDataBaseExist = checkDataBase();

        if (!mDataBaseExist) {

            // By calling this method and empty database will be created into
            // the default system path of your application
            // so we are going to be able to overwrite that database with our
            // database.
            this.getReadableDatabase();

            // Closes the helper's handle on the just-created empty file before copyDataBase
            // overwrites it.
            this.close();

            try {

                copyDataBase();

                Log.e(TAG, "createDatabase database created");

            } catch (IOException mIOException) {

                mIOException.printStackTrace();

                // An Error is not an Exception, so callers catching only IOException or Exception
                // will not catch this.
                throw new Error("ErrorCopyingDataBase");

            }
        }
    }

    // Check that the database file exists in the app's databases directory
    private boolean checkDataBase() {

        // Checks only that the file exists, not its contents or schema.
        File dbFile = new File(DB_PATH + DB_NAME);

        return dbFile.exists();

    }

    // Copy the database from assets
    private void copyDataBase() throws IOException {

        InputStream mInput = mContext.getAssets().open(DB_NAME);
        String outFileName = DB_PATH + DB_NAME;
        OutputStream mOutput = new FileOutputStream(outFileName);
        // Copies in 1 KB chunks until read signals end of stream.
        byte[] mBuffer = new byte[1024];
        int mLength;

        while ((mLength = mInput.read(mBuffer)) > 0) {
            mOutput.write(mBuffer, 0, mLength);
        }

        mOutput.flush();
        mOutput.close();
        mInput.close();

    }

    /**
     * Logs each row's dataid and has no other effect.
     */
    public void getSearchData() {

        String query = "select * From " + TABLE_SEARCH;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    String dataId = cursor.getString(cursor.getColumnIndex(FIELD_DATA_ID));
                    Log.e("Data Id", "" + dataId);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();
    }
}
