/*
 * Lists effect choices drawn over the shared AppConstants.thumbnail, plays each item's Lottie
 * animation from its url, and tracks one selected item. A click writes that item's url into
 * AppConstants.effectUrl and calls updateEffect on the hosting context, which must be an
 * EffectListener. The selection is kept in lastposion so rebinding draws it on the right row, and
 * a click redraws it by resetting every layout collected in effectitemlist before highlighting the
 * clicked one. Position 0 gets its own layout through getItemViewType.
 */
package com.zendetor.status.video.maker.adaptors;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.zendetor.status.video.maker.R;
import com.zendetor.status.video.maker.listener.EffectListener;
import com.zendetor.status.video.maker.models.EffectModel;
import com.zendetor.status.video.maker.utils.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class EffectAdaptor extends RecyclerView.Adapter<EffectAdaptor.MyViewHolder> {


    public Context context;
    public ArrayList<EffectModel> arrayList;
    public EffectListener effectInerface;
    /**
     * Index of the highlighted row; starts at 0, the first item.
     */
    public int lastposion = 0;
    /**
     * Every bind appends the row's layout, so a recycled layout can appear more than once; a click
     * resets each entry, repeats included.
     */
    public List<ConstraintLayout> effectitemlist = new ArrayList<>();


    public EffectAdaptor(Context context, ArrayList<EffectModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        // The context is cast here, so a context that is not an EffectListener throws
        // ClassCastException at construction.
        effectInerface = (EffectListener) context;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {


        EffectModel effectModel = arrayList.get(position);
        holder.iv_background.setImageBitmap(AppConstants.thumbnail);
        // The highlight follows lastposion on every bind, so a recycled row shows its own state.
        holder.cl_foreground.setForeground(context.getDrawable(lastposion == position ? R.drawable.item_selected : R.color.foreground_unselectforeground));
        effectitemlist.add(holder.cl_foreground);
        // Items with an empty url load no animation but still select on click, storing that same
        // url.
        if (!effectModel.getUrl().equals("")) {
            holder.iv_effect.setAnimationFromUrl(effectModel.getUrl());
            holder.iv_effect.playAnimation();
            holder.iv_effect.setRepeatCount(LottieDrawable.INFINITE);
            holder.cl_foreground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConstants.effectUrl = effectModel.getUrl();
                    // updateEffect runs before lastposion changes and reads the new url from
                    // AppConstants.effectUrl.
                    effectInerface.updateEffect();
                    lastposion = position;
                    // Selection is redrawn by resetting the collected layouts directly, so no
                    // rebind or notify happens on a click.
                    for (ConstraintLayout constraintLayout : effectitemlist) {
                        constraintLayout.setForeground(context.getDrawable(R.color.foreground_unselectforeground));
                    }
                    holder.cl_foreground.setForeground(context.getDrawable(R.drawable.item_selected));
                }
            });
        } else {
            holder.cl_foreground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConstants.effectUrl = effectModel.getUrl();
                    effectInerface.updateEffect();
                    lastposion = position;
                    for (ConstraintLayout constraintLayout : effectitemlist) {
                        constraintLayout.setForeground(context.getDrawable(R.color.foreground_unselectforeground));
                    }
                    holder.cl_foreground.setForeground(context.getDrawable(R.drawable.item_selected));
                }
            });
        }


    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public LottieAnimationView iv_effect;
        public ImageView iv_background;
        public ConstraintLayout cl_foreground;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            iv_effect = itemView.findViewById(R.id.iv_effect);
            cl_foreground = itemView.findViewById(R.id.cl_foreground);
            iv_background = itemView.findViewById(R.id.iv_background);
        }
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.item_effect_none, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_list_effect, parent, false);
        }
        return new MyViewHolder(view);
    }


    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets view type 0, which onCreateViewHolder inflates as item_effect_none;
        // all others use item_list_effect.
        if (position == 0) {
            return 0;
        }
        return 1;
    }


}
