/*
 * Shows saved videos as a grid of cards with a Glide thumbnail read from each video file, plus the
 * title, date and time from its VideoItem. Tapping a card starts VideoPlayerActivity with the path
 * in the "VideoPath" extra and then asks MainActivity to show an interstitial. Each holder sets
 * its card height from the screen width when it is created.
 */
package com.zendetor.status.video.maker.adaptors;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zendetor.status.video.maker.R;
import com.zendetor.status.video.maker.activities.MainActivity;
import com.zendetor.status.video.maker.activities.VideoPlayerActivity;
import com.zendetor.status.video.maker.models.VideoItem;
import com.zendetor.status.video.maker.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class MainActivityVideoAdaptor extends RecyclerView.Adapter<MainActivityVideoAdaptor.MyViewHolder> {
    /**
     * Must be a MainActivity: showInterstital casts it to MainActivity and the holder constructor
     * to Activity.
     */
    public Context context;
    public ArrayList<VideoItem> arrayList;

    public MainActivityVideoAdaptor(Context context, ArrayList<VideoItem> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Throws ClassCastException if context is not a MainActivity.
     */
    public void showInterstital() {
        ((MainActivity) context).showInterstitial();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") int position) {
        final VideoItem videoItem = arrayList.get(position);

        // A file Uri suffices here because Glide reads the file inside this app.
        Uri uri = Uri.fromFile(new File(videoItem.getPath()));
        Glide.with(context)
                .load(uri)
                .thumbnail(0.1f)
                .into(holder.iv_video);

        holder.tv_title.setText(videoItem.getTitle());
        holder.tv_date.setText(videoItem.getDate());
        holder.tv_time.setText(videoItem.getTime());

        holder.cv_cl_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The player receives only the path, under the "VideoPath" key, which
                // VideoPlayerActivity must read.
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                intent.putExtra("VideoPath", videoItem.getPath());
                context.startActivity(intent);
                // The player activity is started before the interstitial is requested.
                showInterstital();
            }
        });
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_video_grid, parent, false);
        return new MyViewHolder(v);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_video;
        public TextView tv_title, tv_date, tv_time;
        public CardView cv_cl_1;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_video = itemView.findViewById(R.id.iv_video);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_time = itemView.findViewById(R.id.tv_time);
            cv_cl_1 = itemView.findViewById(R.id.cv_cl_1);

            // Two cards per row: half the screen width minus a margin.
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Example: a 1080-pixel-wide screen gives width 540, and the card height becomes 540
            // minus 15dp converted to pixels by AppUtils.dp.
            int width = metrics.widthPixels / 2;
            cv_cl_1.getLayoutParams().height = width - AppUtils.dp(15);
        }
    }
}
