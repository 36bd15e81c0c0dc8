/*
 * Scans the "auds" asset folder on a background thread, turns each listed file into a Sound until
 * one fails, and hands the list to a LoadCallback. Each asset is opened and prepared by a
 * short-lived MediaPlayer only to read its duration. The display name comes from the soundsname
 * string array at the same index, and the tint comes from the palette. The list is cached, so
 * later calls answer at once without scanning again.
 */
package com.dalnoVio.RingtoneNew2019.sounds;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import com.dalnoVio.RingtoneNew2019.R;

import java.util.ArrayList;
import java.util.List;

public class SoundLoader {

    /**
     * Cache of scanned sounds. scanSounds appends to it and returns it, so every callback gets
     * this same list and the same Sound objects.
     */
    List<Sound> sounds;

    AssetFileDescriptor fileDescriptor;
    AssetManager assets;
    String[] fileNames;
    MediaPlayer player;
    Sound currentSound;
    String[] titles;
    private String extension;


    String[] colors = {
            "#FF50B9D7",
            "#FFA5A207",
            "#FF9FCB72",
            "#FF415D87",
            "#FF52CC6C",
            "#FFD47F94",
            "#FF88D6CF",
            "#FF667F63",
            "#FF52CC6C",
            "#FF82B8CB",
            "#FFB965D6",
            "#FF124D73",
            "#FF96e6a1",
            "#FF3F9D17",
            "#FF9336D5",
            "#FF20AD76",
            "#FF6C89D7",
            "#FFC81364",
            "#FF9FCB72",
            "#FF8EC9A9",
            "#FFCF71ED"

    };


     Context context;

     public SoundLoader(Context context) {
        this.sounds = new ArrayList<>();
        this.context = context;
        this.assets = context.getAssets();
        this.titles = context.getResources().getStringArray(R.array.soundsname);

    }

     public void loadSounds(final LoadCallback callback) {
        // A filled cache is passed back at once on the calling thread. Otherwise the scan runs off
        // the main thread, and the callback comes later from onPostExecute on the main thread.
        if (this.sounds.size() > 0) callback.onSoundsLoaded(sounds);
        else
            new AsyncTask<String, Void, List<Sound>>() {
                @Override
                protected List<Sound> doInBackground(String... params) {
                    return scanSounds(params);
                }

                @Override
                protected void onPostExecute(List<Sound> sounds) {
                    onSoundsReady(sounds);
                }

                protected List<Sound> scanSounds(String... params) {
                    try {
                        fileNames = assets.list("auds");

                        int j;
                        for (int i = 0; i < fileNames.length; i++) {
                            // Palette index: positions 0 to 9 use themselves and later ones wrap
                            // by 20, so position 12 takes entry 12 and position 23 takes entry 3.
                            if (i > 9) {
                                j = i % 20;
                            } else j = i;
                            fileDescriptor = assets.openFd("auds/" + fileNames[i]);
                            // A fresh player is prepared only to read this asset's duration, then
                            // released at the end of the pass.
                            player = new MediaPlayer();
                            player.reset();
                            player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getDeclaredLength());
                            player.prepare();
                            extension = fileNames[i];
                            // Keeps the last four characters of the real file name, such as ".mp3"
                            // from "a.mp3". They are appended to the display title from the string
                            // array at the same index.
                            extension = extension.substring(extension.length() - 4, extension.length());


                            // titles needs an entry for every asset. A shorter array throws here,
                            // and the catch below ends the scan.
                            currentSound = new Sound(true, false, i, Color.parseColor(colors[j]), titles[i] + extension , "auds/" + fileNames[i], player.getDuration(), fileDescriptor.getLength());
                            sounds.add(currentSound);
                            player.release();
                            player = null;
                            fileDescriptor.close();
                        }
                    } catch (Exception e) {
                        // Any failure ends the scan, and the sounds read before it are still
                        // returned. The player of the failed pass is released.
                        e.printStackTrace();
                        if (player != null) player.release();
                    }
                    return sounds;
                }

                protected void onSoundsReady(List<Sound> sounds) {
                    super.onPostExecute(sounds);


                    callback.onSoundsLoaded(sounds);
                }


            }.execute();
    }

    public interface LoadCallback {
        void onSoundsLoaded(List<Sound> sounds);
    }

}
