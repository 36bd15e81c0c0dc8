/*
 * Builds the home screen: a toolbar installed as the activity's action bar and a two-tab pager.
 * Its pages, a sounds fragment and an apps fragment, are made once in onCreate and hosted through
 * the child fragment manager. The navigation icon and the settings button only report
 * onNavigate(0) and onNavigate(1) to the host. The host must implement
 * OnFragmentInteractionListener or onAttach throws, and the reference is dropped in onDetach.
 */
package com.dalnoVio.RingtoneNew2019.welcome;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalnoVio.RingtoneNew2019.R;
import com.dalnoVio.RingtoneNew2019.apps.AppsFragment;
import com.dalnoVio.RingtoneNew2019.sounds.SoundsFragment;

import java.util.ArrayList;
import java.util.List;

public class WelcomeFragment extends Fragment {
    Toolbar toolbar;
    SoundsFragment soundsFragment;
    AppsFragment appsFragment;
    List<Fragment> fragments;
    ImageView settingsButton;

    private OnFragmentInteractionListener listener;

    public static WelcomeFragment newInstance() {
        WelcomeFragment fragment = new WelcomeFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Rejecting a host without the interface here makes the error appear at attach time, not
        // at the first click.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filled here rather than in onCreateView, so a rebuilt view reuses the same two fragment
        // objects.
        fragments = new ArrayList<>();
        soundsFragment = SoundsFragment.newInstance();
        appsFragment = AppsFragment.newInstance();
        fragments.add(soundsFragment);
        fragments.add(appsFragment);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);
        toolbar = (Toolbar) view.findViewById(R.id.welcome_tbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        setHasOptionsMenu(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onNavigate(0);
            }
        });
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.welcome_tb);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.welcome_viewpager);
        settingsButton = (ImageView) view.findViewById(R.id.welcome_setting);

        tabLayout.addTab(tabLayout.newTab().setText(R.string.welcome_soundstab).setIcon(R.drawable.ic_music));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.welcome_appstab).setIcon(R.drawable.ic_ui_apps_home));
        // The child fragment manager is used because the pages are nested inside this fragment,
        // not directly in the activity.
        viewPager.setAdapter(new FragmentListAdapter(getChildFragmentManager(), fragments));
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager replaces the tabs added above with ones built from the adapter. The
        // adapter supplies no page titles, so text and icons are set again here. getTabAt(1)
        // relies on the list holding two fragments.
        tabLayout.getTabAt(0).setText(R.string.welcome_soundstab).setIcon(R.drawable.ic_music);
        tabLayout.getTabAt(1).setText(R.string.welcome_appstab).setIcon(R.drawable.ic_ui_apps_home);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onNavigate(1);
            }
        });
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to the activity.
        listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }


    /**
     * This fragment sends 0 from the toolbar's navigation icon and 1 from the settings button.
     */
    public interface OnFragmentInteractionListener {
        void onNavigate(int resid);
    }
}
