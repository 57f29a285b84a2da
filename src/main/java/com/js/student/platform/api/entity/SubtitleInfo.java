/*
 * Pairs a sentence id with English and Chinese subtitle text, all Strings that start null and are
 * set through setters. Unlike SentencesListInfo, it is Serializable.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;

/*
 *   黑板报主体字幕信息*/

public class SubtitleInfo implements Serializable {
    // 句子id
    private String sentencesId;
    // 英文字幕
    private String englishSubtitle;
    // 中文字幕
    private String chineseSubtitle;

    /**
     * Nothing links this id to a SentenceInfo object; matching ids is left to callers.
     */
    public String getSentencesId() {
        return sentencesId;
    }

    public void setSentencesId(final String sentencesId) {
        this.sentencesId = sentencesId;
    }

    public String getEnglishSubtitle() {
        return englishSubtitle;
    }

    public void setEnglishSubtitle(final String englishSubtitle) {
        this.englishSubtitle = englishSubtitle;
    }

    public String getChineseSubtitle() {
        return chineseSubtitle;
    }

    public void setChineseSubtitle(final String chineseSubtitle) {
        this.chineseSubtitle = chineseSubtitle;
    }

    @Override
    public String toString() {
        // The output label for the id is mStrsSentencesId, so code that searches log text must use
        // that exact label.
        return "SubtitleInfo{"
                + "mStrsSentencesId='"
                + sentencesId
                + '\''
                + ", mStrEnglishSubtitle='"
                + englishSubtitle
                + '\''
                + ", mStrChineseSubtitle='"
                + chineseSubtitle
                + '\''
                + '}';
    }

}
