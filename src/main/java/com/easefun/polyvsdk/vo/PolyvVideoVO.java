/*
 * Immutable description of a video to play: its vid and whether it is an interactive video that
 * carries questions.
 */
package com.easefun.polyvsdk.vo;

/**
 * 播放的视频
 */
public class PolyvVideoVO {
    private final String vid;
    private final boolean interactiveVideo;

    /**
     * @param interactiveVideo 是否为带问答的互动视频
     */
    public PolyvVideoVO(String vid, boolean interactiveVideo) {
        this.vid = vid;
        this.interactiveVideo = interactiveVideo;
    }

    public String getVid() {
        return vid;
    }

    public boolean isInteractiveVideo() {
        return interactiveVideo;
    }
}
