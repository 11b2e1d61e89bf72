/*
 * Stores anime records received as JSON objects in a local SQLite table and reads them back as
 * string maps in one language. Writes take each record's fields by fixed JSON keys; the "id" key
 * goes into the unique faj_id column, while SQLite assigns _id. Reads pick the French or English
 * columns according to the language field set through setLanguage, so a language change affects
 * only later reads. The schema version number drives onUpgrade and onDowngrade, which both drop
 * the table and rebuild it empty.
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

public class AnimeDatabase extends SQLiteOpenHelper {
	/**
	 * Only "fr" selects the French columns; any other value, including this default, selects the
	 * English ones in getAllAnimes and findAnime.
	 */
	private String language = "en";
  public AnimeDatabase(Context context) {
    // Raising or lowering this version makes the helper call onUpgrade or onDowngrade on the next
    // open, which erases all stored rows.
    super(context, "Animes.db", null, 2);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // faj_id is UNIQUE, so each external id can be stored once; _id as INTEGER PRIMARY KEY is the
    // SQLite rowid alias and is filled in automatically.
    String CREATE_ANIME_TABLE = 
        "CREATE TABLE animes (" +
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
        "img VARCHAR(255)," +
        "img_path VARCHAR(255)," +
        "gallery TEXT," +
        "videos TEXT," +
        "note INTEGER );";
    db.execSQL(CREATE_ANIME_TABLE);
  }

  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	  // A downgrade is handled the same way as an upgrade, dropping and rebuilding the table
	  // instead of letting the helper raise its default error.
	  this.onUpgrade(db, oldVersion, newVersion);
  }
  
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Drop older table if existed
    db.execSQL("DROP TABLE IF EXISTS animes");

    // Create tables again
    onCreate(db);
  }

  /**
   * Returns the new rowid. It returns -1 when SQLite rejects the row, for instance a faj_id
   * already present, since insert reports constraint failures by returning -1 rather than
   * throwing. It returns 0 when any of the fourteen JSON keys is missing, because getString throws
   * before insert runs.
   */
  public long insertAnime(JSONObject anime) {
  	long id = 0;
  	
  	try {
  		SQLiteDatabase db = this.getWritableDatabase();
  		
  		ContentValues values = new ContentValues();
	    values.put("faj_id", anime.getString("id"));
  		values.put("full_url_fr", anime.getString("full_url_fr"));
  		values.put("full_url_en", anime.getString("full_url_en"));
  		values.put("name_fr", anime.getString("name_fr"));
  		values.put("name_en", anime.getString("name_en"));
  		values.put("description_fr", anime.getString("desc_fr"));
  		values.put("description_en", anime.getString("desc_en"));
  		values.put("content_fr", anime.getString("content_fr"));
  		values.put("content_en", anime.getString("content_en"));
  		values.put("img", anime.getString("img"));
  		values.put("img_path", anime.getString("img_path"));
  		// The JSON key is "gallerie" while the column is gallery; reads map it back to a
  		// "gallerie" key.
  		values.put("gallery", anime.getString("gallerie"));
  		values.put("videos", anime.getString("videos"));
  		// note is put as a string, but the column has INTEGER affinity, so numeric text such as
  		// "4" is stored as the integer 4.
  		values.put("note", anime.getString("note"));

  		id = db.insert("animes", null, values);
  	} catch(JSONException e) {
  		
  	}
  	return id;
  }

  /**
   * Returns true once the whole array is stored. A missing key rolls back every insert, and the
   * table rebuild when recreate is set, and returns false.
   */
  public boolean insertAnimes(JSONArray animes, boolean recreate) {
  	SQLiteDatabase db = this.getWritableDatabase();
  	db.beginTransaction();
  	try {
  		JSONObject anime;
  	
  		// When recreate is true, the table is dropped and rebuilt inside the same transaction before the
  		// inserts, so the array replaces the whole contents. This column list must stay in step
  		// with onCreate.
  		if(recreate) {
  			db.execSQL("DROP TABLE IF EXISTS animes");
  			String CREATE_ANIME_TABLE = 
  	        "CREATE TABLE animes (" +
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
  	        "img VARCHAR(255)," +
  	        "img_path VARCHAR(255)," +
  	        "gallery TEXT," +
  	        "videos TEXT," +
  	        "note INTEGER );";
  			db.execSQL(CREATE_ANIME_TABLE);
  		}
  	
	  	// An empty array inserts nothing and still commits, so with recreate set it leaves an
	  	// empty table.
	  	for(int i = 0; i < animes.length(); i++){
		  	anime = animes.getJSONObject(i);
		  	
		  	ContentValues values = new ContentValues();
						
		    values.put("faj_id", anime.getString("id"));
				values.put("full_url_fr", anime.getString("full_url_fr"));
				values.put("full_url_en", anime.getString("full_url_en"));
				values.put("name_fr", anime.getString("name_fr"));
				values.put("name_en", anime.getString("name_en"));
				values.put("description_fr", anime.getString("desc_fr"));
				values.put("description_en", anime.getString("desc_en"));
				values.put("content_fr", anime.getString("content_fr"));
				values.put("content_en", anime.getString("content_en"));
				values.put("img", anime.getString("img"));
				values.put("img_path", anime.getString("img_path"));
				values.put("gallery", anime.getString("gallerie"));
				values.put("videos", anime.getString("videos"));
		    values.put("note", anime.getString("note"));
		
		    // The insert result is not checked: a duplicate faj_id makes this row come back as -1
		    // while the loop continues and the method still returns true.
		    db.insert("animes", null, values);
	  	}
	  	db.setTransactionSuccessful();
	  	return true;
  	} catch(JSONException e) {
  		return false;
  	} finally {
	  	// Ending without setTransactionSuccessful rolls everything back; finally makes this run on
	  	// both return paths.
	  	db.endTransaction();
  	}
  }

  /**
   * Removes every row whose faj_id equals the object's "id"; nothing happens when that key is
   * missing or no row matches.
   */
  public void deleteAnime(JSONObject anime) {
  	try {
  		String id = anime.getString("id");
  		SQLiteDatabase db = this.getWritableDatabase();
			String[] arg = new String[1];
			arg[0] = id;
			
  		db.delete("animes", "faj_id = ?", arg);

  	} catch(JSONException e) {
  		
  	}
  }

  /**
   * This is a delete followed by an insert, so the row may come back with a different _id. The
   * delete is rolled back when the insert fails, so the stored row is kept.
   */
  public void updateAnime(JSONObject oldAnime) {
  	SQLiteDatabase db = this.getWritableDatabase();
  	db.beginTransaction();
  	try {
  		// deleteAnime and insertAnime fetch the same database object, so their writes join this
  		// transaction instead of committing on their own.
  		deleteAnime(oldAnime);
  		// A result of 0 (missing key) or -1 (rejected insert) leaves the transaction unmarked, so
  		// endTransaction undoes the delete.
  		if (insertAnime(oldAnime) > 0) {
  			db.setTransactionSuccessful();
  		}
  	} finally {
  		db.endTransaction();
  	}
  }

  public boolean hasAnime(String faj_id) {
  	SQLiteDatabase db = this.getReadableDatabase();
  	String[] columns = {"*"};
  	String selection = "faj_id = ?";
  	String[] selectionArgs = {faj_id};
  	// Every column is fetched, though only the row count is used.
  	Cursor c = db.query("animes", columns, selection, selectionArgs, null, null, null);
  	boolean found = c.getCount() > 0;
  	c.close();
  	return found;
  }

  public HashMap<String, String> getAnimeById(String id) {
  	// Only the _id argument is filled, so findAnime searches the _id column.
  	return this.findAnime(id, "");
  }

  public HashMap<String, String> getAnimeByFajId(String id) {
  	// Passes the id in the faj_id slot, which findAnime uses in preference to _id.
  	return this.findAnime("", id);
  }

  /**
   * Takes effect on later reads only; maps already returned keep their language.
   */
  public void setLanguage(String p_lang) {
  	language = p_lang;
  }

  public ArrayList<HashMap<String, String>> getAllAnimes() {
  	ArrayList<HashMap<String, String>> animes = new ArrayList<HashMap<String, String>>();
  	SQLiteDatabase db = this.getWritableDatabase();
  	String table = "animes";
  	String[] columns = { "*" };
  	String sql = "";
		String[] sqlArguments = null;
		// Rows are ordered by the French name whatever the language setting.
		String orderBy = "name_fr";
  	
  	Cursor c = db.query(table, columns, sql, sqlArguments, null, null, orderBy);
  	
  	// Column positions are resolved once before the loop rather than for each row.
  	int full_url_fr = c.getColumnIndex("full_url_fr");
		int full_url_en = c.getColumnIndex("full_url_en");
		int id = c.getColumnIndex("_id");
		int faj_id = c.getColumnIndex("faj_id");
		int name_fr = c.getColumnIndex("name_fr");
		int name_en = c.getColumnIndex("name_en");
		int desc_fr = c.getColumnIndex("description_fr");
		int desc_en = c.getColumnIndex("description_en");
		int content_fr = c.getColumnIndex("content_fr");
		int content_en = c.getColumnIndex("content_en");
		int img = c.getColumnIndex("img");
		int img_path = c.getColumnIndex("img_path");
		int gallery = c.getColumnIndex("gallery");
		int videos = c.getColumnIndex("videos");
		int note = c.getColumnIndex("note");
  
  	HashMap<String, String> map;
  	// moveToFirst returns false on an empty table, so the loop is skipped and an empty list is
  	// returned.
  	if (c.moveToFirst())
		{
	    do {
	    	// Each map gets the keys id, faj_id, name, description, content, full_url, img,
	    	// img_path, gallerie, videos and note, with the four language fields taken from either
	    	// the _fr or the _en columns.
	    	map = new HashMap<String, String>();
    		map.put("id", c.getString(id));
    		map.put("faj_id", c.getString(faj_id));
        if(language.equals("fr")) {
        	map.put("name", c.getString(name_fr));
        	map.put("description", c.getString(desc_fr));
          map.put("content", c.getString(content_fr));
          map.put("full_url", c.getString(full_url_fr));
        } else {
        	map.put("name", c.getString(name_en));
        	map.put("description", c.getString(desc_en));
          map.put("content", c.getString(content_en));
          map.put("full_url", c.getString(full_url_en));
        }
        map.put("img", c.getString(img));
        map.put("img_path", c.getString(img_path));
        map.put("gallerie", c.getString(gallery));
        map.put("videos", c.getString(videos));
        map.put("note", c.getString(note));

	    	animes.add(map);
		    
		  } while(c.moveToNext());
		}
		c.close();
	  
		return animes;
  }

  // Looks up by faj_id when one is given, otherwise by _id
  public HashMap<String, String> findAnime(String id, String faj_id) {
  	SQLiteDatabase db = this.getWritableDatabase();
		String table = "animes";
		String[] columns = { "*" };
		String sql = "_id = ?";
		String[] sqlArguments = new String[1];
		sqlArguments[0] = id;

		// For example, findAnime("3", "") queries _id = 3, while findAnime("", "120") queries
		// faj_id = 120 and ignores the first argument.
		if(! faj_id.equals("")){
			sql = "faj_id = ?";
			sqlArguments[0] = faj_id;
		}
		
		Cursor c = db.query(table, columns, sql, sqlArguments, null, null, null);
		
		int full_url_fr = c.getColumnIndex("full_url_fr");
		int full_url_en = c.getColumnIndex("full_url_en");
		int _id = c.getColumnIndex("_id");
		int _faj_id = c.getColumnIndex("faj_id");
		int name_fr = c.getColumnIndex("name_fr");
		int name_en = c.getColumnIndex("name_en");
		int desc_fr = c.getColumnIndex("description_fr");
		int desc_en = c.getColumnIndex("description_en");
		int content_fr = c.getColumnIndex("content_fr");
		int content_en = c.getColumnIndex("content_en");
		int img = c.getColumnIndex("img");
		int img_path = c.getColumnIndex("img_path");
		int gallery = c.getColumnIndex("gallery");
		int videos = c.getColumnIndex("videos");
		int note = c.getColumnIndex("note");
  
  	// Only the first row is read. _id and faj_id are both unique, so at most one row can match.
  	// The map stays empty when no row matches.
  	HashMap<String, String> map = new HashMap<String, String>();
  	if (c.moveToFirst()) {
	    // The keys and the language choice match those built by getAllAnimes, so callers can treat
	    // both results alike.
	    map.put("id", c.getString(_id));
  		map.put("faj_id", c.getString(_faj_id));
      if(language.equals("fr")) {
      	map.put("name", c.getString(name_fr));
      	map.put("description", c.getString(desc_fr));
        map.put("content", c.getString(content_fr));
        map.put("full_url", c.getString(full_url_fr));
      } else {
      	map.put("name", c.getString(name_en));
      	map.put("description", c.getString(desc_en));
        map.put("content", c.getString(content_en));
        map.put("full_url", c.getString(full_url_en));
      }
      map.put("img", c.getString(img));
      map.put("img_path", c.getString(img_path));
      map.put("gallerie", c.getString(gallery));
      map.put("videos", c.getString(videos));
      map.put("note", c.getString(note));
  	}
		c.close();
	  
  	return map;
  }

}
