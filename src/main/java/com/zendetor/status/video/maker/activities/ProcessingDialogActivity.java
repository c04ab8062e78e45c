/*
 * Shows a dialog-styled screen while a video is rendered from the shared AppConstants settings.
 * The screen builds a container at the exact output size with these layers: the filtered image, an
 * optional colour overlay, a frame, a Lottie effect, a bar visualizer and a watermark. It then
 * gives that container and a main-thread Handler to a VideoExporter. The frame and the effect load
 * asynchronously, and their callbacks raise two flags that WaitForMediaTask polls before it starts
 * the exporter. Handler messages carry progress, error and finish keys. Cancel, load failures and
 * error messages share one path that stops the work, deletes the partial output and closes the
 * screen, while a timer reloads a banner every 10 seconds.
 */
package com.zendetor.status.video.maker.activities;

import admost.sdk.AdMostView;
import admost.sdk.listener.AdMostViewListener;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.ironsource.mediationsdk.IronSource;
import com.zendetor.status.video.maker.R;
import com.zendetor.status.video.maker.view.BarVisualizer;
import com.zendetor.status.video.maker.view.Container;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zendetor.status.video.maker.filters.BitmapFilter;
import com.zendetor.status.video.maker.utils.AppConstants;
import app.video.encode.VideoExporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the click listener for the cancel button only; showError also calls onClick directly,
 * so every shutdown runs through the same code.
 */
