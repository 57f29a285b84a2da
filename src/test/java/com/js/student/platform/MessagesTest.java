/*
 * Checks the message list, its detail screen, push notifications and the new-message alert
 * settings, each starting from HomeTest.logIn so the home seed is fresh. Results are read from the
 * list adapter and row views, from Robolectric's notification, dialog and toast shadows, and from
 * the student's messages in the server's home seed, found by message_id. messages opens the list
 * from the home message group. openAlertSettings reaches SetNewMsgActivity through Me and
 * settings.
 */
package com.js.student.platform;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.js.student.platform.base.activity.login.LoginActivity;
import com.js.student.platform.base.activity.personal.PushMsgActivity;
import com.js.student.platform.base.activity.personal.PushMsgDetailActivity;
import com.js.student.platform.base.activity.personal.SetNewMsgActivity;
import com.js.student.platform.base.activity.work.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Read and manage messages, a push notification, new-message alerts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesTest {

    /**
     * A well-formed push: msg_id plus an extra holding the title and text the notification shows.
     * Tests tap the notification by its title.
     */
    private static final String PUSH = "push {\"msg_id\":\"1\",\"extra\":{\"title\":\"新作业\",\"text\":\"数学老师布置了口算练习\"}}";

    private Device messages() throws Exception {
        Device device = HomeTest.logIn();
        device.run("tap item_fr_home_rl_msg_group");
        device.run("wait");
        assertTrue(device.top() instanceof PushMsgActivity);
        return device;
    }

    /**
     * Searches the server's live message array by message_id and returns null when no entry has
     * that id.
     */
    private static JSONObject message(Device device, String id) throws Exception {
        JSONArray all = HomeTest.student(device).getJSONArray("messages");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("message_id").equals(id)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** The unread mark of row N of the message list. */
    private static int unreadMark(Device device, int row) {
        // getChildAt counts only rows on screen, so the adapter position is offset by the first
        // visible one; the row asked for must be on screen.
        ListView list = device.top().findViewById(R.id.person_msg_lv_msg);
        return list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.item_push_iv_isread).getVisibility();
    }

    private static int rows(Device device) {
        // Adapter count; tests write the expected value as the number of messages plus 2.
        return ((ListView) device.top().findViewById(R.id.person_msg_lv_msg)).getAdapter().getCount();
    }

    private static List<Notification> notifications() {
        // Every notification still posted, as held by Robolectric's NotificationManager shadow.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static void openAlertSettings(Device device) throws Exception {
        device.run("tap home_tab_me");
        device.run("wait");
        device.run("tap rl_personal_setting_bg");
        device.run("tap act_set_tv_newmsg");
        assertTrue(device.top() instanceof SetNewMsgActivity);
    }

    @Test
    public void openingAnUnreadNoticeShowsItAndTheReadMarkIsKept() throws Exception {
        Device device = messages();
        // Row 6 holds message m4, which starts unread.
        assertEquals(View.VISIBLE, unreadMark(device, 6));

        String screen = device.run("item person_msg_lv_msg 6");
        device.run("wait");
        assertTrue(device.top() instanceof PushMsgDetailActivity);
        assertTrue(screen, screen.contains("本周五下午举行家长会，请同学们提醒家长准时参加。"));
        // Opening it marks m4 read on the server. Reopening the list then shows its mark hidden
        // while row 5 stays unread.
        assertEquals(1, message(device, "m4").getInt("is_read"));

        device.run("back");
        device.run("back");
        device.run("tap item_fr_home_rl_msg_group");
        device.run("wait");
        assertEquals(View.INVISIBLE, unreadMark(device, 6));
        assertEquals(View.VISIBLE, unreadMark(device, 5));
    }

    @Test
    public void aNoticeWithoutTextSaysItCannotBeShown() throws Exception {
        Device device = messages();

        // Row 8 holds a notice with no text, and the detail screen shows the placeholder text
        // instead.
        String screen = device.run("item person_msg_lv_msg 8");

        assertTrue(device.top() instanceof PushMsgDetailActivity);
        assertTrue(screen, screen.contains("暂时无法查看该条消息哟~"));
    }

    @Test
    public void deleteAsksFirstAndOnlyConfirmRemovesTheMessage() throws Exception {
        Device device = messages();

        // A long press on row 1 (message m5) asks first. After cancel, deleted must be unset,
        // which optBoolean reads as false.
        String screen = device.run("hold person_msg_lv_msg 1");
        assertTrue(screen, screen.contains("删除后该条消息将无法复原，是否确认删除"));
        device.run("tap 取消");
        assertFalse(message(device, "m5").optBoolean("deleted"));

        device.run("hold person_msg_lv_msg 1");
        device.run("tap 确定");
        screen = device.run("wait");

        // Only the confirm sets deleted on the server. The reloaded list drops m5's text and keeps
        // the next message.
        assertTrue(message(device, "m5").getBoolean("deleted"));
        assertFalse(screen, screen.contains("英语老师布置了Unit 1 Hello 的练习"));
        assertTrue(screen, screen.contains("语文老师布置了看图写话"));
    }

    @Test
    public void loadMoreAddsTheLastPageAndThenStops() throws Exception {
        Device device = messages();
        // The first page: 10 messages plus 2.
        assertEquals(10 + 2, rows(device));

        // Swiping up at the end loads the last page of 2 messages. A second swipe must add nothing
        // and show no new loading dialog, so no page past the last is requested.
        device.run("swipe person_msg_lv_msg -1500");
        device.run("wait");
        assertEquals(12 + 2, rows(device));
        int loadings = ShadowDialog.getShownDialogs().size();
        device.run("swipe person_msg_lv_msg -1500");
        device.run("wait");

        assertEquals(12 + 2, rows(device));
        assertEquals("no page past the last is asked for", loadings, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void offlineRefreshKeepsTheListAndAFailedPageIsAskedForAgain() throws Exception {
        Device device = messages();

        // Offline, a refresh keeps the 10 + 2 rows and a load-more fails. Once online, the same
        // load-more brings the last page, so the failed page was not marked as loaded.
        device.run("network off");
        device.run("swipe person_msg_lv_msg 1500");
        device.run("wait");
        assertEquals(10 + 2, rows(device));
        device.run("swipe person_msg_lv_msg -1500");
        device.run("wait");
        device.run("network on");
        device.run("swipe person_msg_lv_msg -1500");
        device.run("wait");

        assertEquals(12 + 2, rows(device));
    }

    @Test
    public void offlineTapShowsTheErrorAndOpensNothing() throws Exception {
        Device device = messages();

        device.run("network off");
        // Opening a row offline shows the network toast, keeps the list on top and leaves m5
        // unread on the server.
        device.run("item person_msg_lv_msg 1");
        device.run("network on");

        assertTrue(device.top() instanceof PushMsgActivity);
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(0, message(device, "m5").getInt("is_read"));
    }

    @Test
    public void aPushIsNotifiedAndTappingItOpensTheMessages() throws Exception {
        Device device = HomeTest.logIn();

        // The printed notification line carries the title and text from the push extra.
        String screen = device.run(PUSH);
        assertTrue(screen, screen.contains("notification: 新作业 | 数学老师布置了口算练习"));
        device.run("tap 新作业");
        screen = device.run("wait");

        assertTrue(device.top() instanceof PushMsgActivity);
        assertTrue(screen, screen.contains("数学老师布置了两位数乘两位数口算练习"));
        // Opening the messages from the notification also clears it, and back returns to home.
        assertTrue(notifications().isEmpty());
        device.run("back");
        assertTrue(device.top() instanceof HomeActivity);
    }

    @Test
    public void aMalformedPushShowsNothing() throws Exception {
        Device device = HomeTest.logIn();

        // A push whose body is not JSON posts no notification and leaves home on top.
        device.run("push 新作业");

        assertTrue(notifications().isEmpty());
        assertTrue(device.top() instanceof HomeActivity);
    }

    @Test
    public void tappingANotificationAfterLogoutOpensNothing() throws Exception {
        Device device = HomeTest.logIn();
        device.run(PUSH);
        device.run("tap home_tab_me");
        device.run("tap rl_personal_setting_bg");
        device.run("tap act_set_tv_exit");
        // Logs out through the exit dialog; the notification posted before must then open nothing
        // while login stays on top.
        device.run("tap 退出");
        assertTrue(device.top() instanceof LoginActivity);

        device.run("tap 新作业");

        assertTrue(device.top() instanceof LoginActivity);
    }

    @Test
    public void soundSwitchedOffStaysOffAndPushesComeWithVibrationOnly() throws Exception {
        Device device = HomeTest.logIn();
        openAlertSettings(device);

        // Reopening the settings after back checks that the switch's off state was kept, not only
        // drawn.
        device.run("tap act_set_newmsg_swt_sound");
        device.run("back");
        String screen = device.run("tap act_set_tv_newmsg");
        assertTrue(screen, screen.contains("act_set_newmsg_swt_sound ToggleButton \"关\""));
        device.run(PUSH);

        // With sound off, the notification's defaults hold only the vibrate flag, not
        // DEFAULT_SOUND.
        assertEquals(Notification.DEFAULT_VIBRATE, notifications().get(0).defaults);
    }

    @Test
    public void newMessagesSwitchedOffHideSoundAndVibrationAndStopPushes() throws Exception {
        Device device = HomeTest.logIn();
        openAlertSettings(device);

        // Turning new messages off hides the sound and vibration rows, and the next push posts no
        // notification.
        device.run("tap act_set_newmsg_swt_newmsg");
        device.run("back");
        String screen = device.run("tap act_set_tv_newmsg");
        assertTrue(screen, screen.contains("act_set_newmsg_swt_newmsg ToggleButton \"关\""));
        assertFalse(screen, screen.contains("act_set_newmsg_rl_sound"));
        assertFalse(screen, screen.contains("act_set_newmsg_rl_shake"));
        device.run(PUSH);

        assertTrue(notifications().isEmpty());
    }
}
