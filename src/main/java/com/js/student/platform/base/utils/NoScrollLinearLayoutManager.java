/*
 * A LinearLayoutManager whose vertical scrolling can be switched off, and which measures its items
 * against a near-unbounded height so the list takes its full content height.
 */
package com.js.student.platform.base.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

public class NoScrollLinearLayoutManager extends LinearLayoutManager {
    private static final String TAG = MyLinearLayoutManagerUtil.class.getSimpleName();
    private static ArrayList<Integer> heights = new ArrayList<Integer>();
    private int[] measuredSize = new int[2];

    /**
     * Defaults to true, so scrolling behaves normally until setScrollEnabled(false) is called.
     */
    private boolean scrollEnabled = true;

    public NoScrollLinearLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean flag) {
        this.scrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        // Turning the flag off blocks vertical scrolling only; horizontal scrolling still follows
        // the superclass.
        return scrollEnabled && super.canScrollVertically();
    }

    public NoScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public ArrayList<Integer> getHeights() {
        return heights;
    }

    /**
     * Integer.MAX_VALUE >> 2 is 536870911, which fits within the 30-bit size field of a
     * MeasureSpec (maximum 1073741823), so the AT_MOST spec encodes without spilling into the mode
     * bits.
     */
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // Measure with an almost unbounded height so every item gets laid out
        super.onMeasure(recycler, state, widthSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
    }
}
