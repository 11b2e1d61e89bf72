/*
 * Stores a bilingual feed of publications in its own SQLite table and returns them as string maps,
 * sorted on date descending, in the chosen language. Each publication points at a piece of content
 * through content_type and content_id. While reading, getPublications opens the matching article,
 * anime or reportage helper with the same context and language, fetches that item by its faj id,
 * and copies its image fields and local id into the publication map. Rows are written here only in
 * bulk through importPublications, and setLanguage must be called before getPublications for the
 * French columns to be used.
 */
package com.dralator.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicationDatabase extends SQLiteOpenHelper {

    /**
     * Kept so getPublications can open the other content helpers with the same Context.
     */
    private Context context;
    /**
     * Only "fr" switches title and message to the French columns. The value is also passed on to
     * the content helpers opened in getPublications.
     */
    private String language = "en";

    /**
     * content_type is a text label compared against "article", "anime" and "reportage" when
     * reading. content_id stores the linked item's faj id, not its local _ID. As in the articles
     * table, faj_id is UNIQUE.
     */
    private static final String CREATE_TABLE_PUBLICATIONS =
            "CREATE TABLE " + PublicationDBContract.PublicationTable.TABLE_NAME + " (" +
                    PublicationDBContract.PublicationTable._ID + " INTEGER PRIMARY KEY," +
                    PublicationDBContract.PublicationTable.COLUMN_NAME_FAJ_ID + " INTEGER NOT NULL UNIQUE," +
                    PublicationDBContract.PublicationTable.COLUMN_NAME_DATE + " DATETIME," +
                    PublicationDBContract.PublicationTable.COLUMN_NAME_CONTENT_TYPE + " VARCHAR(255)" + "," +
                    PublicationDBContract.PublicationTable.COLUMN_NAME_CONTENT_ID + " INTEGER" + "," +
                    PublicationDBContract.PublicationTable.COLUMN_NAME_TITLE_FR + " TEXT," +
                    PublicationDBContract.PublicationTable.COLUMN_NAME_TITLE_EN + " TEXT," +
                    PublicationDBContract.PublicationTable.COLUMN_NAME_MESSAGE_FR + " TEXT," +
                    PublicationDBContract.PublicationTable.COLUMN_NAME_MESSAGE_EN + " TEXT" +
                    " );";

    private static final String DELETE_TABLE_PUBLICATIONS =
            "DROP TABLE IF EXISTS " + PublicationDBContract.PublicationTable.TABLE_NAME;


    //Database name and version
    public static final String DATABASE_NAME = "Publications.db";
    /**
     * Any version change runs onUpgrade or onDowngrade, and both drop and recreate the table,
     * losing every stored publication.
     */
    public static final int DATABASE_VERSION = 2;

    //Constructor
    public PublicationDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public static abstract class PublicationDBContract{

        //prevent people from accidentally instantiating the contract class
        private PublicationDBContract(){}

        public static class PublicationTable implements BaseColumns {
            public static final String TABLE_NAME = "publications";
            public static final String COLUMN_NAME_FAJ_ID = "faj_id";
            public static final String COLUMN_NAME_DATE = "date";
            public static final String COLUMN_NAME_CONTENT_TYPE = "content_type";
            public static final String COLUMN_NAME_CONTENT_ID = "content_id";

            public static final String COLUMN_NAME_TITLE_FR = "title_fr";
            public static final String COLUMN_NAME_TITLE_EN = "title_en";

            public static final String COLUMN_NAME_MESSAGE_FR = "message_fr";
            public static final String COLUMN_NAME_MESSAGE_EN = "message_en";
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_TABLE_PUBLICATIONS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int previousVersion, int newVersion) {
        // Nothing is migrated: the table is rebuilt empty and must be filled again by
        // importPublications.
        sqLiteDatabase.execSQL(DELETE_TABLE_PUBLICATIONS);
        onCreate(sqLiteDatabase);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overridden because the base helper throws on a downgrade; this wipes and recreates the
        // table instead.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Returns every publication with title and message in the current language, plus img, img_path
     * and, for the three known types, article_id, anime_id or reportage_id taken from the linked
     * content. Each linked row costs one helper open and one query, so n publications can mean up
     * to n extra lookups.
     */
    public ArrayList<HashMap<String, String>> getPublications(){

        ArrayList<HashMap<String, String>> publications = new ArrayList<HashMap<String,String>>();

        // Select All Query

        SQLiteDatabase db = this.getWritableDatabase();

        // An empty selection with null arguments leaves out the WHERE clause, so all rows are
        // returned.
        String selection = "";
        String[] selectionArgs = null;

        Cursor cursor = db.query(
                PublicationDBContract.PublicationTable.TABLE_NAME,   // The table to query
                new String[] { "*" },             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,           // don't group the rows
                null,            // don't filter by row groups
                PublicationDBContract.PublicationTable.COLUMN_NAME_DATE + " DESC"               // The sort order
        );

        int col_id = cursor.getColumnIndex(PublicationDBContract.PublicationTable._ID);
        int col_faj_id = cursor.getColumnIndex(PublicationDBContract.PublicationTable.COLUMN_NAME_FAJ_ID);
        int col_date = cursor.getColumnIndex(PublicationDBContract.PublicationTable.COLUMN_NAME_DATE);
        int col_content_type = cursor.getColumnIndex(PublicationDBContract.PublicationTable.COLUMN_NAME_CONTENT_TYPE);
        int col_content_id = cursor.getColumnIndex(PublicationDBContract.PublicationTable.COLUMN_NAME_CONTENT_ID);

        //Default language is English
        int col_title = cursor.getColumnIndex(PublicationDBContract.PublicationTable.COLUMN_NAME_TITLE_EN);
        int col_message = cursor.getColumnIndex(PublicationDBContract.PublicationTable.COLUMN_NAME_MESSAGE_EN);

        if (this.language.equals("fr")){
            col_title = cursor.getColumnIndex(PublicationDBContract.PublicationTable.COLUMN_NAME_TITLE_FR);
            col_message = cursor.getColumnIndex(PublicationDBContract.PublicationTable.COLUMN_NAME_MESSAGE_FR);
        }

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> publication = new HashMap<String, String>();

                HashMap<String, String> content =null;
                // The type string decides which helper resolves content_id.
                if(cursor.getString(col_content_type).equals("article")){
                    ArticleDatabase db2 = new ArticleDatabase(this.context);
                    db2.setLanguage(this.language);
                    // content_id is looked up as a faj id. A new helper is opened and then closed
                    // for each row, so no extra connection is held across iterations.
                    content = db2.getArticleByFajId(cursor.getString(col_content_id));
                    db2.close();

                    // add general details of the linked content

                    publication.put("article_id", content.get("id"));
                    publication.put("img", content.get("img"));
                    publication.put("img_path",content.get("img_path"));

                }else if (cursor.getString(col_content_type).equals("anime")){
                    AnimeDatabase db2 = new AnimeDatabase(this.context);
                    db2.setLanguage(this.language);
                    content = db2.getAnimeByFajId(cursor.getString(col_content_id));
                    db2.close();

                    publication.put("anime_id", content.get("id"));
                    publication.put("img", content.get("img"));
                    publication.put("img_path",content.get("img_path"));

                }else if (cursor.getString(col_content_type).equals("reportage")){
                    ReportageDatabase db2 = new ReportageDatabase(this.context);
                    db2.setLanguage(this.language);
                    content = db2.getReportageByFajId(cursor.getString(col_content_id));
                    db2.close();

                    publication.put("reportage_id", content.get("id"));
                    publication.put("img", content.get("img"));
                    publication.put("img_path", content.get("img_path"));

                }else{
                    // Other content types get empty strings for img and img_path, and no *_id key
                    // is added for them.
                    publication.put("img", "");
                    publication.put("img_path","");
                }

                // The base fields are added after the content-specific ones. No key is shared
                // between the two groups, so nothing set above is overwritten.
                publication.put("id", cursor.getString(col_id));
                publication.put("faj_id", cursor.getString(col_faj_id));
                publication.put("date", cursor.getString(col_date));
                publication.put("content_type", cursor.getString(col_content_type));
                publication.put("content_id", cursor.getString(col_content_id));
                publication.put("title", cursor.getString(col_title));
                publication.put("message", cursor.getString(col_message));

                publications.add(publication);

            } while (cursor.moveToNext());
        }

        cursor.close();

        return publications;
    }

    public void setLanguage(String language){
        this.language = language;
    }

    /**
     * Returns true once every publication is stored, false when the import was rolled back.
     */
    public boolean importPublications(JSONArray publications, boolean fullImport){

        try {
            // Gets the data repository in write mode
            SQLiteDatabase db = this.getWritableDatabase();

            // The table reset and all inserts share one transaction, so a malformed element undoes
            // the whole import, including a dropped table.
            db.beginTransaction();

            try {
                // A full import replaces the table; otherwise new rows are added next to the
                // existing ones.
                if(fullImport) {
                    db.execSQL(DELETE_TABLE_PUBLICATIONS);
                    db.execSQL(CREATE_TABLE_PUBLICATIONS);
                }

                for(int i = 0; i<publications.length();i++){

                    //Get the publication
                    JSONObject publication = publications.getJSONObject(i);

                    ContentValues values = new ContentValues();
                    values.put(PublicationDBContract.PublicationTable.COLUMN_NAME_FAJ_ID, publication.getString("id"));
                    values.put(PublicationDBContract.PublicationTable.COLUMN_NAME_DATE, publication.getString("date"));

                    values.put(PublicationDBContract.PublicationTable.COLUMN_NAME_CONTENT_TYPE, publication.getString("content_type"));
                    // content_id arrives from getString as text and goes into an INTEGER column,
                    // where SQLite stores numeric text as an integer.
                    values.put(PublicationDBContract.PublicationTable.COLUMN_NAME_CONTENT_ID, publication.getString("content_id"));

                    values.put(PublicationDBContract.PublicationTable.COLUMN_NAME_TITLE_FR, publication.getString("title_fr"));
                    values.put(PublicationDBContract.PublicationTable.COLUMN_NAME_TITLE_EN, publication.getString("title_en"));

                    values.put(PublicationDBContract.PublicationTable.COLUMN_NAME_MESSAGE_FR, publication.getString("message_fr"));
                    values.put(PublicationDBContract.PublicationTable.COLUMN_NAME_MESSAGE_EN, publication.getString("message_en"));

                    // insert returns -1 instead of throwing when faj_id already exists, so in an
                    // incremental import that element is skipped and the loop continues. The
                    // result is not checked.
                    db.insert(PublicationDBContract.PublicationTable.TABLE_NAME, null, values);

                }

                // Marked successful only when the loop finishes; otherwise endTransaction rolls
                // back.
                db.setTransactionSuccessful();
            } finally {
                // Always end the transaction so a failed import does not leave it open
                db.endTransaction();
            }

        }catch (JSONException e){
            // Only JSONException is caught here. An SQLException, for example from the DROP or
            // CREATE statements, passes to the caller after the finally block has rolled back.
            return false;
        }
        return true;
    }

}
