/*
 * Shows the policy page at AdManager.policyUrl in a WebView. The toolbar's back arrow behaves like
 * the back button. A progress bar is shown when each page starts loading and hidden when it
 * finishes, and links open inside the same WebView. onStop empties, detaches and destroys the
 * WebView, so the page loads again only when onCreateView builds a new view.
 */
package com.dalnoVio.RingtoneNew2019.permission;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dalnoVio.RingtoneNew2019.R;
import com.dalnoVio.RingtoneNew2019.welcome.AdManager;

public class PrivacyFragment extends Fragment {

    WebView webView;
    ProgressBar loadingBar;

    public PrivacyFragment() {
    }

    public static PrivacyFragment newInstance() {
        PrivacyFragment fragment = new PrivacyFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy, container, false);

        loadingBar = (ProgressBar) view.findViewById(R.id.privacy_loadingbar);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.privacy_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (toolbar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setHasOptionsMenu(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        webView = (WebView) view.findViewById(R.id.privacy_webView);
        webView.loadUrl(AdManager.policyUrl);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Pages are laid out at their own viewport width, then zoomed out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);
        // Cached content is used whenever present, even if it is expired, and the network only
        // when nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bar appears at every page start, including links followed inside the view.
                loadingBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingBar.setVisibility(View.GONE);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Release the WebView so it does not outlive the fragment
        if (webView != null) {
            // Blank content replaces the current page before the view is torn down.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            // Clearing the field stops a later onStop from touching the destroyed view.
            webView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
