/*
 * Gives each RecyclerView grid item offsets so that column gaps are even, splitting each gap
 * between neighbouring items by the column taken from the adapter position; spanCount must be
 * nonzero.
 */
package com.lorvevia.icoins.CustomClass;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column

        if (includeEdge) {
            // Multiplying before dividing limits integer rounding: with spanCount 3 and spacing
            // 30, columns 0, 1 and 2 get left 30, 20, 10 and right 10, 20, 30, so inner gaps and
            // both outer edges are 30.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            if (position < spanCount) { // top edge
                outRect.top = spacing / 2;
            }
            outRect.bottom = spacing / 2; // item bottom
        } else {
            // With the same numbers and no edges, left is 0, 10, 20 and right is 20, 10, 0, giving
            // inner gaps of 30.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
