/*
 * Drives the app's main screen under Robolectric and collects the rows its two lists show into one
 * text report. A local apps server is started on a free port and AdManager is pointed at it, sound
 * durations are registered with Phone, and only then is MainActivity built. The sounds list is
 * read first. The pager is then moved to its second page and the apps list is read. Phone.waitFor
 * runs the main looper until each list has rows, so reading earlier would print none.
 */
package com.dalnoVio.RingtoneNew2019;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalnoVio.RingtoneNew2019.welcome.AdManager;
import com.dalnoVio.RingtoneNew2019.welcome.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppsServer;

/**
 * The start: launches MainActivity, the manifest's launcher, on Robolectric's phone with the apps
 * server stand-in on 127.0.0.1, and prints what the welcome screen shows. Run by the README's
 * start command; `mvn test` does not pick it up by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, and url() reports the port it chose.
        AppsServer server = new AppsServer(0);
        // Set before the activity is built, so the activity already sees the local address when it
        // starts.
        AdManager.serverUrl = server.url();
        Phone.knowSounds(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.welcome_tb);
        ViewPager pager = activity.findViewById(R.id.welcome_viewpager);
        StringBuilder out = new StringBuilder("Welcome screen tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) out.append(" [").append(tabs.getTabAt(i).getText()).append(']');

        RecyclerView sounds = activity.findViewById(R.id.sounds_list);
        // Rows are bound on the main looper, so the loop must be run before children exist.
        Phone.waitFor(() -> sounds.getChildCount() > 0);
        out.append("\nSounds tab:");
        print(out, sounds, R.id.sounds_item_title, R.id.sounds_item_duration);

        // Index 1 is the second tab, the apps page.
        pager.setCurrentItem(1);
        RecyclerView apps = activity.findViewById(R.id.apps_recyclerView);
        Phone.waitFor(() -> apps != null && apps.getChildCount() > 0);
        out.append("\nApps tab (from ").append(server.url()).append("):");
        // A detail id of 0 tells print to write titles only.
        print(out, apps, R.id.apps_item_title, 0);
        System.out.println(out);
        server.stop();
    }

    /**
     * Reads only the rows laid out as children at this moment, not every adapter item, and appends
     * one line per row.
     */
    private static void print(StringBuilder out, RecyclerView list, int title, int detail) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.append("\n  ").append(((TextView) row.findViewById(title)).getText());
            if (detail != 0) out.append("  ").append(((TextView) row.findViewById(detail)).getText());
        }
    }
}
