/*
 * Every row draws the shared AppConstants.thumbnail bitmap, and rows with a frame path also load
 * that frame into iv_frame with Glide. Selection lives in two places: lastposion, read on each
 * bind to pick the highlight, and constraintLayouts, which collects the clickable layout from
 * every bind. A click sets AppConstants.frameUrl, calls updateFrame on the context, clears the
 * highlight on every collected layout, highlights its own and records its position. The context
 * must implement FrameUpdateListener, because the constructor casts it.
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

import com.bumptech.glide.Glide;
import com.zendetor.status.video.maker.R;
import com.zendetor.status.video.maker.interfaces.FrameUpdateListener;
import com.zendetor.status.video.maker.models.FrameDataModel;
import com.zendetor.status.video.maker.utils.AppConstants;

import java.util.ArrayList;

/**
 * Frame picker list. Position 0 uses its own layout. A click stores the item's frame path in
 * AppConstants.frameUrl and tells the hosting context through FrameUpdateListener.
 */
public class FrameAdaptor extends RecyclerView.Adapter<FrameAdaptor.MyViewHolder> {
    public Context context;
    public ArrayList<FrameDataModel> arrayList;
    public FrameUpdateListener frameInerface;
    /**
     * Position of the selected row, -1 while nothing has been chosen, so at first no row is
     * highlighted.
     */
    public int lastposion = -1;
    /**
     * Gets one entry per bind, including rebinds of recycled holders, so the same layout can
     * appear more than once; it is used only to clear highlights on click.
     */
    public ArrayList<ConstraintLayout> constraintLayouts = new ArrayList<>();

    public FrameAdaptor(Context context, ArrayList<FrameDataModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        // Throws ClassCastException if the context does not implement FrameUpdateListener.
        this.frameInerface = (FrameUpdateListener) context;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final FrameDataModel frameDataModel = arrayList.get(position);
        // Every row shows the same thumbnail, taken from AppConstants.thumbnail rather than from
        // the item.
        holder.iv_thumbnail.setImageBitmap(AppConstants.thumbnail);

        // The branch is chosen by the item's frame path, while the inflated layout is chosen by
        // position in getItemViewType, so the view a branch uses must exist in the layout chosen
        // for that position.
        if (frameDataModel.getFramePath() != "") {
            constraintLayouts.add(holder.cl_frameitem);
            // The highlight follows lastposion on every bind, so a recycled row shows its own state.
            holder.cl_frameitem.setForeground(context.getDrawable(lastposion == position ? R.drawable.item_selected : R.color.foreground_unselectforeground));

            Glide.with(context)
                    .load(frameDataModel.getFramePath())
                    .placeholder(R.mipmap.ic_placeholder)
                    .into(holder.iv_frame);

            holder.cl_frameitem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before updateFrame so that the listener can read the new path.
                    AppConstants.frameUrl = frameDataModel.getFramePath();
                    frameInerface.updateFrame();
                    // Clears every collected layout before highlighting this one, so at most one
                    // bound row looks selected.
                    for (ConstraintLayout constraintLayout :
                            constraintLayouts) {
                        constraintLayout.setForeground(context.getDrawable(R.color.foreground_unselectforeground));
                    }
                    holder.cl_frameitem.setForeground(context.getDrawable(R.drawable.item_selected));
                    // Stored so that later binds, for example after scrolling back, restore the
                    // highlight on this position.
                    lastposion = position;
                }
            });
        } else {
            constraintLayouts.add(holder.cl_noframe);
            holder.cl_noframe.setForeground(context.getDrawable(lastposion == position ? R.drawable.item_selected : R.color.foreground_unselectforeground));

            holder.cl_noframe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same selection flow as the frame branch, storing this item's path as
                    // frameUrl.
                    AppConstants.frameUrl = frameDataModel.getFramePath();
                    frameInerface.updateFrame();
                    for (ConstraintLayout constraintLayout :
                            constraintLayouts) {
                        constraintLayout.setForeground(context.getDrawable(R.color.foreground_unselectforeground));
                    }
                    holder.cl_noframe.setForeground(context.getDrawable(R.drawable.item_selected));
                    lastposion = position;
                }
            });
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        // viewType 0 comes only from position 0 in getItemViewType.
        if (viewType == 0) {
            v = LayoutInflater.from(context).inflate(R.layout.item_frame_none, parent, false);
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.item_frame, parent, false);
        }
        return new MyViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: positions 0, 1 and 2 give types 0, 1 and 1, so only the first row uses
        // item_frame_none.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Both sets of views are looked up in every holder; a view missing from the inflated
         * layout stays null.
         */
        public ImageView iv_frame, iv_thumbnail;
        public ConstraintLayout cl_frameitem, cl_noframe;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_frame = itemView.findViewById(R.id.iv_frame);
            iv_thumbnail = itemView.findViewById(R.id.iv_thumbnail);
            cl_noframe = itemView.findViewById(R.id.cl_noframe);
            cl_frameitem = itemView.findViewById(R.id.cl_frameitem);
        }
    }
}
