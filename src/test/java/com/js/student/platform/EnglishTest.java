/*
 * Robolectric tests that drive the student app through a Device, which takes text commands
 * ("item", "tap", "wait", "show", "back", "open", "network on/off") and returns a text dump of the
 * screen. The assertions check substrings of that dump, the activity on top, the extras of the
 * intents it was started with, and the server's store. Each test begins with logIn, which sets the
 * shared device field, so the helpers (exerciseList, library, more, fromParents) can only run
 * after it. The account ending in 0 has exercises, class scores and a rank; the account ending in
 * 1 has none of these, and its empty exercise list leads into the library.
 */
package com.js.student.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.RadioButton;

import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.api.entity.BookListInfo;
import com.js.student.platform.api.entity.QuestionInfo;
import com.js.student.platform.api.entity.VideoDubInfo;
import com.js.student.platform.base.activity.english.DoEnglishChooseModeActivity;
import com.js.student.platform.base.activity.english.DubActivity;
import com.js.student.platform.base.activity.english.EnglishClassScoreActivity;
import com.js.student.platform.base.activity.english.EnglishDailyTaskActivity;
import com.js.student.platform.base.activity.english.EnglishHonorRollActivity;
import com.js.student.platform.base.activity.english.EnglishStartActivity;
import com.js.student.platform.base.activity.english.EnglishUnitActivity;
import com.js.student.platform.base.activity.english.EnglishWordSpeechActivity;
import com.js.student.platform.base.activity.english.PageFromFamilyStartActivity;
import com.js.student.platform.base.activity.english.PictureBookSpeechActivity;
import com.js.student.platform.base.activity.english.EnglishWorkListActivity;
import com.js.student.platform.base.activity.english.SelectPracticeModeActivity;
import com.js.student.platform.base.activity.login.LoginActivity;
import com.js.student.platform.base.activity.work.HomeActivity;
import com.js.student.platform.base.storage.impl.PreferenceConfig;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.view.PullListView;
import com.js.student.platform.base.view.RefreshAndLoadLinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The English exercises, library, class score, honor roll, daily tasks and the parents' link. */
@RunWith(RobolectricTestRunner.class)
public class EnglishTest {

    /**
     * Reassigned by logIn at the start of every test; each helper reads its top activity, so it
     * must not be used before logIn.
     */
    private Device device;

    /**
     * Logs in from a fresh process and asserts the home screen is on top, so every later step
     * starts from home and a failed login stops the test here.
     */
    private void logIn(String account, String password) throws Exception {
        device = FreshProcess.logIn(account, password);
        assertTrue(device.top() instanceof HomeActivity);
    }

    /** The home feed's English section opens the exercise list as HomeFragment does. */
    private String exerciseList() throws Exception {
        // The cast needs the home screen on top, which logIn guarantees; the list is started
        // directly with baseStartActivity, not by tapping the feed.
        BaseActivity home = (BaseActivity) device.top();
        home.baseStartActivity(new Intent(home, EnglishWorkListActivity.class));
        device.run("show");
        // The dump returned is taken after "wait", once the list has loaded, so callers can check
        // its rows.
        return device.run("wait");
    }

    /** A practice screen that ends its work hands back its stars, as the practice screens do. */
    private String finishPractice(int stars) throws Exception {
        // Sets RESULT_OK with the star count under RETURN_STAR_COUNT before finishing, so the
        // result reaches the screen that started the practice; for example finishPractice(2) turns
        // the mode count from "3" to "2" and enables the done button.
        Activity practice = device.top();
        practice.setResult(Activity.RESULT_OK, new Intent().putExtra(AppConstants.RETURN_STAR_COUNT, stars));
        practice.finish();
        return device.run("wait");
    }

