/*
 * Represents a product line within a job, built either from a database cursor row or from a
 * Parcel, and exposes brand-specific logo and colour resources chosen from its brand id. Most
 * fields are fixed at construction; quantity, favourite and selected state can be changed through
 * setters. The Parcel constructor and writeToParcel must keep the same field order, and the
 * selected flag is not part of that parcel, so an item rebuilt from a parcel starts unselected.
 */
package au.com.fenlario.caroma.plumbershandbook.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;

public class JobProductItem implements Parcelable {
	
	public static final Parcelable.Creator<JobProductItem> CREATOR = new Parcelable.Creator<JobProductItem>() {
        public JobProductItem createFromParcel(Parcel in) {
            return new JobProductItem(in);
        }

        public JobProductItem[] newArray(int size) {
            return new JobProductItem[size];
        }
    };
	
	private final int product_id;
	private final int id;
	private final int catalogue_id;
	private final int brand_id;
	private final String group_name;
	private final String name;
	private final String code;
	private final String heroImageSmall;
	private final String pdf_plumbers_handbook;
	private final float price;
	/**
	 * Comes from the HasDetailView column; like IsFavourite, any stored value above 0 counts as
	 * true.
	 */
	private final boolean hasDetailsView;
	private int qty;
	private boolean isFavourite = false;
	/**
	 * Held only in memory; neither the cursor nor the parcel supplies it.
	 */
	private boolean isSelected = false;
	
	public JobProductItem(Cursor c) {
		this.product_id = c.getInt(c.getColumnIndex("ProductRef"));
		this.id = c.getInt(c.getColumnIndex("_id"));
		// The brand id is taken from the ProductCategoryRef column, and the logo and colour
		// methods below switch on it.
		this.brand_id = c.getInt(c.getColumnIndex("ProductCategoryRef"));
		this.catalogue_id = c.getInt(c.getColumnIndex("Catalogue_Id"));
		this.group_name = c.getString(c.getColumnIndex("ProductGroupName"));
		this.name = c.getString(c.getColumnIndex("ProductItemName"));
		this.code = c.getString(c.getColumnIndex("ProductItemCode"));
		this.heroImageSmall = c.getString(c.getColumnIndex("ImageSmall"));
		this.pdf_plumbers_handbook = c.getString(c.getColumnIndex("PDF_PlumbersHandbook"));
		this.isFavourite = c.getInt(c.getColumnIndex("IsFavourite")) > 0;
		this.hasDetailsView = c.getInt(c.getColumnIndex("HasDetailView")) > 0;
		this.price = c.getFloat(c.getColumnIndex("RRP"));
		this.qty = c.getInt(c.getColumnIndex("Quantity"));
	}
	
	/**
	 * Reads in the order writeToParcel writes: product id, id, brand id, catalogue id, then five
	 * strings, two booleans as ints, price and quantity.
	 */
	public JobProductItem(Parcel in) {
		this.product_id = in.readInt();
		this.id = in.readInt();		
		this.brand_id = in.readInt();
		this.catalogue_id = in.readInt();
		this.group_name = in.readString();
		this.name = in.readString();
		this.code = in.readString();
		this.heroImageSmall = in.readString();
		this.pdf_plumbers_handbook = in.readString();
		this.isFavourite = in.readInt() > 0;
		this.hasDetailsView = in.readInt() > 0;
		this.price = in.readFloat();
		this.qty = in.readInt();
	}
	
	public int getID() { return this.id; }
	public int getProductID() { return this.product_id; }
	public int getBrandId() { return this.brand_id; }
	public int getCatalogueId() { return this.catalogue_id; }
	public String getGroupName() { return this.group_name; }
	public String getName() { return this.name; }
	public String getCode() { return this.code; }	
	public String getHeroImageSmall() { return this.heroImageSmall; }
	public String getPDF_PlumbersHandbook() { return this.pdf_plumbers_handbook; }
	public float getPrice() { return this.price; }
	public boolean isFavourite() { return this.isFavourite; }
	public void setFavourite(final boolean isFavourite) { this.isFavourite = isFavourite; }
	public boolean hasDetailsView() { return this.hasDetailsView; }
	public int getQty() { return this.qty; }
	public void setQty(final int qty) {
		this.qty = qty;
	}
	public boolean isSelected() { return this.isSelected; }
	public void setSelected(final boolean isSelected) { this.isSelected = isSelected; }
	
	/**
	 * Brand ids 1 to 4 and 8 map to a small logo drawable; any other id returns 0, which Android
	 * never uses as a resource id, so a 0 result means there is no logo.
	 */
	public int getBrandLogoResource() {
		int resource = 0;
		
		switch(this.brand_id) {
			case 1:
				resource = R.drawable.logo_caroma_small;
				break;
			case 2:
				resource = R.drawable.logo_dorf_small;
				break;
			case 3:
				resource = R.drawable.logo_fowler_small;
				break;
			case 4:
				resource = R.drawable.logo_stylus_small;
				break;
			case 8:
				resource = R.drawable.logo_cristina_small;
				break;
		}
		
		return resource;
	}
	
	/**
	 * Brand ids 1 to 4 and 8 have a colour, and every other id returns 0.
	 */
	public int getBrandColor() {
		int resource = 0;
		
		switch(this.brand_id) {
			case 1:
				resource = PlumbersHandbook.getContext().getResources().getColor(R.color.caroma);
				break;
			case 2:
				resource = PlumbersHandbook.getContext().getResources().getColor(R.color.dorf);
				break;
			case 3:
				resource = PlumbersHandbook.getContext().getResources().getColor(R.color.fowler);
				break;
			case 4:
				resource = PlumbersHandbook.getContext().getResources().getColor(R.color.stylus);
				break;
			case 8:
				resource = PlumbersHandbook.getContext().getResources().getColor(R.color.cristina);
				break;
		}
		
		return resource;
	}
	
	/**
	 * Picks the brand's text colour using the same ids as getBrandColor; for any other id it
	 * returns 0, which as a colour int is fully transparent.
	 */
	public int getTextColor() {
		int resource = 0;
		
		switch(this.brand_id) {
			case 1:
				resource = PlumbersHandbook.getContext().getResources().getColor(R.color.caroma_text);
				break;
			case 2:
				resource = PlumbersHandbook.getContext().getResources().getColor(R.color.dorf_text);
				break;
			case 3:
				resource = PlumbersHandbook.getContext().getResources().getColor(R.color.fowler_text);
				break;
			case 4:
				resource = PlumbersHandbook.getContext().getResources().getColor(R.color.stylus_text);
				break;
			case 8:
				resource = PlumbersHandbook.getContext().getResources().getColor(R.color.cristina_text);
				break;
		}
		
		return resource;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.product_id);
		dest.writeInt(this.id);
		dest.writeInt(this.brand_id);
		dest.writeInt(this.catalogue_id);
		dest.writeString(this.group_name);
		dest.writeString(this.name);
		dest.writeString(this.code);
		dest.writeString(this.heroImageSmall);
		dest.writeString(this.pdf_plumbers_handbook);
		// Booleans are written as 1 or 0 and read back with a greater-than-zero test in the Parcel
		// constructor.
		dest.writeInt(isFavourite ? 1 : 0);
		dest.writeInt(hasDetailsView ? 1 : 0);
		dest.writeFloat(this.price);
		dest.writeInt(this.qty);
	}
	
}
