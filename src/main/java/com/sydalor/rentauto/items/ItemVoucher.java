/*
 * Carries one voucher's six string values, uid, dicount, amount, method, usesince and weekdays,
 * through Android Parcels. writeToParcel emits them in that order and the Parcel constructor,
 * reached through CREATOR, reads them back in the same order, so the two lists must change
 * together. No value is parsed, so weekdays and usesince keep whatever text they were given.
 */
package com.sydalor.rentauto.items;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemVoucher implements Parcelable {
    public String uid, dicount, amount, method, usesince, weekdays;

    public ItemVoucher(String uid, String dicount, String amount, String method, String usesince, String weekdays) {
        this.uid = uid;
        this.dicount = dicount;
        this.amount = amount;
        this.method = method;
        this.usesince = usesince;
        this.weekdays = weekdays;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.dicount);
        dest.writeString(this.amount);
        dest.writeString(this.method);
        dest.writeString(this.usesince);
        dest.writeString(this.weekdays);
    }

    /**
     * Every field round-trips, including nulls, since writeString and readString both accept null.
     */
    protected ItemVoucher(Parcel in) {
        this.uid = in.readString();
        this.dicount = in.readString();
        this.amount = in.readString();
        this.method = in.readString();
        this.usesince = in.readString();
        this.weekdays = in.readString();
    }

    public static final Parcelable.Creator<ItemVoucher> CREATOR = new Parcelable.Creator<ItemVoucher>() {
        @Override
        public ItemVoucher createFromParcel(Parcel source) {
            return new ItemVoucher(source);
        }

        @Override
        public ItemVoucher[] newArray(int size) {
            return new ItemVoucher[size];
        }
    };
}
