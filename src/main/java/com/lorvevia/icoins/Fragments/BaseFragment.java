/*
 * Base class for the app's fragments: onCreate caches the screen size and, when the host is a
 * HomeActivity, a typed reference to it, and the other methods wrap fragment transactions. The Add
 * and Replace helpers commit on the parent fragment manager, or on the child manager for
 * ReplaceFragmentChild, and record a back-stack entry named by TAG when isBacked is true. The Pop
 * helpers return true only when their manager's back stack has an entry.
 */
package com.lorvevia.icoins.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.lorvevia.icoins.Constants.Global;
import com.lorvevia.icoins.CustomClass.Utility;
import com.lorvevia.icoins.HomeActivity;

public class BaseFragment extends Fragment {

    FragmentTransaction transaction;
    int device_width, device_height;
    public HomeActivity homeactivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device_width = Utility.getDeviceWidth(getActivity());
        device_height = Utility.getDeviceHeight(getActivity());
        // homeactivity stays null under any other host activity.
        if (getActivity() instanceof HomeActivity)
            homeactivity = (HomeActivity) getActivity();
    }

    public void AddFragment(int containerID, Fragment fragment, String TAG, boolean isBacked) {
        transaction = getFragmentManager().beginTransaction();
        // add keeps the current fragment in place beneath the new one; the back-stack name is what
        // BankTransferFragment.onResume compares against.
        transaction.add(containerID, fragment, TAG);
        if (isBacked) {
            transaction.addToBackStack(TAG);
        }

        transaction.commit();
    }

    public void ReplaceFragment(int containerID, Fragment fragment, String TAG, boolean isBacked) {
        transaction = getFragmentManager().beginTransaction();
        transaction.replace(containerID, fragment, TAG);
        if (isBacked) {
            transaction.addToBackStack(TAG);
        }
        transaction.commit();
    }

    public void ReplaceFragmentChild(int containerID, Fragment fragment, String TAG, boolean isBacked) {
        transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(containerID, fragment, TAG);
        if (isBacked) {
            transaction.addToBackStack(TAG);
        }

        transaction.commit();
    }

    public boolean PopFragment() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            // The pop itself is left to Global.ManageBackStackFragment; this method only checks
            // that an entry exists first.
            Global.ManageBackStackFragment(getFragmentManager());
            return true;
        }
        return false;
    }

    public boolean PopChildFragment() {
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }
}
