package com.js.student.platform;

import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.js.student.platform.api.entity.QuestionInfo;
import com.js.student.platform.base.activity.english.EnglishStartActivity;
import com.js.student.platform.base.activity.english.SelectPracticeModeActivity;
import com.js.student.platform.base.activity.work.HomeActivity;

import org.json.JSONObject;

import device.Device;

import static org.junit.Assert.assertTrue;

/** The English library as the practice tests reach it, and what the server keeps of the practice. */
final class EnglishLibrary {

    private EnglishLibrary() {
    }

    /** A student's English exercises, opened from the home feed's English section. */
    static Device exercises(String account, String password) throws Exception {
        Device device = FreshProcess.logIn(account, password);
        assertTrue(device.top() instanceof HomeActivity);
        device.run("item fr_home_lv_mode_part 2");
        device.run("wait");
        return device;
    }

    /** The library student's English library (the exercise list is empty and leads there). */
    static Device open() throws Exception {
        Device device = exercises("13800000001", "654321");
        device.run("tap act_english_work_list_tv_goto_learn");
        device.run("wait");
        assertTrue(device.top() instanceof EnglishStartActivity);
        return device;
    }

    /** Unit N (from 0) of textbook b3 opened from the library: its practice modes. */
    static Device unit(int n) throws Exception {
        Device device = open();
        device.run("item english_main_gv_books 2");
        device.run("wait");
        device.run("item english_unit_lv " + n);
        device.run("wait");
        assertTrue(device.top() instanceof SelectPracticeModeActivity);
        return device;
    }

    /** The stars the practice-mode screen on top holds for mode M of group G. */
    static int modeStars(Device device, int group, int mode) {
        RecyclerView groups = device.top().findViewById(R.id.act_select_mode_rv_group);
        GridView grid = groups.findViewHolderForAdapterPosition(group).itemView.findViewById(R.id.item_select_mode_group_gv_mode);
        return ((QuestionInfo) grid.getItemAtPosition(mode)).getLearnStar();
    }

    /** What the server keeps of a student's recordings for one learn id and type. */
    static JSONObject stored(Device device, String account, String learnId, String learnType) throws Exception {
        return device.server.store.student(account).getJSONObject("practice_results")
                .getJSONObject(learnId).getJSONObject(learnType);
    }

    /** The stars the server keeps for exercise/learnId/learnType of a student (-1: none). */
    static int storedStars(Device device, String account, String key) throws Exception {
        JSONObject mine = device.server.store.seed.getJSONObject("english_stars").optJSONObject(account);
        return mine == null ? -1 : mine.optInt(key, -1);
    }
}
