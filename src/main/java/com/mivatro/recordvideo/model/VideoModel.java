/*
 * A LitePal row for one recording, holding its file path, length and displayed name. Saving and
 * deleting come from LitePalSupport, and WorksActivity.rename keeps path and name in step.
 */
package com.mivatro.recordvideo.model;

import org.litepal.crud.LitePalSupport;

/**
 * A recorded video in the works list.
 */
public class VideoModel extends LitePalSupport {
    /**
     * Path of the .mp4 file. Its cover is found by swapping the extension to .png.
     */
    private String videoPath;
    /** Milliseconds. */
    private int duration;
    /** The file name without ".mp4". */
    private String name;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
