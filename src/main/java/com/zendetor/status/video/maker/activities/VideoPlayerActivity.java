/*
 * Plays a video file whose path comes from the launching intent, sizes the player to the video's
 * shape, and offers share buttons and ads. onCreate inflates the layout, requests a banner, colors
 * the status bar, binds views, wires listeners, then starts playback, and the listeners and
 * playback rely on the fields bound by findViewById. The path read in playvideo is kept in
 * videoPath and reused by every share action. play and pause share a Handler with iconrunnable,
 * which hides the overlay icons one second after playback resumes, while pausing cancels that
 * pending hide. Back and home both call showInterstitial before leaving.
 */
package com.zendetor.status.video.maker.activities;

import admost.sdk.AdMostView;
import admost.sdk.listener.AdMostViewListener;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.ironsource.mediationsdk.IronSource;
import com.zendetor.status.video.maker.R;

import java.io.File;

public class VideoPlayerActivity extends AppCompatActivity {

    public VideoView vv_player;
    public ImageView iv_back,iv_play,iv_pause;
    public ConstraintLayout cl_share, cl_home;
    public CardView cv_rw_1,cv_share_1,cv_share_2,cv_share_3,cv_share_4,
            cv_share_5,cv_share_6,cv_share_7,cv_share_8;
    public String videoPath;
    public TextView tv_title,tv_size;
    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper; play schedules iconrunnable on it and pause cancels it.
     */
    public Handler handler = new Handler();
    public CardView cv_button_play_pause;
    public String TAG = VideoPlayerActivity.class.getSimpleName()+"-->";


    /**
     * Hides all three overlay views together; play posts it with a 1000 ms delay and pause removes
     * it, so a paused video keeps its play icon visible.
     */
    public Runnable iconrunnable = new Runnable() {
        @Override
        public void run() {
            iv_play.setVisibility(View.INVISIBLE);
            iv_pause.setVisibility(View.INVISIBLE);
            cv_button_play_pause.setVisibility(View.INVISIBLE);

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_player);

        // The banner callback looks up its own container, so it does not need findViewById to have
        // run; it does need the layout inflated by setContentView above.
        loadBanner();
        setStatusBarColor();
        findViewById();

        // Listeners and playvideo read the view fields, so both must run after findViewById.
        setOnClickListener();
        playvideo();
    }


    private void findViewById() {
        vv_player = findViewById(R.id.vv_player);


        iv_back = findViewById(R.id.iv_back);
        iv_play = findViewById(R.id.iv_play);
        iv_pause = findViewById(R.id.iv_pause);
        cl_share = findViewById(R.id.cl_share);
        cl_home = findViewById(R.id.cl_home);

        tv_title = findViewById(R.id.tv_title);
        tv_size = findViewById(R.id.tv_size);

        cv_share_1 = findViewById(R.id.cv_share_1);
        cv_share_2 = findViewById(R.id.cv_share_2);
        cv_share_3 = findViewById(R.id.cv_share_3);
        cv_share_4 = findViewById(R.id.cv_share_4);
        cv_share_5 = findViewById(R.id.cv_share_5);
        cv_share_6 = findViewById(R.id.cv_share_6);
        cv_share_7 = findViewById(R.id.cv_share_7);
        cv_share_8 = findViewById(R.id.cv_share_8);
        cv_button_play_pause = findViewById(R.id.cv_button_play_pause);

        cv_rw_1 = findViewById(R.id.cv_rw_1);


    }

    private void setOnClickListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        cl_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showInterstitial either shows a ready ad or only starts loading one; navigation
                // to MainActivity continues in both cases.
                showInterstitial();
                Intent i = new Intent(VideoPlayerActivity.this, MainActivity.class);
                // CLEAR_TASK together with NEW_TASK discards the current task's activities, this
                // one included, and starts MainActivity as the new root, so Back from there does
                // not return here.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });


