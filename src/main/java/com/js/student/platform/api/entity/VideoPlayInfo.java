/*
 * Carries the video play data: the cover, the video address, the description and the recommended
 * items, all filled through setters.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 视频播放实体
 * Filled by ResourceDetailResponse from image_play_url, video_play_url, video_description and
 * recommend_list.
 */
public class VideoPlayInfo implements Serializable {
    /**
     * 视频封面
     */
    private String imagePlayUrl;

    /**
     * 视频地址
     */
    private String videoPlayUrl;

    /**
     * 视频介绍
     */
    private String videoDescription;

    /**
     * 推荐列表
     */
    private ArrayList<RecommendInfo> recommendList;

    /**
     * Only videoPlayUrl has a getter. The cover, the description and the recommend list can be set
     * but not read back through this class.
     */
    public void setImagePlayUrl(String imagePlayUrl) {
        this.imagePlayUrl = imagePlayUrl;
    }

    public String getVideoPlayUrl() {
        return videoPlayUrl;
    }

    public void setVideoPlayUrl(String videoPlayUrl) {
        this.videoPlayUrl = videoPlayUrl;
    }

    public void setVideoDescription(String videoDescription) {
        this.videoDescription = videoDescription;
    }

    /**
     * The list reference is stored as is, with no copy.
     */
    public void setRecommendList(ArrayList<RecommendInfo> recommendList) {
        this.recommendList = recommendList;
    }
}
