/*
 * Stores bilingual (French and English) articles in a local SQLite table and reads them back as
 * string maps in one chosen language. Rows come in from JSON objects, either one at a time through
 * saveArticle and updateArticle or in bulk through importArticles. Lookups use the external faj_id
 * rather than the local _id. Each map-building reader runs a query, resolves column indexes once
 * per cursor, and picks the _FR columns when language is "fr" and the _EN ones otherwise. It then
 * copies each row into a HashMap under keys that carry no language suffix. The language choice
 * comes from the shared language field, so setLanguage has to be called before a read for it to
 * apply.
 */
package com.dralator.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDatabase extends SQLiteOpenHelper {

    /**
     * Read by the map-building queries. Only the exact value "fr" selects the French columns, so
     * values such as "FR" or "fr_CA" fall back to English. The field is public and is also set
     * through setLanguage.
     */
    public String language = "en";

    /**
     * Schema for the single articles table. The UNIQUE constraint on faj_id makes a second row
     * with the same id fail to insert, and saveArticle and importArticles react to that in
     * different ways. Each translatable field has a _fr and an _en column, while img, img_path,
     * gallery and youtube_id are shared by both languages.
     */
    private static final String CREATE_TABLE_ARTICLES =
            "CREATE TABLE " + ArticleDBContract.ArticleTable.TABLE_NAME + " (" +
                    ArticleDBContract.ArticleTable._ID + " INTEGER PRIMARY KEY," +
                    ArticleDBContract.ArticleTable.COLUMN_NAME_FAJ_ID +" INTEGER NOT NULL UNIQUE,"+
                    ArticleDBContract.ArticleTable.COLUMN_NAME_DATE + " DATETIME," +
                    ArticleDBContract.ArticleTable.COLUMN_NAME_NAME_FR + " TEXT,"+
                    ArticleDBContract.ArticleTable.COLUMN_NAME_NAME_EN + " TEXT,"+
                    ArticleDBContract.ArticleTable.COLUMN_NAME_DESCRIPTION_FR + " TEXT," +
                    ArticleDBContract.ArticleTable.COLUMN_NAME_DESCRIPTION_EN + " TEXT," +
                    ArticleDBContract.ArticleTable.COLUMN_NAME_FULL_URL_FR + " VARCHAR(255)" +","+
                    ArticleDBContract.ArticleTable.COLUMN_NAME_FULL_URL_EN + " VARCHAR(255)" +","+
                    ArticleDBContract.ArticleTable.COLUMN_NAME_CONTENT_FR + " TEXT," +
                    ArticleDBContract.ArticleTable.COLUMN_NAME_CONTENT_EN + " TEXT," +
                    ArticleDBContract.ArticleTable.COLUMN_NAME_IMG + " VARCHAR(255)" +","+
                    ArticleDBContract.ArticleTable.COLUMN_NAME_IMG_PATH + " VARCHAR(255)" +","+
                    ArticleDBContract.ArticleTable.COLUMN_NAME_ITINERARY_FR + " TEXT," +
                    ArticleDBContract.ArticleTable.COLUMN_NAME_ITINERARY_EN + " TEXT," +
                    ArticleDBContract.ArticleTable.COLUMN_NAME_PRICE_FR + " TEXT," +
                    ArticleDBContract.ArticleTable.COLUMN_NAME_PRICE_EN + " TEXT," +
                    ArticleDBContract.ArticleTable.COLUMN_NAME_MAP_FR + " TEXT," +
                    ArticleDBContract.ArticleTable.COLUMN_NAME_MAP_EN + " TEXT," +
                    ArticleDBContract.ArticleTable.COLUMN_NAME_GALLERY + " TEXT," +
                    ArticleDBContract.ArticleTable.COLUMN_NAME_YOUTUBE + " VARCHAR(255)" +","+
                    ArticleDBContract.ArticleTable.COLUMN_NAME_CATEGORIES_FR + " TEXT,"+
                    ArticleDBContract.ArticleTable.COLUMN_NAME_CATEGORIES_EN + " TEXT"+
                    " );";

    /**
     * Used by onUpgrade and by a full import. IF EXISTS keeps the statement from failing when the
     * table was never created.
     */
    private static final String DELETE_TABLE_ARTICLES =
            "DROP TABLE IF EXISTS " + ArticleDBContract.ArticleTable.TABLE_NAME;


    //Database name and version
    public static final String DATABASE_NAME = "Articles.db";
    /**
     * Any change to this number, up or down, makes the helper run onUpgrade or onDowngrade on the
     * next open. Both of those drop the table, so every stored article is discarded.
     */
    public static final int DATABASE_VERSION = 2;

    //Constructor
    public ArticleDatabase(Context context) {
        // No cursor factory is passed, so the platform default is used. The file is opened by the
        // first getWritableDatabase or getReadableDatabase call, which is when onCreate or
        // onUpgrade runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Holds only names. The private constructor keeps it from being instantiated, so its nested
     * table class is reached statically.
     */
    public static abstract class ArticleDBContract{

        //prevent people from accidentally instantiating the contract class
        private ArticleDBContract(){}

        /**
         * BaseColumns contributes _ID, the INTEGER PRIMARY KEY that SQLite fills in on insert and
         * that getArticle looks up. The other constants are the column names used in the schema
         * and in the queries.
         */
        public static class ArticleTable implements BaseColumns {
            public static final String TABLE_NAME = "articles";
            /**
             * Holds the incoming JSON "id" value, not the local _ID. Saving, deleting, hasArticle
             * and getArticleByFajId all match on this column.
             */
            public static final String COLUMN_NAME_FAJ_ID = "faj_id";
            public static final String COLUMN_NAME_DATE = "date";

            public static final String COLUMN_NAME_NAME_FR = "name_fr";
            public static final String COLUMN_NAME_NAME_EN = "name_en";

            public static final String COLUMN_NAME_DESCRIPTION_FR = "description_fr";
            public static final String COLUMN_NAME_DESCRIPTION_EN = "description_en";

            public static final String COLUMN_NAME_FULL_URL_FR = "full_url_fr";
            public static final String COLUMN_NAME_FULL_URL_EN = "full_url_en";

            public static final String COLUMN_NAME_CONTENT_FR = "content_fr";
            public static final String COLUMN_NAME_CONTENT_EN = "content_en";

            public static final String COLUMN_NAME_IMG = "img";
            public static final String COLUMN_NAME_IMG_PATH = "img_path";

            public static final String COLUMN_NAME_ITINERARY_FR = "itinerary_fr";
            public static final String COLUMN_NAME_ITINERARY_EN = "itinerary_en";
            public static final String COLUMN_NAME_PRICE_FR = "price_fr";
            public static final String COLUMN_NAME_PRICE_EN = "price_en";
            public static final String COLUMN_NAME_MAP_FR = "map_fr";
            public static final String COLUMN_NAME_MAP_EN = "map_en";

            /**
             * Filled from the JSON key "gallerie" and returned under that same key, although the
             * column itself is named gallery.
             */
            public static final String COLUMN_NAME_GALLERY = "gallery";
            public static final String COLUMN_NAME_YOUTUBE = "youtube_id";

            public static final String COLUMN_NAME_CATEGORIES_FR = "categories_fr";
            public static final String COLUMN_NAME_CATEGORIES_EN = "categories_en";
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only when the database file does not exist yet, and creates the one table this
        // helper uses.
        sqLiteDatabase.execSQL(CREATE_TABLE_ARTICLES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int previousVersion, int newVersion) {
        // No data is migrated. The table is dropped and rebuilt empty, so articles must be
        // imported again after a version change.
        sqLiteDatabase.execSQL(DELETE_TABLE_ARTICLES);
        onCreate(sqLiteDatabase);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The base helper throws on a downgrade. Delegating here wipes and recreates the table
        // instead, so the database still opens.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Inserts or replaces one article from a JSON object whose keys match the column names, except
     * that "id" feeds faj_id and "gallerie" feeds gallery. Returns the new row id. It returns 0
     * when a key is missing, in which case nothing was written, or when the insert raises an
     * SQLException.
     */
    public long saveArticle(JSONObject article){
        long newRowId = 0;

        try {
            // Gets the data repository in write mode
            SQLiteDatabase db = this.getWritableDatabase();

            // The same selection and argument are reused for the existence check and for the
            // delete, so both act on exactly the rows with this faj_id.
            String selection = ArticleDBContract.ArticleTable.COLUMN_NAME_FAJ_ID + " = ?";
            String[] selectionArgs = { article.getString("id") };

            // Only the row count is used from this query. Because faj_id is UNIQUE, cpt ends up as
            // 0 or 1.
            Cursor cursor = db.query(
                    ArticleDBContract.ArticleTable.TABLE_NAME,   // The table to query
                    new String[] { "*" },             // The array of columns to return (pass null to get all)
                    selection,              // The columns for the WHERE clause
                    selectionArgs,          // The values for the WHERE clause
                    null,           // don't group the rows
                    null,            // don't filter by row groups
                    null               // The sort order
            );

            cursor.moveToFirst();

            int cpt = cursor.getCount();

            cursor.close();

            // getString turns a numeric JSON value into its text form, so a numeric "id" arrives
            // as text. The INTEGER affinity of faj_id then stores that numeric text as an integer.
            ContentValues values = new ContentValues();
            values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_FAJ_ID, article.getString("id"));
            values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_DATE, article.getString("date"));

            values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_NAME_FR,article.getString("name_fr"));
            values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_NAME_EN,article.getString("name_en"));

            values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_FULL_URL_FR,article.getString("full_url_fr"));
            values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_FULL_URL_EN,article.getString("full_url_en"));

            values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_DESCRIPTION_FR, article.getString("description_fr"));
            values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_DESCRIPTION_EN, article.getString("description_en"));

            values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_CONTENT_FR, article.getString("content_fr"));
            values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_CONTENT_EN, article.getString("content_en"));

            values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_IMG, article.getString("img"));
            values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_IMG_PATH, article.getString("img_path"));

            values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_ITINERARY_FR, article.getString("itinerary_fr"));
            values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_ITINERARY_EN, article.getString("itinerary_en"));

            values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_PRICE_FR, article.getString("price_fr"));
            values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_PRICE_EN, article.getString("price_en"));

            values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_MAP_FR, article.getString("map_fr"));
            values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_MAP_EN, article.getString("map_en"));

            values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_GALLERY, article.getString("gallerie"));
            values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_YOUTUBE, article.getString("youtube_id"));

            values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_CATEGORIES_FR, article.getString("categories_fr"));
            values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_CATEGORIES_EN, article.getString("categories_en"));

            // faj_id is UNIQUE, so an existing row with the same id has to be removed first.
            // Otherwise insertOrThrow raises a constraint error, the catch below swallows it, and
            // the method returns 0. It is removed only once every key above was read.
            if(cpt > 0){
                db.delete(ArticleDBContract.ArticleTable.TABLE_NAME, selection, selectionArgs);
            }

            // Insert the new row, returning the primary key value of the new row
            newRowId = db.insertOrThrow(
                    ArticleDBContract.ArticleTable.TABLE_NAME,
                    null,
                    values);

        }catch (JSONException e){
            // A missing or unreadable key lands here before anything was deleted or inserted, so
            // newRowId keeps its initial 0.
            Log.e("ArticlesDB","Json parsing error: " + e.getMessage());
        }catch (SQLException se){

        }

        // updateArticle treats a value above 0 as success and anything else as failure.
        return newRowId;
    }

    /**
     * Returns one article as a map in the current language, or an empty map when no row matches. A
     * non-empty faj_id takes priority and the lookup then uses that column; otherwise id is
     * matched against _ID. getArticle and getArticleByFajId pass the unused argument as an empty
     * string.
     */
    public HashMap<String, String> findArticle(String id, String faj_id){
        HashMap<String, String> article = new HashMap<String, String>();

        SQLiteDatabase db = this.getWritableDatabase();

        String selection = ArticleDBContract.ArticleTable._ID + " = ?";
        String[] selectionArgs = { id };
        // Overwrites the single placeholder argument rather than adding one, so the query always
        // has exactly one ? and one value. Example: findArticle("", "42") ends as faj_id = ? bound
        // to "42".
        if(!faj_id.equals("")){
            selection = ArticleDBContract.ArticleTable.COLUMN_NAME_FAJ_ID + " = ?";
            selectionArgs[0] = faj_id;
        }

        Cursor cursor = db.query(
                ArticleDBContract.ArticleTable.TABLE_NAME,   // The table to query
                new String[] { "*" },             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,           // don't group the rows
                null,            // don't filter by row groups
                null               // The sort order
        );

        // Column indexes are resolved once from the cursor, so the row copy below does not repeat
        // name lookups. The query selects *, so every name looked up here is present.
        int col_id = cursor.getColumnIndex(ArticleDBContract.ArticleTable._ID);
        int col_faj_id = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_FAJ_ID);
        int col_date = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_DATE);

        int col_img = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_IMG);
        int col_img_path = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_IMG_PATH);

        int col_gallery = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_GALLERY);
        int col_youtube = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_YOUTUBE);

        //Default language is English
        int col_name = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_NAME_EN);
        int col_description = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_DESCRIPTION_EN);
        int col_content = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_CONTENT_EN);
        int col_full_url = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_FULL_URL_EN);
        int col_itinerary = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_ITINERARY_EN);
        int col_price = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_PRICE_EN);
        int col_map = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_MAP_EN);
        int col_categories = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_CATEGORIES_EN);

        // Only the translatable columns are re-pointed. img, img_path, gallery and youtube_id are
        // shared and keep the indexes read above.
        if (language.equals("fr")){
            col_name = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_NAME_FR);
            col_description = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_DESCRIPTION_FR);
            col_content = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_CONTENT_FR);
            col_full_url = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_FULL_URL_FR);
            col_itinerary = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_ITINERARY_FR);
            col_price = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_PRICE_FR);
            col_map = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_MAP_FR);
            col_categories = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_CATEGORIES_FR);
        }

        // At most one row can match either key, so only the first is copied. With no match the map
        // stays empty rather than null, and callers that read a key get null.
        if (cursor.moveToFirst()) {
            article.put("id", cursor.getString(col_id));
            article.put("faj_id", cursor.getString(col_faj_id));
            article.put("date", cursor.getString(col_date));
            article.put("name", cursor.getString(col_name));
            article.put("description", cursor.getString(col_description));
            article.put("content", cursor.getString(col_content));
            article.put("full_url", cursor.getString(col_full_url));
            article.put("img", cursor.getString(col_img));
            article.put("img_path", cursor.getString(col_img_path));
            article.put("itinerary", cursor.getString(col_itinerary));
            article.put("price", cursor.getString(col_price));
            article.put("map", cursor.getString(col_map));
            // Result keys drop the language suffix. The gallery goes out as "gallerie" and the
            // video id as "youtube", whereas getArticlesByCategory uses "youtube_id".
            article.put("gallerie", cursor.getString(col_gallery));
            article.put("youtube", cursor.getString(col_youtube));
            article.put("categories",cursor.getString(col_categories));
        }

        cursor.close();

        return article;
    }

    /**
     * Affects only reads made after the call. Stored rows keep both languages, so switching needs
     * no reload of data.
     */
    public void setLanguage(String language){
        this.language = language;
    }

    /**
     * Loads an array of articles in the same JSON form as saveArticle. With fullImport false, rows
     * are only added and existing ones are never replaced. Returns true once the import is
     * committed, false when it was rolled back.
     */
    public boolean importArticles(JSONArray articles, boolean fullImport){

        try {
            // Gets the data repository in write mode
            SQLiteDatabase db = this.getWritableDatabase();

            // One transaction wraps the optional table reset and every insert. A JSON error in any
            // element therefore rolls back the whole import, including a dropped table, because
            // SQLite DDL statements take part in transactions.
            db.beginTransaction();

            try {
                if(fullImport) {
                    // A full import starts from an empty table, so rows absent from the array
                    // disappear and the UNIQUE faj_id cannot reject anything already stored.
                    db.execSQL(DELETE_TABLE_ARTICLES);
                    db.execSQL(CREATE_TABLE_ARTICLES);
                }

                // Elements are inserted in array order. An empty array still commits, which with
                // fullImport true leaves the table empty.
                for(int i = 0; i<articles.length();i++){

                    //Get the article
                    JSONObject article = articles.getJSONObject(i);

                    ContentValues values = new ContentValues();
                    values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_FAJ_ID, article.getString("id"));
                    values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_DATE, article.getString("date"));

                    values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_NAME_FR,article.getString("name_fr"));
                    values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_NAME_EN,article.getString("name_en"));

                    values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_FULL_URL_FR,article.getString("full_url_fr"));
                    values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_FULL_URL_EN,article.getString("full_url_en"));

                    values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_DESCRIPTION_FR, article.getString("description_fr"));
                    values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_DESCRIPTION_EN, article.getString("description_en"));

                    values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_CONTENT_FR, article.getString("content_fr"));
                    values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_CONTENT_EN, article.getString("content_en"));

                    values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_IMG, article.getString("img"));
                    values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_IMG_PATH, article.getString("img_path"));

                    values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_ITINERARY_FR, article.getString("itinerary_fr"));
                    values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_ITINERARY_EN, article.getString("itinerary_en"));

                    values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_PRICE_FR, article.getString("price_fr"));
                    values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_PRICE_EN, article.getString("price_en"));

                    values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_MAP_FR, article.getString("map_fr"));
                    values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_MAP_EN, article.getString("map_en"));

                    values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_GALLERY, article.getString("gallerie"));
                    values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_YOUTUBE, article.getString("youtube_id"));

                    values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_CATEGORIES_FR, article.getString("categories_fr"));
                    values.put(ArticleDBContract.ArticleTable.COLUMN_NAME_CATEGORIES_EN, article.getString("categories_en"));

                    // Unlike insertOrThrow in saveArticle, insert does not throw on a constraint
                    // failure: a duplicate faj_id makes it return -1 and the loop moves on. That
                    // is how an incremental import leaves existing rows in place. The -1 is not
                    // checked, so such rows do not change the boolean result.
                    db.insert(ArticleDBContract.ArticleTable.TABLE_NAME, null, values);

                }

                // Reached only after every element was read and inserted. Without this call,
                // endTransaction in the finally block rolls back.
                db.setTransactionSuccessful();
            } finally {
                // Always end the transaction so a failed import does not leave it open
                db.endTransaction();
            }

        }catch (JSONException e){
            // Thrown by getJSONObject or getString for a malformed element. By the time this
            // returns, endTransaction in the finally block has already rolled back.
            return false;
        }catch (SQLException se){
            // Raised for example by the DROP or CREATE statements, or by getWritableDatabase when
            // the file can't be opened, since SQLiteException is a subclass of SQLException.
            return false;
        }
        return true;
    }

    /**
     * Removes the row whose faj_id equals the object's "id"; the rest of the object is ignored. A
     * missing "id" throws JSONException, which is caught with nothing deleted, and an id that
     * matches no row also deletes nothing.
     */
    public void deleteArticle(JSONObject unsaved){
        try {


            // Gets the data repository in write mode
            SQLiteDatabase db = this.getWritableDatabase();

            // Define 'where' part of query.
            String selection = ArticleDBContract.ArticleTable.COLUMN_NAME_FAJ_ID + " = ?";
            // Specify arguments in placeholder order.
            String[] selectionArgs = { unsaved.getString("id") };
            // Issue SQL statement.
            db.delete(ArticleDBContract.ArticleTable.TABLE_NAME, selection, selectionArgs);

        }catch (JSONException e){

        }
    }

    /**
     * Reports whether a row with this faj_id exists by counting the matching rows. It uses a
     * readable handle because it only queries.
     */
    public boolean hasArticle(String faj_id){

        boolean response = false;

        SQLiteDatabase db = this.getReadableDatabase();

        String selection = ArticleDBContract.ArticleTable.COLUMN_NAME_FAJ_ID + " = ?";
        String[] selectionArgs = { faj_id };

        Cursor cursor = db.query(
                ArticleDBContract.ArticleTable.TABLE_NAME,   // The table to query
                new String[] { "*" },             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,           // don't group the rows
                null,            // don't filter by row groups
                null               // The sort order
        );

        // Because faj_id is UNIQUE, the count here is 0 or 1.
        int cpt = cursor.getCount();

        cursor.close();

        if(cpt > 0){
            response = true;
        }

        return response;
    }

    /**
     * Lists full article maps whose English categories contain the given text. The match always
     * uses categories_en, even when language is "fr", so the argument is compared with the English
     * category text. The returned text fields still follow language.
     */
    public ArrayList<HashMap<String, String>> getArticlesByCategory(String category){
        SQLiteDatabase db = this.getWritableDatabase();

        String selection = ArticleDBContract.ArticleTable.COLUMN_NAME_CATEGORIES_EN + " LIKE ?";
        // The value is bound rather than spliced into SQL, but % and _ inside it still act as LIKE
        // wildcards. Example: "sea" becomes "%sea%", which matches "Sea trips" as well as
        // "Seaside" because SQLite LIKE ignores ASCII case by default.
        String[] selectionArgs = { "%" + category + "%" };

        ArrayList<HashMap<String, String>> articles = new ArrayList<HashMap<String,String>>();

        // Rows come back sorted on the date column, largest value first.
        Cursor cursor = db.query(
                ArticleDBContract.ArticleTable.TABLE_NAME,   // The table to query
                new String[] { "*" },             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,           // don't group the rows
                null,            // don't filter by row groups
                ArticleDBContract.ArticleTable.COLUMN_NAME_DATE + " DESC"               // The sort order
        );

        int col_id = cursor.getColumnIndex(ArticleDBContract.ArticleTable._ID);
        int col_faj_id = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_FAJ_ID);
        int col_date = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_DATE);
        int col_img = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_IMG);
        int col_img_path = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_IMG_PATH);
        int col_gallery = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_GALLERY);
        int col_youtube = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_YOUTUBE);

        //Default language is English
        int col_name = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_NAME_EN);
        int col_description = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_DESCRIPTION_EN);
        int col_content = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_CONTENT_EN);
        int col_full_url = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_FULL_URL_EN);
        int col_itinerary = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_ITINERARY_EN);
        int col_price = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_PRICE_EN);
        int col_map = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_MAP_EN);

        if (language.equals("fr")){
            col_name = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_NAME_FR);
            col_description = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_DESCRIPTION_FR);
            col_content = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_CONTENT_FR);
            col_full_url = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_FULL_URL_FR);
            col_itinerary = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_ITINERARY_FR);
            col_price = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_PRICE_FR);
            col_map = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_MAP_FR);
        }

        // moveToFirst returns false on an empty result. The do-while is then skipped and an empty
        // list is returned.
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> article = new HashMap<String, String>();
                article.put("id", cursor.getString(col_id));
                article.put("faj_id", cursor.getString(col_faj_id));
                article.put("date", cursor.getString(col_date));
                article.put("name", cursor.getString(col_name));
                article.put("description", cursor.getString(col_description));
                article.put("content", cursor.getString(col_content));
                article.put("full_url", cursor.getString(col_full_url));
                article.put("img", cursor.getString(col_img));
                article.put("img_path", cursor.getString(col_img_path));
                article.put("itinerary", cursor.getString(col_itinerary));
                article.put("price", cursor.getString(col_price));
                article.put("map", cursor.getString(col_map));
                article.put("gallerie", cursor.getString(col_gallery));
                // Uses the same keys as findArticle, except that the video id is under
                // "youtube_id" and no categories entry is added.
                article.put("youtube_id", cursor.getString(col_youtube));

                articles.add(article);

            } while (cursor.moveToNext());
        }

        cursor.close();

        return articles;
    }

    /**
     * The row is deleted by "id" and inserted again, so its local _id may change. Use faj_id to
     * refer to the article across updates. When the new row can't be stored the delete is rolled
     * back and the stored row stays.
     */
    public void updateArticle(JSONObject unsaved){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // deleteArticle and saveArticle both get the database through getWritableDatabase,
            // which returns this helper's cached connection. Their delete and insert therefore
            // join this transaction instead of committing on their own.
            deleteArticle(unsaved);
            // A return of 0 covers both a missing JSON key and a rejected insert, and either one
            // leaves the transaction unmarked.
            if (saveArticle(unsaved) > 0) {
                db.setTransactionSuccessful();
            }
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Works like getArticlesByCategory, but keeps only rows whose map text is set in both
     * languages. Each map carries just id, faj_id, name, description and map in the current
     * language.
     */
    public ArrayList<HashMap<String, String>> getMappedArticlesByCategory(String category){
        SQLiteDatabase db = this.getWritableDatabase();

        // The conditions are ANDed, so a row is dropped if either language's map is empty or is
        // the literal ";;;". A NULL map also drops the row, because a comparison with NULL is
        // never true. The category still matches on categories_en only.
        String selection = ArticleDBContract.ArticleTable.COLUMN_NAME_CATEGORIES_EN + " LIKE ? AND ";
        selection += ArticleDBContract.ArticleTable.COLUMN_NAME_MAP_EN + " != \"\" AND ";
        selection += ArticleDBContract.ArticleTable.COLUMN_NAME_MAP_EN + " != \";;;\" AND ";
        selection += ArticleDBContract.ArticleTable.COLUMN_NAME_MAP_FR + " != \"\" AND ";
        selection += ArticleDBContract.ArticleTable.COLUMN_NAME_MAP_FR + " != \";;;\"";

        // Only the LIKE pattern is a placeholder, so one argument binds it. The map comparisons
        // use the literals written into the selection.
        String[] selectionArgs = { "%" + category + "%" };

        ArrayList<HashMap<String, String>> articles = new ArrayList<HashMap<String,String>>();

        Cursor cursor = db.query(
                ArticleDBContract.ArticleTable.TABLE_NAME,   // The table to query
                new String[] { "*" },             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,           // don't group the rows
                null,            // don't filter by row groups
                ArticleDBContract.ArticleTable.COLUMN_NAME_DATE + " DESC"               // The sort order
        );

        int col_id = cursor.getColumnIndex(ArticleDBContract.ArticleTable._ID);
        int col_faj_id = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_FAJ_ID);

        //Default language is English
        int col_name = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_NAME_EN);
        int col_description = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_DESCRIPTION_EN);
        int col_map = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_MAP_EN);

        if (language.equals("fr")){
            col_name = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_NAME_FR);
            col_description = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_DESCRIPTION_FR);
            col_map = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_MAP_FR);
        }

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> article = new HashMap<String, String>();
                article.put("id", cursor.getString(col_id));
                article.put("faj_id", cursor.getString(col_faj_id));
                article.put("name", cursor.getString(col_name));
                article.put("description", cursor.getString(col_description));
                article.put("map", cursor.getString(col_map));

                articles.add(article);

            } while (cursor.moveToNext());
        }

        cursor.close();

        return articles;
    }

    /**
     * Looks up by the local _ID. The empty faj_id makes findArticle keep the _ID selection.
     */
    public HashMap<String, String> getArticle(String id){
        return findArticle(id, "");
    }

    /**
     * Looks up by the external faj_id. The empty id argument is replaced before the query runs.
     */
    public HashMap<String, String> getArticleByFajId(String faj_id){
        return findArticle("", faj_id);
    }

    /**
     * Returns short maps (id, faj_id, name, img, img_path) for articles whose name, description or
     * content contains the keyword in either language, sorted on date descending. Only the name
     * follows language.
     */
    public ArrayList<HashMap<String, String>> searchArticles(String keyword){
        SQLiteDatabase db = this.getWritableDatabase();

        // A row matches when any one of the six columns matches, so an English-only hit is still
        // returned when language is "fr".
        String selection = ArticleDBContract.ArticleTable.COLUMN_NAME_NAME_EN + " LIKE ? OR ";
        selection += ArticleDBContract.ArticleTable.COLUMN_NAME_NAME_FR + " LIKE ? OR ";

        selection += ArticleDBContract.ArticleTable.COLUMN_NAME_DESCRIPTION_EN + " LIKE ? OR ";
        selection += ArticleDBContract.ArticleTable.COLUMN_NAME_DESCRIPTION_FR + " LIKE ? OR ";

        selection += ArticleDBContract.ArticleTable.COLUMN_NAME_CONTENT_EN + " LIKE ? OR ";
        selection += ArticleDBContract.ArticleTable.COLUMN_NAME_CONTENT_FR + " LIKE ?";

        // The selection has six ? placeholders that bind by position, so the pattern is repeated
        // six times. Adding a column to the OR chain needs one more copy here. Example: "tour"
        // gives "%tour%" for each slot.
        String[] selectionArgs = { "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%",
                "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%" };

        ArrayList<HashMap<String, String>> articles = new ArrayList<HashMap<String,String>>();

        Cursor cursor = db.query(
                ArticleDBContract.ArticleTable.TABLE_NAME,   // The table to query
                new String[] { "*" },             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,           // don't group the rows
                null,            // don't filter by row groups
                ArticleDBContract.ArticleTable.COLUMN_NAME_DATE + " DESC"               // The sort order
        );

        int col_id = cursor.getColumnIndex(ArticleDBContract.ArticleTable._ID);
        int col_faj_id = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_FAJ_ID);
        int col_img = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_IMG);
        int col_img_path = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_IMG_PATH);

        //Default language is English
        int col_name = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_NAME_EN);

        if (language.equals("fr")){
            col_name = cursor.getColumnIndex(ArticleDBContract.ArticleTable.COLUMN_NAME_NAME_FR);
        }

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> article = new HashMap<String, String>();
                article.put("id", cursor.getString(col_id));
                article.put("faj_id", cursor.getString(col_faj_id));
                article.put("name", cursor.getString(col_name));
                article.put("img", cursor.getString(col_img));
                article.put("img_path", cursor.getString(col_img_path));

                articles.add(article);

            } while (cursor.moveToNext());
        }

        cursor.close();

        return articles;
    }
}
