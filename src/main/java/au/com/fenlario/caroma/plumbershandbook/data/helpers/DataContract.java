/*
 * Defines a SQLite-style schema as string constants. Each nested final class pairs one table's
 * name with its column names, and most add a static createTable that concatenates those constants
 * into a CREATE TABLE IF NOT EXISTS statement. Nothing here runs SQL or holds state. Because every
 * statement is built from the public constants, renaming a constant changes both the generated
 * table and any code that names that column through it. The IF NOT EXISTS clause turns each
 * statement into a no-op when the table already exists, so editing a definition here does not
 * alter a table that was created earlier.
 */
package au.com.fenlario.caroma.plumbershandbook.data.helpers;

/**
 * App Data Contract
 */

public class DataContract {

    /**
     * Rows are keyed by _id declared as INTEGER PRIMARY KEY, so a second row with an existing _id
     * is rejected. ProductCategoryRef has no NOT NULL, so a group may exist without a category
     * value.
     */
    public static final class GroupEntity {

        public static final String TABLE_NAME = "ProductGroups";
        public static final String COLUMN_KEY = "_id";
        public static final String COLUMN_CATEGORY_KEY = "ProductCategoryRef";
        public static final String COLUMN_NAME = "ProductGroupName";
        public static final String COLUMN_SEQUENCE = "ProductGroupSequence";
        public static final String COLUMN_PDF = "PDF";  // PDF filename
        public static final String COLUMN_THUMBNAIL = "Thumbnail"; // Icon filename

        /**
         * Every fragment after the opening parenthesis ends with a comma except the last, which is
         * followed directly by ");". A column appended at the end needs a comma added to the
         * previous fragment, or the statement will not parse. Here only ProductCategoryRef and PDF
         * accept NULL; Thumbnail is required.
         */
        public static String createTable() {
            return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_KEY + " INTEGER PRIMARY KEY NOT NULL," +
                    COLUMN_CATEGORY_KEY + " INTEGER," +
                    COLUMN_NAME + " TEXT NOT NULL," +
                    COLUMN_SEQUENCE + " INTEGER NOT NULL," +
                    COLUMN_PDF + " TEXT," +
                    COLUMN_THUMBNAIL + " TEXT NOT NULL" +
                    ");";
        }
    }

    /**
     * The table declares no primary key, so identical rows can be inserted more than once. Its
     * ProductRef, ProductItemCode and ProductItemName strings equal column names in ItemEntity, so
     * a query that joins both tables must qualify those columns with the table name.
     */
    public static final class ComponentEntity {

        public static final String TABLE_NAME = "ProductComponents";
        public static final String COLUMN_PRODUCT_REF = "ProductRef";
        public static final String COLUMN_PRODUCT_ITEM_REF = "ProductItemRef";
        public static final String COLUMN_TYPE = "ComponentType";
        public static final String COLUMN_CODE = "ProductItemCode";
        public static final String COLUMN_NAME = "ProductItemName";
        public static final String COLUMN_LEVEL = "Level";
        public static final String COLUMN_SEQUENCE = "Sequence";
        public static final String COLUMN_PRODUCT_LINK = "ProductLinkRef";

        /**
         * Only ProductItemRef and ComponentType accept NULL. Code, name, Level, Sequence and
         * ProductLinkRef must all be supplied, or the insert fails.
         */
        public static String createTable() {
            return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_PRODUCT_REF + " INTEGER NOT NULL, " +
                    COLUMN_PRODUCT_ITEM_REF + " INTEGER," +
                    COLUMN_CODE + " TEXT NOT NULL," +
                    COLUMN_TYPE + " TEXT," +
                    COLUMN_NAME + " TEXT NOT NULL," +
                    COLUMN_LEVEL + " INTEGER NOT NULL," +
                    COLUMN_SEQUENCE + " INTEGER NOT NULL," +
                    COLUMN_PRODUCT_LINK + " INTEGER NOT NULL" +
                    ");";
        }
    }

    /**
     * The database assigns _id on insert because of AUTOINCREMENT. In SQLite that keyword also
     * stops an id from being handed out again after its row is deleted.
     */
    public static final class JobEntity {

