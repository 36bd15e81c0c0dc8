/*
 * Checks the Apps tab of MainActivity against an AppsServer that each test gets new in startServer
 * and that stopServer stops afterwards. Each test launches the app with a server URL through
 * appsTab, which turns the welcome ViewPager to page 1, lets the looper settle and returns the
 * list. Loading runs off the test thread, so tests wait either for rows or for the fragment's apps
 * field to be set. The cases are a good reply, a stopped server, a reply that isn't JSON, and a
 * second visit that must be served from what the app kept.
 */
package com.dalnoVio.RingtoneNew2019.apps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnoVio.RingtoneNew2019.Host;
import com.dalnoVio.RingtoneNew2019.Phone;
import com.dalnoVio.RingtoneNew2019.R;
import com.dalnoVio.RingtoneNew2019.welcome.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appserver.AppsServer;

@RunWith(RobolectricTestRunner.class)
public class AppsTest {
    AppsServer server;
    MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = new AppsServer(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Launches the app against serverUrl and opens the Apps tab. */
    RecyclerView appsTab(String serverUrl) throws Exception {
        // The URL is handed over before the activity is set up, so the Apps tab asks this server.
        activity = Host.launch(serverUrl).get();
        ((ViewPager) activity.findViewById(R.id.welcome_viewpager)).setCurrentItem(1);
        Host.settle();
        return activity.findViewById(R.id.apps_recyclerView);
    }

    AppsFragment fragment() {
        // The Apps fragment is child index 1 of the fragment in fg_container, matching pager page
        // 1. Tests read its apps field, which is set once a load has ended, even when nothing came
        // back.
        return (AppsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fg_container)
                .getChildFragmentManager().getFragments().get(1);
    }

    String title(RecyclerView list, int position) {
        // This only works for a row that is laid out; otherwise the view holder is null.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.apps_item_title)).getText().toString();
    }

    @Test
    public void showsTheServersAppsForLabelBWithIconsAndOpensTheirStorePages() throws Exception {
        // Installs an app for https links, so the store-page tap has a handler to start.
        Host.answer(Intent.ACTION_VIEW, "https", null);
        RecyclerView list = appsTab(server.url());
        Phone.waitFor(() -> list.getChildCount() == 3);
        assertEquals("Drum Pads", title(list, 0));
        assertEquals("Piano Keys", title(list, 1));
        assertEquals("Night Sounds", title(list, 2));
        ImageView icon = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.apps_item_icon);
        // Icons load separately from titles, so the test waits again, this time for the third
        // row's drawable.
        Phone.waitFor(() -> icon.getDrawable() != null);

        // Tapping row 1, Piano Keys, opens the store details page built from that app's package
        // name.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.dalnoVio.pianokeys",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void withTheServerDownTheListStaysEmpty() throws Exception {
        server.stop();
        RecyclerView list = appsTab(server.url());
        // No rows will come here, so the test waits for apps to be set instead.
        Phone.waitFor(() -> fragment().apps != null);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aReplyThatIsNotJsonShowsTheEmptyListAndKeepsNothing() throws Exception {
        // The missing/ path gives back something that isn't JSON. The list still ends empty once
        // apps is set.
        RecyclerView list = appsTab(server.url() + "missing/");
        Phone.waitFor(() -> fragment().apps != null);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aSecondVisitShowsTheKeptListWithoutAsking() throws Exception {
        RecyclerView list = appsTab(server.url());
        Phone.waitFor(() -> list.getChildCount() == 3);
        // The server is stopped after the first load, so rows on the return visit can only come
        // from the kept list.
        server.stop();
        // This leaves the welcome screen and comes back, which rebuilds the Apps tab's views.
        activity.onNavigate(1);
        Host.settle();
        activity.onBackPressed();
        Host.settle();
        // The return builds a new RecyclerView, so it is looked up again.
        RecyclerView again = activity.findViewById(R.id.apps_recyclerView);
        Phone.waitFor(() -> again.getChildCount() == 3);
        assertEquals("Night Sounds", title(again, 2));
    }
}
