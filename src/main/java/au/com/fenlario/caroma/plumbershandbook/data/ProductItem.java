/*
 * Holds one orderable item row: its code, name, group name and recommended price. ProductRef links
 * it to its product and ProductCategoryRef links it to its brand. isExpanded is display state
 * only; it starts false and is never read from the cursor.
 */
package au.com.fenlario.caroma.plumbershandbook.data;

import android.database.Cursor;

public class ProductItem {

    private final int _id, parent_id, brand_id;
    private final String code, name, group;
    private final double rrp;
    private boolean isExpanded = false;

    public ProductItem(Cursor c) {
        this._id = c.getInt(c.getColumnIndex("_id"));
        this.code = c.getString(c.getColumnIndex("ProductItemCode"));
        this.name = c.getString(c.getColumnIndex("ProductItemName"));
        this.group = c.getString(c.getColumnIndex("ProductGroupName"));
        // RRP is read as a double, while Product keeps its price as a float.
        this.rrp = c.getDouble(c.getColumnIndex("RRP"));
        // parent_id is the ProductRef column, which holds the id of the product this item belongs
        // to.
        this.parent_id = c.getInt(c.getColumnIndex("ProductRef"));
        this.brand_id = c.getInt(c.getColumnIndex("ProductCategoryRef"));
    }

    public int getID() {
        return _id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getGroup() {
        return group;
    }

    public double getRRP() {
        return rrp;
    }

    public int getParentID() {
        return parent_id;
    }

    public int getBrandID() {
        return brand_id;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        this.isExpanded = expanded;
    }
}
