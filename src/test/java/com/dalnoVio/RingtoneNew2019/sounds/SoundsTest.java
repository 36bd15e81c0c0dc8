/*
 * Checks the sounds tab: what each row shows, how tapping rows drives the tab's single
 * MediaPlayer, what losing audio focus does, and how the step button opens a sound's own screen.
 * launch waits for rows because sounds load in the background. player reads the fragment's
 * mediaPlayer field by reflection, and icon compares drawable resource ids. One test runs
 * SoundLoader on its own to see where its scan stops when a file can't be read.
 */
package com.dalnoVio.RingtoneNew2019.sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnoVio.RingtoneNew2019.Host;
import com.dalnoVio.RingtoneNew2019.Phone;
import com.dalnoVio.RingtoneNew2019.R;
import com.dalnoVio.RingtoneNew2019.welcome.MainActivity;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundsTest {
    MainActivity activity;
    RecyclerView list;

    void launch() throws Exception {
        activity = Host.launch();
        list = activity.findViewById(R.id.sounds_list);
        Phone.waitFor(() -> list.getChildCount() > 0);
    }

    View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    int icon(int position) {
        ImageView icon = row(position).findViewById(R.id.sounds_item_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /**
     * The tab is found among the child fragments by type, not by position.
     */
    SoundsFragment fragment() {
        for (Fragment f : activity.getSupportFragmentManager().findFragmentById(R.id.fg_container).getChildFragmentManager().getFragments()) {
            if (f instanceof SoundsFragment) return (SoundsFragment) f;
        }
        throw new AssertionError("no sounds tab");
    }

    MediaPlayer player() {
        // The field is read by its name, so renaming mediaPlayer breaks this helper.
        return ReflectionHelpers.getField(fragment(), "mediaPlayer");
    }

    @Test
    public void listsEveryBundledSoundWithTitleDurationAndTint() throws Exception {
        // The durations below must hold in a zone with a half-hour offset, so they can't depend on
        // the default time zone.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
        launch();
        String[] titles = {"Bell", "Chime", "Drum", "Whistle"};
        // Durations read mm:ss with seconds cut, not rounded: Bell at 1500 ms shows 00:01 and
        // Whistle at 3400 ms shows 00:03.
        String[] durations = {"00:01", "00:02", "00:01", "00:03"};
        // Colors come from a fresh SoundLoader, so row i is checked against colors[i] from the
        // same list.
        String[] colors = new SoundLoader(activity).colors;
        assertEquals(4, list.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) row(i).findViewById(R.id.sounds_item_title)).getText().toString());
            assertEquals(durations[i], ((TextView) row(i).findViewById(R.id.sounds_item_duration)).getText().toString());
            ImageView bg = row(i).findViewById(R.id.sounds_item_iconbg);
            // Each row's background takes its color through a MULTIPLY filter.
            assertEquals(new PorterDuffColorFilter(Color.parseColor(colors[i]), PorterDuff.Mode.MULTIPLY), bg.getDrawable().getColorFilter());
            assertEquals(R.drawable.ic_play_besore1, icon(i));
        }
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void theScanEndsOnABadFileAndKeepsWhatItRead() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Phone.knowSounds(context);
        AssetFileDescriptor fd = context.getAssets().openFd("auds/drum.wav");
        // The shadow player throws for drum.wav, the third of the four sounds.
        ShadowMediaPlayer.addException(DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getDeclaredLength()), new IOException("bad file"));
        // A one-slot array lets the callback hand its list back to the test.
        final java.util.List<Sound>[] loaded = new java.util.List[1];
        new SoundLoader(context).loadSounds(sounds -> loaded[0] = sounds);
        Phone.waitFor(() -> loaded[0] != null);
        // The scan stops at Drum, so only Bell and Chime are kept and Whistle after it is never
        // read.
        assertEquals(2, loaded[0].size());
        assertEquals("Chime.wav", loaded[0].get(1).getFileName());
    }

    @Test
    public void tappingRowsPlaysPausesAndSwitches() throws Exception {
        launch();
        // The first tap plays in a loop and shows besore2. The second tap pauses and shows
        // besore1, and a third resumes.
        row(0).performClick();
        assertTrue(player().isPlaying());
        assertTrue(player().isLooping());
        assertEquals(1500, player().getDuration());
        assertEquals(R.drawable.ic_play_besore2, icon(0));

        row(0).performClick();
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.ic_play_besore1, icon(0));
        row(0).performClick();
        assertTrue(player().isPlaying());

        // Tapping another row switches the one player to Whistle at 3400 ms, resets row 0's icon
        // and marks row 3.
        row(3).performClick();
        assertTrue(player().isPlaying());
        assertEquals(3400, player().getDuration());
        assertEquals(R.drawable.ic_play_besore1, icon(0));
        assertEquals(R.drawable.ic_play_besore2, icon(3));
    }

    @Test
    public void losingAudioFocusPauses() throws Exception {
        launch();
        row(1).performClick();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Takes the listener from the app's last audio-focus request and sends it a transient
        // loss. The player pauses and the icon goes back.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.ic_play_besore1, icon(1));
    }

    @Test
    public void stepOpensTheSoundUnderTheOverlayAndBackReturns() throws Exception {
        launch();
        View wait = activity.findViewById(R.id.welcome_wait);
        // The step button raises the wait overlay at once. The overlay stays until the sound
        // screen has opened, then goes.
        row(1).findViewById(R.id.sounds_item_step).performClick();
        assertEquals(View.VISIBLE, wait.getVisibility());
        Host.settle();
        assertEquals("Chime.wav", ((TextView) activity.findViewById(R.id.sondset_name)).getText().toString());
        Phone.waitFor(() -> wait.getVisibility() == View.GONE);

        // The toolbar's up button leads back to the welcome tabs, with all four rows again.
        Host.up(activity.findViewById(R.id.sondset_toolbar));
        Host.settle();
        assertTrue(activity.findViewById(R.id.welcome_tb).isShown());
        RecyclerView again = activity.findViewById(R.id.sounds_list);
        Phone.waitFor(() -> again.getChildCount() == 4);
    }

    @Test
    public void aRowOpenedThroughItsStepButtonPlaysItselfWhenTappedAfterReturning() throws Exception {
        launch();
        // Step and the row tap on row 2 come before the looper settles, so the tap lands while the
        // sound screen is still opening. Even so, Drum plays.
        row(0).performClick();
        row(2).findViewById(R.id.sounds_item_step).performClick();
        row(2).performClick();
        assertTrue(player().isPlaying());
        assertEquals(1000, player().getDuration());
        Host.settle();
        activity.onBackPressed();
        Host.settle();
        // After back the list is a new view, so it is looked up again. Row 2 must still play Drum.
        list = activity.findViewById(R.id.sounds_list);
        Phone.waitFor(() -> list.getChildCount() == 4);
        row(2).performClick();
        assertTrue(player().isPlaying());
        assertEquals(1000, player().getDuration());
    }
}
