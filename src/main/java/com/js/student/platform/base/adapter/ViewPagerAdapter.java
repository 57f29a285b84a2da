/*
 * Feeds a ViewPager with one page per word. instantiateItem adds no view and returns the container
 * itself as the page key, and destroyItem does nothing.
 */
package com.js.student.platform.base.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.js.student.platform.api.entity.WordListInfo;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

    private Context context;

    private ArrayList<WordListInfo> words;

    public ViewPagerAdapter(Context context, ArrayList<WordListInfo> words) {
        this.context = context;
        this.words = words;
        if (words == null) {
            ArrayList<String> list = new ArrayList<String>();

        }
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Uses identity, so it matches only the object returned by instantiateItem, which is the
        // container.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public Object instantiateItem(ViewGroup container ,final int position) {
        return container;
    }

}
