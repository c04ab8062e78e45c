/*
 * Fetches a list of music tracks as JSON, shows them in a vertical list under a banner ad, and
 * plays a chosen track through one shared MediaPlayer. onCreateView finds the views, then loads
 * the banner, builds the progress dialog, starts the fetch and attaches the listeners. The player
 * and dialog are handed to every adapter the fragment builds, and the player's prepared and error
 * listeners close that dialog. A failed fetch swaps the spinner for a retry button that runs the
 * fetch again. filldata(String) rebuilds the adapter from the loaded list filtered by title, and
 * pause and resume stop and restart playback.
 */
package com.zendetor.status.video.maker.fragments;

import admost.sdk.AdMostView;
import admost.sdk.listener.AdMostViewListener;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zendetor.status.video.maker.R;
import com.zendetor.status.video.maker.adaptors.SelectMusicOnlineAdaptor;

import com.zendetor.status.video.maker.models.MusicItem;
import com.zendetor.status.video.maker.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicOnlineFragment extends Fragment {
    public ArrayList<MusicItem> songListDataModels;
    public MusicItem songListDataModel;
    public SelectMusicOnlineAdaptor selectMusicOnlineAdaptor;
    /**
     * Created with the fragment and shared by every adapter instance; it is released in onDestroy.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();
    public RecyclerView rv_onlinemusiclist;
    public String TAG = MusicOnlineFragment.class.getSimpleName() + "--> ";
    /**
     * Built by loadDialog before filldata and listner run, so the adapters and the player
     * listeners get a non-null dialog.
     */
    public Dialog mDialog;
    public View rootView;
    public ProgressBar progress_music_online;
    public Button button_retry_online;

    public MusicOnlineFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_music_online, container, false);

        rv_onlinemusiclist = rootView.findViewById(R.id.rv_onlinemusiclist);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        rv_onlinemusiclist.setLayoutManager(layoutManager);

        progress_music_online = rootView.findViewById(R.id.progress_music_online);
        button_retry_online = rootView.findViewById(R.id.button_retry_online);

        // loadDialog must come before filldata because each adapter is built with mDialog; the
        // views are looked up first because the callbacks below use them.
        loadBanner();
        loadDialog();
        filldata();
        listner();
        return rootView;
    }

    private void filldata() {
        // The worker thread only builds and enqueues the request. Volley then delivers the
        // response and error callbacks; the queue stops, with its threads, once the request is done.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String url = "http://api.example/api/v1/music";
                // prepare the Request
                RequestQueue queue = Volley.newRequestQueue(getActivity());
                queue.addRequestFinishedListener(request -> queue.stop());
                JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // A fresh list for each response means a retried fetch
                                    // replaces the earlier results instead of appending to them.
                                    songListDataModels = new ArrayList<>();
                                    // the "data" field holds an encoded JSON array
                                    String mydata = AppUtils.decodeResponse(response.getString("data"));
                                    JSONArray array = new JSONArray(mydata);

                                    // Every element must carry musictitle, musicurl and duration
                                    // as strings; a missing key makes getString throw, which lands
                                    // in the catch and shows the retry button. Since the adapter
                                    // is only set after the loop, a partly parsed array is never
                                    // shown.
                                    for (int i = 0; i < array.length(); i++) {
                                        songListDataModel = new MusicItem();

                                        songListDataModel.setMusicTitle(array.getJSONObject(i).getString("musictitle"));
                                        songListDataModel.setMusicUrl(array.getJSONObject(i).getString("musicurl"));
                                        songListDataModel.setDuration(array.getJSONObject(i).getString("duration"));
                                        songListDataModels.add(songListDataModel);
                                    }
                                    // The adapter is replaced rather than updated, and the spinner
                                    // is hidden only after the whole array has parsed.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            selectMusicOnlineAdaptor = new SelectMusicOnlineAdaptor(getActivity(), songListDataModels, mediaPlayer, mDialog);
                                            rv_onlinemusiclist.setAdapter(selectMusicOnlineAdaptor);
                                            progress_music_online.setVisibility(View.INVISIBLE);
                                        }
                                    });

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    retry();
                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network and HTTP failures take the same path as a parse failure:
                                // spinner hidden, retry button shown.
                                retry();
                            }
                        });
                queue.add(getRequest);
            }
        }).start();

    }

    private void listner() {

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts only once preparation has finished; the dialog is then closed
                // and the list redrawn against the player's new state.
                mp.start();
                mDialog.cancel();
                selectMusicOnlineAdaptor.notifyDataSetChanged();
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // A track that fails while preparing closes the dialog too, and says so.
                mDialog.cancel();
                Toast.makeText(getActivity(), "Fail to load music.", Toast.LENGTH_SHORT).show();
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // a completion listener.
                return true;
            }
        });

        button_retry_online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the button stops a second tap from starting a parallel fetch while this
                // one runs; the spinner shown here is hidden again by the response or by retry.
                button_retry_online.setVisibility(View.INVISIBLE);
                progress_music_online.setVisibility(View.VISIBLE);
                filldata();
            }
        });

    }

    private void loadBanner() {
        AdMostView adMostView = new AdMostView(getActivity(), "YOUR_ADMOST_BANNER_ZONE_ID", new AdMostViewListener() {
            @Override
            public void onReady(String s, int i, View view) {
                // The ad replaces whatever the container held. It is first detached from any
                // previous parent, because a View can have only one parent and addView would
                // otherwise throw.
                LinearLayout layout = rootView.findViewById(R.id.linear_ad_view);
                layout.removeAllViews();
                if (view.getParent() != null && view.getParent() instanceof ViewGroup)
                    ((ViewGroup) view.getParent()).removeAllViews();

                layout.addView(view);
            }

            @Override
            public void onFail(int i) {
            }

            @Override
            public void onClick(String s) {
            }
        }, null);
        adMostView.load();
    }

    private void loadDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        mBuilder.setView(R.layout.dialog_progress);
        // Not cancelable, so the user cannot dismiss it by tapping outside or pressing back; the
        // player listeners close it once preparation succeeds or fails.
        mBuilder.setCancelable(false);
        mDialog = mBuilder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the player's native resources when the fragment is destroyed.
        if (mediaPlayer != null)
            mediaPlayer.release();
    }

    /**
     * Records across onPause and onResume whether a track was playing. Resume then restarts only
     * playback that pause interrupted, and leaves a track the user had already paused alone.
     */
    public Boolean playingFlag = false;

    @Override
    public void onPause() {
        super.onPause();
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

    /**
     * Filters the loaded list by a case-insensitive substring match on the title. For example, the
     * query "Rain" matches "Summer rain" because both sides are lower-cased. Each match is copied
     * into a new item with its duration, title and path. If the fetch has not filled the list yet,
     * the result is an empty adapter.
     */
    public void filldata(String s) {
        if (s != "") {
            ArrayList<MusicItem> filterdata = new ArrayList<>();
            if (songListDataModels != null) {
                for (int i = 0; i < songListDataModels.size(); i++) {
                    if (songListDataModels.get(i).title.toLowerCase().contains(s.toLowerCase())) {
                        MusicItem item = new MusicItem();
                        item.duration = songListDataModels.get(i).duration;
                        item.title = songListDataModels.get(i).title;
                        item.path = songListDataModels.get(i).path;
                        filterdata.add(item);
                    }


                }
            }
            // Each call builds a new adapter instead of updating the old one, and passes it the
            // same player and dialog, so playback is shared across filtered views.
            selectMusicOnlineAdaptor = new SelectMusicOnlineAdaptor(getActivity(), filterdata, mediaPlayer, mDialog);
            rv_onlinemusiclist.setAdapter(selectMusicOnlineAdaptor);
            rv_onlinemusiclist.refreshDrawableState();
        } else {
            // This branch rebuilds the adapter from the full loaded list.
            selectMusicOnlineAdaptor = new SelectMusicOnlineAdaptor(getActivity(), songListDataModels, mediaPlayer, mDialog);
            rv_onlinemusiclist.setAdapter(selectMusicOnlineAdaptor);
            rv_onlinemusiclist.refreshDrawableState();
        }
    }

    /**
     * Checks for a detached fragment, since a callback can arrive after the activity is gone. The
     * swap from spinner to retry button is posted to the UI thread because it touches views.
     */
    private void retry() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress_music_online.setVisibility(View.INVISIBLE);
                    button_retry_online.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
