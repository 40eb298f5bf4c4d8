/*
 * Holds one wallet history row as five strings set through setters. It is not Parcelable, so it
 * cannot be put into a Bundle as a whole the way HistoryModel and SendMoneyModel can.
 */
package com.lorvevia.icoins.ModelClasses;

/**
 * One wallet transaction as shown in the wallet history, every value kept as a string.
 */
public class WalletModel {

    private String date;
    private String amount;
    private String fees;
    /**
     * transaction and transactionType are separate strings, each returned exactly as it was set.
     */
    private String transaction;
    private String transactionType;

    public WalletModel() {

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

    public String getTransaction() {
        return transaction;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }
}
