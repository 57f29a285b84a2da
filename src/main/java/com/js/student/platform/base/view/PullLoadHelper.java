/*
 * Turns vertical drags on a ListView into a growing header at the top or a growing bottom margin
 * under the footer, and calls Callback.refresh or loadMore when the finger is lifted past a
 * threshold. The owning list forwards each touch event to onTouchEvent. Move events resize the
 * header or footer. The closing event starts the action if the pull went far enough, then a
 * ValueAnimator springs the view back. The refreshing and loading flags block new pulls until the
 * owner calls stopRefresh or stopLoadMore. setHeaderState and setFooterState keep the arrow,
 * progress bar and hint text in step with the STATE_ values.
 */
package com.js.student.platform.base.view;

import android.animation.ValueAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.js.student.platform.R;

/**
 * 下拉刷新、上拉加载更多的公共实现，供PullListView和XListView共用。
 * 头部（xlistview_header）作为列表的第0个header，尾部（refresh_footer）作为最后一个footer，
 * 两者都不可选中，所以列表项的position从1开始。
 */
final class PullLoadHelper {

    /**
     * 刷新/加载的回调，由持有它的列表转给各自的监听接口
     */
    interface Callback {
        void refresh();

        void loadMore();
    }

    /**
     * Header and footer each hold one of these in headerState and footerState, and their setters
     * act only when the value changes.
     */
    private static final int STATE_NORMAL = 0; // 拉动中，未到松开的距离
    private static final int STATE_READY = 1; // 松开即可刷新/加载
    private static final int STATE_LOADING = 2; // 刷新/加载中

    /**
     * Finger movement is divided by this, so the header follows the finger with some drag.
     */
    private static final float OFFSET_RATIO = 1.8f;
    private static final int RESET_DURATION = 250; // 回弹时长(ms)
    private static final int PULL_LOAD_MORE_DP = 50; // 上拉超过这个距离松开即加载

    private final ListView listView;
    private final Callback callback;

    private LinearLayout headerContainer;
    private ImageView headerArrow;
    private TextView headerHint;
    private ProgressBar headerProgress;
    private View headerContent;
    /**
     * Full measured height of the header layout; pulling beyond it arms a refresh, and during a
     * refresh the header rests at exactly this height.
     */
    private int headerHeight;
    private int headerState = STATE_NORMAL;

    private View footerContent;
    private ImageView footerArrow;
    private TextView footerHint;
    private ProgressBar footerProgress;
    private int footerState = STATE_NORMAL;
    /**
     * Pixel margin past which a released footer loads more, converted from PULL_LOAD_MORE_DP using
     * the screen density.
     */
    private int pullLoadMoreDelta;

    private RotateAnimation flipAnimation;
    private RotateAnimation reverseAnimation;

    private ValueAnimator headerAnimator;
    private ValueAnimator footerAnimator;

    private boolean refreshEnabled = true;
    private boolean loadEnabled = false;
    /**
     * True while a refresh runs; it blocks header pulls and makes resetHeaderHeight stop at
     * headerHeight instead of 0.
     */
    private boolean refreshing = false;
    /**
     * True while loading more; it blocks footer pulls and footer clicks until stopLoadMore or
     * setPullLoadEnable(true) clears it.
     */
    private boolean loading = false;

    /**
     * Raw screen Y of the previous touch event; -1 between gestures.
     */
    private float lastY = -1;

    PullLoadHelper(ListView listView, Callback callback) {
        this.listView = listView;
        this.callback = callback;
        initAnimations();
        initHeader();
        initFooter();
        // At density 3.0 this is 150 px, so with OFFSET_RATIO 1.8 the finger must travel about 270
        // px upward before a release loads more.
        pullLoadMoreDelta = (int) (PULL_LOAD_MORE_DP * listView.getResources().getDisplayMetrics().density);
    }

    private void initAnimations() {
        // Both keep their end angle, so the arrow stays turned while in the ready state.
        flipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipAnimation.setInterpolator(new LinearInterpolator());
        flipAnimation.setDuration(180);
        flipAnimation.setFillAfter(true);
        reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(180);
        reverseAnimation.setFillAfter(true);
    }

