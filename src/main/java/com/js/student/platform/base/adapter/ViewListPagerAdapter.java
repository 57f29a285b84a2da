/*
 * Pages through a fixed list of prebuilt Views, with each View serving as its own page key.
 */
package com.js.student.platform.base.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 
 * <页面适配器>
 * 
 */
public class ViewListPagerAdapter extends PagerAdapter {
	private ArrayList<View> pageViews;

	public ViewListPagerAdapter(ArrayList<View> pageViews) {
		this.pageViews = pageViews;
		if (this.pageViews == null) {
			this.pageViews = new ArrayList<View>();
		}
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view found at that list position rather than the object passed in; the two
		// match while the list is unchanged.
		View view = pageViews.get(position);
		container.removeView(view);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = pageViews.get(position);
		// A View can have only one parent, so any old parent is emptied first; removeAllViews also
		// drops that parent's other children.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null)
			parent.removeAllViews();
		container.addView(view);
		return view;
	}

}
