/*
 * Holds the assessment of one word: its time span, score, text, an int type and a volume.
 * SectionResult builds one for each entry of a line's "words" array, using the six-argument
 * constructor.
 */
package com.js.student.platform.base.bean;

public class WordResult {

    private int id;
    /**
     * begin and end are stored exactly as given; nothing checks that begin comes before end.
     */
    private double begin;
    private double end;
    private double score;
    private String text;
    private int type;
    private double volume;

    /**
     * Leaves every field at its default: 0 for numbers and null for text.
     */
    public WordResult() {
    }

    /**
     * Leaves id at 0; the seven-argument constructor below is the one that also sets id.
     */
    public WordResult(double begin, double end, double score, String text, int type, double volume) {
        this.begin = begin;
        this.end = end;
        this.score = score;
        this.text = text;
        this.type = type;
        this.volume = volume;
    }

    public WordResult(int id, double begin, double end, double score, String text, int type, double volume) {
        this.id = id;
        this.begin = begin;
        this.end = end;
        this.score = score;
        this.text = text;
        this.type = type;
        this.volume = volume;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getBegin() {
        return begin;
    }

    public void setBegin(double begin) {
        this.begin = begin;
    }

    public double getEnd() {
        return end;
    }

    public void setEnd(double end) {
        this.end = end;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    @Override
    public String toString() {
        // Log output carries the label YzsWordResult, and SectionResult.toString embeds one of
        // these for each word in its list.
        return "YzsWordResult{" +
                "id=" + id +
                ", begin=" + begin +
                ", end=" + end +
                ", score=" + score +
                ", text='" + text + '\'' +
                ", type=" + type +
                ", volume=" + volume +
                '}';
    }
}
