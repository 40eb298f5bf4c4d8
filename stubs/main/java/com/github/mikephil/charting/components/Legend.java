/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which is not served here. Written
 * from the app's calls only: charts are Views that keep what they are given, draw it plainly and
 * report a tapped entry to their OnChartValueSelectedListener.
 */
package com.github.mikephil.charting.components;

/** The key under a chart: a form in each data set's colour, then the data set's label. */
public class Legend extends ComponentBase {

    public enum LegendForm {
        /**
         * Only LINE exists in this stub; MPAndroidChart also defines SQUARE, CIRCLE and other
         * forms.
         */
        LINE
    }

    float formSize = 8f;

    /** The stand-in draws every form as a line. */
    public void setForm(LegendForm form) {
    }

    /** Length of the form, in dp. */
    public void setFormSize(float size) {
        formSize = size;
    }

    public float getFormSize() {
        return formSize;
    }
}
