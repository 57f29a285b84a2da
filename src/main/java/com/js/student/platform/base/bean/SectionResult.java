/*
 * Parses one speech-assessment result JSON into sentence scores and a list of WordResult entries.
 * Both string constructors build a JSONObject and hand it to parseJson, which reads the first
 * element of the "lines" array for timing, fluency, integrity, pronunciation, sample, score and
 * user text, then calls parseWords to turn that element's "words" array into WordResult objects.
 * JSON errors are printed and swallowed, so bad input yields an object whose fields keep their
 * defaults instead of an exception.
 */
package com.js.student.platform.base.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @func: Yzs测评句子结果
 */
public class SectionResult {

    private int id;
    private double begin;
    private double end;
    private double fluency;
    private double integrity;
    private double pronunciation;
    private String sample;
    private double score;
    private String userText;
    private List<WordResult> wordResults;

    public SectionResult() {
    }

    SectionResult(int section, String strJsonSection) {
        try {
            JSONObject jsonObject = new JSONObject(strJsonSection);
            parseJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public SectionResult(String strJsonSection) {
        try {
            // If the string is not valid JSON, the exception is printed here and every field keeps
            // its default, with wordResults left null and the numbers at 0.
            JSONObject jsonObject = new JSONObject(strJsonSection);
            parseJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expected shape is {"lines":[{"begin":..,"end":..,...,"words":[...]}]}; only lines[0] is read
     * and any further lines are ignored.
     */
    private void parseJson(JSONObject result) {
        try {
            // A missing or empty "lines" array throws here, so nothing is assigned and wordResults
            // stays null.
            JSONObject jsonObject = result.getJSONArray("lines").getJSONObject(0);
            // Fields are set in this order, and the first missing or mistyped key aborts the rest:
            // if "sample" is absent, begin through pronunciation are filled but sample, score,
            // userText and wordResults keep their defaults.
            begin = jsonObject.getDouble("begin");
            end = jsonObject.getDouble("end");
            this.fluency = jsonObject.getDouble("fluency");
            this.integrity = jsonObject.getDouble("integrity");
            this.pronunciation = jsonObject.getDouble("pronunciation");
            this.sample = jsonObject.getString("sample");
            this.score = jsonObject.getDouble("score");
            // The JSON key is the lowercase "usertext".
            this.userText = jsonObject.getString("usertext");
            // Receives the root object, not the line object, because parseWords walks to lines[0]
            // again itself.
            this.wordResults = parseWords(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns a list, never null; on a JSON error it keeps the words built so far, so a bad
     * third word yields a list of the first two.
     */
    private List<WordResult> parseWords(JSONObject result) {
        List<WordResult> wordResultList = new ArrayList<>();
        try {
            JSONArray wordJsonArray = result.getJSONArray("lines").getJSONObject(0).getJSONArray("words");
            for (int i = 0; i < wordJsonArray.length(); i++) {
                JSONObject wordJsonObject = wordJsonArray.getJSONObject(i);
                double begin = wordJsonObject.getDouble("begin");
                double end = wordJsonObject.getDouble("end");
                double score = wordJsonObject.getDouble("score");
                String text = wordJsonObject.getString("text");
                // type is read as an int while the other numbers are doubles; the six-argument
                // WordResult constructor leaves each word's id at 0.
                int type = wordJsonObject.getInt("type");
                double volume = wordJsonObject.getDouble("volume");
                WordResult wordResult = new WordResult(begin, end, score, text, type, volume);
                wordResultList.add(wordResult);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wordResultList;
    }

    public double getBegin() {
        return begin;
    }

    public double getEnd() {
        return end;
    }

    public double getFluency() {
        return fluency;
    }

    public double getIntegrity() {
        return integrity;
    }

    public double getPronunciation() {
        return pronunciation;
    }

    public String getSample() {
        return sample;
    }

    public double getScore() {
        return score;
    }

    public String getUserText() {
        return userText;
    }

    public List<WordResult> getWordResults() {
        return wordResults;
    }

    public void setWordResults(List<WordResult> wordResults) {
        this.wordResults = wordResults;
    }

    public void setBegin(double begin) {
        this.begin = begin;
    }

    public void setEnd(double end) {
        this.end = end;
    }

    public void setFluency(double fluency) {
        this.fluency = fluency;
    }

    public void setIntegrity(double integrity) {
        this.integrity = integrity;
    }

    public void setPronunciation(double pronunciation) {
        this.pronunciation = pronunciation;
    }

    public void setSample(String sample) {
        this.sample = sample;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setUserText(String userText) {
        this.userText = userText;
    }

    @Override
    public String toString() {
        return "YzsSectionResult{" +
                "id=" + id +
                ", begin=" + begin +
                ", end=" + end +
                ", fluency=" + fluency +
                ", integrity=" + integrity +
                ", pronunciation=" + pronunciation +
                ", sample='" + sample + '\'' +
                ", score=" + score +
                ", usertext='" + userText + '\'' +
                ", wordResults=" + wordResults +
                '}';
    }
}
