package com.js.student.platform;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.LineData;
import com.js.student.platform.api.response.TopicParsingResponse;
import com.js.student.platform.base.activity.work.LineChartActivity;
import com.js.student.platform.base.activity.work.PreviewWorkDetailsActivity;
import com.js.student.platform.base.activity.work.StarWorkReportDetailActivity;
import com.js.student.platform.base.activity.work.WorkReportActivity;
import com.js.student.platform.base.activity.work.doWork.AnswerResultActivity;
import com.js.student.platform.base.utils.AppConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import device.Device;
import school.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Graded answers, the homework report, one part's results and score trends. */
@RunWith(RobolectricTestRunner.class)
public class WorkReportTest {

    /** Opens the report of a work: tab 0 today, 1 earlier unfinished, 2 finished; row of the list. */
    private static Device report(String tab, int row) throws Exception {
        // Login and the homework tab come from WorkTest, so the row numbers used here depend on
        // the same seeded lists as its tests.
        Device device = WorkTest.homeworkTab();
        device.run("tap " + tab);
        device.run("wait");
        // Item clicks the list row by adapter position; wait then drains the detail screen's
        // requests before the report button is tapped.
        device.run("item fragment_work_xlist " + row);
        device.run("wait");
        device.run("tap work_details_report");
        device.run("wait");
        assertTrue(device.top() instanceof WorkReportActivity);
        return device;
    }

    /** The server lives for the whole JVM: w3 goes back to nothing handed in, as the seed has it. */
    @After
    public void takeBackThePreview() throws Exception {
        // Runs after every test, including those that never added w3; removing a missing key
        // leaves the object as it was.
        answers().remove("w3");
    }

    private static JSONObject answers() throws Exception {
        // getJSONObject hands back the nested object itself, so a put or remove on the result
        // changes the store's seed in place.
        return SchoolServer.start().store.seed.getJSONObject("dowork").getJSONObject("answers").getJSONObject("13800000000");
    }

    /**
     * The report of w3, its preview part handed in through the store (the judgement right, the
     * subjective answer waiting for the teacher) and its video part not.
     */
    private static Device previewReport() throws Exception {
        // Part p1 of w3 gets two answers; from them the preview details test expects a 50% score,
        // one answer waiting and one objective question.
        answers().put("w3", new JSONObject().put("p1", new JSONObject("{\"work_type\": \"3\", \"work_time\": \"840000\", \"time_list\": [], \"answers\": {"
                        + "\"w3p1q1\": {\"answer_content\": \"A\", \"file_id\": [], \"state\": 2},"
                        + " \"w3p1q2\": {\"answer_content\": \"荷花真美。\", \"file_id\": [], \"state\": 3}}}")));
        // Row 2 of the earlier-unfinished tab is the w3 that was just given answers.
        return report("fragment_work_tab_wait_to_complete", 2);
    }

    /** The report of w5, the finished 数学 work with two graded star levels. */
    private static Device starReport() throws Exception {
        return report("fragment_work_tab_has_complete", 2);
    }

    /**
     * Reads the y values of one data set in entry order, so a test can compare a whole series at
     * once.
     */
    private static List<Float> values(LineChart chart, int set) {
        LineData data = chart.getData();
        List<Float> values = new ArrayList<>();
        for (int i = 0; i < data.getDataSets().get(set).getEntryCount(); i++) {
            values.add(data.getDataSets().get(set).getEntryForIndex(i).getVal());
        }
        return values;
    }

    @Test
    public void reportShowsTimeRankAndTheTeachersComment() throws Exception {
        Device device = starReport();
        String screen = device.run("show");

        // The screen string is the failure message, so a failing check prints everything shown.
        assertTrue(screen, screen.contains("work_report_tv_commit_number TextView \"1\""));
        assertTrue(screen.contains("work_report_tv_spend_time TextView \"10分钟0秒\""));
        assertTrue(screen.contains("work_report_tv_avearge_time TextView \"19分钟12秒\""));
        assertTrue(screen.contains("work_report_star_work_time TextView \"用时10分钟0秒\""));
        assertTrue(screen.contains("\"一星\"") && screen.contains("\"二星\"") && screen.contains("\"100%\""));
        PieChart pie = device.top().findViewById(R.id.work_report_piechart);
        // A chart is not a TextView, so Device never lists its text; the centre text is read from
        // the PieChart's field instead.
        assertTrue(ReflectionHelpers.<CharSequence>getField(pie, "centerText").toString().contains("75%"));

        // The remark opens as a single-button dialog, which Device lists in place of the activity
        // while it shows.
        screen = device.run("tap work_report_btn_remark_detail");
        assertTrue(screen, screen.contains("dialog_notitle_single_btn_msg TextView \"计算准确，书写工整，继续保持！\""));
    }

