package com.js.student.platform;

import com.js.student.platform.base.activity.work.AnswerWorkSheetActivity;
import com.js.student.platform.base.activity.work.HomeActivity;
import com.js.student.platform.base.activity.work.doWork.DoWorkActivity;
import com.js.student.platform.base.bean.SessionData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import device.Device;
import school.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J14 to J18 and J20: a written homework, its attachments, scratch pad, bookmarks, error reports and help. */
@RunWith(RobolectricTestRunner.class)
public class DoWorkTest {

    private Device device;

    /** Forgets what earlier tests handed in, bookmarked or reported. */
    @Before
    public void freshStore() throws Exception {
        JSONObject data = SchoolServer.start().store.seed.getJSONObject("dowork");
        JSONObject answers = data.getJSONObject("answers").getJSONObject("13800000000");
        answers.remove("w1");
        answers.remove("w3");
        data.put("collections", new JSONObject());
        data.put("error_reports", new JSONArray());
    }

    /** Logs in and opens a part of a work with the extras WorkDetailActivity sends. */
    private String openWork(String workId, String starStatus, int help) throws Exception {
        device = FreshProcess.launch();
        device.run("allow");
        device.run("wait");
        device.run("tap act_guide_tv_skip");
        device.run("type login_et_number 13800000000");
        device.run("type login_et_pass 123456");
        device.run("tap btn_login");
        device.run("wait");
        assertTrue(device.top() instanceof HomeActivity);
        return reopen(workId, starStatus, help);
    }

    private String reopen(String workId, String starStatus, int help) throws Exception {
        device.run("open DoWorkActivity StarStatus=" + starStatus + " work_id=" + workId + " work_help=#" + help);
        return device.run("wait");
    }

    /** Taps a choice that moves on to the next topic after a short delay. */
    private String choose(String choice) throws Exception {
        device.run("tap " + choice);
        return device.run("sleep 300");
    }

    /** What the server keeps of this student's answers to one part, or null. */
    private JSONObject handedIn(String workId, String typeId) throws Exception {
        JSONObject works = device.server.store.seed.getJSONObject("dowork").getJSONObject("answers")
                .optJSONObject("13800000000");
        JSONObject work = works == null ? null : works.optJSONObject(workId);
        return work == null ? null : work.optJSONObject(typeId);
    }

    private String answerOf(JSONObject part, String questionId) throws Exception {
        return part.getJSONObject("answers").getJSONObject(questionId).getString("answer_content");
    }

    @Test
    public void j14_starLevelIsAnsweredSubmittedAndTheNextLevelOpens() throws Exception {
        String screen = openWork("w1", "yes", 1);
        assertTrue(screen, screen.contains("title_tv TextView \"一星\"") && screen.contains("web \"3 + 4 =\""));

        choose("B");
        choose("left_choice_dowork_fragment");
        device.run("tap A");
        device.run("tap C");
        device.run("tap next_ll_dowork");
        device.run("type et_submit_dowork_fragemnt 15 - 8 = 7");
        screen = device.run("tap goto_card");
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
        assertEquals(1.0, part.getDouble("score_rate"), 0);
        assertTrue(device.top() instanceof DoWorkActivity);
        assertTrue(screen, screen.contains("title_tv TextView \"二星\"") && screen.contains("web \"6 × 7 =\""));
    }

    @Test
    public void j14_previewPartIsSubmittedAndAllWorkIsDone() throws Exception {
        String screen = openWork("w3", "no", 0);
        assertTrue(screen, screen.contains("title_tv TextView \"课前预习\"") && screen.contains("maintype_imageview"));

        choose("right_choice_dowork_fragment");
        device.run("type et_submit_dowork_fragemnt 燕子回来了");
        device.run("tap goto_card");
        device.run("tap activity_answer_work_sheet_rl_upload");
        device.run("tap 确定");
        screen = device.run("wait");

        assertEquals("B", answerOf(handedIn("w3", "p1"), "w3p1q1"));
        assertEquals("3", handedIn("w3", "p1").getString("work_type"));
        assertTrue(device.top() instanceof HomeActivity);
        assertEquals("全部作业已完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j14_submittingWithUnansweredTopicsAsksFirstAndCancelKeepsThem() throws Exception {
        openWork("w1", "yes", 1);
        choose("B");

        String screen = device.run("tap goto_card");
        assertTrue(screen, screen.contains("已做答:1/4"));
        screen = device.run("tap activity_answer_work_sheet_rl_upload");
        assertTrue(screen, screen.contains("您还有未完成的题目，确定提交？"));
        device.run("tap 取消");

        assertNull(handedIn("w1", "t1"));
        assertTrue(device.top() instanceof AnswerWorkSheetActivity);
    }

    @Test
    public void j14_leavingForNowKeepsTheLatestAnswersForNextTime() throws Exception {
        openWork("w1", "yes", 1);
        choose("B");
        device.run("back");
        String screen = device.run("show");
        assertTrue(screen, screen.contains("作业还未完成，确定离开吗？"));
        device.run("tap 暂时离开");
        assertTrue(device.top() instanceof HomeActivity);

        reopen("w1", "yes", 1);
        assertEquals("B", SessionData.getInstance().getRecords().get(0).getSubTopics().get(0).getItems().get(0).getOptionText());
        choose("C");
        device.run("back");
        device.run("tap 暂时离开");

        reopen("w1", "yes", 1);
        assertEquals("C", SessionData.getInstance().getRecords().get(0).getSubTopics().get(0).getItems().get(0).getOptionText());
    }

    @Test
    public void j14_higherStarLevelStaysClosedUntilTheLowerOneIsDone() throws Exception {
        openWork("w1", "yes", 1);

        String screen = device.run("tap do_spoken_answersheet");
        assertTrue(screen, screen.contains("popup:") && screen.contains("二星"));
        screen = device.run("tap 二星");

        assertTrue(screen, screen.contains("toast: 您还未做完上一星级题！"));
        assertTrue(screen, screen.contains("title_tv TextView \"一星\""));
    }
}
