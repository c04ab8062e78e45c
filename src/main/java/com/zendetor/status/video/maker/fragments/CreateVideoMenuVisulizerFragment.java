/*
 * Builds the visualizer settings panel. Each control writes its value into static fields of
 * AppConstants, and most then call a method on the host activity through VisualizerCallback.
 * onCreateView inflates the layout, casts the activity to the callback, looks up the views,
 * attaches listeners and then seeds size and position. That order matters because seeding can fire
 * onProgressChanged, which needs the callback and the listeners already in place. Shape and bar
 * alignment are picked in a dialog opened from cl_filter; it writes AppConstants directly without
 * notifying the callback, and the enable switch likewise only sets a flag.
 */
package com.zendetor.status.video.maker.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.zendetor.status.video.maker.R;
import com.rtugeek.android.colorseekbar.ColorSeekBar;

import com.zendetor.status.video.maker.interfaces.VisualizerCallback;
import com.zendetor.status.video.maker.utils.AppConstants;
import com.zendetor.status.video.maker.utils.AppUtils;

/**
 * Registers itself as the listener for every seek bar, the switch, the color slider and the
 * rainbow checkbox. Each callback method therefore tells its source apart by comparing the view
 * reference against the fields below.
 */
public class CreateVideoMenuVisulizerFragment extends Fragment
        implements CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener,
        ColorSeekBar.OnColorChangeListener, View.OnClickListener {
    public View view;
    public Switch switch_visulizer;
    /**
     * Each seek bar maps to one AppConstants field; positionx, positiony, width and height get
     * their max from AppConstants in setValues, while the rest are never given a max in code.
     */
    public SeekBar maxheight, totalbar, positionx, positiony, width, height, thickness, rotation, radius, angle;
    public TextView totalbartext, positionxtext, positionytext, widthtext, heighttext, rotationtext, thicknesstext, radiusText, angleText;
    public TextView maxheighttext;
    public ColorSeekBar colorSlider;
    /**
     * Assigned from getActivity() in onCreateView and dereferenced by the seek bar, color and
     * rainbow handlers, so none of those handlers may run before that assignment.
     */
    public VisualizerCallback visualiazerInerface;
    public CheckBox chkbx_rainbow;
    public ConstraintLayout cl_filter;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_menu_visulizer, container, false);
        // The cast throws ClassCastException unless the host activity implements
        // VisualizerCallback. It must run before setValues, whose setProgress calls can reach
        // onProgressChanged and use this reference.
        visualiazerInerface = (VisualizerCallback) getActivity();
        findViewById();
        setOnClickListener();
        // Runs last so the listeners are attached and the seeded width, height and position flow
        // through onProgressChanged to the labels and to updateParameter whenever a seeded value
        // differs from the bar's current progress.
        setValues();
        return view;
    }

    private void findViewById() {
        switch_visulizer = view.findViewById(R.id.switch_visulizer);
        maxheight = view.findViewById(R.id.maxheight);
        maxheighttext = view.findViewById(R.id.maxheight_text);
        totalbar = view.findViewById(R.id.totalbar);
        totalbartext = view.findViewById(R.id.totalbar_text);
        positionxtext = view.findViewById(R.id.positionx_text);
        positionytext = view.findViewById(R.id.positionytext);
        positionx = view.findViewById(R.id.positionx);
        positiony = view.findViewById(R.id.positiony);
        widthtext = view.findViewById(R.id.width_text);
        heighttext = view.findViewById(R.id.height_text);
        width = view.findViewById(R.id.width);
        height = view.findViewById(R.id.height);
        colorSlider = view.findViewById(R.id.color_slider);
        thicknesstext = view.findViewById(R.id.thickness_text);
        rotationtext = view.findViewById(R.id.rotation_text);
        thickness = view.findViewById(R.id.thickness);
        rotation = view.findViewById(R.id.rotation);
        radius = view.findViewById(R.id.radius);
        angle = view.findViewById(R.id.angle);
        radiusText = view.findViewById(R.id.radius_text);
        angleText = view.findViewById(R.id.angle_text);
        chkbx_rainbow = view.findViewById(R.id.chkbx_rainbow);
        cl_filter = view.findViewById(R.id.cl_filter);
    }

    private void setOnClickListener() {
        switch_visulizer.setOnCheckedChangeListener(this);
        maxheight.setOnSeekBarChangeListener(this);
        totalbar.setOnSeekBarChangeListener(this);
        positionx.setOnSeekBarChangeListener(this);
        positiony.setOnSeekBarChangeListener(this);
        width.setOnSeekBarChangeListener(this);
        height.setOnSeekBarChangeListener(this);
        colorSlider.setOnColorChangeListener(this);
        thickness.setOnSeekBarChangeListener(this);
        rotation.setOnSeekBarChangeListener(this);
        radius.setOnSeekBarChangeListener(this);
        angle.setOnSeekBarChangeListener(this);
        chkbx_rainbow.setOnClickListener(this);
        // A new dialog is built on every click, so its radio buttons are always initialised from
        // AppConstants rather than from any earlier dialog's state.
        cl_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog for choosing the bar shape and the bar alignment
                final Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.layout_visualizer);
                // The transparent window background lets the layout's own background show, and
                // MATCH_PARENT width stretches the dialog across the screen.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                final RadioButton shape_rectangle = dialog.findViewById(R.id.shape_rectangle);
                final RadioButton shape_roundedRect = dialog.findViewById(R.id.shape_roundAct);
                final RadioButton bar_top = dialog.findViewById(R.id.bar_top);
                final RadioButton bar_center = dialog.findViewById(R.id.bar_center);
                final RadioButton bar_bottom = dialog.findViewById(R.id.bar_bottom);
                ConstraintLayout youtube = dialog.findViewById(R.id.youtube);
                ConstraintLayout instagram = dialog.findViewById(R.id.instagram);

                // Any nonzero visualizerShape shows as rounded, and any barAlignment other than 0
                // or 1 shows as bottom, matching the values 0, 1 and 2 that the click handlers
                // below write.
                if (AppConstants.visualizerShape==0)
                    shape_rectangle.setChecked(true);
                else
                    shape_roundedRect.setChecked(true);

                if (AppConstants.barAlignment==0)
                    bar_top.setChecked(true);
                else if (AppConstants.barAlignment==1)
                    bar_center.setChecked(true);
                else
                    bar_bottom.setChecked(true);

                // Each radio click writes AppConstants at once and calls no VisualizerCallback
                // method. The choice therefore stays in effect even if the dialog is then
                // cancelled with the back button or an outside tap.
                shape_rectangle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppConstants.visualizerShape = 0;
                    }
                });
                shape_roundedRect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppConstants.visualizerShape = 1;
                    }
                });
                bar_top.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppConstants.barAlignment = 0;
                    }
                });
                bar_center.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppConstants.barAlignment = 1;
                    }
                });
                bar_bottom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppConstants.barAlignment = 2;
                    }
                });
                // Both the youtube and instagram layouts only close the dialog; neither changes
                // any setting.
                youtube.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                instagram.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        });
    }

    private void setValues() {

        // Max values are set before any progress because a SeekBar clamps progress to its current
        // max; seeding width against a smaller default max would cut the value down.
        positionx.setMax(AppConstants.maxWidth);
        positiony.setMax(AppConstants.maxHeight);
        width.setMax(AppConstants.maxWidth);
        height.setMax(AppConstants.maxHeight);
        // Size and position are reset on every view creation and replace whatever AppConstants
        // held. For example, with maxWidth 1080 and dp(100) returning 300, width starts at 780
        // and positionX at half that margin, 150.
        AppConstants.width = AppConstants.maxWidth - AppUtils.dp(100);
        AppConstants.height = AppConstants.maxHeight - AppUtils.dp(100);
        width.setProgress(AppConstants.width);
        height.setProgress(AppConstants.height);
        AppConstants.positionX = AppUtils.dp(50);
        AppConstants.positionY = AppUtils.dp(50);
        positionx.setProgress(AppConstants.positionX);
        positiony.setProgress(AppConstants.positionY);
    }

    /**
     * Dispatches on seek bar identity, and each branch stores the raw progress in its AppConstants
     * field, mirrors it in the matching label and calls one VisualizerCallback method. The
     * fromUser flag is ignored, so setProgress calls from code, such as those in setValues, update
     * AppConstants and notify the callback exactly as a drag would. For example, dragging width to
     * 500 sets AppConstants.width to 500, shows "500" and calls updateParameter.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        if (seekBar == maxheight) {
            AppConstants.barMaxHeight = i;
            visualiazerInerface.updateBarHeight();
            maxheighttext.setText(i + "");
        } else if (seekBar == totalbar) {
            // The bar count goes to updateFreqBank, a separate method from the position and size
            // branches, which all share updateParameter.
            AppConstants.totalBars = i;
            visualiazerInerface.updateFreqBank();
            totalbartext.setText(i + "");
        } else if (seekBar == positionx) {
            AppConstants.positionX = i;
            positionxtext.setText(i + "");
            visualiazerInerface.updateParameter();
        } else if (seekBar == positiony) {
            AppConstants.positionY = i;
            positionytext.setText(i + "");
            visualiazerInerface.updateParameter();
        } else if (seekBar == width) {
            AppConstants.width = i;
            widthtext.setText(i + "");
            visualiazerInerface.updateParameter();
        } else if (seekBar == height) {
            AppConstants.height = i;
            heighttext.setText(i + "");
            visualiazerInerface.updateParameter();
        } else if (seekBar == thickness) {
            AppConstants.strokeWidth = i;
            thicknesstext.setText(i + "");
            visualiazerInerface.updateStrockWidth();
        } else if (seekBar == rotation) {
            AppConstants.rotation = i;
            rotationtext.setText(i + "");
            visualiazerInerface.updateRotation();
        } else if (seekBar == radius) {
            AppConstants.radius = i;
            radiusText.setText(i + "");
            visualiazerInerface.updateRadius();
        } else if (seekBar == angle) {
            AppConstants.angle = i;
            angleText.setText(i + "");
            visualiazerInerface.updateAngle();
        }
    }

    /**
     * Both tracking hooks are required by SeekBar.OnSeekBarChangeListener; values are applied
     * continuously in onProgressChanged rather than when the thumb is released.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Only the enable switch uses this listener. It relabels the switch and sets visualizerEnabled
     * but calls no VisualizerCallback method, so the host is not notified of the toggle.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (compoundButton == switch_visulizer) {
            if (switch_visulizer.isChecked()) {
                switch_visulizer.setText("ON");
                AppConstants.visualizerEnabled = true;
            } else {
                switch_visulizer.setText("OFF");
                AppConstants.visualizerEnabled = false;
            }
        }
    }

    /**
     * Of the three values the ColorSeekBar reports, only the third is stored, as
     * AppConstants.color, before updateColor is called; the first two are ignored.
     */
    @Override
    public void onColorChangeListener(int i, int i1, int i2) {
        AppConstants.color = i2;
        visualiazerInerface.updateColor();
    }

    /**
     * The rainbow box is handled as a click rather than a checked change, so the click has already
     * toggled its state when isChecked is read. A setChecked call from code would not reach this
     * method.
     */
    @Override
    public void onClick(View v) {
        if (v == chkbx_rainbow) {
            if (chkbx_rainbow.isChecked())
                AppConstants.rainbow = true;
            else
                AppConstants.rainbow = false;
            visualiazerInerface.updateRainbow();
        }
    }


}
