/*
 * Puts a Sound's audio in place as a file and then applies it as a device ringtone, notification
 * or alarm, a contact's ringtone, a saved file or a share. setRingtone picks the path: a prepared
 * sound is first copied out of the app's assets on a background task, then applyToSystem runs with
 * the copy's path; any other sound's path is used as it is. applyToSystem branches on the type
 * code and reports back through ResultListener.onResult, with the type on success or 88 on
 * failure. The fields values, savedUri, mediaScanner and ringtoneDir are shared between calls and
 * overwritten by each one.
 */
package com.dalnoVio.RingtoneNew2019.ringtone;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.dalnoVio.RingtoneNew2019.sounds.Sound;

public class RingtoneSetter {

    Context context;
    ContentResolver resolver;
    ResultListener listener;
    /**
     * Media-store row of the last applied sound, either found or newly inserted; each set
     * overwrites it.
     */
    Uri savedUri = null;
    /**
     * One ContentValues reused for the insert and the contact update, so it is cleared before each
     * fill.
     */
    ContentValues values = new ContentValues();
    /**
     * Built on the first copy and reused after that; copyAssetToFile keeps every copy in this
     * folder.
     */
    File ringtoneDir;
    /**
     * Held in a field because the client callbacks use it to scan once connected and to disconnect
     * after the scan.
     */
    MediaScannerConnection mediaScanner;
    Uri shareUri;

    public RingtoneSetter(Context context, ResultListener listener)
    {
        this.context = context;
        resolver = context.getContentResolver();
        this.listener = listener;
    }

    /**
     * A null sound does nothing at all, and the listener is never called. A prepared sound's
     * getPath() is read as an asset path and copied first; otherwise it is taken as a file path on
     * the device.
     */
    public void setRingtone(final Sound sound, final int type, final Uri contact)
    {
        if(sound != null) {
            if(sound.isPrepared()) {
                copyAssetToFile(sound.getPath(), sound.getFileName(), new PathCallback() {
                    @Override
                    public void onPathReady(String path) {
                        applyToSystem(path, sound.getFileName(), type, contact);
                    }
                });
            }
            else {
                applyToSystem(sound.getPath(), sound.getFileName(), type, contact);
            }
        }
    }

    // type 12: save to storage, 69: share, 65: contact ringtone, otherwise a RingtoneManager type; 88 reports an error
    void applyToSystem(final String path, final String name, final int type, final Uri contact)
    {
        final Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        try {
            if (type == 12){
                // scanFile may only be called after the connection is up, so the scan starts from
                // onMediaScannerConnected and the media store then lists the saved file.
                mediaScanner = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {
                        try {
                            mediaScanner.scanFile(path, null);
                        }
                        catch (Exception e){}
                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        mediaScanner.disconnect();
                    }
                });
                mediaScanner.connect();
                // Success is reported as soon as connect is called, before the scan has finished.
                listener.onResult(type);
            }
            else if (type == 69) {
                Intent i = new Intent(Intent.ACTION_SEND);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String authority = context.getPackageName() + ".fileprovider";
                    // getUriForFile throws if no FileProvider is registered under packageName +
                    // ".fileprovider" or the path is outside its roots; the catch then reports 88.
                    shareUri = FileProvider.getUriForFile(context, authority, new File(path));
                    i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    shareUri = Uri.parse("file://" + path);
                }
                i.putExtra(Intent.EXTRA_STREAM, shareUri);
                i.setType("audio/*");
                // When no app can take the share, nothing happens and the listener is not called.
                if(i.resolveActivity(context.getPackageManager()) != null)
                    context.startActivity(Intent.createChooser(i, "Share"));
            }
            else {
                // An existing row for the same path is reused, so setting the same file again adds
                // no duplicate. The row id is read from its _id column.
                Cursor c = resolver.query(base, null, MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    long id = c.getLong(c.getColumnIndex(MediaStore.Audio.Media._ID));
                    savedUri = ContentUris.withAppendedId(base, id);
                    c.close();
                } else {
                    if (c != null) c.close();
                    values.clear();
                    values.put(MediaStore.Audio.Media.DATA, path);
                    values.put(MediaStore.MediaColumns.TITLE, name);

                    // If insert returns null, nothing is applied and the set ends in onResult(88).
                    savedUri = resolver.insert(base, values);
                    if (savedUri == null) throw new IllegalStateException("no media row for " + path);
                }

                // Type 65 stores the media URI as a string in CUSTOM_RINGTONE on the picked
                // contact's row.
                if (type == 65) {
                    values.clear();
                    values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, savedUri.toString());
                    resolver.update(contact, values, null, null);
                } else
                    RingtoneManager.setActualDefaultRingtoneUri(context, type, savedUri);
                listener.onResult(type);
            }
        }
        catch (Exception e){
            e.printStackTrace();
            listener.onResult(88);
        }
    }

    //copy the asset file to phone
    void copyAssetToFile(final String path, String name, final PathCallback callback)
    {
        // The folder is external storage root + "/" + package name, for example
        // /storage/emulated/0/com.dalnoVio.RingtoneNew2019.
        if (ringtoneDir == null)
            ringtoneDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getPackageName());
        if (!ringtoneDir.mkdirs()) {
            ringtoneDir.mkdirs();
        }
        final File cachedFile = new File(ringtoneDir, name);
        // The asset is copied only when the target file is missing or empty. A non-empty file with
        // the same name is reused without copying again.
        if(cachedFile == null || !cachedFile.exists() || cachedFile.length() <= 0) {
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    // execute passes an empty array. The asset path and target file come from the
                    // captured path and cachedFile.
                    return copyInBackground((String[]) objects);
                }

                @Override
                protected void onPostExecute(Object object) {
                    // onPostExecute runs on the main thread, so the callback and the listener both
                    // run there.
                    handleResult((String) object);
                }

                protected String copyInBackground(String... strings) {

                    try {
                        InputStream asset = context.getResources().getAssets().open(path);
                        FileOutputStream fos = new FileOutputStream(cachedFile);
                        int read;
                        byte[] buffer = new byte[1024];
                        // read returns -1 at end of stream, which ends the loop.
                        while ((read = asset.read(buffer)) > 0) {
                            fos.write(buffer, 0, read);
                        }
                        fos.flush();
                        fos.close();
                        asset.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        cachedFile.delete();
                    }
                    // Returned even after an IOException, which deletes the partial copy.
                    // handleResult decides success by checking that the file exists and is not empty.
                    return cachedFile.getAbsolutePath();
                }

                protected void handleResult(String path) {
                    super.onPostExecute(path);
                    if(cachedFile != null
                            && cachedFile.exists()
                            && cachedFile.length() > 0) {
                        callback.onPathReady(path);
                    }
                    else
                        listener.onResult(88);
                }
            }.execute(new String[0]);
        }
        else
            callback.onPathReady(cachedFile.getAbsolutePath());
    }

    /**
     * Receives the absolute path of the copied file once it exists and is not empty.
     */
    interface PathCallback{
        void onPathReady(String path);
    }

    /**
     * Receives the type code that was applied, or 88 when copying or applying failed.
     */
    public interface ResultListener{
        void onResult(int result);
    }

}
