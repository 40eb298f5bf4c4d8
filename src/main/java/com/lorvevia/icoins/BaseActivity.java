/*
 * Gives activities helpers to add or replace a fragment in a container and to pop the back stack.
 * Each helper begins and commits its own transaction. When a back-stack entry is requested, the
 * tag is also used as that entry's name.
 */
package com.lorvevia.icoins;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    private FragmentTransaction transaction;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    public void AddFragment(int layout, Fragment fragment, String tag, boolean isBackStack) {
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(layout, fragment, tag);
        if (isBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    public void ReplaceFragment(int layout, Fragment fragment, String tag, boolean isBackStack) {
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(layout, fragment, tag);
        if (isBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    /**
     * Returns false when the back stack is empty, so the caller can fall back to its own back
     * handling. True only means a pop was requested.
     */
    public boolean PopFragment() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return true;
        } else {
            return false;
        }
    }
}
