/*
 * Holds one car record as string fields plus a nested parameter object, an image list and tariff
 * and extra lists, and moves it between Android components as a Parcelable. The public constructor
 * fills each field from its arguments and derives link from the first image. The Parcel
 * constructor, reached through CREATOR, rebuilds the object by reading values in exactly the order
 * writeToParcel writes them. Nested ItemParameter, ItemRentTariff and ItemExtra objects are
 * parceled through their own CREATOR fields, so the whole tree travels in one Parcel.
 */
package com.sydalor.rentauto.items;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

public class ItemAuto implements Parcelable {
    public String uid;
    public String button;
    public String mark;
    public String model;
    public String complectation;
    public String vin;
    public String year;
    public String color;
    public String interior;
    public String body;
    public String engine;
    public String volume;
    public String power;
    public String fuel;
    public String gear;
    public String doors;
    public String run;
    public String regnumber;
    public String group;
    public String comment;
    public String deposite;
    public ItemParameter itemParameter;
    public ArrayList<String> images;
    public ArrayList<ItemRentTariff> itemsRentTariff;
    public ArrayList<ItemExtra> itemsExtras;
    /**
     * Never written to the Parcel, so a copy rebuilt through CREATOR starts with bitmap null, the
     * same value the public constructor sets.
     */
    public Bitmap bitmap;
    /**
     * Copy of the first images entry taken at construction; later changes to images do not update
     * it.
     */
    public String link;



    /**
     * images must be non-null and hold at least one entry, because images.get(0) throws otherwise,
     * so an empty list fails here. The lists are stored by reference, not copied.
     */
    public ItemAuto (String uid, String button, String mark, String model, String complectation,
                     String vin, String year, String color, String interior, String body,
                     String engine, String volume, String power, String fuel, String gear,
                     String doors, String run, String regnumber, String group, String comment,
                     String deposite, ItemParameter itemParameter, ArrayList<String> images,
                     ArrayList<ItemRentTariff> itemsRentTariff, ArrayList<ItemExtra> itemsExtras) {

        this.uid=uid;
        this.button=button;
        this.mark=mark;
        this.model=model;
        this.complectation=complectation;
        this.vin=vin;
        this.year=year;
        this.color=color;
        this.interior=interior;
        this.body=body;
        this.engine=engine;
        this.volume=volume;
        this.power=power;
        this.fuel=fuel;
        this.gear=gear;
        this.doors=doors;
        this.run=run;
        this.regnumber=regnumber;
        this.group=group;
        this.comment=comment;
        this.deposite=deposite;
        this.itemParameter=itemParameter;
        this.images=images;
        this.itemsRentTariff=itemsRentTariff;
        this.itemsExtras=itemsExtras;
        this.bitmap=null;
        this.link=images.get(0);


        // Logs the derived link at warning level on each use of this constructor; the Parcel
        // constructor does not log.
        Log.w("aaa", this.link);

    }


    @Override
    public int describeContents() {
        // Returns no flags because no file descriptors are among the parceled contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in ItemAuto(Parcel). Adding, removing or
        // reordering a field on one side without the other shifts every later value.
        dest.writeString(this.uid);
        dest.writeString(this.button);
        dest.writeString(this.mark);
        dest.writeString(this.model);
        dest.writeString(this.complectation);
        dest.writeString(this.vin);
        dest.writeString(this.year);
        dest.writeString(this.color);
        dest.writeString(this.interior);
        dest.writeString(this.body);
        dest.writeString(this.engine);
        dest.writeString(this.volume);
        dest.writeString(this.power);
        dest.writeString(this.fuel);
        dest.writeString(this.gear);
        dest.writeString(this.doors);
        dest.writeString(this.run);
        dest.writeString(this.regnumber);
        dest.writeString(this.group);
        dest.writeString(this.comment);
        dest.writeString(this.deposite);
        // writeParcelable also stores the class name, which is why the reader passes
        // ItemParameter's class loader.
        dest.writeParcelable(this.itemParameter, flags);
        dest.writeStringList(this.images);
        dest.writeTypedList(this.itemsRentTariff);
        dest.writeTypedList(this.itemsExtras);
        // link is written rather than recomputed on read, so rebuilding needs no non-empty images
        // list.
        dest.writeString(this.link);
    }

    /**
     * Rebuilds a car from a Parcel made by writeToParcel, skipping the images.get(0) derivation
     * and the log call; bitmap keeps its default null.
     */
    protected ItemAuto(Parcel in) {
        this.uid = in.readString();
        this.button = in.readString();
        this.mark = in.readString();
        this.model = in.readString();
        this.complectation = in.readString();
        this.vin = in.readString();
        this.year = in.readString();
        this.color = in.readString();
        this.interior = in.readString();
        this.body = in.readString();
        this.engine = in.readString();
        this.volume = in.readString();
        this.power = in.readString();
        this.fuel = in.readString();
        this.gear = in.readString();
        this.doors = in.readString();
        this.run = in.readString();
        this.regnumber = in.readString();
        this.group = in.readString();
        this.comment = in.readString();
        this.deposite = in.readString();
        this.itemParameter = in.readParcelable(ItemParameter.class.getClassLoader());
        this.images = in.createStringArrayList();
        this.itemsRentTariff = in.createTypedArrayList(ItemRentTariff.CREATOR);
        this.itemsExtras = in.createTypedArrayList(ItemExtra.CREATOR);
        this.link = in.readString();
    }

    /**
     * Android looks up this static field by name to unparcel ItemAuto values; newArray only
     * allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<ItemAuto> CREATOR = new Parcelable.Creator<ItemAuto>() {
        @Override
        public ItemAuto createFromParcel(Parcel source) {
            return new ItemAuto(source);
        }

        @Override
        public ItemAuto[] newArray(int size) {
            return new ItemAuto[size];
        }
    };
}
