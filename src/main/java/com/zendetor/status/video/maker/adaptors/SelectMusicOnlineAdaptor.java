/*
 * Lists music items for preview and picking, sharing one MediaPlayer and one loading dialog passed
 * in by the caller. The play icon calls playpause, which compares the tapped position with
 * lastposion and checks pausflag to load a new track with prepareAsync, resume or pause, then
 * rebinds every row so only the row at lastposion shows the pause icon and selected background
 * while the player runs. Tapping the row itself stores its path in AppConstants.selectedMusicPath,
 * stops the player and finishes SelectMusicActivity with RESULT_OK. The static copy helper uses no
 * adapter state.
 */
package com.zendetor.status.video.maker.adaptors;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zendetor.status.video.maker.R;
import com.zendetor.status.video.maker.activities.SelectMusicActivity;
import com.zendetor.status.video.maker.models.MusicItem;
import com.zendetor.status.video.maker.utils.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class SelectMusicOnlineAdaptor extends RecyclerView.Adapter<SelectMusicOnlineAdaptor.MyViewHolder> {

    /**
     * Must be a SelectMusicActivity, since a row click casts it to set the result and finish.
     */
    public Context context = null;
    public ArrayList<MusicItem> arrayList = null;
    /**
     * Owned by the caller; this adapter sets its source, starts, pauses, stops and resets it, but
     * never releases it.
     */
    public MediaPlayer mediaPlayer = null;
    /**
     * Its layout must contain a tv_title view, which playpause fills with a loading message.
     */
    public Dialog dialog;
    /**
     * Becomes true on pause, which lets a tap on the same row resume instead of reloading. Stopping
     * the player sets it back to false.
     */
    public Boolean pausflag = false;
    /**
     * Position whose track was last loaded, -1 until the first play tap; stopPlaying does not
     * clear it.
     */
    public int lastposion = -1;

    public SelectMusicOnlineAdaptor(Context context, ArrayList<MusicItem> arrayList, MediaPlayer mediaPlayer, Dialog dialog) {
        this.context = context;
        this.arrayList = arrayList;
        this.mediaPlayer = mediaPlayer;
        this.dialog = dialog;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SelectMusicOnlineAdaptor.MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        final MusicItem musicItem = arrayList.get(position);

        holder.title.setText(musicItem.getTitle());
        holder.time.setText(musicItem.getTime());


        // Only the row at lastposion can show the pause icon and selected background, and only
        // while the player is playing; every other row is reset, which matters because holders are
        // recycled.
        if (lastposion != position) {
            holder.play_button.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_playbutton));
            holder.cl_selectmusic.setBackground(ContextCompat.getDrawable(context, R.drawable.select_unselectitem));
        } else {
            if (!mediaPlayer.isPlaying()) {
                holder.play_button.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_playbutton));
                holder.cl_selectmusic.setBackground(ContextCompat.getDrawable(context, R.drawable.select_unselectitem));
            } else {
                holder.play_button.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pausebutton));
                holder.cl_selectmusic.setBackground(ContextCompat.getDrawable(context, R.drawable.select_selectitem));
            }
        }

        holder.cl_selectmusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The player is stopped before finishing, so the preview does not keep playing
                // after the activity closes.
                AppConstants.selectedMusicPath = musicItem.getPath();
                stopPlaying(mediaPlayer);
                ((SelectMusicActivity) context).setResult(Activity.RESULT_OK);
                ((SelectMusicActivity) context).finish();
            }
        });
        holder.play_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playpause(musicItem.getPath(), position);
            }
        });
    }

    /**
     * Example: a tap on row 2 loads it and sets lastposion to 2; another tap while it plays pauses
     * it; a third tap resumes it; a tap on row 5 then stops, resets and loads row 5.
     */
    public void playpause(String path, int position) {
        try {

            // A different row: show the loading dialog, reset the player and load the new path;
            // lastposion moves only if setDataSource and prepareAsync return without throwing.
            if (lastposion != position) {
                dialog.show();
                TextView tv_title = dialog.findViewById(R.id.tv_title);
                tv_title.setText("Loading Music....");

                stopPlaying(mediaPlayer);
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepareAsync();
                lastposion = position;
            } else {
                // The same row, not playing: resume after a pause, otherwise load the same track
                // again.
                if (!mediaPlayer.isPlaying()) {
                    if (pausflag) {
                        mediaPlayer.start();
                    } else {
                        dialog.show();
                        TextView tv_title = dialog.findViewById(R.id.tv_title);
                        tv_title.setText("Loading Music....");
                        stopPlaying(mediaPlayer);
                        mediaPlayer.setDataSource(path);
                        mediaPlayer.prepareAsync();
                    }
                } else {
                    // The same row while playing: pause and set the flag, so the next tap resumes
                    // rather than reloads.
                    mediaPlayer.pause();
                    pausflag = true;
                }
            }
        } catch (Exception e) {
            // A failed load closes the loading dialog, which only onPrepared would close, and says so.
            dialog.cancel();
            Toast.makeText(context, "Fail to load music.", Toast.LENGTH_SHORT).show();
        }
        // Runs even after a failed load, rebinding every row so the icons match lastposion and
        // the player state.
        notifyDataSetChanged();
    }

    /**
     * stop and reset return the player to the idle state, in which setDataSource may be called
     * again.
     */
    private void stopPlaying(MediaPlayer mPlayer) {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.reset();
            // Nothing is paused any more, so a later tap loads the track again.
            pausflag = false;
        }
    }

    @NonNull
    @Override
    public SelectMusicOnlineAdaptor.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_music_online, parent, false);
        return new SelectMusicOnlineAdaptor.MyViewHolder(v);
    }

    /**
     * Copies src over dst in 1024-byte chunks. An IOException is printed and false returned; dst
     * may then be partly written. Example: a 2500-byte file is read as 1024, 1024, then 452 bytes.
     */
    public static boolean copy(String src, String dst) {
        File source = new File(src);
        File destination = new File(dst);
        // try-with-resources closes the output before the input, also when the copy fails.
        try (InputStream in = new FileInputStream(source)) {
            try (OutputStream out = new FileOutputStream(destination)) {
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of file, which ends the loop; buf is reused, so only the
                // first len bytes of each read are written.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // View Holder Class to handle Recycler View.
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, time;
        public ImageView play_button;
        public ConstraintLayout cl_selectmusic;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.tv_title);
            time = itemView.findViewById(R.id.tv_time);
            cl_selectmusic = itemView.findViewById(R.id.cl_selectmusic);
            play_button = itemView.findViewById(R.id.play_button);

        }
    }

}
