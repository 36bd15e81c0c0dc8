/*
 * Binds each AppInfo in the apps list to a fragment_apps_item row, showing its name as the title
 * and loading its icon from its URL with Glide, with image requests tied to the host fragment.
 */
package com.dalnoVio.RingtoneNew2019.apps;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalnoVio.RingtoneNew2019.R;

public class AdapterApps extends BaseQuickAdapter {
    AppsFragment host;

    public AdapterApps(AppsFragment host) {
        super(R.layout.fragment_apps_item);
        this.host = host;
    }

    @Override
    protected void convert(BaseViewHolder holder, Object o) {
        // Items arrive untyped, so each one must be an AppInfo or this cast throws
        // ClassCastException.
        bindItem(holder, (AppInfo) o);
    }

    protected void bindItem(BaseViewHolder holder, AppInfo item) {
        holder.setText(R.id.apps_item_title, item.getName());
        Glide.with(host).load(item.getIconUrl()).into((ImageView) holder.getView(R.id.apps_item_icon));
    }
}
