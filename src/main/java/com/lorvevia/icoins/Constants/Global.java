/*
 * Static helpers with no state of their own; each acts only on the Context, FragmentManager or
 * RequestQueue it is given, and the night-mode read goes through TinyDB. ManageBackStackFragment
 * needs each screen's back-stack entry name to also be its fragment tag.
 */
package com.lorvevia.icoins.Constants;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.lorvevia.icoins.CustomClass.TinyDB;

/**
 * Helpers every screen shares: the night-mode flag, the keyboard, toasts, the status-bar colour,
 * going back one screen and closing a screen's request queue.
 */
public class Global {

    /** The TinyDB key of the night-mode flag that Settings writes. */
    public static final String NIGHT_MODE = "isNightMode";

    /**
     * Pairs each web page kind with a fixed int, 1 for terms and 2 for privacy, which getValue
     * reads back.
     */
    public enum WebviewType {
        TermsAndService(1), PrivacyPolicy(2);

        private final int value;

        WebviewType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * A flag that was never written reads as false, so the day theme is the default.
     */
    public static boolean GetNightMode(Context context) {
        return new TinyDB(context).getBoolean(NIGHT_MODE);
    }

    /**
     * Does nothing when there is no view, since the window token comes from it, or when the input
     * service is missing.
     */
    public static void HideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void ToastMessage(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** A darker shade of the toolbar colour for the status bar. */
    public static int GenerateStatusColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the brightness value drops by a fifth, while hue and saturation stay; a
        // full-brightness colour at value 1.0 becomes 0.8.
        hsv[2] *= 0.8f;
        // Puts back the input colour's alpha, which colorToHSV leaves out.
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * Pops the top screen now, then resumes the screen below again: screens are added over each
     * other, so it was never paused, and its onResume sets the title back when it is on top.
     */
    public static void ManageBackStackFragment(FragmentManager fragmentManager) {
        // Runs the pop at once, so the count read next already leaves out the popped entry.
        fragmentManager.popBackStackImmediate();
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 0) {
            // The new top entry's name is used as the tag to find its fragment; a null result
            // skips the resume.
            Fragment top = fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(count - 1).getName());
            if (top != null && top.isResumed()) {
                top.onResume();
            }
        }
    }

    /**
     * For a screen's onDestroy: cancelled requests never reach their listeners, so no answer is
     * handled once the screen is gone, and stop ends the queue's threads. A screen that never
     * made its queue passes null.
     */
    public static void StopQueue(RequestQueue queue) {
        if (queue != null) {
            // The filter accepts every request, so requests with any tag or with none are
            // cancelled.
            queue.cancelAll(request -> true);
            queue.stop();
        }
    }
}
