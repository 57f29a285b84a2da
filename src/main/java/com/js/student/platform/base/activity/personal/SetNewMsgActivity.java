/*
 * Settings screen for new-message alerts, with three toggles for push, vibration and sound, stored
 * through PushSettings. onContentViewSet binds the views, attaches the listeners and then restores
 * each toggle from PushSettings. Every toggle change goes through onCheckedChanged, which writes
 * the new state back. Turning push on also shows the sound and vibration rows and forces both
 * settings on. Turning it off hides those rows and leaves the stored sound and vibration values
 * untouched.
 */
package com.js.student.platform.base.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.js.student.platform.R;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.utils.PushSettings;
import com.js.student.platform.util.ScreenAdapter;

/**
 * 类描述：新消息提醒
 */
public class SetNewMsgActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private ImageView backImage;
    private TextView titleText;
    private ToggleButton newMsgToggle;
    private ToggleButton shakeToggle;
    private ToggleButton soundToggle;
    private RelativeLayout soundLayout;
    private RelativeLayout shakeLayout;
    private RelativeLayout rootLayout;

    /**
     * 新消息提醒页面，在这里管理着新消息的声音，震动提醒功能
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_new_msg);
    }

    /**
     * 初始化
     */
    @Override
    protected void onContentViewSet() {
        //获取根布局容器
        rootLayout = (RelativeLayout) findViewById(R.id.act_set_newmsg_ll_root);
        ScreenAdapter.adaptViewTreeDefault(rootLayout);
        titleText = (TextView) findViewById(R.id.include_title_title);
        backImage = (ImageView) findViewById(R.id.include_title_back);
        newMsgToggle = (ToggleButton) findViewById(R.id.act_set_newmsg_swt_newmsg);
        shakeToggle = (ToggleButton) findViewById(R.id.act_set_newmsg_swt_shake);
        soundToggle = (ToggleButton) findViewById(R.id.act_set_newmsg_swt_sound);
        soundLayout = (RelativeLayout) findViewById(R.id.act_set_newmsg_rl_sound);
        shakeLayout = (RelativeLayout) findViewById(R.id.act_set_newmsg_rl_shake);
        // Listeners are attached before initData, so any setChecked there that changes a toggle's
        // state also calls onCheckedChanged. The "new message" toggle starts checked in the
        // layout: restoring it as on calls nothing, so the saved sound and shake stay as they are,
        // and restoring it as off runs setNewMsgEnabled(false), which hides their rows.
        setListeners();
        initData();
    }

    private void setListeners() {
        backImage.setOnClickListener(this);
        newMsgToggle.setOnCheckedChangeListener(this);
        shakeToggle.setOnCheckedChangeListener(this);
        soundToggle.setOnCheckedChangeListener(this);
    }

    private void initData() {
        // Push is restored first, so if it is off its rows are already hidden by the time the
        // other two toggles are set. Restoring shake and sound may call the listener, which only
        // writes the value just read back to PushSettings.
        newMsgToggle.setChecked(PushSettings.isPushAllowed(this));
        shakeToggle.setChecked(PushSettings.isShakeEnabled(this));
        soundToggle.setChecked(PushSettings.isSoundEnabled(this));
        // The title is set here in code rather than read from the layout.
        titleText.setText("新消息提醒");
    }

    /**
     * 自定义点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_back:
                finish();
                break;

        }

    }

    /**
     * 自定义三个按钮的监听事件
     * @param buttonView
     * @param isChecked
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The three toggles are told apart by view id; any other id is ignored.
        switch (buttonView.getId()) {
            case R.id.act_set_newmsg_swt_newmsg:
                setNewMsgEnabled(isChecked);
                break;
            case R.id.act_set_newmsg_swt_shake:
                setShakeEnabled(isChecked);
                break;
            case R.id.act_set_newmsg_swt_sound:
                setSoundEnabled(isChecked);
                break;
        }
    }

    /**
     * Both branches write isEnabled straight to PushSettings, so the stored sound flag always
     * matches the toggle.
     */
    private void setSoundEnabled(boolean isEnabled) {
        if (isEnabled) {
            PushSettings.setSoundEnabled(this, true);
        } else {
            PushSettings.setSoundEnabled(this, false);
        }
    }

    /**
     * Same pattern as setSoundEnabled, for the vibration flag.
     */
    private void setShakeEnabled(boolean isEnabled) {
        if (isEnabled) {
            PushSettings.setShakeEnabled(this, true);
        } else {
            PushSettings.setShakeEnabled(this, false);
        }
    }

    /**
     * Only called from onCheckedChanged with a primitive boolean, so the Boolean is never null
     * when unboxed here.
     */
    private void setNewMsgEnabled(Boolean isEnabled) {
        if (isEnabled) {
            shakeLayout.setVisibility(View.VISIBLE);
            soundLayout.setVisibility(View.VISIBLE);
            PushSettings.setPushEnabled(this, true);
            // Turning push on resets sound and vibration to on, whatever they were before.
            PushSettings.setSoundEnabled(this, true);
            PushSettings.setShakeEnabled(this, true);
            // When a toggle's state actually changes, setChecked calls onCheckedChanged again,
            // which writes the same true value a second time.
            soundToggle.setChecked(PushSettings.isSoundEnabled(this));
            shakeToggle.setChecked(PushSettings.isShakeEnabled(this));
        } else {
            shakeLayout.setVisibility(View.GONE);
            soundLayout.setVisibility(View.GONE);
            // Only the push flag is cleared; the sound and vibration values stay stored for when
            // push is turned on again.
            PushSettings.setPushEnabled(this, false);
        }
    }
}
