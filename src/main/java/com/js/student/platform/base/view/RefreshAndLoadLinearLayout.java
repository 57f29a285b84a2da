/*
 * Wraps one scrollable child, a ScrollView or an AdapterView, between a pull-down header and a
 * pull-up footer, and turns drags past either end of that child into refresh requests. The
 * constructors add the header with a negative top margin equal to its height, and onFinishInflate
 * appends the footer. Every pull, in either direction, works by changing that one header top
 * margin, which shifts all children together. onInterceptTouchEvent decides from the child's
 * scroll position whether to take a drag and sets pullDirection; onTouchEvent then moves the
 * margin and, on release, either starts a refresh through a listener or snaps back. A running
 * refresh blocks further interception until resetHeader, onHeaderRefreshComplete or resetFooter is
 * called.
 */
package com.js.student.platform.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.js.student.platform.R;

/**
 * 下拉刷新
 */
public class RefreshAndLoadLinearLayout extends LinearLayout {

    private final static String TAG = "PullToRefreshView";
    private static final int STATE_PULL = 2; // 下拉过程的状态
    private static final int STATE_RELEASE = 3; // 释放时候的状态
    /**
     * Either state field at STATE_REFRESHING makes shouldIntercept refuse every drag; both fields
     * start at 0, which matches none of these constants.
     */
    private static final int STATE_REFRESHING = 4; // 刷新中的状态
    /**
     * pullDirection starts at 0, the value of DIRECTION_UP, until shouldIntercept sets it.
     */
    private static final int DIRECTION_UP = 0; // 向上刷新
    private static final int DIRECTION_DOWN = 1; // 向下刷新

    /**
     * Measured once when the header is added; -headerHeight is the resting top margin that keeps
     * the header just above the visible area.
     */
    private int headerHeight; // 头布局的高度
    private int footerHeight; // 尾布局的高度
    private int headerState; // 头布局的状态
    private int footerState; // 尾布局的状态
    private int pullDirection; // 下拉方向 0为上拉，1为下拉

    private View header; // 头布局对象
    private View footer;
    private ImageView headerArrow; // 头布局箭头
    private ImageView footerArrow;
    private TextView headerHintText; // 头布局提示
    private TextView footerHintText;

    private ProgressBar headerProgress; // 头布局进度条
    private ProgressBar footerProgress;
    /**
     * Raw screen y of the previous touch point; raw coordinates keep each delta independent of
     * this layout's own movement as the margin changes.
     */
    private int lastY; // 点击屏幕时候的y坐标
    private ScrollView scrollView;
    private AdapterView<?> adapterView;
    private RotateAnimation flipAnimation;
    private RotateAnimation reverseAnimation;
    private LayoutInflater inflater;
    private OnHeaderRefreshListener headerRefreshListener;
    private OnFooterRefreshListener footerRefreshListener;

    /**
     * 初始化几个动画对象和头布局对象
     */
    private void initView() {

        // Turns the arrow half a turn about its center; fillAfter keeps the flipped pose after the
        // 250 ms run, until reverseAnimation turns it back or clearAnimation drops it.
        flipAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipAnimation.setInterpolator(new LinearInterpolator());
        flipAnimation.setDuration(250);
        flipAnimation.setFillAfter(true);

        reverseAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(250);
        reverseAnimation.setFillAfter(true);
        inflater = LayoutInflater.from(getContext());
        addHeaderView();
    }

