/*
 * Forwards a launch that carries a child id and a target-page code, but only after checking that
 * the id matches the stored server uuid. With no stored uuid it goes to LoginActivity. With a
 * match, FAMILY_TO_PAGE picks the target: DoEnglishChooseModeActivity, with the exercise, book,
 * unit and page-from extras copied across, or EnglishStartActivity. With a mismatch a dialog that
 * cannot be cancelled offers HomeActivity or reLogin, which clears the stored login and opens
 * LoginActivity.
 */
package com.js.student.platform.base.activity.english;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.js.student.platform.R;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.activity.login.LoginActivity;
import com.js.student.platform.base.activity.work.HomeActivity;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.PushSettings;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.Timer;
import java.util.TimerTask;

public class PageFromFamilyStartActivity extends BaseActivity{
    private AlertDialog selfDefineDialog;
    private RelativeLayout rootLayout;
    private static Boolean backPressedOnce = false;
    /**
     * Child id taken from the launching intent and compared with the logged-in uuid.
     */
    private String familyChildId;
    /**
     * Target-page code from the intent; 0 when the extra is absent.
     */
    private int familyToPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_from_family_start);

        // The stored uuid stands for the logged-in user; blank or null means nobody is logged in.
        String childId = dataService.getServerUuid();
        if(CommonUtils.isBlankOrNull(childId)){
            Intent loginIntent = new Intent(PageFromFamilyStartActivity.this, LoginActivity.class);
            baseStartActivity(loginIntent);
            // Finished so that backing out of login does not land on this empty screen.
            finish();
        }else{
            Intent intent = getIntent();
            familyChildId = intent.getStringExtra(AppConstants.FAMILY_CHILD_ID);
            if(CommonUtils.isEqualSafe(childId,familyChildId)){
                // If the code matches neither FAMILY_TO_PAGE_ONE nor FAMILY_TO_PAGE_TWO, nothing
                // is started and this screen stays open.
                familyToPage = intent.getIntExtra(AppConstants.FAMILY_TO_PAGE,0);
                if(familyToPage == AppConstants.FAMILY_TO_PAGE_ONE){
                    String exerciseId = intent.getStringExtra(AppConstants.WORK_EXERCISE_ID);
                    String bookId=intent.getStringExtra(AppConstants.WORK_BOOK_ID);
                    String unitId=intent.getStringExtra(AppConstants.WORK_UNIT_ID);
                    // Defaults to 0 when the sender did not include a page-from value.
                    int pageFrom = intent.getIntExtra(AppConstants.WORK_PAGE_FROM, 0);
                    Intent toChooseModeIntent = new Intent(PageFromFamilyStartActivity.this, DoEnglishChooseModeActivity.class);
                    toChooseModeIntent.putExtra(AppConstants.WORK_EXERCISE_ID,exerciseId);
                    toChooseModeIntent.putExtra(AppConstants.WORK_BOOK_ID,bookId);
                    toChooseModeIntent.putExtra(AppConstants.WORK_UNIT_ID,unitId);
                    toChooseModeIntent.putExtra(AppConstants.WORK_PAGE_FROM, pageFrom);
                    baseStartActivity(toChooseModeIntent);
                    // Finished after forwarding, so leaving the exercise does not come back here.
                    // The FAMILY_TO_PAGE_TWO branch below does not finish.
                    finish();
                }else if(familyToPage == AppConstants.FAMILY_TO_PAGE_TWO){//英语
                    Intent newIntent = new Intent(PageFromFamilyStartActivity.this,EnglishStartActivity.class);
                    // PARENT_PAGE_FROM is set to 1 for the English start screen; no book or
                    // exercise extras are passed on this branch.
                    newIntent.putExtra(AppConstants.PARENT_PAGE_FROM,1);
                    baseStartActivity(newIntent);
                }
            }else{
                AlertDialog.Builder selfDefineBuilder = new AlertDialog.Builder(PageFromFamilyStartActivity.this);
                View selfDefineView = View.inflate(PageFromFamilyStartActivity.this, R.layout.dialog_self_define,null);
                selfDefineDialog = selfDefineBuilder.create();
                // Zero spacing lets the custom dialog_self_define layout fill the dialog window.
                selfDefineDialog.setView(selfDefineView,0,0,0,0);
                // Not cancellable, so back or an outside tap cannot close it; the user must pick
                // one of the two buttons.
                selfDefineDialog.setCancelable(false);
                final LinearLayout ll_dialog = (LinearLayout) selfDefineView.findViewById(R.id.dialog_self_ll_dialog);
                // Scaled separately because the dialog view is not part of the activity's root
                // layout.
                ScreenAdapter.adaptViewTreeDefault(ll_dialog);

                TextView tv_title = (TextView) selfDefineView.findViewById(R.id.dialog_self_title);
                tv_title.setText("提示");
                TextView tv_msg = (TextView) selfDefineView.findViewById(R.id.dialog_self_msg);
                tv_msg.setText("登录帐号不一致，是否切换登录帐号？");
                Button cancelBt = (Button) selfDefineView.findViewById(R.id.dialog_self_cancel);
                Button yesBt = (Button) selfDefineView.findViewById(R.id.dialog_self_yes);
                yesBt.setText("切换");

                cancelBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissed before finishing so the dialog window is not left attached to
                        // a destroyed activity.
                        selfDefineDialog.dismiss();
                        //这里进入首页
                        Intent intent = new Intent(PageFromFamilyStartActivity.this,HomeActivity.class);
                        baseStartActivity(intent);
                        finish();
                    }
                });

                yesBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selfDefineDialog.dismiss();
                        //切换重新登录
                        reLogin();
                    }
                });
                selfDefineDialog.show();
            }
        }
    }

    @Override
    protected void onContentViewSet() {
        // Scales the root layout's view tree for the current screen size.
        rootLayout = (RelativeLayout) findViewById(R.id.rl_act_page_from_family_start_root);
        ScreenAdapter.adaptViewTreeDefault(rootLayout);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. The first press sets the flag and a timer clears it
        // after 2 s. A second press before then finishes every activity through the
        // application. The flag is static, so all instances share it.
        if (!backPressedOnce) {
            backPressedOnce = true;
            Toast.makeText(PageFromFamilyStartActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            // TimerTask runs on the Timer's own background thread, so the flag is written from
            // that thread.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    backPressedOnce = false;
                    // A one-shot schedule; cancelling ends the Timer thread after its single run.
                    timer.cancel();
                }
            }, 2000);
        } else {
            PageFromFamilyStartActivity.this.finish();
            // Finishes every activity through the application object, not just this one.
            application.finishAll();
        }
    }


    /**
     * 切换帐号重新登录
     */
    private void reLogin() {
        // Clears the saved credentials, token and uuid so the user must sign in again.
        dataService.setUserName("");
        dataService.setPassword("");
        dataService.setServerToken("");
        dataService.setUserName("");
        dataService.setServerUuid("");
        // -1 leaves no user type selected.
        dataService.setUserType(-1);
        // Sound, vibration and push are all switched back on for whoever logs in next.
        PushSettings.setSoundEnabled(PageFromFamilyStartActivity.this, true);
        PushSettings.setShakeEnabled(PageFromFamilyStartActivity.this, true);
        PushSettings.setPushEnabled(PageFromFamilyStartActivity.this, true);
        Intent intent = new Intent(PageFromFamilyStartActivity.this, LoginActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing LoginActivity in the task and removes the
        // activities above it, instead of stacking a new login screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Calls startActivity directly, not baseStartActivity as the other branches do.
        startActivity(intent);
        finish();
    }

}