    @Test
    public void unfinishedExerciseListsItsItemsAndOpensThemUntilDoneIsEnabled() throws Exception {
        logIn("13800000000", "123456");
        String screen = exerciseList();
        // The first account's list mixes an unfinished exercise and one already practised, both
        // from book 1A.
        assertTrue(screen, screen.contains("\"继续练习\"") && screen.contains("\"已练习\"") && screen.contains("快乐英语 1A"));

        // Row 2 (counting from 0) is the unfinished exercise; "wait" lets its mode screen load
        // before the dump is checked.
        screen = device.run("item act_english_work_list_lv_list 2");
        screen = device.run("wait");
        assertTrue(device.top() instanceof DoEnglishChooseModeActivity);
        assertTrue(screen, screen.contains("item_english_mode_choose_wait_tv_part TextView \"Let's learn\""));
        assertTrue(screen, screen.contains("item_english_mode_choose_wait_tv_mode TextView \"单词跟读\""));
        assertTrue(screen, screen.contains("item_english_mode_choose_tv_mode TextView \"选与读\""));
        assertTrue(screen, screen.contains("item_english_mode_choose_tv_count TextView \"3\""));
        // The done button stays disabled while any mode is still listed as waiting.
        assertTrue(screen, screen.contains("\"完成\" (disabled)"));

        // The first waiting mode opens word speech at once, so its intent can be read without a
        // "wait".
        device.run("item act_do_english_mode_lv_wait 0");
        assertTrue(device.top() instanceof EnglishWordSpeechActivity);
        Intent opened = device.top().getIntent();
        assertEquals("b2", opened.getStringExtra(AppConstants.PERSONAL_STAR_SPEECH_BOOK_ID));
        // Practice opened from an exercise carries an empty unit id and the exercise id "e2",
        // unlike the library path, which passes "u2".
        assertEquals("", opened.getStringExtra(AppConstants.PERSONAL_STAR_SPEECH_UNIT_ID));
        assertEquals("l1", opened.getStringExtra(AppConstants.PERSONAL_STAR_SPEECH_LEARN_ID));
        assertEquals(1, opened.getIntExtra(AppConstants.PERSONAL_STAR_SPEECH_LEARN_TYPE, 0));
        assertEquals("e2", opened.getStringExtra("exercise_id"));

        // After two stars come back, no control is disabled any more and the mode is listed as
        // practised with count "2".
        screen = finishPractice(2);
        assertTrue(screen, device.top() instanceof DoEnglishChooseModeActivity);
        assertFalse(screen, screen.contains("(disabled)"));
        assertTrue(screen, screen.contains("item_english_mode_choose_tv_mode TextView \"单词跟读\""));
        assertTrue(screen, screen.contains("item_english_mode_choose_tv_count TextView \"2\""));
        // The enabled done button closes the mode screen and returns to the exercise list.
        device.run("tap act_do_english_mode_btn_over");
        assertTrue(device.top() instanceof EnglishWorkListActivity);
    }

    @Test
    public void finishedExerciseStaysShutAndTheListEndsWithNoMore() throws Exception {
        logIn("13800000000", "123456");
        exerciseList();

        // Row 3 is the finished exercise: tapping it opens nothing and the list stays on top.
        device.run("item act_english_work_list_lv_list 3");
        assertTrue(device.top() instanceof EnglishWorkListActivity);
        ((EnglishWorkListActivity) device.top()).onLoadMore();
        String screen = device.run("show");
        assertTrue(screen, screen.contains("toast: 没有更多练习啦~"));
    }

