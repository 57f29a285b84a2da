/*
 * A LinearLayoutManager that sizes its RecyclerView to its content by measuring every item through
 * the recycler during onMeasure. For a vertical list the height is the sum of item heights plus
 * margins; for a horizontal one it is the tallest item. An EXACTLY height spec overrides either
 * result. Each computed height is appended to a static list that getHeights returns.
 */
package com.js.student.platform.base.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class MyLinearLayoutManagerUtil extends LinearLayoutManager {
    private static final String TAG = MyLinearLayoutManagerUtil.class.getSimpleName();
    /**
     * Static, so every instance appends to and reads from the same list, which grows by one entry
     * per measure pass.
     */
    private static ArrayList<Integer> heights = new ArrayList<Integer>();
    /**
     * Output of measureChild, reused across items: index 0 holds the width and index 1 the height,
     * both including margins.
     */
    private int[] measuredSize = new int[2];

    public MyLinearLayoutManagerUtil(Context context) {
        super(context);
    }

    public MyLinearLayoutManagerUtil(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public ArrayList<Integer> getHeights() {
        return heights;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        int consumedHeight = 0;
        int consumedWidth = 0;
        // For example, a vertical list of three items measuring 40, 60 and 50 pixels with no
        // margins gives consumedHeight values of 40, 100 and 150, and height ends at 150.
        for (int i = 0; i < getItemCount(); i++) {
            try {
                measureChild(recycler, i, widthSpec, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredSize);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            if (getOrientation() == HORIZONTAL) {
                consumedWidth += measuredSize[0];
                if (measuredSize[1] > height) {
                    height = measuredSize[1];
                }
            } else {
                consumedHeight += measuredSize[1];
                height = consumedHeight;
                if (measuredSize[0] > width) {
                    width = measuredSize[0];
                }
            }
        }
        // Only EXACTLY overrides the result. With AT_MOST or UNSPECIFIED the computed height is
        // used as is, even past the spec size, while an EXACTLY spec of 300 turns the example
        // above into 300.
        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
                break;
        }
        heights.add(height);
        setMeasuredDimension(widthSpec, height);
    }

    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {

        View view = recycler.getViewForPosition(position);

        if (view != null) {
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
            // The child's height spec combines the given spec, the top and bottom padding and the
            // item's own layout height. The view is handed back to the recycler once measured.
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                    getPaddingTop() + getPaddingBottom(), p.height);
            view.measure(widthSpec, childHeightSpec);
            measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
            recycler.recycleView(view);
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
    }
}
