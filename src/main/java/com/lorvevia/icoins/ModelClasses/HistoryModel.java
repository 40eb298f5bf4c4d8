/*
 * Holds one history row as strings filled through setters, and can travel in a Bundle through
 * Parcelable. writeToParcel and the private Parcel constructor move the seven fields in one fixed
 * order, and CREATOR is what the platform calls to rebuild the object.
 */
package com.lorvevia.icoins.ModelClasses;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One buy, sell or deposit history entry with every value kept as a string, as shown.
 * DepositeOrderDetailsFragment receives it as its "Data" argument.
 */
public class HistoryModel implements Parcelable {

    private String date;
    private String amount;
    private String fees;
    private String recAmount;
    private String method;
    /**
     * status starts as an empty string, so a fresh model returns "" and not null. A parcel written
     * with a null status still reads back as null.
     */
    private String status = "";
    private String currency;

    public HistoryModel() {

    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getFees() {
        return fees;
    }

    public void setFees(String fees) {
        this.fees = fees;
    }

    public String getRecAmount() {
        return recAmount;
    }

    public void setRecAmount(String recAmount) {
        this.recAmount = recAmount;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the read order in the Parcel constructor below. Adding, removing or
        // reordering a field in one place alone shifts every later value into the wrong field.
        dest.writeString(this.date);
        dest.writeString(this.amount);
        dest.writeString(this.fees);
        dest.writeString(this.recAmount);
        dest.writeString(this.method);
        dest.writeString(this.status);
        dest.writeString(this.currency);
    }

    /**
     * Private, so the only way in from a parcel is CREATOR.
     */
    private HistoryModel(Parcel in) {
        this.date = in.readString();
        this.amount = in.readString();
        this.fees = in.readString();
        this.recAmount = in.readString();
        this.method = in.readString();
        this.status = in.readString();
        this.currency = in.readString();
    }

    /**
     * The platform looks up this exact public static field named CREATOR to unparcel the class;
     * renaming it breaks reading.
     */
    public static final Parcelable.Creator<HistoryModel> CREATOR = new Parcelable.Creator<HistoryModel>() {
        @Override
        public HistoryModel createFromParcel(Parcel source) {
            return new HistoryModel(source);
        }

        @Override
        public HistoryModel[] newArray(int size) {
            return new HistoryModel[size];
        }
    };
}
