/*
 * A linear layout manager whose measured height comes from its first item instead of all the
 * content, so the list takes the height of that one child.
 */
package com.meltera.enterprisetwo.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MeasureLinearLayoutManager extends LinearLayoutManager {

    public MeasureLinearLayoutManager(final Context context, final int orientation) {
        // The third argument fixes reverseLayout to false, so items are always laid out from the
        // start.
        super(context, orientation, false);
    }

    // Sizes the list to the width spec and the measured height of its first child.
    @Override
    public void onMeasure(final RecyclerView.Recycler recycler,
        final RecyclerView.State state,
        final int widthSpec,
        final int heightSpec) {

        // With no items there is no first child to measure, so the default measurement applies.
        if (state.getItemCount() == 0) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        final View view = recycler.getViewForPosition(0);
        if (view != null) {
            measureChild(view, widthSpec, heightSpec);
            // Width is the size part of widthSpec whatever its mode, and height is the child's
            // own. For example, a widthSpec of 1080 and a 120-pixel child give 1080 by 120.
            setMeasuredDimension(
                View.MeasureSpec.getSize(widthSpec),
                view.getMeasuredHeight());
        }
    }
}
