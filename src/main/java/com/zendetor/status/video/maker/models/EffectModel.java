package com.zendetor.status.video.maker.models;

/**
 * One effect of the effect tab; an empty URL is the "no effect" entry.
 */
public class EffectModel {
    private String url;

    public String getUrl() { return url; }
    public void setEffectUrl(String url) { this.url = url; }
}
