/*
 * Robolectric tests for spoken homework, run through a Device after a fresh login as one student.
 * openSpoken starts DoSpokenActivity with the extras of the work detail screen, and the microphone
 * commands choose whether recordings hear the voice file or silence. Paging past the last unit
 * reaches AnswerSheetActivity, whose upload writes a submission into the server store. The tests
 * look up recordings by the file name VoiceRecorder gives to a hash of the work id plus the
 * sentence id, and they compare those files with what the server received. Other tests cover
 * backgrounding during the countdown, follow-read playback, the disabled upload, the leave dialog,
 * and the replay screen for a finished work.
 */
package com.js.student.platform;

import android.content.Intent;

import com.js.student.platform.base.activity.work.AnswerSheetActivity;
import com.js.student.platform.base.activity.work.HomeActivity;
import com.js.student.platform.base.activity.work.SpokenWorkDetailsActivity;
import com.js.student.platform.base.activity.work.doWork.DoSpokenActivity;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.VoiceRecorder;
import com.js.student.platform.util.CommonUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import device.Device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Do a spoken homework and upload it, replay a spoken homework's recordings and scores. */
@RunWith(RobolectricTestRunner.class)
public class SpokenTest {

    /**
     * A bare path; each use adds the "mic " command in front of it.
     */
    private static final String VOICE = "src/test/resources/spoken/voice.wav";

    private Device device;

    private void logIn() throws Exception {
        // Each test logs in anew and so gets its own Device with the home screen on top.
        device = FreshProcess.logIn("13800000000", "123456");
        assertTrue(device.top() instanceof HomeActivity);
    }

    /** Opens a work's spoken homework with the extras WorkDetailActivity sends. */
    private String openSpoken(String workId) throws Exception {
        Intent intent = new Intent(device.top(), DoSpokenActivity.class);
        intent.putExtra(AppConstants.DETAIL_TO_DO_SPOKEN_WORK_ID, workId);
        // No help is offered for this work, and the answer-type text says answers appear after
        // submitting.
        intent.putExtra(AppConstants.DETAIL_TO_DO_SPOKEN_HAS_HELP, 0);
        intent.putExtra(AppConstants.HELP_ANSWER_TYPE, "提交后公布答案");
        device.top().startActivity(intent);
        return device.run("wait");
    }

    /** Reads the unit in view aloud ("全节朗读"): the countdown, each sentence in turn, then the score. */
    private String readUnitAloud() throws Exception {
        String screen = device.run("tap fragment_do_spoken_record_all");
        // Polls up to thirty one-second steps for the total-score dialog; if it never appears, the
        // last screen is returned and the caller's assertion fails.
        for (int i = 0; i < 30 && !screen.contains("总分数"); i++) {
            screen = device.run("sleep 1");
        }
        // The result dialog is closed before back is pressed.
        device.run("tap dialog_global_read_result_close");
        device.run("back");
        return screen;
    }

    private JSONObject spokenWork(String workId) throws Exception {
        // The seed keeps spoken works by work id, and an upload puts its submission under that
        // work.
        return device.server.store.seed.getJSONObject("spoken_works").getJSONObject(workId);
    }

