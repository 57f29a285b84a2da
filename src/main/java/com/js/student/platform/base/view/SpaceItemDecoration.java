package com.js.student.platform.base.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView条目间距：每个条目左右各留horizontalSpace，下方留verticalSpace（单位px）
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpace;
    private final int verticalSpace;

    /**
     * @param horizontalSpace 条目左右两侧各自的间距，相邻两格之间为它的两倍
     * @param verticalSpace   条目下方的间距
     */
    public SpaceItemDecoration(int horizontalSpace, int verticalSpace) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // AnswerWorkSheetActivity sizes its grid columns as cell width + 2 * horizontalSpace
        // (20 each side there, 40 per column), so both sides are always padded.
        outRect.left = horizontalSpace;
        outRect.right = horizontalSpace;
        outRect.bottom = verticalSpace;
    }
}
