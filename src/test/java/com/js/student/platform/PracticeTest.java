/*
 * Robolectric tests that drive each English practice mode of one unit through the text commands of
 * a Device, whose run results are searched for view ids and labels. Each test first gets a Device
 * from EnglishLibrary.unit(0), then uses practise to tap a mode and confirm its screen, and drives
 * that mode with taps and sleeps. Tests that finish go through submit and check the stars three
 * ways: the result intent's extra, the star count in the mode grid, and the record in the server
 * store for ACCOUNT. visitAgain then reopens the unit to show that the grid's stars come back from
 * the server. results() snapshots the store so tests that quit early can prove that nothing
 * changed.
 */
package com.js.student.platform;

import android.app.Activity;

import com.js.student.platform.base.activity.english.EnglishWordChooseActivity;
import com.js.student.platform.base.activity.english.EnglishWordSpeechActivity;
import com.js.student.platform.base.activity.english.ListenOriginalActivity;
import com.js.student.platform.base.activity.english.ReadAloudActivity;
import com.js.student.platform.base.activity.english.SelectPracticeModeActivity;
import com.js.student.platform.base.activity.english.SelectReadActivity;
import com.js.student.platform.base.utils.AppConstants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The practice modes of Unit 1 of textbook b3 (groups l1: 单词跟读, 选与读, 听与选; l2: 全文朗读, 听原音),
 * opened from the library as the library student, done with the microphone hearing a voice.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {

    /**
     * A whole device command rather than a bare path: it points the microphone at the voice file,
     * so that each following recording hears speech and scores.
     */
    private static final String VOICE = "mic src/test/resources/spoken/voice.wav";

    /**
     * The account whose results and stars results() and the EnglishLibrary lookups read from the
     * server store, so it has to be the account that EnglishLibrary.unit logs in with.
     */
    private static final String ACCOUNT = "13800000001";

    /**
     * Set by EnglishLibrary.unit(0) at the top of every test, so the helpers below can only be
     * called after that line.
     */
    private Device device;

    /** Taps mode M of group G in the mode grids: its practice screen. */
    private Activity practise(int group, int mode, Class<? extends Activity> screen) throws Exception {
        // The "#group" suffix picks which mode grid to tap and mode is the position inside it; for
        // example, practise(1, 0, ...) taps the first cell of the second grid, which opens
        // ReadAloudActivity.
        device.run("item item_select_mode_group_gv_mode#" + group + " " + mode);
        // Lets the new screen start and load before its class is checked.
        device.run("wait");
        // isInstance also accepts a subclass of the expected screen, and the test stops here if a
        // different screen opened.
        assertTrue(screen.isInstance(device.top()));
        return device.top();
    }

    /** Leaves the modes for the unit list and opens Unit 1 again: the modes as the server now lists them. */
    private void visitAgain() throws Exception {
        device.run("back");
        // Row 0 of the unit list is Unit 1, the unit that EnglishLibrary.unit(0) opened at the
        // start.
        device.run("item english_unit_lv 0");
        device.run("wait");
        assertTrue(device.top() instanceof SelectPracticeModeActivity);
    }

    /** All the server keeps of the library student's practice: results and stars. */
    private String results() throws Exception {
        // optJSONObject gives null rather than throwing when nothing is stored yet, so a fresh
        // student yields the text "null null" and the string can still be compared before and
        // after.
        return device.server.store.student(ACCOUNT).optJSONObject("practice_results") + " "
                + device.server.store.seed.getJSONObject("english_stars").optJSONObject(ACCOUNT);
    }

    /** Taps finish in the finish dialog and lets the result go up: the practice screen has closed. */
    private void submit(Activity practice) throws Exception {
        // The finish dialog has to be showing already; submit only taps it, waits, and then checks
        // the success toast, the returned grid and the closed practice screen.
        device.run("tap iv_dialog_english_finish");
        device.run("wait");
        assertTrue(ShadowToast.showedToast("成绩提交成功！"));
        assertTrue(device.top() instanceof SelectPracticeModeActivity);
        // Either state is accepted, because right after finish() the activity may still be
        // finishing and not yet destroyed.
        assertTrue(practice.isFinishing() || practice.isDestroyed());
    }

    private int starsReturned(Activity practice) {
        // A default of 0 means that a missing extra fails the star assertions instead of throwing.
        return shadowOf(practice).getResultIntent().getIntExtra(AppConstants.RETURN_STAR_COUNT, 0);
    }

    @Test
    public void eachWordIsReadAfterTheModelScoredAndTheStarsGoBack() throws Exception {
        device = EnglishLibrary.unit(0);
        Activity speech = practise(0, 0, EnglishWordSpeechActivity.class);
        device.run(VOICE);
        for (int i = 0; i < 4; i++) {
            // The first word is on screen when the mode opens, so the pager only turns before
            // words two to four, which makes four recordings for four pages.
            if (i > 0) {
                device.run("page act_speech_vp_word_img");
            }
            device.run("tap act_speech_iv_record");
            // Gives each recording time to end and be scored before the next page.
            device.run("sleep 5");
        }
        String screen = device.run("tap include_english_bottom_btn_complete");
        // Four words read with the voice give the full five stars, and "--" is shown because this
        // student has no earlier score for the mode.
        assertTrue(screen, screen.contains("本次得分：5") && screen.contains("上次得分：--"));
        submit(speech);

        assertEquals(5, starsReturned(speech));
        assertEquals(5, EnglishLibrary.modeStars(device, 0, 0));
        // The store keys modes by group and number: grid 0 positions 0, 1 and 2 are l1 numbers 1,
        // 3 and 4, and grid 1 positions 0 and 1 are l2 numbers 7 and 10. There is one item per
        // word read, so four here.
        assertEquals(4, EnglishLibrary.stored(device, ACCOUNT, "l1", "1").getJSONObject("items").length());
        assertEquals(5, EnglishLibrary.storedStars(device, ACCOUNT, "/l1/1"));
        visitAgain();
        assertEquals(5, EnglishLibrary.modeStars(device, 0, 0));
    }

    @Test
    public void leavingBeforeEveryWordIsReadAsksAndSubmitsNothing() throws Exception {
        device = EnglishLibrary.unit(0);
        // Snapshot taken before the mode opens, so the comparison at the end covers everything the
        // screen could have sent.
        String before = results();
        Activity speech = practise(0, 0, EnglishWordSpeechActivity.class);
        device.run(VOICE);
        device.run("tap act_speech_iv_record");
        String screen = device.run("sleep 5");
        // Only one of the four words has been read, so complete is shown disabled.
        assertTrue(screen, screen.contains("include_english_bottom_btn_complete ImageView (disabled)"));

        screen = device.run("back");
        assertTrue(screen, screen.contains("iv_dialog_english_back_yes"));
        // Confirming the leave dialog closes the practice without a result, which the canceled
        // result code and the unchanged store confirm.
        device.run("tap iv_dialog_english_back_yes");
        device.run("wait");
        assertTrue(device.top() instanceof SelectPracticeModeActivity);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(speech).getResultCode());
        assertEquals(before, results());
    }

    @Test
    public void eachWordIsChosenAndReadInTheSentence() throws Exception {
        device = EnglishLibrary.unit(0);
        Activity selectRead = practise(0, 1, SelectReadActivity.class);
        device.run(VOICE);
        for (int i = 0; i < 4; i++) {
            // the first tap puts the word in the sentence, the second reads the sentence with it
            String screen = device.run("tap item_select_read_word#" + i);
            if (i == 0) {
                // The tapped word is placed into the gap of the sentence; the newlines around
                // "cat" are part of the rendered text.
                assertTrue(screen, screen.contains("select_read_tv_word TextView \"I can see a \ncat\n in the tree.\""));
            }
            device.run("tap item_select_read_word#" + i);
            device.run("sleep 8");
        }
        String screen = device.run("tap select_read_btn_complete");
        assertTrue(screen, screen.contains("本次得分：5"));
        submit(selectRead);

        assertEquals(5, starsReturned(selectRead));
        assertEquals(5, EnglishLibrary.modeStars(device, 0, 1));
        // Mode 1 of grid 0 is stored under number 3, not 2, and again holds four items, one per
        // word.
        assertEquals(4, EnglishLibrary.stored(device, ACCOUNT, "l1", "3").getJSONObject("items").length());
        assertEquals(5, EnglishLibrary.storedStars(device, ACCOUNT, "/l1/3"));
        visitAgain();
        assertEquals(5, EnglishLibrary.modeStars(device, 0, 1));
    }

    @Test
    public void completeDoesNothingUntilEveryWordIsRead() throws Exception {
        device = EnglishLibrary.unit(0);
        practise(0, 1, SelectReadActivity.class);
        device.run(VOICE);
        device.run("tap item_select_read_word#0");
        device.run("tap item_select_read_word#0");
        device.run("sleep 8");

        String screen = device.run("tap select_read_btn_complete");
        // With one word read out of four, complete opens no finish dialog and the screen stays
        // open.
        assertFalse(screen, screen.contains("iv_dialog_english_finish"));
        assertTrue(device.top() instanceof SelectReadActivity);
        // leaving now asks first
        assertTrue(device.run("back").contains("iv_dialog_english_back_yes"));
        device.run("tap iv_dialog_english_back_yes");
        assertTrue(device.top() instanceof SelectPracticeModeActivity);
    }

    /** Listens to the word and taps the card that shows WORD. */
    private String pick(String word) throws Exception {
        // The word is heard first, and then the card is chosen by its text rather than by its
        // position in the grid.
        device.run("tap act_english_choose_iv_listen_word");
        device.run("sleep 2");
        device.run("item english_choose_gv_word_list " + word);
        // Returns the screen after the pause, so the caller sees whatever the pick led to, such as
        // the score dialog after the last right pick.
        return device.run("sleep 3");
    }

    @Test
    public void theHeardWordIsPickedFromTheCards() throws Exception {
        device = EnglishLibrary.unit(0);
        Activity choose = practise(0, 2, EnglishWordChooseActivity.class);
        String screen = "";
        // Picked in the order the words are heard, so every pick is right on the first try and the
        // score is the full five.
        for (String word : new String[] {"cat", "dog", "bird", "fish"}) {
            screen = pick(word);
        }
        assertTrue(screen, screen.contains("本次得分：5"));
        submit(choose);

        assertEquals(5, starsReturned(choose));
        assertEquals(5, EnglishLibrary.modeStars(device, 0, 2));
        assertEquals(4, EnglishLibrary.stored(device, ACCOUNT, "l1", "4").getJSONObject("items").length());
        assertEquals(5, EnglishLibrary.storedStars(device, ACCOUNT, "/l1/4"));
        visitAgain();
        assertEquals(5, EnglishLibrary.modeStars(device, 0, 2));
    }

    @Test
    public void aWrongCardIsTurnedBackAndCostsStars() throws Exception {
        device = EnglishLibrary.unit(0);
        Activity choose = practise(0, 2, EnglishWordChooseActivity.class);
        // dog for cat, twice: the cards are dealt again and the word is heard again each time
        pick("dog");
        // Waits for the cards to be dealt again before the next pick.
        device.run("sleep 2");
        pick("dog");
        device.run("sleep 2");
        String screen = "";
        for (String word : new String[] {"cat", "dog", "bird", "fish"}) {
            screen = pick(word);
        }
        // The two wrong picks on the first word bring the score from five down to four stars.
        assertTrue(screen, screen.contains("本次得分：4"));
        submit(choose);

        assertEquals(4, starsReturned(choose));
        // The count stored for the first word is 3, which matches the picks made on it: two wrong
        // and then the right one.
        assertEquals(3, EnglishLibrary.stored(device, ACCOUNT, "l1", "4").getJSONObject("items").getJSONObject("w1").getInt("number"));
        assertEquals(4, EnglishLibrary.storedStars(device, ACCOUNT, "/l1/4"));
    }

    @Test
    public void eachSentenceIsReadInTurnScoredAndSubmitted() throws Exception {
        device = EnglishLibrary.unit(0);
        Activity readAloud = practise(1, 0, ReadAloudActivity.class);
        device.run(VOICE);
        // Leaves time for the reading of every sentence in the text with the voice.
        device.run("sleep 30");
        // 录音回放 plays my recordings in turn
        String heard = device.run("tap activity_read_aloud_iv_record");
        // Screens are appended rather than replaced, so that the order of the played files can be
        // checked across up to twelve extra seconds, until the third recording has appeared.
        for (int i = 0; i < 12 && !heard.contains("/s3.mp3"); i++) {
            heard += device.run("sleep 1");
        }
        // Recordings are cached per account and named by sentence; s1 has to appear before s2, and
        // s2 before s3.
        int first = heard.indexOf("record_cache/" + ACCOUNT + "/s1.mp3");
        assertTrue(heard, first >= 0 && first < heard.indexOf("/s2.mp3") && heard.indexOf("/s2.mp3") < heard.indexOf("/s3.mp3"));
        device.run("sleep 3");
        String screen = device.run("tap activity_read_aloud_btn_complete");
        assertTrue(screen, screen.contains("本次得分：5"));
        submit(readAloud);

        assertEquals(5, starsReturned(readAloud));
        assertEquals(5, EnglishLibrary.modeStars(device, 1, 0));
        // Three items are stored, one per sentence read.
        assertEquals(3, EnglishLibrary.stored(device, ACCOUNT, "l2", "7").getJSONObject("items").length());
        assertEquals(5, EnglishLibrary.storedStars(device, ACCOUNT, "/l2/7"));
        visitAgain();
        assertEquals(5, EnglishLibrary.modeStars(device, 1, 0));
    }

    @Test
    public void startedOfflineTheReloadLoadsTheSentences() throws Exception {
        device = EnglishLibrary.unit(0);
        // The network is off before the screen opens, so the first load of sentences fails.
        device.run("network off");
        practise(1, 0, ReadAloudActivity.class);
        String screen = device.run("sleep 4");
        // The failed load shows no dialog; the reload view on the screen is what the test then
        // taps.
        assertFalse(screen, screen.contains("dialog:"));

        device.run("network on");
        device.run("tap include_english_loadfail_tv_reload");
        screen = device.run("wait");

        // After the reload, the first sentence of the text is on screen.
        assertTrue(screen, screen.contains("Hello, I'm Mike."));
    }

    @Test
    public void completeDoesNothingWhileSentencesAreStillToRead() throws Exception {
        device = EnglishLibrary.unit(0);
        practise(1, 0, ReadAloudActivity.class);
        device.run(VOICE);
        // Six seconds is not long enough to read every sentence, so complete has to stay inert.
        device.run("sleep 6");

        String screen = device.run("tap activity_read_aloud_btn_complete");
        assertFalse(screen, screen.contains("iv_dialog_english_finish"));
        assertTrue(device.top() instanceof ReadAloudActivity);
        // leaving now asks first
        assertTrue(device.run("back").contains("iv_dialog_english_back_yes"));
        device.run("tap iv_dialog_english_back_yes");
        assertTrue(device.top() instanceof SelectPracticeModeActivity);
    }

    @Test
    public void theRecordingIsHeardSentenceBySentenceToTheEnd() throws Exception {
        device = EnglishLibrary.unit(0);
        Activity listen = practise(1, 1, ListenOriginalActivity.class);
        // This mode uses no microphone; the two sleeps, fourteen seconds in all, run playback to
        // its end, and only the later screen is expected to hold the score.
        device.run("sleep 6");
        String screen = device.run("sleep 8");
        assertTrue(screen, screen.contains("本次得分：5"));
        submit(listen);

        assertEquals(5, starsReturned(listen));
        assertEquals(5, EnglishLibrary.modeStars(device, 1, 1));
        assertEquals(5, EnglishLibrary.storedStars(device, ACCOUNT, "/l2/10"));
        visitAgain();
        assertEquals(5, EnglishLibrary.modeStars(device, 1, 1));
    }

    @Test
    public void leavingBeforeTheEndAsksAndNoGoesOnListening() throws Exception {
        device = EnglishLibrary.unit(0);
        practise(1, 1, ListenOriginalActivity.class);
        device.run("sleep 6");
        String screen = device.run("back");
        assertTrue(screen, screen.contains("iv_dialog_english_back_no"));
        // Answering no keeps the screen open, and playback still reaches the end and the score
        // within the next eight seconds.
        device.run("tap iv_dialog_english_back_no");

        screen = device.run("sleep 8");
        assertTrue(screen, screen.contains("本次得分：5"));
        // The finish dialog is tapped directly here, so the success toast is not checked as it is
        // in submit.
        device.run("tap iv_dialog_english_finish");
        device.run("wait");
        assertTrue(device.top() instanceof SelectPracticeModeActivity);
    }
}