        public static final String TABLE_NAME = "Jobs";
        public static final String COLUMN_KEY = "_id";
        public static final String COLUMN_TITLE = "Title";
        public static final String COLUMN_SUBURB = "Suburb";
        public static final String COLUMN_DATE_CREATE = "DateCreated";
        /**
         * TotalQty and TotalPrice are not among the columns that createTable declares, so the Jobs
         * table built below has no columns with these names.
         */
        public static final String COLUMN_TOTAL_QTY = "TotalQty";
        public static final String COLUMN_TOTAL_PRICE = "TotalPrice";

        /**
         * DateCreated is declared NUMBER, which gives it numeric affinity in SQLite: inserting the
         * text "42" stores the integer 42.
         */
        public static String createTable() {
            return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COLUMN_TITLE + " TEXT NOT NULL," +
                    COLUMN_SUBURB + " TEXT NOT NULL," +
                    COLUMN_DATE_CREATE + " NUMBER NOT NULL" +
                    ");";
        }

    }

    /**
     * Only the table and column names are defined here. This class has no createTable, so nothing
     * in this contract builds the JobProducts table.
     */
    public static final class JobProductEntity {

        public static final String TABLE_NAME = "JobProducts";

        public static final String COLUMN_JOB_ID = "JobId";
        public static final String COLUMN_PRODUCT_ID = "ProductId";
        public static final String COLUMN_QUANTITY = "Quanity";
    }

    /**
     * The composite key over JobId, ProductId and ItemId allows one row per combination. For
     * example, inserting (1, 5, 9) a second time fails with a constraint error unless the insert
     * uses a conflict clause such as REPLACE.
     */
    public static final class JobProductItemEntity {

        public static final String TABLE_NAME = "JobProductItems";

        public static final String COLUMN_JOB_ID = "JobId";
        public static final String COLUMN_PRODUCT_ID = "ProductId";
        public static final String COLUMN_ITEM_ID = "ItemId";
        public static final String COLUMN_QUANTITY = "Quantity";

        /**
         * The PRIMARY KEY(...) fragment comes after the last column's trailing comma, so it is a
         * table constraint over three columns rather than a column definition.
         */
        public static String createTable() {
            return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_JOB_ID + " INTEGER NOT NULL," +
                    COLUMN_PRODUCT_ID + " INTEGER NOT NULL," +
                    COLUMN_ITEM_ID + " INTEGER NOT NULL," +
                    COLUMN_QUANTITY + " INTEGER NOT NULL," +
                    "PRIMARY KEY(" + COLUMN_JOB_ID + "," + COLUMN_PRODUCT_ID + "," + COLUMN_ITEM_ID + ")" +
                    ");";
        }

    }

    /**
     * The table has no primary key and requires every column. An insert missing any value fails,
     * while duplicate rows are accepted.
     */
    public static final class ProductTypeEntity {

        public static final String TABLE_NAME = "ProductTypes";
        public static final String COLUMN_GROUP_NAME = "GroupName";
        public static final String COLUMN_TITLE = "Title";
        public static final String COLUMN_ICON = "Icon";
        public static final String COLUMN_FILTER_TYPE = "FilterType";
        public static final String COLUMN_SEQUENCE = "Sequence";

        public static String createTable() {
            return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_GROUP_NAME + " TEXT NOT NULL," +
                    COLUMN_TITLE + " TEXT NOT NULL," +
                    COLUMN_ICON + " TEXT NOT NULL," +
                    COLUMN_FILTER_TYPE + " TEXT NOT NULL," +
                    COLUMN_SEQUENCE + " INTEGER NOT NULL" +
                    ");";
        }

    }

    /**
     * The four columns are all required, and there is no key, so several rows may share a
     * GroupName. No foreign key ties GroupName to ProductTypeEntity's column of the same name, so
     * nothing here enforces that the two match.
     */
    public static final class PriceRangeEntity {

