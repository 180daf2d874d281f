/*
 * Carries one part code and quantity for an ETA lookup, and can be passed between Android
 * components as a Parcelable.
 */
package au.com.fenlario.caroma.plumbershandbook.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ETARequest implements Parcelable {
	
	public static final Parcelable.Creator<ETARequest> CREATOR = new Parcelable.Creator<ETARequest>() {
        public ETARequest createFromParcel(Parcel in) {
            return new ETARequest(in);
        }

        public ETARequest[] newArray(int size) {
            return new ETARequest[size];
        }
    };
	
	private final String code;
	private final int qty;
	
	public ETARequest(String code, int qty) {
		this.code = code;
		this.qty = qty;
	}
	
	public ETARequest(Parcel in) {
		this.code = in.readString();
		this.qty = in.readInt();
	}
	
    public String getCode() { return this.code; }
	public int getQty() { return this.qty; }
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes code then qty; the Parcel constructor reads them back in the same order, so both must
	 * change together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		dest.writeInt(qty);
	}

}
