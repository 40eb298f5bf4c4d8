/*
 * Holds one chart point as a key and value pair filled through setters, with both values as
 * strings.
 */
package com.lorvevia.icoins.ModelClasses;

/**
 * One price-chart point: key is the date label of the x axis, value the price as text.
 */
public class KeyValueModel {

    private String key;
    private String value;

    public KeyValueModel() {

    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
