/*
 * Holds one sound asset: its asset path, file name, duration in milliseconds, byte size, list
 * index and tint color, plus a playing flag that the fragment flips and the adapter reads to pick
 * the row icon.
 */
package com.dalnoVio.RingtoneNew2019.sounds;

public class Sound {
    String path;
    String fileName;
    boolean prepared;
    boolean playing;
    long duration;
    long size;
    int index;
    int color;

    String title;



    public Sound(boolean prepared, boolean playing, int index, int color, String fileName, String path, long duration, long size) {
        this.index = index;
        this.playing = playing;
        this.prepared = prepared;
        this.fileName = fileName;
        this.path = path;
        this.duration = duration;
        this.size = size;
        this.color = color;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    // File name without its four-character extension
    public String getTitle() {
        // The name needs at least four characters, or substring throws. SoundLoader builds each
        // name as a title plus the asset's last four characters, so this gives back that title.
        title = fileName.substring(0, fileName.length() - 4);
        return title;
    }

    public int getColor() {
        return color;
    }
}
