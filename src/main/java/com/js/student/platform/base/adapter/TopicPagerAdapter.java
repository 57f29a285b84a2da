/*
 * Supplies a pager with one question fragment per main topic of a parsed response. All fragments
 * are created up front in list order and returned by position.
 */
package com.js.student.platform.base.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.js.student.platform.base.fragment.QuestionFragment;
import com.js.student.platform.api.entity.MainTopicList;
import com.js.student.platform.api.response.TopicParsingResponse;
import com.js.student.platform.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 习题
 *
 */
public class TopicPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Public and mutable. The one-argument constructor leaves it empty, so getCount is 0 until
     * pages are added.
     */
    public List<QuestionFragment> pages = new ArrayList<QuestionFragment>();

    public TopicPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public TopicPagerAdapter(FragmentManager fm, TopicParsingResponse topicParsingResponse, boolean isNew) {
        super(fm);
        Logger.logInfo("mTopicParsingResponseInfo", "=====" + topicParsingResponse.toString());
        // Each fragment receives its index, the whole response and its own main topic entry.
        for (int i = 0; i < topicParsingResponse.getMainTopicList().size(); i++) {
            MainTopicList topicList = topicParsingResponse.getMainTopicList().get(i);
            pages.add(QuestionFragment.newInstance(i, topicParsingResponse, topicParsingResponse.getMainTopicList().get(i)));

        }
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Delegates unchanged to the state adapter, which removes the fragment and keeps its saved
        // state.
        super.destroyItem(container, position, object);
    }


}
