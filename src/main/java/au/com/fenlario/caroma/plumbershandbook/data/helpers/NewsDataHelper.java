/*
 * Owns the local news database. It creates the News table, seeds it from a JSON resource bundled
 * with the app, and answers queries for current news. SQLiteOpenHelper calls onCreate on first
 * open and onUpgrade whenever SCHEMA_VERSION differs from the stored version, and both paths
 * rebuild and reseed the table. getJSONArray turns the raw resource into a JSONArray, and
 * populateWithData writes its objects as rows in one transaction.
 */
package au.com.fenlario.caroma.plumbershandbook.data.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.data.News;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDataHelper extends SQLiteOpenHelper {

    private static String DB_NAME = "news.db";
    /**
     * Raising this number makes the next open call onUpgrade. That drops and reseeds the table
     * from the bundled file, discarding news stored by later downloads.
     */
    private static int SCHEMA_VERSION = 6;

    public NewsDataHelper(Context context) {
        super(context, DB_NAME, null, SCHEMA_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // Dropped first because onUpgrade reuses this method on an existing database.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS News");

        sqLiteDatabase.execSQL(DataContract.NewsEntity.createTable());

        // Seeding errors are printed and swallowed, so the database still opens, possibly with an
        // empty News table.
        try {
            populateWithData(sqLiteDatabase, getJSONArray(R.raw.news_data), "News");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void close() {

            /*
             * Always call the superclass method first
             */
        super.close();

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        onCreate(sqLiteDatabase);
    }

    public List<News> getNews() {

        List<News> news = new ArrayList<News>();
        SQLiteDatabase db = getReadableDatabase();
        // Keeps items with no expiry, or with an expiry later than the start of today in UTC,
        // since CURRENT_DATE is a UTC date at midnight. An ExpireOn that datetime cannot parse
        // yields NULL, so the comparison fails and the row is hidden. In the descending sort
        // SQLite puts NULL expiries after all dated ones, and ties fall back to the highest _id
        // first.
        Cursor cursor = db.rawQuery("select _id,ImageURL,NewsURL from News where ExpireOn is null or datetime(ExpireOn) > datetime(CURRENT_DATE) order by ExpireOn desc,_id desc", null);

        while (cursor.moveToNext()) {
            news.add(new News(cursor));
        }

        cursor.close();

        return news;

    }

    // Helper methods

    private void populateWithData(SQLiteDatabase db, JSONArray data, String table) throws Exception {

        if (data != null) {

            // All rows go in one transaction. A JSONException skips only one element, but any
            // other exception propagates, ends the transaction without success and rolls back
            // every row.
            db.beginTransaction();

            try {

                for (int i=0; i < data.length(); i++) {

                    try {
                        ContentValues cv = new ContentValues();
                        JSONObject obj = data.getJSONObject(i);
                        Iterator<String> keys = obj.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // Every value is stored as a string, empty strings included.
                            cv.put("[" + key + "]", obj.getString(key));
                        }
                        db.insert(table, null, cv);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                db.setTransactionSuccessful();

            } finally {
                db.endTransaction();
            }

        }

    }

    /**
     * Returns null when the resource cannot be read or parsed, and populateWithData treats null as
     * nothing to insert.
     */
    private JSONArray getJSONArray(int raw_id) {

        JSONArray array = null;

        InputStream inputStream = PlumbersHandbook.getContext().getResources().openRawResource(raw_id);

        try {
            BufferedInputStream instream = new BufferedInputStream(inputStream);
            ByteArrayBuffer baf = new ByteArrayBuffer(1000);
            int current = 0;

            // Reads one byte at a time through the buffered stream, and the ByteArrayBuffer grows
            // past its initial 1000 bytes as needed.
            while((current = instream.read()) != -1) {
                baf.append((byte)current);
            }

            String string = new String(baf.toByteArray(), Charset.forName("UTF-8"));
            array = new JSONArray(string);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try
            {
                inputStream.close();
            }
            catch (IOException e)
            {
                // noop
            }
        }

        return array;

    }

    /**
     * Parses a buffer already in memory the same way, returning null on failure.
     */
    private JSONArray getJSONArray(ByteArrayBuffer baf) {

        JSONArray array = null;

        try {
            String string = new String(baf.toByteArray(), Charset.forName("UTF-8"));
            array = new JSONArray(string);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return array;

    }

}
