package com.dalnoVio.RingtoneNew2019.apps;

import a.ab;
import a.e;
import a.f;
import a.q;
import a.w;
import a.z;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListLoader {

    public interface OnAppsLoadedListener {
        void onAppsLoaded(List<AppInfo> items);
    }

    Context context;
    List<AppInfo> apps = new ArrayList<>();

    public AppListLoader(Context context) {
        this.context = context;
    }

    // Returns the cached list, or fetches it from the server; on failure the current list is delivered
    public void loadApps(final OnAppsLoadedListener listener) {
        if (apps.size() > 0) {
            listener.onAppsLoaded(apps);
        } else {
            w client = new w();
            q formBody = new q.a_2()
                    .a("appLabel", "B")
                    .a("page", "1")
                    .a("rows", "30")
                    .a();
            client.a(new z.a_2()
                    .a("http:///203.0.113.10:8080/what/appAction!getByappLabelPage.action")
                    .a(formBody).a()).a(new f() {
                @Override
                public void a(e call, IOException e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAppsLoaded(apps);
                        }
                    });
                }
                @Override
                public void a(e call, ab response) throws IOException {
                    String s = response.e().d();
                    try {
                        JSONArray jsonArray = new JSONArray(s);
                        try {
                            apps.clear();
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                AppInfo app = new AppInfo(
                                        jsonObject.getString("appName"),
                                        jsonObject.getString("pacageName"),
                                        "http://203.0.113.10:8080/what/upload/" +
                                                jsonObject.getString("appPath"));
                                apps.add(app);
                            }
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onAppsLoaded(apps);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    } catch(JSONException e) {
                        e.printStackTrace();
                    }
                    call.a();
                }
            });
        }
    }
}
