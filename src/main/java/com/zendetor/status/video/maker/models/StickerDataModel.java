package com.zendetor.status.video.maker.models;

/**
 * One picture sticker of the sticker sheet.
 */
public class StickerDataModel {
    private String url;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