        public static final String TABLE_NAME = "PriceRanges";
        public static final String COLUMN_GROUP_NAME = "GroupName";
        public static final String COLUMN_PRICE_MIN = "PriceMin";
        public static final String COLUMN_PRICE_MAX = "PriceMax";
        public static final String COLUMN_INCREMENT = "Increment";

        public static String createTable() {
            return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_GROUP_NAME + " TEXT NOT NULL," +
                    COLUMN_PRICE_MIN + " INTEGER NOT NULL," +
                    COLUMN_PRICE_MAX + " INTEGER NOT NULL," +
                    COLUMN_INCREMENT + " INTEGER NOT NULL" +
                    ");";
        }

    }

    /**
     * Rows are keyed by an INTEGER PRIMARY KEY _id. Only ProductName and Catalogue_Id are
     * required; every other column, including ProductGroupRef, may be NULL.
     */
    public static final class ProductEntity {

        public static final String TABLE_NAME = "Products";

        public static final String COLUMN_KEY = "_id";
        public static final String COLUMN_GROUP_KEY = "ProductGroupRef";
        public static final String COLUMN_NAME = "ProductName";
        public static final String COLUMN_CATALOGUE_ID = "Catalogue_Id";
        public static final String COLUMN_IMAGE_SMALL = "ImageSmall";
        public static final String COLUMN_TECH_DRAWING_SMALL = "TechDrawingSmall";
        public static final String COLUMN_IMAGE_LARGE = "ImageLarge";
        public static final String COLUMN_TECH_DRAWING_LARGE = "TechDrawingLarge";
        public static final String COLUMN_FEATURES = "Features";
        public static final String COLUMN_PDF_PLUMBERS_HANDBOOK = "PDF_PlumbersHandbook";
        public static final String COLUMN_PDF_PLUMBERS_INSTALL_INSTR = "PDF_InstallationInstructions";
        public static final String COLUMN_TYPE = "Type";
        public static final String COLUMN_YOUTUBE = "YouTube_Video";
        public static final String COLUMN_HAS_DETAIL_VIEW = "HasDetailView";
        public static final String COLUMN_SETOUT_P_TRAP_MIN = "SetOutP_Trap_Min";
        public static final String COLUMN_SETOUT_P_TRAP_MAX = "SetOutP_Trap_Max";
        public static final String COLUMN_SETOUT_S_TRAP_MIN = "SetOutS_Trap_Min";
        public static final String COLUMN_SETOUT_S_TRAP_MAX = "SetOutS_Trap_Max";
        public static final String COLUMN_PRICE = "Price";
        public static final String COLUMN_QRCODE = "QRCode";

        /**
         * In SQLite a column with no declared type has no affinity, so Features keeps each value
         * in the form it was inserted: a number stays numeric and text stays text. Price is
         * NUMBER, so inserting the text "12.50" stores the real number 12.5.
         */
        public static String createTable() {

            return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_KEY + " INTEGER PRIMARY KEY NOT NULL, " +
                    COLUMN_GROUP_KEY + " INTEGER, " +
                    COLUMN_NAME + " TEXT NOT NULL, " +
                    COLUMN_CATALOGUE_ID + " INTEGER NOT NULL, " +
                    COLUMN_IMAGE_SMALL + " TEXT," +
                    COLUMN_TECH_DRAWING_SMALL + " TEXT," +
                    COLUMN_IMAGE_LARGE + " TEXT," +
                    COLUMN_TECH_DRAWING_LARGE + " TEXT," +
                    COLUMN_FEATURES + "," + // declared without a type
                    COLUMN_PDF_PLUMBERS_HANDBOOK + " TEXT," +
                    COLUMN_PDF_PLUMBERS_INSTALL_INSTR + " TEXT," +
                    COLUMN_TYPE + " TEXT," +
                    COLUMN_YOUTUBE + " TEXT," +
                    COLUMN_HAS_DETAIL_VIEW + " INTEGER," +
                    COLUMN_SETOUT_P_TRAP_MIN + " INTEGER," +
                    COLUMN_SETOUT_P_TRAP_MAX + " INTEGER," +
                    COLUMN_SETOUT_S_TRAP_MIN + " INTEGER," +
                    COLUMN_SETOUT_S_TRAP_MAX + " INTEGER," +
                    COLUMN_PRICE + " NUMBER," +
                    COLUMN_QRCODE + " TEXT" +
                    ");";

        }

    }

