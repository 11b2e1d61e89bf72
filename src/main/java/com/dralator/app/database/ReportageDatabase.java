/*
 * Stores reportage records from JSON in a local SQLite table and reads them back as string maps in
 * one chosen language. Each row keeps both the French and the English name, description, content
 * and URL. The language field, set through setLanguage, decides which of the two the read methods
 * copy into the neutral keys "name", "description", "content" and "full_url". Rows are keyed by an
 * internal _id and by a unique faj_id taken from the JSON "id". Writes happen one at a time
 * (insert, delete, replace) or in bulk through saveReportages, and the replace and bulk paths run
 * their steps inside one transaction.
 */
package com.dralator.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportageDatabase extends SQLiteOpenHelper
{
    /**
     * Any value other than "fr", such as the default "en" or "de", makes the read methods pick the
     * English columns.
     */
    private String language = "en";
    public ReportageDatabase(Context context)
    {
        // Schema version 2. Opening a database stored under any other version runs onUpgrade or
        // onDowngrade, and both drop and rebuild the table.
        super(context, "Reportages.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The same column list is repeated in saveReportages and the two must stay equal, or a
        // recreated table would differ from a freshly created one. Because faj_id is UNIQUE NOT
        // NULL, inserting a faj_id that is already stored fails.
        String CREATE_ARTICLES_TABLE = "CREATE TABLE reportages ("
                + "_id INTEGER PRIMARY KEY," // define the ID column
                + "faj_id INTEGER NOT NULL UNIQUE," // define the faj_id column
                + "name_fr TEXT," // define the name_fr column
                + "name_en TEXT," // define the name_en column
                + "description_fr TEXT," // define the description_fr column
                + "description_en TEXT," // define the description_en column
                + "full_url_fr VARCHAR(255),"
                + "full_url_en VARCHAR(255),"
                + "content_fr TEXT,"
                + "content_en TEXT,"
                + "img VARCHAR(255),"
                + "img_path VARCHAR(255),"
                + "gallery TEXT"
                + " );";
        db.execSQL(CREATE_ARTICLES_TABLE); // ejecutar la query
    }

    /**
     * Returns the new row id. It returns 0 when the JSON lacks any of the twelve keys read below,
     * and nothing is inserted then, because getString throws before the insert. It returns -1 when
     * SQLite rejects the row, for example for a faj_id that is already stored.
     */
    public long insertReportage( JSONObject reportage ){
        long insertId = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("faj_id", reportage.getString("id"));
            values.put("full_url_fr", reportage.getString("full_url_fr"));
            values.put("full_url_en", reportage.getString("full_url_en"));
            values.put("name_fr", reportage.getString("name_fr"));
            values.put("name_en", reportage.getString("name_en"));
            // The JSON keys desc_* and gallerie go into the columns description_* and gallery. The
            // read methods map gallery back to the key "gallerie".
            values.put("description_fr", reportage.getString("desc_fr"));
            values.put("description_en", reportage.getString("desc_en"));
            values.put("content_fr", reportage.getString("content_fr"));
            values.put("content_en", reportage.getString("content_en"));
            values.put("img", reportage.getString("img"));
            values.put("img_path", reportage.getString("img_path"));
            values.put("gallery", reportage.getString("gallerie"));
            insertId = db.insert("reportages", null, values);
        } catch (JSONException e) { }
        return insertId;
    }


    /**
     * Returns every row ordered by name_fr even when English is selected, so English lists follow
     * the French alphabetical order. An empty table yields an empty list.
     */
    public ArrayList<HashMap<String, String>> getAllReportages()
    {
        ArrayList<HashMap<String, String>> reportageList = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = this.getWritableDatabase();

        // Select all, ordered by French name
        Cursor cursor  = db.query("reportages",
                new String[] {"*"},
                "",
                null,
                null,
                null,
                "name_fr");

        // Each column index is looked up once for this cursor and reused for every row.
        int _idColumn = cursor.getColumnIndex("_id");
        int faj_idColumn = cursor.getColumnIndex("faj_id");
        int name_frColumn = cursor.getColumnIndex("name_fr");
        int name_enColumn = cursor.getColumnIndex("name_en");
        int description_frColumn = cursor.getColumnIndex("description_fr");
        int description_enColumn = cursor.getColumnIndex("description_en");
        int content_frColumn = cursor.getColumnIndex("content_fr");
        int content_enColumn = cursor.getColumnIndex("content_en");
        int full_url_frColumn = cursor.getColumnIndex("full_url_fr");
        int full_url_enColumn = cursor.getColumnIndex("full_url_en");
        int imgColumn = cursor.getColumnIndex("img");
        int img_pathColumn = cursor.getColumnIndex("img_path");
        int galleryColumn = cursor.getColumnIndex("gallery");

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> reportage = new HashMap<String, String>();
                // "id" carries the internal _id as a string, and "faj_id" carries the external id.
                reportage.put("id", cursor.getString(_idColumn));
                reportage.put("faj_id", cursor.getString(faj_idColumn));
                if(this.language.equals("fr")) {
                    reportage.put("name", cursor.getString(name_frColumn));
                    reportage.put("description", cursor.getString(description_frColumn));
                    reportage.put("content", cursor.getString(content_frColumn));
                    reportage.put("full_url", cursor.getString(full_url_frColumn));
                }else{
                    reportage.put("name", cursor.getString(name_enColumn));
                    reportage.put("description", cursor.getString(description_enColumn));
                    reportage.put("content", cursor.getString(content_enColumn));
                    reportage.put("full_url", cursor.getString(full_url_enColumn));
                }
                reportage.put("img", cursor.getString(imgColumn));
                reportage.put("img_path", cursor.getString(img_pathColumn));
                reportage.put("gallerie", cursor.getString(galleryColumn));

                // Adding reportage to list
                reportageList.add(reportage);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return reportage list
        return reportageList;
    }

    /**
     * Selects by faj_id when faj_id is non-empty, otherwise by _id. Example: ("7", "") queries
     * "_id = ?" with 7, while ("7", "42") ignores the 7 and queries "faj_id = ?" with 42. Both
     * columns are unique, so at most one row matches, and the result is an empty map when none
     * does.
     */
    public HashMap<String,String> getReportage(String aid, String faj_id){
        SQLiteDatabase db = this.getWritableDatabase(); // get the reference of the database
        String selection = "_id = ?";
        String[] selectionArgs = {aid};
        if(!faj_id.equals("")){
            selection = "faj_id = ?";
            // Overwrites the only slot of the argument array, so it still matches the single
            // placeholder.
            selectionArgs[0] = faj_id;
        }
        Cursor cursor  = db.query("reportages", // table
                new String[] {"*"}, // columns
                selection,
                selectionArgs,
                null,
                null,
                null);

        int _idColumn = cursor.getColumnIndex("_id");
        int faj_idColumn = cursor.getColumnIndex("faj_id");
        int name_frColumn = cursor.getColumnIndex("name_fr");
        int name_enColumn = cursor.getColumnIndex("name_en");
        int description_frColumn = cursor.getColumnIndex("description_fr");
        int description_enColumn = cursor.getColumnIndex("description_en");
        int content_frColumn = cursor.getColumnIndex("content_fr");
        int content_enColumn = cursor.getColumnIndex("content_en");
        int full_url_frColumn = cursor.getColumnIndex("full_url_fr");
        int full_url_enColumn = cursor.getColumnIndex("full_url_en");
        int imgColumn = cursor.getColumnIndex("img");
        int img_pathColumn = cursor.getColumnIndex("img_path");
        int galleryColumn = cursor.getColumnIndex("gallery");

        HashMap<String, String> reportage = new HashMap<String, String>();
        // The map gets the same keys as each entry of getAllReportages.
        if (cursor.moveToFirst()) {
                reportage.put("id", cursor.getString(_idColumn));
                reportage.put("faj_id", cursor.getString(faj_idColumn));
            if(this.language.equals("fr")) {
                reportage.put("name", cursor.getString(name_frColumn));
                reportage.put("description", cursor.getString(description_frColumn));
                reportage.put("content", cursor.getString(content_frColumn));
                reportage.put("full_url", cursor.getString(full_url_frColumn));
            }else{
                reportage.put("name", cursor.getString(name_enColumn));
                reportage.put("description", cursor.getString(description_enColumn));
                reportage.put("content", cursor.getString(content_enColumn));
                reportage.put("full_url", cursor.getString(full_url_enColumn));
            }
                reportage.put("img", cursor.getString(imgColumn));
                reportage.put("img_path", cursor.getString(img_pathColumn));
                reportage.put("gallerie", cursor.getString(galleryColumn));
        }
        cursor.close();
        return reportage;
    }

    /**
     * Affects only later reads; stored rows keep both languages.
     */
    public void setLanguage(String language){
        this.language = language;
    }

    /**
     * With recreate set, the table is dropped and rebuilt inside the same transaction as the
     * inserts, so the rebuild and the new rows are committed together. Returns false, with all of
     * it rolled back, when an element lacks a key.
     */
    public boolean saveReportages(JSONArray data, boolean recreate){

        SQLiteDatabase db = this.getWritableDatabase(); // get the reference of the database

        // The bulk write commits only if setTransactionSuccessful is reached, and a JSON parse
        // failure throws before that point.
        db.beginTransaction();

        try {
            if(recreate) {
                db.execSQL("DROP TABLE IF EXISTS reportages");
                db.execSQL("CREATE TABLE reportages (" +
                        "_id INTEGER PRIMARY KEY," +
                        "faj_id INTEGER NOT NULL UNIQUE," +
                        "name_fr TEXT," +
                        "name_en TEXT," +
                        "description_fr TEXT," +
                        "description_en TEXT," +
                        "full_url_fr VARCHAR(255)," +
                        "full_url_en VARCHAR(255)," +
                        "content_fr TEXT," +
                        "content_en TEXT," +
                        "img VARCHAR(255),"+
                        "img_path VARCHAR(255),"+
                        "gallery TEXT" +
                        " );");
            }
            // db.insert reports a constraint failure by returning -1 instead of throwing. Such
            // failures include a faj_id already in the table when recreate is false, or one
            // repeated inside data, where the first occurrence wins. The failing element is
            // skipped and the rest still commit.
            for (int d = 0; d < data.length(); d++) {
                JSONObject reportage = data.getJSONObject(d);
                // a ContentValues object is similar to a HashMap but it can only
                // contain primitive data types
                ContentValues values = new ContentValues();
                values.put("faj_id", reportage.getString("id"));
                values.put("full_url_fr", reportage.getString("full_url_fr"));
                values.put("full_url_en", reportage.getString("full_url_en"));
                values.put("name_fr", reportage.getString("name_fr"));
                values.put("name_en", reportage.getString("name_en"));
                values.put("description_fr", reportage.getString("desc_fr"));
                values.put("description_en", reportage.getString("desc_en"));
                values.put("content_fr", reportage.getString("content_fr"));
                values.put("content_en", reportage.getString("content_en"));
                values.put("img", reportage.getString("img"));
                values.put("img_path", reportage.getString("img_path"));
                values.put("gallery", reportage.getString("gallerie"));
                db.insert("reportages", null, values);
            }
            db.setTransactionSuccessful();
            // The finally block still runs after this return and commits, because the transaction
            // was marked successful.
            return true;
        } catch (JSONException e) {
            return false;
        } finally {
            db.endTransaction();
        }
    }
    /**
     * Removes the row whose faj_id equals the JSON "id". Nothing happens when that key is missing
     * or no row matches.
     */
    public void deleteReportage(JSONObject reportage){
        try {
            SQLiteDatabase db = this.getWritableDatabase(); // get the reference of the database

            String whereClause = "faj_id = ?";
            String[] whereArgs = {reportage.getString("id")};

            db.delete("reportages", whereClause, whereArgs);
        } catch (JSONException e) {
        }
    }

    /**
     * Counts the rows matching the given faj_id; the column is unique, so the count is 0 or 1.
     */
    public boolean hasReportage(String faj_id){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor  = db.query("reportages", // table
            new String[] {"*"}, // columns
            "faj_id = ?", new String[] {faj_id},
            null,
            null,
            null);
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    /**
     * Passes an empty faj_id so that getReportage selects by _id.
     */
    public HashMap<String, String> getReportageById(String aid){
        return this.getReportage(aid, "");
    }

    /**
     * The delete is needed because the unique faj_id would make a plain insert fail. The new row
     * gets a fresh _id, so any _id kept from before no longer matches it. When the insert fails
     * the delete is rolled back and the stored row stays.
     */
    public void replaceReportage( JSONObject reportage ){
        // getWritableDatabase returns the same open database to deleteReportage and
        // insertReportage, so their statements join this transaction.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            this.deleteReportage(reportage);
            // Requires a positive row id. A missing JSON key returns 0 and an insert failure
            // returns -1, and both leave the transaction unmarked.
            if (this.insertReportage(reportage) > 0) {
                db.setTransactionSuccessful();
            }
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Passing "" as aid does no harm, because a non-empty faj_id overrides it in getReportage.
     */
    public HashMap<String, String> getReportageByFajId( String faj_id ){
        return this.getReportage("", faj_id);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every stored row, and the table stays empty until new
        // inserts arrive.
        db.execSQL("DROP TABLE IF EXISTS reportages"); // delete the reportages table
        onCreate(db); // create an Empty Table
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion){
        // Downgrades take the same drop-and-recreate path instead of failing, so opening with a
        // lower version also empties the table.
        onUpgrade(db, oldVersion, newVersion);
    }
}
