/*
 * Stand-in for com.rilixtech.CountryCodePicker (the CountryCodePicker library is not served).
 * Written from the app's callers only: a small view holding a Spinner of countries with their
 * calling codes, taken from libphonenumber (PhoneNumberUtil). It starts on the device's country
 * (the United States when that has no calling code), and the Spinner picks another.
 */
package com.rilixtech;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CountryCodePicker extends RelativeLayout {

    private final List<String> regions = new ArrayList<>();
    private final Spinner spinner;
    private TextView phoneNumberView;
    private Integer textColor;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        regions.addAll(util.getSupportedRegions());
        Collections.sort(regions);
        List<String> labels = new ArrayList<>();
        for (String region : regions) {
            labels.add(region + " +" + util.getCountryCodeForRegion(region));
        }
        spinner = new Spinner(context);
        spinner.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (textColor != null) {
                    ((TextView) view).setTextColor(textColor);
                }
                return view;
            }
        });
        int start = regions.indexOf(Locale.getDefault().getCountry());
        spinner.setSelection(start >= 0 ? start : regions.indexOf("US"));
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void registerPhoneNumberTextView(TextView textView) {
        phoneNumberView = textView;
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(regions.get(spinner.getSelectedItemPosition()));
    }

    public String getFullNumberWithPlus() {
        String digits = phoneNumberView == null ? "" : phoneNumberView.getText().toString().replaceAll("[^0-9]", "");
        return getSelectedCountryCodeWithPlus() + digits;
    }

    public void setTextColor(int color) {
        textColor = color;
        View shown = spinner.getSelectedView();
        if (shown instanceof TextView) {
            ((TextView) shown).setTextColor(color);
        }
    }
}
