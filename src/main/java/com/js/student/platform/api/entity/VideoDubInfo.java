/*
 * Describes one dubbing video. The server fields (play address, optional cover, optional silent
 * version, optional id and subtitle list) arrive through setters. The composed local video path
 * and the star count are filled later. Any field not set stays null.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 配音视频实体
 * Filled by ResourceDetailResponse from video_list; videoComposeUrl and starCount are set locally.
 */
public class VideoDubInfo implements Serializable {
    /**
     * 视频地址 (video_url)
     */
    private String videoUrl;

    /**
     * 视频封面 (image_url, optional)
     */
    private String imageUrl;

    /**
     * 无声视频地址 (video_no_sound_url, optional)
     */
    private String videoNoSoundUrl;

    /**
     * 视频ID (video_id, optional)
     */
    private String videoId;

    /**
     * 字幕列表 (subtitle_list, optional)
     */
    private ArrayList<SubtitleInfo> subtitleList;

    /**
     * 合成后视频的本地路径
     */
    private String videoComposeUrl;

    /**
     * 星级
     */
    private String starCount;

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * imageUrl has a setter but no getter, so once set it cannot be read back through this class.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoNoSoundUrl() {
        return videoNoSoundUrl;
    }

    public void setVideoNoSoundUrl(String videoNoSoundUrl) {
        this.videoNoSoundUrl = videoNoSoundUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public ArrayList<SubtitleInfo> getSubtitleList() {
        return subtitleList;
    }

    /**
     * The list reference is stored, not copied, so later changes to the caller's list also show up
     * here.
     */
    public void setSubtitleList(ArrayList<SubtitleInfo> subtitleList) {
        this.subtitleList = subtitleList;
    }

    public String getVideoComposeUrl() {
        return videoComposeUrl;
    }

    /**
     * Stays null until set; nothing in this class derives it from videoUrl or any other field.
     */
    public void setVideoComposeUrl(String videoComposeUrl) {
        this.videoComposeUrl = videoComposeUrl;
    }

    public String getStarCount() {
        return starCount;
    }

    public void setStarCount(String starCount) {
        this.starCount = starCount;
    }
}
