package com.zendetor.status.video.maker.models;

/**
 * One filter of the filter tab: its BitmapFilter id and its name.
 */
public class FilterDataModel {
    public int id;
    public String name;

    public String getName() { return name; }
}
