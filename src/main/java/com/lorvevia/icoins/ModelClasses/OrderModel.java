/*
 * Holds an order row's price, btc and total as strings and carries them between components as a
 * Parcelable. writeToParcel and the private Parcel constructor must handle the three fields in the
 * same order, because a Parcel is read back by position.
 */
package com.lorvevia.icoins.ModelClasses;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderModel implements Parcelable {

    /**
     * Fields start null; Parcel.writeString and readString carry null through, so an unset field
     * comes back null after parceling.
     */
    private String price = null;
    private String btc = null;
    private String total = null;


    public OrderModel() {

    }

    public OrderModel(String price, String btc, String total) {
        this.price = price;
        this.btc = btc;
        this.total = total;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getBtc() {
        return btc;
    }

    public void setBtc(String btc) {
        this.btc = btc;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "OrderModel{" +
                "price='" + price + '\'' +
                ", btc='" + btc + '\'' +
                ", total='" + total + '\'' +
                '}';
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.price);
        dest.writeString(this.btc);
        dest.writeString(this.total);
    }

    private OrderModel(Parcel in) {
        this.price = in.readString();
        this.btc = in.readString();
        this.total = in.readString();
    }

    /**
     * Rebuilds an OrderModel from a parcel through the private Parcel constructor. It must be
     * public, since the platform looks the CREATOR field up by reflection.
     */
    public static final Parcelable.Creator<OrderModel> CREATOR = new Parcelable.Creator<OrderModel>() {
        @Override
        public OrderModel createFromParcel(Parcel source) {
            return new OrderModel(source);
        }

        @Override
        public OrderModel[] newArray(int size) {
            return new OrderModel[size];
        }
    };

}
