/*
 * Hosts every screen in fg_container. The welcome fragment is added in onCreate. The sound detail,
 * settings and privacy fragments are created on first use, reused after that, and swapped in with
 * back stack entries. onCreate also colours the status bar and starts both interstitial loads with
 * waitView as the ad container. Only the sound detail transaction goes through AdManager.showAd,
 * which commits it. Back on the welcome screen opens the quit dialog.
 */
package com.dalnoVio.RingtoneNew2019.welcome;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dalnoVio.RingtoneNew2019.R;
import com.dalnoVio.RingtoneNew2019.permission.PrivacyFragment;
import com.dalnoVio.RingtoneNew2019.permission.SettingFragment;
import com.dalnoVio.RingtoneNew2019.sounds.Sound;
import com.dalnoVio.RingtoneNew2019.sounds.SoundsFragment;
import com.dalnoVio.RingtoneNew2019.ringtone.SoundsSetFragment;

import static android.os.Build.VERSION_CODES.KITKAT;
import static android.os.Build.VERSION_CODES.LOLLIPOP;

public class MainActivity extends AppCompatActivity implements SettingFragment.OnFragmentInteractionListener, SoundsFragment.OnSoundSelectedListener, WelcomeFragment.OnFragmentInteractionListener {

    WelcomeFragment welcomeFragment;
    FragmentManager fragmentManager;
    FragmentTransaction transaction;
    SoundsSetFragment soundDetailFragment;
    PrivacyFragment privacyFragment;
    SettingFragment settingsFragment;
    AdManager adManager;
    RelativeLayout waitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        //Check Android Version for Set System Bar Color -- lower's 21 no have set color
        if (Build.VERSION.SDK_INT >= LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        } else if (Build.VERSION.SDK_INT >= KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }

        //AdMob initialize & preload interstitial ads
        waitView = (RelativeLayout) findViewById(R.id.welcome_wait);
        welcomeFragment = WelcomeFragment.newInstance();
        adManager = new AdManager(MainActivity.this);
        // Set before loadInterstitial because its callbacks and the 7000 ms timeout read the
        // container with no null check.
        adManager.setAdContainer(waitView);
        adManager.loadInterstitial();
        adManager.loadCachedAd();
        fragmentManager = getSupportFragmentManager();
        // Added with no back stack entry, so it is the screen that popping the back stack finally
        // returns to.
        fragmentManager.beginTransaction().add(R.id.fg_container, welcomeFragment).commit();
    }

    @Override
    public void onSoundSelected(Sound sound) {
        if (soundDetailFragment == null) {
            soundDetailFragment = SoundsSetFragment.newInstance();
        }
        // setSound runs on the reused instance before the replace, so a second selection shows the
        // new sound.
        soundDetailFragment.setSound(sound);
        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fg_container, soundDetailFragment);
        transaction.addToBackStack(null);
        // showAd calls commit() on the transaction in both of its branches, so it is not called here
        // as well.
        adManager.showAd(transaction);

    }

    @Override
    public void onBackPressed() {
        // While the welcome fragment is showing, back goes to showQuitDialog instead of the
        // default handling.
        if (welcomeFragment.isVisible()) {
            showQuitDialog();
        } else {
            super.onBackPressed();
        }
    }

    AlertDialog.Builder quitDialog;

    /**
     * Only the first call builds the dialog and calls show(). Every later call finishes the activity
     * without asking again.
     */
    void showQuitDialog() {
        if (quitDialog == null) {
            quitDialog = new AlertDialog.Builder(MainActivity.this);
            quitDialog.setTitle(R.string.quit);
            quitDialog.setMessage(R.string.quitmsg);
            quitDialog.setPositiveButton(R.string.review, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    //Goto Rate Page
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName()));
                    // Checked first so that, when no app can open the page, the click does nothing
                    // instead of throwing ActivityNotFoundException.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
            });
            quitDialog.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            quitDialog.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides a wait view that showAd may have left visible, so it is gone when the activity
        // comes back.
        if (waitView != null) {
            waitView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNavigate(int resId) {
        // 0 comes from the welcome toolbar's navigation icon and is ignored, and 1 comes from its
        // settings button; any other value does nothing.
        switch (resId) {
            case 0:
                break;
            case 1:
                if (settingsFragment == null) {
                    settingsFragment = SettingFragment.newInstance();
                }
                transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fg_container, settingsFragment);
                transaction.addToBackStack(null);
                transaction.commit();

                break;
        }
    }

    @Override
    public void onSettingSelected(int resId) {

        // resId is never read, so every setting selection opens the privacy fragment.
        if (privacyFragment == null) {
            privacyFragment = PrivacyFragment.newInstance();
        }
        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fg_container, privacyFragment);
        transaction.addToBackStack(null);
        transaction.commit();

    }
}
