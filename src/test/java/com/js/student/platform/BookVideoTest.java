/*
 * Robolectric tests of the English section: picture books and songs played page by page,
 * follow-reading with recorded voice, read-only Group Work text, micro-lesson videos, and dubbing
 * with playback and sharing. The private helpers library, unit and exercise open a screen through
 * EnglishLibrary. They also set account to the student whose stored results the star and item
 * checks read. Each test then drives the screen with Device commands and checks toasts, the top
 * activity, and what the server stored. Timed steps use sleep for longer than the media they wait
 * on, so playback or recording has ended before the next check.
 */
package com.js.student.platform;

import com.js.student.platform.base.activity.english.DoEnglishChooseModeActivity;
import com.js.student.platform.base.activity.english.DubActivity;
import com.js.student.platform.base.activity.english.DubResultActivity;
import com.js.student.platform.base.activity.english.EnglishStartActivity;
import com.js.student.platform.base.activity.english.PictureBookActivity;
import com.js.student.platform.base.activity.english.PictureBookSpeechActivity;
import com.js.student.platform.base.activity.english.ReadOnlyActivity;
import com.js.student.platform.base.activity.english.SelectPracticeModeActivity;
import com.js.student.platform.base.activity.english.VideoRoomActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picture books and songs, follow-reading, Group Work, micro-lesson videos, dubbing and sharing the dub. */
@RunWith(RobolectricTestRunner.class)
public class BookVideoTest {

    /**
     * Run before any recording step in follow-reading and dubbing. The recordings and their 5-star
     * scores in those tests follow it.
     */
    private static final String VOICE = "mic src/test/resources/spoken/voice.wav";

    @Rule
    public final KeptSeed kept = new KeptSeed("students", "english_stars", "english_views");

    private Device device;
    /**
     * 13800000001 for the library and textbook units, 13800000000 for assigned exercises. Stored
     * results are looked up under this number.
     */
    private String account;

    /** The library student's English library. */
    private void library() throws Exception {
        account = "13800000001";
        device = EnglishLibrary.open();
    }

    /** Unit N (from 0) of textbook b3: its practice modes. */
    private void unit(int n) throws Exception {
        account = "13800000001";
        device = EnglishLibrary.unit(n);
    }

    /** Row N of the assigned exercises of student 13800000000 (e1 is row 1, e4 row 4). */
    private void exercise(int row) throws Exception {
        // Logs in as this student and taps the given row of the assigned exercise list, which must
        // open DoEnglishChooseModeActivity.
        account = "13800000000";
        device = EnglishLibrary.exercises(account, "123456");
        device.run("item act_english_work_list_lv_list " + row);
        device.run("wait");
        assertTrue(device.top() instanceof DoEnglishChooseModeActivity);
    }

    @Test
    public void pictureBookIsHeardPageByPageAndTheLastPageCounts() throws Exception {
        unit(1);
        // Group 1, item 0 of the mode grid is the same cell that modeStars(device, 1, 0) reads
        // back at the end.
        device.run("item item_select_mode_group_gv_mode#1 0");
        String screen = device.run("wait");
        assertTrue(device.top() instanceof PictureBookActivity);
        assertTrue(screen, screen.contains("tv_content TextView \"This is a big cat.\"") && screen.contains("\"播放原音\""));
        // Playing switches the label to pause, and the output gains a playing line.
        screen = device.run("tap tv_play");
        assertTrue(screen, screen.contains("tv_play TextView \"暂停\"") && screen.contains("playing: "));
        screen = device.run("tap 查看译文");
        assertTrue(screen, screen.contains("tv_content TextView \"这是一只大猫。\""));
        // the page's recording lasts 6 s
        screen = device.run("sleep 7");
        // Once the recording ends, the label returns to play-original and nothing is playing.
        assertTrue(screen, screen.contains("tv_play TextView \"播放原音\"") && !screen.contains("playing: "));
        // Paging to the last page is what scores the book. The wait lets the result reach the
        // server, which stores 5 stars under /l3/11.
        screen = device.run("page vp_content");
        assertTrue(screen, screen.contains("tv_content TextView \"The cat is sleeping.\""));
        device.run("wait");
        assertEquals(5, EnglishLibrary.storedStars(device, account, "/l3/11"));

        device.run("back");
        assertTrue(device.top() instanceof SelectPracticeModeActivity);
        // Back on the mode list, that cell shows the same 5 stars.
        assertEquals(5, EnglishLibrary.modeStars(device, 1, 0));
    }

