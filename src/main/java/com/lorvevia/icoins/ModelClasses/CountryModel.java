/*
 * Holds one send-money country as four strings that are fixed at construction, since there are no
 * setters.
 */
package com.lorvevia.icoins.ModelClasses;

/**
 * A send-money country: its iso3 code, calling code, name (the spinner text) and the currency
 * the recipient receives.
 */
public class CountryModel {

    private String countryCode;
    /**
     * callingCode has no getter, so it appears only in toString.
     */
    private String callingCode;
    private String countryName;
    private String currency;

    public CountryModel(String countryCode, String callingCode, String countryName, String currency) {
        this.countryCode = countryCode;
        this.callingCode = callingCode;
        this.countryName = countryName;
        this.currency = currency;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCurrency() {
        return currency;
    }

    @Override
    public String toString() {
        // For example, a CountryModel built from "USA", "1", "United States", "USD" prints as
        // CountryModel{countryCode='USA', callingCode='1', countryName='United States',
        // currency='USD'}.
        return "CountryModel{countryCode='" + countryCode + "', callingCode='" + callingCode
                + "', countryName='" + countryName + "', currency='" + currency + "'}";
    }
}
