package com.zendetor.status.video.maker.adaptors;

import android.annotation.SuppressLint;
import android.app.Activity;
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

/**
 * Lists music tracks. Tapping a row picks that track and closes the activity. Tapping its play
 * button previews the track through the MediaPlayer passed in, which all rows share.
 */
public class SelectmusicAdaptor extends RecyclerView.Adapter<SelectmusicAdaptor.MyViewHolder> {
    public Context context;
    public ArrayList<MusicItem> arrayList;
    public MediaPlayer mediaPlayer;

    public Boolean pausflag=false;
    /**
     * -1 means no row has been previewed yet. It only becomes a real position after a preview has
     * started.
     */
    public int lastposion=-1;

    public SelectmusicAdaptor(Context context, ArrayList<MusicItem> arrayList, MediaPlayer mediaPlayer) {
        this.context = context;
        this.arrayList = arrayList;
        this.mediaPlayer= mediaPlayer;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // this method is use to inflate the layout file
        // which we have created for our recycler view.
        View v = LayoutInflater.from(context).inflate(R.layout.layout_selectmusic, parent, false);
        return new SelectmusicAdaptor.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final MusicItem item = arrayList.get(position);
        holder.title.setText(item.getTitle());
        holder.time.setText(item.getTime());

        // Recycled rows must be reset every time. Only the last previewed row, and only while the
        // player is playing, shows the pause icon and the selected background.
        if (lastposion!=position){
            holder.play_button.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_playbutton));
            holder.cl_selectmusic.setBackground(ContextCompat.getDrawable(context,R.drawable.select_unselectitem));
        }else if (!mediaPlayer.isPlaying()) {
            holder.play_button.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_playbutton));
            holder.cl_selectmusic.setBackground(ContextCompat.getDrawable(context,R.drawable.select_unselectitem));
        }else{
            holder.play_button.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_pausebutton));
            holder.cl_selectmusic.setBackground(ContextCompat.getDrawable(context,R.drawable.select_selectitem));
        }
        holder.cl_selectmusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remember the chosen track and return it to the calling activity
                AppConstants.selectedMusicPath = item.getPath();

                // Stop and reset the preview so it does not keep playing after the activity
                // finishes.
                stopPlaying(mediaPlayer);
                ((SelectMusicActivity)context).setResult(Activity.RESULT_OK);
                ((SelectMusicActivity)context).finish();
            }
        });
        holder.play_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playpause(item.getPath(),position);
            }
        });

    }
    private void stopPlaying(MediaPlayer mediaPlayer) {

        if (mediaPlayer != null) {

            mediaPlayer.stop();
            // reset puts the player back into its idle state, which setDataSource needs before a
            // new track can be loaded.
            mediaPlayer.reset();
            // Nothing is paused any more, so a later tap loads the track again.
            pausflag = false;
        }
    }

    /** Returns false when the copy failed; dst may then be missing or partly written. */
    public static boolean copy(String src, String dst) {

        File source = new File(src);
        File destination = new File(dst);

        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(destination)) {

            // Buffer size 1K
            byte[] buf = new byte[1024];

            int bytesRead;
            // read returns -1 at end of file, so the loop ends there. Each pass writes only the
            // bytes actually read into the 1 KB buffer.
            while ((bytesRead = in.read(buf)) > 0) {
                out.write(buf, 0, bytesRead);
            }
            return true;

        } catch (IOException e) {
            // Errors are printed and the caller gets false; the destination may already be
            // created or partly written.
            e.printStackTrace();
            return false;
        }

    }


    @Override
    public int getItemCount() {
        // this method is used for
        // getting the size of the array list.
        return arrayList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView time;
        public ImageView play_button;
        public TextView title;
        public ConstraintLayout cl_selectmusic;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);


            title = itemView.findViewById(R.id.title);
            time = itemView.findViewById(R.id.time);

            cl_selectmusic = itemView.findViewById(R.id.cl_selectmusic);
            play_button = itemView.findViewById(R.id.play_button);
        }



    }

    /**
     * A different row loads and starts its own track. The same row, when not playing, either
     * resumes or reloads. The same row, while playing, pauses.
     */
    public void playpause(String path,int position){


        try {

            if (lastposion!=position){

                stopPlaying(mediaPlayer);
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                mediaPlayer.start();
                // This is set only after start succeeds, so a track that fails to load leaves the
                // previous position in place.
                lastposion=position;
            }else if (!mediaPlayer.isPlaying()){
                // Once a pause has set this flag, start resumes from the paused point instead of
                // reloading the file. stopPlaying clears it.
                if (pausflag){
                    mediaPlayer.start();
                }else{
                    stopPlaying(mediaPlayer);
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                }

            }else{
                mediaPlayer.pause();
                pausflag=true;
            }
        } catch (Exception e) {
            // The track could not be loaded (missing, unreadable or unsupported file).
            Toast.makeText(context, "Fail to load music.", Toast.LENGTH_SHORT).show();
        }

       // Rebind every row so icons and backgrounds match the new state. This also runs after a
       // failed load.
       notifyDataSetChanged();


    }
}
