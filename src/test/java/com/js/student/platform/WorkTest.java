/*
 * Covers the homework tab's lists and a homework's detail screen against the seeded data: per-tab
 * counts and titles, the subject filter, paging of finished works, the end-of-list toast, the
 * cached list under the no-network banner, and the detail screen's deadline, start button and
 * refusals. homeworkTab is also the entry that WorkReportTest builds on, so a change to its steps
 * or to the seeded rows affects both classes.
 */
package com.js.student.platform;

import com.js.student.platform.base.activity.work.WorkDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Homework lists, one homework's details (seed_work.json, WorkEndpoints). */
@RunWith(RobolectricTestRunner.class)
public class WorkTest {

    /** Logs the seeded student in and opens the Homework tab. */
    static Device homeworkTab() throws Exception {
        Device device = FreshProcess.logIn("13800000000", "123456");
        // Checked first so a missing tab fails with the whole screen as message rather than with
        // Device's lookup error.
        String screen = device.run("show");
        assertTrue(screen, screen.contains("home_tab_work"));
        device.run("tap home_tab_work");
        device.run("wait");
        return device;
    }

    @Test
    public void tabsListTheirWorksAndTheSubjectFilters() throws Exception {
        Device device = homeworkTab();
        String screen = device.run("show");
        assertTrue(screen, screen.contains("今日新发布(2)") && screen.contains("往日待完成(3)") && screen.contains("已完成(3)"));
        assertTrue(screen.contains("分数的初步认识课后练习") && screen.contains("Unit 3 My School 口语练习"));

        device.run("tap fragment_work_rl_subject");
        // Row 1 of the subject list is 数学; the counts then drop to one new and two finished works.
        device.run("item view_subject_list_lv 1");
        screen = device.run("wait");

        assertTrue(screen, screen.contains("\"数学\"") && screen.contains("今日新发布(1)") && screen.contains("已完成(2)"));
        assertTrue(screen.contains("分数的初步认识课后练习"));
        assertFalse(screen.contains("Unit 3 My School 口语练习"));
    }

    @Test
    public void finishedWorksComePageByPage() throws Exception {
        Device device = homeworkTab();
        device.run("tap fragment_work_tab_has_complete");
        String screen = device.run("wait");
        assertTrue(screen, screen.contains("小数加减法单元练习") && screen.contains("Unit 2 Colours 朗读"));
        assertFalse(screen.contains("小数的意义练习"));

        // Tapping the load-more text fetches the next page of finished works, bringing in the one
        // left off the first.
        device.run("tap pull_to_load_text");
        screen = device.run("wait");
        assertTrue(screen, screen.contains("小数的意义练习"));
    }

    @Test
    public void loadingPastTheLastPageSaysThereIsNoMore() throws Exception {
        Device device = homeworkTab();
        device.run("tap fragment_work_rl_subject");
        device.run("item view_subject_list_lv 1");
        device.run("wait");

        // After the 数学 filter, asking for another page only toasts that there is no more, and the
        // listed work stays.
        String screen = device.run("tap pull_to_load_text");

        assertTrue(screen, screen.contains("toast: 没有更多数据了"));
        assertTrue(screen, screen.contains("分数的初步认识课后练习"));
    }

    @Test
    public void offlineShowsTheCachedPageUnderTheNoNetworkBanner() throws Exception {
        Device device = homeworkTab();
        device.run("tap fragment_work_tab_has_complete");
        device.run("wait");

        device.run("network off");
        // The new tab was loaded online when the homework tab opened; tapped offline it must show
        // that cached page with the banner and no toast.
        String screen = device.run("tap fragment_work_tab_new");

        assertTrue(screen, screen.contains("网络连接不可用"));
        assertTrue(screen, screen.contains("分数的初步认识课后练习") && screen.contains("Unit 3 My School 口语练习"));
        assertFalse(screen, screen.contains("toast:"));
    }

    @Test
    public void detailShowsStatusDeadlineAndTheTeachersDescription() throws Exception {
        Device device = homeworkTab();
        device.run("item fragment_work_xlist 3");
        String screen = device.run("wait");

        assertTrue(device.top() instanceof WorkDetailActivity);
        assertTrue(screen, screen.contains("work_details_tv_work_title TextView \"分数的初步认识课后练习\""));
        assertTrue(screen.contains("完成一星和二星练习题，注意分数的读写方法，做完后认真检查。"));
        // The expected deadline is two days after today at 20:00, computed when the test runs, in
        // LocalDate's yyyy-MM-dd form.
        assertTrue(screen.contains("work_details_tv_end_time TextView \"" + java.time.LocalDate.now().plusDays(2) + " 20:00:00\""));
        assertTrue(screen.contains("work_details_do_homework Button \"开始做作业\""));
        assertFalse(screen.contains("已截止"));
    }

    @Test
    public void reportBeforeStartingAndMissingHelpAreRefused() throws Exception {
        Device device = homeworkTab();
        // Row 2 is a work not yet started and with no help.
        device.run("item fragment_work_xlist 2");
        device.run("wait");

        assertTrue(device.run("tap work_details_report").contains("toast: 还未开始做作业，无法查看作业报告哟！"));
        assertTrue(device.run("tap work_details_help").contains("toast: 还没有作业帮助哦！"));
        // Both refusals are toasts only; the details screen stays on top.
        assertTrue(device.top() instanceof WorkDetailActivity);
    }
}
