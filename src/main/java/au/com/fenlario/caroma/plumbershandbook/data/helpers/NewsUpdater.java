/*
 * Replaces the stored news with a freshly downloaded JSON array, inserting each object as a row of
 * the News table, then notifies the listener. Opening NewsDataHelper here may first run its
 * onCreate or onUpgrade. Those seed the table from the bundled file before this update overwrites
 * it.
 */
package au.com.fenlario.caroma.plumbershandbook.data.helpers;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsUpdater {

    private OnNewsUpdateListener listener = null;

    public void updateData() {

        JSONArray newsJson = WebDataFetcher.getJSONArrayFromWeb("https://data.example/news/1280x1280/news_data_v6.1.json", null, null);

        NewsDataHelper newsDataHelper = new NewsDataHelper(PlumbersHandbook.getContext());

        SQLiteDatabase db = newsDataHelper.getWritableDatabase();

        // A failed download keeps the stored news until the next successful update.
        if (newsJson != null) {
            // The delete and the inserts that follow run without a transaction, so each statement
            // commits on its own.
            db.execSQL("DELETE FROM News");
        }

        try {
            populateWithData(db, newsJson, "News");
        } catch (Exception e) {
            e.printStackTrace();
        }

        db.close();

        if (listener != null) {
            // Called whether or not the download succeeded.
            listener.onComplete();
        }

    }

    private void populateWithData(SQLiteDatabase db, JSONArray data, String table) {

        if (data != null) {

            for (int i=0; i < data.length(); i++) {

                try {
                    ContentValues cv = new ContentValues();
                    JSONObject obj = data.getJSONObject(i);
                    Iterator<String> keys = obj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Empty values are left out, so their columns take the table default or
                        // NULL.
                        if (obj.getString(key).length() > 0) {
                            cv.put("[" + key + "]", obj.getString(key));
                        }
                    }
                    db.insert(table, null, cv);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

    }

    public void setOnNewsUpdateListener(OnNewsUpdateListener l) {

        listener = l;

    }

    public interface OnNewsUpdateListener {
        public void onComplete();
    }

}