    @Test
    public void dubItemDownloadsBothCopiesOfEachClipThenOpensDubbing() throws Exception {
        logIn("13800000000", "123456");
        exerciseList();
        // Row 4 is a dubbing exercise; its mode row shows a progress view before anything is
        // downloaded.
        device.run("item act_english_work_list_lv_list 4");
        String screen = device.run("wait");
        assertTrue(screen, screen.contains("\"视频配音\"") && screen.contains("piv_item_mode_progress"));

        // The first tap starts the downloads, and "wait" lets them finish before the files are
        // checked.
        device.run("item act_do_english_mode_lv_wait 0");
        screen = device.run("wait");
        // Files go under external storage in studentplatform/dub/<uuid>/<exercise id>, where the
        // uuid comes from PreferenceConfig.
        File dir = new File(Environment.getExternalStorageDirectory(), "studentplatform/dub/"
                + PreferenceConfig.getInstance(device.top()).getUuid() + "/e4");
        // Each clip is stored twice, once prefixed "yyd" and once "xyd"; a length above zero shows
        // the file was written.
        for (String name : new String[] {"yyd1.mp4", "xyd1.mp4", "yyd2.mp4", "xyd2.mp4"}) {
            assertTrue(name, new File(dir, name).length() > 0);
        }
        assertFalse(screen, screen.contains("piv_item_mode_progress"));

        // With the files present, the second tap opens DubActivity instead of downloading again.
        device.run("item act_do_english_mode_lv_wait 0");
        assertTrue(device.top() instanceof DubActivity);
        ArrayList<?> clips = (ArrayList<?>) device.top().getIntent().getSerializableExtra(AppConstants.DUB_VIDEO_LIST);
        assertEquals(2, clips.size());
        // The clip list holds two entries, and the first one's video URL is the local path of
        // yyd1.mp4.
        assertEquals(new File(dir, "yyd1.mp4").getPath(), ((VideoDubInfo) clips.get(0)).getVideoUrl());
    }

    /** The second student has no exercises: the empty list leads to the library. */
    private String library() throws Exception {
        // Uses the second account, whose empty exercise list shows the link to the library; it
        // returns the library's dump after it has loaded.
        logIn("13800000001", "654321");
        String screen = exerciseList();
        assertTrue(screen, screen.contains("act_english_work_list_tv_goto_learn"));
        device.run("tap act_english_work_list_tv_goto_learn");
        return device.run("wait");
    }

    @Test
    public void pictureBooksFilteredByEditionOpenTheTappedBook() throws Exception {
        library();
        // The default tab shows four books, and so does the picture-book tab.
        assertEquals(4, grid().getCount());
        device.run("tap rb_picture_book");
        device.run("wait");
        assertEquals(4, grid().getCount());

        device.run("tap tv_english_start_choose_book");
        String screen = device.run("wait");
        assertTrue(screen, screen.contains("\"全部绘本\"") && screen.contains("\"丽声绘本\"") && screen.contains("\"牛津树\""));
        // Picks the third edition in the dialog; after confirming, the label shows it and the grid
        // drops from four books to two.
        device.run("item lv_dialog_choose_type_list 2");
        device.run("tap btn_dialog_book_type_yes");
        screen = device.run("wait");
        assertTrue(screen, screen.contains("tv_english_start_choose_book TextView \"牛津树\""));
        assertEquals(2, grid().getCount());
        assertEquals("Little Red Hen", ((BookListInfo) grid().getItemAtPosition(0)).getBookName());

        // The first book opens PictureBookSpeechActivity with book_id "b5" straight away; after
        // "wait" the server store lists b5 under the account's english_views.
        device.run("item english_main_gv_books 0");
        assertTrue(device.top() instanceof PictureBookSpeechActivity);
        assertEquals("b5", device.top().getIntent().getStringExtra("book_id"));
        device.run("wait");
        assertTrue(device.server.store.seed.getJSONObject("english_views").getJSONArray("13800000001").toString().contains("b5"));
    }

    @Test
    public void songsWithoutEditionsOpenNoChoiceAndTheLastPageSaysSo() throws Exception {
        library();
        device.run("tap rb_englishsong");
        device.run("wait");
        assertEquals(2, grid().getCount());

        // Songs have no editions, so tapping the chooser shows no dialog.
        String screen = device.run("tap tv_english_start_choose_book");
        screen = device.run("wait");
        assertFalse(screen, screen.contains("dialog:"));
        EnglishStartActivity start = (EnglishStartActivity) device.top();
        // Calls the footer-refresh handler directly, on the grid's RefreshAndLoadLinearLayout, to
        // reach the last-page toast.
        start.onFooterRefresh((RefreshAndLoadLinearLayout) start.findViewById(R.id.Rlll_english_start));
        screen = device.run("show");
        assertTrue(screen, screen.contains("toast: 已经没有更多资源了哟~"));
    }

