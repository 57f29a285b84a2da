/*
 * Shows three full-screen guide images in a ViewPager, with page dots and a skip link, and an
 * enter button on the last page. initData, initView and initListeners run in that order from
 * onContentViewSet, because the views are built from the image ids and the listeners need the
 * views. Either skip or enter marks the guide as shown and opens HomeActivity when a username is
 * already saved, or LoginActivity when it is not. The page listener switches the controls on the
 * last page and moves the highlighted dot to match the selected page.
 */
package com.js.student.platform.base.activity.login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.activity.work.HomeActivity;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页面
 */
public class GuideActivity extends BaseActivity {
    private ViewPager viewPager;
    private Button enterButton;
    private TextView skipView;
    private LinearLayout dotsLayout;
    private List<View> dotViews;
    /**
     * Must equal the number of guide images, because onDestroy reads that many pages from
     * guidePages.
     */
    private static final int PAGE_COUNT = 3;
    private int currentPage = 0;

    //资源ID
    private int[] guideImages;
    /**
     * One ImageView per entry in guideImages, in the same order; the pager adapter serves these
     * views directly as its pages.
     */
    private List<ImageView> guidePages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
    }

    @Override
    protected void onContentViewSet() {
        initData();
        initView();
        initListeners();
    }

    /**
     * 初始化数据
     */
    public void initData() {

        guideImages = new int[] { R.drawable.guide01, R.drawable.guide02, R.drawable.guide03 };
        guidePages = new ArrayList<ImageView>();
        dotViews = new ArrayList<View>();
    }

    public void initView() {
        for (int resId : guideImages) {
            ImageView imageView = new ImageView(this);
            float scalex = ScreenAdapter.getWidthScale();
            // Both sides scale by the width factor and are rounded to the nearest pixel by adding
            // 0.5 before truncating: with a scale of 1.2, 600 becomes 720.5, so 720, and 1067
            // becomes 1280.9, so 1280.
            imageView.setLayoutParams(new ViewGroup.LayoutParams((int) (600 * scalex + 0.5), (int) (1067 * scalex + 0.5)));

            imageView.setImageResource(resId);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            guidePages.add(imageView);
        }

        // The three dot views are listed in page order, so index i in dotViews is the dot for page
        // i.
        dotViews.add(findViewById(R.id.act_guide_v_dot1));
        dotViews.add(findViewById(R.id.act_guide_v_dot2));
        dotViews.add(findViewById(R.id.act_guide_v_dot3));

        ScreenAdapter.adaptViewTreeDefault((LinearLayout)findViewById(R.id.activity_guide_root));
        skipView = (TextView) findViewById(R.id.act_guide_tv_skip);
        viewPager = (ViewPager) findViewById(R.id.act_guide_viewpager);
        viewPager.setFocusable(true);
        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.addOnPageChangeListener(new PageChangeListener());

        enterButton = (Button) findViewById(R.id.act_guide_btn_enter);
        dotsLayout = (LinearLayout) findViewById(R.id.act_guide_ll_dots);

    }

    public void initListeners() {
        enterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishGuide();
            }
        });
        skipView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishGuide();
            }
        });

    }


    private void finishGuide() {
        // The guide is marked as shown before leaving, whichever button was used.
        dataService.setGuideShown(true);
        String userName = dataService.getUserName();
        // A saved, non-empty username goes straight to HomeActivity; a null or empty one goes to
        // LoginActivity, and the guide finishes in both cases.
        if (null != userName && !userName.isEmpty()) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }


    @Override
    public void onClick(View v) {

    }

    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(View container, int position, Object object) {

            ((ViewPager) container).removeView(guidePages.get(position));

        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(guidePages.get(position));
            // The page view is its own key object, which is why isViewFromObject compares by
            // identity.
            return guidePages.get(position);
        }

        @Override
        public int getCount() {
            return guidePages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // This runs on every scroll callback and checks the current item rather than the
            // scroll offset: on the last page the enter button appears while the skip link and
            // dots are hidden, and on any other page it is the reverse.
            if (viewPager.getCurrentItem() == (viewPager.getAdapter().getCount() - 1)) {
                enterButton.setVisibility(View.VISIBLE);
                skipView.setVisibility(View.INVISIBLE);
                dotsLayout.setVisibility(View.GONE);
            } else {
                enterButton.setVisibility(View.GONE);
                skipView.setVisibility(View.VISIBLE);
                dotsLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            // Exactly one dot gets the selected background, qid_01, and every other dot gets
            // qid_02; for example, selecting page 1 highlights the second dot.
            for (int i = 0; i < dotViews.size(); i++) {
                if (i == position) {
                    dotViews.get(position).setBackgroundResource(R.drawable.qid_01);
                } else {
                    dotViews.get(i).setBackgroundResource(R.drawable.qid_02);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < PAGE_COUNT; i++) {
            // Each guide image's drawable callback is cleared so the drawable no longer refers
            // back to its ImageView after the activity is destroyed.
            Drawable p = guidePages.get(i).getDrawable();
            if (p != null) {
                p.setCallback(null);
            }
        }
    }
}
