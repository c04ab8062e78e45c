package com.zendetor.status.video.maker.models;

/**
 * One track of the music picker, offline (a device file) or online (a URL).
 */
public class MusicItem {
    // the title (offline: the file name), the path or URL, the duration text
    public String title, path, duration;

    public String getTitle() { return title; }
    public void setName(String name) { this.title = name; }
    public void setMusicTitle(String title) { this.title = title; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public void setMusicUrl(String url) { this.path = url; }
    public String getTime() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }
}
