/*
 * Plain holder of five strings for one listed video. getTitle returns what setName stored, and
 * getTime what setDuration stored.
 */
package com.zendetor.status.video.maker.models;

/**
 * One saved video of the video folder.
 */
public class VideoItem {
    /**
     * Size, date and duration are kept as display text, so callers format them before storing.
     */
    private String path, name, size, date, duration;

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getTitle() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSize() { return size; }
    public void setSize(String size) { this.size = size; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getTime() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }
}