    /**
     * The key is composite over _id and ProductRef, so the same _id may repeat under different
     * ProductRef values. The price column is named "RRP", not "Price", so queries on it must use
     * COLUMN_PRICE rather than a literal borrowed from ProductEntity.
     */
    public static final class ItemEntity {

        public static final String TABLE_NAME = "ProductItems";

        public static final String COLUMN_PRODUCT_KEY = "ProductRef";
        public static final String COLUMN_KEY = "_id";
        public static final String COLUMN_CODE = "ProductItemCode";
        public static final String COLUMN_NAME = "ProductItemName";
        public static final String COLUMN_SEQUENCE = "ProductItemSequence";
        public static final String COLUMN_TRAP_TYPE = "TrapType";
        public static final String COLUMN_BATH_SIZE = "BathSize";
        public static final String COLUMN_SHAPE = "Shape";
        public static final String COLUMN_COLOR = "Color";
        public static final String COLUMN_INLET_TYPE = "InletType";
        public static final String COLUMN_WASTE_POSITION = "WastePosition";
        public static final String COLUMN_TAP_HOLES = "TapHoles";
        public static final String COLUMN_SPRAY_FUNCTIONS = "SprayFunctions";
        public static final String COLUMN_LOCATION_IN_HOUSE = "LocationInHouse";
        public static final String COLUMN_BOXED = "Boxed";
        public static final String COLUMN_BYPASS = "Bypass";
        public static final String COLUMN_DOOR_TYPE = "DoorType";
        public static final String COLUMN_PRICE = "RRP";
        public static final String COLUMN_BARCODE = "Barcode";

        public static String createTable() {

            // The column order here differs from the order of the constants above. _id comes
            // first, and RRP follows Barcode as the final column, so any code that reads columns
            // by position must follow this statement. ProductRef lacks NOT NULL, and SQLite treats
            // NULLs in a composite key as distinct, so two rows with the same _id and a NULL
            // ProductRef are not rejected as duplicates.
            return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_KEY + " INTEGER NOT NULL, " +
                    COLUMN_PRODUCT_KEY + " INTEGER," +
                    COLUMN_CODE + " TEXT NOT NULL," +
                    COLUMN_NAME + " TEXT NOT NULL," +
                    COLUMN_SEQUENCE + " INTEGER NOT NULL," +
                    COLUMN_TRAP_TYPE + " TEXT, " +
                    COLUMN_BATH_SIZE + " TEXT, " +
                    COLUMN_SHAPE + " TEXT, " +
                    COLUMN_COLOR + " TEXT, " +
                    COLUMN_INLET_TYPE+ " TEXT, " +
                    COLUMN_WASTE_POSITION + " TEXT, " +
                    COLUMN_TAP_HOLES + " NUMBER, " +
                    COLUMN_SPRAY_FUNCTIONS + " NUMBER," +
                    COLUMN_LOCATION_IN_HOUSE +  " TEXT," +
                    COLUMN_BOXED + " TEXT," +
                    COLUMN_BYPASS + " TEXT," +
                    COLUMN_DOOR_TYPE + " TEXT," +
                    COLUMN_BARCODE + " TEXT," +
                    COLUMN_PRICE + " NUMBER," +
                    "PRIMARY KEY(" + COLUMN_KEY + "," + COLUMN_PRODUCT_KEY + ")" +
                    ");";
        }

    }

    /**
     * _id is NOT NULL but is neither a primary key nor unique, so several rows may share an _id.
     * ExpireOn is TEXT and may be NULL.
     */
    public static final class NewsEntity {

        public static final String TABLE_NAME = "News";

        public static final String COLUMN_KEY = "_id";
        public static final String COLUMN_IMAGE_URL = "ImageURL";
        public static final String COLUMN_NEWS_URL = "NewsURL";
        public static final String COLUMN_EXPIRE_ON = "ExpireOn";

