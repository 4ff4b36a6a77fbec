/*
 * Holds two strings, a copied item and a key, and lets Android carry them between components as a
 * Parcelable, rebuilding instances through CREATOR and the Parcel constructor.
 */
package ash.devalharbi.app.magiccopy.srv;

import android.os.Parcel;
import android.os.Parcelable;

public class CopyMod implements Parcelable {
    String cop_item;
    String div_key;

    public CopyMod() {
    }

    protected CopyMod(Parcel in) {
        cop_item = in.readString();
        div_key = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild instances from a Parcel.
     */
    public static final Creator<CopyMod> CREATOR = new Creator<CopyMod>() {
        @Override
        public CopyMod createFromParcel(Parcel in) {
            return new CopyMod(in);
        }

        @Override
        public CopyMod[] newArray(int size) {
            return new CopyMod[size];
        }
    };

    public String getCop_item() {
        return cop_item;
    }

    public void setCop_item(String cop_item) {
        this.cop_item = cop_item;
    }

    public String getDiv_key() {
        return div_key;
    }

    public void setDiv_key(String div_key) {
        this.div_key = div_key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes must stay in the same order as the reads in the Parcel constructor, or the two
        // values come back swapped.
        dest.writeString(cop_item);
        dest.writeString(div_key);
    }
}