    @Test
    public void offlineLibraryShowsNoDataWithoutAsking() throws Exception {
        logIn("13800000001", "654321");
        exerciseList();
        // With the network cut before the tap, the library opens with the no-data view and no book
        // grid, without any "wait".
        device.run("network off");
        String screen = device.run("tap act_english_work_list_tv_goto_learn");
        assertTrue(device.top() instanceof EnglishStartActivity);
        assertTrue(screen, screen.contains("tv_english_start_nodata TextView"));
        assertFalse(screen, screen.contains("english_main_gv_books"));
    }

    /**
     * Reads the grid from whichever screen is on top, so it is only meaningful while the library
     * is on top.
     */
    private GridView grid() {
        return (GridView) device.top().findViewById(R.id.english_main_gv_books);
    }

    @Test
    public void unitTwoThenWordSpeechAndItsStarsComeBack() throws Exception {
        library();
        // Grid item 2 is textbook b3; its unit list starts at 0%.
        device.run("item english_main_gv_books 2");
        String screen = device.run("wait");
        assertTrue(device.top() instanceof EnglishUnitActivity);
        assertTrue(screen, screen.contains("\"Unit 1 Hello\"") && screen.contains("\"Unit 2 Colours\"") && screen.contains("\"0%\""));

        // Unit row 1 is the second unit, u2, which opens the practice-mode screen titled with its
        // grade and unit.
        device.run("item english_unit_lv 1");
        screen = device.run("wait");
        assertTrue(device.top() instanceof SelectPracticeModeActivity);
        assertTrue(screen, screen.contains("\"三年级上册 Unit 2 Colours\"") && screen.contains("\"Word quiz\"") && screen.contains("\"Story time\""));

        // The first mode of the first group opens word speech with book b3, unit u2 and learn id
        // l9.
        device.run("item item_select_mode_group_gv_mode 0");
        assertTrue(device.top() instanceof EnglishWordSpeechActivity);
        Intent opened = device.top().getIntent();
        assertEquals("b3", opened.getStringExtra(AppConstants.PERSONAL_STAR_SPEECH_BOOK_ID));
        assertEquals("u2", opened.getStringExtra(AppConstants.PERSONAL_STAR_SPEECH_UNIT_ID));
        assertEquals("l9", opened.getStringExtra(AppConstants.PERSONAL_STAR_SPEECH_LEARN_ID));

        // Unlike finishPractice, the result also carries the learn type and learn id; after it
        // returns, mode 0 shows 3 stars while mode 1 keeps 0.
        Activity practice = device.top();
        practice.setResult(Activity.RESULT_OK, new Intent().putExtra(AppConstants.RETURN_STAR_COUNT, 3)
                .putExtra(AppConstants.RETURN_LEARN_TYPE, 1).putExtra(AppConstants.RETURN_LEARN_ID, "l9"));
        practice.finish();
        device.run("wait");
        GridView modes = (GridView) device.top().findViewById(R.id.item_select_mode_group_gv_mode);
        assertEquals(3, ((QuestionInfo) modes.getItemAtPosition(0)).getLearnStar());
        assertEquals(0, ((QuestionInfo) modes.getItemAtPosition(1)).getLearnStar());
    }

    @Test
    public void offlineUnitsOfferReload() throws Exception {
        library();
        // With the network off, the unit screen shows the reload view and no unit list.
        device.run("network off");
        String screen = device.run("item english_main_gv_books 2");
        assertTrue(device.top() instanceof EnglishUnitActivity);
        assertTrue(screen, screen.contains("include_english_loadfail_tv_reload") && !screen.contains("english_unit_lv"));

        // Once the network is back, reload fetches the units that were missing.
        device.run("network on");
        device.run("tap include_english_loadfail_tv_reload");
        screen = device.run("wait");
        assertTrue(screen, screen.contains("\"Unit 2 Colours\""));
    }

    /** The exercise list's "more" menu: 0 class score, 1 honor roll, 2 daily tasks. */
    private String more(int entry) throws Exception {
        // Expects the exercise list on top with its title-bar "more" button; the tapped popup must
        // show the honor-roll entry before a row is picked.
        String screen = device.run("show");
        assertTrue(screen, screen.contains("ll_english_title_more_bg"));
        screen = device.run("tap ll_english_title_more_bg");
        assertTrue(screen, screen.contains("popup:") && screen.contains("\"假期荣誉榜\""));
        device.run("item lv_pop_more " + entry);
        return device.run("wait");
    }

