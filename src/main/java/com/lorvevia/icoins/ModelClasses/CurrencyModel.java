/*
 * Pairs a code with a display label for a spinner.
 */
package com.lorvevia.icoins.ModelClasses;

/**
 * A spinner item: key is the code sent to the server, value the label shown.
 */
public class CurrencyModel {

    private String key;
    private String value;

    public CurrencyModel(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
