/*
 * Carries one merchant from either of two sources. A database cursor row gives only account,
 * names, state, postcode and distance. A JSON object from the web answer also gives street, city,
 * phone and coordinates. The cursor path fills the fields it lacks with empty strings or zero.
 * Equality rests on the account alone. writeToParcel and the Parcel constructor must keep the same
 * field order for a merchant to survive the trip between screens.
 */
package au.com.fenlario.caroma.plumbershandbook.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.Comparator;

/**
 * Merchant from the preferred merchants table or from the merchants web service. Two merchants
 * are equal when their accounts are, so rows from either source can be compared.
 */
public class Merchant implements Parcelable {

	/**
	 * Android finds this field by name when it rebuilds merchants from a Parcel.
	 */
	public static final Parcelable.Creator<Merchant> CREATOR = new Parcelable.Creator<Merchant>() {
		public Merchant createFromParcel(Parcel in) {
			return new Merchant(in);
		}

		public Merchant[] newArray(int size) {
			return new Merchant[size];
		}
	};

	public static class Comparators {
		/** Nearest first. */
		public static final Comparator<Merchant> DISTANCE = new Comparator<Merchant>() {
			@Override
			public int compare(Merchant a, Merchant b) {
				// Double.compare sorts by ascending distance, so 2.5 comes before 10.0. It places
				// NaN after every number.
				return Double.compare(a.distance, b.distance);
			}
		};
	}

	private final String account;
	private final String name;
	private final String name2;
	private final String street;
	private final String city;
	private final String state;
	private final String postcode;
	private final String phone;
	private final double latitude;
	private final double longitude;
	private final double distance;

	/**
	 * A Merchants row: Account, Name, Name2, State, Postcode and Distance.
	 */
	public Merchant(Cursor c) {
		// The query must select each column named here; getColumnIndex gives -1 for a column that
		// is absent.
		this.account = c.getString(c.getColumnIndex("Account"));
		this.name = c.getString(c.getColumnIndex("Name"));
		this.name2 = c.getString(c.getColumnIndex("Name2"));
		this.state = c.getString(c.getColumnIndex("State"));
		this.postcode = c.getString(c.getColumnIndex("Postcode"));
		this.distance = c.getDouble(c.getColumnIndex("Distance"));
		// The cursor has no street, city, phone or position, so these are blanked instead of being
		// left null.
		this.street = "";
		this.city = "";
		this.phone = "";
		this.latitude = 0;
		this.longitude = 0;
	}

	/**
	 * One element of the merchants web answer. Missing keys give "" or 0.
	 */
	public Merchant(JSONObject json) {
		this.account = json.optString("Account");
		this.name = json.optString("Name");
		this.name2 = json.optString("Name2");
		this.street = json.optString("Street");
		this.city = json.optString("City");
		this.state = json.optString("State");
		this.postcode = json.optString("Postcode");
		this.phone = json.optString("Phone");
		this.latitude = json.optDouble("Latitude", 0);
		this.longitude = json.optDouble("Longitude", 0);
		// The distance is taken from the answer itself. An element without one gets 0, so the
		// DISTANCE comparator sorts it first.
		this.distance = json.optDouble("Distance", 0);
	}

	public Merchant(Parcel in) {
		// Reads in exactly the order writeToParcel writes: eight strings, then latitude, longitude
		// and distance.
		this.account = in.readString();
		this.name = in.readString();
		this.name2 = in.readString();
		this.street = in.readString();
		this.city = in.readString();
		this.state = in.readString();
		this.postcode = in.readString();
		this.phone = in.readString();
		this.latitude = in.readDouble();
		this.longitude = in.readDouble();
		this.distance = in.readDouble();
	}

	public String getAccount() { return this.account; }
	public String getName() { return this.name; }
	public String getName2() { return this.name2; }
	public String getStreet() { return this.street; }
	public String getCity() { return this.city; }
	public String getState() { return this.state; }
	public String getPostcode() { return this.postcode; }
	public String getPhone() { return this.phone; }
	public double getLatitude() { return this.latitude; }
	public double getLongitude() { return this.longitude; }
	public double getDistance() { return this.distance; }

	@Override
	public String toString() {
		// For example, name Northside, name2 Supplies, state NSW, postcode 2075 and distance 3.456
		// give "Northside - Supplies, NSW 2075 (3.5 km)", because %.1f rounds to one decimal.
		return String.format("%s - %s, %s %s (%.1f km)", this.name, this.name2, this.state, this.postcode, this.distance);
	}

	@Override
	public boolean equals(Object o) {
		// A merchant with a null account equals nothing, not even itself. Otherwise, a cursor row
		// and a web answer with the same account are equal.
		return o instanceof Merchant && this.account != null && this.account.equals(((Merchant) o).account);
	}

	@Override
	public int hashCode() {
		// Agrees with equals: equal accounts give equal hashes, and a null account gives 0.
		return this.account == null ? 0 : this.account.hashCode();
	}

	@Override
	public int describeContents() {
		// 0, because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the Parcel constructor. A new field has to be added in the same
		// place in both.
		dest.writeString(this.account);
		dest.writeString(this.name);
		dest.writeString(this.name2);
		dest.writeString(this.street);
		dest.writeString(this.city);
		dest.writeString(this.state);
		dest.writeString(this.postcode);
		dest.writeString(this.phone);
		dest.writeDouble(this.latitude);
		dest.writeDouble(this.longitude);
		dest.writeDouble(this.distance);
	}
}
