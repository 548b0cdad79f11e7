package com.sydalor.rentauto.api;

/**
 * One form field of a post request: Function.postRequest sends the params in list order.
 */
public class Param {
    public final String key;
    public final String value;

    public Param(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
