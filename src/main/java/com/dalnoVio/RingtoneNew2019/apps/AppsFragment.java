/*
 * Shows the server's app list in a RecyclerView and opens an app's store page when its row is
 * tapped. The adapter and loader are built in onAttach, before onCreateView uses them. When the
 * view is rebuilt, onCreateView reuses the list held in apps; otherwise it asks the loader. The
 * loader's callback, onAppsLoaded, stores the list and pushes it into the adapter. Click positions
 * index into apps, so that field and the adapter's data must stay the same list.
 */
package com.dalnoVio.RingtoneNew2019.apps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalnoVio.RingtoneNew2019.R;
import com.dalnoVio.RingtoneNew2019.welcome.AdManager;

import java.util.List;

public class AppsFragment extends Fragment implements AppListLoader.OnAppsLoadedListener {

    AdapterApps adapter;
    AppListLoader loader;
    /**
     * Holds the last list the loader delivered; it is null until the first delivery.
     */
    List<AppInfo> apps;

    private Intent intent;

    public static AppsFragment newInstance() {
        AppsFragment fragment = new AppsFragment();
        return fragment;
    }

    public AppsFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A fresh adapter and loader are made on every attach, so a re-attached fragment starts
        // with an empty loader cache but keeps apps.
        adapter = new AdapterApps(AppsFragment.this);
        loader = new AppListLoader(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_apps, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.apps_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        // Rows slide in each time they scroll into view, not only the first time.
        adapter.isFirstOnly(false);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes apps, the same list onAppsLoaded handed to the adapter.
                openStore(true , apps.get(position).getPackageName());
            }
        });

        // A rebuilt view reuses the held list without a request. A null or empty list asks the
        // loader again.
        if (apps != null && apps.size() > 0) {
            adapter.setNewData(apps);
        } else {
            loader.loadApps(this);
        }
        return view;
    }

    // Opens the store page of one app, or the developer page when isApp is false
    void openStore(boolean isApp , String pkgName) {
        // One Intent is kept, and its data is replaced on each call. For example, isApp true with
        // package x gives details?id=x.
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

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAppsLoaded(List<AppInfo> items) {
        // Stored so that a later onCreateView can skip the loader.
        apps = items;
        adapter.setNewData(items);
    }
}
