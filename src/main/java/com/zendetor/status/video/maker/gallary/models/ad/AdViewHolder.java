/*
 * Holds one RecyclerView row that shows an ad, keeping the frame layout that the ad view is placed
 * into.
 */
package com.zendetor.status.video.maker.gallary.models.ad;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zendetor.status.video.maker.R;

public class AdViewHolder extends RecyclerView.ViewHolder {
    public FrameLayout adFrame;

    public AdViewHolder(View view) {
        super(view);
        adFrame = view.findViewById(R.id.holder_rv_photoad_frame);
    }
}
