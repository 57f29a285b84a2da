/*
 * A ListView that lets the user reorder rows by pressing at the far right edge of a row and
 * dragging a floating bitmap copy of it. On ACTION_DOWN the edge test starts a drag: the row is
 * snapshotted and shown as an ImageView in a WindowManager overlay, and the row itself is hidden
 * shortly after. MOVE events reposition the overlay within clamped bounds and, after each 20 px of
 * travel, swap rows through the adapter's moveItem and auto-scroll near the edges. UP or CANCEL
 * removes the overlay and shows the row again. Row 0 can be neither dragged nor used as a target.
 */
package com.js.student.platform.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.support.annotation.FloatRange;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.js.student.platform.base.adapter.BaseListAdapter2;

public class DragListView extends ListView {

    private static final int SCROLL_DURATION = 100;// 滚动时长
    private static final float FULL_ALPHA = 1.0f;

    private int downX, downY;
    /**
     * Y of the last swap and scroll check; the next check runs once the finger is more than 20 px
     * away from it.
     */
    private int startY;// 上次停止的坐标
    private int moveX, moveY;
    /**
     * Difference between raw screen and view-local coordinates at ACTION_DOWN, used to turn list
     * positions into overlay window positions.
     */
    private int offsetX, offsetY;

    private int scrollStep = 30;

    private int dragItemHeight;
    /**
     * Touch point relative to the dragged row's top-left, so the overlay keeps the row under the
     * finger at the same spot.
     */
    private int dragOffsetX, dragOffsetY;

    /**
     * fromPosition is the adapter slot the dragged item currently occupies, and toPosition is the
     * row most recently found under the finger.
     */
    private int fromPosition, toPosition;
    private int pressedPosition;

    private boolean dragging;
    private boolean autoScroll = false;

    /**
     * minTop and maxTop bound the overlay's screen y during a drag.
     */
    private int minY, maxY, minTop, maxTop;

    private WindowManager.LayoutParams layoutParams;
    private ImageView dragImageView;
    private WindowManager windowManager;

    private Bitmap dragBitmap;

    private DragListener dragListener;

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (!(adapter instanceof BaseListAdapter2))
            throw new RuntimeException("请使用自带的Adapter");

