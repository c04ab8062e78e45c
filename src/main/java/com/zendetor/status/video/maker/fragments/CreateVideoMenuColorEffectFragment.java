/*
 * Lets the user choose one of three color effects, each a tile previewing the shared thumbnail,
 * either unchanged or passed through BitmapFilter with a different first argument. onCreateView
 * inflates the layout, then looks up views, wires clicks and builds the previews; the later steps
 * rely on the lookups. A tap clears the highlight on all tiles in constraintLayouts, highlights
 * the tapped tile and writes an int code of 0, 1 or 2 into AppConstants.colorEffectType.
 */
package com.zendetor.status.video.maker.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.zendetor.status.video.maker.R;
import com.zendetor.status.video.maker.filters.BitmapFilter;
import com.zendetor.status.video.maker.utils.AppConstants;

import java.util.ArrayList;

public class CreateVideoMenuColorEffectFragment extends Fragment implements View.OnClickListener {

    public View view;
    public ConstraintLayout ll_none, ll_color2bw, ll_bw2color;
    /**
     * Holds the three tiles in the order none, color2bw, bw2color, so resetForeground can clear
     * them together.
     */
    public ArrayList<ConstraintLayout> constraintLayouts = new ArrayList<>();
    public LinearLayout ll_mainanimation;
    public ImageView iv_none, iv_bw, iv_color;

    private void findViewById() {
        ll_mainanimation = view.findViewById(R.id.ll_mainanimation);
        ll_none = view.findViewById(R.id.ll_none);
        constraintLayouts.add(ll_none);
        ll_color2bw = view.findViewById(R.id.ll_color2bw);
        constraintLayouts.add(ll_color2bw);
        ll_bw2color = view.findViewById(R.id.ll_bw2color);
        constraintLayouts.add(ll_bw2color);
        iv_none = view.findViewById(R.id.iv_none);
        iv_bw = view.findViewById(R.id.iv_bw);
        iv_color = view.findViewById(R.id.iv_color);
    }

    /**
     * Sets the unselected overlay on every listed tile; setForeGround then marks only the tapped
     * one.
     */
    private void resetForeground() {
        for (ConstraintLayout layout : constraintLayouts) {
            layout.setForeground(getContext().getDrawable(R.color.foreground_unselectforeground));
        }
    }

    private void setForeGround(View v) {
        v.setForeground(getContext().getDrawable(R.drawable.foreground_selectforeground));
    }

    private void setOnClickListener() {
        ll_none.setOnClickListener(this);
        ll_color2bw.setOnClickListener(this);
        ll_bw2color.setOnClickListener(this);
    }

    private void setThumbnail() {
        iv_none.setImageBitmap(AppConstants.thumbnail);
        // iv_none is set before the try, so it shows the thumbnail even when filtering fails. If
        // either filter call throws, the exception is swallowed and any preview not yet set is
        // left alone.
        try {
            // Each preview gets its own new BitmapFilter built from the fragment's context.
            iv_bw.setImageBitmap(new BitmapFilter(getContext()).apply(
                    14,
                    0, AppConstants.thumbnail));
            iv_color.setImageBitmap(new BitmapFilter(getContext()).apply(
                    28,
                    0, AppConstants.thumbnail));
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        // ll_none maps to 0, ll_color2bw to 1 and ll_bw2color to 2; a click on any other view
        // changes nothing.
        if (v == ll_none) {
            resetForeground();
            setForeGround(v);
            AppConstants.colorEffectType = 0;
        } else if (v == ll_color2bw) {
            resetForeground();
            setForeGround(v);
            AppConstants.colorEffectType = 1;
        } else if (v == ll_bw2color) {
            resetForeground();
            setForeGround(v);
            AppConstants.colorEffectType = 2;
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_createvideomenu_coloreffect, container, false);
        findViewById();
        setOnClickListener();
        setThumbnail();


        return view;
    }
}
