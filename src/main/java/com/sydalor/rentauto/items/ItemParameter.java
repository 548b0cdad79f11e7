/*
 * Holds seven string values of a car, seatsNumber through cargoL, cargoW and cargoH, and parcels
 * them as seven strings in field order. ItemAuto writes it with writeParcelable and reads it with
 * this class's loader, which lets Android find CREATOR and call the Parcel constructor.
 */
package com.sydalor.rentauto.items;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemParameter implements Parcelable {

    /**
     * doors here is separate from ItemAuto.doors; nothing keeps the two in step.
     */
    public String seatsNumber, capacity, doors, fuelEx, cargoL, cargoW, cargoH;

    public ItemParameter(String seatsNumber, String capacity, String doors, String fuelEx, String cargoL, String cargoW, String cargoH) {
        this.seatsNumber = seatsNumber;
        this.capacity = capacity;
        this.doors = doors;
        this.fuelEx = fuelEx;
        this.cargoL = cargoL;
        this.cargoW = cargoW;
        this.cargoH = cargoH;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.seatsNumber);
        dest.writeString(this.capacity);
        dest.writeString(this.doors);
        dest.writeString(this.fuelEx);
        dest.writeString(this.cargoL);
        dest.writeString(this.cargoW);
        dest.writeString(this.cargoH);
    }

    /**
     * Read order must mirror writeToParcel exactly, from seatsNumber through capacity, doors,
     * fuelEx and then cargoL, cargoW, cargoH; a mismatch moves text between fields without any
     * exception.
     */
    protected ItemParameter(Parcel in) {
        this.seatsNumber = in.readString();
        this.capacity = in.readString();
        this.doors = in.readString();
        this.fuelEx = in.readString();
        this.cargoL = in.readString();
        this.cargoW = in.readString();
        this.cargoH = in.readString();
    }

    /**
     * Found by name when ItemAuto calls readParcelable with this class's loader.
     */
    public static final Parcelable.Creator<ItemParameter> CREATOR = new Parcelable.Creator<ItemParameter>() {
        @Override
        public ItemParameter createFromParcel(Parcel source) {
            return new ItemParameter(source);
        }

        @Override
        public ItemParameter[] newArray(int size) {
            return new ItemParameter[size];
        }
    };
}
