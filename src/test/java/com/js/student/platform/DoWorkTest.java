/*
 * Robolectric tests of the written homework screen. They cover choice, multi-choice, subjective
 * and fill-in topics, handing in a level through the answer sheet, attachments by camera or file,
 * the scratch pad, bookmarks, error reports, help files, offline taps and the pause overlay.
 * freshStore runs before and after every test and resets the answers, bookmarks and reports in the
 * server's dowork seed, so these don't carry over between tests. openWork logs in and reopen opens
 * DoWorkActivity with the extras WorkDetailActivity sends. Checks read the server's store through
 * handedIn, bookmarks and error_reports, and the app's own state through SessionData.
 */
package com.js.student.platform;

import com.js.student.platform.R;
import com.js.student.platform.base.activity.work.AnswerWorkSheetActivity;
import com.js.student.platform.base.activity.work.HomeActivity;
import com.js.student.platform.base.activity.work.doWork.DoWorkActivity;
import com.js.student.platform.base.activity.work.doWork.ScribblingPadActivity;
import com.js.student.platform.base.activity.work.doWork.TopicErrorActivity;
import com.js.student.platform.base.bean.SessionData;
import com.js.student.platform.base.utils.FileSizeUtils;

import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import device.Device;
import school.SchoolServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A written homework, its attachments, scratch pad, bookmarks, error reports and help. */
@RunWith(RobolectricTestRunner.class)
public class DoWorkTest {

    private Device device;

    /** Gives back the seeded answers and forgets what tests bookmarked or reported, before and after each test. */
    @Before
    @After
    public void freshStore() throws Exception {
        // Only answers, collections and error_reports are reset. Other keys, such as the uploaded
        // files, keep what earlier tests added.
        JSONObject data = SchoolServer.start().store.seed.getJSONObject("dowork");
        // Read relative to the working directory, so the tests expect to run from the project
        // root.
        String seed = new String(Files.readAllBytes(Paths.get("stubs/server/school/seed_dowork.json")), StandardCharsets.UTF_8);
        // Only the file's answers section is copied, replacing whatever a test handed in.
        data.put("answers", new JSONObject(seed).getJSONObject("dowork").getJSONObject("answers"));
        data.put("collections", new JSONObject());
        data.put("error_reports", new JSONArray());
    }

    /** Logs in and opens a part of a work with the extras WorkDetailActivity sends. */
    private String openWork(String workId, String starStatus, int help) throws Exception {
        device = FreshProcess.logIn("13800000000", "123456");
        assertTrue(device.top() instanceof HomeActivity);
        return reopen(workId, starStatus, help);
    }

    private String reopen(String workId, String starStatus, int help) throws Exception {
        // The extras as JSON: StarStatus, work_id and a numeric work_help. w1 is opened with yes
        // and 1 and shows star levels. w3 is opened with no and 0 and shows the preview part.
        device.run("open " + DoWorkActivity.class.getName() + " {\"StarStatus\":\"" + starStatus + "\",\"work_id\":\"" + workId
                + "\",\"work_help\":" + help + "}");
        return device.run("wait");
    }

    /** Taps a choice that moves on to the next topic after a short delay. */
    private String choose(String choice) throws Exception {
        device.run("tap " + choice);
        // The 0.3 s lets the delayed move to the next topic happen before the next step.
        return device.run("sleep 0.3");
    }

    /** What the server keeps of this student's answers to one part, or null. */
    private JSONObject handedIn(String workId, String typeId) throws Exception {
        // Walks answers, then the student, the work and the part, returning null at the first
        // missing level. A part that was never handed in therefore gives null instead of throwing.
        JSONObject works = device.server.store.seed.getJSONObject("dowork").getJSONObject("answers")
                .optJSONObject("13800000000");
        JSONObject work = works == null ? null : works.optJSONObject(workId);
        return work == null ? null : work.optJSONObject(typeId);
    }

    private String answerOf(JSONObject part, String questionId) throws Exception {
        return part.getJSONObject("answers").getJSONObject(questionId).getString("answer_content");
    }

