/*
 * Runs the video editor screen. It shows a preview image loaded from AppConstants.IMAGE_PATH, with
 * overlay views for a frame, a Lottie effect, a colour tint and a bar visualizer, plus a scrolling
 * tab bar whose eight tabs each show one menu fragment in frame_container. The implemented
 * listener callbacks mostly read their settings from static AppConstants fields and apply them to
 * the preview. A 40 ms Timer uses the position of the shared static MediaPlayer to drive beat
 * scaling, visualizer bars and saturation effects from precomputed beatValues and
 * visualizerValues. Create copies the trim range and image size into AppConstants and starts
 * ProcessingDialogActivity, and a second Timer reloads the banner ad.
 */
package com.zendetor.status.video.maker.activities;

import admost.sdk.AdMostView;
import admost.sdk.listener.AdMostViewListener;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.ironsource.mediationsdk.IronSource;
import com.zendetor.status.video.maker.R;
import com.zendetor.status.video.maker.fragments.CreateVideoMenuAnimationFragment;
import com.zendetor.status.video.maker.fragments.CreateVideoMenuColorEffectFragment;
import com.zendetor.status.video.maker.fragments.CreateVideoMenuColorFilterFragment;
import com.zendetor.status.video.maker.fragments.CreateVideoMenuEffectFragment;
import com.zendetor.status.video.maker.fragments.CreateVideoMenuFilterFragment;
import com.zendetor.status.video.maker.fragments.CreateVideoMenuFrameFragment;
import com.zendetor.status.video.maker.fragments.CreateVideoMenuVisulizerFragment;
import com.zendetor.status.video.maker.fragments.CreatevideoMenuMusicFragment;
import com.zendetor.status.video.maker.view.BarVisualizer;
import com.zendetor.status.video.maker.view.Container;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zendetor.status.video.maker.filters.BitmapFilter;
import com.zendetor.status.video.maker.listeners.ColorFilterListener;
import com.zendetor.status.video.maker.listener.FilterListener;
import app.status.video.maker.core.listeners.FragmentHideListener;
import com.zendetor.status.video.maker.interfaces.FrameUpdateListener;
import com.zendetor.status.video.maker.interfaces.VisualizerCallback;
import com.zendetor.status.video.maker.listener.EffectListener;
import com.zendetor.status.video.maker.utils.AppConstants;
import com.zendetor.status.video.maker.utils.AppUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Most callbacks take no arguments and re-read AppConstants, so a caller must write the
 * AppConstants field before calling the matching update method. Only updateseekbarvalue,
 * updateFilter and hideFragmentinterface receive their values as parameters.
 */
