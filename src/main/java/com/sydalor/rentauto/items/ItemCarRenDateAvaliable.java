/*
 * Plain pair of a date string and an avaliable string, kept as text and not Parcelable.
 */
package com.sydalor.rentauto.items;

public class ItemCarRenDateAvaliable {
    public String date;
    public String avaliable;

    public ItemCarRenDateAvaliable(String date, String avaliable) {
        this.date = date;
        this.avaliable = avaliable;
    }
}
