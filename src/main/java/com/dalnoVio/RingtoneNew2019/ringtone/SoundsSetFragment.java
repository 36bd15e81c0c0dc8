/*
 * Shows one Sound, plays a looping preview of it from the assets, and lets the user apply it
 * through RingtoneSetter. The caller hands in the sound with setSound. Each option button calls
 * requestSet, which chains permission requests through PermissionHelper before calling
 * setRingtone. The contact option detours through the system contact picker, so that set is
 * finished in onActivityResult. RingtoneSetter reports back to onResult, which shows a toast for
 * each code. Lifecycle order matters: onAttach stores the assets, onCreate makes the player,
 * onActivityCreated creates the helpers, onPause pauses and drops audio focus, and onDetach
 * releases the player.
 */
package com.dalnoVio.RingtoneNew2019.ringtone;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import com.dalnoVio.RingtoneNew2019.R;
import com.dalnoVio.RingtoneNew2019.permission.PermissionHelper;
import com.dalnoVio.RingtoneNew2019.sounds.Sound;
import com.dalnoVio.RingtoneNew2019.welcome.AdManager;

public class SoundsSetFragment extends Fragment implements RingtoneSetter.ResultListener {

    /**
     * Set only by setSound. While it is null, no name is shown, the play button does nothing, and
     * onResult shows no toast; requestSet still passes it on, and setRingtone ignores a null
     * sound.
     */
    Sound currentSound;

    RelativeLayout ringtoneLayout,notificationLayout,contactLayout,alarmLayout,saveLayout;
    /**
     * Created once per fragment instance and kept when the view is rebuilt.
     */
    AdManager bannerAd;
    TextView soundNameView;
    ImageView playButton;
    RingtoneSetter ringtoneSetter;
    MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    PermissionHelper permissions;
    /**
     * Taken from the context in onAttach and cleared in onDetach; the play handler opens the
     * preview from it.
     */
    AssetManager assets;
    /**
     * Non-null once the player has been given its data source. MediaPlayer accepts setDataSource
     * only in its idle state, so the source is set once per player. It is closed as soon as the
     * player holds the source.
     */
    private AssetFileDescriptor assetFileDescriptor;
    private Toolbar toolbar;

    /**
     * Matched against requestCode in onActivityResult to pick out the contact picker's result.
     */
    int contactRequestCode = 90;

    /**
     * Takes no arguments; setSound has to be called on the result before the sound can be shown or
     * set.
     */
    public static SoundsSetFragment newInstance() {
        SoundsSetFragment fragment = new SoundsSetFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        assets = activity.getAssets();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One player per fragment instance. onDetach releases it and sets it to null.
        mediaPlayer = new MediaPlayer();
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_soundsset, container, false);

        RelativeLayout bannerLayout = (RelativeLayout) view.findViewById(R.id.sound_banner);
        // Kept across onCreateView calls, so a rebuilt view loads a banner from the same
        // AdManager.
        if(bannerAd == null)
            bannerAd = new AdManager(getContext());
        playButton = (ImageView) view.findViewById(R.id.sondset_play);
        soundNameView = (TextView) view.findViewById(R.id.sondset_name);

