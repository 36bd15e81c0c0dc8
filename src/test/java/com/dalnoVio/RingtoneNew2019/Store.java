package com.dalnoVio.RingtoneNew2019;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A phone's content provider that Robolectric leaves out or makes stricter than a phone gives this
 * app: the media store as an app built for SDK 28 sees it (its rows keep the file path the app
 * gives), and the contacts. Rows are numbered from 1; a query with an argument matches it on _data.
 */
public class Store extends ContentProvider {
    static final String[] COLUMNS = {"_id", "_data", "title", "display_name", "custom_ringtone"};
    public final List<ContentValues> rows = new ArrayList<>();
    public final List<String> scanned = new ArrayList<>();
    /** A store that takes no more rows: insert gives back null. */
    public boolean full;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (int i = 0; i < rows.size(); i++) {
            ContentValues row = rows.get(i);
            if (args != null && !args[0].equals(row.getAsString("_data"))) continue;
            cursor.addRow(new Object[]{i + 1, row.get("_data"), row.get("title"), row.get("display_name"), row.get("custom_ringtone")});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "audio/x-wav";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (full) return null;
        rows.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        rows.get((int) ContentUris.parseId(uri) - 1).putAll(values);
        return 1;
    }

    /** The media scanner's request for one file. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        scanned.add(arg);
        return null;
    }
}
