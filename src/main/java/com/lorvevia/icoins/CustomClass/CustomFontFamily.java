package com.lorvevia.icoins.CustomClass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CustomFontFamily {

    /**
     * Swaps a single TextView's face for the matching gothic asset and leaves any other View
     * unchanged. A TextView with no typeface gets the regular face, as in the group overload.
     * isBold is tested before isItalic, so a bold-italic face takes the bold file.
     */
    public static void ReplaceFont(View v, Context c) {
        if (v instanceof TextView) {
            if (((TextView) v).getTypeface() == null) {
                ((TextView) v).setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/gothic.ttf"));

            } else if (((TextView) v).getTypeface().isBold()) {
                ((TextView) v).setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/gothicb.ttf"));

            } else if (((TextView) v).getTypeface().isItalic()) {
                ((TextView) v).setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/gothici.ttf"));

            } else if (((TextView) v).getTypeface().getStyle() == Typeface.NORMAL) {
                ((TextView) v).setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/gothic.ttf"));

            } else if (((TextView) v).getTypeface().getStyle() == Typeface.BOLD_ITALIC) {
                ((TextView) v).setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/gothibi.ttf"));

            }

        }
    }

    /**
     * Walks every descendant, recursing into nested groups, and restyles each TextView leaf.
     * Styles are compared with the Typeface constants (NORMAL, BOLD, ITALIC, BOLD_ITALIC), and
     * the annotation suppresses lint's WrongConstant check on this method.
     */
    @SuppressLint("WrongConstant")
    public static void ReplaceFont(ViewGroup v, Context c) {

        if (v.getChildCount() > 0) {
            for (int i = 0; i < v.getChildCount(); i++) {

                if (v.getChildAt(i) instanceof ViewGroup) {

                    ReplaceFont((ViewGroup) v.getChildAt(i), c);

                } else {
                    if (v.getChildAt(i) instanceof TextView) {
                        if (((TextView) v.getChildAt(i)).getTypeface() != null) {

                            if (((TextView) v.getChildAt(i)).getTypeface().getStyle() == Typeface.BOLD_ITALIC) {
                                // Each match loads the font file from assets again.
                                Typeface tf = Typeface.createFromAsset(c.getAssets(), "fonts/gothicbi.ttf");

                                ((TextView) v.getChildAt(i)).setTypeface(tf);

                            } else if (((TextView) v.getChildAt(i)).getTypeface().getStyle() == Typeface.ITALIC) {
                                Typeface tf = Typeface.createFromAsset(c.getAssets(), "fonts/gothici.ttf");
                                ((TextView) v.getChildAt(i)).setTypeface(tf);

                            } else if (((TextView) v.getChildAt(i)).getTypeface().getStyle() == Typeface.NORMAL) {
                                Typeface tf = Typeface.createFromAsset(c.getAssets(), "fonts/gothic.ttf");

                                ((TextView) v.getChildAt(i)).setTypeface(tf);

                            } else if (((TextView) v.getChildAt(i)).getTypeface().getStyle() == Typeface.BOLD) {
                                Typeface tf = Typeface.createFromAsset(c.getAssets(), "fonts/gothicb.ttf");

                                ((TextView) v.getChildAt(i)).setTypeface(tf);

                            }
                        } else {
                            // A TextView with no typeface gets the regular face.
                            Typeface tf = Typeface.createFromAsset(c.getAssets(), "fonts/gothic.ttf");

                            ((TextView) v.getChildAt(i)).setTypeface(tf);

                        }
                    }

                }
            }
        }

    }
}
