/*
 * Keeps a local SQLite table of suburbs that is filled from a bundled JSON resource when the
 * database is first created, and then serves prefix lookups, single-row loads and a
 * most-recently-used list. The "Recent" column ties these together: setAsRecent writes a timestamp
 * that getRecentSuburbs sorts on. Each query opens the database through the helper and closes its
 * cursor before returning plain Suburb objects.
 */
package au.com.fenlario.caroma.plumbershandbook.data.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.data.Suburb;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuburbsDataHelper extends SQLiteOpenHelper{
	
	private static String DB_NAME = "suburbs.db";
	private static int	SCHEMA_VERSION = 1;


	public SuburbsDataHelper(Context context) {
		super(context, DB_NAME, null, SCHEMA_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		//Inital creation of db... create it and populate it with static data
		
		db.execSQL("DROP TABLE IF EXISTS Suburbs");
		db.execSQL(DataContract.SuburbEntity.createTable());
		
		//Populate the table with the bundled data
		try {
			// Any load or insert failure is only printed, so the database can be created with an
			// empty or partly filled table.
			populateWithData(db, getJSONArray(R.raw.suburbs_data), "Suburbs");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public synchronized void close() {
		super.close();
	}

	/**
	 * Rebuilds from the bundled data, so every stored Recent timestamp is lost on a version
	 * change.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
	
	/**
	 * Gets up to 10 suburbs whose name or postcode starts with the filter
	 */
	public List<Suburb> getSuburbSuggestions(String filter){
		// A null filter skips the query and yields an empty list.
		List<Suburb> list = new ArrayList<Suburb>();
		if(filter != null){
			SQLiteDatabase db = getReadableDatabase();
			// The filter is used as a prefix, so "20" finds postcode 2000 or names starting with
			// 20; SQLite LIKE ignores ASCII case.
			Cursor c = db.rawQuery("select _id,Name,Postcode,State from Suburbs where Name LIKE ? OR Postcode like ?  order by Name limit 10", new String[]{filter+"%", filter+"%"});
			while (c.moveToNext()) {
				Suburb suburb = new Suburb(c);
			    list.add(suburb);
			}
			c.close();
		}
		return list;
	}
	
	/**
	 * Gets the 5 most recently used suburbs
	 */
	public List<Suburb> getRecentSuburbs(){
		List<Suburb> list = new ArrayList<Suburb>();
		SQLiteDatabase db = getReadableDatabase();
		// Suburbs never marked recent have a null Recent and are left out.
		Cursor c = db.rawQuery("select _id,Name,Postcode,State from Suburbs where Recent IS NOT NULL order by Recent DESC limit 5", null);
		while (c.moveToNext()) {
			Suburb suburb = new Suburb(c);
		    list.add(suburb);
		}
		c.close();
		return list;
	}
	
	/**
	 * Loads a Suburb
	 */
	public Suburb getSuburb(int id){
		// Stays null when no row has this id.
		Suburb suburb = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery("select _id,Name,Postcode,State from Suburbs where _id = ?", new String[]{Integer.toString(id)});
		while (c.moveToNext()) {
			suburb = new Suburb(c);
		}
		c.close();
		return suburb;
	}
	
	/**
	 * Sets a suburb as recently used
	 */
	public void setAsRecent(int id){
		SQLiteDatabase db = getWritableDatabase();
		String sql = "update Suburbs set Recent = ? where _id = ?";
		// The value is the current time in epoch milliseconds, so newer selections sort first in
		// getRecentSuburbs.
		db.execSQL(sql, new String[]{Long.toString(new Date().getTime()), Integer.toString(id)});
	}
	
	/**
	 * Each JSON object becomes one row, its keys used as column names and its values stored as
	 * strings; a null array inserts nothing.
	 */
	private void populateWithData(SQLiteDatabase db, JSONArray ja, String table) throws Exception{
		if(ja != null){
		     db.beginTransaction();
		     try {
			     for(int i = 0; i < ja.length(); i++){
						try {
							ContentValues cv = new ContentValues();
					 		JSONObject obj = ja.getJSONObject(i);
							Iterator<String> keys = obj.keys();
							while(keys.hasNext() ){
							    String key = keys.next();
							    // Square brackets quote the key as an SQLite identifier.
							    cv.put("["+key+"]", obj.getString(key));
							}
							db.insert(table, null, cv);
						} catch (JSONException e) {
							// A bad element is skipped and the rest still go in; the transaction
							// is committed regardless.
							e.printStackTrace();
						}
			     }
			     db.setTransactionSuccessful();
		     } finally {
		         db.endTransaction();
		     }
		     
		}
	}
	
	private JSONArray getJSONArray(int resourceId){
		
		//Loads a json file from a resource... its a big object
		
		JSONArray result = null;
		// The whole resource is read byte by byte into a growing buffer, decoded as UTF-8 and
		// parsed; any failure gives null.
		InputStream inputStream = PlumbersHandbook.getContext().getResources().openRawResource(resourceId);
		try {
		    BufferedInputStream bis = new BufferedInputStream(inputStream);
		    ByteArrayBuffer baf = new ByteArrayBuffer(1000);
		    int current = 0;
		    while ((current = bis.read()) != -1) {
		        baf.append((byte) current);
		    }
		    String ja_string = new String(baf.toByteArray(), Charset.forName("UTF-8"));
		    result = new JSONArray(ja_string);
		} catch (IOException e) {
		    e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
		    try{inputStream.close();}catch(Exception ignore){}
		}
		return result;
	}
	

}
