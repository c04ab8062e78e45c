/*
 * Lists audio files from the device's MediaStore in a vertical list, with a banner ad above, and
 * shares one MediaPlayer with the list adapter for previews. onCreateView queries the media store
 * through filldata(), keeping only display names containing ".mp3" or ".wav", and stores them in
 * songListDataModels. filldata(String) rebuilds the adapter from that stored list for a search
 * term, so it relies on the first load having run. onPause and onResume pause the shared player
 * and resume it only if it was playing, and onDestroy releases it.
 */
package com.zendetor.status.video.maker.fragments;

import admost.sdk.AdMostView;
import admost.sdk.listener.AdMostViewListener;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendetor.status.video.maker.R;
import com.zendetor.status.video.maker.adaptors.SelectmusicAdaptor;
import com.zendetor.status.video.maker.models.MusicItem;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MusicOfflineFragment  extends Fragment {
    public SelectmusicAdaptor selectmusicAdaptor;
    public RecyclerView rv_offlinemusiclist;
    public ArrayList<MusicItem> songListDataModels;
    public MusicItem songListDataModel;
    public View rootView;
    /**
     * Created once with the fragment and handed to every adapter instance, so playback control
     * stays with this single player across searches.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();
    public String TAG = MusicOfflineFragment.class.getSimpleName() + "--> ";
    public Boolean playingFlag = false;

    public MusicOfflineFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_music_offline, container, false);
        rv_offlinemusiclist = rootView.findViewById(R.id.rv_offlinemusiclist);
        rv_offlinemusiclist.setLayoutManager(new LinearLayoutManager(getActivity(),RecyclerView.VERTICAL,false));
        loadBanner();
        filldata();
        return rootView;
    }

    private void filldata() {
        try {
            songListDataModels = new ArrayList<>();
            Uri Mediauri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // A null projection returns all columns; rows come sorted by DISPLAY_NAME, which sets
            // the list order.
            Cursor Music_c = getActivity().getContentResolver().query(Mediauri, null, null, null, MediaStore.Audio.Media.DISPLAY_NAME);
            if (Music_c != null && Music_c.moveToFirst()) {
                do {
                    // The match is a case-sensitive substring test. "song.MP3" is skipped, while
                    // "a.mp3.bak" is kept. A row without a name is skipped.
                    String name = Music_c.getString(Music_c.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                    if (name != null && (name.contains(".mp3") || name.contains(".wav"))) {
                        songListDataModel = new MusicItem();
                        songListDataModel.setName(Music_c.getString(Music_c.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
                        songListDataModel.setPath(Music_c.getString(Music_c.getColumnIndex(MediaStore.Audio.Media.DATA)));
                        // DURATION is read as a string in milliseconds and turned into hh:mm:ss by
                        // getDurationFormate.
                        songListDataModel.setDuration(getDurationFormate(Music_c.getString(Music_c.getColumnIndex(MediaStore.Audio.Media.DURATION))));
                        songListDataModels.add(songListDataModel);
                    }
                } while (Music_c.moveToNext());

            }
            Music_c.close();

            selectmusicAdaptor = new SelectmusicAdaptor(getActivity(), songListDataModels,mediaPlayer);
            rv_offlinemusiclist.setAdapter(selectmusicAdaptor);
            rv_offlinemusiclist.refreshDrawableState();
        } catch (Exception e) {
            // Any failure while querying or building the list shows this toast and leaves the list
            // without an adapter.
            Toast.makeText(getActivity(), "Fail to load music.", Toast.LENGTH_SHORT).show();
        }
    }

    private String getDurationFormate(String duration) {
        String format = "";
        try {
            // Each field is the remainder after the larger unit: 3725000 ms gives 1 hour, 62 - 60
            // = 2 minutes and 3725 - 3720 = 5 seconds, so "01:02:05". A null or non-numeric
            // duration throws, and the method returns "".
            format = String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(Long.parseLong(duration)),
                    TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(duration)) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(Long.parseLong(duration))),
                    TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(duration)) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(duration))));
        } catch (Exception e) {
        }
        return format;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    public void filldata(String s) {
        if (s != "") {
            ArrayList<MusicItem> songListDataModels_tmp = new ArrayList<>();
            for (int i = 0; i < songListDataModels.size(); i++) {
                // Matching is a case-insensitive substring test on title, so "rock" matches "Hard
                // Rock.mp3". Hits are copied into new MusicItem objects with the same duration,
                // title and path.
                if (songListDataModels.get(i).title.toLowerCase().contains(s.toLowerCase())) {
                    MusicItem songListDataModel = new MusicItem();
                    songListDataModel.duration = songListDataModels.get(i).duration;
                    songListDataModel.title = songListDataModels.get(i).title;
                    songListDataModel.path = songListDataModels.get(i).path;
                    songListDataModels_tmp.add(songListDataModel);
                }
            }
            selectmusicAdaptor = new SelectmusicAdaptor(getActivity(), songListDataModels_tmp,mediaPlayer);
            rv_offlinemusiclist.setAdapter(selectmusicAdaptor);
            rv_offlinemusiclist.refreshDrawableState();

        } else {
            // This branch restores the adapter over the full list loaded by filldata().
            selectmusicAdaptor = new SelectmusicAdaptor(getActivity(), songListDataModels,mediaPlayer);
            rv_offlinemusiclist.setAdapter(selectmusicAdaptor);
            rv_offlinemusiclist.refreshDrawableState();
        }
    }

    private void loadBanner() {
        new AdMostView(getActivity(), "YOUR_ADMOST_ZONE_ID", new AdMostViewListener() {
            @Override
            public void onReady(String network, int type, View adView) {
                LinearLayout linearLayout = rootView.findViewById(R.id.linearLayout);
                linearLayout.removeAllViews();
                // A View can have only one parent, so the ad view is detached from any earlier
                // container before addView; otherwise addView throws IllegalStateException.
                if (adView.getParent() != null && adView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) adView.getParent()).removeAllViews();
                }
                linearLayout.addView(adView);
            }

            @Override
            public void onClick(String network) {
            }

            @Override
            public void onFail(int error) {
            }
        }, null).load();
    }


    @Override
    public void onPause() {
        super.onPause();
        // playingFlag records whether playback was active at pause time, so that onResume restarts
        // only a preview the user had running.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playingFlag = true;
        } else {
            playingFlag = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playingFlag) {
            mediaPlayer.start();
        }
    }
}
