/*
 * Builds a settings screen with a banner ad and four rows: this app's store page, the developer's
 * store page, share, and privacy. onAttach requires the host activity to implement
 * OnFragmentInteractionListener. The privacy tap reaches the host as onSettingSelected(1), while
 * the other rows start store or share intents themselves. The banner comes from an AdManager
 * created once in onCreate and loaded into each newly built view.
 */
package com.dalnoVio.RingtoneNew2019.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoVio.RingtoneNew2019.R;
import com.dalnoVio.RingtoneNew2019.welcome.AdManager;

public class SettingFragment extends Fragment{

    private Intent intent;
    private OnFragmentInteractionListener listener;
    /**
     * Kept on the fragment so that every rebuilt view reuses one AdManager.
     */
    private AdManager bannerAds;

    public SettingFragment() {
    }

    public static SettingFragment newInstance() {
        SettingFragment fragment = new SettingFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContext is usable here because onAttach runs before onCreate.
        if (bannerAds == null) {
            bannerAds = new AdManager(getContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.set_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (toolbar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        RelativeLayout bannerLayout = (RelativeLayout) view.findViewById(R.id.set_banner);
        // Each new view loads its own banner into set_banner.
        if (bannerAds != null) {
            bannerAds.loadBanner(getContext(), bannerLayout);
        }
        TextView tv_review = (TextView) view.findViewById(R.id.set_review);
        TextView tv_moreApps = (TextView) view.findViewById(R.id.set_moreapps);
        TextView tv_share = (TextView) view.findViewById(R.id.set_share);
        TextView tv_privacy = (TextView) view.findViewById(R.id.set_privacy);

        tv_review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing this app's own package name opens its store page.
                openStore(true , getActivity().getPackageName());
            }
        });
        tv_moreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package name is ignored when isApp is false.
                openStore(false , null);
            }
        });
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });
        tv_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host receives 1 for the privacy row.
                listener.onSettingSelected(1);
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An activity without the listener fails at attach time rather than on the first privacy
        // tap.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the fragment stops referencing the detached activity.
        listener = null;
    }

    public interface OnFragmentInteractionListener {
        void onSettingSelected(int policy);
    }

    // Opens the store page of one app, or the developer page when isApp is false
    void openStore(boolean isApp , String pkgName) {
        // One Intent is kept and its data replaced on each call. For example, isApp false builds
        // developer?id= followed by AdManager.appName.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
        }
        if (isApp) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName));
        } else {
            intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=" +
                    AdManager.appName));
        }
        // If no installed app can handle the link, the tap does nothing.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    public void shareApp() {
        // Shares this app's store link as plain text through a chooser. Nothing starts if no app
        // accepts the text.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT,  "https://play.google.com/store/apps/details?id="
                + getActivity().getPackageName());
        share.setType("text/plain");
        if (share.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(Intent.createChooser(share, "Share"));
        }
    }
}