    @Test
    public void starLevelIsAnsweredSubmittedAndTheNextLevelOpens() throws Exception {
        String screen = openWork("w1", "yes", 1);
        assertTrue(screen, screen.contains("title_tv TextView \"一星\"") && screen.contains("web \"3 + 4 =\""));

        // The four topics of w1's first level: single choice B, a left choice stored as A,
        // multi-choice A and C stored as AC, and a typed subjective answer.
        choose("B");
        choose("left_choice_dowork_fragment");
        device.run("tap A");
        device.run("tap C");
        // Multi-choice doesn't move on by itself, so next is tapped.
        device.run("tap next_ll_dowork");
        device.run("type et_submit_dowork_fragemnt 15 - 8 = 7");
        screen = device.run("tap goto_card");
        // With 4 of 4 answered, upload asks the all-done question.
        assertTrue(screen, screen.contains("已做答:4/4"));
        screen = device.run("tap activity_answer_work_sheet_rl_upload");
        assertTrue(screen, screen.contains("您已完成全部题目，确定提交？"));
        device.run("tap 确定");
        screen = device.run("wait");

        JSONObject part = handedIn("w1", "t1");
        assertEquals("B", answerOf(part, "w1t1q1"));
        assertEquals("A", answerOf(part, "w1t1q2"));
        assertEquals("AC", answerOf(part, "w1t1q3"));
        assertEquals("15 - 8 = 7", answerOf(part, "w1t1q4"));
        // All correct gives a score_rate of 1.0.
        assertEquals(1.0, part.getDouble("score_rate"), 0);
        assertTrue(device.top() instanceof DoWorkActivity);
        // Handing in the one-star part opens the two-star level in the same activity.
        assertTrue(screen, screen.contains("title_tv TextView \"二星\"") && screen.contains("web \"6 × 7 =\""));
    }

    @Test
    public void blanksFilledOnThePageAreHandedInAndMarkedByTheirText() throws Exception {
        String screen = openWork("w4", "yes", 0);
        assertTrue(screen, screen.contains("main_topic_title TextView \"填空题\""));

        // After these two fills the sheet counts 1 of 2 answered. The server keeps 100 for q1 with
        // state 2, and state 0 for q2.
        device.run("blank webview_fragment 0 100");
        device.run("blank webview_fragment 1 123");
        screen = device.run("tap goto_card");
        assertTrue(screen, screen.contains("已做答:1/2"));
        device.run("tap activity_answer_work_sheet_rl_upload");
        device.run("tap 确定");
        device.run("wait");

        JSONObject part = handedIn("w4", "t1");
        assertEquals("100", answerOf(part, "w4t1q1"));
        assertEquals(2, part.getJSONObject("answers").getJSONObject("w4t1q1").getInt("state"));
        assertEquals(0, part.getJSONObject("answers").getJSONObject("w4t1q2").getInt("state"));
    }

