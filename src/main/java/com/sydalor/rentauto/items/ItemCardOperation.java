/*
 * Plain holder for one card operation row: operationName, income, spent, date and srokeBalance,
 * all stored as unparsed strings and not Parcelable.
 */
package com.sydalor.rentauto.items;

public class ItemCardOperation {
    public String operationName, income, spent, date, srokeBalance;

    public ItemCardOperation(String operationName, String income, String spent, String date, String srokeBalance) {
        this.operationName = operationName;
        this.income = income;
        this.spent = spent;
        this.date = date;
        this.srokeBalance = srokeBalance;
    }
}
