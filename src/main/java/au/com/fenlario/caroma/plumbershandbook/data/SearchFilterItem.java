/*
 * Holds a search filter as a title and a drawable name. fromCursor adds the "ic_filter_" prefix,
 * so the Icon column only stores the suffix. The public constructor expects the full name and adds
 * no prefix.
 */
package au.com.fenlario.caroma.plumbershandbook.data;

import android.database.Cursor;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;

public class SearchFilterItem {

    private final String title, icon;

    public SearchFilterItem(String title, String icon) {
        this.title = title;
        this.icon = icon;
    }

    public static SearchFilterItem fromCursor(Cursor c) {
        String title = c.getString(c.getColumnIndex("Title"));
        String icon = "ic_filter_" + c.getString(c.getColumnIndex("Icon"));

        return new SearchFilterItem(title, icon);
    }

    public String getTitle() {
        return title;
    }

    /**
     * The drawable id is looked up by name through the app helper on every call.
     */
    public int getIconResource() {
        return  PlumbersHandbook.getResourceIDByName(icon, "drawable");
    }
}
