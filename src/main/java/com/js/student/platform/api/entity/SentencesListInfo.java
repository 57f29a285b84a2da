/*
 * Carries one sentence as five Strings: the text, an id, a star rating and audio start and end
 * positions, whereas SentenceInfo keeps the rating as an int. It has no constructor and no
 * Serializable marker, so every field starts null and is filled by the setters.
 */
package com.js.student.platform.api.entity;

/*
 *   用户加载句子组的实体*/

public class SentencesListInfo {
    // 句子
    private String sentences;
    // 句子id
    private String sentencesId;
    // 句子评分
    private String sentencesStar;
    // 句子开始播放位置
    private String audioStartTime;
    // 句子结束播放位置
    private String audioEndTime;

    public String getSentences() {
        return sentences;
    }

    public void setSentences(final String sentences) {
        this.sentences = sentences;
    }

    public String getSentencesId() {
        return sentencesId;
    }

    public void setSentencesId(final String sentencesId) {
        this.sentencesId = sentencesId;
    }

    public String getSentencesStar() {
        return sentencesStar;
    }

    /**
     * The rating arrives as text, so callers that need a number must parse it and handle null or
     * non-numeric values.
     */
    public void setSentencesStar(final String sentencesStar) {
        this.sentencesStar = sentencesStar;
    }

    public String getAudioStartTime() {
        return audioStartTime;
    }

    /**
     * Stored as text like the end position; nothing here compares the two or checks their order.
     */
    public void setAudioStartTime(final String audioStartTime) {
        this.audioStartTime = audioStartTime;
    }

    public String getAudioEndTime() {
        return audioEndTime;
    }

    public void setAudioEndTime(final String audioEndTime) {
        this.audioEndTime = audioEndTime;
    }

    @Override
    public String toString() {
        // Prints all five fields with fixed m-prefixed labels; unset fields print as the word
        // null.
        return "SentencesListInfo{"
                + "mStrSentences='"
                + sentences
                + '\''
                + ", mStrSentencesId='"
                + sentencesId
                + '\''
                + ", mStrSentencesStar='"
                + sentencesStar
                + '\''
                + ", mStrAudioStartTime='"
                + audioStartTime
                + '\''
                + ", mStrAudioEndTime='"
                + audioEndTime
                + '\''
                + '}';
    }
}
