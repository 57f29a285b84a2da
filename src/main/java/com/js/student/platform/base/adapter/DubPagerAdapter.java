/*
 * Serves a fragment list built by the caller to a ViewPager, where page n is the list's element n.
 */
package com.js.student.platform.base.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class DubPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Fragment> fragments;

	public DubPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		// Only a reference to the list is kept, so after changing it the caller must call
		// notifyDataSetChanged.
		this.fragments = fragments;
	}

	// 指定位置的页面
	@Override
	public Fragment getItem(int pos) {

		return fragments.get(pos);
	}

	// 页面数量
	@Override
	public int getCount() {
		return fragments.size();
	}

}
