/*
 * Lists filter choices, each showing AppConstants.thumbnail run through BitmapFilter with the
 * item's id, and tracks one selected row. A click resets the foreground of every collected layout,
 * highlights the tapped one, stores the id in AppConstants.selectedFilter and passes it to
 * updateFilter on the hosting context. myposition remembers the selection so that rebinding draws
 * the highlight on the right row.
 */
package com.zendetor.status.video.maker.adaptors;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zendetor.status.video.maker.R;
import com.zendetor.status.video.maker.filters.BitmapFilter;
import com.zendetor.status.video.maker.listener.FilterListener;
import com.zendetor.status.video.maker.models.FilterDataModel;
import com.zendetor.status.video.maker.utils.AppConstants;

import java.util.ArrayList;

public class FilterAdaptor extends RecyclerView.Adapter<FilterAdaptor.MyViewHolder> {

    public FilterListener filterInterface;
    public Context context;
    public ArrayList<FilterDataModel> arrayList;
    public int myposition = 0;
    public ArrayList<ConstraintLayout> constraintLayouts = new ArrayList<>();

    public FilterAdaptor(Context context, ArrayList<FilterDataModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        // Cast at construction, so the context must implement FilterListener or a
        // ClassCastException is thrown.
        filterInterface = (FilterListener) context;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull  FilterAdaptor.MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        final FilterDataModel filterData = arrayList.get(position);
        if (myposition == position) {
            holder.ll_filter.setForeground(context.getDrawable(R.drawable.item_selected));
        } else {
            holder.ll_filter.setForeground(context.getDrawable(R.color.foreground_unselectforeground));
        }

        // Appended on every bind, so recycled layouts may repeat; the click loop resets each
        // entry.
        constraintLayouts.add(holder.ll_filter);
        // A new BitmapFilter is built and applied on every bind, on the main thread, to the shared
        // thumbnail with the item's id and 0 as arguments.
        BitmapFilter bitmapFilter = new BitmapFilter(context);
        Bitmap filteredBitmap = bitmapFilter.apply(filterData.id, 0, AppConstants.thumbnail);
        holder.iv_filterimage.setImageBitmap(filteredBitmap);
        holder.tv_filtertext.setText(filterData.getName());

        holder.ll_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (ConstraintLayout constraintLayout : constraintLayouts) {
                    constraintLayout.setForeground(context.getDrawable(R.color.foreground_unselectforeground));
                }
                holder.ll_filter.setForeground(context.getDrawable(R.drawable.item_selected));
                AppConstants.selectedFilter = filterData.id;
                filterInterface.updateFilter(AppConstants.selectedFilter);
                // myposition changes after the listener call, which gets the filter id through its
                // argument and not the position.
                myposition = position;
            }
        });

    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv_filterimage;
        public TextView tv_filtertext;
        public ConstraintLayout ll_filter;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            iv_filterimage = itemView.findViewById(R.id.iv_filterimage);
            tv_filtertext = itemView.findViewById(R.id.tv_filtertext);
            ll_filter = itemView.findViewById(R.id.ll_filter);

        }
    }


    @Override
    public int getItemViewType(int position) {
        // Delegates to the default, which returns 0 for every row, so one layout,
        // item_list_filter, serves all items.
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_filter, parent, false);
        return new MyViewHolder(view);
    }

}