    @Test
    public void leavingTheSongAsksAndPausesThenItPlaysToTheEndAndIsSubmitted() throws Exception {
        library();
        device.run("tap rb_englishsong");
        device.run("wait");
        device.run("item english_main_gv_books 0");
        device.run("wait");
        assertTrue(device.top() instanceof PictureBookActivity);
        device.run("tap tv_play");
        device.run("sleep 1");
        // Back mid-song asks for confirmation and pauses the audio. Choosing no resumes playing.
        String screen = device.run("back");
        assertTrue(screen, screen.contains("iv_dialog_english_back_no") && !screen.contains("playing: "));
        screen = device.run("tap iv_dialog_english_back_no");
        assertTrue(screen, screen.contains("tv_play TextView \"暂停\"") && screen.contains("playing: "));
        // Sleeping on reaches the end of the song, which shows the score of 5 without any tap.
        screen = device.run("sleep 6");
        assertTrue(screen, screen.contains("本次得分：5"));
        // Finishing submits the result. The stars are stored under /l4/12 and EnglishStartActivity
        // comes back on top.
        device.run("tap iv_dialog_english_finish");
        screen = device.run("wait");

        assertTrue(screen, ShadowToast.showedToast("提交成功") && device.top() instanceof EnglishStartActivity);
        assertEquals(5, EnglishLibrary.storedStars(device, account, "/l4/12"));
    }

    @Test
    public void eachPageIsFollowReadScoredAndSubmitted() throws Exception {
        unit(1);
        device.run("item item_select_mode_group_gv_mode#1 1");
        device.run("wait");
        assertTrue(device.top() instanceof PictureBookSpeechActivity);
        // Set once, before the loop, for both pages' recordings.
        device.run(VOICE);
        for (int page = 0; page < 2; page++) {
            if (page > 0) {
                // Paging shows the counter at 2/2, the book's last page.
                assertTrue(device.run("page vp_act_picture_speech_content").contains("\"< 2/2 >\""));
            }
            String screen = device.run("tap iv_fr_picture_speech_speech");
            assertTrue(screen, screen.contains("\"正在播放原音…\""));
            // the sentence plays (2 s), the tone, the recording (4 s), the tone and the score
            screen = device.run("sleep 10");
            // Each page ends with a 5-star mark and the listen-to-recording button.
            assertTrue(screen, screen.contains("iv_item_picture_speech_star5") && screen.contains("\"听录音\""));
        }
        // my own recording of the page plays back
        String screen = device.run("tap iv_fr_picture_speech_listen_record");
        // record_cache in the output is the path of the page's own recording being played.
        assertTrue(screen, screen.contains("\"正在播放录音…\"") && screen.contains("record_cache"));
        device.run("sleep 5");
        screen = device.run("tap include_english_bottom_btn_complete");
        assertTrue(screen, screen.contains("本次得分：5"));
        device.run("tap iv_dialog_english_finish");
        screen = device.run("wait");

        assertTrue(screen, ShadowToast.showedToast("成绩提交成功！") && device.top() instanceof SelectPracticeModeActivity);
        assertEquals(5, EnglishLibrary.modeStars(device, 1, 1));
        // Two items are stored, one per page. The p2s1 item's audio_url contains /uploads/,
        // showing that the recording went up with the result.
        assertEquals(5, EnglishLibrary.storedStars(device, account, "/l3/14"));
        JSONObject items = EnglishLibrary.stored(device, account, "l3", "14").getJSONObject("items");
        assertEquals(2, items.length());
        assertTrue(items.toString(), items.getJSONObject("p2s1").getString("audio_url").contains("/uploads/"));
    }

    @Test
    public void leavingASentenceReadingMidwayAsksAndStayingStartsThePageAgain() throws Exception {
        unit(0);
        device.run("item item_select_mode_group_gv_mode#3 0");
        device.run("wait");
        assertTrue(device.top() instanceof PictureBookSpeechActivity);
        device.run(VOICE);
        // back while the first sentence plays
        device.run("tap iv_fr_picture_speech_speech");
        device.run("sleep 1");
        // Back while the first sentence plays asks for confirmation. Staying resets the page to
        // its start label and disables complete.
        String screen = device.run("back");
        assertTrue(screen, screen.contains("iv_dialog_english_back_no"));
        screen = device.run("tap iv_dialog_english_back_no");
        assertTrue(screen, screen.contains("\"点击听原音\"") && screen.contains("include_english_bottom_btn_complete ImageView (disabled)"));

        // both sentences, one after the other
        device.run("tap iv_fr_picture_speech_speech");
        // One tap plays both sentences in turn. 16 s lets both be scored, so complete can then be
        // tapped.
        device.run("sleep 16");
        screen = device.run("tap include_english_bottom_btn_complete");
        assertTrue(screen, screen.contains("本次得分：5"));
        device.run("tap iv_dialog_english_finish");
        screen = device.run("wait");
        assertTrue(screen, ShadowToast.showedToast("成绩提交成功！"));
        assertEquals(5, EnglishLibrary.modeStars(device, 3, 0));
        // Two items are stored for l8/6, one per sentence.
        assertEquals(2, EnglishLibrary.stored(device, account, "l8", "6").getJSONObject("items").length());
    }

