/*
 * Switches a color filter on or off and picks its color with a ColorSeekBar. Both are written into
 * AppConstants, and then the hosting activity is told through
 * ColorFilterListener.updateColorFilter. onCreateView inflates the layout, looks up the views and
 * registers listeners, then casts getActivity() to ColorFilterListener. The host activity must
 * therefore implement that interface, or the cast throws ClassCastException.
 */
package com.zendetor.status.video.maker.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zendetor.status.video.maker.R;
import com.zendetor.status.video.maker.listeners.ColorFilterListener;
import com.zendetor.status.video.maker.utils.AppConstants;
import com.rtugeek.android.colorseekbar.ColorSeekBar;

public class CreateVideoMenuColorFilterFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ColorSeekBar.OnColorChangeListener {

    public View view;
    public Switch switch_colorfilter;
    /**
     * The host activity, set in onCreateView; each switch change and each color change calls
     * updateColorFilter on it.
     */
    public ColorFilterListener colorFilterInerface;
    public ColorSeekBar colorSlider;


    private void findViewById() {
        colorSlider = view.findViewById(R.id.colorSlider);
        switch_colorfilter = view.findViewById(R.id.switch_colorfilter);
    }

    private void setOnClickListener() {
        switch_colorfilter.setOnClickListener(this);
        switch_colorfilter.setOnCheckedChangeListener(this);

        colorSlider.setOnColorChangeListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_createvideomenu_colorfilter, container, false);
        findViewById();
        setOnClickListener();
        colorFilterInerface = (ColorFilterListener) getActivity();
        return view;
    }

    /**
     * Reads isChecked() rather than b; both give the new state. The label becomes ON or OFF and
     * colorFilterEnabled is updated before the host is asked to refresh, so the host sees the new
     * value.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (compoundButton == switch_colorfilter) {
            if (switch_colorfilter.isChecked()) {
                switch_colorfilter.setText("ON");
                AppConstants.colorFilterEnabled = true;
            } else {
                switch_colorfilter.setText("OFF");
                AppConstants.colorFilterEnabled = false;
            }
            colorFilterInerface.updateColorFilter();

        }
    }

    @Override
    public void onClick(View v) {
        if (v == switch_colorfilter) {
            if (switch_colorfilter.isChecked()) {
                switch_colorfilter.setChecked(true);
            } else {
                switch_colorfilter.setChecked(false);
            }

        }
    }

    /**
     * Only the final color int is stored; the bar positions are ignored. The host is notified on
     * every reported change.
     */
    @Override
    public void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color) {
        AppConstants.colorFilterColor = color;
        colorFilterInerface.updateColorFilter();

    }
}