public class CreateVideoActivity extends AppCompatActivity
        implements FragmentHideListener,
        FrameUpdateListener,
        EffectListener,
        ColorFilterListener,
        VisualizerCallback,
        FilterListener {

    private HorizontalScrollView hsv_create_video;
    private TextView tv_create;
    private ImageView iv_toolbar_back;
    /**
     * Preview container that holds the image, the overlays and the barVisualizer added in
     * setVisulizer. Its current size is copied to AppConstants.maxWidth and maxHeight each time
     * the visualizer tab opens.
     */
    private Container fl_video_view;
    /**
     * Not taken from the layout: setVisulizer creates it and adds it to fl_video_view, so it stays
     * null until then.
     */
    public BarVisualizer barVisualizer;
    private ImageView iv_main, iv_frame;
    private LinearLayout
            music_menu,
            frame_menu,
            animation_menu,
            effec_menu,
            colorfilter_menu,
            filter_menu,
            visualizer_menu,
            coloreffect_menu,
            ll_master;
    private ConstraintLayout main;
    /**
     * Static, so it can be reached without an instance. onDestroy sets mediaPlayer to null, so any
     * user reached after this activity is destroyed must check for null.
     */
    public static Activity createVideo;
    public static MediaPlayer mediaPlayer;


    /**
     * Trim range in milliseconds, as delivered through updateseekbarvalue. Both stay 0 until that
     * callback runs, which gives a duration of 0 seconds in createVideo.
     */
    private int seekbarminvalue,seekbarmaxvalue;
    /**
     * Each tab flag records whether that tab's fragment is currently shown. musicflag starts true
     * because onCreate opens the music fragment, so the first tap on the music tab hides it.
     */
    private Boolean musicflag = true,
            frameflag = false,
            animationflag = false,
            effectflag = false,
            colorfilterflag = false,
            visulizerflag = false,
            coloreffectflag = false,
            filterFlag = false,adstatus=true;
    /**
     * Filled by createmenulist in the same left-to-right order the scroll offset in setmenu
     * assumes.
     */
    private ArrayList<LinearLayout> menu_list = new ArrayList<>();


    /**
     * Tag of the last tab tapped; "1" to "8" follow the order in createmenulist. It starts at "1"
     * to match the fragment shown in onCreate.
     */
    private String LastTag = "1";
    private View view_colorfilter;
    private ArrayList<String> paths;
    private CreatevideoMenuMusicFragment createvideoMenuMusicFragment = new CreatevideoMenuMusicFragment();
    private CreateVideoMenuFrameFragment createVideoMenuFrameFragment = new CreateVideoMenuFrameFragment();
    private CreateVideoMenuAnimationFragment createVideoMenuAnimationFragment = new CreateVideoMenuAnimationFragment();
    private CreateVideoMenuEffectFragment createVideoMenuEffectFragment = new CreateVideoMenuEffectFragment();
    private CreateVideoMenuColorFilterFragment createVideoMenuColorFilterFragment = new CreateVideoMenuColorFilterFragment();
    private CreateVideoMenuVisulizerFragment createVideoMenuVisulizerFragment = new CreateVideoMenuVisulizerFragment();
    private CreateVideoMenuColorEffectFragment createVideoMenuColorEffectFragment = new CreateVideoMenuColorEffectFragment();
    private CreateVideoMenuFilterFragment createVideoMenuFilterFragment = new CreateVideoMenuFilterFragment();
    private LottieAnimationView lav_effect;
    private Timer timer;
    /**
     * Kept so onDestroy can cancel both timers. Without that, the tasks would keep calling
     * runOnUiThread on a finished activity.
     */
    private Timer adTimer;

    /**
     * The order matters. Views must be found before listeners are attached and before setVisulizer
     * adds to fl_video_view. resetConstant must run before setImage so that sourceBitmap is null
     * until the new image arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_videos);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setStatusBarColor();
        findViewById();
        onClickListener();
        // Uses tag "1", the same value LastTag starts with, so the music tab's toggle logic sees
        // its fragment as already open.
        loadFragment(createvideoMenuMusicFragment, "1");
        resetConstant();
        setImage();
        // The timer starts before setVisulizer creates barVisualizer. A tick in that gap hits a
        // null view, and the task's try blocks swallow that.
        setTimer();
        setVisulizer();
    }

    /**
     * The translucent-status flag has to be cleared and system-bar drawing enabled, or
     * setStatusBarColor has no visible effect.
     */
    private void setStatusBarColor() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getColor(R.color.background_primary_color));
    }

    private void findViewById() {
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_create = findViewById(R.id.tv_create);
        ll_master = findViewById(R.id.ll_master);

        iv_main = findViewById(R.id.iv_main);
        iv_frame = findViewById(R.id.iv_frame);

        music_menu = findViewById(R.id.music_menu);
        frame_menu = findViewById(R.id.frame_menu);
        lav_effect = findViewById(R.id.lav_effect);
        animation_menu = findViewById(R.id.animation_menu);
        effec_menu = findViewById(R.id.effec_menu);
        colorfilter_menu = findViewById(R.id.colorfilter_menu);
        filter_menu = findViewById(R.id.filter_menu);
        visualizer_menu = findViewById(R.id.visualizer_menu);
        coloreffect_menu = findViewById(R.id.coloreffect_menu);
        hsv_create_video = findViewById(R.id.hsv_create_video);
        main = findViewById(R.id.main);

        fl_video_view = findViewById(R.id.fl_video_view);

        view_colorfilter = findViewById(R.id.view_colorfilter);
        // Each onCreate replaces the static player. This is the instance that onDestroy later
        // releases.
        mediaPlayer = new MediaPlayer();
        createVideo = this;
        // Must run after the menu views are found, because it stores the references themselves.
        createmenulist();
    }

    private void onClickListener() {
        music_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setmenu(music_menu);
                hideallFragment();
                // A tap on a different tab forces the flag false, so that tab always opens. A
                // repeat tap on the same tab toggles it. For example, with LastTag "1" and
                // musicflag true, tapping music hides the fragment; tapping it again shows it.
                if (!LastTag.equals("1")) {
                    musicflag = false;
                }

                // hideallFragment has already hidden everything, so this branch only chooses
                // whether this fragment comes back.
                if (!musicflag) {
                    loadFragment(createvideoMenuMusicFragment, "1");
                    musicflag = true;
                } else {
                    hideFragment("1");
                    musicflag = false;
                }
                LastTag = "1";
            }
        });

        effec_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setmenu(effec_menu);
                hideallFragment();
                if (!LastTag.equals("2")) {
                    effectflag = false;
                }
                if (!effectflag) {
                    loadFragment(createVideoMenuEffectFragment, "2");
                    effectflag = true;
                } else {
                    hideFragment("2");
                    effectflag = false;
                }
                LastTag = "2";
            }
        });

        animation_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setmenu(animation_menu);
                hideallFragment();
                if (!LastTag.equals("3")) {
                    animationflag = false;
                }

                if (!animationflag) {
                    loadFragment(createVideoMenuAnimationFragment, "3");
                    animationflag = true;
                    // The fragment still opens without music; the toast only warns that the
                    // preview has no beat data to animate with.
                    if (AppConstants.musicPath.equals("")) {
                        Toast.makeText(getApplicationContext(), "Select music to see Animaiton", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    hideFragment("3");
                    animationflag = false;
                }
                LastTag = "3";
            }
        });

        coloreffect_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setmenu(coloreffect_menu);
                hideallFragment();
                if (!LastTag.equals("4")) {
                    coloreffectflag = false;
                }
                if (!coloreffectflag) {
                    loadFragment(createVideoMenuColorEffectFragment, "4");
                    coloreffectflag = true;
                    if (AppConstants.musicPath.equals("")) {
                        Toast.makeText(getApplicationContext(), "Select music to see Color Effect", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    hideFragment("4");
                    coloreffectflag = false;
                }
                LastTag = "4";
            }
        });

        filter_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setmenu(filter_menu);
                hideallFragment();
                if (!LastTag.equals("5")) {
                    filterFlag = false;
                }
                if (!filterFlag) {
                    loadFragment(createVideoMenuFilterFragment, "5");
                    filterFlag = true;
                } else {
                    hideFragment("5");
                    filterFlag = false;
                }
                LastTag = "5";
            }
        });

        frame_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setmenu(frame_menu);
                hideallFragment();
                if (!LastTag.equals("6")) {
                    frameflag = false;
                }
                if (!frameflag) {
                    loadFragment(createVideoMenuFrameFragment, "6");
                    frameflag = true;
                } else {
                    hideFragment("6");
                    frameflag = false;
                }
                LastTag = "6";
            }
        });

        colorfilter_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setmenu(colorfilter_menu);
                hideallFragment();
                if (!LastTag.equals("7")) {
                    colorfilterflag = false;
                }
                if (!colorfilterflag) {
                    loadFragment(createVideoMenuColorFilterFragment, "7");
                    colorfilterflag = true;
                } else {
                    hideFragment("7");
                    colorfilterflag = false;
                }
                LastTag = "7";
            }
        });

        visualizer_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setmenu(visualizer_menu);
                hideallFragment();
                if (!LastTag.equals("8")) {
                    visulizerflag = false;
                }
                if (!visulizerflag) {
                    // The size is captured just before the visualizer fragment is created or
                    // shown, so it reflects the preview's current layout.
                    AppConstants.maxWidth = fl_video_view.getWidth();
                    AppConstants.maxHeight = fl_video_view.getHeight();
                    loadFragment(createVideoMenuVisulizerFragment, "8");
                    visulizerflag = true;
                    if (AppConstants.musicPath.equals("")) {
                        Toast.makeText(getApplicationContext(), "Select music to see Visualizer Effect.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    hideFragment("8");
                    visulizerflag = false;
                }
                LastTag = "8";
            }
        });

        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backDialog();
            }
        });

        tv_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createVideo();
            }
        });

    }

    /**
     * The order matches the tag numbers "1" to "8" and must match the on-screen order of the tabs,
     * because setmenu sums widths in this order.
     */
    private void createmenulist() {
        menu_list.add(music_menu);
        menu_list.add(effec_menu);
        menu_list.add(animation_menu);
        menu_list.add(coloreffect_menu);
        menu_list.add(filter_menu);
        menu_list.add(frame_menu);
        menu_list.add(colorfilter_menu);
        menu_list.add(visualizer_menu);
    }

    /**
     * Recolours the tabs, then scrolls the bar so that the tapped tab sits at the left edge. The
     * offset is the sum of the widths of the tabs before it. With 120 px tabs, tapping animation
     * (index 2) scrolls to 240 over 100 ms.
     */
    private void setmenu(LinearLayout linearLayout) {
        setMenu(linearLayout);
        int position = 0;
        for (int i = 0; i < menu_list.size(); i++) {
            if (menu_list.get(i) == linearLayout) {
                ObjectAnimator.ofInt(hsv_create_video, "scrollX", position).setDuration(100).start();
                break;
            }
            // The width is added only after the match test, so the tapped tab's own width is never
            // counted.
            position += menu_list.get(i).getWidth();
        }
    }

    /**
     * Greys out every direct TextView and ImageView child of each LinearLayout in ll_master, then
     * colours the chosen tab. Only one level deep is visited, so nested icons or labels keep their
     * old colour.
     */
    private void setMenu(LinearLayout linearLayout) {
        for (int i = 0; i < ll_master.getChildCount(); i++) {
            if (ll_master.getChildAt(i) instanceof LinearLayout) {
                LinearLayout linearLayout1 = (LinearLayout) ll_master.getChildAt(i);
                for (int j = 0; j < linearLayout1.getChildCount(); j++) {
                    if (linearLayout1.getChildAt(j) instanceof TextView) {
                        ((TextView) linearLayout1.getChildAt(j)).setTextColor(getColor(R.color.unselected_color));
                    } else if (linearLayout1.getChildAt(j) instanceof ImageView) {
                        ((ImageView) linearLayout1.getChildAt(j)).setColorFilter(getColor(R.color.unselected_color));
                    }
                }
            }
        }

        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            if (linearLayout.getChildAt(i) instanceof TextView) {
                ((TextView) linearLayout.getChildAt(i)).setTextColor(getColor(R.color.selected_color));
            } else if (linearLayout.getChildAt(i) instanceof ImageView) {
                ((ImageView) linearLayout.getChildAt(i)).setColorFilter(getColor(R.color.selected_color));
            }
        }
    }

    /**
     * findFragmentByTag returns null for a tab never opened; the check stops hide from receiving
     * null.
     */
    private void hideFragment(String key) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(key);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().hide(fragment).commit();
        }
    }

    /**
     * Commits one hide transaction per fragment. The commits are queued, so a later show in the
     * same click still wins.
     */
    private void hideallFragment() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            getSupportFragmentManager().beginTransaction().hide(fragment).commit();
        }
    }

    /**
     * Requires a music path and a loaded source image, and reports whichever is missing. When both
     * are present, it fills the render settings in AppConstants before ProcessingDialogActivity is
     * started.
     */
    private void createVideo() {
        if (AppConstants.musicPath.equals("")) {
            Toast.makeText(this, "Select music first", Toast.LENGTH_SHORT).show();
        }
        else if(AppConstants.sourceBitmap!=null){
            // Conversion truncates. With a trim of 5000 to 42500 ms, the duration is 37 s, the
            // start is 5 s and the end is 42 s. A 37 s duration also triggers the warning dialog
            // below.
            AppConstants.durationSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(seekbarmaxvalue - seekbarminvalue);
            AppConstants.startSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(seekbarminvalue);
            AppConstants.endSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(seekbarmaxvalue);
            // The name has one-second precision, so two saves within the same second produce the
            // same path.
            AppConstants.outputPath = AppConstants.MY_VIDEO_DIR + "vide_" + new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime()) + ".mp4";
            AppConstants.videoWidth = AppConstants.sourceBitmap.getWidth();
            AppConstants.videoHeight = AppConstants.sourceBitmap.getHeight();

            // Only durations above 30 whole seconds ask for confirmation, so 30.9 s (30 after
            // truncation) starts at once. Cancel does nothing and leaves the editor open.
            if (AppConstants.durationSeconds > 30) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Alert!");
                builder.setMessage("More then 30 seconds video take longer time to complete.");
                builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(CreateVideoActivity.this, ProcessingDialogActivity.class);
                        startActivity(intent);
                        showInterstitial();
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setCancelable(false);
                builder.show();
            } else {
                Intent intent = new Intent(this, ProcessingDialogActivity.class);
                startActivity(intent);
                showInterstitial();
            }
        }
        else {
            Toast.makeText(this, "Image loading failed, Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the fragment with the given tag but resets only musicflag, whatever the tag. The next
     * tap on the music tab then reopens it instead of toggling it shut.
     */
    @Override
    public void hideFragmentinterface(String tag) {
        hideFragment(tag);
        musicflag = false;
    }

    /**
     * The first call adds the fragment under its tag, which is how hideFragment finds it later.
     * Later calls only show the existing instance, so the fragment keeps its state between tabs.
     */
    private void loadFragment(Fragment fragment, String key) {
        if (!fragment.isAdded()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.frame_container, fragment, key);
            fragmentTransaction.commit();
        } else {
            getSupportFragmentManager().beginTransaction().show(fragment).commit();
        }
    }

    /**
     * Back does not close the screen directly; it goes through the same confirmation dialog as the
     * toolbar arrow.
     */
    @Override
    public void onBackPressed() {
        backDialog();
    }

    private void backDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside taps and Back cannot dismiss it. Only the close icon or the exit card ends the
        // dialog.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_alert);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final ImageView iv_close_dialog = dialog.findViewById(R.id.iv_close_dialog);
        ImageView iv = dialog.findViewById(R.id.iv);
        iv.setImageResource(R.drawable.ic_replay_black_24dp);
        TextView tv_dialog_text = dialog.findViewById(R.id.tv_dialog_text);
        tv_dialog_text.setText("Are You Sure Want To Exit?");
        TextView tv_dialog_text2 = dialog.findViewById(R.id.tv_dialog_text2);
        tv_dialog_text2.setText("Do you want to exit and remove changes?");
        TextView tv_dialog_exit = dialog.findViewById(R.id.tv_dialog_exit);
        tv_dialog_exit.setText("Exit Now");
        CardView cv_dialog_process = dialog.findViewById(R.id.cv_dialog_process);


        iv_close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Asks for an interstitial and then finishes. If no ad is ready, showInterstitial only
        // starts a load, and the activity closes anyway.
        cv_dialog_process.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInterstitial();
                finish();
            }
        });

        dialog.show();
    }

    /**
     * Stops the shared player and timers before the activity goes away. The timer task reads
     * mediaPlayer, so a tick after it is set to null throws inside the task's catches.
     */
    @Override
    public void onDestroy() {
        mediaPlayer.release();
        mediaPlayer = null;
        // timer and adTimer are null if onCreate failed before setTimer; the catch absorbs that.
        try {
            timer.cancel();
            adTimer.cancel();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    // Frame index = playback position in ms * 0.001 * frameRate (values are sampled at 30 per second).
    private TimerTask timerTask = new TimerTask() {
        // Runs on the Timer's thread every 40 ms, and every view change is posted with
        // runOnUiThread. The beat scale, visualizer and colour effect each sit in their own try,
        // so a failure in one still lets the others update on that tick.
        @Override
        public void run() {
            try {
                // Only animation type "1" scales to the beat, and only while playing. When paused,
                // the last scale stays as it was.
                if
                (AppConstants.animationType.equals("1")) {
                    if (mediaPlayer.isPlaying()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // At 2500 ms and a frameRate of 30 the index is 75. Past the
                                    // end of beatValues, get throws and the catch leaves the scale
                                    // unchanged.
                                    int position = (int) ( mediaPlayer.getCurrentPosition() * 0.001 * AppConstants.frameRate);
                                    int value = AppConstants.beatValues.get(position);
                                    // A beat value of 128 gives 0.15 × 128 / 256 = 0.075, so the
                                    // scale is 1.075. A value of 256 gives the maximum of 1.15.
                                    float scale = 0.15f * value / 256;
                                    // A negative beat value would shrink the image, so the scale
                                    // is reset to 1 instead.
                                    if(scale<0) {
                                        iv_main.setScaleX(1);
                                        iv_main.setScaleY(1);
                                    } else {
                                     iv_main.setScaleX(1 + scale);
                                     iv_main.setScaleY(1 + scale);
                                    }
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        });
                    }
                } else {
                    // Every other animation type resets the scale on every tick, which undoes any
                    // scaling left from type "1".
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                            iv_main.setScaleX(1);
                            iv_main.setScaleY(1);
                            }
                            catch (Exception e)
                            {
                            }
                        }
                    });
                }
            } catch (Exception e) {
            }
            
            try {
                // This flag is the only thing that decides whether the bars show. The fragment
                // toggles AppConstants, and this tick applies the change within 40 ms.
                if (AppConstants.visualizerEnabled) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The view is shown before data is set, so the first enabled tick
                                // already draws.
                                if (barVisualizer.getVisibility() == View.INVISIBLE) {
                                    barVisualizer.setVisibility(View.VISIBLE);
                                }
                                if (mediaPlayer.isPlaying()) {
                                    int position = (int) ( mediaPlayer.getCurrentPosition() * 0.001 * AppConstants.frameRate);

                                    barVisualizer.setData(AppConstants.visualizerValues.get(position));
                                } else {
                                    // null is passed when paused, rather than leaving the last
                                    // frame's bars.
                                    barVisualizer.setData(null);
                                }
                            }
                            catch (Exception e)
                            {
                                }
                        }
                    });
                } else {
                    // The visibility is read on the Timer's thread, and only the change to
                    // INVISIBLE is posted to the UI thread.
                    if (barVisualizer.getVisibility() == View.VISIBLE) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    barVisualizer.setVisibility(View.INVISIBLE);
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
        }
            
            try {
                // Type 0 removes the filter every tick. Types 1 and 2 rebuild a saturation matrix
                // from the current beat value. Any other value changes nothing, so the last filter
                // stays.
                switch (AppConstants.colorEffectType) {
                    case 0: {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                iv_main.clearColorFilter();
                            }
                        });
                        break;
                    }

                    case 1: {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int position = (int) ( mediaPlayer.getCurrentPosition() * 0.001 * AppConstants.frameRate);
                                    int value = AppConstants.beatValues.get(position);

                                    // Strong beats drain colour. A value of 0 gives saturation 1
                                    // (full colour), 128 gives 0.5, and 256 gives 0, which is
                                    // grey.
                                    float diff = (1 - (value * 1f / 256));
                                    ColorMatrix matrix = new ColorMatrix();
                                    matrix.setSaturation(diff);
                                    iv_main.setColorFilter(new ColorMatrixColorFilter(matrix));
                                } catch (Exception e) {
                                }
                            }
                        });
                        break;
                    }

                    case 2: {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int position = (int) (mediaPlayer.getCurrentPosition() * 0.001 * AppConstants.frameRate);
                                    int value = AppConstants.beatValues.get(position);
                                    // The inverse of case 1: the image is grey at a value of 0,
                                    // saturation is 0.5 at 128, and full colour returns at 256.
                                    float diff = (1 * (value * 1f / 256));
                                    ColorMatrix matrix = new ColorMatrix();
                                    matrix.setSaturation(diff);
                                    iv_main.setColorFilter(new ColorMatrixColorFilter(matrix));
                                } catch (Exception e) {
                                }
                            }
                        });
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * With a 40 ms period the task runs 25 times a second, starting immediately. At a frameRate of
     * 30 the index therefore skips some samples.
     */
    private void setTimer() {
        timer = new Timer();
        timer.scheduleAtFixedRate(timerTask, 0, 40);

        // The banner is requested once at start and then every 10 seconds. The Timer's thread
        // hands each load to the UI thread, which ad views need.
        adTimer = new Timer();
        adTimer.scheduleAtFixedRate(adTimerTask, 0, 10000);
    }

    private TimerTask adTimerTask = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(() -> loadBanner());
        }
    };

    /**
     * Disables the visualizer first, so the timer keeps the new view invisible until the
     * visualizer fragment turns it on.
     */
    private void setVisulizer() {
        AppConstants.visualizerEnabled = false;
        barVisualizer = new BarVisualizer(this);
        ViewGroup.MarginLayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A 50 dp inset on each side applies only until updateParameter replaces these params with
        // a sized, positioned FrameLayout box.
        layoutParams.setMargins(AppUtils.dp(50), AppUtils.dp(50), AppUtils.dp(50), AppUtils.dp(50));
        barVisualizer.setLayoutParams(layoutParams);
        fl_video_view.addView(barVisualizer);
    }

    /**
     * Clears the editing state left in the static AppConstants by a previous session, so its
     * music, effect, frame, filters and visualizer do not carry over to this one.
     */
    private void resetConstant() {
        AppConstants.musicPath = "";
        AppConstants.effectUrl = "";
        AppConstants.frameUrl = "";
        AppConstants.animationType = "1";
        AppConstants.visualizerEnabled = false;
        AppConstants.colorFilterEnabled = false;
        AppConstants.colorEffectType = 0;
        AppConstants.selectedFilter = 0;
        // The last video's picture, until setImage delivers this one.
        AppConstants.sourceBitmap = null;
    }

    /**
     * Only stores the range; it is converted to seconds when Create is tapped.
     */
    @Override
    public void updateseekbarvalue(int minValue, int maxValue) {
        seekbarminvalue = minValue;
        seekbarmaxvalue = maxValue;
    }

    /**
     * An empty URL hides the effect by stopping it and making it fully transparent, instead of
     * removing the view. Otherwise the effect is made opaque, loaded from the URL and looped
     * without end.
     */
    @Override
    public void updateEffect() {
        if (AppConstants.effectUrl.equals("")) {
            lav_effect.cancelAnimation();
            lav_effect.clearAnimation();
            lav_effect.setImageAlpha(0);
        } else {
            lav_effect.setImageAlpha(255);
            lav_effect.setAnimationFromUrl(AppConstants.effectUrl);
            lav_effect.playAnimation();
            lav_effect.setRepeatCount(LottieDrawable.INFINITE);
        }
    }

    /**
     * Clearing the request empties iv_frame and cancels any frame load still in progress.
     */
    @Override
    public void updateFrame() {
        if (AppConstants.frameUrl.equals("")) {
            Glide.with(this).clear(iv_frame);
        } else {
            Glide.with(this).load(AppConstants.frameUrl).into(iv_frame);
        }
    }

    /**
     * The tint is the overlay view's background colour, so the image itself is never recoloured
     * here.
     */
    @Override
    public void updateColorFilter() {
        if (AppConstants.colorFilterEnabled) {
            view_colorfilter.setBackgroundColor(AppConstants.colorFilterColor);
        } else {
            view_colorfilter.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Always filters the untouched sourceBitmap, so choosing a new filter replaces the previous
     * one rather than stacking on top of it.
     */
    @Override
    public void updateFilter(int filterIndex) {
        Bitmap bitmap = new BitmapFilter(this).apply(filterIndex, 0, AppConstants.sourceBitmap);
        iv_main.setImageBitmap(bitmap);
    }

    /**
     * Each of these callbacks copies one AppConstants value into barVisualizer, which then draws
     * with it.
     */
    @Override
    public void updateFreqBank() {
        barVisualizer.setFreqBand(AppConstants.totalBars);
    }

    @Override
    public void updateBarHeight() {
        barVisualizer.setMaxHeight(AppConstants.barMaxHeight);
    }

    @Override
    public void updateStrockWidth() {
        barVisualizer.setStrockwidth(AppConstants.strokeWidth);
    }

    @Override
    public void updateColor() {
        barVisualizer.setColor(AppConstants.color);
    }

    @Override
    public void updateRainbow() {
        barVisualizer.setRainbow(AppConstants.width, AppConstants.color);
    }

    @Override
    public void updateRadius() {
        barVisualizer.setRadious(AppConstants.radius);
    }

    @Override
    public void updateAngle() {
        barVisualizer.setAngle(AppConstants.angle);
    }

    @Override
    public void updateRotation() {
        barVisualizer.setRotation(AppConstants.rotation);
    }

    /**
     * Replaces the visualizer's layout with a box of AppConstants.width by height, offset by
     * positionX and positionY from the top-left. This drops the 50 dp margins set in setVisulizer.
     * Errors are ignored, and the old layout then stays in place.
     */
    @Override
    public void updateParameter() {
        try {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(AppConstants.width, AppConstants.height);
            layoutParams.setMargins(AppConstants.positionX, AppConstants.positionY, 0,
                    0);
            barVisualizer.setLayoutParams(layoutParams);
        } catch (Exception e) {

        }

    }

    /**
     * Each call creates a new banner. onReady swaps it into the container, replacing the previous
     * one.
     */
    private void loadBanner() {
        new AdMostView(CreateVideoActivity.this, "YOUR_ADMOST_BANNER_ZONE_ID", new AdMostViewListener() {

            @Override
            public void onReady(String networkName, int screenId, View view) {
                LinearLayout linearLayout = findViewById(R.id.ads_create_video_container);
                linearLayout.removeAllViews();
                // A View can have only one parent, so any old parent is emptied first; otherwise
                // addView would throw.
                if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeAllViews();
                }

                linearLayout.addView(view);
            }

            @Override
            public void onClick(String s) {

            }

            @Override
            public void onFail(int errorCode) {

            }

        }, null).load();

    }

    /**
     * adstatus is true only while the activity is in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        adstatus=true;
    }

    @Override
    public void onPause() {
        super.onPause();
        adstatus=false;
    }

    /**
     * Loads IMAGE_PATH into the preview. The catch only sees exceptions thrown while starting the
     * load, not failures reported later.
     */
    private void setImage() {
        // Both caches are skipped, so a new picture written to the same path is read fresh rather
        // than served from the cache.
        try {
            Glide.with(this)
                    .load(new File(AppConstants.IMAGE_PATH))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            iv_main.setImageDrawable(resource);
                            // Create and updateFilter depend on this value. Until this callback
                            // runs, Create reports that image loading failed.
                            AppConstants.sourceBitmap = ((BitmapDrawable) resource).getBitmap();

                            // imageType picks the thumbnail shape. Type 9 gets a 28×50 dp
                            // thumbnail and shrinks the preview, type 16 gets 50×28 dp, and every
                            // other type gets a 50×50 dp square.
                            switch (AppConstants.imageType) {
                                case 9:
                                    // Uses the measured size at the moment of loading; a 1000 px
                                    // tall preview becomes 800 px.
                                    main.getLayoutParams().height = (int) (main.getHeight() * 0.8);
                                    main.getLayoutParams().width = (int) (main.getWidth() * 0.8);
                                    AppConstants.thumbnail = Bitmap.createScaledBitmap(AppConstants.sourceBitmap, AppUtils.dp(28), AppUtils.dp(50), false);
                                    break;

                                case 16:
                                    AppConstants.thumbnail = Bitmap.createScaledBitmap(AppConstants.sourceBitmap, AppUtils.dp(50), AppUtils.dp(28), false);
                                    break;

                                default:
                                    AppConstants.thumbnail = Bitmap.createScaledBitmap(AppConstants.sourceBitmap, AppUtils.dp(50), AppUtils.dp(50), false);
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        } catch (Exception ex) {
            // The same message Create shows when sourceBitmap is still null.
            Toast.makeText(CreateVideoActivity.this, "Image loading failed, Please try again.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * If no interstitial is ready, this call only requests one; the ad can appear only on a later
     * call.
     */
    public void showInterstitial() {
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        } else {
            IronSource.loadInterstitial();
        }
    }
}