    @Test
    public void previewPartIsSubmittedAndAllWorkIsDone() throws Exception {
        String screen = openWork("w3", "no", 0);
        assertTrue(screen, screen.contains("title_tv TextView \"课前预习\"") && screen.contains("maintype_imageview"));

        // The preview part takes a choice and a typed answer. Handing it in opens the video part,
        // which only needs upload.
        choose("right_choice_dowork_fragment");
        device.run("type et_submit_dowork_fragemnt 燕子回来了");
        device.run("tap goto_card");
        device.run("tap activity_answer_work_sheet_rl_upload");
        device.run("tap 确定");
        screen = device.run("wait");
        assertTrue(screen, screen.contains("title_tv TextView \"课文朗读视频\"") && screen.contains("web \"看完课文朗读视频后点提交。\""));
        device.run("tap activity_answer_work_sheet_rl_upload");
        device.run("wait");

        // Both parts are stored with work_type 3. With no work left, the app returns home and
        // toasts that all work is done.
        assertEquals("B", answerOf(handedIn("w3", "p1"), "w3p1q1"));
        assertEquals("3", handedIn("w3", "p1").getString("work_type"));
        assertEquals("3", handedIn("w3", "p2").getString("work_type"));
        assertTrue(device.top() instanceof HomeActivity);
        assertEquals("全部作业已完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submittingWithUnansweredTopicsAsksFirstAndContinueGoesToTheFirstOfThem() throws Exception {
        openWork("w1", "yes", 1);
        choose("B");

        String screen = device.run("tap goto_card");
        assertTrue(screen, screen.contains("已做答:1/4"));
        screen = device.run("tap activity_answer_work_sheet_rl_upload");
        // Only 1 of 4 is answered, so upload asks whether to submit anyway. Cancelling stores
        // nothing and leaves the answer sheet on top.
        assertTrue(screen, screen.contains("您还有未完成的题目，确定提交？"));
        device.run("tap 取消");
        assertNull(handedIn("w1", "t1"));
        assertTrue(device.top() instanceof AnswerWorkSheetActivity);

        // Continue returns to the first unanswered topic, number 2.
        screen = device.run("tap activity_answer_work_sheet_rl_continue");
        assertTrue(device.top() instanceof DoWorkActivity);
        assertTrue("the first topic not answered", screen.contains("now_topic_count_tv TextView \"2\""));
    }

    @Test
    public void leavingForNowKeepsTheLatestAnswersForNextTime() throws Exception {
        openWork("w1", "yes", 1);
        choose("B");
        // Back asks before leaving. 暂时离开 leaves without handing in, and the chosen answer is there
        // on reopening.
        device.run("back");
        String screen = device.run("show");
        assertTrue(screen, screen.contains("作业还未完成，确定离开吗？"));
        device.run("tap 暂时离开");
        assertTrue(device.top() instanceof HomeActivity);

        reopen("w1", "yes", 1);
        // On each reopen, the session's first topic holds the answer chosen last time: first B,
        // then C after it was changed.
        assertEquals("B", SessionData.getInstance().getRecords().get(0).getSubTopics().get(0).getItems().get(0).getOptionText());
        choose("C");
        device.run("back");
        device.run("tap 暂时离开");

        reopen("w1", "yes", 1);
        assertEquals("C", SessionData.getInstance().getRecords().get(0).getSubTopics().get(0).getItems().get(0).getOptionText());
    }

    @Test
    public void higherStarLevelStaysClosedUntilTheLowerOneIsDone() throws Exception {
        openWork("w1", "yes", 1);

        // The answer sheet button opens a popup of levels. Choosing two-star before finishing
        // one-star only toasts, and the one-star level stays open.
        String screen = device.run("tap do_spoken_answersheet");
        assertTrue(screen, screen.contains("popup:") && screen.contains("二星"));
        screen = device.run("tap 二星");

        assertTrue(screen, screen.contains("toast: 您还未做完上一星级题！"));
        assertTrue(screen, screen.contains("title_tv TextView \"一星\""));
    }

    /** Answers the first three topics of w1's first level and stops at the subjective one. */
    private void toSubjectiveTopic() throws Exception {
        openWork("w1", "yes", 1);
        choose("B");
        choose("left_choice_dowork_fragment");
        device.run("tap A");
        device.run("tap C");
        device.run("tap next_ll_dowork");
    }

    /** The files attached to the answer of topic n. */
    private List<String> attached(int topic) {
        // The attachments are read from the first item of the first sub-topic of topic n. When
        // none are set, the list is null and an empty list is returned.
        List<String> files = SessionData.getInstance().getRecords().get(topic).getSubTopics().get(0).getItems().get(0).getOptionImages();
        return files == null ? new ArrayList<String>() : files;
    }

    /** Picks a file of the phone's storage in the file list the app opens. */
    private String pickFile(String name) throws Exception {
        // Entries of the list the app opens are compared with name. The matching one is tapped by
        // position, and a name not listed fails the test.
        device.run("tap file_textview");
        ListView list = device.top().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) {
                return device.run("item list " + i);
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void photoTakenWithTheCameraIsUploadedWithTheAnswer() throws Exception {
        toSubjectiveTopic();
        device.run("type et_submit_dowork_fragemnt 见照片");
        device.run("tap ig_submit_dowork_fragemnt");
        device.run("tap take_photo_textview");
        // The photo button, then take photo, then pick hands a stub png back. The delete button
        // appearing shows that it is attached.
        String screen = device.run("pick stubs/server/school/files/liti.png");
        assertTrue(screen, screen.contains("tv_deleteBtn"));
        assertEquals(1, attached(3).size());
        device.run("tap goto_card");
        device.run("tap activity_answer_work_sheet_rl_upload");
        device.run("tap 确定");
        device.run("wait");

        JSONObject answer = handedIn("w1", "t1").getJSONObject("answers").getJSONObject("w1t1q4");
        assertEquals("见照片", answer.getString("answer_content"));
        JSONObject file = device.server.store.seed.getJSONObject("dowork").getJSONObject("files")
                .getJSONObject(answer.getJSONArray("file_id").getString(0));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/school/files/liti.png")),
                device.server.upload(file.getString("url")));
        assertEquals(6, file.getInt("type"));
    }

    @Test
    public void fileOverFiveMegabytesOrOfAnUnknownKindIsNotAttached() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // Written before toSubjectiveTopic launches the app, so its file list shows them: 6 × 1024
        // × 1024 zero bytes, over the 5 MB limit, and a file with an unknown extension.
        Files.write(new File(storage, "big.pdf").toPath(), new byte[6 * 1024 * 1024]);
        Files.write(new File(storage, "notes.xyz").toPath(), "notes".getBytes(StandardCharsets.UTF_8));
        toSubjectiveTopic();
        device.run("tap ig_submit_dowork_fragemnt");

        pickFile("big.pdf");
        assertEquals("文件大小不能超过5M", ShadowToast.getTextOfLatestToast());
        device.run("item gridview_ll 0");
        pickFile("notes.xyz");
        assertEquals("文件不合法", ShadowToast.getTextOfLatestToast());

        // Neither file is attached and no delete button shows.
        assertTrue(attached(3).isEmpty());
        String screen = device.run("show");
        assertFalse(screen, screen.contains("tv_deleteBtn"));
    }

