/*
 * Immutable pair of a video id and a play id, naming which video and which playback a log entry
 * belongs to.
 */
package com.easefun.polyvsdk.vo;

/**
 * 日志所属的视频：视频id与播放id
 */
public class PolyvLogVideoLable {
    private final String videoId;
    private final String playId;

    public PolyvLogVideoLable(String videoId, String playId) {
        this.videoId = videoId;
        this.playId = playId;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getPlayId() {
        return playId;
    }
}
