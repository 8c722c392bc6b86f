/*
 * Keeps the app's local SQLite data behind a single lazily created helper: favorite participants,
 * selfie image records, products, virtual race results and GPS location points, each in its own
 * table. The helper opens a database file named "fav" at schema version 6, and any upgrade drops
 * all five tables and recreates them empty. Every query method gets the writable database itself,
 * so callers only need getInstance(). Adding or removing a favorite also updates
 * PushNotificationManager, keeping its favorite list in step with the fav table.
 */
package com.dravitro.ilank.goldfish.repositories;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravitro.ilank.goldfish.MyApplication;
import com.dravitro.ilank.goldfish.enums.ProductKind;
import com.dravitro.ilank.goldfish.models.GpsLocation;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.Product;
import com.dravitro.ilank.goldfish.models.SelfieImg;
import com.dravitro.ilank.goldfish.models.VirtualResult;

import java.util.LinkedList;

public class SqliteDB extends SQLiteOpenHelper {
    private static final String TAG = "SqliteDB";

    private static SqliteDB instance = null;
    /**
     * Created on first call from the application context supplied by MyApplication; later calls
     * return the same helper and so the same open database.
     */
    public static SqliteDB getInstance() {
        if (instance == null) {
            instance = new SqliteDB(MyApplication.factory().getAppContext());
        }
        return instance;
    }


    /* Favorite table */
    private static final String TABLE_NAME_FAV = "fav";
    /**
     * comp and number together form the fav primary key, so a participant can be a favorite only
     * once per competition; a second insert of the same pair fails and addData reports
     * unkownError.
     */
    private static final String COL_FAV_COMP = "comp";
    private static final String COL_FAV_NUMBER = "number";


    /* Selfie Images table */
    private static final String TABLE_NAME_SELFIE = "selfie";
    /**
     * name is the selfie primary key, and comp plus number are covered by the compNumber index
     * that getSelfiesBy filters on.
     */
    private static final String COL_SELFIE_IMG_ID = "imgId";
    private static final String COL_SELFIE_COMP = "comp";
    private static final String COL_SELFIE_NUMBER = "number";
    private static final String COL_SELFIE_DESCRIPTION = "description";
    private static final String COL_SELFIE_NAME = "name";


    private static final String TABLE_NAME_PRODUCTS = "products";
    /**
     * kind holds the ProductKind constant name, which getAllProducts turns back into the enum with
     * valueOf.
     */
    private static final String COL_PRODUCTS_KIND = "kind";
    private static final String COL_PRODUCTS_CODE = "code";
    private static final String COL_PRODUCTS_ACCESS = "access";

    /**
     * These two tables spell out their column names inline instead of through constants.
     */
    private static final String TABLE_NAME_VIRTUAL_RESULTS = "results";
    private static final String TABLE_NAME_LOCATION = "location";



    /********************************* DatabaseHelper methods *********************************/
    private SqliteDB(Context context) {
        // Raising the version number makes the next open run onUpgrade, which drops all five
        // tables along with their data.
        super(context, "fav", null, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onCreate run again from onUpgrade without failing.
        String createFavTable = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_FAV + "(" +
                COL_FAV_COMP + " INTEGER," +
                COL_FAV_NUMBER + " INTEGER," +
                "PRIMARY KEY (" + COL_FAV_COMP + ", " + COL_FAV_NUMBER + "));" ;
        db.execSQL(createFavTable);



        String createSelfieTable = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_SELFIE + "(" +
                COL_SELFIE_IMG_ID + " INTEGER," +
                COL_SELFIE_NAME + " TEXT NOT NULL PRIMARY KEY," +
                COL_SELFIE_COMP + " INTEGER," +
                COL_SELFIE_NUMBER + " INTEGER," +
                COL_SELFIE_DESCRIPTION + " Text" +
                ");";
        db.execSQL(createSelfieTable);

        String createCompNumIdx = "CREATE INDEX IF NOT EXISTS compNumber ON " + TABLE_NAME_SELFIE + " (" +
                COL_SELFIE_COMP + ", " + COL_SELFIE_NUMBER + ");";
        db.execSQL(createCompNumIdx);



        String createProductsTable = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_PRODUCTS + "(" +
                COL_PRODUCTS_KIND + " TEXT NOT NULL," +
                COL_PRODUCTS_CODE + " TEXT NOT NULL PRIMARY KEY," +
                COL_PRODUCTS_ACCESS + " INTEGER" +
                ");";
        db.execSQL(createProductsTable);


        // endTime may be null because replaceVirtualResult writes only startTime and
        // updateVirtualResult fills endTime in later.
        String createVirtualResultsTable = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_VIRTUAL_RESULTS + "(" +
                "comp" + " INTEGER NOT NULL," +
                "number" + " INTEGER NOT NULL," +
                "startTime" + " TEXT NOT NULL," +
                "endTime" + " TEXT," +
                "PRIMARY KEY (comp, number));";
        db.execSQL(createVirtualResultsTable);

        // siduri is an INTEGER PRIMARY KEY, so SQLite assigns it on insert; timeStamp has REAL
        // affinity, so the long from insertLocation is stored as a floating value and read back
        // with getLong.
        String createLocationTable = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_LOCATION + "(" +
                "siduri" + " INTEGER PRIMARY KEY," +
                "comp" + " INTEGER NOT NULL," +
                "number" + " INTEGER NOT NULL," +
                "latitude" + " REAL NOT NULL," +
                "longitude" + " REAL NOT NULL," +
                "timeStamp" + " REAL NOT NULL);";
        db.execSQL(createLocationTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped before onCreate runs, so no rows survive an upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_FAV);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_SELFIE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PRODUCTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_VIRTUAL_RESULTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_LOCATION);

        onCreate(db);
    }