    private void initHeader() {
        LayoutInflater inflater = LayoutInflater.from(listView.getContext());
        // The list item itself wraps its content. Its inner container has a fixed height that
        // grows while pulling; a list header given height 0 directly would be measured
        // UNSPECIFIED by the ListView and show in full.
        LinearLayout header = new LinearLayout(listView.getContext());
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        headerContainer = new LinearLayout(listView.getContext());
        // Bottom gravity pins the content's lower edge to the container's bottom, so as the
        // container grows the part of the header nearest the list appears first.
        headerContainer.setGravity(Gravity.BOTTOM);
        // Height 0 hides the header at start; this explicit height is what getHeaderVisibleHeight
        // reads and what a pull changes.
        header.addView(headerContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        headerContent = inflater.inflate(R.layout.xlistview_header, headerContainer, false);
        headerContainer.addView(headerContent);
        headerArrow = (ImageView) headerContent.findViewById(R.id.xlistview_header_arrow);
        headerHint = (TextView) headerContent.findViewById(R.id.xlistview_header_hint_textview);
        headerProgress = (ProgressBar) headerContent.findViewById(R.id.xlistview_header_progressbar);

        // 先测量头布局，得到松开刷新所需的高度
        headerContent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        headerHeight = headerContent.getMeasuredHeight();

        listView.addHeaderView(header, null, false);
    }

    private void initFooter() {
        LayoutInflater inflater = LayoutInflater.from(listView.getContext());
        LinearLayout footer = new LinearLayout(listView.getContext());
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        footerContent = inflater.inflate(R.layout.refresh_footer, footer, false);
        // footerContent gets LinearLayout.LayoutParams here, which the footer margin getter and
        // setter cast to; its bottom margin is what an upward pull grows.
        footer.addView(footerContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        footerArrow = (ImageView) footerContent.findViewById(R.id.pull_to_load_image);
        footerHint = (TextView) footerContent.findViewById(R.id.pull_to_load_text);
        footerProgress = (ProgressBar) footerContent.findViewById(R.id.pull_to_load_progress);
        footerContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击尾部也可加载更多
                startLoadMore();
            }
        });
        // Hidden until setPullLoadEnable(true).
        footerContent.setVisibility(View.GONE);

