/*
 * Covers MainActivity's welcome screen: the wait overlay at launch and around ads, the two tabs,
 * the settings screen with its store, share and privacy links, the privacy WebView, reuse of the
 * settings screen, and the quit dialog on back. Most tests launch through Host.launch. The first
 * test builds the activity step by step to catch the overlay before resume. Outside intents are
 * read from the shadow activity's started intents, with Host.answer first installing apps to take
 * them.
 */
package com.dalnoVio.RingtoneNew2019.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import com.dalnoVio.RingtoneNew2019.Host;
import com.dalnoVio.RingtoneNew2019.Phone;
import com.dalnoVio.RingtoneNew2019.R;
import com.dalnoVio.RingtoneNew2019.permission.PrivacyFragment;
import com.dalnoVio.RingtoneNew2019.permission.SettingFragment;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    /**
     * The store page for this app's package, opened by review and the quit dialog and sent by
     * share.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=com.dalnoVio.RingtoneNew2019";

    @Test
    public void launchShowsWelcomeScreenAndTheOverlayGoesWhenNoAdComes() throws Exception {
        // The ad server and known sounds are set by hand, as Host.launch would, because this test
        // drives the lifecycle itself.
        AdManager.serverUrl = "http://127.0.0.1:9/what/";
        Phone.knowSounds(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        MainActivity activity = controller.get();
        View wait = activity.findViewById(R.id.welcome_wait);
        // After create and start the overlay is up. After resume and idling it is gone, since no
        // ad arrives.
        assertEquals(View.VISIBLE, wait.getVisibility());
        controller.postCreate(null).resume().visible();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, wait.getVisibility());

        TabLayout tabs = activity.findViewById(R.id.welcome_tb);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Sounds", tabs.getTabAt(0).getText().toString());
        assertEquals("Apps", tabs.getTabAt(1).getText().toString());
        assertTrue(activity.findViewById(R.id.welcome_tbar).isShown());
        assertTrue(activity.findViewById(R.id.welcome_setting).isShown());
    }

    @Test
    public void theOverlayGoesBySevenSecondTimeoutWhenTheAdNeverAnswers() throws Exception {
        // Time is taken before launch, so the timeout is measured from launch.
        long start = SystemClock.uptimeMillis();
        MainActivity activity = Host.launch();
        View wait = activity.findViewById(R.id.welcome_wait);
        // The overlay is forced up so that only the timeout can take it down.
        wait.setVisibility(View.VISIBLE);
        // Runs the looper up to 6990 ms after start, 10 ms short of seven seconds, so the overlay
        // must still show.
        ShadowLooper.idleMainLooper(start + 6990 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, wait.getVisibility());
        // Running 7000 ms more passes the timeout, and the overlay must be gone.
        ShadowLooper.idleMainLooper(7000, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, wait.getVisibility());
    }

    @Test
    public void showAdPutsUpTheOverlayOnEveryOtherOpeningAndMessageOneTakesItDown() throws Exception {
        MainActivity activity = Host.launch();
        View wait = activity.findViewById(R.id.welcome_wait);
        for (int i = 0; i < 3; i++) {
            activity.adManager.showAd(activity.getSupportFragmentManager().beginTransaction());
            // The first and third calls raise the overlay and the second (i == 1) does not. Within
            // 300 ms of looper time it is down again each time.
            assertEquals(i == 1 ? View.GONE : View.VISIBLE, wait.getVisibility());
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            assertEquals(View.GONE, wait.getVisibility());
        }
    }

    @Test
    public void settingsOpenStorePagesShareAndPrivacy() throws Exception {
        Host.answer(Intent.ACTION_VIEW, "https", null);
        Host.answer(Intent.ACTION_SEND, null, "text/plain");
        MainActivity activity = Host.launch();
        activity.findViewById(R.id.welcome_setting).performClick();
        Host.settle();
        // The settings banner is hidden in this run.
        assertEquals(View.GONE, activity.findViewById(R.id.set_banner).getVisibility());

        activity.findViewById(R.id.set_review).performClick();
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.set_moreapps).performClick();
        // More apps opens the developer page named by AdManager.appName.
        assertEquals("https://play.google.com/store/apps/developer?id=" + AdManager.appName,
                shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.set_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Share wraps an ACTION_SEND in a chooser, with the store link as its text.
        assertEquals(STORE, share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.set_privacy).performClick();
        Host.settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fg_container) instanceof PrivacyFragment);
        // Up from privacy gives settings, and up from settings gives the welcome tabs, so the two
        // screens stack in that order.
        Host.up(activity.findViewById(R.id.privacy_toolbar));
        Host.settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fg_container) instanceof SettingFragment);
        Host.up(activity.findViewById(R.id.set_toolbar));
        Host.settle();
        assertTrue(activity.findViewById(R.id.welcome_tb).isShown());
    }

    @Test
    public void privacyLoadsTheBundledPolicyAndReleasesTheWebViewOnLeaving() throws Exception {
        MainActivity activity = Host.launch();
        // onSettingSelected(1) opens the privacy screen directly.
        activity.onSettingSelected(1);
        Host.settle();
        WebView webView = activity.findViewById(R.id.privacy_webView);
        ShadowWebView web = shadowOf(webView);
        // The policy is loaded from the app's assets. The next line checks that the asset exists
        // and isn't empty.
        assertEquals("file:///android_asset/policy/policy.html", web.getLastLoadedUrl());
        assertTrue(activity.getAssets().open("policy/policy.html").read() > 0);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        View bar = activity.findViewById(R.id.privacy_loadingbar);
        // The page callbacks are called by hand: the loading bar shows on start and hides on
        // finish.
        web.getWebViewClient().onPageStarted(webView, web.getLastLoadedUrl(), null);
        assertEquals(View.VISIBLE, bar.getVisibility());
        web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
        assertEquals(View.GONE, bar.getVisibility());

        // Leaving destroys the WebView and detaches it from its parent.
        activity.onBackPressed();
        Host.settle();
        assertTrue(web.wasDestroyCalled());
        assertNull(webView.getParent());
    }

    @Test
    public void navigateZeroDoesNothingAndSettingsIsReused() throws Exception {
        MainActivity activity = Host.launch();
        // onNavigate(0) adds nothing to the back stack.
        activity.onNavigate(0);
        Host.settle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onNavigate(1);
        Host.settle();
        // The settings screen is kept in settingsFragment. After back, navigating to 1 again must
        // show this same instance.
        SettingFragment first = activity.settingsFragment;
        activity.onBackPressed();
        Host.settle();
        activity.onNavigate(1);
        Host.settle();
        assertSame(first, activity.getSupportFragmentManager().findFragmentById(R.id.fg_container));
    }

    @Test
    public void backOnWelcomeAsksToQuitAndQuitFinishes() throws Exception {
        MainActivity activity = Host.launch();
        // Back on the welcome screen shows a dialog instead of finishing. Its negative button
        // finishes the activity.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reviewOpensTheStoreAndSecondBackFinishesWithoutAsking() throws Exception {
        Host.answer(Intent.ACTION_VIEW, "https", null);
        MainActivity activity = Host.launch();
        // The positive button opens the store page and keeps the activity open.
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.isFinishing());
        // With the dialog record cleared, the second back must show no dialog and finish at once.
        ShadowDialog.reset();
        activity.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }
}