        public static String createTable() {
            return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_KEY + " INTEGER NOT NULL," +
                    COLUMN_IMAGE_URL + " TEXT NOT NULL," +
                    COLUMN_NEWS_URL + " TEXT NOT NULL," +
                    COLUMN_EXPIRE_ON + " TEXT" +
                    ");";
        }

    }

    /**
     * The key pairs _id with ProductRef, so each pair has at most one row. To change a pair's
     * Timestamp, the existing row must be updated or replaced rather than inserted again.
     */
    public static final class ItemRecentEntity {

        public static final String TABLE_NAME = "ItemsRecent";

        public static final String COLUMN_KEY = "_id"; // ItemId
        public static final String COLUMN_PRODUCT_KEY = "ProductRef";
        public static final String COLUMN_TIMESTAMP = "Timestamp";

        public static String createTable() {

            // Timestamp is explicitly declared NULL, so a row can exist without one.
            return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_KEY + " INTEGER NOT NULL, " +
                    COLUMN_PRODUCT_KEY + " INTEGER," +
                    COLUMN_TIMESTAMP + " NUMBER NULL," +
                    "PRIMARY KEY(" + COLUMN_KEY + "," + COLUMN_PRODUCT_KEY + ")" +
                    ");";
        }

    }

    /**
     * Rows are keyed by an INTEGER PRIMARY KEY _id. Name, Postcode and State are required, while
     * Recent may be NULL.
     */
    public static final class SuburbEntity {

        public static final String TABLE_NAME = "Suburbs";

        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_NAME = "Name";
        /**
         * Postcode is stored as TEXT, so leading zeros survive: "0800" stays "0800", whereas
         * integer affinity would store 800.
         */
        public static final String COLUMN_POSTCODE = "Postcode";
        public static final String COLUMN_STATE = "State";
        public static final String COLUMN_RECENT = "Recent";

        public static String createTable() {
            return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_ID + " INTEGER PRIMARY KEY NOT NULL," +
                    COLUMN_NAME + " TEXT NOT NULL," +
                    COLUMN_POSTCODE + " TEXT NOT NULL," +
                    COLUMN_STATE + " TEXT NOT NULL," +
                    COLUMN_RECENT + " NUMBER NULL" +
                    ");";
        }

    }

    /**
     * The key is the text column Account, so "007" and "7" count as different accounts, and NOT
     * NULL makes an insert without an account fail. All other columns are optional.
     */
    public static final class MerchantEntity {

        public static final String TABLE_NAME = "Merchants";

        public static final String COLUMN_ACCOUNT = "Account"; // AccountNumber
        public static final String COLUMN_NAME = "Name";
        public static final String COLUMN_NAME_2 = "Name2";
        public static final String COLUMN_STATE = "State";
        public static final String COLUMN_POSTCODE = "Postcode";
        public static final String COLUMN_DISTANCE = "Distance";

        /**
         * Distance is NUMBER, so numeric text inserted into it is converted to a number. Postcode
         * stays TEXT, for the same leading-zero reason as in SuburbEntity.
         */
        public static String createTable() {
            return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_ACCOUNT + " TEXT PRIMARY KEY NOT NULL," +
                    COLUMN_NAME + " TEXT," +
                    COLUMN_NAME_2 + " TEXT," +
                    COLUMN_STATE + " TEXT," +
                    COLUMN_POSTCODE + " TEXT," +
                    COLUMN_DISTANCE + " NUMBER" +
                    ");";
        }

    }

    /**
     * The table holds a single column. Because ProductRef is its INTEGER PRIMARY KEY, each product
     * appears at most once, and adding an existing ProductRef again fails unless the insert
     * handles the conflict.
     */
    public static final class FavouriteEntity {

        public static final String TABLE_NAME = "Favourites";

        public static final String COLUMN_KEY = "ProductRef";

        public static String createTable() {
            return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_KEY + " INTEGER PRIMARY KEY NOT NULL" +
                    ");";
        }

    }

}