        listView.addFooterView(footer, null, false);
    }

    void setPullRefreshEnable(boolean enable) {
        refreshEnabled = enable;
        // INVISIBLE only hides the arrow and text; pulling is stopped by the refreshEnabled checks
        // in onTouchEvent, not by this.
        headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    void setPullLoadEnable(boolean enable) {
        loadEnabled = enable;
        if (enable) {
            // Enabling also clears a pending load, so the footer shows its pull hint again even if
            // stopLoadMore was never called.
            loading = false;
            setFooterState(STATE_NORMAL);
            footerContent.setVisibility(View.VISIBLE);
        } else {
            footerContent.setVisibility(View.GONE);
        }
    }

    /**
     * 停止刷新，头部收起
     */
    void stopRefresh() {
        if (refreshing) {
            // Cleared before resetHeaderHeight so the header springs back to 0 instead of resting
            // at headerHeight.
            refreshing = false;
            setHeaderState(STATE_NORMAL);
            resetHeaderHeight();
        }
    }

    /**
     * 停止加载更多，尾部恢复为“上拉加载更多”
     */
    void stopLoadMore() {
        // Only state and text change here; the footer margin was already reset to 0 on release, so
        // nothing animates.
        if (loading) {
            loading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    /**
     * 由列表的onTouchEvent在交给父类处理之前调用
     */
    void onTouchEvent(MotionEvent ev) {
        // Seeds lastY when this gesture's DOWN was not seen here, so the first move gives deltaY 0
        // instead of a jump measured from -1.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates keep deltaY steady while the list moves under the finger;
                // a positive value means the finger moved down.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header branch wins when both could apply; once the header is open (height
                // above 0), an upward move shrinks it instead of counting as a footer pull.
                if (refreshEnabled && !refreshing && listView.getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    // 第一项可见且在下拉：拉出头部
                    updateHeaderHeight(deltaY / OFFSET_RATIO);
                } else if (loadEnabled && !loading
                        && listView.getLastVisiblePosition() == listView.getCount() - 1
                        && (getFooterBottomMargin() > 0 || deltaY < 0)) {
                    // 最后一项可见且在上拉：拉出尾部
                    updateFooterMargin(-deltaY / OFFSET_RATIO);
                }
                break;
            default:
                // UP and CANCEL: start whichever action was pulled far enough, then spring back.
                lastY = -1;
                // Refresh starts before the reset so that resetHeaderHeight sees refreshing.
                // Released at 1.5 × headerHeight, the header eases down to headerHeight; released
                // below it with no refresh running, it eases to 0.
                if (refreshEnabled && !refreshing && getHeaderVisibleHeight() > headerHeight) {
                    startRefresh();
                }
                resetHeaderHeight();
                // A footer release works the same way but always springs back to margin 0; loading
                // shows only in the footer's text and progress bar.
                if (loadEnabled && !loading && getFooterBottomMargin() > pullLoadMoreDelta) {
                    startLoadMore();
                }
                resetFooterMargin();
                break;
        }
    }

    private void startRefresh() {
        refreshing = true;
        setHeaderState(STATE_LOADING);
        // The listener may call stopRefresh at once; the header then springs back fully.
        callback.refresh();
    }

    private void startLoadMore() {
        // Both release and footer click come through here, so this guard keeps a click from
        // starting a load while disabled or while one is already running.
        if (!loadEnabled || loading) {
            return;
        }
        loading = true;
        setFooterState(STATE_LOADING);
        callback.loadMore();
    }

    private int getHeaderVisibleHeight() {
        // The container's height is always set in pixels and clamped at 0, so this value is the
        // visible header height.
        return headerContainer.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
        // Clamped at 0, so an upward drag past closed leaves the header at 0 instead of a negative
        // height.
        lp.height = Math.max(0, height);
        headerContainer.setLayoutParams(lp);
    }

    private void updateHeaderHeight(float delta) {
        // Stops any spring-back still running, so the animator and the finger never both set the
        // height.
        cancel(headerAnimator);
        setHeaderVisibleHeight((int) (getHeaderVisibleHeight() + delta));
        // Checked on every move, so dragging back below headerHeight disarms the refresh and turns
        // the arrow back.
        setHeaderState(getHeaderVisibleHeight() > headerHeight ? STATE_READY : STATE_NORMAL);
        // Keeps the list at its top while the header grows.
        listView.setSelection(0);
    }

    /**
     * 头部回弹：刷新中停在头部高度，否则收起
     */
    private void resetHeaderHeight() {
        if (refreshing && getHeaderVisibleHeight() < headerHeight) {
            // A refresh shown only partly stays as it is; stopRefresh hides it.
            return;
        }
        // Reached only when no refresh runs or when the header is at least headerHeight, so a
        // taller header eases to headerHeight and an idle one to 0.
        int target = refreshing ? headerHeight : 0;
        headerAnimator = animate(headerAnimator, getHeaderVisibleHeight(), target, true);
    }

    private int getFooterBottomMargin() {
        return ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterBottomMargin(int margin) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
        lp.bottomMargin = Math.max(0, margin);
        footerContent.setLayoutParams(lp);
    }

    private void updateFooterMargin(float delta) {
        cancel(footerAnimator);
        setFooterBottomMargin((int) (getFooterBottomMargin() + delta));
        // With pullLoadMoreDelta at 150 px, a margin of 151 shows the release hint while 150 still
        // shows the pull hint.
        setFooterState(getFooterBottomMargin() > pullLoadMoreDelta ? STATE_READY : STATE_NORMAL);
    }

    private void resetFooterMargin() {
        // The margin always returns to 0, whether or not loading started.
        footerAnimator = animate(footerAnimator, getFooterBottomMargin(), 0, false);
    }

    private ValueAnimator animate(ValueAnimator running, int from, int to, final boolean header) {
        cancel(running);
        // Returns null when already at the target; callers store the result, and cancel accepts
        // null.
        if (from == to) {
            return null;
        }
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(RESET_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // The header flag picks which setter the animated value drives, so one method
                // serves both spring-backs.
                if (header) {
                    setHeaderVisibleHeight(value);
                } else {
                    setFooterBottomMargin(value);
                }
            }
        });
        animator.start();
        return animator;
    }

    private static void cancel(ValueAnimator animator) {
        // Cancelling halts at the current value, leaving the height or margin wherever the
        // animation had reached.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    private void setHeaderState(int state) {
        // Move events repeat the same state many times; returning early keeps the arrow animation
        // from restarting on each one.
        if (state == headerState) {
            return;
        }
        if (state == STATE_LOADING) {
            // The flip keeps its end angle after finishing, so it is cleared before the arrow is
            // hidden behind the spinner.
            headerArrow.clearAnimation();
            headerArrow.setVisibility(View.INVISIBLE);
            headerProgress.setVisibility(View.VISIBLE);
            headerHint.setText(R.string.pull_to_refresh_refreshing_label);
        } else {
            headerArrow.setVisibility(View.VISIBLE);
            headerProgress.setVisibility(View.GONE);
            if (state == STATE_READY) {
                headerArrow.startAnimation(flipAnimation);
                headerHint.setText(R.string.pull_to_refresh_release_label);
            } else {
                // Turning back only when coming from ready; after a refresh the arrow is unturned.
                if (headerState == STATE_READY) {
                    headerArrow.startAnimation(reverseAnimation);
                } else {
                    headerArrow.clearAnimation();
                }
                headerHint.setText(R.string.pull_to_refresh_pull_label);
            }
        }
        headerState = state;
    }

    private void setFooterState(int state) {
        // Same rules as setHeaderState, applied to the footer's arrow, progress bar and hint text.
        if (state == footerState) {
            return;
        }
        if (state == STATE_LOADING) {
            footerArrow.clearAnimation();
            footerArrow.setVisibility(View.INVISIBLE);
            footerProgress.setVisibility(View.VISIBLE);
            footerHint.setText(R.string.pull_to_refresh_footer_refreshing_label);
        } else {
            footerArrow.setVisibility(View.VISIBLE);
            footerProgress.setVisibility(View.GONE);
            if (state == STATE_READY) {
                footerArrow.startAnimation(flipAnimation);
                footerHint.setText(R.string.pull_to_refresh_footer_release_label);
            } else {
                if (footerState == STATE_READY) {
                    footerArrow.startAnimation(reverseAnimation);
                } else {
                    footerArrow.clearAnimation();
                }
                footerHint.setText(R.string.pull_to_refresh_footer_pull_label);
            }
        }
        footerState = state;
    }
}
