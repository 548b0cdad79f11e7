/*
 * Stores eleven values for one extra and serializes them as eleven consecutive Parcel strings.
 * ItemExtra writes lists of these with writeTypedList and reads them back through CREATOR. Because
 * nothing marks where each value sits, writeToParcel and the Parcel constructor must list the
 * fields in the same order, uid first and defaultValue last.
 */
package com.sydalor.rentauto.items;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One extra entry. All values are strings.
 */
public class ItemExtraItem implements Parcelable {
    /**
     * No value is parsed or checked here; price and count keep whatever text they were given,
     * including null.
     */
    public String uid, bounty, dim, group, itemtitle, parentuid, deposite, price, extraValue, count, defaultValue;

    public ItemExtraItem(String uid, String bounty, String dim, String group, String itemtitle, String parentuid, String deposite, String price, String extraValue, String count, String defaultValue) {
        this.uid = uid;
        this.bounty = bounty;
        this.dim = dim;
        this.group = group;
        this.itemtitle = itemtitle;
        this.parentuid = parentuid;
        this.deposite = deposite;
        this.price = price;
        this.extraValue = extraValue;
        this.count = count;
        this.defaultValue = defaultValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null field is written as a null string and read back as null, so partial records survive
     * the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.bounty);
        dest.writeString(this.dim);
        dest.writeString(this.group);
        dest.writeString(this.itemtitle);
        dest.writeString(this.parentuid);
        dest.writeString(this.deposite);
        dest.writeString(this.price);
        dest.writeString(this.extraValue);
        dest.writeString(this.count);
        dest.writeString(this.defaultValue);
    }

    /**
     * Reads the eleven strings back in writeToParcel's order. Swapping two reads would silently
     * swap those fields, for example price and extraValue, with no error raised.
     */
    protected ItemExtraItem(Parcel in) {
        this.uid = in.readString();
        this.bounty = in.readString();
        this.dim = in.readString();
        this.group = in.readString();
        this.itemtitle = in.readString();
        this.parentuid = in.readString();
        this.deposite = in.readString();
        this.price = in.readString();
        this.extraValue = in.readString();
        this.count = in.readString();
        this.defaultValue = in.readString();
    }

    /**
     * Used when ItemExtra calls createTypedArrayList to rebuild each entry; newArray only
     * allocates an empty array of the given size.
     */
    public static final Parcelable.Creator<ItemExtraItem> CREATOR = new Parcelable.Creator<ItemExtraItem>() {
        @Override
        public ItemExtraItem createFromParcel(Parcel source) {
            return new ItemExtraItem(source);
        }

        @Override
        public ItemExtraItem[] newArray(int size) {
            return new ItemExtraItem[size];
        }
    };
}
