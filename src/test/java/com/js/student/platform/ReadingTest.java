/*
 * Robolectric tests for the school blog list and the recommended-book list, each opened from the
 * home screen after a fresh login. The tests check the red unread dot on a row before and after
 * its item is opened, and again after the list is reopened, so the read mark has to come back from
 * the server. The blog test also follows the post's page links, video and attachment download.
 * forgetReadMarks removes the marks from the shared server store after each test, and the other
 * tests cover accounts with empty lists and a book with blank fields.
 */
package com.js.student.platform;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.js.student.platform.base.activity.home.BlogDetailActivity;
import com.js.student.platform.base.activity.home.BlogListActivity;
import com.js.student.platform.base.activity.home.ReadDetailActivity;
import com.js.student.platform.base.activity.home.ReadListActivity;
import com.js.student.platform.base.activity.work.HomeActivity;
import com.js.student.platform.base.activity.work.WorkHelpDownloadActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import device.Device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Read school blog posts, read recommended books. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    private Device device;

    @After
    public void forgetReadMarks() throws Exception {
        // device stays null if a test failed before it logged in, and then there is nothing to
        // clean.
        if (device != null) {
            // Removes the marks that opening a post or a book stores for this account, so the next
            // test finds those rows unread again.
            device.server.store.student("13800000000").remove("read_blogs");
            device.server.store.student("13800000000").remove("read_books");
        }
    }

    private void logIn(String account, String password) throws Exception {
        // Each login gets a new Device from FreshProcess, and that Device replaces the previous
        // one.
        device = FreshProcess.logIn(account, password);
    }

    /** Opens a list from the home screen the way the home feed's section does. */
    private String openFromHome(Class<?> list) throws Exception {
        // This method assumes the home screen is on top, and the cast fails otherwise.
        HomeActivity home = (HomeActivity) device.top();
        home.baseStartActivity(new Intent(home, list));
        // The list is started directly, and then the device shows it and waits for its data, whose
        // screen text is returned.
        device.run("show");
        return device.run("wait");
    }

    private int rowView(int listId, int row, int viewId) {
        ListView list = device.top().findViewById(listId);
        // getChildAt counts only the rows currently laid out, so the adapter row is shifted by the
        // first visible position; for example, row 1 with the first visible row at 0 is child 1.
        // The result is a View visibility constant.
        return list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(viewId).getVisibility();
    }

    @Test
    public void blogPostPlaysItsVideoDownloadsItsAttachmentAndIsMarkedRead() throws Exception {
        logIn("13800000000", "123456");
        String screen = openFromHome(BlogListActivity.class);
        assertTrue(screen, screen.contains("春游通知") && screen.contains("我的小花园") && screen.contains("读书月活动"));
        // The dot is visible, so row 1 has not been read yet.
        assertEquals(View.VISIBLE, rowView(R.id.act_blog_list_lv_bloglist, 1, R.id.item_blog_list_iv_red_pot));

        device.run("item act_blog_list_lv_bloglist 1");
        screen = device.run("wait");
        assertTrue(device.top() instanceof BlogDetailActivity);
        assertTrue(screen, screen.contains("张老师") && screen.contains("(三年级二班)") && screen.contains("2024 05-20 09:30"));
        // The post body goes into the WebView as data with a base URL; the shadow records the last
        // such call, so its HTML can be inspected.
        String html = shadowOf((WebView) device.top().findViewById(R.id.act_blog_detail_wv_content))
                .getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("植物园"));
        Matcher link = Pattern.compile("(?:href|src)=\"([^\"]+)\"").matcher(html);
        while (link.find()) {
            // Every href or src in the HTML must name a file under the app's english assets; open
            // throws for a missing file, and close releases the stream.
            device.top().getAssets().open("english/" + link.group(1)).close();
        }

        device.run("tap act_blog_detail_video_group");
        // The player is read from the activity's private field mediaPlayer, and each tap on the
        // video area toggles it between started and paused.
        MediaPlayer player = ReflectionHelpers.getField(device.top(), "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        device.run("tap act_blog_detail_video_group");
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());

        device.run("item act_blog_detail_lv_file_list 0");
        screen = device.run("wait");
        assertTrue(device.top() instanceof WorkHelpDownloadActivity);
        assertTrue(screen, screen.contains("春游安排.pdf") && screen.contains("直接打开"));
        // The downloaded attachment must match the server's file byte for byte, and it is saved
        // under the attachment's display name in the app's folder on external storage.
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/server/school/files/reading_trip_plan.pdf")),
                Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "studentPlatform/春游安排.pdf").toPath()));

        device.run("back");
        // The two backs leave the download screen and then the post, in that order.
        device.run("back");
        assertTrue(device.top() instanceof BlogListActivity);
        // The row is marked read as soon as the post closes.
        assertEquals(View.GONE, rowView(R.id.act_blog_list_lv_bloglist, 1, R.id.item_blog_list_iv_red_pot));
        device.run("back");
        openFromHome(BlogListActivity.class);
        // After the list has been reopened, row 1 is still read and row 2 still unread, so the
        // mark came back from the server and covers only the post that was opened.
        assertEquals(View.GONE, rowView(R.id.act_blog_list_lv_bloglist, 1, R.id.item_blog_list_iv_red_pot));
        assertEquals(View.VISIBLE, rowView(R.id.act_blog_list_lv_bloglist, 2, R.id.item_blog_list_iv_red_pot));
    }

    @Test
    public void classWithoutBlogsShowsTheNoDataView() throws Exception {
        // This account's class has no blog posts, so the list is hidden and the empty view shown.
        logIn("13800000001", "654321");
        String screen = openFromHome(BlogListActivity.class);

        assertTrue(screen, screen.contains("act_blog_list_no_data_group") && screen.contains("暂无博客"));
        assertEquals(View.GONE, device.top().findViewById(R.id.act_blog_list_lv_bloglist).getVisibility());
    }

    @Test
    public void bookLeftWithTheBackIconIsMarkedRead() throws Exception {
        logIn("13800000000", "123456");
        String screen = openFromHome(ReadListActivity.class);
        assertTrue(screen, screen.contains("夏洛的网") && screen.contains("小王子"));
        assertEquals(View.VISIBLE, rowView(R.id.act_read_list_lv, 1, R.id.item_read_list_iv_red_pot));

        device.run("item act_read_list_lv 1");
        screen = device.run("wait");
        assertTrue(device.top() instanceof ReadDetailActivity);
        assertTrue(screen, screen.contains("夏洛的网") && screen.contains("李老师") && screen.contains("小猪威尔伯"));

        // The title's back icon is used instead of the back key; this path must mark the book read
        // as well.
        device.run("tap include_title_back");
        assertTrue(device.top() instanceof ReadListActivity);
        assertEquals(View.GONE, rowView(R.id.act_read_list_lv, 1, R.id.item_read_list_iv_red_pot));
        device.run("back");
        openFromHome(ReadListActivity.class);
        assertEquals(View.GONE, rowView(R.id.act_read_list_lv, 1, R.id.item_read_list_iv_red_pot));
        assertEquals(View.VISIBLE, rowView(R.id.act_read_list_lv, 2, R.id.item_read_list_iv_red_pot));
    }

    @Test
    public void gradeWithoutBooksShowsTheNoDataView() throws Exception {
        logIn("13800000001", "654321");
        String screen = openFromHome(ReadListActivity.class);

        assertTrue(screen, screen.contains("act_read_list_no_data_group") && screen.contains("暂无图书推荐"));
        assertEquals(View.GONE, device.top().findViewById(R.id.act_read_list_lv).getVisibility());
    }

    @Test
    public void bookWithoutNameOrRecommenderShowsTheDefaults() throws Exception {
        logIn("13800000000", "123456");
        // The first book is copied through its JSON text, so that blanking the name and
        // recommender leaves the original seed entry unchanged.
        JSONObject book = new JSONObject(device.server.store.seed.getJSONArray("books").getJSONObject(0).toString())
                .put("book_id", "untitled").put("book_time", "2024-06-01 08:00:00").put("book_name", "").put("book_author", "");
        device.server.store.seed.getJSONArray("books").put(book);
        try {
            openFromHome(ReadListActivity.class);
            // Row 1 is expected to open the added book, whose blank fields show the screen's
            // default title and recommender label.
            device.run("item act_read_list_lv 1");
            String screen = device.run("wait");

            assertTrue(screen, screen.contains("act_read_detail_tv_book_title TextView \"品读悦享详情\"")
                    && screen.contains("act_read_detail_tv_name TextView \"推荐者\""));
        } finally {
            // Index 2 assumes that the seed held two books before the append; the finally block
            // restores the seed even when the assertions fail.
            device.server.store.seed.getJSONArray("books").remove(2);
        }
    }
}