    @Test
    public void readingAloudIsScoredFromTheVoiceAndUploaded() throws Exception {
        logIn();
        assertTrue(openSpoken("w2").contains("Part A 单词"));

        device.run("mic " + VOICE);
        // Reading the whole unit with the voice scores 100.
        assertTrue(readUnitAloud().contains("总分数：100"));
        String screen = device.run("show");
        assertTrue(screen, screen.contains("fragment_do_spoken_tv_score TextView \"100\""));
        // Paging moves to the next unit, whose sentence is then tapped and recorded on its own.
        screen = device.run("page do_spoken_viewpager");
        assertTrue(screen, screen.contains("This is my classroom."));
        // The next unit's sentence is read on its own ("录"), in a quiet room.
        device.run("mic off");
        device.run("tap This is my classroom.");
        screen = device.run("tap 录");
        // Waits up to twenty seconds for that sentence's score; a silent recording scores 0.
        for (int i = 0; i < 20 && !screen.contains("item_do_spoken_tv_score TextView \"0\""); i++) {
            screen = device.run("sleep 1");
        }
        assertTrue(screen, screen.contains("fragment_do_spoken_tv_score TextView \"0\""));

        screen = device.run("page do_spoken_viewpager");
        assertTrue(device.top() instanceof AnswerSheetActivity);
        // Every sentence now has a score, so nothing on the answer sheet, upload included, is
        // disabled.
        assertFalse(screen, screen.contains("(disabled)"));
        // The name hashes the work id joined with the sentence id, such as "w2" + "w2-k1-1". The
        // bytes are read before the upload because the file is gone afterwards.
        File recording = new VoiceRecorder().getFile(CommonUtils.md5("w2" + "w2-k1-1"));
        byte[] recorded = Files.readAllBytes(recording.toPath());
        device.run("tap activity_answer_sheet_rl_upload");
        device.run("wait");

        assertTrue(device.top() instanceof HomeActivity);
        assertEquals("全部作业已完成", ShadowToast.getTextOfLatestToast());
        // The answering time and the entry/exit times reach the sheet under their two keys.
        JSONObject submission = spokenWork("w2").getJSONObject("submission");
        assertTrue(Long.parseLong(submission.getString("work_time")) > 0);
        JSONObject time = submission.getJSONArray("time_list").getJSONObject(0);
        // end_time is compared with start_time as strings, which orders correctly only while both
        // use the same fixed-width format.
        assertTrue(time.toString(), time.getString("end_time").compareTo(time.getString("start_time")) > 0);
        JSONObject given = submission.getJSONObject("sentences");
        assertEquals("100", given.getJSONObject("w2-k1-1").getString("score"));
        assertEquals("100", given.getJSONObject("w2-k1-2").getString("score"));
        // The third sentence keeps the 0 it got in the quiet room, while the first two keep 100.
        assertEquals("0", given.getJSONObject("w2-k1-3").getString("score"));
        assertTrue(recorded.length > 16000);
        // The server's copy of the first sentence's audio, found by the key the submission sent,
        // must equal the local recording.
        assertArrayEquals(recorded, device.server.upload(given.getJSONObject("w2-k1-1").getString("audio")));
        assertFalse("the uploaded recordings are let go", recording.exists());
    }

    @Test
    public void leavingTheAppDuringTheCountdownRecordsNothing() throws Exception {
        logIn();
        openSpoken("w2");
        device.run("mic " + VOICE);
        // 全节朗读, then 全节跟读: each page finishes when the app goes to the background.
        for (String start : new String[] {"fragment_do_spoken_record_all", "fragment_do_spoken_listen_read"}) {
            device.run("tap " + start);
            // Pressing home during the countdown sends the app to the background before any
            // recording starts.
            device.run("home");
            device.run("sleep 8");

            assertTrue(device.top() instanceof DoSpokenActivity);
            // After eight seconds the page is still open and no recording exists for the first
            // sentence.
            assertFalse(start, new VoiceRecorder().getFile(CommonUtils.md5("w2" + "w2-k1-1")).exists());
        }
    }

    @Test
    public void followReadingPlaybackPausesTheSentenceThatIsPlaying() throws Exception {
        logIn();
        openSpoken("w2");
        device.run("mic " + VOICE);
        String screen = device.run("tap fragment_do_spoken_listen_read");
        for (int i = 0; i < 40 && !screen.contains("总分数"); i++) {
            screen = device.run("sleep 1");
        }
        device.run("tap dialog_global_read_result_close");
        // Only the file name is needed, because the screen shows the path of the file it is
        // playing.
        String second = new VoiceRecorder().getFile(CommonUtils.md5("w2" + "w2-k1-2")).getName();
        screen = device.run("tap activity_global_listen_read_playall");
        // Polls up to forty half-second steps until playback has reached the second sentence's
        // recording.
        for (int i = 0; i < 40 && !screen.contains(second); i++) {
            screen = device.run("sleep 0.5");
        }
        assertTrue(screen, screen.contains(second));

        screen = device.run("tap activity_global_listen_read_playall");
        // A second tap on play-all during playback stops it, so no "playing:" line remains.
        assertFalse(screen, screen.contains("playing:"));
    }

