/*
 * Builds one QuestionFragment2 page for each entry in the parsed topic response's main topic list,
 * and hands them to a ViewPager in list order. Every page is created in the constructor, so the
 * page count is fixed once the adapter exists.
 */
package com.js.student.platform.base.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.js.student.platform.api.entity.MenuInfo;
import com.js.student.platform.api.response.TopicParsingResponse;
import com.js.student.platform.base.fragment.QuestionFragment2;

import java.util.ArrayList;
import java.util.List;

public class AnswerPagerAdapter extends FragmentStatePagerAdapter {

    private List<QuestionFragment2> fragments = new ArrayList<QuestionFragment2>();

    /**
     * With this constructor the page list stays empty and getCount returns 0.
     */
    public AnswerPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public AnswerPagerAdapter(FragmentManager fm,
            TopicParsingResponse categoryInfo, boolean isSubject,
            ArrayList<MenuInfo> menu) {
        super(fm);
        for (int i = 0; i < categoryInfo.getMainTopicList().size(); i++) {
            categoryInfo.getMainTopicList().get(i);
            // Each page receives its index i along with the whole response and the menu. Three
            // main topics yield pages for indices 0, 1 and 2.
            fragments.add(QuestionFragment2.newInstance(i, categoryInfo,
                    menu));
        }

    }

    // 指定位置的页面
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    // 页面数量
    @Override
    public int getCount() {
        return fragments.size();
    }
}
