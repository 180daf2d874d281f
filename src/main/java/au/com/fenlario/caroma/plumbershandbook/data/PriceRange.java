/*
 * Holds the price range settings for one product group, read by column name from a cursor row:
 * minimum, maximum and step, each as a whole number.
 */
package au.com.fenlario.caroma.plumbershandbook.data;

import android.database.Cursor;

public class PriceRange {
	
	private final String groupName;
	private final int priceMin;
	private final int priceMax;
	private final int increment;
	
	public PriceRange(Cursor c) {
		this.groupName = c.getString(c.getColumnIndex("GroupName"));
		this.priceMin = c.getInt(c.getColumnIndex("PriceMin"));
		this.priceMax = c.getInt(c.getColumnIndex("PriceMax"));
		this.increment = c.getInt(c.getColumnIndex("Increment"));
	}
	
	public String getGroupName() { return this.groupName; }
	public int getPriceMin() { return this.priceMin; }
	public int getPriceMax() { return this.priceMax; }
	public int getIncrement() { return this.increment; }
	
}