    @Test
    public void groupWorkShowsItsSentencesAndBackCloses() throws Exception {
        unit(1);
        device.run("item item_select_mode_group_gv_mode#2 0");
        String screen = device.run("wait");
        assertTrue(device.top() instanceof ReadOnlyActivity);
        // The title and the sentences come from the Group Work text, each sentence ending in a
        // newline.
        assertTrue(screen, screen.contains("english_title_tv TypeFaceTextView \"Group Work\""));
        assertTrue(screen, screen.contains("tv_read_only_content TypeFaceTextView \"Work in groups.\nWhat colour is it? It's red.\n\""));

        device.run("tap english_title_back");
        assertTrue(device.top() instanceof SelectPracticeModeActivity);
    }

    @Test
    public void offlineGroupWorkSaysSoAndShowsNoText() throws Exception {
        unit(1);
        // The network is cut after the unit is open, so only the Group Work load fails. No dialog
        // and no text appear, only the common error toast, and back still closes the screen.
        device.run("network off");
        String screen = device.run("item item_select_mode_group_gv_mode#2 0");
        assertTrue(device.top() instanceof ReadOnlyActivity);
        assertFalse(screen, screen.contains("dialog:") || screen.contains("Work in groups."));
        assertTrue(screen, screen.contains("toast: " + device.top().getString(R.string.common_error_message)));
        device.run("tap english_title_back");
        assertTrue(device.top() instanceof SelectPracticeModeActivity);
    }

    @Test
    public void assignedLessonIsWatchedToTheEndAndCounts() throws Exception {
        exercise(1);
        // Row 3 of the exercise's modes is the micro-lesson, whose total time reads 00:02.
        device.run("item act_do_english_mode_lv_wait 3");
        String screen = device.run("wait");
        assertTrue(device.top() instanceof VideoRoomActivity);
        assertTrue(screen, screen.contains("tv_total_time TextView \"00:02\"") && screen.contains("playing: "));
        // 3 s outlasts the 2 s video, and reaching its end shows the score without a tap.
        screen = device.run("sleep 3");
        assertTrue(screen, screen.contains("本次得分：5"));
        device.run("tap iv_dialog_english_finish");
        screen = device.run("wait");

        assertTrue(screen, ShadowToast.showedToast("提交成功") && device.top() instanceof DoEnglishChooseModeActivity);
        // The mode row now shows 5, and the server holds the stars under e1/l5/13, a path that
        // starts with the exercise.
        assertTrue(screen, screen.contains("item_english_mode_choose_tv_mode TextView \"观看视频\"")
                && screen.contains("item_english_mode_choose_tv_count TextView \"5\""));
        assertEquals(5, EnglishLibrary.storedStars(device, account, "e1/l5/13"));
    }

    @Test
    public void leavingTheLessonEarlyAsksPausesAndLeavesNothingStored() throws Exception {
        unit(0);
        device.run("item item_select_mode_group_gv_mode#2 0");
        device.run("wait");
        assertTrue(device.top() instanceof VideoRoomActivity);
        // Half a second in, back pauses the video and asks for confirmation. Leaving stores
        // nothing, so storedStars returns -1 for /l5/13.
        device.run("sleep 0.5");
        String screen = device.run("back");
        assertTrue(screen, screen.contains("iv_dialog_english_back_yes") && !screen.contains("playing: "));
        device.run("tap iv_dialog_english_back_yes");
        device.run("wait");

        assertTrue(device.top() instanceof SelectPracticeModeActivity);
        assertEquals(-1, EnglishLibrary.storedStars(device, account, "/l5/13"));
    }