    /********************************* Database query methods *********************************/

    public static final int querySuccess = 0;
    public static final int unkownError = -1;
    public static final int maxNumberOfFavsError = 1;

    /**
     * Checks the per-competition count first: with 10 favorites already stored for comp "3", it
     * returns maxNumberOfFavsError without writing. comp and number arrive as text, but INTEGER
     * column affinity stores numeric text such as "12" as the integer 12, which is what isFavorite
     * compares against.
     */
    public int addData(String comp, String number) {
        int curFavNumber = getFavCountByComp(comp);
        // at most 10 favorites per competition
        if (curFavNumber < 10) {
            // getFavCountByComp closed the database, and getWritableDatabase reopens it here.
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(COL_FAV_NUMBER, number);
            contentValues.put(COL_FAV_COMP, comp);
            // insert returns -1 on any failure, including a duplicate (comp, number) pair.
            long result = db.insert(TABLE_NAME_FAV, null, contentValues);
            if (result == -1) {
                return unkownError;
            } else {
                // Push registration runs only after the row is stored; if either value is not
                // integer text, parseInt throws, the catch skips registration, and the call still
                // returns querySuccess.
                try {
                    int eventId = Integer.parseInt(comp);
                    int partipantId = Integer.parseInt(number);
                    PushNotificationManager.factory().addFavorite(eventId, partipantId);
                } catch (Exception e) {
                }

                return querySuccess;
            }
        } else {
            return maxNumberOfFavsError;
        }
    }


    /**
     * Parameters come in (number, comp) order. The quoted values are text, but comparing them with
     * INTEGER columns applies numeric affinity, so '5' matches 5; a missing row deletes nothing,
     * yet deleteFavorite is still called.
     */
    public void delete(int number, int comp) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query  = "DELETE FROM " + TABLE_NAME_FAV + " WHERE " + COL_FAV_COMP + " = " +
                "'" + comp + "' AND " + COL_FAV_NUMBER + " = " + "'" + number + "'";
        db.execSQL(query);

