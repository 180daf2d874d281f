/*
 * Opens the app's SQLite database with a fixed file name and schema version. On first creation it
 * creates eleven tables through DataContract and then fills six catalogue tables from bundled raw
 * JSON files. On a version change it moves or drops the old job tables depending on the old
 * version, drops the five catalogue tables, and reruns onCreate to reload them. Each JSON file is
 * read whole into a JSONArray and inserted row by row inside one transaction per table.
 */
package au.com.fenlario.caroma.plumbershandbook.data.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Iterator;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataBaseHelper extends SQLiteOpenHelper {

    private static String DB_NAME = "caroma.db";
    /**
     * Raising this number makes every existing install run onUpgrade, which reloads the catalogue
     * from the raw JSON files.
     */
    private static int SCHEMA_VERSION = 39;

    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, SCHEMA_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All tables must exist before the seeding below, which inserts into them by name.
        db.execSQL(DataContract.GroupEntity.createTable());
        db.execSQL(DataContract.ProductEntity.createTable());
        db.execSQL(DataContract.ItemEntity.createTable());
        db.execSQL(DataContract.ComponentEntity.createTable());
        db.execSQL(DataContract.ProductTypeEntity.createTable());
        db.execSQL(DataContract.FavouriteEntity.createTable());
        db.execSQL(DataContract.JobEntity.createTable());
        db.execSQL(DataContract.JobProductItemEntity.createTable());
        db.execSQL(DataContract.PriceRangeEntity.createTable());
        db.execSQL(DataContract.MerchantEntity.createTable());
        db.execSQL(DataContract.ItemRecentEntity.createTable());

        // Each file loads inside its own try, so a failure is only logged and the other tables
        // still load. If a file cannot be read or parsed, getJSONArray returns null,
        // populateWithData skips it, and that table stays empty with no error raised.
        try {
            JSONArray data = getJSONArray(R.raw.groups_data);
            populateWithData(db, data, "ProductGroups");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONArray data = getJSONArray(R.raw.products_data);
            populateWithData(db, data, "Products");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONArray data = getJSONArray(R.raw.items_data);
            populateWithData(db, data, "ProductItems");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONArray data = getJSONArray(R.raw.components_data);
            populateWithData(db, data, "ProductComponents");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONArray data = getJSONArray(R.raw.types_data);
            populateWithData(db, data, "ProductTypes");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The favourite, job, job item, merchant and recent-item tables get no seed data here.
        try {
            JSONArray data = getJSONArray(R.raw.price_ranges);
            populateWithData(db, data, "PriceRanges");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void close() {
        super.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Installs older than 23 lose their saved jobs: both job tables are dropped and not
        // converted.
        if (oldVersion < 23) {
            db.execSQL("DROP TABLE IF EXISTS JobProducts");
            db.execSQL("DROP TABLE IF EXISTS Jobs");

        }

        // Installs from 23 to 36 get a JobProductItems table, and each job-product row becomes one
        // item row using the product's lowest item _id. For example, ProductId 5, JobId 2, Quanity
        // 3, with items 40 and 41 under product 5, inserts (5, 40, 2, 3). Products with no items
        // are lost through the inner join. This must run before ProductItems is dropped below,
        // because it reads the old item rows.
        if (oldVersion >= 23 && oldVersion <= 36) {
            db.execSQL(DataContract.JobProductItemEntity.createTable());
            // Convert job products to job product items, using the first item of each product
            String converter = "INSERT INTO JobProductItems(ProductId, ItemId, JobId, Quantity) " +
                    "SELECT " +
                    "JobProducts.ProductId, " +
                    "MIN(_id) AS _id, " +
                    "JobProducts.JobId, " +
                    "JobProducts.Quanity " +
                    "FROM JobProducts " +
                    "INNER JOIN ProductItems " +
                    "ON JobProducts.ProductId = ProductItems.ProductRef " +
                    "GROUP BY " +
                    "JobProducts.ProductId, " +
                    "JobProducts.JobId, " +
                    "JobProducts.Quanity;";

            db.execSQL(converter);
        }

        // Only the catalogue tables are dropped here, so user data such as favourites and jobs
        // stays. onCreate then recreates the dropped tables and reloads them.
        db.execSQL("DROP TABLE IF EXISTS ProductTypes");
        db.execSQL("DROP TABLE IF EXISTS ProductComponents");
        db.execSQL("DROP TABLE IF EXISTS ProductItems");
        db.execSQL("DROP TABLE IF EXISTS Products");
        db.execSQL("DROP TABLE IF EXISTS ProductGroups");
        onCreate(db);
    }

    /**
     * Each array element becomes one row, with its keys used as column names. Each key is wrapped
     * in brackets so SQLite accepts names that are reserved words or contain spaces. Every value
     * is inserted as a string.
     */
    private void populateWithData(SQLiteDatabase db, JSONArray data, String table) throws Exception {
        if (data != null) {
            db.beginTransaction();
            try {
                for (int i = 0; i < data.length(); i++) {
                    // A malformed element is logged and skipped, and the remaining elements are
                    // still inserted.
                    try {
                        ContentValues cv = new ContentValues();
                        JSONObject obj = data.getJSONObject(i);

                        Iterator<String> keys = obj.keys();

                        while (keys.hasNext()) {
                            String key = keys.next();
                            // Keys whose value is an empty string are left out, so the column
                            // takes its default or NULL. For example, {"_id":"3","Name":""}
                            // inserts only _id.
                            if (obj.getString(key).length() > 0)
                                cv.put("[" + key + "]", obj.getString(key));
                        }

                        db.insert(table, null, cv);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The transaction is committed only if the loop completes. An exception other than
                // JSONException rolls back the whole table through the finally block.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Reads the raw resource one byte at a time into a buffer that starts at 1000 bytes and grows
     * as needed. It then decodes the bytes as UTF-8 and parses them as a JSON array. Any failure
     * is logged and gives null, and the stream is closed in every case. It uses the app-wide
     * static context, not the one passed to the constructor.
     */
    private JSONArray getJSONArray(int id) {
        JSONArray jsonArray = null;
        Resources resources = PlumbersHandbook.getContext().getResources();
        InputStream inputStream = resources.openRawResource(id);

        try {
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(1000);
            int current;

            while ((current = bufferedInputStream.read()) != -1) {
                byteArrayBuffer.append((byte) current);
            }

            String json = new String(byteArrayBuffer.toByteArray(), Charset.forName("UTF-8"));

            jsonArray = new JSONArray(json);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                // Ignore
            }
        }

        return jsonArray;
    }
}