        toolbar = (Toolbar) view.findViewById(R.id.sondset_toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        // Shows the up arrow and hides the title; a press on the navigation icon then acts as a
        // back press.
        if (toolbar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        setHasOptionsMenu(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });


        if(bannerAd != null)
            bannerAd.loadBanner(getContext(),bannerLayout);

        // The name is shown here only if setSound ran before the view was created; otherwise the
        // first play press shows it.
        if(currentSound != null) {
            soundNameView.setText(currentSound.getFileName());
        }

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first press loads and prepares the sound; later presses only toggle between
                // pause and play.
                if(assetFileDescriptor == null) {
                    if(currentSound != null) {
                        soundNameView.setText(currentSound.getFileName());
                        try {
                            assetFileDescriptor = assets.openFd(currentSound.getPath());
                            // An asset lives inside the APK file, so the start offset and declared
                            // length mark out its bytes in the shared descriptor.
                            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                                    assetFileDescriptor.getStartOffset(), assetFileDescriptor.getDeclaredLength());
                            assetFileDescriptor.close();
                            mediaPlayer.setLooping(true);
                            // prepare is synchronous and blocks the main thread until the player
                            // can start.
                            mediaPlayer.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Back to idle, so the next press loads the sound again.
                            mediaPlayer.reset();
                            assetFileDescriptor = null;
                        }
                    }
                }
                // Null after onDetach has released the player, and nothing is loaded without a sound.
                if(mediaPlayer != null && assetFileDescriptor != null) {
                    // Paused shows ic_play_besore3 and playing shows ic_play_besore4. onPause and
                    // focus loss set ic_play_besore1 instead.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playButton.setImageResource(R.drawable.ic_play_besore3);
                    }
                    else {
                        // Focus is requested on every start, so focusListener can pause playback
                        // when another app takes the audio.
                        audioManager.requestAudioFocus(focusListener,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
                        mediaPlayer.start();
                        playButton.setImageResource(R.drawable.ic_play_besore4);
                    }
                }
            }
        });

        ringtoneLayout = (RelativeLayout) view.findViewById(R.id.setr_ringtone);
        contactLayout = (RelativeLayout) view.findViewById(R.id.setr_contact);
        notificationLayout = (RelativeLayout) view.findViewById(R.id.setr_notification);
        alarmLayout = (RelativeLayout) view.findViewById(R.id.setr_alarmtone);
        saveLayout = (RelativeLayout) view.findViewById(R.id.setr_save);

        ringtoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestSet(RingtoneManager.TYPE_RINGTONE, currentSound);
            }
        });
        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestSet(RingtoneManager.TYPE_NOTIFICATION, currentSound);
            }
        });
        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 65: contact ringtone
                requestSet(65, currentSound);
            }
        });
        alarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestSet(RingtoneManager.TYPE_ALARM, currentSound);
            }
        });
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 12: save to storage
                requestSet(12, currentSound);
            }
        });

        return view;
    }

    /**
     * Write-storage permission is asked for every type. Type 65 also needs the contacts permission
     * and a picked contact, and the actual set happens in onActivityResult. Types 12 and 69
     * need nothing more. Any other type also asks for the write-settings action, because it ends
     * in RingtoneManager.setActualDefaultRingtoneUri.
     */
    void requestSet(final int type, final Sound sound) {
        // The type goes in and the callback gets a type back as typ; the branches below test that
        // returned value, not the outer parameter.
        permissions.requestPermission(type,
                PermissionHelper.writeStoragePermission,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionResult(String[] per, int typ) {
                        if (typ == 65) {
                            permissions.requestPermission(typ,
                                    PermissionHelper.contactsPermission,
                                    new PermissionHelper.PermissionCallback() {
                                        @Override
                                        public void onPermissionResult(String[] per, int type) {
                                            // The chosen contact comes back in onActivityResult
                                            // under contactRequestCode, which finishes the type 65
                                            // set.
                                            Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                                            if(i.resolveActivity(getActivity().getPackageManager()) != null)
                                                startActivityForResult(i, contactRequestCode);
                                        }
                                    });
                        }
                        else if (typ == 12 || typ == 69)
                            ringtoneSetter.setRingtone(sound, typ, null);
                        else {
                            permissions.requestPermission(typ,
                                    PermissionHelper.writeSettingsAction,
                                    new PermissionHelper.PermissionCallback() {
                                        @Override
                                        public void onPermissionResult(String[] per, int type) {
                                            ringtoneSetter.setRingtone(sound, type, null);
                                        }
                                    });
                        }
                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Until this runs, a button press or activity result would hit null permissions or
        // ringtoneSetter.
        super.onActivityCreated(savedInstanceState);
        // permissions and ringtoneSetter stay null until this runs, yet the click handlers and
        // onActivityResult use both of them.
        permissions = new PermissionHelper(this);
        ringtoneSetter = new RingtoneSetter(getActivity(), this);
    }

    @Override
    public void onResume() {super.onResume();}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Every activity result is passed to PermissionHelper first, whatever its request code,
        // before the contact check.
        permissions.resumeAfterSettings(requestCode);
        // A cancelled pick delivers no intent, so nothing is set.
        if (requestCode == contactRequestCode && result != null){
            Uri contactData = result.getData();
            String[] CP_PROJECTION =  {ContactsContract.Contacts.DISPLAY_NAME};
            Cursor c = null;
            try {
                // The query only confirms that the picked URI resolves to at least one row. If it
                // throws, c stays null and nothing is set.
                c = getActivity().getContentResolver().query(contactData, CP_PROJECTION, null, null, null);
            }
            catch (Exception e){
            }

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                // The contact URI is passed on, and RingtoneSetter writes the sound's media URI
                // into that contact's CUSTOM_RINGTONE.
                ringtoneSetter.setRingtone(currentSound, 65, contactData);
                c.close();
            }
            else if (c != null) c.close();
        }
    }

    @Override
    public void onStop() { super.onStop(); }

    @Override
    public void onPause() { super.onPause();
        // Playback is paused rather than stopped, so the loaded source stays and the next press
        // resumes it.
        if(mediaPlayer != null && mediaPlayer.isPlaying()){
            mediaPlayer.pause();
            playButton.setImageResource(R.drawable.ic_play_besore1);
        }
        // Focus is abandoned on every pause, even when nothing was playing.
        audioManager.abandonAudioFocus(focusListener);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The parameter named permissions shadows the field, so this.permissions is needed to
        // forward the result to PermissionHelper.
        this.permissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // release frees the player's native resources; the null lets the play handler and onPause
        // skip it afterwards.
        if(mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
        assets = null;
        // Cleared with the player, so nothing counts as loaded any more.
        assetFileDescriptor = null;
    }
    @Override
    public void onDestroy() { super.onDestroy(); }

    @Override
    public void onResult(int result)
    {
        // Results can arrive after a background copy, when the fragment may have left the screen;
        // getContext and getString need it to be attached.
        if (isAdded() && currentSound != null)
        {
            // Codes match the types passed to setRingtone. 88, and any code not listed here, falls
            // to the "error" toast.
            if(result == RingtoneManager.TYPE_RINGTONE)
            {
                Toast mToast = Toast.makeText(getContext(), currentSound.getFileName() + " " + getString(R.string.ringtonetoast), Toast.LENGTH_SHORT);
                mToast.setGravity(Gravity.CENTER, 0, 0);
                mToast.show();
            }
            else if(result == RingtoneManager.TYPE_NOTIFICATION)
            {
                Toast mToast = Toast.makeText(getContext(), currentSound.getFileName() + " " + getString(R.string.notificationtoast), Toast.LENGTH_SHORT);
                mToast.setGravity(Gravity.CENTER, 0, 0);
                mToast.show();
            }
            else if(result == 65)
            {
                Toast mToast = Toast.makeText(getContext(), currentSound.getFileName() + " " + getString(R.string.contactstoast), Toast.LENGTH_SHORT);
                mToast.setGravity(Gravity.CENTER, 0, 0);
                mToast.show();
            }
            else if(result == RingtoneManager.TYPE_ALARM)
            {
                Toast mToast = Toast.makeText(getContext(), currentSound.getFileName() + " " + getString(R.string.alarmtoast), Toast.LENGTH_SHORT);
                mToast.setGravity(Gravity.CENTER, 0, 0);
                mToast.show();
            }
            else if ( result == 12 )
            {
                // Built the same way as ringtoneDir + file name in RingtoneSetter.copyAssetToFile;
                // the two must stay in step for the shown path to be right.
                String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/"
                        + getContext().getPackageName()
                        + "/" + currentSound.getFileName() ;
                Toast mToast = Toast.makeText(getContext(), getString(R.string.photo_save_path) + path , Toast.LENGTH_LONG);
                mToast.setGravity(Gravity.CENTER, 0, 0);
                mToast.show();

            }
            else
            {
                Toast mToast = Toast.makeText(getContext(),"error", Toast.LENGTH_SHORT);
                mToast.setGravity(Gravity.CENTER, 0, 0);
                mToast.show();
            }
        }
    }

    /**
     * Only the field changes. After the first play press the old source stays loaded, because
     * assetFileDescriptor is already non-null.
     */
    public void setSound(Sound sound) {
        currentSound = sound;
    }

    /**
     * Regaining focus does not resume playback. Permanent or transient loss pauses the player,
     * resets the icon and gives focus up.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange){
                case AudioManager.AUDIOFOCUS_GAIN:

                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if(mediaPlayer != null && mediaPlayer.isPlaying()){
                        mediaPlayer.pause();
                        playButton.setImageResource(R.drawable.ic_play_besore1);
                    }
                    // Focus is given up even on a transient loss, so playback resumes only when
                    // the user presses play, which requests focus again.
                    audioManager.abandonAudioFocus(focusListener);
                    break;
            }
        }
    };
}
