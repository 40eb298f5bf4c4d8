/*
 * Carries one withdrawal-history row as nine strings and passes it between screens as a
 * Parcelable, for example into the order-details fragment's arguments under "Data". writeToParcel
 * and the private Parcel constructor handle the fields in the same fixed order, from date through
 * paypalAddress, because a Parcel is read back by position.
 */
package com.lorvevia.icoins.ModelClasses;

import android.os.Parcel;
import android.os.Parcelable;

public class WithdrawHistoryModel implements Parcelable {

    private String date;
    private String status;
    private String amount;
    private String payAmount;
    private String currency;
    private String transactionID;
    private String fees;
    private String recMethod;
    /**
     * The details fragment treats a value of "-" as no payment details and hides its payment block
     * instead of showing it as an address.
     */
    private String paypalAddress;


    /**
     * Every field starts null; the details fragment calls equalsIgnoreCase on paypalAddress, so a
     * model shown there needs that field set.
     */
    public WithdrawHistoryModel() {

    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public String getFees() {
        return fees;
    }

    public void setFees(String fees) {
        this.fees = fees;
    }

    public String getRecMethod() {
        return recMethod;
    }

    public void setRecMethod(String recMethod) {
        this.recMethod = recMethod;
    }

    public String getPaypalAddress() {
        return paypalAddress;
    }

    public void setPaypalAddress(String paypalAddress) {
        this.paypalAddress = paypalAddress;
    }

    /**
     * Returns CREATOR, the public field through which a Parcel or Bundle rebuilds this model.
     */
    public static Parcelable.Creator<WithdrawHistoryModel> getCREATOR() {
        return CREATOR;
    }

    @Override
    public String toString() {
        return "WithdrawHistoryModel{" +
                "date='" + date + '\'' +
                ", status='" + status + '\'' +
                ", amount='" + amount + '\'' +
                ", payAmount='" + payAmount + '\'' +
                ", currency='" + currency + '\'' +
                ", transactionID='" + transactionID + '\'' +
                ", fees='" + fees + '\'' +
                ", recMethod='" + recMethod + '\'' +
                ", paypalAddress='" + paypalAddress + '\'' +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A new field must be written here and read at the same position in the Parcel constructor; a
     * mismatch shifts every later value, so swapping fees and recMethod here alone would show the
     * receive method as the fee.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.date);
        dest.writeString(this.status);
        dest.writeString(this.amount);
        dest.writeString(this.payAmount);
        dest.writeString(this.currency);
        dest.writeString(this.transactionID);
        dest.writeString(this.fees);
        dest.writeString(this.recMethod);
        dest.writeString(this.paypalAddress);
    }

    /**
     * Private so that models are rebuilt from a Parcel only through CREATOR.
     */
    private WithdrawHistoryModel(Parcel in) {
        this.date = in.readString();
        this.status = in.readString();
        this.amount = in.readString();
        this.payAmount = in.readString();
        this.currency = in.readString();
        this.transactionID = in.readString();
        this.fees = in.readString();
        this.recMethod = in.readString();
        this.paypalAddress = in.readString();
    }

    /**
     * Must be public, static and named CREATOR, since the platform finds it by reflection when
     * reading this model from a Parcel or Bundle; newArray lets arrays of models be read as well.
     */
    public static final Parcelable.Creator<WithdrawHistoryModel> CREATOR = new Parcelable.Creator<WithdrawHistoryModel>() {
        @Override
        public WithdrawHistoryModel createFromParcel(Parcel source) {
            return new WithdrawHistoryModel(source);
        }

        @Override
        public WithdrawHistoryModel[] newArray(int size) {
            return new WithdrawHistoryModel[size];
        }
    };
}
