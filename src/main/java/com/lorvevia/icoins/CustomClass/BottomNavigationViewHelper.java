/*
 * Adjusts a bottom navigation bar in place through its own setters and keeps nothing between
 * calls.
 */
package com.lorvevia.icoins.CustomClass;

import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;

public class BottomNavigationViewHelper {

    /**
     * Shows every tab's label and keeps the items from sliding, so all five tabs read alike.
     */
    public static void removeShiftMode(BottomNavigationView view) {
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }
}
