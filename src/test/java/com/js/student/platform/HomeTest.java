/*
 * Checks the back key and the home feed by driving a freshly started app through Device text
 * commands against the in-process school server, then reading the top activity, views, toasts and
 * the server's seed. logIn replaces the server's home seed from seed_home.json and logs in the
 * first seeded student; MessagesTest reuses it and student. sections turns the feed into a plain
 * list of section types, so a reorder can be compared as integers. The feed test takes its added
 * blog back out itself, because the server's data outlives a single test.
 */
package com.js.student.platform;

import android.view.View;
import android.widget.ListView;

import com.js.student.platform.api.entity.ImageItemInfo;
import com.js.student.platform.base.activity.home.BlogListActivity;
import com.js.student.platform.base.activity.login.LoginActivity;
import com.js.student.platform.base.activity.personal.PushMsgActivity;
import com.js.student.platform.base.activity.work.HomeActivity;
import com.js.student.platform.base.adapter.HomeListAdapter;
import com.js.student.platform.base.utils.PushSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.Device;
import school.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Quit with the back key; the home feed: browse, refresh, reorder, open a section. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    /** A fresh start with seed_home.json as written, logged in as the first seeded student. */
    static Device logIn() throws Exception {
        // The whole home part of the seed is replaced on each call, so home data changed by an
        // earlier test in the same JVM does not carry into this one.
        String seed = new String(Files.readAllBytes(Paths.get("stubs/server/school/seed_home.json")), StandardCharsets.UTF_8);
        SchoolServer.start().store.seed.put("home", new JSONObject(seed).get("home"));
        Device device = FreshProcess.logIn("13800000000", "123456");
        device.run("wait");
        assertTrue(device.top() instanceof HomeActivity);
        return device;
    }

    /** The first student's part of the server's home data. */
    static JSONObject student(Device device) throws Exception {
        // org.json hands back the nested object itself, so what the app changes through the server
        // shows up here; MessagesTest reads is_read and deleted flags this way.
        return device.server.store.seed.getJSONObject("home").getJSONObject("students").getJSONObject("13800000000");
    }

    /**
     * Section types in adapter order; right after logIn the seed gives [4, 1, 2, 5, 6].
     */
    private static List<Integer> sections(Device device) {
        ListView list = device.top().findViewById(R.id.fr_home_lv_mode_part);
        List<Integer> types = new ArrayList<>();
        for (ImageItemInfo item : ((HomeListAdapter) list.getAdapter()).getData()) {
            types.add(item.getDynamicType());
        }
        return types;
    }

    @Test
    public void backTwiceOnHomeQuitsTheApp() throws Exception {
        Device device = logIn();

        // The first back on home only shows the toast and keeps HomeActivity on top. The second,
        // right after it, finishes home, so no activity is left.
        device.run("back");
        assertTrue(device.top() instanceof HomeActivity);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        device.run("back");

        assertNull(device.top());
    }

    @Test
    public void aFirstBackIsForgottenAfterTwoSeconds() throws Exception {
        // Stops on the login screen instead of logging in, so the back-key timing is checked on
        // LoginActivity.
        Device device = FreshProcess.launch();
        device.run("allow");
        device.run("wait");
        device.run("tap 跳过");
        assertTrue(device.top() instanceof LoginActivity);

        device.run("back");
        // 2200 ms is past the two-second window, so the next back counts as a first press again.
        // It shows a second toast instead of quitting, which is why two toasts are counted.
        Thread.sleep(2200);
        device.run("back");

        assertTrue(device.top() instanceof LoginActivity);
        assertEquals(2, ShadowToast.shownToastCount());
        device.run("back");
        assertNull(device.top());
    }

    @Test
    public void feedShowsTheStudentsSectionsKeepsADraggedOrderOnRefreshAndOpensThem() throws Exception {
        Device device = logIn();
        String screen = device.run("show");
        assertTrue(screen, screen.contains("王小明"));
        assertTrue(screen, screen.contains("item_fr_home_iv_msg_red_pot TextView \"5\""));
        assertTrue(screen, screen.contains("春游通知"));
        assertTrue(screen, screen.contains("item_fr_home_tv_pindu_name TextView \"夏洛的网\""));
        assertEquals(Arrays.asList(4, 1, 2, 5, 6), sections(device));

        // Moving row 3 (type 5) up to row 1 turns [4, 1, 2, 5, 6] into [4, 5, 1, 2, 6]. The saved
        // order "5,1,2,6," lists every section after the first, each followed by a comma, so type
        // 4 stays out of it.
        screen = device.run("drag fr_home_lv_mode_part 3 1");
        assertEquals(Arrays.asList(4, 5, 1, 2, 6), sections(device));
        assertTrue(screen, screen.contains("博文动态"));
        assertEquals("5,1,2,6,", PushSettings.getHomeListOrder(device.top()));

        // blogs is the server's own array, so the copy of the first blog with a new id, title and
        // time is what the next refresh fetches.
        JSONArray blogs = device.server.store.seed.getJSONArray("blogs");
        blogs.put(new JSONObject(blogs.getJSONObject(0).toString()).put("blog_id", "blog4")
                .put("blog_title", "端午节放假通知").put("blog_time", "2024-06-01 09:00:00"));
        try {
            // A downward swipe of 400 on the list refreshes it. The screen is read after the wait
            // so the new title and a badge of 4 can be checked.
            device.run("swipe fr_home_lv_mode_part 400");
            screen = device.run("wait");
        } finally {
            // Takes the appended blog back out even if the refresh fails, since the server's data
            // outlives this test. Index 3 matches that entry when the seed holds three blogs.
            blogs.remove(3);
        }

        assertTrue(screen, screen.contains("端午节放假通知"));
        assertTrue(screen, screen.contains("item_fr_home_iv_red_pot TextView \"4\""));
        // The refresh keeps the dragged order. Row 1 is now type 5, and that section opens
        // BlogListActivity.
        assertEquals(Arrays.asList(4, 5, 1, 2, 6), sections(device));
        device.run("item fr_home_lv_mode_part 1");
        assertTrue(device.top() instanceof BlogListActivity);
    }

    @Test
    public void offlineHomeShowsTheReloadImageAndTappingItLoads() throws Exception {
        Device device = logIn();
        // Tapping the push opens PushMsgActivity. Coming back with back after the network is off
        // makes home show again without a connection.
        device.run("push {\"msg_id\":\"1\",\"extra\":{\"title\":\"学校通知\",\"text\":\"家长会\"}}");
        device.run("tap 学校通知");
        device.run("wait");
        assertTrue(device.top() instanceof PushMsgActivity);

        device.run("network off");
        device.run("back");
        assertTrue(device.top() instanceof HomeActivity);
        // Offline, home shows the reload image in place of the list group.
        assertEquals(View.VISIBLE, device.top().findViewById(R.id.iv_fr_home_loadfail).getVisibility());
        assertEquals(View.GONE, device.top().findViewById(R.id.fr_home_ll_list_group).getVisibility());

        device.run("network on");
        device.run("tap iv_fr_home_loadfail");
        device.run("wait");
        // After the tap the reload image must be off screen, and the sections come back in the
        // seeded order.
        assertFalse(device.top().findViewById(R.id.iv_fr_home_loadfail).isShown());
        assertEquals(Arrays.asList(4, 1, 2, 5, 6), sections(device));
    }
}