    @Test
    public void spokenPartShowsItsTimeAndItsScoreTrend() throws Exception {
        // Row 4 of the finished tab is the spoken work.
        Device device = report("fragment_work_tab_has_complete", 4);
        String screen = device.run("show");
        assertTrue(screen, screen.contains("work_report_spoken_work_time TextView \"用时12分钟0秒\""));
        assertTrue(screen.contains("\"82分\"") && screen.contains("\"86分\"") && screen.contains("\"78分\""));

        device.run("item work_report_gv_spoken_work 0");
        // A tenth of a second of real time passes while the looper idles and settle follows new
        // activities, before wait drains the chart screen's requests.
        device.run("sleep 0.1");
        screen = device.run("wait");

        assertTrue(device.top() instanceof LineChartActivity);
        assertTrue(screen, screen.contains("activity_line_chart_total_score TextView \"82%\""));
        // The first spoken item's trend has a single point, 82, matching the header's percentage.
        assertEquals(List.of(82f), values(device.top().findViewById(R.id.fragment_line_chart1), 0));
    }

    @Test
    public void previewItemNotYetSubmittedCannotBeAnalysed() throws Exception {
        Device device = previewReport();
        assertTrue(device.run("show").contains("'预习作业'还未提交，无法查看用时排名哦!"));

        // Row 2 of the preview list is the video part, which has no answers in the store.
        String screen = device.run("item work_report_prepare_work_list 2");

        assertTrue(screen, screen.contains("toast: 荷花课文朗读视频尚未提交，无法查看分析报告哦！"));
        // The refusal is only a toast; the report stays on top.
        assertTrue(device.top() instanceof WorkReportActivity);
    }

    @Test
    public void offlineShowsTheCachedReport() throws Exception {
        Device device = starReport();
        device.run("back");
        device.run("wait");
        // Back and wait return to the work's details; turning the network off clears the active
        // network info, so the reopened report must come from what the first visit cached.
        device.run("network off");

        String screen = device.run("tap work_details_report");

        assertTrue(device.top() instanceof WorkReportActivity);
        assertTrue(screen, screen.contains("work_report_tv_spend_time TextView \"10分钟0秒\""));
        assertTrue(screen.contains("网络连接不可用") && screen.contains("计算准确，书写工整，继续保持！"));
    }

    @Test
    public void starPartShowsEachQuestionAndSwitchesLevel() throws Exception {
        Device device = starReport();
        device.run("item work_report_gv_star_work 0");
        String screen = device.run("wait");

        assertTrue(device.top() instanceof StarWorkReportDetailActivity);
        assertTrue(screen, screen.contains("work_report_details_which_total_score TextView \"100%\""));
        assertTrue(screen.contains("\"正确（2）\"") && screen.contains("\"错误（0）\"") && screen.contains("\"客观题（2道）\""));

        // Tapping the level name opens the level list; row 1 switches the detail to 二星, which has
        // a single objective question.
        device.run("tap work_report_details_which");
        device.run("item view_subject_list_lv 1");
        screen = device.run("wait");

        assertTrue(screen, screen.contains("work_report_details_which TextView \"二星\""));
        assertTrue(screen.contains("\"正确（1）\"") && screen.contains("\"客观题（1道）\""));
    }

    @Test
    public void scoreTrendOfAStarLevelFollowsTheSubjectsWorks() throws Exception {
        Device device = starReport();
        device.run("item work_report_gv_star_work 0");
        device.run("wait");

        device.run("tap work_report_details_tab_chart");
        device.run("wait");

        LineChart total = device.top().findViewById(R.id.fragment_line_chart1);
        // Two works of the subject give two x values; the first set runs 50 then 100, the second
        // 70 then 75.
        assertEquals(2, total.getData().getXValCount());
        assertEquals(List.of(50f, 100f), values(total, 0));
        assertEquals(List.of(70f, 75f), values(total, 1));
        assertEquals(List.of(100f, 100f), values(device.top().findViewById(R.id.fragment_line_chart3), 0));
        assertEquals(List.of(0f), values(device.top().findViewById(R.id.fragment_line_chart2), 0));
    }