public class ProcessingDialogActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These two flags gate the export. The load callbacks set them on the main thread, and
     * WaitForMediaTask polls them from a background thread, so they are volatile. The exporter
     * starts only once both are true.
     */
    public volatile boolean setframe = false;
    public volatile boolean seteffect = false;
    //Global Variables and Classes
    public String TAG = ProcessingDialogActivity.class.getSimpleName() + "-->";
    /**
     * Created on the main looper in setHandler, which must run before the VideoExporter
     * constructor because the handler is passed to it.
     */
    public Handler mhandler;
    // UI
    public View view_colorfilter;
    public Button btn_cancel;
    public BarVisualizer barVisualizer;
    public LottieAnimationView lav_progress, lav_effect;
    /**
     * Laid out off screen at the output size and handed to the exporter; every layer of the video
     * is a child of it.
     */
    public Container fl_video_view;
    public ImageView iv_main, iv_frame, iv_wm1, iv_wm2;
    public TextView tv_progrsstext;
    /**
     * Built in onCreate but started only by WaitForMediaTask; onClick checks isAlive to know
     * whether an export is running.
     */
    public VideoExporter videoMakingLoopThread;
    public WaitForMediaTask waitForMediaTask;
    public Timer adTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_processing_dialog);
        setFinishOnTouchOutside(false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The timer's first tick is posted to the UI thread, so the first banner load runs after
        // onCreate returns and adContainer exists.
        setTimer();
        findViewById();
        setOnClickListener();
        setHandler();
        // The watermark size is set before the container is laid out, so that the layout uses it.
        setwatermark();
        // EXACTLY specs force the container to the video's pixel size whatever the screen; for 720
        // by 1280 it is measured and laid out at 720x1280 from the origin.
        fl_video_view.measure(View.MeasureSpec.makeMeasureSpec(AppConstants.videoWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(AppConstants.videoHeight, View.MeasureSpec.EXACTLY));
        fl_video_view.layout(0, 0, AppConstants.videoWidth, AppConstants.videoHeight);
        setImage();
        setFrame();
        setEffect();
        setVisualizer();
        // Only constructed here; starting it is left to the wait task, so nothing is rendered
        // before the frame and the effect are ready.
        videoMakingLoopThread = new VideoExporter(ProcessingDialogActivity.this, fl_video_view, mhandler);
        waitForMediaTask = new WaitForMediaTask();
        waitForMediaTask.execute();
        serlottieprogess();
    }

    private void setFrame() {
        // An empty frame URL means no frame, so the flag is set at once and the wait loop is not
        // held up.
        if (!AppConstants.frameUrl.equals("")) {
            Glide.with(ProcessingDialogActivity.this)
                    .load(AppConstants.frameUrl)
                    .listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Without its frame the video cannot be made: the dialog closes as on cancel.
                    showError();
                    // Returning false lets Glide carry on with its own handling of the failure.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // The frame counts as ready only on a successful load.
                    setframe = true;
                    // Returning false lets Glide still put the drawable into iv_frame.
                    return false;
                }
            }).into(iv_frame);
        } else {
            setframe = true;
        }
    }

    private void setwatermark() {
        // Example: a 1080-pixel-wide source gets a 200x80 watermark and a 720-pixel-wide one gets
        // 100x40; only iv_wm1 is resized.
        if (AppConstants.sourceBitmap.getWidth() > 1000) {
            iv_wm1.getLayoutParams().width = 200;
            iv_wm1.getLayoutParams().height = 80;

        } else {
            iv_wm1.getLayoutParams().width = 100;
            iv_wm1.getLayoutParams().height = 40;
        }
    }

    /*
     * setting the lottieprogress
     * */
    private void serlottieprogess() {
        try {
            ArrayList<Integer> arrayList = new ArrayList();
            Random random = new Random();
            arrayList.add(R.raw.p1);
            arrayList.add(R.raw.p2);
            arrayList.add(R.raw.p3);
            arrayList.add(R.raw.p4);
            arrayList.add(R.raw.p5);
            // nextInt(5) gives 0 to 4, so each of the five raw animations is equally likely; for 3
            // the indicator plays p4, looped without end. Any exception is swallowed and leaves
            // the indicator without an animation.
            int rand = random.nextInt(arrayList.size());
            lav_progress.setAnimation(arrayList.get(rand));
            lav_progress.setRepeatCount(ValueAnimator.INFINITE);
            lav_progress.playAnimation();
        } catch (Exception e) {

        }
    }

    /*
     * setting the effect
     * */
    private void setEffect() {
        // An empty effect URL means no effect layer, and the flag is set at once.
        if (!AppConstants.effectUrl.equals("")) {
            // A failed load closes the dialog, like a frame that fails.
            lav_effect.setFailureListener(result -> showError());
            lav_effect.setAnimationFromUrl(AppConstants.effectUrl);
            lav_effect.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
                @Override
                public void onCompositionLoaded(LottieComposition composition) {
                    // The max frame is stored in AppConstants before the flag is raised, so it is
                    // already in place when the exporter starts.
                    AppConstants.maxFrame = lav_effect.getMaxFrame();
                    seteffect = true;
                }
            });
        } else {
            seteffect = true;
        }
    }

    /*
     * startThread waiting for frame and effect
     * */
    public class WaitForMediaTask extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... params) {
            // Polls every 40 ms with no timeout until both layers report ready, then starts the
            // exporter from this background thread. Cancel ends the polling.
            while (!isCancelled()) {
                if (setframe && seteffect) {
                    // The break means start runs at most once per task; if the task is cancelled
                    // first, the exporter is never started and isAlive stays false.
                    videoMakingLoopThread.start();
                    break;
                } else {
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        // cancel(true) interrupts the sleep; the exception is logged, and the loop
                        // then sees isCancelled and ends.
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
    }

    /**********************    Initialize the view    ***********************************************/
    private void findViewById() {
        // These lookups must run before the setters in onCreate use the fields.
        btn_cancel = findViewById(R.id.btn_cancel);
        fl_video_view = findViewById(R.id.fl_video_view);
        iv_main = findViewById(R.id.iv_main);
        iv_frame = findViewById(R.id.iv_frame);
        lav_effect = findViewById(R.id.lav_effect);
        tv_progrsstext = findViewById(R.id.tv_progrss_text);
        barVisualizer = findViewById(R.id.barVisualizer);
        view_colorfilter = findViewById(R.id.view_colorfilter);
        lav_progress = findViewById(R.id.lav_progress);
        iv_wm1 = findViewById(R.id.iv_wm1);
        iv_wm2 = findViewById(R.id.iv_wm2);

    }

    /*
     * Onclick Listener
     * */
    private void setOnClickListener() {
        btn_cancel.setOnClickListener(this);
    }

    /*
     * Set The HandlerMessages
     * */
    private void setHandler() {
        // Each message's bundle is checked for three independent keys in turn, so a single message
        // can update progress, report an error and finish.
        mhandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                String percent = msg.getData().getString("percent_key");
                if (percent != null) {
                    // Example: a percent value of "42" shows "42% Complete".
                    tv_progrsstext.setText(percent + "% Complete");
                }
                if (msg.getData().getString("error_key") != null) {
                    showError();
                }
                if (msg.getData().getString("finish_key") == "true") {
                    // On finish, this dialog and the static CreateVideoActivity.createVideo
                    // instance close, the video list opens, the output file is sent to the media
                    // scanner so other apps can list it, and an interstitial is shown or loaded.
                    finish();
                    CreateVideoActivity.createVideo.finish();
                    Intent intent_movie_list = new Intent(ProcessingDialogActivity.this, MyVideoActivity.class);
                    startActivity(intent_movie_list);
                    Intent intentvideoscan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intentvideoscan.setData(Uri.fromFile(new File(AppConstants.outputPath)));
                    sendBroadcast(intentvideoscan);
                    showInterstitial();
                }
            }
        };
    }

    /*
     * set the main image and apply the colorfilter if enabled
     * */
    private void setImage() {
        BitmapFilter bitmapFilter = new BitmapFilter(ProcessingDialogActivity.this);
        // The selected filter is applied to the shared source bitmap, and the result becomes the
        // main layer.
        Bitmap currentbitmap = bitmapFilter.apply(AppConstants.selectedFilter, 0, AppConstants.sourceBitmap);
        iv_main.setImageBitmap(currentbitmap);
        // The overlay gets its colour only when enabled; otherwise it keeps what the layout gives
        // it.
        if (AppConstants.colorFilterEnabled) {
            view_colorfilter.setBackgroundColor(AppConstants.colorFilterColor);
        }
    }

    /*
     * set visualizer With help of Base visualizer width,height,x,y
     * */
    private void setVisualizer() {
        if (AppConstants.visualizerEnabled) {
            // Editor values are scaled from the maxWidth by maxHeight space to the video size and
            // then truncated; example: videoWidth 720 and maxWidth 360 give ratioW 2, so width 150
            // becomes 300 and positionX 40 becomes 80.
            double ratioW = (double) AppConstants.videoWidth / AppConstants.maxWidth;
            double ratioH = (double) AppConstants.videoHeight / AppConstants.maxHeight;
            int visualizerWidth = (int) (AppConstants.width * ratioW);
            int visualizerHeight = (int) (AppConstants.height * ratioH);
            int visualizerX = (int) (AppConstants.positionX * ratioW);
            int visualizerY = (int) (AppConstants.positionY * ratioH);
            barVisualizer.setMaxHeight(AppConstants.barMaxHeight);
            barVisualizer.setFreqBand(AppConstants.totalBars);
            barVisualizer.setColor(AppConstants.color);
            barVisualizer.setStrockwidth(AppConstants.strokeWidth);
            barVisualizer.setRotation(AppConstants.rotation);
            barVisualizer.setRadious(AppConstants.radius);
            barVisualizer.setAngle(AppConstants.angle);
            barVisualizer.setRainbow(AppConstants.width, AppConstants.color);
            barVisualizer.measure(visualizerWidth, visualizerHeight);
            // The bars are placed directly at the scaled position, with right at x plus width and
            // bottom at y plus height.
            barVisualizer.layout(visualizerX, visualizerY, visualizerWidth + visualizerX, visualizerHeight + visualizerY);
        } else {
            // INVISIBLE hides the bars but keeps the view in the layout.
            barVisualizer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel stops a waiting export from starting and clears the static VideoExporter.running
        // flag to ask a live exporter to stop. It then deletes any partial output file and closes
        // the dialog.
        if (v == btn_cancel) {
            // cancel(true) also interrupts the polling sleep, so an export that is still waiting
            // is dropped at once.
            waitForMediaTask.cancel(true);
            if (videoMakingLoopThread.isAlive()) {
                VideoExporter.running = false;
            }
            File file = new File(AppConstants.outputPath);
            // The output path is removed whether the export wrote part of it or nothing, so no
            // partial video is left behind.
            if (file.exists()) {
                file.delete();
            }
            finish();
        }
    }

    /** Tells the user that the video was not made and closes the dialog as cancel does. */
    private void showError() {
        Toast.makeText(this, "Video could not be created, try again", Toast.LENGTH_SHORT).show();
        // Reached from the Glide, Lottie and handler callbacks on the main thread, and reuses the
        // cancel path.
        onClick(btn_cancel);
    }

    private void setTimer() {
        adTimer = new Timer();
        // Loads a banner immediately and then every 10 s; the Timer's thread hands each load to the
        // UI thread, which ad views need. The timer is cancelled in onDestroy.
        adTimer.scheduleAtFixedRate(adTimerTask, 0, 10 * 1000);
    }

    /**
     * A field initializer, so the task exists before setTimer schedules it in onCreate.
     */
    private TimerTask adTimerTask = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(() -> loadBanner());
        }
    };

    private void loadBanner() {
        // Every tick builds and loads a fresh banner view; only a successful load changes what is
        // on screen.
        AdMostView adMostBanner = new AdMostView
                (ProcessingDialogActivity.this, "YOUR_ADMOST_BANNER_ZONE_ID", new AdMostViewListener() {
                    @Override
                    public void onReady(String s, int i, View view) {
                        LinearLayout ly = ProcessingDialogActivity.this.findViewById(R.id.adContainer);
                        ly.removeAllViews();
                        // A view can have only one parent, so it is detached from any previous one
                        // before it is added; addView would otherwise reject it.
                        if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                            ((ViewGroup) view.getParent()).removeAllViews();
                        }
                        ly.addView(view);
                    }

                    @Override
                    public void onClick(String s) {
                    }

                    @Override
                    public void onFail(int i) {
                    }
                }, null);
        adMostBanner.load();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Cancelling stops further banner ticks once the screen is gone; any exception is
            // ignored.
            adTimer.cancel();
        } catch (Exception e) {

        }
    }

    public void showInterstitial() {
        // If no interstitial is ready, none is shown now and a load is requested instead, so one
        // may be ready next time.
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        } else {
            IronSource.loadInterstitial();
        }
    }
}