    /**
     * 初始化头布局
     */
    private void addHeaderView() {
        // Inflated without attaching so it can be added with its own params; the constructors run
        // before XML children are added, so the header becomes child 0.
        header = inflater.inflate(R.layout.xlistview_header, this, false);
        headerArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
        headerHintText = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
        // 先测量头布局，再取其高度
        measureChildView(header);
        headerHeight = header.getMeasuredHeight();
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, headerHeight);
        params.topMargin = -headerHeight; // 设置布局从父布局有一个偏移
        addView(header, params);

    }

    /**
     * 初始化尾布局
     */

    private void addFooterView() {
        // Runs from onFinishInflate, after the XML children, so the footer is the last child;
        // onFinishInflate is only called for XML inflation, so a layout created with new gets no
        // footer and the footer fields stay null.
        footer = inflater.inflate(R.layout.refresh_footer, this,
                false);
        footerArrow = (ImageView) footer.findViewById(R.id.pull_to_load_image);
        footerHintText = (TextView) footer.findViewById(R.id.pull_to_load_text);
        footerProgress = (ProgressBar) footer.findViewById(R.id.pull_to_load_progress);
        measureChildView(footer);
        footerHeight = footer.getMeasuredHeight();
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, footerHeight);
        // The footer gets no negative margin; it moves only through the header margin, which a
        // footer refresh holds at -(headerHeight + footerHeight).
        addView(footer, params);
    }


    /**
     * 布局加载完成后，添加尾布局并查找子View
     */

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addFooterView();
        findChildViews();
    }

    /**
     * 获取AdapterView或者ScrollView的对象
     */
    private void findChildViews() {
        // The count includes the header, the XML children and the footer, so fewer than three
        // means the XML declared no child.
        int count = getChildCount();
        if (count < 3) { // 如果小于三个报错，因为先执行的addHeaderView()，和froonter

            throw new IllegalArgumentException(
                    "this layout must contain 3 child views,and AdapterView or ScrollView must in the second position!");
        }
        View view = null;
        // 只要是三个View都要找出来，头布局是mHeaderView,中间的不确定，尾布局是mFooterView
        for (int i = 0; i < count - 1; ++i) {
            view = getChildAt(i);
            if (view instanceof AdapterView<?>) {
                adapterView = (AdapterView<?>) view;
            }
            if (view instanceof ScrollView) {
                scrollView = (ScrollView) view;
            }
        }

        // Both can be set when the XML holds one of each; shouldIntercept then checks the
        // AdapterView first and falls back to the ScrollView.
        if (adapterView == null && scrollView == null) {
            throw new IllegalArgumentException(
                    "must contain a AdapterView or ScrollView in this layout!");
        }
    }

    /**
     * 测量子View的宽高
     */
    private void measureChildView(View child) {
        // Measures a view that has not been laid out yet so its natural height is known; a view
        // without params is treated as full width and wrap-content height.
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
        }
        // A zero parent spec leaves the width unconstrained by this layout; callers read only the
        // resulting height.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int height = params.height;
        int childHeightSpec;
        // Only a positive fixed height is forced; 0, MATCH_PARENT (-1) and WRAP_CONTENT (-2) all
        // become UNSPECIFIED, so the content decides.
        if (height > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(height,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Every constructor adds the header immediately; the footer waits for onFinishInflate.
     */
    public RefreshAndLoadLinearLayout(Context context) {
        super(context);
        initView();
    }

    public RefreshAndLoadLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RefreshAndLoadLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * 在这里判断AdapterView或者ScrollView要不要拦截点击事件
     * 正常情况是不拦截的，即false，如果是true的话，就会把事件统一交给onTouchEvent去处理
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int y = (int) ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // 当按下的时候，记录了坐标
                lastY = y;
                break;
            // lastY is not advanced here, so deltaY is measured from the down point, and the first
            // move handled by onTouchEvent after interception applies that whole distance.
            case MotionEvent.ACTION_MOVE:

                // 如果开始拉了 才会有移动事件
                int deltaY = y - lastY;
                // 根据下拉距离来判断是否把事件拦截
                if (shouldIntercept(deltaY)) {

                    return true; // 表示把事件拦截
                }

                break;
            // Up and cancel are never intercepted, so a tap or a short drag stays with the child.
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return false;
    }

    /**
     * 在这里处理拉的移动效果和拉完放开的效果
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_MOVE:
                // 用当前移动点的y坐标减去上次的y坐标就是这次移动的偏移量
                int deltaY = y - lastY;
                // pullDirection was set by shouldIntercept when the drag was taken; both branches
                // move the header margin, and only the texts and arrow differ.
                if (pullDirection == DIRECTION_DOWN) {
                    Log.i(TAG, " pull down!parent view move!");
                    updateHeaderPull(deltaY);
                } else if (pullDirection == DIRECTION_UP) {
                    Log.i(TAG, "pull up!parent view move!");
                    updateFooterPull(deltaY);
                }
                // 记录本次的y坐标
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // 然后用来判断下拉刷新数据的LinearLayout的位置,只有上面那个位置超过一个临界值的时候才算刷新操作
            case MotionEvent.ACTION_CANCEL:
                // ACTION_UP falls through, so a cancel is handled like a release. Example
                // pull-down: with headerHeight 60, a margin of -12 on release snaps back to -60,
                // while a margin of 0 or more starts a refresh.
                int topMargin = getHeaderTopMargin();
                if (pullDirection == DIRECTION_DOWN) {
                    if (topMargin >= 0) { // 要刷新了
                        refreshHeader();
                    } else { // 表示不刷新的情况，恢复原位
                        setHeaderTopMargin(-headerHeight);
                    }
                } else if (pullDirection == DIRECTION_UP) {
                    // The margin is negative during a pull-up; with headerHeight 60 and
                    // footerHeight 50, -110 or lower starts a footer refresh and -100 snaps back.
                    if (Math.abs(topMargin) >= headerHeight + footerHeight) {
                        refreshFooter();
                    } else {
                        setHeaderTopMargin(-headerHeight);
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 判断是否拦截的逻辑
     */
    private boolean shouldIntercept(int deltaY) {
        boolean intercept = false;
        Log.i(TAG, " deltaY=" + deltaY);
        Log.i(TAG, " mHeaderState=" + headerState + " mFooterState="
                + footerState);
        // No new drag is taken while either view is refreshing.
        if (headerState == STATE_REFRESHING || footerState == STATE_REFRESHING) {
            return false;
        }
        if (adapterView != null) {
            // 下拉
            if (deltaY > 0) {
                // Child 0 is the first visible row, not adapter item 0; an empty list has no child
                // and never starts a pull.
                View child = adapterView.getChildAt(0);
                if (child == null) {
                    return false;
                } // 第一个item的位置为零，并且为最顶端的位置
                if (adapterView.getFirstVisiblePosition() == 0
                        && child.getTop() == 0) {
                    pullDirection = DIRECTION_DOWN;
                    return true;
                }
                int top = child.getTop();
                int padding = adapterView.getPaddingTop();
                // 第一个item的top和padding之间允许一个很小的误差
                if (adapterView.getFirstVisiblePosition() == 0
                        && Math.abs(top - padding) <= 8) {

                    pullDirection = DIRECTION_DOWN;
                    return true;
                }
            } else if (deltaY < 0) {
                View lastChild = adapterView.getChildAt(adapterView
                        .getChildCount() - 1);
                if (lastChild == null) {
                    return false;
                }
                // 最后一个子View的Bottom小于父View的高度说明mAdapterView的数据没有填满父View,
                if (lastChild.getBottom() <= getHeight()
                        && adapterView.getLastVisiblePosition() == adapterView
                        .getCount() - 1) {
                    pullDirection = DIRECTION_UP;
                    return true;
                }
            }
        }
        // Reached whenever the AdapterView checks did not return true.
        if (scrollView != null) {
            // ScrollView滑动到头判断
            View child = scrollView.getChildAt(0);
            if (deltaY > 0 && scrollView.getScrollY() == 0) { // 如果是向下滑动到头
                pullDirection = DIRECTION_DOWN;
                intercept = true;
            } else if (deltaY < 0
                    && child.getMeasuredHeight() <= getHeight()
                    + scrollView.getScrollY()) {
                // Bottom check example: content height 2000, layout height 800 and scrollY 1200
                // give 2000 <= 2000, so the pull-up is taken.
                pullDirection = DIRECTION_UP;
                intercept = true;
            }
        }
        return intercept;
    }

    /**
     * 刷新一下下拉刷新的效果，看看要不要刷新
     */
    private void updateHeaderPull(int deltaY) {
        // The returned margin drives the state; 0 or more means the header is fully shown and a
        // release would refresh.
        int paddingY = applyHeaderOffset(deltaY);
        // The state guard runs the flip animation once per crossing rather than on every move.
        if (paddingY >= 0 && headerState != STATE_RELEASE) {
            headerHintText
                    .setText(R.string.pull_to_refresh_release_label);
            headerArrow.clearAnimation();
            headerArrow.startAnimation(flipAnimation);
            headerState = STATE_RELEASE;
        } else if (paddingY < 0 && paddingY > -headerHeight) {
            if (headerState == STATE_RELEASE) {
                headerArrow.clearAnimation();
                headerArrow.startAnimation(reverseAnimation);
            }
            headerHintText.setText(R.string.pull_to_refresh_pull_label);
            headerState = STATE_PULL;
        }
    }

    /**
     * 根据偏移量更新尾布局的状态
     */

    private void updateFooterPull(int deltaY) {
        // A pull-up also moves the header margin, and its distance beyond -headerHeight is how far
        // the footer has been pulled in.
        int padding = applyHeaderOffset(deltaY);
        // Example: header 60 and footer 50 give a threshold of 110, so the release text appears
        // once the margin reaches -110.
        if (Math.abs(padding) >= headerHeight + footerHeight
                && footerState != STATE_RELEASE) {
            footerHintText
                    .setText(R.string.pull_to_refresh_footer_release_label);
            footerArrow.clearAnimation();
            footerArrow.startAnimation(flipAnimation);
            footerState = STATE_RELEASE;
        } else if (Math.abs(padding) < headerHeight + footerHeight) {
            if (footerState == STATE_RELEASE) {
                footerArrow.clearAnimation();
                footerArrow.startAnimation(reverseAnimation);
            }
            footerHintText
                    .setText(R.string.pull_to_refresh_footer_pull_label);
            footerState = STATE_PULL;
        }
    }

    /**
     * 给header头部设置偏移量
     *
     * @param deltaY 一次拖动事件y的偏移量
     * @return 头布局的topMargin值
     */
    private int applyHeaderOffset(int deltaY) {
        LayoutParams mHeaderParam = (LayoutParams) header
                .getLayoutParams();
        // Only 0.3 of the finger movement is applied, and the cast truncates toward zero: margin
        // -60 and deltaY -5 give -61.5, stored as -61.
        float x = mHeaderParam.topMargin + (float) deltaY * 0.3f; // 乘以0.3，产生阻尼的效果
        // During a pull-up the header may not come back down past its resting place; the check
        // uses the margin before this step, so one step can pass -headerHeight slightly, e.g. -62
        // with deltaY +10 becomes -59.
        if (deltaY > 0 && pullDirection == DIRECTION_UP
                && Math.abs(mHeaderParam.topMargin) <= headerHeight) {
            return mHeaderParam.topMargin; // 不超过头布局的高度时返回原来的值
        }
        // The mirror rule for a pull-down pushed back up, also checked before the step is applied.
        if (deltaY < 0 && pullDirection == DIRECTION_DOWN
                && Math.abs(mHeaderParam.topMargin) >= headerHeight) {
            return mHeaderParam.topMargin; // 头布局已完全隐藏时不再移动
        }
        mHeaderParam.topMargin = (int) x; // 设置header的topMargin
        // Writing the params back requests the new layout; changing topMargin alone would not.
        header.setLayoutParams(mHeaderParam);
        invalidate();
        return mHeaderParam.topMargin;
    }

    /**
     * 下拉，显示顶部刷新的效果
     */
    private void refreshHeader() {
        // Setting the state first makes shouldIntercept refuse drags before the listener runs.
        headerState = STATE_REFRESHING;
        // Margin 0 keeps the header fully visible for the whole refresh.
        setHeaderTopMargin(0);
        headerArrow.setVisibility(View.GONE);
        headerArrow.clearAnimation();
        // The arrow drawable is removed here and restored by resetHeader.
        headerArrow.setImageDrawable(null);
        headerProgress.setVisibility(View.VISIBLE);
        headerHintText
                .setText(R.string.pull_to_refresh_refreshing_label);
        // The listener runs synchronously inside touch handling; without one, the header stays in
        // the refreshing state until resetHeader is called.
        if (headerRefreshListener != null) {
            headerRefreshListener.onHeaderRefresh(this);
        }
    }

    /**
     * 上拉，显示底部刷新的效果
     */
    private void refreshFooter() {
        footerState = STATE_REFRESHING;
        // Holds the margin exactly at the footer threshold, so the footer stays in view while
        // loading.
        setHeaderTopMargin(-(headerHeight + footerHeight));
        footerArrow.setVisibility(View.GONE);
        footerArrow.clearAnimation();
        footerArrow.setImageDrawable(null);
        footerProgress.setVisibility(View.VISIBLE);
        footerHintText
                .setText(R.string.pull_to_refresh_footer_refreshing_label);
        if (footerRefreshListener != null) {
            footerRefreshListener.onFooterRefresh(this);
        }
    }

    /**
     * 给头布局设置向父布局拔的高度
     *
     * @param topMargin 高度
     */
    private void setHeaderTopMargin(int topMargin) {
        // Drags, refreshes and resets all move only this one margin; applyHeaderOffset edits the
        // same params directly.
        LayoutParams params = (LayoutParams) header
                .getLayoutParams();
        params.topMargin = topMargin;
        header.setLayoutParams(params);
        invalidate();
    }

    /**
     * 恢复头布局的正常显示
     */
    public void resetHeader() {
        // Returns to the resting margin and to STATE_PULL, which allows new pulls; it also works
        // when no refresh is running.
        setHeaderTopMargin(-headerHeight);
        headerArrow.setVisibility(View.VISIBLE);
        headerArrow.setImageResource(R.drawable.xlistview_arrow);
        headerHintText.setText(R.string.pull_to_refresh_pull_label);
        headerProgress.setVisibility(View.GONE);
        headerState = STATE_PULL;
    }

    /**
     * 刷新结果，停止刷新，恢复布局
     */
    public void onHeaderRefreshComplete(CharSequence lastUpdated) {
        // Called when the header refresh work ends; the text goes to setLastUpdated before the
        // header is reset.
        setLastUpdated(lastUpdated);
        resetHeader();
    }

    /**
     * 恢复底部布局
     */
    public void resetFooter() {
        // The resting header margin also moves the footer back out of its pulled position.
        setHeaderTopMargin(-headerHeight);
        footerArrow.setVisibility(View.VISIBLE);
        footerArrow.setImageResource(R.drawable.xlistview_arrow_up);
        footerHintText
                .setText(R.string.pull_to_refresh_footer_pull_label);
        footerProgress.setVisibility(View.GONE);
        footerState = STATE_PULL;
    }

    /**
     * 设置上次刷新时候的文本，暂未实现。
     */

    public void setLastUpdated(CharSequence lastUpdated) {
    }

    /**
     * 获取头布局的topMargin
     *
     * @return int topMargin
     */

    private int getHeaderTopMargin() {
        LayoutParams params = (LayoutParams) header
                .getLayoutParams();
        return params.topMargin;
    }

    /**
     * 设置关于刷新的监听事件对象
     */
    public void setOnHeaderRefreshListener(
            OnHeaderRefreshListener headerRefreshListener) {
        // Null is accepted, because refreshHeader checks before calling.
        this.headerRefreshListener = headerRefreshListener;
    }

    /**
     * Null is accepted, because refreshFooter checks before calling.
     */
    public void setOnFooterRefreshListener(
            OnFooterRefreshListener footerRefreshListener) {
        this.footerRefreshListener = footerRefreshListener;
    }

    /**
     * 下拉刷新的时候回调
     */
    public interface OnHeaderRefreshListener {
        /**
         * Called from refreshHeader once the refreshing state is shown; the refresh ends only when
         * onHeaderRefreshComplete or resetHeader is called.
         */
        public void onHeaderRefresh(RefreshAndLoadLinearLayout view);


    }

    public interface OnFooterRefreshListener {
        /**
         * Called from refreshFooter; the footer stays in the refreshing state until resetFooter is
         * called.
         */
        public void onFooterRefresh(RefreshAndLoadLinearLayout view);
    }

}
