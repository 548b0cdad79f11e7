/*
 * Stores one tariff as six strings, none parsed or range-checked, so from and till are kept
 * exactly as given. ItemAuto keeps a list of these and writes it with writeTypedList, which calls
 * writeToParcel for each tariff; reading goes through CREATOR and the Parcel constructor.
 */
package com.sydalor.rentauto.items;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemRentTariff implements Parcelable {
    public String uid, bounty, dim, from, till, coast;

    public ItemRentTariff(String uid, String bounty, String dim, String from, String till, String coast) {
        this.uid = uid;
        this.bounty = bounty;
        this.dim = dim;
        this.from = from;
        this.till = till;
        this.coast = coast;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.bounty);
        dest.writeString(this.dim);
        dest.writeString(this.from);
        dest.writeString(this.till);
        dest.writeString(this.coast);
    }

    /**
     * Reads the six strings in the order writeToParcel wrote them. A mismatch would put, say,
     * till's text into from without any exception.
     */
    protected ItemRentTariff(Parcel in) {
        this.uid = in.readString();
        this.bounty = in.readString();
        this.dim = in.readString();
        this.from = in.readString();
        this.till = in.readString();
        this.coast = in.readString();
    }

    /**
     * Passed by ItemAuto to createTypedArrayList, which calls createFromParcel once per tariff in
     * the list.
     */
    public static final Parcelable.Creator<ItemRentTariff> CREATOR = new Parcelable.Creator<ItemRentTariff>() {
        @Override
        public ItemRentTariff createFromParcel(Parcel source) {
            return new ItemRentTariff(source);
        }

        @Override
        public ItemRentTariff[] newArray(int size) {
            return new ItemRentTariff[size];
        }
    };
}
