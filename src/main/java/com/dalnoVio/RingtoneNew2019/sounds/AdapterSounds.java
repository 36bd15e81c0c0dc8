/*
 * Binds each Sound to a list row: its title, its duration as minutes and seconds, a tinted
 * background icon, and a play icon chosen by its playing flag. The step button is registered as a
 * child click, so the fragment's child-click listener receives its taps.
 */
package com.dalnoVio.RingtoneNew2019.sounds;

import android.graphics.PorterDuff;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalnoVio.RingtoneNew2019.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class AdapterSounds extends BaseQuickAdapter<Sound,BaseViewHolder> {

    /**
     * Formats a millisecond duration as minutes and seconds, so 83000 gives "01:23".
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
    int position = 0;


    public AdapterSounds() {

        super(R.layout.fragment_sounds_item);
        // A duration is not a time of day, so no local zone offset is applied.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    protected void convert(BaseViewHolder helper, Sound item) {

      bindSound(helper, item);


    }

    protected void bindSound(BaseViewHolder holder, Sound entry) {

        holder.setText(R.id.sounds_item_title, entry.getTitle()).
                setText(R.id.sounds_item_duration, dateFormat.format(entry.getDuration())).addOnClickListener(R.id.sounds_item_step);

        ImageView icon = holder.getView(R.id.sounds_item_iconbg);

        // mutate gives this row's drawable its own state, so the tint does not carry over to other
        // rows loaded from the same resource.
        icon.getDrawable().mutate().setColorFilter(entry.getColor(), PorterDuff.Mode.MULTIPLY);

        if (entry.playing) holder.setImageResource(R.id.sounds_item_icon, R.drawable.ic_play_besore2);
        else holder.setImageResource(R.id.sounds_item_icon, R.drawable.ic_play_besore1);


    }


}
