/*
 * Holds one suburb read from a cursor row and carries it between screens as a Parcelable, writing
 * and reading its id, name, postcode and state in one fixed order. toString gives the text the
 * suburb is shown as.
 */
package au.com.fenlario.caroma.plumbershandbook.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Suburb row from the suburbs database. It travels between screens as a Parcelable.
 */
public class Suburb implements Parcelable {

	/**
	 * Android uses this field to rebuild suburbs from a Parcel.
	 */
	public static final Parcelable.Creator<Suburb> CREATOR = new Parcelable.Creator<Suburb>() {
		public Suburb createFromParcel(Parcel in) {
			return new Suburb(in);
		}

		public Suburb[] newArray(int size) {
			return new Suburb[size];
		}
	};

	private final int id;
	private final String name;
	private final String postcode;
	private final String state;

	public Suburb(Cursor c) {
		// The row must contain _id, Name, Postcode and State; for an absent column, getColumnIndex
		// returns -1.
		this.id = c.getInt(c.getColumnIndex("_id"));
		this.name = c.getString(c.getColumnIndex("Name"));
		this.postcode = c.getString(c.getColumnIndex("Postcode"));
		this.state = c.getString(c.getColumnIndex("State"));
	}

	public Suburb(Parcel in) {
		// Same order as writeToParcel: id, name, postcode, state.
		this.id = in.readInt();
		this.name = in.readString();
		this.postcode = in.readString();
		this.state = in.readString();
	}

	public int getID() { return this.id; }
	public String getName() { return this.name; }
	public String getPostcode() { return this.postcode; }
	public String getState() { return this.state; }

	/**
	 * Display text, for example "St Ives NSW 2075".
	 */
	@Override
	public String toString() {
		// State comes before postcode here, which is not the order the fields are stored in.
		return String.format("%s %s %s", this.name, this.state, this.postcode);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must stay in the order the Parcel constructor reads.
		dest.writeInt(this.id);
		dest.writeString(this.name);
		dest.writeString(this.postcode);
		dest.writeString(this.state);
	}
}
