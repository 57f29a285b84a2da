/*
 * Hosts the main screen, where four tab bars switch between work, home, class and personal
 * fragments shown in one container and recolor all four tab icons and labels on each switch.
 * Fragments are created or shown through FragmentUtils.showOrCreateFragment with indexes 1 to 4,
 * and onClick looks them up again by tag before acting. Fragments reach back through two handlers:
 * redDotHandler toggles the red dot from a count, and fragmentHandler, given to the home fragment,
 * switches to the work tab, as onNewIntent does for one extra value. A first-launch guide
 * animation covers the screen until tapped, and Back must be pressed twice within 2 s to quit.
 */
package com.js.student.platform.base.activity.work;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.js.student.platform.R;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.fragment.ClassListFragment;
import com.js.student.platform.base.fragment.HomeFragment;
import com.js.student.platform.base.fragment.PersonalFragment;
import com.js.student.platform.base.fragment.WorkFragment;
import com.js.student.platform.base.utils.FragmentUtils;
import com.js.student.platform.base.utils.PermissionUtils;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.ScreenAdapter;

import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends BaseActivity {
    private ImageView meIcon;
    private ImageView classIcon;
    private ImageView homeIcon;
    private ImageView workIcon;
    protected PermissionUtils appState;

    private RelativeLayout meTab;
    private RelativeLayout classTab;
    private RelativeLayout homeTab;
    private RelativeLayout workTab;

    private TextView workText;
    private TextView meText;
    private TextView classText;
    private TextView homeText;

    private FrameLayout fragmentContainer;
    private WorkFragment workFragment;
    private ClassListFragment classFragment;
    private PersonalFragment personalFragment;
    private HomeFragment homeFragment;
    private FragmentManager fragmentManager;

    private ImageView guideImage;
    private AnimationDrawable guideAnimation;
    private LinearLayout guideBackground;
    private ImageView redDot;

    private static final int REQUEST_CODE = 100;
    /**
     * Static, and written both on the main thread and on the Timer thread that onBackPressed
     * starts.
     */
    private static Boolean exitPressed = false;
    /**
     * Message code that redDotHandler accepts but does not act on.
     */
    public static int UPDATE_NET_VIEW = 10000;
    /**
     * Message code for redDotHandler; arg1 carries a count, and any value above 0 shows the red
     * dot.
     */
    public static final int UPDATE_UI = 10009;
    private int currentTab;


    @Override
    public int getActivityId() {
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);



    }

    @Override
    protected void onContentViewSet() {
        // 自适应屏幕大小
        ScreenAdapter.adaptViewTreeDefault((RelativeLayout)findViewById(R.id.rl_home_background));

        workTab = (RelativeLayout) findViewById(R.id.home_tab_work);
        homeTab = (RelativeLayout) findViewById(R.id.home_tab_home);
        classTab = (RelativeLayout) findViewById(R.id.home_tab_class);
        meTab = (RelativeLayout) findViewById(R.id.home_tab_me);
        workText = (TextView) findViewById(R.id.home_tab_tv_work);
        homeText = (TextView) findViewById(R.id.home_tab_tv_home);
        classText = (TextView) findViewById(R.id.home_tab_tv_class);
        meText = (TextView) findViewById(R.id.home_tab_tv_me);
        workIcon = (ImageView) findViewById(R.id.home_tab_img_work);
        homeIcon = (ImageView) findViewById(R.id.home_tab_img_home);
        classIcon = (ImageView) findViewById(R.id.home_tab_img_class);
        meIcon = (ImageView) findViewById(R.id.home_tab_img_me);
        redDot=(ImageView)findViewById(R.id.act_home_red_pot);
        guideImage = (ImageView) findViewById(R.id.iv_act_home_guide);
        guideBackground = (LinearLayout)findViewById(R.id.ll_home_guide_bg);

        workTab.setOnClickListener(this);
        homeTab.setOnClickListener(this);
        classTab.setOnClickListener(this);
        meTab.setOnClickListener(this);
        guideImage.setOnClickListener(this);

        // The guide animation plays until the user taps it once; the tap is stored through
        // dataService.setGuideShown, so it is not shown again.
        if(!dataService.isGuideShown()){
            guideImage.setVisibility(View.VISIBLE);
            guideBackground.setVisibility(View.VISIBLE);
            guideAnimation = (AnimationDrawable) guideImage.getBackground();
            guideAnimation.start();
        }else{
            guideImage.setVisibility(View.GONE);
            guideBackground.setVisibility(View.GONE);
        }

        fragmentManager = getSupportFragmentManager();
        // Home (index 2) is the tab shown first; it gets fragmentHandler, and any message sent to
        // that handler switches to the work tab.
        homeFragment = (HomeFragment) FragmentUtils.showOrCreateFragment(fragmentManager, homeFragment, 2, R.id.home_fragments);
        homeFragment.setHandler(fragmentHandler);

    }

    @Override
    public void onClick(View v) {
        // Fields are refreshed from the fragment manager by tag on every click; any of them is
        // null if that tab has not been created, and it is passed to hideFragment as it is.
        workFragment = (WorkFragment) fragmentManager.findFragmentByTag("work");
        homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("home");
        classFragment = (ClassListFragment) fragmentManager.findFragmentByTag("class");
        personalFragment = (PersonalFragment) fragmentManager.findFragmentByTag("person");

        switch (v.getId()) {
            case R.id.iv_act_home_guide:
                dataService.setGuideShown(true);
                guideImage.setVisibility(View.GONE);
                guideBackground.setVisibility(View.GONE);
                // The animation is handed to CommonUtils.recycleAnimation once the overlay is
                // hidden.
                CommonUtils.recycleAnimation(guideAnimation);
                break;
            case R.id.home_tab_home:
                FragmentUtils.hideFragment(fragmentManager, workFragment);
                // Home is shown through the same helper, and the other three are hidden so only
                // one fragment stays visible.
                FragmentUtils.showOrCreateFragment(fragmentManager,homeFragment,2,R.id.home_fragments);
                FragmentUtils.hideFragment(fragmentManager, personalFragment);
                FragmentUtils.hideFragment(fragmentManager, classFragment);

                //界面控件的主题颜色
                workIcon.setBackgroundResource(R.drawable.home_work_not_selected);
                // The selected tab gets its selected icon and color_0dc5c5; the other three get
                // their not-selected icons and tab_gray.
                workText.setTextColor(ContextCompat.getColor(this,R.color.tab_gray));
                homeIcon.setBackgroundResource(R.drawable.home_home_select);
                homeText.setTextColor(ContextCompat.getColor(this,R.color.color_0dc5c5));
                classIcon.setBackgroundResource(R.drawable.home_clazz_not_selected);
                classText.setTextColor(ContextCompat.getColor(this,R.color.tab_gray));
                meIcon.setBackgroundResource(R.drawable.home_me_not_selected);
                meText.setTextColor(ContextCompat.getColor(this,R.color.tab_gray));
                break;
            case R.id.home_tab_work:
                // Work tab selection lives in showWorkTab, so onNewIntent and fragmentHandler
                // reuse the same steps.
                showWorkTab();
                break;
            case R.id.home_tab_class:
                FragmentUtils.hideFragment(fragmentManager,workFragment);
                classFragment = (ClassListFragment) FragmentUtils.showOrCreateFragment(fragmentManager,classFragment,3,R.id.home_fragments);
                FragmentUtils.hideFragment(fragmentManager,personalFragment);
                FragmentUtils.hideFragment(fragmentManager,homeFragment);

                workIcon.setBackgroundResource(R.drawable.home_work_not_selected);
                workText.setTextColor(ContextCompat.getColor(this,R.color.tab_gray));

                homeIcon.setBackgroundResource(R.drawable.home_home_not_select);
                homeText.setTextColor(ContextCompat.getColor(this, R.color.tab_gray));

                classIcon.setBackgroundResource(R.drawable.home_clazz_selected);
                classText.setTextColor(ContextCompat.getColor(this, R.color.color_0dc5c5));

                meIcon.setBackgroundResource(R.drawable.home_me_not_selected);
                meText.setTextColor(ContextCompat.getColor(this, R.color.tab_gray));
                break;
            case R.id.home_tab_me:
                FragmentUtils.hideFragment(fragmentManager, workFragment);
                FragmentUtils.hideFragment(fragmentManager, classFragment);
                personalFragment = (PersonalFragment) FragmentUtils.showOrCreateFragment(fragmentManager,personalFragment,4,R.id.home_fragments);
                // The personal fragment gets redDotHandler so it can drive the red dot through
                // UPDATE_UI messages.
                personalFragment.setHandler(redDotHandler);
                FragmentUtils.hideFragment(fragmentManager,homeFragment);

                workIcon.setBackgroundResource(R.drawable.home_work_not_selected);
                workText.setTextColor(ContextCompat.getColor(this, R.color.tab_gray));
                homeIcon.setBackgroundResource(R.drawable.home_home_not_select);
                homeText.setTextColor(ContextCompat.getColor(this, R.color.tab_gray));
                classIcon.setBackgroundResource(R.drawable.home_clazz_not_selected);
                classText.setTextColor(ContextCompat.getColor(this, R.color.tab_gray));
                meIcon.setBackgroundResource(R.drawable.home_me_selected);
                meText.setTextColor(ContextCompat.getColor(this, R.color.color_0dc5c5));
                break;
        }

    }
    @Override
    public void onBackPressed() {
        // Exit needs two presses within 2 s: the first shows a hint, and the second finishes this
        // page and every page in the application list.
        if (!exitPressed) {
            exitPressed = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            final Timer timer = new Timer();
            // The reset runs once on the Timer thread, and cancel then ends that thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    exitPressed = false;
                    timer.cancel();
                }
            }, 2000L);
        } else {
            finish();
            application.finishAll();
        }
    }

    /**
     * Hides the other three before showing work (index 1), and hands redDotHandler to the work
     * fragment each time it is shown, so it can update the red dot.
     */
    private void showWorkTab() {
        FragmentUtils.hideFragment(fragmentManager, classFragment);
        FragmentUtils.hideFragment(fragmentManager, personalFragment);
        FragmentUtils.hideFragment(fragmentManager, homeFragment);
        workFragment = (WorkFragment) FragmentUtils.showOrCreateFragment(fragmentManager, workFragment, 1, R.id.home_fragments);
        workFragment.setParentHandler(redDotHandler);

        workIcon.setBackgroundResource(R.drawable.home_work_selected);
        workText.setTextColor(ContextCompat.getColor(this, R.color.color_0dc5c5));

        homeIcon.setBackgroundResource(R.drawable.home_home_not_select);
        homeText.setTextColor(ContextCompat.getColor(this, R.color.tab_gray));

        classIcon.setBackgroundResource(R.drawable.home_clazz_not_selected);
        classText.setTextColor(ContextCompat.getColor(this, R.color.tab_gray));

        meIcon.setBackgroundResource(R.drawable.home_me_not_selected);
        meText.setTextColor(ContextCompat.getColor(this, R.color.tab_gray));
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.logInfo("HomeActivity","---->onNewIntent");

        // Only the value 1222 of show_work_fr switches tabs, and only if the work fragment was
        // already created in this instance; otherwise the intent changes nothing.
        int showWorkFr = -1;
        if (intent.hasExtra("show_work_fr")) {
            showWorkFr = intent.getIntExtra("show_work_fr", -1);
            if(showWorkFr == 1222 && workFragment !=null ){
                showWorkTab();
            }
        }
    }

    /**
     * 处理红点
     */
    Handler redDotHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // UPDATE_NET_VIEW is accepted and ignored. Returning false lets Handler.handleMessage
            // run afterwards, which does nothing for a Handler built from a Callback.
            if (msg.what == UPDATE_NET_VIEW) {

            } else if (msg.what == UPDATE_UI) {
                if (msg.arg1 > 0) {
                    redDot.setVisibility(View.VISIBLE);
                } else {
                    redDot.setVisibility(View.GONE);
                }
            }
            return false;
        }
    });

    Handler fragmentHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Any message switches to the work tab, whatever its what value.
            showWorkTab();
            return false;
        }
    });

}
