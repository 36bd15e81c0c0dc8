package com.dalnoVio.RingtoneNew2019;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.dalnoVio.RingtoneNew2019.welcome.AdManager;
import com.dalnoVio.RingtoneNew2019.welcome.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/** The tests' side of the phone: launching the app and the other apps that answer its intents. */
public class Host {
    /** Launches MainActivity as the launcher does, with the apps server setting on this machine. */
    public static ActivityController<MainActivity> launch(String serverUrl) throws Exception {
        AdManager.serverUrl = serverUrl;
        Phone.knowSounds(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static MainActivity launch() throws Exception {
        return launch("http://127.0.0.1:9/what/").get();
    }

    /** Installs an app that answers action (for the given data scheme or type, where not null). */
    public static void answer(String action, String scheme, String type) throws Exception {
        ComponentName app = new ComponentName("other.app", "other.app." + action);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) filter.addDataScheme(scheme);
        if (type != null) filter.addDataType(type);
        pm.addIntentFilterForActivity(app, filter);
    }

    /** Taps the toolbar's up button. */
    public static void up(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) child.performClick();
        }
    }

    public static void settle() throws InterruptedException {
        Phone.waitFor(() -> true);
    }
}