    @Test
    public void previewPartShowsItsFileAndResults() throws Exception {
        Device device = previewReport();

        device.run("item work_report_prepare_work_list 1");
        String screen = device.run("wait");

        assertTrue(device.top() instanceof PreviewWorkDetailsActivity);
        assertTrue(screen, screen.contains("line_situation_file_group_tv TextView \"荷花课文预习题（"));
        assertTrue(screen.contains("work_preview_details_which_total_score TextView \"50%\""));
        assertTrue(screen.contains("\"待批（1）\"") && screen.contains("\"客观题（1道）\""));
    }

    @Test
    public void offlineShowsTheCachedResultsAndChart() throws Exception {
        Device device = starReport();
        device.run("item work_report_gv_star_work 0");
        device.run("wait");
        device.run("tap work_report_details_tab_chart");
        device.run("wait");
        device.run("back");
        // Back closes the star level's screen; with the network off, reopening it and its chart
        // tab must rely on what the first visit stored.
        device.run("network off");

        device.run("item work_report_gv_star_work 0");
        String screen = device.run("wait");
        assertTrue(screen, screen.contains("\"正确（2）\"") && screen.contains("\"客观题（2道）\""));
        device.run("tap work_report_details_tab_chart");
        device.run("wait");
        assertEquals(List.of(50f, 100f), values(device.top().findViewById(R.id.fragment_line_chart1), 0));
    }

    @Test
    public void chartWithoutASourceKeepsTheBlankHeader() throws Exception {
        Device device = WorkTest.homeworkTab();
        // Started straight from the homework screen with only the work id; settle takes the start
        // from Robolectric's record and pushes it onto Device's stack.
        device.top().startActivity(new Intent(device.top(), LineChartActivity.class)
                .putExtra(AppConstants.SUBJECT_REPORT_WORK_ID, "w5"));
        device.run("sleep 0.1");
        String screen = device.run("wait");

        assertTrue(device.top() instanceof LineChartActivity);
        assertTrue(screen, screen.contains("activity_line_chart_which TextView \"作业得分\""));
        // Without a source extra the header keeps its default title and shows -- for the score.
        assertTrue(screen.contains("activity_line_chart_total_score TextView \"--\""));
    }

    @Test
    public void offlineShowsTheBannerAndAsksNothing() throws Exception {
        Device device = starReport();
        device.run("item work_report_gv_star_work 0");
        device.run("wait");
        device.run("back");
        device.run("network off");
        // Run settles the looper after each command, so the star screen is on top before its grid
        // is tapped even without a wait.
        device.run("item work_report_gv_star_work 0");

        String screen = device.run("item line_situation_object_gridview 1");

        assertTrue(device.top() instanceof AnswerResultActivity);
        assertEquals(View.VISIBLE, device.top().findViewById(R.id.net_problem).getVisibility());
        // The banner alone reports the missing network; no toast may appear.
        assertFalse(screen, screen.contains("toast:"));
    }

    @Test
    public void tappedQuestionOpensAtItsExplanationAndNextEndsOnTheLast() throws Exception {
        Device device = starReport();
        device.run("item work_report_gv_star_work 0");
        device.run("wait");

        device.run("item line_situation_object_gridview 1");
        device.run("wait");

        AnswerResultActivity answers = (AnswerResultActivity) device.top();
        // The loaded questions are read from the activity's mAnswerData field, to map the pager's
        // current page to a main topic id.
        TopicParsingResponse data = ReflectionHelpers.getField(answers, "mAnswerData");
        ViewPager pager = answers.findViewById(R.id.answer_work_viewpager);
        // Cell 1 of the grid should open the pager on w5t1m2.
        assertEquals("w5t1m2", data.getMainTopicList().get(pager.getCurrentItem()).getMainTopicId());
        String screen = "";
        // At most one tap per main topic, stopping once the answer screen leaves the top, so the
        // loop ends even if the last-question toast never comes; screen keeps the text after the
        // final tap.
        for (int i = 0; i < data.getMainTopicList().size() && device.top() == answers; i++) {
            screen = device.run("tap next_page");
        }
        assertTrue(screen, screen.contains("toast: 已经是最后一题"));
        assertTrue(device.top() instanceof StarWorkReportDetailActivity);
    }
}
