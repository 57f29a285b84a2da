package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;
import com.js.student.platform.api.entity.ScoreRatioInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成绩曲线
 * Three series (total, subjective, objective), each a list of dated points mapped onto
 * ScoreRatioInfo.
 */
public class GradeChartResponse extends BaseResponse {
    private ArrayList<ScoreRatioInfo> totalChart;
    private ArrayList<ScoreRatioInfo> subjectiveChart;
    private ArrayList<ScoreRatioInfo> objectiveChart;
    private static final String TOTAL_CHART_KEY = "total_chart";
    private static final String SUBJECTIVE_CHART_KEY = "subjective_chart";
    private static final String OBJECTIVE_CHART_KEY = "objective_chart";
    private static final String CREAT_TIME_KEY = "creat_time";
    private static final String STUDENT_SCORE_KEY = "student_score";
    private static final String AVERAGE_SCORE_KEY = "average_score";

    public GradeChartResponse(String responseText, Context context)
            throws JSONException {
        super(responseText, context);
        // When code is not 1001, all three lists stay null.
        if (code == 1001) {
            JSONObject resultObject = this.parseJson(responseText);
            JSONObject result_data = resultObject.getJSONObject("result_data");
            // All three lists are required but may be empty.
            totalChart = parseChart(result_data.getJSONArray(TOTAL_CHART_KEY));
            subjectiveChart = parseChart(result_data.getJSONArray(SUBJECTIVE_CHART_KEY));
            objectiveChart = parseChart(result_data.getJSONArray(OBJECTIVE_CHART_KEY));
        }
    }

    /**
     * creat_time goes to label and student_score to score. The scores
     * are percentages and go through parseFloat, so a non-numeric value becomes -1.
     */
    private ArrayList<ScoreRatioInfo> parseChart(JSONArray chartArray) throws JSONException {
        ArrayList<ScoreRatioInfo> chart = new ArrayList<ScoreRatioInfo>();
        for (int i = 0; i < chartArray.length(); i++) {
            JSONObject object = chartArray.getJSONObject(i);
            ScoreRatioInfo point = new ScoreRatioInfo();
            point.setLabel(object.getString(CREAT_TIME_KEY));
            point.setScore(parseFloat(object.getString(STUDENT_SCORE_KEY)));
            point.setAverageScore(parseFloat(object.getString(AVERAGE_SCORE_KEY)));
            chart.add(point);
        }
        return chart;
    }

    /**
     * 总分曲线
     */
    public ArrayList<ScoreRatioInfo> getTotalChart() {
        return totalChart;
    }

    /**
     * 主观题曲线
     */
    public ArrayList<ScoreRatioInfo> getSubjectiveChart() {
        return subjectiveChart;
    }

    /**
     * 客观题曲线
     */
    public ArrayList<ScoreRatioInfo> getObjectiveChart() {
        return objectiveChart;
    }
}