    @Test
    public void uploadStaysOffUntilEverySentenceIsRead() throws Exception {
        logIn();
        openSpoken("w2");

        device.run("page do_spoken_viewpager");
        // Two pages without reading anything reach the answer sheet, which warns of unanswered
        // questions and shows upload disabled.
        String screen = device.run("page do_spoken_viewpager");
        assertTrue(device.top() instanceof AnswerSheetActivity);
        assertTrue(screen, screen.contains("还有题目未作答"));
        assertTrue(screen, screen.contains("activity_answer_sheet_rl_upload RelativeLayout (disabled)"));
        // The count is taken before the tap, so an equal count afterwards proves the tap uploaded
        // nothing.
        int uploads = device.server.store.seed.getJSONObject("spoken_uploads").length();
        device.run("tap activity_answer_sheet_rl_upload");
        device.run("wait");

        assertTrue(device.top() instanceof AnswerSheetActivity);
        assertEquals("nothing is uploaded", uploads, device.server.store.seed.getJSONObject("spoken_uploads").length());
    }

    @Test
    public void leavingMidwayAsksFirstAndStayingKeepsTheWorkOpen() throws Exception {
        logIn();
        openSpoken("w2");

        String screen = device.run("tap do_spoken_back");
        assertTrue(screen, screen.contains("作业还未完成，确定离开吗？"));
        // Cancelling the leave dialog keeps the homework screen, and the second attempt leaves for
        // home.
        device.run("tap 取消");
        assertTrue(device.top() instanceof DoSpokenActivity);
        device.run("tap do_spoken_back");
        device.run("tap 暂时离开");

        assertTrue(device.top() instanceof HomeActivity);
    }

    @Test
    public void aGroupsRecordingsPlayInTurnAndAnotherPartCanBeChosen() throws Exception {
        logIn();
        // As WorkReportActivity opens it for the work's first spoken part.
        Intent intent = new Intent(device.top(), SpokenWorkDetailsActivity.class);
        // The extras give the score, work, and part name and id that the screen shows and loads.
        intent.putExtra(AppConstants.RANKING_SCORE, "86");
        intent.putExtra(AppConstants.RANKING_WORK_ID, "w6");
        intent.putExtra(AppConstants.RANKING_SUBJECT_NAME, "单词跟读");
        intent.putExtra(AppConstants.RANKING_SUBJECT_ID, "k1");
        device.top().startActivity(intent);
        String screen = device.run("wait");
        assertTrue(screen, screen.contains("单词跟读（4个）"));
        assertTrue(screen, screen.contains("work_spoken_details_which_total_score TextView \"86\""));

        // Group 1's speaker starts the third recording and goes on to the fourth on its own; the
        // loop allows up to four seconds for that.
        screen = device.run("tap work_spoken_details_expandable_group_suona#1");
        assertTrue(screen, screen.contains("playing: " + device.server.fileUrl("spoken/w6_rec_k1_3.wav")));
        for (int i = 0; i < 20 && !screen.contains("w6_rec_k1_4"); i++) {
            screen = device.run("sleep 0.2");
        }
        assertTrue(screen, screen.contains("playing: " + device.server.fileUrl("spoken/w6_rec_k1_4.wav")));
        screen = device.run("tap work_spoken_details_expandable_group_suona#0");
        // Tapping group 0 starts the first recording and stops the fourth, which is no longer
        // playing.
        assertTrue(screen, screen.contains("playing: " + device.server.fileUrl("spoken/w6_rec_k1_1.wav")));
        assertFalse("starting a group stops the one playing", screen.contains("w6_rec_k1_4"));

        device.run("tap work_spoken_details_which");
        // Row 1 of the part list loads the other part, and up to ten waits are allowed for its
        // title and sentence to appear.
        screen = device.run("item view_subject_list_lv 1");
        for (int i = 0; i < 10 && !screen.contains("课文朗读（2个）"); i++) {
            screen = device.run("wait");
        }
        assertTrue(screen, screen.contains("课文朗读（2个）"));
        assertTrue(screen, screen.contains("What colour is it?"));
    }
}
