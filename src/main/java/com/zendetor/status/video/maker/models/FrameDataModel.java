package com.zendetor.status.video.maker.models;

/**
 * One frame of the frame tab; an empty URL is the "no frame" entry.
 */
public class FrameDataModel {
    private String url;

    public String getFramePath() { return url; }
    public void setUrl(String url) { this.url = url; }
}
