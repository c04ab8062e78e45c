/*
 * Lets the user pick one of two animation styles, shown as tiles that both preview the shared
 * thumbnail. onCreateView inflates the layout, then looks up views, registers this fragment for
 * clicks and sets the thumbnails; the later steps need the views found in the first. A tap clears
 * the highlight on every tile in constraintLayouts, highlights the tapped tile and stores a string
 * code in AppConstants.animationType for other code to read.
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
import com.zendetor.status.video.maker.utils.AppConstants;

import java.util.ArrayList;

public class CreateVideoMenuAnimationFragment extends Fragment implements View.OnClickListener {

    public View view;
    public ConstraintLayout ll_none,ll_beat;

    public ImageView iv_none,iv_beat;
    /**
     * Tiles that resetForeground clears, filled by findViewById in the order none, beat.
     */
    public ArrayList<ConstraintLayout> constraintLayouts = new ArrayList<>();
    public LinearLayout ll_mainanimation;




    private void findViewById(){
        ll_none = view.findViewById(R.id.ll_none);
        constraintLayouts.add(ll_none);
        ll_beat = view.findViewById(R.id.ll_beat);
        constraintLayouts.add(ll_beat);
        ll_mainanimation = view.findViewById(R.id.ll_mainanimation);

        iv_none = view.findViewById(R.id.iv_none);
        iv_beat = view.findViewById(R.id.iv_beat);


    }

    /**
     * Puts the unselected overlay on every listed tile first, so setForeGround leaves only the
     * tapped tile looking selected.
     */
    private void resetForeground() {
        for (ConstraintLayout layout : constraintLayouts){
            layout.setForeground(getContext().getDrawable(R.color.foreground_unselectforeground));
        }
    }

    private void setForeGround(View v) {
        v.setForeground(getContext().getDrawable(R.drawable.foreground_selectforeground));
    }

    private void setOnClickListener(){
        ll_none.setOnClickListener(this);
        ll_beat.setOnClickListener(this);

    }

    /**
     * Both previews show the same AppConstants.thumbnail bitmap unchanged.
     */
    private void setThumbnail() {
        iv_none.setImageBitmap(AppConstants.thumbnail);
        iv_beat.setImageBitmap(AppConstants.thumbnail);


    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity: the none tile stores "0" and the beat tile "1", as
        // strings; any other view changes nothing.
        if (v == ll_none) {
            resetForeground();
            setForeGround(v);
            AppConstants.animationType = "0";
        }else if (v == ll_beat){
            resetForeground();
            setForeGround(v);
            AppConstants.animationType="1";
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_createvideomenu_animation,container,false);
        findViewById();
        setOnClickListener();
        setThumbnail();




        return view;
    }
}
