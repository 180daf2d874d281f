/*
 * Refreshes the product catalogue tables from a zipped download that holds five JSON arrays.
 * updateData fetches the archive for the requested version, and unzip parses the entries it
 * recognises into the instance's array fields. Each table is then refilled through a matching
 * temporary table that populateWithData fills row by row. Components and price ranges are replaced
 * wholesale inside a transaction, while items, products and groups are upserted, and products and
 * groups are then pruned to the downloaded set. The listener, when set, gets a progress report for
 * each row and a completion report at the end, on the thread that calls updateData.
 */
package au.com.fenlario.caroma.plumbershandbook.data.helpers;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUpdater {

    private static final String CREATE_COMPONENTS_TABLE_TEMP = "CREATE TABLE IF NOT EXISTS ProductComponents_temp "+
            "(ProductRef INTEGER NOT NULL, ProductItemRef INTEGER,ComponentType TEXT,ProductItemCode TEXT NOT NULL,ProductItemName TEXT NOT NULL,Level INTEGER NOT NULL,Sequence INTEGER NOT NULL,ProductLinkRef INTEGER NOT NULL);";

    private static final String CREATE_GROUPS_TABLE_TEMP = "CREATE TABLE IF NOT EXISTS ProductGroups_temp "+
            "(_id INTEGER PRIMARY KEY NOT NULL,ProductCategoryRef INTEGER,ProductGroupName TEXT NOT NULL,ProductGroupSequence INTEGER NOT NULL,PDF TEXT,Thumbnail TEXT NOT NULL);";

    /**
     * The items key is the pair (_id, ProductRef), so the same _id may appear under several
     * products in one download.
     */
    private static final String CREATE_ITEMS_TABLE_TEMP = "CREATE TABLE IF NOT EXISTS ProductItems_temp "+
                    "(_id INTEGER NOT NULL, ProductRef INTEGER,ProductItemCode TEXT NOT NULL,ProductItemName TEXT NOT NULL,ProductItemSequence INTEGER NOT NULL,TrapType TEXT, BathSize TEXT, Shape TEXT, Color TEXT, InletType TEXT, WastePosition TEXT, TapHoles NUMBER, SprayFunctions NUMBER,LocationInHouse TEXT,Boxed TEXT,Bypass TEXT,DoorType TEXT,Barcode TEXT,RRP NUMBER,PRIMARY KEY(_id,ProductRef));";

    private static final String CREATE_PRODUCTS_TABLE_TEMP = "CREATE TABLE IF NOT EXISTS Products_temp "+
                    "(_id INTEGER PRIMARY KEY NOT NULL, ProductGroupRef INTEGER, ProductName TEXT NOT NULL, Catalogue_Id INTEGER NOT NULL, ImageSmall TEXT,TechDrawingSmall TEXT,ImageLarge TEXT,TechDrawingLarge TEXT,Features, PDF_PlumbersHandbook TEXT,PDF_InstallationInstructions TEXT,Type TEXT,YouTube_Video TEXT,HasDetailView INTEGER,SetOutP_Trap_Min INTEGER,SetOutP_Trap_Max INTEGER,SetOutS_Trap_Min INTEGER,SetOutS_Trap_Max INTEGER,Price NUMBER,QRCode TEXT);";

    private static final String CREATE_PRICE_RANGE_TABLE_TEMP = "CREATE TABLE IF NOT EXISTS PriceRanges_temp " +
            "(GroupName TEXT NOT NULL,PriceMin INTEGER NOT NULL,PriceMax INTEGER NOT NULL,Increment INTEGER NOT NULL);";

    /**
     * Optional: every call on it is guarded by a null check, so updates run without reports when
     * none is set.
     */
    private OnDataUpdateProgressListener listener = null;

    /**
     * Filled by unzip, one per recognised archive entry. An array keeps its previous value when
     * its entry is absent or does not parse, and these fields persist between calls on the same
     * instance.
     */
    private JSONArray groups = null, products = null, items = null, components = null, prices = null;

    /**
     * Runs synchronously: download, parse, then five table sections in a fixed order. Each section
     * has its own error handling, so a failure in one is printed and the next still runs.
     * updateVersion is formatted with Locale.ENGLISH, which keeps its digits ASCII whatever the
     * device locale.
     */
    public void updateData(long updateVersion) {

        byte[] zipBytes = WebDataFetcher.getZipBytesFromWeb(String.format(Locale.ENGLISH,
                PlumbersHandbook.DATA_UPDATE_URL, updateVersion));

        // A failed download leaves every array null, so no section below changes its table.
        if (zipBytes != null) {
            unzip(zipBytes);
        }

        // The helper is opened here and closed only after the last section, so every section
        // shares one connection.
        DataBaseHelper dataBaseHelper = new DataBaseHelper(PlumbersHandbook.getContext());
        SQLiteDatabase db = dataBaseHelper.getWritableDatabase();

        if (listener != null) {
            // Sent once, before any table work, as an indeterminate report with zero max and
            // progress.
            listener.OnReportProgress("Update in progress", 0, 0, true, false);
        }

        // Leftover temporary tables are cleared first. The CREATE statements use IF NOT EXISTS, so
        // a table left by an interrupted run would otherwise keep its old rows and feed them into
        // the copy.
        db.execSQL("DROP TABLE IF EXISTS ProductGroups_temp");
        db.execSQL("DROP TABLE IF EXISTS Products_temp");
        db.execSQL("DROP TABLE IF EXISTS ProductItems_temp");
        db.execSQL("DROP TABLE IF EXISTS ProductComponents_temp");
        db.execSQL("DROP TABLE IF EXISTS PriceRanges_temp");

        // Components

        db.beginTransaction();
        try {
            db.execSQL(CREATE_COMPONENTS_TABLE_TEMP);
            // Components are replaced wholesale, in one transaction, so a failed copy rolls the
            // delete back. A missing or malformed file (components null) keeps them as they are.
            populateWithData(db, components, "ProductComponents_temp", "Updating components...");
            if (components != null) {
                String rawQuery = "DELETE FROM ProductComponents";
                db.execSQL(rawQuery);
                rawQuery = "INSERT INTO ProductComponents(ProductRef, ProductItemRef, ProductItemCode, ComponentType, ProductItemName, Level, Sequence, ProductLinkRef) " +
                    "SELECT ProductRef, ProductItemRef, ProductItemCode, ComponentType, ProductItemName, Level, Sequence, ProductLinkRef FROM ProductComponents_temp";
                db.execSQL(rawQuery);
            }
            // Reached only if every statement above succeeded. An exception skips it, so
            // endTransaction rolls back the delete and the insert.
            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            // The drop runs after endTransaction, outside the committed or rolled-back work.
            db.execSQL("DROP TABLE IF EXISTS ProductComponents_temp");
        }

        // Items

        try {
            // Unlike components, items run without an explicit transaction, so each row insert and
            // the copy commit separately.
            db.execSQL(CREATE_ITEMS_TABLE_TEMP);
            populateWithData(db, items, "ProductItems_temp", "Updating items...");
            // A row whose key matches a stored row replaces it, and new keys are added. Stored
            // items absent from the download are kept. When items is null the temporary table is
            // empty, and this copies nothing.
            String rawQuery = "INSERT OR REPLACE INTO ProductItems(_id, ProductRef, ProductItemCode, ProductItemName, ProductItemSequence, TrapType, BathSize, Shape, Color, InletType, WastePosition, TapHoles, SprayFunctions, LocationInHouse, Boxed, Bypass, DoorType, Barcode, RRP) " +
                    "SELECT _id, ProductRef, ProductItemCode, ProductItemName, ProductItemSequence, TrapType, BathSize, Shape, Color, InletType, WastePosition, TapHoles, SprayFunctions, LocationInHouse, Boxed, Bypass, DoorType, Barcode,RRP FROM ProductItems_temp";
            db.execSQL(rawQuery);
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.execSQL("DROP TABLE IF EXISTS ProductItems_temp");
        }

        // Products

        try {
            db.execSQL(CREATE_PRODUCTS_TABLE_TEMP);
            populateWithData(db, products, "Products_temp", "Updating products...");
            String rawQuery = "INSERT OR REPLACE INTO Products(_id, ProductGroupRef, ProductName, Catalogue_Id, ImageSmall, TechDrawingSmall, ImageLarge, TechDrawingLarge, Features, PDF_PlumbersHandbook, PDF_InstallationInstructions, Type, YouTube_Video, HasDetailView, SetOutP_Trap_Min, SetOutP_Trap_Max, SetOutS_Trap_Min, SetOutS_Trap_Max, Price, QRCode) " +
                    "SELECT _id, ProductGroupRef, ProductName, Catalogue_Id, ImageSmall, TechDrawingSmall, ImageLarge, TechDrawingLarge, Features, PDF_PlumbersHandbook, PDF_InstallationInstructions, Type, YouTube_Video, HasDetailView, SetOutP_Trap_Min, SetOutP_Trap_Max, SetOutS_Trap_Min, SetOutS_Trap_Max, Price, QRCode FROM Products_temp";
            db.execSQL(rawQuery);
            // Prunes products missing from the download, so Products matches Products_temp. A
            // missing or malformed file (products null) prunes nothing.
            rawQuery = "DELETE FROM Products WHERE Products._id NOT IN (SELECT _id FROM Products_temp)";
            if (products != null) {
                // For example, with stored ids 1, 2, 3 and downloaded ids 2, 3, 4, the upsert
                // above replaces 2 and 3 and adds 4, and this delete removes 1. If the array is
                // present but no row reached Products_temp, every product is deleted.
                db.execSQL(rawQuery);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.execSQL("DROP TABLE IF EXISTS Products_temp");
        }

        // Groups

        try {
            db.execSQL(CREATE_GROUPS_TABLE_TEMP);
            populateWithData(db, groups, "ProductGroups_temp", "Updating groups...");
            String rawQuery = "INSERT OR REPLACE INTO ProductGroups(_id, ProductCategoryRef, ProductGroupName, ProductGroupSequence, PDF, Thumbnail) " +
                    "SELECT _id, ProductCategoryRef, ProductGroupName, ProductGroupSequence, PDF, Thumbnail FROM ProductGroups_temp";
            db.execSQL(rawQuery);
            // Same pruning for groups. A null groups array prunes nothing.
            rawQuery = "DELETE FROM ProductGroups WHERE ProductGroups._id NOT IN (SELECT _id FROM ProductGroups_temp)";
            if (groups != null) {
                // As with products, a present array whose rows all failed to insert leaves the
                // temporary table empty and deletes every group.
                db.execSQL(rawQuery);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.execSQL("DROP TABLE IF EXISTS ProductGroups_temp");
        }

        // Prices

        db.beginTransaction();
        try {
            // Price ranges have no key column, so they are replaced wholesale like components
            // rather than upserted.
            db.execSQL(CREATE_PRICE_RANGE_TABLE_TEMP);
            populateWithData(db, prices, "PriceRanges_temp", "Updating price ranges...");
            if (prices != null) {
                String rawQuery = "DELETE FROM PriceRanges";
                db.execSQL(rawQuery);
                rawQuery = "INSERT INTO PriceRanges(GroupName, PriceMin, PriceMax, Increment) SELECT GroupName, PriceMin, PriceMax, Increment FROM PriceRanges_temp";
                db.execSQL(rawQuery);
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.execSQL("DROP TABLE IF EXISTS PriceRanges_temp");
        }

        // Closed before the listener is told of completion.
        dataBaseHelper.close();

        // Report completion

        if (listener != null) {
            // Sent even when the download or every section failed. Errors are only printed, never
            // passed to the listener.
            listener.OnReportProgress("Update complete", 0, 0, false, true);
        }

        if (listener != null) {
            listener.onComplete();
        }

     }

    /**
     * Inserts each JSON object as one row. Keys are wrapped in brackets, SQLite identifier
     * quoting, so a key that is an SQL keyword still names a column. Rows are inserted one at a
     * time, inside the caller's transaction where there is one.
     */
    private void populateWithData(SQLiteDatabase db, JSONArray data, String table, String progressMessage) {

        if (data != null) {

            // Total row count, sent as max with each progress step.
            int max = data.length();

            for (int i=0; i < data.length(); i++) {

                try {
                    ContentValues cv = new ContentValues();
                    JSONObject obj = data.getJSONObject(i);
                    Iterator<String> keys = obj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Empty strings and nulls are left out, so the column takes its default
                        // value or NULL. For a NOT NULL column without a default, the insert
                        // fails. db.insert then returns -1 rather than throwing, and the loop
                        // moves to the next row.
                        if (!obj.isNull(key) && obj.getString(key).length() > 0) {
                            cv.put("[" + key + "]", obj.getString(key));
                        }
                    }
                    db.insert(table, null, cv);
                    if (listener != null) {
                        // Progress is the zero-based index of the row just handled, so for 250
                        // rows the reports run from 0 to 249. A row whose insert returns -1 is
                        // still reported, while a row that throws is not.
                        listener.OnReportProgress(progressMessage, max, i, false, false);
                    }
                }
                catch (JSONException e) {
                    // Thrown when element i is not an object. That row is skipped and the loop
                    // continues.
                    e.printStackTrace();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

    }

    /**
     * Reads every archive entry fully into memory and parses the five names it knows into the
     * array fields. Names are compared whole, ignoring case, so an entry stored under a folder
     * path does not match. Other entries are read and discarded.
     */
    private void unzip(byte[] zippedBytes) {

        InputStream is;

        is = new ByteArrayInputStream(zippedBytes);

        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));

        try
        {
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null)
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                byte[] buffer = new byte[1024];

                int count;

                // zis.read returns -1 at the end of the current entry, not of the archive, so this
                // loop collects exactly one file.
                while ((count = zis.read(buffer)) != -1)
                {
                    baos.write(buffer, 0, count);
                }

                String filename = ze.getName();
                byte[] bytes = baos.toByteArray();
                String jsonData = new String(bytes, Charset.forName("UTF-8"));

                // A parse failure leaves that field unchanged, and unzipping moves on to the next
                // entry.
                try {

                    if (filename.equalsIgnoreCase("groups_data.json")) {
                        groups = new JSONArray(jsonData);
                    }

                    if (filename.equalsIgnoreCase("products_data.json")) {
                        products = new JSONArray(jsonData);
                    }

                    if (filename.equalsIgnoreCase("items_data.json")) {
                        items = new JSONArray(jsonData);
                    }

                    if (filename.equalsIgnoreCase("components_data.json")) {
                        components = new JSONArray(jsonData);
                    }

                    if (filename.equalsIgnoreCase("price_ranges.json")) {
                        prices = new JSONArray(jsonData);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        catch (IOException e) {
            // An IOException stops reading, and arrays already parsed from earlier entries are
            // kept.
            e.printStackTrace();
        }
        finally
        {
            try {
                zis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Replaces any earlier listener. Passing null stops the reports.
     */
    public void setOnDataUpdateProgressListener(OnDataUpdateProgressListener l) {

        listener = l;

    }

    /**
     * OnReportProgress carries a message, a max and a progress step. indeterminate is true only
     * for the opening report and isComplete only for the final one, which onComplete follows.
     */
    public interface OnDataUpdateProgressListener {
        void OnReportProgress(String message, int max, int progress, boolean indeterminate, boolean isComplete);
        void onComplete();
    }

}
