/*
 * A PagerAdapter over a list of prebuilt page views, where the page count is the size of pageViews
 * and each view also serves as its own page key. Null lists passed to the constructor become empty
 * lists. instantiateItem detaches a page from any earlier parent before adding it to the
 * container, and destroyItem removes the view for that position.
 */
package com.js.student.platform.base.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.js.student.platform.api.entity.WordListInfo;

import java.util.ArrayList;

public class ViewPagerAdapter2 extends PagerAdapter {

	private ArrayList<WordListInfo> pageItems;
	private ArrayList<View> pageViews;

	@SuppressWarnings("unused")
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public ViewPagerAdapter2(ArrayList<View> pageViews, ArrayList<WordListInfo> pageItems) {
		this.pageViews = pageViews;
		this.pageItems = pageItems;

		if (pageViews == null) {
			this.pageViews = new ArrayList<View>();
		}
		if (pageItems == null) {
			this.pageItems = new ArrayList<WordListInfo>();
		}
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the key, so an identity check is enough to
		// match a page to its view.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// This removes the view stored at the position, which is the same object as the key
		// returned by instantiateItem.
		container.removeView(pageViews.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = pageViews.get(position);
		ViewGroup v2 = (ViewGroup)v.getParent();
		// detach the page from its old parent before adding it again
		if(v2 != null){
			   // This removes every child of the old parent, not only v. Without the detach,
			   // addView would throw IllegalStateException because the view would still have a
			   // parent.
			   v2.removeAllViews();
		}
		container.addView(v);
		return v;
	}

}
