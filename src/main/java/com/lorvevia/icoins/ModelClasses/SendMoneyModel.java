/*
 * Holds one send-money transaction as ten strings set through setters, and moves between screens
 * in a Bundle as a Parcelable. writeToParcel and the private Parcel constructor must list the
 * fields in the same order. CREATOR is the entry point the platform uses to rebuild it. toString
 * prints every field for logging.
 */
package com.lorvevia.icoins.ModelClasses;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One send-money transaction with every value kept as a string, as shown. History rows and
 * OrderDetailsFragment (its "Data" argument) use it.
 */
public class SendMoneyModel implements Parcelable {
    private String createdDate;
    private String sendCurrency;
    private String sendAmount;
    private String receiveAmount;
    private String recName;
    private String country;
    private String recEmail;
    /**
     * receiveCurrency alone starts as an empty string, so a fresh model returns "" for it while
     * every other getter returns null until set.
     */
    private String receiveCurrency = "";
    private String receiveStatus;
    private String paymentStatus;

    public SendMoneyModel() {

    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getSendCurrency() {
        return sendCurrency;
    }

    public void setSendCurrency(String sendCurrency) {
        this.sendCurrency = sendCurrency;
    }

    public String getSendAmount() {
        return sendAmount;
    }

    public void setSendAmount(String sendAmount) {
        this.sendAmount = sendAmount;
    }

    public String getReceiveAmount() {
        return receiveAmount;
    }

    public void setReceiveAmount(String receiveAmount) {
        this.receiveAmount = receiveAmount;
    }

    public String getRecName() {
        return recName;
    }

    public void setRecName(String recName) {
        this.recName = recName;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getRecEmail() {
        return recEmail;
    }

    public void setRecEmail(String recEmail) {
        this.recEmail = recEmail;
    }

    public String getReceiveCurrency() {
        return receiveCurrency;
    }

    public void setReceiveCurrency(String receiveCurrency) {
        this.receiveCurrency = receiveCurrency;
    }

    public String getReceiveStatus() {
        return receiveStatus;
    }

    public void setReceiveStatus(String receiveStatus) {
        this.receiveStatus = receiveStatus;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    @Override
    public String toString() {
        // Prints every field quoted. A field that was never set prints as 'null', and an unset
        // receiveCurrency prints as ''.
        return "SendMoneyModel{" +
                "createdDate='" + createdDate + '\'' +
                ", sendCurrency='" + sendCurrency + '\'' +
                ", sendAmount='" + sendAmount + '\'' +
                ", receiveAmount='" + receiveAmount + '\'' +
                ", recName='" + recName + '\'' +
                ", country='" + country + '\'' +
                ", recEmail='" + recEmail + '\'' +
                ", receiveCurrency='" + receiveCurrency + '\'' +
                ", receiveStatus='" + receiveStatus + '\'' +
                ", paymentStatus='" + paymentStatus + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the ten strings in field order. The Parcel constructor reads them back in exactly
        // this order, so a change here must be mirrored there, or values land in the wrong fields.
        dest.writeString(this.createdDate);
        dest.writeString(this.sendCurrency);
        dest.writeString(this.sendAmount);
        dest.writeString(this.receiveAmount);
        dest.writeString(this.recName);
        dest.writeString(this.country);
        dest.writeString(this.recEmail);
        dest.writeString(this.receiveCurrency);
        dest.writeString(this.receiveStatus);
        dest.writeString(this.paymentStatus);
    }

    /**
     * Private and reached only through CREATOR.
     */
    private SendMoneyModel(Parcel in) {
        this.createdDate = in.readString();
        this.sendCurrency = in.readString();
        this.sendAmount = in.readString();
        this.receiveAmount = in.readString();
        this.recName = in.readString();
        this.country = in.readString();
        this.recEmail = in.readString();
        this.receiveCurrency = in.readString();
        this.receiveStatus = in.readString();
        this.paymentStatus = in.readString();
    }

    /**
     * The platform finds this public static CREATOR field by name when it unparcels a
     * SendMoneyModel.
     */
    public static final Parcelable.Creator<SendMoneyModel> CREATOR = new Parcelable.Creator<SendMoneyModel>() {
        @Override
        public SendMoneyModel createFromParcel(Parcel source) {
            return new SendMoneyModel(source);
        }

        @Override
        public SendMoneyModel[] newArray(int size) {
            return new SendMoneyModel[size];
        }
    };
}
