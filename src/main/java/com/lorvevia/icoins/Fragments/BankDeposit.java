/*
 * Inflates the fragment_bank_deposit layout for its screen; it reads no arguments, sets no
 * listeners and keeps no state of its own.
 */
package com.lorvevia.icoins.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.icoins.R;

public class BankDeposit extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bank_deposit, container, false);
    }
}
