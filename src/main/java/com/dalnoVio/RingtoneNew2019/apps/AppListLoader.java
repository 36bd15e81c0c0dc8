/*
 * Fetches the app list from the server as a form POST and holds the parsed list in memory, so
 * later calls answer from memory instead of the network. OkHttp delivers the reply on a background
 * thread. The reply is parsed there into AppInfo entries into a separate list. That list is
 * swapped into the cache and handed to the listener only after a Handler posts to the main thread.
 * Both the network-failure path and the parse-error path end in onFailure, which posts the held
 * list, so a failed first load delivers an empty list.
 */
package com.dalnoVio.RingtoneNew2019.apps;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalnoVio.RingtoneNew2019.welcome.AdManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListLoader {

    /**
     * Receives the loader's own list object, not a copy, and is always called on the main thread.
     */
    public interface OnAppsLoadedListener {
        void onAppsLoaded(List<AppInfo> items);
    }

    Context context;
    /**
     * Holds the last complete list. A successful load replaces it and never appends to it.
     */
    List<AppInfo> apps = new ArrayList<>();

    public AppListLoader(Context context) {
        this.context = context;
    }

    // Returns the cached list, or fetches it from the server; on failure, or a reply that is not a
    // full list, the current list is delivered
    public void loadApps(final OnAppsLoadedListener listener) {
        // A non-empty cache is delivered at once on the caller's thread. An empty one triggers a
        // new request every time, even when the last server reply parsed to zero items.
        if (apps.size() > 0) {
            listener.onAppsLoaded(apps);
        } else {
            OkHttpClient client = new OkHttpClient();
            // Asks for page 1 with up to 30 rows and appLabel set to B. The parameter names are
            // sent exactly as written.
            FormBody formBody = new FormBody.Builder()
                    .add("appLabel", "B")
                    .add("page", "1")
                    .add("rows", "30")
                    .build();
            client.newCall(new Request.Builder()
                    .url(AdManager.serverUrl + "appAction!getByappLabelPage.action")
                    .post(formBody).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // OkHttp runs this callback on a worker thread, so delivery is posted to the
                    // main looper before the listener is touched.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAppsLoaded(apps);
                        }
                    });
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String s = response.body().string();
                    try {
                        JSONArray jsonArray = new JSONArray(s);
                        try {
                            // Filled apart from the list the adapter holds, and kept only once complete.
                            final List<AppInfo> loaded = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // The icon URL is the server base, then upload/, then appPath. A
                                // missing key such as pacageName throws JSONException, which
                                // abandons the whole list.
                                AppInfo app = new AppInfo(
                                        jsonObject.getString("appName"),
                                        jsonObject.getString("pacageName"),
                                        AdManager.serverUrl + "upload/" +
                                                jsonObject.getString("appPath"));
                                loaded.add(app);
                            }
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // The swap happens on the main thread, the same thread
                                    // AppsFragment calls loadApps from, so readers see either the
                                    // old list or the complete new one.
                                    apps = loaded;
                                    listener.onAppsLoaded(apps);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse error reuses the failure path, so the listener still
                            // receives the unchanged cached list.
                            onFailure(call, new IOException(e));
                        } catch(Exception e) {
                            e.printStackTrace();
                            onFailure(call, new IOException(e));
                        }
                    } catch(JSONException e) {
                        e.printStackTrace();
                        onFailure(call, new IOException(e));
                    }
                    call.cancel();
                }
            });
        }
    }
}