    private int strokes() {
        // Reads the scrawl view's drawnPaths field by reflection, since that list is what undo,
        // redo and clear change.
        List<?> drawn = ReflectionHelpers.getField(device.top().findViewById(R.id.scribbling_pad_scrawlView), "drawnPaths");
        return drawn.size();
    }

    @Test
    public void scratchPadDrawsUndoesRedoesAndClears() throws Exception {
        openWork("w1", "yes", 1);
        // The chronograph menu holds the scratch pad, bookmark and error report entries.
        device.run("tap rl_do_work_chronograph_control");
        device.run("tap 草稿纸");
        assertTrue(device.top() instanceof ScribblingPadActivity);

        device.run("stroke scribbling_pad_scrawlView 40,40 200,160");
        device.run("stroke scribbling_pad_scrawlView 40,200 200,200");
        // Two strokes give two paths. Undo drops one, redo brings it back, and clear empties the
        // list.
        assertEquals(2, strokes());
        device.run("tap scribbling_pad_btn_undo");
        assertEquals(1, strokes());
        device.run("tap scribbling_pad_btn_redo");
        assertEquals(2, strokes());
        device.run("tap scribbling_pad_btn_clear");
        assertEquals(0, strokes());
        device.run("tap scribbling_pad_btn_close");

        assertTrue(device.top() instanceof DoWorkActivity);
    }

    private JSONArray bookmarks() throws Exception {
        // optJSONArray returns null while the student has no bookmarks. After removal the array
        // exists but is empty, which is what the last check reads.
        return device.server.store.seed.getJSONObject("dowork").getJSONObject("collections").optJSONArray("13800000000");
    }

    @Test
    public void bookmarkIsKeptAndASecondTapRemovesIt() throws Exception {
        openWork("w1", "yes", 1);
        device.run("tap rl_do_work_chronograph_control");
        device.run("tap 收藏");
        device.run("wait");
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The bookmark stored is the first topic's id, w1t1m1.
        assertEquals("w1t1m1", bookmarks().getString(0));

        device.run("back");
        device.run("tap 暂时离开");
        reopen("w1", "yes", 1);
        String screen = device.run("tap rl_do_work_chronograph_control");
        // After leaving and reopening, the menu offers removal, so the bookmark is known on
        // reopening. Removing it empties the server's list.
        assertTrue(screen, screen.contains("取消收藏"));
        device.run("tap 取消收藏");
        device.run("wait");

        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(0, bookmarks().length());
    }

