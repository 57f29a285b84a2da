/*
 * Gives an ExpandableListView the same pull-to-refresh and pull-to-load-more behaviour as
 * PullListView, through a PullLoadHelper that every constructor creates in init. The helper owns
 * the header, footer and drag state. This class forwards the enable switches, the stop calls and
 * each touch event to it, and turns the helper's Callback into calls on whichever
 * XListViewListener is set at that moment. Each onRefresh or onLoadMore must be answered with
 * stopRefresh or stopLoadMore before another pull of that kind is accepted.
 */
package com.js.student.platform.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * 支持下拉刷新、上拉加载更多的ExpandableListView，下拉/上拉的表现与PullListView相同
 */
public class XListView extends ExpandableListView {

    private PullLoadHelper pullHelper;
    private XListViewListener listViewListener;

    public XListView(Context context) {
        super(context);
        init();
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public XListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Header and footer are added here, before any adapter is set.
        pullHelper = new PullLoadHelper(this, new PullLoadHelper.Callback() {
            @Override
            public void refresh() {
                // A missing listener drops the request, while the helper stays in its refreshing
                // state until stopRefresh.
                if (listViewListener != null) {
                    listViewListener.onRefresh();
                }
            }

            @Override
            public void loadMore() {
                if (listViewListener != null) {
                    listViewListener.onLoadMore();
                }
            }
        });
    }

    /**
     * 是否允许上拉加载更多，不允许时隐藏尾部
     */
    public void setPullLoadEnable(boolean enable) {
        pullHelper.setPullLoadEnable(enable);
    }

    /**
     * 是否允许下拉刷新
     */
    public void setPullRefreshEnable(boolean enable) {
        pullHelper.setPullRefreshEnable(enable);
    }

    /**
     * 设置刷新和加载更多的监听
     */
    public void setXListViewListener(XListViewListener listener) {
        this.listViewListener = listener;
    }

    /**
     * 停止刷新，收起头部
     */
    public void stopRefresh() {
        pullHelper.stopRefresh();
    }

    /**
     * 停止加载更多
     */
    public void stopLoadMore() {
        pullHelper.stopLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Tracking the drag happens before super handles scrolling and group clicks, and super's
        // result is what gets returned.
        pullHelper.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    /**
     * 刷新和加载更多的回调，都在主线程调用。
     */
    public interface XListViewListener {
        /**
         * 下拉刷新：下拉超过头部高度后松开时调用
         */
        void onRefresh();

        /**
         * 加载更多：上拉超过一定距离后松开、或点击尾部时调用
         */
        void onLoadMore();
    }
}
