/*
 * Lists the scanned sounds and plays one at a time through a single MediaPlayer that lives as long
 * as the fragment; playingPosition names the loaded row, or -1. A row tap either pauses and
 * resumes the loaded sound, or stops the old row and loads, loops and starts the tapped one. Each
 * tap keeps the Sound playing flags and the visible icons in step. The step button stops playback
 * and passes the sound to the host activity. Audio focus is requested before each start and given
 * up on focus loss and in onPause. Lifecycle order matters: onAttach builds the loader, onCreate
 * the player, and onCreateView the adapter before loading.
 */
package com.dalnoVio.RingtoneNew2019.sounds;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalnoVio.RingtoneNew2019.R;

import java.io.IOException;
import java.util.List;

public class SoundsFragment extends Fragment implements SoundLoader.LoadCallback{

    RecyclerView recyclerView;
    AdapterSounds adapter;
    SoundLoader soundLoader;
    List<Sound> sounds;
    Sound currentSound;
    AppCompatImageView currentIcon;
    private AudioManager audioManager;

    /**
     * Adapter position of the row loaded into mediaPlayer, or -1 when none. A tap on this row
     * toggles pause and resume instead of reloading.
     */
    int playingPosition = -1;
    private MediaPlayer mediaPlayer;
    private AssetFileDescriptor fileDescriptor;

    /**
     * On permanent or transient loss it pauses playback, clears the flag, shows the idle icon and
     * gives up focus. GAIN does nothing, so playback starts again only from a tap.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (mediaPlayer!=null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        currentSound.setPlaying(false);
                        if (currentIcon != null) {
                            currentIcon.setImageResource(R.drawable.ic_play_besore1);
                        }
                    }
                    audioManager.abandonAudioFocus(focusListener);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (mediaPlayer!=null &&mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        currentSound.setPlaying(false);
                        if (currentIcon != null) {
                            currentIcon.setImageResource(R.drawable.ic_play_besore1);
                        }
                    }
                    audioManager.abandonAudioFocus(focusListener);
                    break;
            }
        }
    };

    ProgressBar progressBar;

    private OnSoundSelectedListener listener;

    public SoundsFragment() {
    }




    public interface OnSoundSelectedListener {
        void onSoundSelected(Sound sound);
    }

    public static SoundsFragment newInstance() {
        SoundsFragment fragment = new SoundsFragment();

        return fragment;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement the listener, because the step button's handler calls
        // it.
        if (context instanceof OnSoundSelectedListener) {
            listener = (OnSoundSelectedListener) context;

        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // Created once and kept across re-attaches, so the loader's cached list outlives view
        // re-creation.
        if (soundLoader == null) soundLoader = new SoundLoader(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // One player serves every row for the fragment's whole life and is released in onDestroy.
        mediaPlayer = new MediaPlayer();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // A new view starts with no current row, so a later tap reloads its sound from the start
        // even if the player still holds it.
        playingPosition = -1;
        View view = inflater.inflate(R.layout.fragment_sounds, container, false);
        recyclerView = view.findViewById(R.id.sounds_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        progressBar = view.findViewById(R.id.progressbar);
        adapter = new AdapterSounds();
        recyclerView.setAdapter(adapter);
        // onSoundsLoaded uses adapter and progressBar, which are set above, because the loader may
        // answer synchronously from its cache.
        if (sounds != null && sounds.size() > 0) {
            adapter.setNewData(sounds);
            progressBar.setVisibility(View.GONE);
        } else {
            soundLoader.loadSounds(this);
        }
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        adapter.isFirstOnly(false);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions index the same list the adapter was given in onSoundsLoaded.
                currentSound = sounds.get(position);
                if (playingPosition == position) {
                    // Same row: the loaded sound is paused, or resumed where it stopped. Focus is
                    // requested again because the focus listener and onPause give it up.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        currentSound.setPlaying(false);
                    }
                    else {
                        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                                AudioManager.AUDIOFOCUS_GAIN);
                        currentSound.setPlaying(true);
                        mediaPlayer.start();
                    }
                    // The tapped row is on screen, so its icon view is fetched and set from the
                    // flag just changed.
                    currentIcon = (AppCompatImageView) adapter.getViewByPosition(recyclerView, position, R.id.sounds_item_icon);
                    if (currentSound.playing) currentIcon.setImageResource(R.drawable.ic_play_besore2);
                    else currentIcon.setImageResource(R.drawable.ic_play_besore1);
                }
                else {
                    // The old row's flag is cleared. If its view has scrolled away,
                    // getViewByPosition returns null and the row is rebound instead, where
                    // bindSound reads the cleared flag.
                    if (playingPosition != -1) {
                        sounds.get(playingPosition).setPlaying(false);
                        currentIcon = (AppCompatImageView) adapter.getViewByPosition(recyclerView, playingPosition, R.id.sounds_item_icon);
                        if (currentIcon != null) currentIcon.setImageResource(R.drawable.ic_play_besore1);
                        else adapter.notifyItemChanged(playingPosition);
                    }

                    try {
                        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                                AudioManager.AUDIOFOCUS_GAIN);
                        // reset returns the player to idle, so a new source can be set whatever
                        // state it was in.
                        mediaPlayer.reset();
                        fileDescriptor = soundLoader.assets.openFd(currentSound.getPath());
                        mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getDeclaredLength());
                        // Android allows the caller to close the descriptor once setDataSource has
                        // returned.
                        fileDescriptor.close();
                         // The chosen sound repeats until it is paused or replaced.
                         mediaPlayer.setLooping(true);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        currentSound.setPlaying(true);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        // Nothing plays: the player goes back to idle and no row is current.
                        mediaPlayer.reset();
                        currentSound.setPlaying(false);
                        playingPosition = -1;
                        return;
                    }
                    currentIcon = (AppCompatImageView) adapter.getViewByPosition(recyclerView, position,  R.id.sounds_item_icon);
                    currentIcon.setImageResource(R.drawable.ic_play_besore2);
                }
                // Reached after a toggle or a successful load. A failed load has already returned
                // with -1.
                playingPosition = position;
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The step button hands the sound to the host. It pauses the old row's sound and
                // clears its flag, and no row stays loaded for a tap to resume.
                currentSound = sounds.get(position);
                if (playingPosition != -1) {
                    sounds.get(playingPosition).setPlaying(false);
                    if (mediaPlayer.isPlaying()) mediaPlayer.pause();
                    adapter.notifyItemChanged(playingPosition);
                }
                playingPosition = -1;
                listener.onSoundSelected(currentSound);
            }
        });
        return view;
    }
    @Override
    public void onPause() {
        super.onPause();


        // currentSound is the last tapped sound, which is the one playing. playingPosition is
        // kept, so a later tap on that row resumes from where it paused.
        if (mediaPlayer!=null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentSound.setPlaying(false);
            adapter.notifyItemChanged(playingPosition);
        }
        audioManager.abandonAudioFocus(focusListener);
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set to null so the focus listener's null check skips the released player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onSoundsLoaded(List<Sound> sounds) {
        // Keeps the loader's own list, so the Sound objects and their flags are shared with its
        // cache.
        this.sounds = sounds;
        adapter.setNewData(sounds);
        progressBar.setVisibility(View.GONE);
    }
}
