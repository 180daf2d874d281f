/*
 * Holds one product-group row: its id, brand, name, PDF and a thumbnail drawable name. The
 * constructor adds the "ic_" prefix to the stored thumbnail name. The drawable id is then looked
 * up by name through the app's static helper each time it is asked for. The brand colour switch
 * matches the brand ids that Product uses, but it reads the group-text colours.
 */
package au.com.fenlario.caroma.plumbershandbook.data;

import android.database.Cursor;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;

public class ProductGroup {

    private final int _id, brand_id;
    private final String name, thumbnail, pdf;

    public ProductGroup(Cursor c) {
        _id = c.getInt(c.getColumnIndex("_id"));
        brand_id = c.getInt(c.getColumnIndex("ProductCategoryRef"));
        name = c.getString(c.getColumnIndex("ProductGroupName"));
        // The Thumbnail column holds only the suffix of the drawable name. If the column is NULL,
        // the concatenation gives "ic_null".
        thumbnail = "ic_" + c.getString(c.getColumnIndex("Thumbnail"));
        pdf = c.getString(c.getColumnIndex("PDF"));
    }

    public int getID() {
        return _id;
    }

    public int getBrand() {
        return brand_id;
    }

    /**
     * Returns 0 for any brand id other than 1, 2, 3, 4 or 8.
     */
    public int getBrandColor() {
        switch (brand_id) {
            case 1:
                return PlumbersHandbook.getContext().getResources().getColor(R.color.caroma_group_text);
            case 2:
                return PlumbersHandbook.getContext().getResources().getColor(R.color.dorf_group_text);
            case 3:
                return PlumbersHandbook.getContext().getResources().getColor(R.color.fowler_group_text);
            case 4:
                return PlumbersHandbook.getContext().getResources().getColor(R.color.stylus_group_text);
            case 8:
                return PlumbersHandbook.getContext().getResources().getColor(R.color.cristina_group_text);
            default:
                return 0;
        }
    }

    public String getName() {
        return name;
    }

    /**
     * The name is turned into a drawable id on every call, not once at construction.
     */
    public int getThumbnailResource() {
        return PlumbersHandbook.getResourceIDByName(thumbnail, "drawable");
    }

    public String getPDF() {
        return pdf;
    }
}