    /** Dubs the clips of the open DubActivity, one page each, recording each one through its muted video (2 s). */
    private String dubEveryClip(int clips) throws Exception {
        // Set once for all the clips.
        device.run(VOICE);
        String screen = "";
        for (int i = 0; i < clips; i++) {
            if (i > 0) {
                // Every clip after the first has its own page.
                device.run("page vp_content");
            }
            // Complete must be disabled before each clip is dubbed, including the last, so it can
            // only turn on once every clip is done.
            assertTrue(device.top().findViewById(R.id.include_english_bottom_btn_complete).toString(),
                    !device.top().findViewById(R.id.include_english_bottom_btn_complete).isEnabled());
            screen = device.run("tap iv_record");
            // While recording, the label reads recording and the output names a /xy path.
            assertTrue(screen, screen.contains("\"录音中……\"") && screen.contains("/xy"));
            // 4 s outlasts the 2 s clip. Afterwards the dub label and the preview button come
            // back.
            screen = device.run("sleep 4");
            assertTrue(screen, screen.contains("tv_record TextView \"配音\"") && screen.contains("iv_record_preview"));
        }
        // The text after the last clip's recording, for the caller to check.
        return screen;
    }

    @Test
    public void eachAssignedClipIsDubbedJoinedAndTheServersCopyPlaysAndIsShared() throws Exception {
        exercise(4);
        // the first tap downloads the clips, the second opens them
        device.run("item act_do_english_mode_lv_wait 0");
        device.run("wait");
        device.run("item act_do_english_mode_lv_wait 0");
        device.run("wait");
        assertTrue(device.top() instanceof DubActivity);
        String screen = dubEveryClip(2);
        // The last clip dubbed is the second of two.
        assertTrue(screen, screen.contains("\"The monkey is funny.\"") && screen.contains("\"<2/2>\""));
        // my dubbed clip plays back
        screen = device.run("tap iv_record_preview");
        // Preview plays the dubbed clip hcd2.mp4.
        assertTrue(screen, screen.contains("/hcd2.mp4"));
        device.run("sleep 3");
        device.run("tap include_english_bottom_btn_complete");
        screen = device.run("wait");

        assertTrue(screen, ShadowToast.showedToast("成绩提交成功！") && device.top() instanceof DubResultActivity);
        // The result shows 5 stars and a total of 00:04, which is two clips of 2 s each.
        assertTrue(screen, screen.contains("tv_star_count TextView \"5\"") && screen.contains("tv_total_time TextView \"00:04\""));
        JSONObject stored = EnglishLibrary.stored(device, account, "l6", "15");
        assertEquals(2, stored.getJSONObject("items").length());
        // The video_url the server stored is the server_url extra DubResultActivity received, so
        // playing and sharing use the server's copy.
        assertEquals(stored.getString("video_url"), device.top().getIntent().getStringExtra("server_url"));
        assertEquals(5, EnglishLibrary.storedStars(device, account, "e4/l6/15"));

        // The dubbed video plays back and goes to WeChat, to a chat or, with WeChat gone, nowhere
        screen = device.run("tap iv_play");
        assertTrue(screen, screen.contains("playing: ") && screen.contains(".mp4"));
        screen = device.run("tap iv_wx");
        assertTrue(screen, screen.contains("asked another app: android.intent.action.SEND (video/*) {android.intent.extra.TEXT="
                + stored.getString("video_url")) && screen.contains("scene=session") && screen.contains("-> " + Device.WECHAT));
        assertTrue(screen, screen.contains("toast: 成功了"));
        // With WeChat's package removed, the second share button only toasts that WeChat is not
        // installed.
        shadowOf(device.top().getPackageManager()).deletePackage(Device.WECHAT);
        screen = device.run("tap iv_pyq");
        assertTrue(screen, screen.contains("toast: 失败未安装微信"));
        device.run("back");
        // Back on the exercise modes, the dub's count shows 5.
        assertTrue(device.run("show").contains("item_english_mode_choose_tv_count TextView \"5\""));
    }

    @Test
    public void completeStaysOffUntilEveryClipIsDubbedAndRecordingLocksThePlayer() throws Exception {
        library();
        device.run("tap rb_videohall");
        device.run("wait");
        // b9, the dub: downloaded first, then opened
        device.run("item english_main_gv_books 1");
        device.run("wait");
        device.run("item english_main_gv_books 1");
        device.run("wait");
        assertTrue(device.top() instanceof DubActivity);
        device.run(VOICE);
        device.run("tap iv_record");
        // Play is refused with a toast while a recording is running.
        String screen = device.run("tap iv_play");
        assertTrue(screen, screen.contains("toast: 正在配音中……"));
        screen = device.run("sleep 4");
        // With only the first clip dubbed, complete stays disabled. Tapping it opens no dialog and
        // DubActivity stays on top.
        assertTrue(screen, screen.contains("iv_record_preview") && screen.contains("include_english_bottom_btn_complete ImageView (disabled)"));
        screen = device.run("tap include_english_bottom_btn_complete");
        assertFalse(screen, screen.contains("dialog:"));
        assertTrue(device.top() instanceof DubActivity);
    }
}
