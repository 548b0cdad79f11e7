/*
 * Names a group of ItemExtraItem entries and parcels the pair as a string followed by a typed
 * list, so ItemAuto can carry its extras in one Parcel. The Parcel constructor reads back in the
 * same order and rebuilds each entry through ItemExtraItem.CREATOR, so the list element type on
 * both sides must stay ItemExtraItem.
 */
package com.sydalor.rentauto.items;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ItemExtra implements Parcelable {
    public String name;
    public ArrayList<ItemExtraItem> itemsExtrasItem;

    public ItemExtra(String name, ArrayList<ItemExtraItem> itemsExtrasItem) {
        this.name = name;
        this.itemsExtrasItem = itemsExtrasItem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeTypedList(this.itemsExtrasItem);
    }

    protected ItemExtra(Parcel in) {
        this.name = in.readString();
        this.itemsExtrasItem = in.createTypedArrayList(ItemExtraItem.CREATOR);
    }

    public static final Parcelable.Creator<ItemExtra> CREATOR = new Parcelable.Creator<ItemExtra>() {
        @Override
        public ItemExtra createFromParcel(Parcel source) {
            return new ItemExtra(source);
        }

        @Override
        public ItemExtra[] newArray(int size) {
            return new ItemExtra[size];
        }
    };
}