    @Test
    public void emptyReportFailsAndStaysThenAFilledOneIsSent() throws Exception {
        openWork("w1", "yes", 1);
        device.run("tap rl_do_work_chronograph_control");
        device.run("tap 题目纠错");
        // Committing with no type chosen and no text fails with a toast and stays on the report
        // screen.
        device.run("tap topic_error_commit");
        device.run("wait");
        assertEquals("提交失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertTrue(device.top() instanceof TopicErrorActivity);

        device.run("item topic_error_grid 2");
        String screen = device.run("type topic_error_et 答案应该是B");
        // Grid cell 2 picks a type, and the counter shows 6 for the six characters typed.
        assertTrue(screen, screen.contains("topic_error_num TextView \"6\""));
        device.run("tap topic_error_commit");
        device.run("wait");

        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(device.top() instanceof DoWorkActivity);
        JSONObject report = device.server.store.seed.getJSONObject("dowork").getJSONArray("error_reports").getJSONObject(0);
        assertEquals("w1t1m1", report.getString("topic_id"));
        // The stored content is the chosen type's text followed by the typed text, joined exactly
        // as asserted.
        assertEquals("答案有误,，答案应该是B", report.getString("error_content"));
    }

    @Test
    public void helpFileIsDownloadedAndOpened() throws Exception {
        openWork("w1", "yes", 1);
        device.run("tap do_spoken_workhelp");
        String screen = device.run("wait");
        // Help lists both files. Tapping the first downloads it to studentPlatform under external
        // storage, byte for byte the same as koujue.pdf.
        assertTrue(screen, screen.contains("乘法口诀表.pdf") && screen.contains("例题讲解.png"));
        device.run("item work_help_gridview 0");
        screen = device.run("wait");
        assertTrue(screen, screen.contains("work_help_download_open"));
        File saved = new File(Environment.getExternalStorageDirectory(), "studentPlatform/乘法口诀表.pdf");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/school/files/koujue.pdf")), Files.readAllBytes(saved.toPath()));

        screen = device.run("tap work_help_download_open");
        // Opening asks for a VIEW of the file's Uri as application/pdf, handled by phone.files.
        // With that package removed, the app toasts that nothing can open the file.
        assertTrue(screen, screen.contains("asked another app: android.intent.action.VIEW " + Uri.fromFile(saved) + " (application/pdf) -> phone.files"));
        shadowOf(device.top().getPackageManager()).deletePackage("phone.files");
        device.run("tap work_help_download_open");

        assertEquals("没有可以打开的软件,或文件已损坏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void workWithoutHelpSaysSo() throws Exception {
        openWork("w3", "no", 0);

        // w3, opened with work_help 0, only toasts that it has no help.
        String screen = device.run("tap do_spoken_workhelp");

        assertTrue(screen, screen.contains("toast: 无作业帮助"));
        assertTrue(device.top() instanceof DoWorkActivity);
    }

    @Test
    public void offlineTheBookmarkAndNextButtonsDoNothing() throws Exception {
        device = FreshProcess.logIn("13800000000", "123456");
        // The network goes off after login and before the work opens. The bookmark and next taps
        // then leave DoWorkActivity on top.
        device.run("network off");
        reopen("w1", "yes", 1);

        device.run("tap rl_do_work_chronograph_control");
        device.run("tap next_ll_dowork");

        assertTrue(device.top() instanceof DoWorkActivity);
    }

    @Test
    public void resumingFromThePauseOverlayHidesIt() throws Exception {
        openWork("w1", "yes", 1);
        // Pausing the timer shows the do_work_stop overlay. Tapping it and confirming hides the
        // overlay again.
        device.run("tap do_spoken_chronograph_control");
        assertTrue(device.top().findViewById(R.id.do_work_stop).isShown());

        device.run("tap do_work_stop");
        device.run("tap 确定");

        assertFalse(device.top().findViewById(R.id.do_work_stop).isShown());
    }

    @Test
    public void attachmentSizeIsReadOnAPhoneWithADecimalComma() throws Exception {
        File file = File.createTempFile("answer", ".jpg");
        // 3 × 1024 × 1024 / 2 = 1572864 bytes, which is 1.5 MB.
        Files.write(file.toPath(), new byte[3 * 1024 * 1024 / 2]);
        Locale locale = Locale.getDefault();
        // Germany's locale writes 1.5 as 1,5, so the value read back must still be 1.5 with that
        // locale as default. finally restores the old default so later tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(1.5, FileSizeUtils.getFileSize(file.getPath(), 3), 0.001);
        } finally {
            Locale.setDefault(locale);
        }
    }
}
