/*
 * Drives SoundsSetFragment, the screen for one sound, which opens from the step button of a row in
 * the sounds list. Each test first prepares the phone: Store providers for the media store and
 * contacts, granted permissions, the write-settings app-op, and apps that answer the intents this
 * screen sends. Only then does it call open, because the launch happens there. It then presses the
 * screen's buttons and checks the outcome through toasts, dialogs, started intents, the copied
 * file under external storage and the rows left in the Store providers. The answer helper plays
 * the system's part in permission requests by replying to the last request the activity started.
 */
package com.dalnoVio.RingtoneNew2019.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalnoVio.RingtoneNew2019.Host;
import com.dalnoVio.RingtoneNew2019.Phone;
import com.dalnoVio.RingtoneNew2019.R;
import com.dalnoVio.RingtoneNew2019.Store;
import com.dalnoVio.RingtoneNew2019.welcome.MainActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SoundsSetTest {
    /**
     * The storage permission is what the ringtone and save actions ask for first, as the ringtone
     * and denied-permission tests assert.
     */
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The controller is kept so a second open in the same test reuses the running activity, and so
     * a test can drive lifecycle steps such as pause.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    SoundsSetFragment fragment;

    /** Launches the app and opens the sound at position through the row's step button. */
    void open(int position) throws Exception {
        // Only the first call launches. Later calls go straight to the list already on screen.
        if (controller == null) {
            controller = Host.launch("http://127.0.0.1:9/what/");
            activity = controller.get();
        }
        RecyclerView list = activity.findViewById(R.id.sounds_list);
        // Sounds load off the main thread, so the test waits for rows before it reaches a view
        // holder.
        Phone.waitFor(() -> list.getChildCount() > 0);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.sounds_item_step).performClick();
        Host.settle();
        // After settling, fg_container holds the sound screen, whose fields the tests read.
        fragment = (SoundsSetFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fg_container);
    }

    int playIcon() {
        // This gives the resource id the play button's drawable was made from, so tests can
        // compare it against R.drawable ids.
        return shadowOf(((android.widget.ImageView) activity.findViewById(R.id.sondset_play)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Sets the app-op that decides whether the app may write system settings. With MODE_ERRORED
     * the app shows its permission dialog; with MODE_ALLOWED it goes straight on.
     */
    void allowWriteSettings(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    /** A phone on which this app may already write storage, contacts and settings. */
    Store grantAll() {
        shadowOf(app).grantPermissions(STORAGE, Manifest.permission.WRITE_CONTACTS);
        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        // Registers a Store under the media store's authority. It has to happen before open so the
        // app's queries and inserts reach it.
        return Robolectric.setupContentProvider(Store.class, MediaStore.AUTHORITY);
    }

    File copy(String name) {
        // Copies go into a folder named after the package under external storage. An empty name
        // gives the folder's own path.
        return new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/" + name);
    }

    void waitForToast() throws InterruptedException {
        // Toasts come after background work, so tests poll for the latest one.
        Phone.waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    AlertDialog dialog() {
        // The latest dialog is the one tests act on; each new dialog takes this place.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    void click(AlertDialog dialog, int button) throws InterruptedException {
        // Settling lets the click handler and anything it posts run before the next check.
        dialog.getButton(button).performClick();
        Host.settle();
    }

    @Test
    public void playButtonLoadsOnceThenTogglesAndLeavingPauses() throws Exception {
        open(0);
        assertEquals("Bell.wav", ((TextView) activity.findViewById(R.id.sondset_name)).getText().toString());
        // The first tap loads Bell and plays it. Later taps only toggle, as the unchanged player
        // and the icons show.
        activity.findViewById(R.id.sondset_play).performClick();
        assertTrue(fragment.mediaPlayer.isPlaying());
        assertEquals(1500, fragment.mediaPlayer.getDuration());
        // On this screen besore4 marks playing and besore3 marks paused.
        assertEquals(R.drawable.ic_play_besore4, playIcon());
        activity.findViewById(R.id.sondset_play).performClick();
        assertFalse(fragment.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_besore3, playIcon());
        activity.findViewById(R.id.sondset_play).performClick();
        assertTrue(fragment.mediaPlayer.isPlaying());

        // Pausing the activity pauses playback and puts back the besore1 icon, so sound stops when
        // the user leaves.
        controller.pause();
        assertFalse(fragment.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_besore1, playIcon());
    }

    @Test
    public void aSecondSoundOpenedAfterReturningPlaysThatSound() throws Exception {
        open(0);
        activity.findViewById(R.id.sondset_play).performClick();
        activity.onBackPressed();
        Host.settle();
        // Bell was still loaded when the test went back, yet the second screen must play Drum at
        // 1000 ms.
        open(2);
        assertEquals("Drum.wav", ((TextView) activity.findViewById(R.id.sondset_name)).getText().toString());
        activity.findViewById(R.id.sondset_play).performClick();
        assertTrue(fragment.mediaPlayer.isPlaying());
        assertEquals(1000, fragment.mediaPlayer.getDuration());
    }

    @Test
    public void ringtoneAsksForStorageThenWriteSettingsThenSetsTheDefault() throws Exception {
        // The order under test: storage permission, then the write-settings dialog, then the copy,
        // the media row and the default ringtone.
        Store media = Robolectric.setupContentProvider(Store.class, MediaStore.AUTHORITY);
        // MODE_ERRORED leaves the app without write-settings access, so it has to send the user to
        // the system screen.
        allowWriteSettings(AppOpsManager.MODE_ERRORED);
        // A settings app that takes package: URIs gives the dialog's positive button somewhere to
        // go.
        Host.answer(Settings.ACTION_MANAGE_WRITE_SETTINGS, "package", null);
        open(0);
        activity.findViewById(R.id.setr_ringtone).performClick();
        // answer grants what was asked for. The first name asked must be the storage permission.
        assertEquals(STORAGE, answer(PackageManager.PERMISSION_GRANTED, false)[0]);

        assertEquals(activity.getString(R.string.permissonset), message());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // The app-op is allowed before the result comes back, as if the user had switched it on in
        // settings.
        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        // The result code is 0 (canceled), yet the test expects the flow to carry on because the
        // app-op now allows writing.
        shadowOf(activity).receiveResult(settings, 0, null);

        waitForToast();
        assertEquals("Bell.wav " + activity.getString(R.string.ringtonetoast), ShadowToast.getTextOfLatestToast());
        // Store numbers rows from 1, so the first inserted row's URI ends in /1 and becomes the
        // default ringtone.
        Uri row = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "1");
        assertEquals(row, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        // The media row keeps the copy's path in _data, and the copy is as long as the bundled
        // asset.
        assertEquals(copy("Bell.wav").getPath(), media.rows.get(0).getAsString(MediaStore.Audio.Media.DATA));
        assertEquals(app.getAssets().openFd("auds/bell.wav").getLength(), copy("Bell.wav").length());
    }

    @Test
    public void notificationAndAlarmReuseTheCopyAndItsMediaRow() throws Exception {
        // With everything granted, no dialog appears and each button acts at once.
        Store media = grantAll();
        open(1);
        activity.findViewById(R.id.setr_notification).performClick();
        waitForToast();
        assertEquals("Chime.wav " + activity.getString(R.string.notificationtoast), ShadowToast.getTextOfLatestToast());
        // The copy is overwritten with one byte. A fresh copy would change its length, so the
        // later length check of 1 proves the existing file is reused.
        Files.write(copy("Chime.wav").toPath(), new byte[]{1});
        ShadowToast.reset();

        activity.findViewById(R.id.setr_alarmtone).performClick();
        waitForToast();
        assertEquals("Chime.wav " + activity.getString(R.string.alarmtoast), ShadowToast.getTextOfLatestToast());
        assertEquals(1, copy("Chime.wav").length());
        // Still one row: Store matches query arguments on _data, so the second action found the
        // row by its path instead of inserting again.
        assertEquals(1, media.rows.size());
        assertEquals(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION),
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void contactPickedGetsTheSoundAsItsRingtone() throws Exception {
        Store media = grantAll();
        // A second Store under the contacts authority holds the contact whose custom_ringtone the
        // app sets.
        Store contacts = Robolectric.setupContentProvider(Store.class, ContactsContract.AUTHORITY);
        ContentValues ann = new ContentValues();
        ann.put(ContactsContract.Contacts.DISPLAY_NAME, "Ann");
        // The contact becomes row 1, and its URI is what the picker hands back below.
        Uri contact = contacts.insert(ContactsContract.Contacts.CONTENT_URI, ann);
        // A picker app for content URIs lets the contact button start ACTION_PICK.
        Host.answer(Intent.ACTION_PICK, "content", null);
        open(3);
        activity.findViewById(R.id.setr_contact).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // -1 is RESULT_OK. The data is the contact URI, which the app updates through
        // Store.update, indexing rows from 1.
        shadowOf(activity).receiveResult(pick, -1, new Intent().setData(contact));

        waitForToast();
        assertEquals("Whistle.wav " + activity.getString(R.string.contactstoast), ShadowToast.getTextOfLatestToast());
        // The contact's custom_ringtone holds the string form of the first media row's URI.
        assertEquals(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "1").toString(),
                contacts.rows.get(0).getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
        assertEquals(copy("Whistle.wav").getPath(), media.rows.get(0).getAsString(MediaStore.Audio.Media.DATA));
    }

    @Test
    public void saveCopiesScansAndToastsThePath() throws Exception {
        Store media = grantAll();
        open(2);
        // Save copies the file, toasts its path and asks for a media scan, which Store records
        // through call.
        activity.findViewById(R.id.setr_save).performClick();
        waitForToast();
        assertEquals(activity.getString(R.string.photo_save_path) + copy("Drum.wav").getPath(), ShadowToast.getTextOfLatestToast());
        assertTrue(copy("Drum.wav").length() > 0);
        // The scan request can arrive after the toast, so the test polls for it separately.
        Phone.waitFor(() -> media.scanned.size() == 1);
        assertEquals(copy("Drum.wav").getPath(), media.scanned.get(0));
    }

    @Test
    public void shareSendsTheCopyAsAFileProviderUri() throws Exception {
        grantAll();
        Host.answer(Intent.ACTION_SEND, null, "audio/*");
        open(0);
        // The share button is not pressed. Calling requestSet with 69 and the current sound leads
        // to the chooser checked below.
        fragment.requestSet(69, fragment.currentSound);
        Phone.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/*", share.getType());
        // The stream URI uses the app's file provider authority and a sounds path under the
        // package folder. The read grant lets the receiving app open it.
        assertEquals("content://com.dalnoVio.RingtoneNew2019.fileprovider/sounds/com.dalnoVio.RingtoneNew2019/Bell.wav",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * The system answers the app's last permission request with result (granting it when asked to),
     * rationale saying whether it would ask again; it returns what the app asked for.
     */
    String[] answer(int result, boolean rationale) {
        Intent ask = null;
        // Drains every started intent and keeps the last permission request. Any other started
        // intents are lost, so check them before calling this.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) ask = i;
        }
        // If no permission request was started, ask is null and this line throws.
        String[] names = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(names);
        // The rationale is set for the first name only; this decides which dialog the app shows
        // next.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(names[0], rationale);
        // The results array has a single entry, so this answers only requests for one permission.
        shadowOf(activity).receiveResult(ask, -1, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
        return names;
    }

    @Test
    public void aDeniedPermissionExplainsItselfAsksAgainOrOpensTheAppDetails() throws Exception {
        Host.answer(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package", null);
        open(0);
        activity.findViewById(R.id.setr_save).performClick();
        // Denied with rationale true: the app explains itself with permissonsave. Its negative
        // button closes the dialog and starts nothing.
        answer(PackageManager.PERMISSION_DENIED, true);
        assertEquals(activity.getString(R.string.permissonsave), message());
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.setr_save).performClick();
        answer(PackageManager.PERMISSION_DENIED, true);
        // On the second round the positive button asks again. Denied with rationale false, which
        // means don't ask again, the next dialog's positive button opens the app details settings.
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(STORAGE, answer(PackageManager.PERMISSION_DENIED, false)[0]);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + app.getPackageName(), details.getDataString());
    }

    @Test
    public void aCopyThatCannotBeWrittenEndsInError() throws Exception {
        grantAll();
        // copy("") is the package folder itself. Writing a one-byte file at that path leaves a
        // file where the folder must be, so the copy fails and the app toasts "error".
        File blocker = copy("");
        blocker.getParentFile().mkdirs();
        Files.write(blocker.toPath(), new byte[]{1});
        open(0);
        activity.findViewById(R.id.setr_ringtone).performClick();
        waitForToast();
        assertEquals("error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMediaRowThatIsNotAddedKeepsTheDefaultAndEndsInError() throws Exception {
        // A full Store returns null from insert, so no media row exists and the earlier default,
        // row 7, must stay.
        grantAll().full = true;
        Uri before = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "7");
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, before);
        open(0);
        activity.findViewById(R.id.setr_ringtone).performClick();
        waitForToast();
        assertEquals("error", ShadowToast.getTextOfLatestToast());
        assertEquals(before, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    /** Robolectric's own media store refuses a file path, as a phone does for apps built for SDK 29 on. */
    @Test
    public void noMediaRowBackEndsInError() throws Exception {
        // No Store is registered, so Robolectric's own media store answers and refuses the file
        // path.
        shadowOf(app).grantPermissions(STORAGE);
        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        open(0);
        activity.findViewById(R.id.setr_alarmtone).performClick();
        waitForToast();
        assertEquals("error", ShadowToast.getTextOfLatestToast());
    }
}
