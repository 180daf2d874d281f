/*
 * Holds one saved job's summary, read from a database cursor by column name or rebuilt from a
 * Parcel; every field is final once built.
 */
package au.com.fenlario.caroma.plumbershandbook.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Job implements Parcelable {
	
	public static final Parcelable.Creator<Job> CREATOR = new Parcelable.Creator<Job>() {
        public Job createFromParcel(Parcel in) {
            return new Job(in);
        }

        public Job[] newArray(int size) {
            return new Job[size];
        }
    };
	
	private final int id;
	private final String title;
	private final String suburb;
	private final Date date_created;
	private final float total_price;
	private final int total_qty;
	
	public Job(Cursor c) {
		this.id = c.getInt(c.getColumnIndex("_id"));
		this.title = c.getString(c.getColumnIndex("Title"));
		this.suburb = c.getString(c.getColumnIndex("Suburb"));
		// DateCreated is stored as a long and treated as milliseconds since the epoch, the unit
		// java.util.Date takes.
		this.date_created = new Date(c.getLong(c.getColumnIndex("DateCreated")));
		this.total_price = c.getFloat(c.getColumnIndex("TotalPrice"));
		this.total_qty = c.getInt(c.getColumnIndex("TotalQty"));
	}
	
	/**
	 * Reads fields in the exact order writeToParcel writes them, so adding or reordering a field
	 * means changing both methods.
	 */
	private Job(Parcel in) {
		this.id = in.readInt();
		this.title = in.readString();
		this.suburb = in.readString();
		this.date_created = new Date(in.readLong());
		this.total_price = in.readFloat();
		this.total_qty = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.id);
		out.writeString(this.title);
		out.writeString(this.suburb);
		// The date travels as its millisecond value and is rebuilt as a new Date on the receiving
		// side.
		out.writeLong(this.date_created.getTime());
		out.writeFloat(this.total_price);
		out.writeInt(this.total_qty);
	}
	
	public int getID() { return this.id; }
	public String getTitle() { return this.title; }
	public String getSuburb() { return this.suburb; }
	public Date getDateCreated() { return this.date_created; }
	public float getTotalPrice() { return this.total_price; }
	public int getTotalQty() { return this.total_qty; }
}