        super.setAdapter(adapter);
    }

    @Override
    public BaseListAdapter2 getAdapter() {
        return (BaseListAdapter2) super.getAdapter();
    }

    public DragListView(Context context) {
        super(context);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        boolean handled = true;

        // Masking keeps the action type and drops the pointer index bits.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:

            // 注意：getX()、getY()返回的是相对于当前View的坐标，而getRawX()、getRawY()返回的是相对于手机屏幕左上角的坐标
            downX = (int) ev.getX();
            downY = (int) ev.getY();
            startY = downY;

            pressedPosition = pointToPosition(downX, downY);
            fromPosition = toPosition = pressedPosition;

            offsetX = (int) (ev.getRawX() - downX);
            offsetY = (int) (ev.getRawY() - downY);

            boolean overPosition = pressedPosition != INVALID_POSITION;
            // Integer math sets the edge: a width of 1080 gives 1080 * 999 / 1000 = 1078, so the
            // press must be at x 1078 or more, on a valid row other than 0.
            if (overPosition && downX >= getWidth() * 999 / 1000 && (pressedPosition != 0)) {// 只有按在最右侧边缘时才开始拖动

                dragging = true;
                startDrag();

            } else {

                // onPress fires only while the first visible child sits flush with the list top.
                if (getChildAt(0) != null && getChildAt(0).getTop() == 0) {
                    if (dragListener != null)
                        dragListener.onPress(ev);
                }

                handled = super.onTouchEvent(ev);//此处的Super是AbsListView的
            }
            break;
        case MotionEvent.ACTION_UP:
            // A drag's UP is consumed here and never reaches ListView; handled stays true.
            if (dragging) {
                stopDrag();
                if (dragListener != null) {
                    dragListener.onDragEnd();
                }
            } else {

                if (dragListener != null) {
                    dragListener.onRelease(ev);
                }
                handled = super.onTouchEvent(ev);//此处的Super是AbsListView的
            }
            break;
        case MotionEvent.ACTION_MOVE:

            moveX = (int) ev.getX();
            moveY = (int) ev.getY();
            if (dragging) {

                updateDragView();

                // 当移动20个像素之后移动
                if (Math.abs(startY - moveY) > 20) {
                    startY = moveY;
                    handleAutoScroll();
                }

            } else {

                if (dragListener != null) {
                    if (getChildAt(0) != null && getChildAt(0).getTop() == 0) {
                        dragListener.onMove(ev);
                    }
                }
                handled = super.onTouchEvent(ev);//此处的Super是AbsListView的
            }
            break;
        // CANCEL ends a drag without calling onDragEnd and is not passed to ListView.
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                stopDrag();
            }
            break;
        default:
            break;
        }

        return handled;
    }

    /**
     * Returns false when getItemView finds no view for pressedPosition, and in that case no
     * overlay is created.
     */
    public boolean startDrag() {

        boolean handled = false;
        final View view = getItemView(pressedPosition);
        if (view != null) {

            view.setDrawingCacheEnabled(true);
            // The cache is copied because it is released when caching is switched off on the next
            // line.
            dragBitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);

            // A 50 ms animation from full to full opacity changes nothing visible; its end
            // callback hides the original row, but only if the finger is still over the starting
            // row.
            Animation a = new AlphaAnimation(FULL_ALPHA, FULL_ALPHA);
            a.setDuration(50);
            a.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (dragging && (toPosition == pressedPosition)) {
                        view.setVisibility(View.INVISIBLE);
                    }

                }
            });
            view.startAnimation(a);

            dragOffsetX = downX - view.getLeft();
            dragOffsetY = downY - view.getTop();
            dragItemHeight = view.getHeight();

            // minTop keeps the overlay at or below the list's top. maxTop is the last row's top
            // when the content is shorter than the list, and otherwise the list bottom minus one
            // row height; both are shifted to screen coordinates by offsetY.
            minTop = offsetY;
            // 如果内容不足以填充屏幕
            if (isContentShorterThanView())
                maxTop = offsetY + getChildAt(getAdapter().getCount() - 1).getTop();
            else
                maxTop = offsetY + getHeight() - dragItemHeight;

            createDragView();
            handled = true;
        }

        return handled;
    }

    private boolean isContentShorterThanView() {

        // Adds up row heights plus dividers until the total reaches the list height; a list with
        // no children counts as shorter.
        if (getChildCount() != 0) {

            int top = 0;
            for (int i = 0; i < getAdapter().getCount(); i++) {
                View child = getChildAt(i);
                top += child.getBottom() - child.getTop() + getDividerHeight();
                if (top >= getHeight())
                    return false;
            }
            return top < getHeight();
        }
        return true;
    }

    private void createDragView() {

        // "window" is the name of the WindowManager system service.
        windowManager = (WindowManager) getContext().getSystemService("window");

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // The overlay takes neither focus nor touches, so every MOVE and UP keeps arriving at this
        // list while the bitmap floats above it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.windowAnimations = 0;
        layoutParams.alpha = FULL_ALPHA;
        // Screen position of the row's top-left: the down point in screen coordinates minus the
        // touch offset within the row.
        layoutParams.x = downX + offsetX - dragOffsetX;
        layoutParams.y = clampY(downY + offsetY - dragOffsetY);

        dragImageView = new ImageView(getContext());
        dragImageView.setImageBitmap(dragBitmap);

        windowManager.addView(dragImageView, layoutParams);
    }

    /**
     * 保证拖动的View不越出最上界及最下界
     */
    private int clampY(int y) {

        // Maps y back to list coordinates. If it lands over row 0, the overlay is pushed below the
        // first child's bottom so the first row stays uncovered; otherwise y is clamped to
        // minTop..maxTop.
        int pos = pointToPosition(downX, y - offsetY);
        if (pos == 0) {
            return getChildAt(0).getBottom() + offsetY;
        } else if (y < minTop) {
            return minTop;
        } else if (y > maxTop) {
            return maxTop;
        } else
            return y;

    }

    /**
     * 通过拖动的位置取得对应的pos
     */
    private View getItemView(int pos) {

        // Adapter position minus the first visible position gives the child index, and getChildAt
        // yields null for rows off screen.
        if (pos >= 0 && pos < getAdapter().getCount())
            return getChildAt(pos - getFirstVisiblePosition());
        else
            return null;
    }

    private void updateDragView() {

        if (dragImageView != null) {

            layoutParams.y = clampY(moveY + offsetY - dragOffsetY);
            windowManager.updateViewLayout(dragImageView, layoutParams);
        }
    }

    private void handleAutoScroll() {

        // Over row 0 nothing happens. INVALID_POSITION, when the finger is not over a row, keeps
        // the previous target.
        final int position = pointToPosition(moveX, moveY);

        // 如果指向第一个，不操作
        if (position != 0) {
            if (position != INVALID_POSITION) {
                toPosition = position;
            }

            // After moveItem, the row view at toPosition is hidden and the one at fromPosition
            // shown again, and fromPosition follows the target so the next swap starts there.
            if ((fromPosition != toPosition) && swapItems()) {
                View fromView = getItemView(fromPosition);
                if (fromView != null) {
                    fromView.setVisibility(View.VISIBLE);
                }
                View toView = getItemView(toPosition);
                if (toView != null) {
                    toView.setVisibility(View.INVISIBLE);
                }
                fromPosition = toPosition;
            }

            // move is the dragged row's top in list coordinates; scroll speed grows linearly as it
            // nears an edge, up to scrollStep px per call.
            int move = moveY - dragOffsetY;

            // Near the top with row height 100 and move 25, f = (100 - 25) / 100 = 0.75, and
            // lerpInt(0, -30, 0.75) scrolls by -22.
            if (move < dragItemHeight) {
                move = Math.max(0, move);
                float f = fractionOf(dragItemHeight, 0, move);
                int scrollBy = lerpInt(0, -scrollStep, f);
                smoothScrollBy(scrollBy, SCROLL_DURATION);
            } else if (move > getHeight() - 2 * dragItemHeight) {
                move = Math.max(0, getHeight() - move - dragItemHeight);
                float f = fractionOf(dragItemHeight, 0, move);
                int scrollBy = lerpInt(0, +scrollStep, f);
                smoothScrollBy(scrollBy, SCROLL_DURATION);
            }
        }

    }

    /**
     * Shows the row at toPosition, tears down the overlay and recycles the snapshot; dragging is
     * cleared last.
     */
    private void stopDrag() {

        View view = getItemView(toPosition);
        if (view != null) {

            view.setVisibility(View.VISIBLE);
        }

        if (dragImageView != null) {

            windowManager.removeView(dragImageView);
            // The ImageView drops its drawable before the bitmap is recycled, so it no longer
            // draws it.
            dragImageView.setImageDrawable(null);
            dragBitmap.recycle();
            dragBitmap = null;
            dragImageView = null;
        }

        dragging = false;
    }

    private boolean swapItems() {

        boolean handled = false;
        int count = getAdapter().getCount();

        // Both positions must be inside the adapter range; otherwise nothing moves and false skips
        // the visibility swap.
        if (fromPosition >= 0 && fromPosition < count && toPosition >= 0 && toPosition < count) {
            getAdapter().moveItem(fromPosition, toPosition);
            handled = true;
        }

        return handled;
    }

    /**
     * Linear interpolation truncated toward zero: lerpInt(0, -30, 0.75) = (int) -22.5 = -22.
     */
    public static int lerpInt(int a, int b, @FloatRange(from = 0.0, to = 1.0) float t) {
        return (int) (a + t * (b - a));
    }

    /**
     * Gives where x lies from a (0) to b (1), or -1 when a equals b or x lies outside them;
     * fractionOf(100, 0, 25) = 0.75.
     */
    public static float fractionOf(float a, float b, float x) {
        if (a == b
                || ((x < a) && (x < b))
                || ((x > a) && (x > b)))
            return -1.0f;
        return (x - a) / (b - a);
    }

    /**
     * 设定是否拖动状态
     */
    public void setDragging(boolean dragging) {
        // Starting a drag from code uses pressedPosition and the coordinates from the last
        // ACTION_DOWN.
        this.dragging = dragging;
        if (dragging)
            startDrag();
        else
            stopDrag();
    }

    /**
     * 用作接口的回调
     */
    public void setRefershListener(DragListener dragListener) {
        // Only one listener is kept, and each call replaces the previous one.
        this.dragListener = dragListener;
    }

    public interface DragListener {
        /**
         * 拖动结束并抬起后调用
         */
        void onDragEnd();

        /**
         * 非拖动状态下按下且第一项位于顶端时调用
         */
        void onPress(MotionEvent ev);

        /**
         * 非拖动状态下移动且第一项位于顶端时调用，在super.onTouchEvent(ev)之前调用
         */
        void onMove(MotionEvent ev);

        /**
         * 非拖动状态下抬起时调用
         */
        void onRelease(MotionEvent ev);
    }
}