    @Test
    public void classScoreShowsAveragesAndLoadsOlderCommentsToTheEnd() throws Exception {
        logIn("13800000000", "123456");
        exerciseList();
        String screen = more(0);
        assertTrue(device.top() instanceof EnglishClassScoreActivity);
        // The first account's class score shows an average of 88 and a total of 1052.
        assertTrue(screen, screen.contains("tv_average TextView \"88分\"") && screen.contains("tv_total TextView \"1052分\""));
        assertTrue(screen, screen.contains("发音清楚，继续保持。"));
        PullListView list = (PullListView) device.top().findViewById(R.id.plv_score);
        // Header and footer views are subtracted so only score rows count: the first page holds
        // 10.
        assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        ((EnglishClassScoreActivity) device.top()).onLoadMore();
        device.run("wait");
        assertEquals(12, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        ((EnglishClassScoreActivity) device.top()).onLoadMore();
        screen = device.run("show");
        assertTrue(screen, screen.contains("toast: 暂无更多的记录"));
    }

    @Test
    public void noRecordsShowTheEmptyView() throws Exception {
        logIn("13800000001", "654321");
        exerciseList();
        // The second account has no score records, so the empty view replaces the list.
        String screen = more(0);
        assertTrue(screen, screen.contains("ll_class_score_no_data_bg") && !screen.contains("plv_score"));
    }

    @Test
    public void honorRollRanksByScoreAndHighlightsMe() throws Exception {
        logIn("13800000000", "123456");
        exerciseList();
        // The roll opens from popup row 1; the highlighted row holds the first account's rank 4,
        // name and count 9860.
        String screen = more(1);
        assertTrue(device.top() instanceof EnglishHonorRollActivity);
        assertTrue(screen, screen.contains("tv_honor_roll_rank_num TypeStrokeTextView \"4\""));
        assertTrue(screen, screen.contains("tv_honor_roll_name TypeFaceTextView \"王小明\""));
        assertTrue(screen, screen.contains("tv_honor_roll_count TypeFaceTextView \"9860\""));
        // Rows follow score order, and a large count is shown in 万 units.
        assertTrue(screen, screen.indexOf("陈思雨") < screen.indexOf("刘子涵") && screen.contains("\"1.52万\""));
    }

    @Test
    public void notOnTheRollFallsBackToPlaceholders() throws Exception {
        logIn("13800000001", "654321");
        exerciseList();
        // The second account still sees other students' rows; its own rank and count are empty,
        // and the trailing newline makes "" match a whole empty value rather than the start of
        // one.
        String screen = more(1);
        assertTrue(screen, screen.contains("\"陈思雨\""));
        assertTrue(screen, screen.contains("tv_honor_roll_rank_num TypeStrokeTextView \"\"\n"));
        assertTrue(screen, screen.contains("tv_honor_roll_count TypeFaceTextView \"\"\n"));
    }

    @Test
    public void pictureBookTaskOpensThatTabAndReadingABookCompletesIt() throws Exception {
        logIn("13800000000", "123456");
        exerciseList();
        // Daily tasks list in the server's order, three to a page; the dubbing task falls on the
        // second page, and no task reads as in progress yet.
        String screen = more(2);
        assertTrue(device.top() instanceof EnglishDailyTaskActivity);
        // the server's order, three to a page
        assertTrue(screen, screen.indexOf("\"绘本阅读\"") < screen.indexOf("\"听英文歌\"")
                && screen.indexOf("\"听英文歌\"") < screen.indexOf("\"观看视频\"")
                && !screen.contains("\"视频配音\""));
        assertFalse(screen, screen.contains("\"继续练习\""));
        ViewPager pages = (ViewPager) device.top().findViewById(R.id.vp_act_daily_task_task);
        assertEquals(2, pages.getAdapter().getCount());

        // The picture-book task opens the library on the picture-book tab with all editions
        // selected.
        device.run("item gv_item_vp_daily_task_group 0");
        screen = device.run("wait");
        assertTrue(device.top() instanceof EnglishStartActivity);
        assertTrue(((RadioButton) device.top().findViewById(R.id.rb_picture_book)).isChecked());
        assertTrue(screen, screen.contains("tv_english_start_choose_book TextView \"全部绘本\""));
        device.run("item english_main_gv_books 0");
        device.run("wait");
        // Finishing the book screen and backing out of the library lets more() find the title bar
        // again; the task now reads as in progress.
        device.top().finish();
        device.run("wait");
        device.run("back");

        screen = more(2);
        assertTrue(screen, screen.contains("tv_item_gv_daily_task_type_state TypeFaceTextView \"继续练习\""));
    }

    @Test
    public void arrowsStopAtTheEndsAndTheBackgroundCloses() throws Exception {
        logIn("13800000000", "123456");
        exerciseList();
        more(2);
        ViewPager pages = (ViewPager) device.top().findViewById(R.id.vp_act_daily_task_task);
        // The previous arrow does nothing on page 0, and two taps of the next arrow stop at page
        // 1, the last of two.
        device.run("tap iv_act_daily_task_pre_task");
        assertEquals(0, pages.getCurrentItem());
        device.run("tap iv_act_daily_task_next_task");
        device.run("tap iv_act_daily_task_next_task");
        assertEquals(1, pages.getCurrentItem());

        // Tapping the screen's root view closes it and returns to the exercise list.
        device.run("tap activity_english_daily_task");
        assertTrue(device.top() instanceof EnglishWorkListActivity);
    }

    /** The parents' app starts the child's app with the action its entry screen takes. */
    private String fromParents(String childId) throws Exception {
        // Starts the app with MAIN and extras asking for page 1 with exercise e1, book b3 and unit
        // u1; childId is passed through unchanged.
        return device.run("open android.intent.action.MAIN {\"family_child_id\":\"" + childId + "\",\"family_to_page\":1,"
                + "\"exercise_id\":\"e1\",\"book_id\":\"b3\",\"unit_id\":\"u1\",\"page_from\":1}");
    }

    @Test
    public void parentsLinkOpensTheExerciseAndBackGoesHome() throws Exception {
        logIn("13800000000", "123456");
        // With "{server_uuid}" as the child id, the link opens the exercise's mode screen.
        fromParents("{server_uuid}");
        String screen = device.run("wait");
        assertTrue(device.top() instanceof DoEnglishChooseModeActivity);
        assertTrue(screen, screen.contains("\"单词跟读\"") && screen.contains("\"听原音\"") && screen.contains("\"观看视频\""));

        // Back from that screen lands on home rather than leaving the app.
        device.run("back");
        assertTrue(device.top() instanceof HomeActivity);
    }

    @Test
    public void linkForAnotherChildOffersToSwitchAccount() throws Exception {
        logIn("13800000000", "123456");
        // A different child id stops on PageFromFamilyStartActivity and asks whether to switch
        // accounts.
        String screen = fromParents("someone-else");
        assertTrue(device.top() instanceof PageFromFamilyStartActivity);
        assertTrue(screen, screen.contains("登录帐号不一致，是否切换登录帐号？"));

        // Switching opens the login screen and clears the stored server uuid to "".
        device.run("tap 切换");
        assertTrue(device.top() instanceof LoginActivity);
        assertEquals("", PreferenceConfig.getInstance(device.top()).getServerUuid());
    }

    @Test
    public void linkWithoutAPageLeavesOnTheSecondBack() throws Exception {
        logIn("13800000000", "123456");
        // A link with only the child id opens no page: the first back shows the press-again toast,
        // and the second back leaves no activity on top.
        device.run("open android.intent.action.MAIN {\"family_child_id\":\"{server_uuid}\"}");
        String screen = device.run("back");
        assertTrue(device.top() instanceof PageFromFamilyStartActivity);
        assertTrue(screen, screen.contains("toast: 再按一次退出程序"));

        device.run("back");
        assertEquals(null, device.top());
    }
}
