/*
 * Pages through spoken-practice units with one DoSpokenFragment per SpokenUnit. All fragments are
 * created up front in the constructor, and getItem returns them by index.
 */
package com.js.student.platform.base.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.js.student.platform.base.bean.SpokenUnit;
import com.js.student.platform.base.fragment.DoSpokenFragment;

import java.util.ArrayList;
import java.util.List;

public class ChapterPagerAdapter extends FragmentStatePagerAdapter {

    private String title;
    private List<SpokenUnit> chapters;
    private List<DoSpokenFragment> fragments;

    public ChapterPagerAdapter(FragmentManager fm, String chapterId, String studentId, List<SpokenUnit> chapters) {
        super(fm);
        this.chapters = chapters;

        fragments = new ArrayList<DoSpokenFragment>();

        // Each fragment gets the shared chapter and student ids plus its own index i and unit, so
        // page 0 holds chapters.get(0).
        for (int i = 0; i < chapters.size(); i++) {
        	DoSpokenFragment chapterFragment = DoSpokenFragment.newInstance(chapterId, studentId, i, chapters.get(i));
            fragments.add(chapterFragment);
        }
    }

    public List<DoSpokenFragment> getFragments() {
        return fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // Reads the size from chapters. Since fragments was built with one entry per chapter, the
        // two sizes agree.
        return chapters.size();
    }

}
