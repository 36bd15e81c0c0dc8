package com.dalnoVio.RingtoneNew2019;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.dalnoVio.RingtoneNew2019.welcome.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchShowsWelcomeScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View wait = activity.findViewById(R.id.welcome_wait);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, wait.getVisibility());
    }
}
