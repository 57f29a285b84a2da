/*
 * Robolectric tests that drive the app through a Device: recovering a forgotten password with the
 * security questions, changing the password from the settings, and saving new questions. Each test
 * starts from a fresh launch through loginScreen or me, then types into and taps views by id or
 * text. It checks the top activity, the text a step returns, and the password or questions held in
 * the server's store. loginScreen, logIn, me and offline are static and package-visible, so other
 * test classes in this package can call them. The private helpers use the device field, so a test
 * must assign it first.
 */
package com.js.student.platform;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.js.student.platform.base.activity.login.ForgetPwdQuestActivity;
import com.js.student.platform.base.activity.login.GetUserNameActivity;
import com.js.student.platform.base.activity.login.LoginActivity;
import com.js.student.platform.base.activity.login.ResetPwdActivity;
import com.js.student.platform.base.activity.personal.ChangePwdActivity;
import com.js.student.platform.base.activity.personal.QuestSettingActivity;
import com.js.student.platform.base.activity.work.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reset a forgotten password, change the password, set the security questions. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Rule
    public final KeptSeed kept = new KeptSeed("students", "account");

    /**
     * Assigned by each test, or by changePasswordScreen, before recoveryFor, askFor or
     * questionScreen run.
     */
    private Device device;

    /** The login screen of a fresh start. */
    static Device loginScreen() throws Exception {
        // The three steps after launch lead to the login screen, which logIn and the login-screen
        // assertions rely on.
        Device device = FreshProcess.launch();
        device.run("allow");
        device.run("wait");
        device.run("tap 跳过");
        return device;
    }

    static String logIn(Device device, String number, String password) throws Exception {
        device.run("type login_et_number " + number);
        device.run("type login_et_pass " + password);
        // Joins the output of the tap and of the wait, so a caller can check both a toast shown on
        // tapping and what the reply produced.
        return device.run("tap btn_login") + device.run("wait");
    }

    /** Logged in as the first seeded student, on the Me tab. */
    static Device me() throws Exception {
        Device device = loginScreen();
        // 13800000000 with 123456 is the seeded student. The change-password tests check that this
        // password is still stored after a refused change.
        String screen = logIn(device, "13800000000", "123456");
        // The screen text is passed as the failure message, so a failed login reports what was on
        // screen.
        assertTrue(screen, device.top() instanceof HomeActivity);
        device.run("tap home_tab_me");
        device.run("wait");
        return device;
    }

    static void offline() {
        Context app = RuntimeEnvironment.getApplication();
        // With the active network info cleared, ConnectivityManager reports no active network.
        // This must run before the screen that checks it opens, as
        // offlineShowsTheBannerAndSubmitStaysOff does by calling it before questionScreen.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The recovery questions shown for an account. */
    private String recoveryFor(String number) throws Exception {
        // Starts from the login screen. The forget-password link leads to the user-name step that
        // askFor fills in.
        device.run("tap login_tv_forgetpwd");
        return askFor(number);
    }

    private String askFor(String number) throws Exception {
        device.run("type act_get_username_et_username " + number);
        return device.run("tap act_get_username_btn_next") + device.run("wait");
    }

    @Test
    public void answersLetTheNewPasswordLogIn() throws Exception {
        device = loginScreen();
        // 13800000001 has two seeded questions and the password 654321. 13800000000 has none,
        // which blankNameAndAccountWithoutQuestionsStayOnTheFirstStep relies on.
        String screen = recoveryFor("13800000001");
        assertTrue(device.top() instanceof ForgetPwdQuestActivity);
        assertTrue(screen, screen.contains("你的小学叫什么名字？") && screen.contains("你最喜欢的动物是什么？"));

        // Only correct answers to both questions reach the reset step, as
        // blankOrWrongAnswerDoesNotReachTheReset shows.
        device.run("type item_forget_pwd_quest_text#0 实验小学");
        device.run("type item_forget_pwd_quest_text#1 熊猫");
        device.run("tap forget_pwd_quest_next");
        device.run("wait");
        assertTrue(device.top() instanceof ResetPwdActivity);
        device.run("type act_resetpwd_et_number abc123");
        device.run("type act_resetpwd_et_repwd abc123");
        screen = device.run("tap act_resetpwd_btn_ensure");
        screen += device.run("wait");

        assertTrue(screen, screen.contains("密码重置成功"));
        assertTrue(device.top() instanceof LoginActivity);
        // 654321 was the password before the reset. Logging in with it must now fail and leave
        // LoginActivity on top, while abc123 reaches HomeActivity.
        logIn(device, "13800000001", "654321");
        assertTrue(device.top() instanceof LoginActivity);
        logIn(device, "13800000001", "abc123");
        assertTrue(device.top() instanceof HomeActivity);
    }

    @Test
    public void blankNameAndAccountWithoutQuestionsStayOnTheFirstStep() throws Exception {
        device = loginScreen();
        device.run("tap login_tv_forgetpwd");

        // The blank-name check shows up in the tap's own output, before any wait. The seeded
        // account then gets the message that no questions are set, and the user-name step stays on
        // top.
        assertTrue(device.run("tap act_get_username_btn_next").contains("toast: 请输入用户名"));
        String screen = askFor("13800000000");
        assertTrue(screen, screen.contains("您未设置密保问题，无法找回密码！"));
        assertTrue(device.top() instanceof GetUserNameActivity);
    }

    @Test
    public void blankOrWrongAnswerDoesNotReachTheReset() throws Exception {
        device = loginScreen();
        recoveryFor("13800000001");
        device.run("type item_forget_pwd_quest_text#0 实验小学");

        // Only the first answer is filled, so the empty-answer toast comes straight from the tap.
        // The wrong second answer 老虎 is then sent and refused with a parameter error, leaving the
        // questions screen.
        assertTrue(device.run("tap forget_pwd_quest_next").contains("toast: 密保问题答案不能为空哟！"));
        device.run("type item_forget_pwd_quest_text#1 老虎");
        String screen = device.run("tap forget_pwd_quest_next") + device.run("wait");
        assertTrue(device.top() instanceof ForgetPwdQuestActivity);
        assertTrue(screen, screen.contains("请求参数错误"));
    }

    @Test
    public void confirmIsOffWhileAFieldIsEmptyAndDifferentPasswordsAreShown() throws Exception {
        device = loginScreen();
        recoveryFor("13800000001");
        device.run("type item_forget_pwd_quest_text#0 实验小学");
        device.run("type item_forget_pwd_quest_text#1 熊猫");
        device.run("tap forget_pwd_quest_next");
        device.run("wait");

        // The confirm button is not clickable while either field is empty, including after only
        // the first field is filled.
        assertFalse(device.top().findViewById(R.id.act_resetpwd_btn_ensure).isClickable());
        device.run("type act_resetpwd_et_number abc123");
        assertFalse(device.top().findViewById(R.id.act_resetpwd_btn_ensure).isClickable());
        device.run("type act_resetpwd_et_repwd abc124");
        // Different passwords are refused on tap. The stored password still being 654321 shows
        // that no reset took effect.
        String screen = device.run("tap act_resetpwd_btn_ensure");

        assertTrue(screen, screen.contains("密码输入不一致，请检查后重试!"));
        assertEquals("654321", device.server.store.student("13800000001").getString("password"));
    }

    private void changePasswordScreen() throws Exception {
        device = me();
        // Settings, then account, then change password. This works only after me() has opened the
        // Me tab.
        device.run("tap rl_personal_setting_bg");
        device.run("tap act_set_tv_account");
        device.run("tap act_set_account_rl_change");
    }

    @Test
    public void changedPasswordIsWhatTheNextLoginChecks() throws Exception {
        changePasswordScreen();
        device.run("type act_account_change_et_oldpwd 123456");
        device.run("type act_account_change_et_pwd 111111");
        device.run("type act_account_change_et_repwd 111111");
        String screen = device.run("tap act_account_change_btn_ensure");
        screen += device.run("wait");

        assertTrue(screen, screen.contains("toast: 密码修改成功"));
        // Two backs lead to the settings screen. Exit and the confirm dialog's yes end the session
        // and leave the login screen for logIn.
        device.run("back");
        device.run("back");
        device.run("tap act_set_tv_exit");
        device.run("tap dialog_self_yes");
        // The old password must now fail and the new one must reach HomeActivity.
        logIn(device, "13800000000", "123456");
        assertTrue(device.top() instanceof LoginActivity);
        logIn(device, "13800000000", "111111");
        assertTrue(device.top() instanceof HomeActivity);
    }

    @Test
    public void submitWaitsForAllFieldsAndChecksRepeatAndOldPassword() throws Exception {
        changePasswordScreen();
        // Kept as a View so isEnabled can be read again after each field is typed.
        View submit = device.top().findViewById(R.id.act_account_change_btn_ensure);
        device.run("type act_account_change_et_oldpwd 000000");
        device.run("type act_account_change_et_pwd 111111");
        // Enabled only once all three fields hold text, even when the repeat differs, as 111112
        // shows.
        assertFalse(submit.isEnabled());
        device.run("type act_account_change_et_repwd 111112");
        assertTrue(submit.isEnabled());

        // A mismatched repeat is caught on tap, and 确认 dismisses the message before the repeat is
        // corrected.
        assertTrue(device.run("tap act_account_change_btn_ensure").contains("新密码输入不一致，请检查后重试!"));
        device.run("tap 确认");
        device.run("type act_account_change_et_repwd 111111");
        // With matching new passwords, the wrong old password 000000 is sent and refused. The
        // screen stays on ChangePwdActivity and 123456 is still stored.
        String screen = device.run("tap act_account_change_btn_ensure") + device.run("wait");

        assertTrue(screen, screen.contains("原密码错误"));
        assertTrue(device.top() instanceof ChangePwdActivity);
        assertEquals("123456", device.server.store.student("13800000000").getString("password"));
    }

    /**
     * Needs a logged-in device on the Me tab, as me() leaves it.
     */
    private void questionScreen() throws Exception {
        device.run("tap rl_personal_setting_bg");
        device.run("tap act_set_tv_account");
        device.run("tap act_set_account_rl_encrypted");
        device.run("wait");
    }

    @Test
    public void savedQuestionsAreWhatTheNextRecoveryAsks() throws Exception {
        device = me();
        questionScreen();
        device.run("type item_forget_pwd_quest_text#0 李");
        device.run("type item_forget_pwd_quest_text#1 小狗");
        // The save reports success. The later recovery lists a teacher question and the animal
        // question, showing that the saved set is what the server now hands out.
        assertTrue((device.run("tap quest_setting_next") + device.run("wait")).contains("密保设置成功"));

        device.run("back");
        device.run("back");
        device.run("tap act_set_tv_exit");
        device.run("tap dialog_self_yes");
        // After logging out, the user-name step finds questions for 13800000000, which had none in
        // the seed.
        String screen = recoveryFor("13800000000");

        assertTrue(device.top() instanceof ForgetPwdQuestActivity);
        assertTrue(screen, screen.contains("你最喜欢的老师姓什么？") && screen.contains("你最喜欢的动物是什么？"));
    }

    @Test
    public void emptyAnswerIsNotSent() throws Exception {
        device = me();
        questionScreen();
        device.run("type item_forget_pwd_quest_text#1 小狗");

        assertTrue(device.run("tap quest_setting_next").contains("toast: 填写完整才能提交"));
        // Nothing was saved: the seeded security array of 13800000000 is still empty.
        assertEquals(0, device.server.store.seed.getJSONObject("account").getJSONObject("students")
                .getJSONObject("13800000000").getJSONArray("security").length());
    }

    @Test
    public void offlineShowsTheBannerAndSubmitStaysOff() throws Exception {
        device = me();
        // Cut before the question screen opens, so that screen already sees no network when it
        // starts.
        offline();
        questionScreen();

        // The not-connected banner is shown, and tapping submit leaves QuestSettingActivity on
        // top.
        assertTrue(device.top().findViewById(R.id.quest_setting_net_unconnect).isShown());
        device.run("tap quest_setting_next");
        assertTrue(device.top() instanceof QuestSettingActivity);
    }
}