        PushNotificationManager.factory().deleteFavorite(comp, number);
    }

    /**
     * Flips participant.isFavorite only when the database change succeeds; removing always reports
     * querySuccess, while adding passes on addData's error codes and leaves the flag false.
     */
    public int toggleFavForParticipant(LineInEnrollment participant) {
        if (participant.isFavorite) {
            SqliteDB.getInstance().delete(participant.number, participant.comp);
            participant.isFavorite = false;
            return SqliteDB.querySuccess;
        } else {
            int addFavRes = SqliteDB.getInstance().addData("" + participant.comp, "" + participant.number);
            if (addFavRes == SqliteDB.unkownError) {
                return SqliteDB.unkownError;
            } else if (addFavRes == SqliteDB.maxNumberOfFavsError) {
                return SqliteDB.maxNumberOfFavsError;
            } else {
                participant.isFavorite = true;
                return SqliteDB.querySuccess;
            }
        }

    }

    /**
     * count(*) always yields one row, so count is 0 only when no favorites match; the database is
     * closed before returning.
     */
    public int getFavCountByComp(String comp) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT count(*) FROM " + TABLE_NAME_FAV + " WHERE " +
                COL_FAV_COMP + " = ?", new String[]{String.valueOf(comp)});

        int count = 0;
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                count = c.getInt(0);
            }
            c.close();
        }
        db.close();
        return count;
    }

    /**
     * Refreshes the participant's flag from the fav table rather than trusting its current value.
     */
    public void setFavorite(LineInEnrollment participant) {
        participant.isFavorite = isFavorite(participant.comp, participant.number);
    }

    /**
     * Closes the database after reading, like getFavCountByComp.
     */
    public boolean isFavorite(int comp, int number) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT count(*) FROM " + TABLE_NAME_FAV + " WHERE " +
                COL_FAV_COMP + " = " + comp + " AND " +
                COL_FAV_NUMBER + " = " + number, null);

        int count = 0;
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                count = c.getInt(0);
            }
            c.close();
        }

        db.close();
        return  (count > 0);
    }

    /**
     * Returns an open cursor that the caller must close, holding the favorites of both
     * competitions, e.g. comp 5 and unionComp 7 give the rows of both.
     */
    public Cursor getData(int comp, int unionComp){
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("SELECT * FROM " + TABLE_NAME_FAV +
                " WHERE " + COL_FAV_COMP + " = " + comp
                + " or " + COL_FAV_COMP + " = " + unionComp, null);
    }


    /**
     * Uses plain INSERT through execSQL, so a second selfie with the same name makes execSQL throw
     * an SQLException.
     */
    public void addSelfie(SelfieImg selfie) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "INSERT INTO " + TABLE_NAME_SELFIE + " (" +
                COL_SELFIE_IMG_ID +
                " , " + COL_SELFIE_NAME +
                " , " + COL_SELFIE_COMP +
                " , " + COL_SELFIE_NUMBER +
                " , " + COL_SELFIE_DESCRIPTION +
                " ) VALUES (?,?,?,?,?);";
        // String.valueOf turns a null name into the text "null", so NOT NULL on name never rejects
        // a null name; a null description stays null.
        db.execSQL(query, new Object[]{selfie.imgId, String.valueOf(selfie.name), selfie.comp,
                selfie.number, selfie.description});
    }

    public void deleteSelfie(String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query  = "DELETE FROM " + TABLE_NAME_SELFIE + " WHERE " + COL_SELFIE_NAME + " = ?";
        db.execSQL(query, new Object[]{name});
    }

    /**
     * Rebuilds each SelfieImg from the stored id, name and description plus the comp and number
     * passed in, with null as the last constructor argument; it returns an empty list when nothing
     * matches.
     */
    public LinkedList<SelfieImg> getSelfiesBy(int comp, int number){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor= db.rawQuery("SELECT " + COL_SELFIE_IMG_ID + "," + COL_SELFIE_NAME
                + "," + COL_SELFIE_DESCRIPTION +
                " FROM " + TABLE_NAME_SELFIE + " WHERE " +
                COL_SELFIE_COMP + " = " + comp + " and " +
                COL_SELFIE_NUMBER + " = " + number,null);

        // A raw LinkedList is filled in cursor order.
        LinkedList<SelfieImg> selfies = new LinkedList();


        if (cursor.moveToFirst()) {
            do {
                int imgId = cursor.getInt(cursor.getColumnIndex(COL_SELFIE_IMG_ID));
                String name = cursor.getString(cursor.getColumnIndex(COL_SELFIE_NAME));
                String description = cursor.getString(cursor.getColumnIndex(COL_SELFIE_DESCRIPTION));
                SelfieImg selfie = new SelfieImg(imgId,comp,number,description,name, null);
                selfies.add(selfie);
            } while(cursor.moveToNext());
        }
        cursor.close();
        return selfies;
    }


    /**
     * Any failure is caught and dropped, including a duplicate code, so an existing product with
     * that code stays unchanged. access is joined into the SQL text while kind and code are bound.
     */
    public void insertProduct(Product product) {
        try {
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            sqLiteDatabase.execSQL("INSERT INTO " + TABLE_NAME_PRODUCTS + " (kind, code, access) VALUES (?, ?, " +
                    product.access + ");", new Object[]{product.kind.name(), String.valueOf(product.code)});
        } catch (Exception e) {

        }
    }

    /**
     * The array is sized from the cursor row count and filled in row order; a stored kind that
     * names no ProductKind constant makes valueOf throw IllegalArgumentException.
     */
    public Product[] getAllProducts() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor= db.rawQuery("SELECT * FROM " + TABLE_NAME_PRODUCTS + ";" ,null);

        Product[] products = new Product[cursor.getCount()];
        int i = 0;

        if (cursor.moveToFirst()) {
            do {
                String kindName = cursor.getString(cursor.getColumnIndex(COL_PRODUCTS_KIND));
                ProductKind kind = ProductKind.valueOf(kindName);
                String code = cursor.getString(cursor.getColumnIndex(COL_PRODUCTS_CODE));
                int access = cursor.getInt(cursor.getColumnIndex(COL_PRODUCTS_ACCESS));
                // The stored code is passed as both the second and fourth constructor arguments.
                Product product = new Product(kind, code, access, code);
                products[i++] = product;
            } while(cursor.moveToNext());
        }

        cursor.close();
        return products;
    }

    public void deleteProduct(String code) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query  = "DELETE FROM " + TABLE_NAME_PRODUCTS + " WHERE " + COL_PRODUCTS_CODE + " = ?";
        db.execSQL(query, new Object[]{code});
    }

    public void deleteAllProducts() {
        SQLiteDatabase db = this.getWritableDatabase();
        String query  = "DELETE FROM " + TABLE_NAME_PRODUCTS + ";";
        db.execSQL(query);
    }


    /**
     * REPLACE deletes any row with the same (comp, number) before inserting, so starting again
     * clears an earlier endTime back to null. String.valueOf turns a null startTime into the text
     * "null", which satisfies NOT NULL.
     */
    public void replaceVirtualResult(int comp, int number, String startTime) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("REPLACE INTO " + TABLE_NAME_VIRTUAL_RESULTS +
                " (comp, number, startTime) VALUES(" + comp + ", " + number + ", ?);",
                new Object[]{String.valueOf(startTime)});
    }

    /**
     * Changes nothing when no row exists for the pair; a null endTime is stored as the text
     * "null", not SQL NULL.
     */
    public void updateVirtualResult(int comp, int number, String endTime) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("UPDATE " + TABLE_NAME_VIRTUAL_RESULTS + " SET endTime = ?" +
                " WHERE 1=1 AND " + "comp = " + comp + " AND number = " + number + " ;",
                new Object[]{String.valueOf(endTime)});
    }

    /**
     * Returns null when no row matches; the (comp, number) primary key allows at most one row, so
     * only the first is read.
     */
    public VirtualResult getVirtualResult(int comp, int number) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME_VIRTUAL_RESULTS +
                " WHERE 1=1 AND " + "comp = " + comp + " AND number = " + number + " ;", null);

        VirtualResult virtualResult = null;

        if (cursor.moveToFirst()) {
            String startTime = cursor.getString(cursor.getColumnIndex("startTime"));
            String endTime = cursor.getString(cursor.getColumnIndex("endTime"));
            virtualResult = new VirtualResult(comp, number, startTime, endTime);
        }

        cursor.close();
        return virtualResult;
    }

    /**
     * Removes every stored point for the participant; the leading 1=1 does not change which rows
     * match.
     */
    public void deleteLocations(int comp, int number) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_NAME_LOCATION +
                " WHERE 1=1 AND " + "comp = " + comp + " AND number = " + number + " ;");
    }

    /**
     * siduri is left out so SQLite assigns it. The long result of insert goes through Math.round
     * and comes back as an int: the new siduri, or -1 on failure.
     */
    public int insertLocation(int comp, int number, double latitude, double longitude, long timeStamp) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("comp", comp);
        contentValues.put("number", number);
        contentValues.put("latitude", latitude);
        contentValues.put("longitude", longitude);
        contentValues.put("timeStamp", timeStamp);

        return Math.round(db.insert(TABLE_NAME_LOCATION, null, contentValues));
    }

    /**
     * Returns an empty array when no points exist; there is no ORDER BY, so entries follow the
     * order in which SQLite returns the rows.
     */
    public GpsLocation[] getLocations(int comp, int number) {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor= db.rawQuery("SELECT * FROM " + TABLE_NAME_LOCATION +
                " WHERE " + "comp = " + comp + " AND number = " + number + ";" ,null);

        GpsLocation[] locations = new GpsLocation[cursor.getCount()];
        int i = 0;

        if (cursor.moveToFirst()) {
            do {
                int siduri = cursor.getInt(cursor.getColumnIndex("siduri"));
                int aComp = cursor.getInt(cursor.getColumnIndex("comp"));
                int aNumber = cursor.getInt(cursor.getColumnIndex("number"));
                double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                long timeStamp = cursor.getLong(cursor.getColumnIndex("timeStamp"));
                GpsLocation location = new GpsLocation(siduri, aComp, aNumber, latitude, longitude, timeStamp);
                locations[i++] = location;
            } while(cursor.moveToNext());
        }

        cursor.close();
        return locations;
    }
}
