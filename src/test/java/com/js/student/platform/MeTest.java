/*
 * Checks the Me tab and the screens behind it, starting from AccountTest.me or a fresh login, then
 * reads view text, toasts, the top activity and the server's account data. The KeptSeed rule
 * copies the server's students and account parts before each test and writes them back after it,
 * because tests here change the name, phone, avatar, feedback, score and parent bindings stored
 * there. text reads a TextView on the top activity and data reads one student's record under
 * account.students, so what the app sent can be checked on the server.
 */
package com.js.student.platform;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.js.student.platform.base.activity.login.LoginActivity;
import com.js.student.platform.base.activity.personal.PersonSettingActivity;
import com.js.student.platform.base.activity.personal.SetAboutActivity;
import com.js.student.platform.base.activity.personal.SetAboutWebViewActivity;
import com.js.student.platform.base.storage.impl.PreferenceConfig;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import device.Device;

import static com.js.student.platform.AccountTest.me;
import static com.js.student.platform.AccountTest.offline;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab: log out, profile and avatar, score, parents, about, feedback. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    @Rule
    public final KeptSeed kept = new KeptSeed("students", "account");

    private Device device;

    /**
     * Looks up the id on whichever activity is on top, so the test must be on the screen that
     * holds that view.
     */
    private String text(int id) {
        return ((TextView) device.top().findViewById(id)).getText().toString();
    }

    /**
     * Read fresh on each call, because KeptSeed puts new objects into the seed after every test.
     */
    private JSONObject data(String number) throws Exception {
        return device.server.store.seed.getJSONObject("account").getJSONObject("students").getJSONObject(number);
    }

    @Test
    public void logoutClosesHomeAndForgetsTheSession() throws Exception {
        // Home is kept so the test can check afterwards that logout also finishes it, not only
        // opens login.
        device = me();
        Activity home = device.top();
        device.run("tap rl_personal_setting_bg");

        String screen = device.run("tap act_set_tv_exit");
        assertTrue(screen, screen.contains("退出登录后无法查看学生作业及分析报告，是否退出？"));
        device.run("tap dialog_self_yes");

        assertTrue(device.top() instanceof LoginActivity);
        assertTrue(home.isFinishing());
        // Logout leaves both uuids as empty strings, read here through home's context.
        assertEquals("", PreferenceConfig.getInstance(home).getUuid());
        assertEquals("", PreferenceConfig.getInstance(home).getServerUuid());
    }

    @Test
    public void cancelKeepsTheSession() throws Exception {
        device = me();
        // The uuid before cancelling is the reference: cancel must close only the dialog and leave
        // the uuid unchanged.
        String uuid = PreferenceConfig.getInstance(device.top()).getUuid();
        device.run("tap rl_personal_setting_bg");
        device.run("tap act_set_tv_exit");

        device.run("tap dialog_self_cancel");

        assertTrue(device.top() instanceof PersonSettingActivity);
        assertEquals(uuid, PreferenceConfig.getInstance(device.top()).getUuid());
    }

    @Test
    public void newAvatarNameAndPhoneShowOnTheNextRead() throws Exception {
        device = me();
        assertEquals("王小明", text(R.id.tv_personal_name));
        // A 4 by 4 PNG in a temp file gives pick a real image. Its bytes are compared later with
        // what the server stored.
        File picture = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        device.run("tap iv_personal_edit");
        device.run("tap act_person_basicmsg_btn_avatar");
        // The outputs of pick and wait are joined, so the success toast is found whichever command
        // printed it.
        String screen = device.run("pick " + picture.getPath()) + device.run("wait");
        assertTrue(screen, screen.contains("头像修改成功"));
        device.run("type act_person_basicmsg_et_name 王小亮");
        device.run("type act_person_basicmsg_et_phone 13911112222");
        device.run("tap act_person_basicmsg_btn_save");
        device.run("wait");

        // The name on the Me tab is checked after leaving the edit screen and waiting, so it must
        // come from the saved profile.
        device.run("back");
        device.run("wait");
        assertEquals("王小亮", text(R.id.tv_personal_name));
        device.run("tap iv_personal_header");
        assertEquals("13911112222", text(R.id.act_person_basicmsg_et_phone));
        String avatar = data("13800000000").getString("avatar");
        // The seed's avatar field names the upload, and the stored bytes must match the picked
        // file exactly.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), device.server.upload(avatar));
    }

    @Test
    public void wrongPhoneIsNotSaved() throws Exception {
        device = me();
        device.run("tap iv_personal_edit");
        // Seven digits is not a valid phone, so save shows the toast and the seed keeps the seeded
        // number.
        device.run("type act_person_basicmsg_et_phone 1390000");

        assertTrue(device.run("tap act_person_basicmsg_btn_save").contains("toast: 请输入正确的手机号"));
        assertEquals("13800000000", data("13800000000").getString("phone"));
    }

    @Test
    public void withoutAnyProfileOnlySettingsOpens() throws Exception {
        // A fresh login goes offline before Me was ever opened. The rank entry refuses with the
        // first-use toast, while settings still opens.
        device = AccountTest.loginScreen();
        AccountTest.logIn(device, "13800000000", "123456");
        offline();
        device.run("tap home_tab_me");

        assertTrue(device.run("tap rl_personal_rank_bg").contains("toast: 首次使用必须连接网络"));
        device.run("tap rl_personal_setting_bg");
        assertTrue(device.top() instanceof PersonSettingActivity);
    }

    @Test
    public void rankShowsScoreAndSchoolRanking() throws Exception {
        device = me();

        device.run("tap rl_personal_rank_bg");

        // Score and school ranking come from the seeded profile: 95 points, place 2 at the school.
        assertEquals("95分", text(R.id.person_rank_grade));
        assertEquals("实验小学第2名", text(R.id.person_rank_school));
    }

    @Test
    public void offlineShowsTheCachedProfile() throws Exception {
        device = me();
        // Offline only after me has loaded the profile once, so the same values must come from
        // what the app kept.
        offline();

        device.run("tap rl_personal_rank_bg");

        assertEquals("95分", text(R.id.person_rank_grade));
        assertEquals("实验小学第2名", text(R.id.person_rank_school));
    }

    /**
     * Settings, account, then the binding row. The returned text is the binding screen after the
     * wait.
     */
    private String bindingScreen() throws Exception {
        device.run("tap rl_personal_setting_bg");
        device.run("tap act_set_tv_account");
        device.run("tap act_set_account_rl_bind");
        return device.run("wait");
    }

    @Test
    public void agreeRefuseAndUnbindShowOnTheNextList() throws Exception {
        device = me();
        bindingScreen();
        // Agreeing to the first pending request toasts that parent's name. Refusing the second
        // asks for confirmation first.
        device.run("tap btn_item_binding_agree#0");
        device.run("wait");
        assertEquals("已处理张丽的绑定请求", ShadowToast.getTextOfLatestToast());
        String screen = device.run("tap btn_item_binding_refusal#1");
        assertTrue(screen, screen.contains("确定拒绝王建国的绑定请求吗？"));
        device.run("tap 确定");
        device.run("wait");
        ListView bound = device.top().findViewById(R.id.lv_binding_already);
        // a long press on the first bound parent, as the list does it
        ReflectionHelpers.callInstanceMethod(AbsListView.class, bound, "performLongPress",
                ClassParameter.from(View.class, bound.getChildAt(0)), ClassParameter.from(int.class, 0),
                ClassParameter.from(long.class, 0L));
        // The long press asks to confirm unbinding the first bound parent. Confirming removes that
        // parent from the list shown right away.
        assertTrue(device.run("show").contains("确定解除与王大明的绑定吗？"));
        screen = device.run("tap 确定") + device.run("wait");
        assertTrue(screen, screen.contains("toast: 解除绑定成功"));
        assertFalse("the bound list is reloaded", device.run("show").contains("王大明"));

        // Leaving and reopening the binding screen loads the list again. Only the agreed parent
        // remains, the refused and unbound ones are gone, and no agree button is left.
        device.run("back");
        device.run("tap act_set_account_rl_bind");
        screen = device.run("wait");
        assertTrue(screen, screen.contains("张丽") && !screen.contains("王建国") && !screen.contains("王大明"));
        assertFalse(screen.contains("btn_item_binding_agree"));
    }

    @Test
    public void noParentsShowsTheEmptyView() throws Exception {
        device = AccountTest.loginScreen();
        // The second seeded student, with its own password, has no bound parents, so the empty
        // view shows instead of the bound list.
        AccountTest.logIn(device, "13800000001", "654321");
        device.run("tap home_tab_me");
        device.run("wait");

        bindingScreen();

        assertTrue(device.top().findViewById(R.id.ll_binding_no_data_bg).isShown());
        assertFalse(device.top().findViewById(R.id.ll_binding_already_bg).isShown());
    }

    @Test
    public void aboutPageOpensAndIsToldTheAppVersion() throws Exception {
        device = me();
        device.run("tap rl_personal_setting_bg");
        device.run("tap act_set_tv_about");
        // The app name is read from the about screen before leaving it, because the web page must
        // be handed the same text.
        String appName = text(R.id.act_set_about_tv_appname).trim();

        device.run("tap act_set_about_tv_introduce");
        String screen = device.run("wait");

        assertTrue(device.top() instanceof SetAboutWebViewActivity);
        assertEquals("软件介绍", text(R.id.include_title_title));
        WebView page = device.top().findViewById(R.id.act_about_webview_wv);
        // The page loads from the test server's base URL. The app then calls changeversion in the
        // page with that app name.
        assertEquals(device.server.baseUrl() + "/mobile/student/about_app/introduce.html", page.getUrl());
        assertTrue(screen, screen.contains("web call \"javascript:changeversion(\"" + appName + "\")\""));
    }

    @Test
    public void offlinePagesShowTheErrorInstead() throws Exception {
        device = me();
        device.run("tap rl_personal_setting_bg");
        // The network goes off while still on settings, so every about entry is tried without a
        // connection.
        offline();
        device.run("tap act_set_tv_about");

        // Each of the three web entries must fail with the same toast and leave SetAboutActivity
        // on top.
        for (String entry : Arrays.asList("act_set_about_tv_introduce", "act_set_about_tv_function", "act_set_about_tv_appkin")) {
            assertTrue(device.run("tap " + entry).contains("toast: 网络异常，请稍后重试"));
            assertTrue(device.top() instanceof SetAboutActivity);
        }
    }

    /**
     * Reaches the feedback screen through settings and about; it expects to start on the Me tab.
     */
    private void feedbackScreen() throws Exception {
        device.run("tap rl_personal_setting_bg");
        device.run("tap act_set_tv_about");
        device.run("tap act_set_about_tv_advice");
    }

    @Test
    public void feedbackIsKeptAndItsRewardCounts() throws Exception {
        device = me();
        feedbackScreen();
        device.run("type act_about_advice_et 希望增加夜间模式");

        String screen = device.run("tap act_about_advice_btn") + device.run("wait");

        // The reward raises the seeded score of 95, shown on the rank screen, to 100. The text is
        // stored as the first feedback entry.
        assertTrue(screen, screen.contains("toast: 感谢您的建议,奖励您5积分"));
        assertEquals("希望增加夜间模式", data("13800000000").getJSONArray("feedback").getString(0));
        assertEquals(100, data("13800000000").getInt("score"));
    }

    @Test
    public void blankFeedbackIsNotSent() throws Exception {
        device = me();
        feedbackScreen();
        // Only spaces are typed, so the text counts as blank. The submit is refused with a toast
        // and nothing is added to the server's feedback array.
        device.run("type act_about_advice_et    ");

        assertTrue(device.run("tap act_about_advice_btn").contains("toast: 请输入您的意见再进行提交哟！"));
        assertEquals(0, data("13800000000").getJSONArray("feedback").length());
    }
}
