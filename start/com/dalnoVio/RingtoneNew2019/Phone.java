package com.dalnoVio.RingtoneNew2019;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedInputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * The phone's part that Robolectric leaves out, for the start and the tests: its media player
 * answers only for data sources it was told about, so it is told each bundled sound's real
 * duration, read from the sound file.
 */
public class Phone {
    public static void knowSounds(Context context) throws Exception {
        // Every asset lies in the one resource apk, so its offset there names it.
        DataSource.setFileDescriptorTransform((fd, offset) -> "resources.apk@" + offset);
        AssetManager assets = context.getAssets();
        for (String name : assets.list("auds")) {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(new BufferedInputStream(assets.open("auds/" + name)));
            int duration = (int) Math.round(format.getFrameLength() * 1000.0 / format.getFormat().getFrameRate());
            try (AssetFileDescriptor fd = assets.openFd("auds/" + name)) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getDeclaredLength()),
                        new ShadowMediaPlayer.MediaInfo(duration, 0));
            }
        }
    }

    /**
     * Runs the main looper, one 16 ms frame at a time, until done holds, while background work
     * (AsyncTask, OkHttp) goes on.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }
}
