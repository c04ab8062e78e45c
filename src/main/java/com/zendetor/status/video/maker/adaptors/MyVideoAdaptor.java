/*
 * Lists the user's videos with a thumbnail, title, size and time, and gives each row three
 * actions. Play opens VideoPlayerActivity with the path in the "VideoPath" extra and then asks
 * MyVideoActivity for an interstitial. Delete hands the adapter, item and bound position to
 * DeleteClickListener, whose dialog leads to ConfirmDeleteClickListener removing the file and the
 * row. Share sends the file through a chooser. The context and list are public because those
 * delete listeners use the context and edit arrayList directly.
 */
package com.zendetor.status.video.maker.adaptors;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zendetor.status.video.maker.R;
import com.zendetor.status.video.maker.activities.MyVideoActivity;
import com.zendetor.status.video.maker.activities.VideoPlayerActivity;
import com.zendetor.status.video.maker.models.VideoItem;

import java.io.File;
import java.util.ArrayList;

public class MyVideoAdaptor extends RecyclerView.Adapter<MyVideoAdaptor.MyViewHolder> {
    /**
     * Must be a MyVideoActivity for showInterstital, and is also used for the delete dialog and
     * the FileProvider lookup.
     */
    public Context context;
    /**
     * Shared with ConfirmDeleteClickListener, which removes entries by index after a file is
     * deleted.
     */
    public ArrayList<VideoItem> arrayList;

    public MyVideoAdaptor(Context context, ArrayList<VideoItem> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Throws ClassCastException if context is not a MyVideoActivity.
     */
    public void showInterstital() {
        ((MyVideoActivity) context).showInterstitial();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") int position) {
        final VideoItem videoItem = arrayList.get(position);

        Glide.with(context)
                .load(Uri.fromFile(new File(videoItem.getPath())))
                .thumbnail(0.1f)
                .into(holder.iv_myvideo);

        holder.tv_title.setText(videoItem.getTitle());
        holder.tv_size.setText(videoItem.getSize());
        holder.tv_time.setText(videoItem.getTime());

        holder.cl_play_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                intent.putExtra("VideoPath", videoItem.getPath());
                context.startActivity(intent);
                showInterstital();
            }
        });
        // A new listener per bind captures the current position; ConfirmDeleteClickListener later
        // removes that index, then notifies the removal and a change for the items from that index
        // on.
        holder.iv_delete.setOnClickListener(new DeleteClickListener(this, videoItem, position));
        holder.iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception, such as the IllegalArgumentException getUriForFile throws for a
                // file outside the provider's configured paths, ends in a toast instead of a
                // crash.
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    // The generic video MIME type lets any app that accepts videos appear in the
                    // chooser.
                    i.setType("video/*");
                    i.putExtra(Intent.EXTRA_SUBJECT, videoItem.getTitle());
                    i.putExtra(Intent.EXTRA_TEXT, videoItem.getTitle());
                    // The stream extra is a content Uri from the app's FileProvider, which the
                    // receiving app can open; a file Uri as the thumbnail uses may not leave the app.
                    i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(videoItem.getPath())));
                    context.startActivity(Intent.createChooser(i, "Share Video"));
                } catch (Exception e) {
                    Toast.makeText(context, "Error occurred. Try again later.", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each row inflates item_my_video; the holder resolves its view ids once.
        View v = LayoutInflater.from(context).inflate(R.layout.item_my_video, parent, false);
        return new MyViewHolder(v);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_myvideo, iv_delete, iv_share;
        public TextView tv_time, tv_title, tv_size;
        public ConstraintLayout cl_play_button;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_myvideo = itemView.findViewById(R.id.iv_myvideo);
            iv_delete = itemView.findViewById(R.id.iv_delete);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_size = itemView.findViewById(R.id.tv_size);
            iv_share = itemView.findViewById(R.id.iv_share);
            cl_play_button = itemView.findViewById(R.id.cl_play_button);
        }
    }

}