        cv_rw_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (vv_player!=null){
                    // Decides from the player's own playing state, not from which icon is visible.
                    if (vv_player.isPlaying()){
                        pause();
                    }else {
                        play();
                    }

                }
            }
        });

        vv_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // After playback ends the play icon shows and pause hides, and the next tap on
                // cv_rw_1 finds the player not playing and calls play.
                iv_play.setVisibility(View.VISIBLE);
                cv_button_play_pause.setVisibility(View.VISIBLE);
                iv_pause.setVisibility(View.INVISIBLE);
            }
        });
        cl_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");
                // A content Uri from the app's FileProvider, which the receiving app can open.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(VideoPlayerActivity.this, getPackageName() + ".fileprovider", new File(videoPath)));
                startActivity(Intent.createChooser(intent, "Share Video"));
            }
        });

        // Each of the eight share cards calls shareTo with a fixed package name, narrowing the
        // chooser to that one app.
        cv_share_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTo("com.instagram.android");
            }
        });
        cv_share_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTo("com.whatsapp");
            }
        });
        cv_share_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTo("com.facebook.katana");
            }
        });
        cv_share_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTo("com.twitter.android");
            }
        });
        cv_share_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTo("com.snapchat.android");
            }
        });
        cv_share_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTo("com.linkedin.android");
            }
        });
        cv_share_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTo("com.google.android.youtube");
            }
        });
        cv_share_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTo("com.skype.raider");
            }
        });

    }

    private void playvideo() {
        try {

            // The launching intent must carry the path under "VideoPath"; if it is absent, new
            // File(null) throws and the outer catch ends the method with nothing shown or played.
            videoPath = getIntent().getStringExtra("VideoPath");

            File videoFile = new File(videoPath);
            tv_title.setText(videoFile.getName());
            // Bytes to megabytes with one decimal: 5,242,880 bytes gives 5.0 MB; the default
            // locale decides the decimal separator.
            tv_size.setText(String.format("%.1f", videoFile.length() / 1024.0f / 1024.0f) + " MB");

            // Playback starts before the metadata read, so the video still plays when the sizing
            // below fails.
            vv_player.setVideoPath(videoPath);
            vv_player.requestFocus();
            vv_player.start();

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            int videoheight, videowidth;
            // Released also when the file or its size metadata cannot be read.
            try {
                retriever.setDataSource(videoPath);
                // extractMetadata returns null when a key is missing; parseInt then throws and the
                // outer catch skips every layout change.
                videoheight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                videowidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            } finally {
                retriever.release();
            }

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int height = displaymetrics.heightPixels;
            int width = displaymetrics.widthPixels;
            // Square videos take the full screen width and height.
            if (videowidth == videoheight) {
                LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(width, height);
                vv_player.setLayoutParams(param2);
            } else if (videowidth > videoheight) {
                int imageHeight = videoheight * width / videowidth;
                LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(width, imageHeight);
                vv_player.setLayoutParams(param2);
            } else if (videowidth < videoheight) {
                int imageHeight = videoheight * width / videowidth;
                LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(width - ((width * 40) / 100), imageHeight - ((imageHeight * 40) / 100));
                param2.setMargins((20 * width) / 100, 0, (20 * width) / 100, 0);
                vv_player.setLayoutParams(param2);
            }

        } catch (Exception ignored) {
        }

    }

    private void setStatusBarColor() {
        Window window = getWindow();
        // The status bar color only takes effect when the translucent flag is cleared and the
        // window draws system bar backgrounds, so both flags are set first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getColor(R.color.background_primary_color));
    }

    @Override
    public void onBackPressed() {

        // super is not called; finish closes the activity right after the ad request.
        showInterstitial();
        finish();

    }

    /**
     * Builds a video send intent for one target package, carrying the file as a FileProvider
     * content Uri with read permission granted, plus a subject and promotional text. Any
     * exception, for example getUriForFile rejecting a path outside the provider's configured
     * roots, is printed and the tap does nothing.
     */
    private void shareTo(String application) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(videoPath)));
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Video Maker");
            String text = "\n'Create awesome video like this, \n\nhttps://play.google.com/store/apps/details?id=" + getPackageName() + "\n\n";
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            // setPackage narrows the intent to the given app, so only that app can receive it.
            shareIntent.setPackage(application);
            startActivity(Intent.createChooser(shareIntent, "Share Video Via"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pause() {
        vv_player.pause();
        iv_play.setVisibility(View.VISIBLE);
        iv_pause.setVisibility(View.INVISIBLE);
        cv_button_play_pause.setVisibility(View.VISIBLE);
        // Cancels any hide posted by play, so the play icon stays visible while paused.
        handler.removeCallbacks(iconrunnable);

    }

    private void play(){
        vv_player.start();
        iv_play.setVisibility(View.INVISIBLE);
        iv_pause.setVisibility(View.VISIBLE);
        cv_button_play_pause.setVisibility(View.VISIBLE);
        // Removing first keeps at most one hide pending when play is tapped repeatedly, so the
        // icons vanish 1000 ms after the last tap.
        handler.removeCallbacks(iconrunnable);
        handler.postDelayed(iconrunnable,1000);

    }


    private void loadBanner() {
        AdMostView view = new AdMostView(VideoPlayerActivity.this, "YOUR_ADMOST_BANNER_ZONE_ID", new AdMostViewListener() {
            @Override
            public void onReady(String networkName, int banerType, View v) {
                LinearLayout admost_banner_view = findViewById(R.id.admost_banner_view);
                // Drops any earlier banner so only the newest one stays in the container.
                admost_banner_view.removeAllViews();
                // A View may have only one parent and addView throws IllegalStateException
                // otherwise, so any previous parent is emptied first.
                if (v.getParent() != null && v.getParent() instanceof ViewGroup)
                    ((ViewGroup) v.getParent()).removeAllViews();
                admost_banner_view.addView(v);
            }

            @Override
            public void onFail(int reason) {
            }

            @Override
            public void onClick(String network) {
            }
        }, null);
        view.load();
    }

    public void showInterstitial() {
        // When no ad is ready this call only requests a load and shows nothing; a later call may
        // then find one ready.
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        } else {
            IronSource.loadInterstitial();
        }
    }
}
