/*
 * Runs the app's home screen. On create it sets the external media folders, binds the views and
 * the drawer menu, lists up to four recent videos, may show a daily rating prompt, prepares an
 * exit dialog, and starts ad loads and a background fetch that caches filter images. Creating a
 * video goes through a dialog that checks storage and camera permissions, then opens either the
 * camera or the image picker; onActivityResult sends the returned image to ImageUpdateActivity and
 * then offers an interstitial. Shared state lives in the AppConstants directory paths, in the
 * exitDialogue field (rebuilt each time it is closed) and in the "mypreferences" store, which
 * holds RanBefore, LastDay and Never for the rating prompt.
 */
package com.zendetor.status.video.maker.activities;

import admost.sdk.AdMostView;
import admost.sdk.listener.AdMostViewListener;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.zendetor.status.video.maker.R;
import com.zendetor.status.video.maker.adaptors.MainActivityVideoAdaptor;
import com.zendetor.status.video.maker.imagepicker.ImagePicker;
import com.zendetor.status.video.maker.imagepicker.PickerBuilder;
import com.zendetor.status.video.maker.imagepicker.PickerHelper;
import com.zendetor.status.video.maker.media.filter.ImageSizeLimit;
import com.zendetor.status.video.maker.models.VideoItem;
import com.zendetor.status.video.maker.utils.AppConstants;
import com.zendetor.status.video.maker.utils.PrivacyHelper;
import com.zendetor.status.video.maker.utils.AppUtils;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home activity holding the drawer menu, the dashboard cards and the ad views; every view field
 * below is assigned in findViewById and stays null until onCreate has run it.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Requested together by checkPermission and again from the permission-result dialog; all three
     * must pass AppUtils.checkPermissions before the camera or gallery opens.
     */
    private static final String[] PERMISSIONLIST = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    //------------------------------------------findviewbyid--------------//
    public ConstraintLayout cl_createVideo, cl_myVideo;
    public RecyclerView rv_myvideolist;
    public LottieAnimationView lav_gift_ad;
    public CardView cv_share;
    public ImageView iv_menu;
    public DrawerLayout drawerLayout;
    public ImageView iv_close;
    public TextView menu_title;
    public ConstraintLayout cl_dashboard_menu;
    public ConstraintLayout cl_myvideo_menu;
    public ConstraintLayout cl_share_menu;
    public ConstraintLayout cl_rate_us_menu;
    public ConstraintLayout cl_help_menu;
    public ConstraintLayout cl_privacy_menu;
    public TextView tv_dashboard_menu;
    public TextView tv_myvideo_menu;
    public TextView tv_share_menu;
    public TextView tv_rateus_menu;
    public TextView tv_help_menu;
    public TextView tv_privacy_menu;
    public ImageView iv_privacy_menu;
    public ImageView iv_help_menu;
    public ImageView iv_rate_us_menu;
    public ImageView iv_share_icon_menu;
    public ImageView iv_myvideo_menu;
    public ImageView iv_dashboard_menu;
    public TextView tv_version;
    /**
     * Log tag used by firebaseMessage; it reads "MainActivity-->".
     */
    public String TAG = MainActivity.class.getSimpleName() + "-->";
    /**
     * Request codes 1, 2 and 3 differ, which lets onRequestPermissionsResult and onActivityResult
     * tell which request a callback belongs to.
     */
    public int PermissionRequestCode = 1;
    public int CameraRequestCode = 2;
    public int PhotoRequestCode = 3;
    //--------------------------------Adaptor-------------------------//
    public ArrayList<VideoItem> myVideoDataModels;
    /**
     * Built by loadExitDialogue and replaced by a new Dialog each time its close icon is tapped;
     * onBackPressed shows whichever instance is current.
     */
    public Dialog exitDialogue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        loadInterstitial();
        loadBanner();
        setpath();
        findViewById();
        setOnClickListener();
        loadlottie();
        setMenuTextColor();
        rateus();
        fillData();
        loadExitDialogue();
        loadAPIData();
    }

    /**
     * Points the shared AppConstants paths at the first entry of getExternalMediaDirs, so
     * MY_VIDEO_DIR, TEMP_DIR and ROOT_DIR all sit under one media folder. Only MY_VIDEO_DIR is
     * created here; mkdirs returns false without throwing when the folder already exists.
     */
    private void setpath() {

        String dir = getExternalMediaDirs()[0].getAbsolutePath();
        AppConstants.MY_VIDEO_DIR = dir + "/MyVideo/";
        AppConstants.TEMP_DIR = dir + "/.temp/";
        AppConstants.ROOT_DIR = dir + "/";
        new File(AppConstants.MY_VIDEO_DIR).mkdirs();

    }


    @Override
    public void onBackPressed() {
        exitDialogue.show();
    }

    /**
     * Builds an untitled, non-cancelable, full-width dialog on a transparent background, so back
     * presses and outside taps do nothing and only its close icon or OK card close it.
     */
    private void loadExitDialogue() {
        exitDialogue = new Dialog(MainActivity.this);
        exitDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialogue.setCancelable(false);
        exitDialogue.setContentView(R.layout.exit_dialogue);
        exitDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        exitDialogue.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        ImageView iv_close = exitDialogue.findViewById(R.id.iv_close);
        // Tapping the OK card finishes the activity.
        CardView cv_ok = exitDialogue.findViewById(R.id.cv_ok);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing and then calling loadExitDialogue replaces exitDialogue with a new
                // Dialog and requests a new exit banner, so the next back press shows a fresh
                // instance.
                exitDialogue.dismiss();
                loadExitDialogue();
            }
        });

        cv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadExitDialogueBanner();

    }

    /**
     * Requests the banner for the exit dialog. When the ad arrives, onReady looks up
     * adMostViewExit through the exitDialogue field, so it fills whichever dialog is current at
     * that moment. Failures and clicks are ignored, leaving the container as it was.
     */
    private void loadExitDialogueBanner() {

        new AdMostView(
                this,
                "YOUR_ADMOST_EXIT_DIALOGUE_ZONE_ID",
                new AdMostViewListener() {
                    @Override
                    public void onReady(String name, int network, View view) {
                        LinearLayout linearLayout = exitDialogue.findViewById(R.id.adMostViewExit);
                        // Clears any earlier ad from the container. The next step detaches the ad
                        // view from a previous parent, because Android throws
                        // IllegalStateException when a view that already has a parent is added
                        // again.
                        linearLayout.removeAllViews();
                        if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                            ((ViewGroup) view.getParent()).removeAllViews();
                        }
                        linearLayout.addView(view);
                    }

                    @Override
                    public void onFail(int arg0) {

                    }

                    @Override
                    public void onClick(String arg0) {

                    }
                },
                null).load();

    }

    /**
     * Binds every view field from activity_main and shows a fixed version label. The recycler gets
     * a vertical grid with two columns, so four items from fillData form two rows of two.
     */
    private void findViewById() {
        cl_createVideo = findViewById(R.id.cl_createvideo);
        cl_myVideo = findViewById(R.id.cl_myvideo);
        lav_gift_ad = findViewById(R.id.lav_gift);
        cv_share = findViewById(R.id.cv_share);
        iv_menu = findViewById(R.id.iv_menu);
        drawerLayout = findViewById(R.id.DrawerLayout);
        iv_close = findViewById(R.id.iv_close);
        menu_title = findViewById(R.id.tv_menu_title);

        cl_dashboard_menu = findViewById(R.id.cl_dashboard_menu);
        cl_myvideo_menu = findViewById(R.id.cl_myvideo_menu);
        cl_share_menu = findViewById(R.id.cl_share_menu);
        cl_rate_us_menu = findViewById(R.id.cl_rate_us_menu);
        cl_help_menu = findViewById(R.id.cl_help_menu);
        cl_privacy_menu = findViewById(R.id.cl_privacy_menu);

        tv_dashboard_menu = findViewById(R.id.tv_dashboard_menu);
        tv_myvideo_menu = findViewById(R.id.tv_myvideo_menu);
        tv_share_menu = findViewById(R.id.tv_share_menu);
        tv_rateus_menu = findViewById(R.id.tv_rate_us_menu);
        tv_help_menu = findViewById(R.id.tv_help_menu);
        tv_privacy_menu = findViewById(R.id.tv_privacy_menu);
        iv_privacy_menu = findViewById(R.id.iv_privacy_menu);
        iv_help_menu = findViewById(R.id.iv_help_menu);
        iv_rate_us_menu = findViewById(R.id.iv_rate_us_menu);
        iv_share_icon_menu = findViewById(R.id.iv_share_icon_menu);
        iv_myvideo_menu = findViewById(R.id.iv_myvideo_menu);
        iv_dashboard_menu = findViewById(R.id.iv_dashboard_menu);
        tv_version = findViewById(R.id.tv_version);

        // The help email repeats 1.5 as its own literal; the two strings are not linked.
        tv_version.setText("Version - 1.5");

        rv_myvideolist = findViewById(R.id.rv_myvideo_list);
        rv_myvideolist.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));

    }

    /**
     * Wires the six drawer rows, the drawer open and close icons and the dashboard cards. Each
     * drawer row calls clearMenu first and then setMenuViewBackground on itself, so only the
     * tapped row stays highlighted.
     */
    private void setOnClickListener() {
        cl_dashboard_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearMenu();
                setMenuViewBackground((ConstraintLayout) v);
                // Dashboard is this screen, so its row only closes the drawer; the other rows
                // leave the drawer open while they launch something.
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        });

        cl_myvideo_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearMenu();
                setMenuViewBackground((ConstraintLayout) v);
                startActivity(new Intent(MainActivity.this, MyVideoActivity.class));
            }
        });

        cl_share_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearMenu();
                setMenuViewBackground((ConstraintLayout) v);
                share();
            }
        });

        cl_rate_us_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearMenu();
                setMenuViewBackground((ConstraintLayout) v);
                // The market scheme opens the store app's page for this package; with no app to
                // handle it, startActivity throws ActivityNotFoundException and a toast is shown
                // instead.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MainActivity.this,
                            "Error Occurred, Try again later.", Toast.LENGTH_LONG).show();
                }
            }
        });


        cl_help_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearMenu();
                setMenuViewBackground((ConstraintLayout) v);
                // Collects device details for the support email body: the ANDROID_ID setting, the
                // manufacturer, the model, the release string and the SDK level.
                String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                String manufacturer = android.os.Build.MANUFACTURER;
                String device = android.os.Build.MODEL;
                String android_version = Build.VERSION.RELEASE;
                int version = Build.VERSION.SDK_INT;
                // getFields() has no set order, so the name is the field whose value is SDK_INT.
                String versionName = "";
                // Scans the public constants of Build.VERSION_CODES for one equal to the SDK
                // level; on SDK 30 the name found is R. Fields that cannot be read as an int are
                // skipped, and if none matches, versionName stays empty.
                for (java.lang.reflect.Field field : Build.VERSION_CODES.class.getFields()) {
                    try {
                        if (field.getInt(null) == version) versionName = field.getName();
                    } catch (Exception ignored) {
                    }
                }
                // ACTION_SENDTO with a mailto: data Uri limits the chooser to mail apps. Calling
                // setData after setType leaves the intent with the mailto data and no type,
                // because setData clears any type set before it.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setType("text/html");
                intent.setData(Uri.parse("mailto:"));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Help & Feedback (Video Maker)");
                // The App_Version and App_Version_Code values are the literals "1.5" and "6"; they
                // are not read from the installed package.
                intent.putExtra(Intent.EXTRA_TEXT, "Android_Id           :  " + android_id + "\n Manufacturer     :  " + manufacturer + "\n Device Name      :  " + device + "" +
                        "\n Android_Version  :  " + android_version + " (" + version + ") - " + versionName + "" +
                        "\n App_Version      :  1.5" +
                        "\n App_Version_Code :  6" +
                        "\n\n -- Please don't edit anything above this line , to help us serve you better -- \n\n ");
                try {
                    startActivity(Intent.createChooser(intent, "Send Mail"));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_LONG).show();
                }
            }
        });


        cl_privacy_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearMenu();
                setMenuViewBackground((ConstraintLayout) v);
                // getPrivacyUrl is called twice, once to test the value and once to build the view
                // intent; when the value is empty, the error toast is shown instead.
                if (!PrivacyHelper.getPrivacyUrl(MainActivity.this).equals("")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(PrivacyHelper.getPrivacyUrl(MainActivity.this)));
                    startActivity(i);
                } else {
                    Toast.makeText(MainActivity.this,
                            "Error Occurred, Try again later.", Toast.LENGTH_LONG).show();
                }
            }
        });


        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        });


        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });


        // The animated gift icon shows an interstitial if one is loaded; otherwise it starts
        // loading one.
        lav_gift_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInterstitial();
            }
        });


        cl_createVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createVideoDialog();
            }
        });

        cl_myVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MyVideoActivity.class));
            }
        });

        cv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    /**
     * Builds a cancelable dialog offering camera or gallery. Each option acts only when
     * checkPermission reports every permission granted; otherwise the system request appears, and
     * the user has to tap the option again after granting.
     */
    private void createVideoDialog() {
        Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.add_video_dialogue);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ImageView iv_close = dialog.findViewById(R.id.iv_close);
        CardView cv_camera = dialog.findViewById(R.id.cv_camera);
        CardView cv_gallery = dialog.findViewById(R.id.cv_gallery);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        cv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPermission()) {
                    // The capture intent carries no output Uri, so the camera returns only a small
                    // thumbnail Bitmap in the result extras under "data", which onActivityResult
                    // reads.
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(cameraIntent, CameraRequestCode);
                }
            }
        });

        cv_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPermission()) {
                    // Configures the picker for a single still image, with no capture shortcut and
                    // no preview; the chosen path comes back in onActivityResult under
                    // PhotoRequestCode.
                    PickerBuilder builder = ImagePicker.from(MainActivity.this)
                            .choose(PickerHelper.ofImage());
                    builder.theme(R.style.StyledImagePickerTheme);
                    builder.countable(true);
                    builder.maxSelectable(1);
                    builder.spanCount(1);
                    // The filter receives 320, 320 and 5 * 1024 * 1024 = 5,242,880 bytes, which is
                    // 5 MB.
                    builder.addFilter(new ImageSizeLimit(320, 320, 5 * 1024 * 1024));
                    builder.capture(false);
                    builder.showPreview(false);
                    builder.showSingleMediaType(true);
                    builder.forResult(PhotoRequestCode);
                }
            }
        });
        dialog.show();
    }

    /**
     * A non-zero result from AppUtils.checkPermissions counts as not granted: all three
     * permissions are requested and false is returned, so the caller's action is skipped for this
     * tap.
     */
    private boolean checkPermission() {
        if (AppUtils.checkPermissions(PERMISSIONLIST, this) != 0) {
            requestPermissions(PERMISSIONLIST, PermissionRequestCode);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Highlights one drawer row. Its background becomes the menu drawable, each direct TextView
     * child turns white and each direct ImageView child gets a white tint; deeper descendants and
     * other view types are left alone.
     */
    private void setMenuViewBackground(ConstraintLayout constraintLayout) {
        constraintLayout.setBackgroundResource(R.drawable.main_activity_menu_view_background);
        for (int i = 0; i < constraintLayout.getChildCount(); i++) {
            if (constraintLayout.getChildAt(i) instanceof TextView) {
                ((TextView) constraintLayout.getChildAt(i)).setTextColor(getColor(R.color.white));
            } else if (constraintLayout.getChildAt(i) instanceof ImageView) {
                ((ImageView) constraintLayout.getChildAt(i)).setColorFilter(getColor(R.color.white));
            }
        }
    }

    /**
     * Resets all six drawer rows to a transparent background with white text and icons, undoing
     * whichever row setMenuViewBackground marked before.
     */
    private void clearMenu() {
        cl_dashboard_menu.setBackgroundColor(Color.TRANSPARENT);
        cl_myvideo_menu.setBackgroundColor(Color.TRANSPARENT);
        cl_share_menu.setBackgroundColor(Color.TRANSPARENT);
        cl_rate_us_menu.setBackgroundColor(Color.TRANSPARENT);
        cl_help_menu.setBackgroundColor(Color.TRANSPARENT);
        cl_privacy_menu.setBackgroundColor(Color.TRANSPARENT);
        tv_dashboard_menu.setTextColor(Color.WHITE);
        tv_myvideo_menu.setTextColor(Color.WHITE);
        tv_share_menu.setTextColor(Color.WHITE);
        tv_rateus_menu.setTextColor(Color.WHITE);
        tv_help_menu.setTextColor(Color.WHITE);
        tv_privacy_menu.setTextColor(Color.WHITE);
        iv_privacy_menu.setColorFilter(Color.WHITE);
        iv_help_menu.setColorFilter(Color.WHITE);
        iv_rate_us_menu.setColorFilter(Color.WHITE);
        iv_share_icon_menu.setColorFilter(Color.WHITE);
        iv_myvideo_menu.setColorFilter(Color.WHITE);
        iv_dashboard_menu.setColorFilter(Color.WHITE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled camera and picker results are ignored entirely.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == CameraRequestCode) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        Intent mainToImageEditIntent = new Intent(this, ImageUpdateActivity.class);
                        mainToImageEditIntent.putExtra("BitmapImage", bitmap);
                        startActivity(mainToImageEditIntent);
                        bitmap.recycle();
                        showInterstitial();
                    }
                }
            } else if (requestCode == PhotoRequestCode) {
                if (resultCode == RESULT_OK) {
                    // The picker was limited to one selection with maxSelectable(1), so index 0 is
                    // the chosen image.
                    String imagePath = ImagePicker.obtainPathResult(data).get(0);
                    Intent mainToImageEditIntent = new Intent(this, ImageUpdateActivity.class);
                    mainToImageEditIntent.putExtra("BitmapImagePath", imagePath);
                    startActivity(mainToImageEditIntent);
                    showInterstitial();
                }
            }
        }
    }

    /**
     * Sends plain text holding the store link for this package through ACTION_SEND, letting the
     * system resolve the receiving app.
     */
    private void share() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "Make awesome videos using this application:-  https://play.google.com/store/apps/details?id=" + getPackageName());
        intent.setType("text/plain");
        startActivity(intent);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionRequestCode) {
            if (AppUtils.checkPermissions(permissions, this) != 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("You need to allow access to the permissions");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(PERMISSIONLIST, PermissionRequestCode);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setCancelable(false);
                builder.show();
            }
        }
    }

    /**
     * Returns true on the first call after install; that call also writes RanBefore and seeds
     * LastDay with today's ddMMyy string. Later calls only read RanBefore and return false. commit
     * writes synchronously, so isNextDay, called right after, sees the seeded LastDay.
     */
    private boolean isFirstTime() {
        SharedPreferences preferences = getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
        boolean ranBefore = preferences.getBoolean("RanBefore", false);
        if (!ranBefore) {
            // first time
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("RanBefore", true);
            editor.putString("LastDay", new SimpleDateFormat("ddMMyy").format(Calendar.getInstance().getTime()));
            editor.commit();
        }
        return !ranBefore;
    }

    private boolean isNever() {
        SharedPreferences preferences = getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
        return preferences.getBoolean("Never", false);
    }

    /**
     * Compares the stored LastDay with today's ddMMyy string. On a mismatch it stores today and
     * returns true, so it turns true once per new day. A missing LastDay defaults to today's
     * string and gives false. Any difference counts, so a clock set back a day also gives true.
     */
    private boolean isNextDay() {
        SharedPreferences preferences = getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
        String lastdayString = preferences.getString("LastDay", new SimpleDateFormat("ddMMyy").format(Calendar.getInstance().getTime()));
        String currentDate = new SimpleDateFormat("ddMMyy").format(Calendar.getInstance().getTime());
        if (!lastdayString.equals(currentDate)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("LastDay", new SimpleDateFormat("ddMMyy").format(Calendar.getInstance().getTime()));
            editor.commit();
            return true;
        } else {
            return false;
        }
    }

    /**
     * All three checks run before any branch, so isNextDay updates LastDay even when Never is set
     * or on the first run. On the first launch isFirstTime seeds LastDay with today, isNextDay
     * then returns false, and no dialog appears. Example: first opened on day 1 gives no prompt;
     * opened twice on day 2, the prompt shows only the first time.
     */
    private void rateus() {

        boolean isFirstTime = isFirstTime();
        boolean isNextDay = isNextDay();
        // A stored "Never" value of true suppresses the rating dialog. The "never" link below
        // stores it and dismisses the dialog.
        boolean isNever = isNever();
        if (!isFirstTime) {
            if (isNextDay) {
                if (!isNever) {
                    Dialog rateUs = new Dialog(MainActivity.this);
                    rateUs.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // Non-cancelable, so back presses and outside taps don't close it; only the
                    // close icon, the never link and submit dismiss it.
                    rateUs.setCancelable(false);
                    rateUs.setContentView(R.layout.rate_us);
                    rateUs.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    ImageView iv_close = rateUs.findViewById(R.id.iv_close);
                    ConstraintLayout cl_submit = rateUs.findViewById(R.id.cl_submit);
                    TextView tv_never = rateUs.findViewById(R.id.tv_never);

                    iv_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rateUs.dismiss();
                        }
                    });

                    tv_never.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getSharedPreferences("mypreferences", Context.MODE_PRIVATE).edit().putBoolean("Never", true).commit();
                            rateUs.dismiss();
                        }
                    });

                    cl_submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Submit opens the store page like the drawer's rate row, then
                                // dismisses the dialog whether or not a store app handled the
                                // intent.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(MainActivity.this, "Error Occurred, Try again later.", Toast.LENGTH_LONG).show();
                            }
                            rateUs.dismiss();
                        }
                    });
                    rateUs.show();
                }
            }
        }
    }


    /**
     * Paints the drawer title with a two-color linear gradient from its top-left corner to the
     * point (measured text width, text size), so the color change spans the rendered text; CLAMP
     * repeats the end colors beyond that. It needs menu_title bound, so it runs after
     * findViewById.
     */
    private void setMenuTextColor() {
        String text = menu_title.getText().toString();
        TextPaint paint = menu_title.getPaint();
        float width = paint.measureText(text);
        Shader textShader = new LinearGradient(0, 0, width, menu_title.getTextSize(),
                new int[]{
                        Color.parseColor("#E3438F"),
                        Color.parseColor("#7895FD")}, null, Shader.TileMode.CLAMP);
        menu_title.getPaint().setShader(textShader);
    }


    /**
     * Loads the gift animation JSON over the network at runtime and loops it without end through
     * LottieDrawable.INFINITE.
     */
    private void loadlottie() {
        lav_gift_ad.setAnimationFromUrl("https://assets6.lottiefiles.com/packages/lf20_OVUAVI.json");
        lav_gift_ad.setRepeatCount(LottieDrawable.INFINITE);
        lav_gift_ad.playAnimation();
    }

    /**
     * Fills the dashboard grid with at most four readable files from MY_VIDEO_DIR, newest first,
     * each with its path, name, size, date and duration.
     */
    private void fillData() {
        try {
            myVideoDataModels = new ArrayList<>();
            File directory = new File(AppConstants.MY_VIDEO_DIR);
            File[] files = directory.listFiles();
            // Comparing file2 to file1 reverses the natural order, so a file modified at time 200
            // sorts before one modified at 100. Arrays with zero or one entry skip the sort.
            if (files != null && files.length > 1)
                Arrays.sort(files, new Comparator<File>() {
                    public int compare(File file1, File file2) {
                        return Long.compare(file2.lastModified(), file1.lastModified());
                    }
                });
            for (File file : files) {
                VideoItem item = new VideoItem();
                item.setPath(file.getPath());
                item.setName(file.getName());
                // Size in megabytes with one decimal: 5,242,880 bytes / 1,048,576 = 5.0, shown as
                // "5.0 MB". The format uses the default locale, so the decimal separator can be a
                // comma.
                String fileSize = String.format("%.1f", (float) file.length() / (1024 * 1024)) + " MB";
                item.setSize(fileSize);
                // The last-modified time is shown as the day, a short month name and a four-digit
                // year, joined by hyphens.
                item.setDate(new SimpleDateFormat("dd-MMM-yyyy").format(new Date(file.lastModified())));
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // A file MediaMetadataRetriever cannot open is skipped and the next one is read; the
                // retriever is released either way. A null file list from a missing directory
                // still lands in the outer catch before the adapter is set.
                try {
                    retriever.setDataSource(file.getPath());
                    String mediaduration = AppUtils.formatDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    item.setDuration(mediaduration);
                } catch (Exception e) {
                    continue;
                } finally {
                    retriever.release();
                }
                myVideoDataModels.add(item);
                // The cap counts only items whose duration was read; skipped files don't count
                // toward the four.
                if (myVideoDataModels.size() == 4) {
                    break;
                }
            }
            // The adapter is set only if nothing has thrown up to here; otherwise the outer catch
            // swallows the exception and the recycler gets no adapter.
            MainActivityVideoAdaptor adaptor = new MainActivityVideoAdaptor(MainActivity.this, myVideoDataModels);
            rv_myvideolist.setAdapter(adaptor);
        } catch (Exception e) {
        }

    }

    /**
     * Registers a listener for interstitial events, then requests an ad. Only
     * onInterstitialAdClosed acts: it calls loadInterstitial again, which registers the listener
     * anew and fetches the next ad, so a later showInterstitial can find one ready.
     */
    private void loadInterstitial() {
        IronSource.setInterstitialListener(new InterstitialListener() {

            @Override
            public void onInterstitialAdReady() {
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
            }

            @Override
            public void onInterstitialAdOpened() {
            }

            @Override
            public void onInterstitialAdClosed() {
                loadInterstitial();
            }

            @Override
            public void onInterstitialAdShowSucceeded() {
            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
            }

            @Override
            public void onInterstitialAdClicked() {
            }
        });
        IronSource.loadInterstitial();
    }

    /**
     * Requests the main-screen banner. When it is ready, onReady empties the adMostView container,
     * detaches the ad view from any previous parent and adds it; a failure leaves the container
     * unchanged.
     */
    private void loadBanner() {
        new AdMostView(
                this,
                "YOUR_ADMOST_MAIN_BANNER_ZONE_ID",
                new AdMostViewListener() {
                    @Override
                    public void onReady(String name, int network, View view) {
                        LinearLayout linearLayout = findViewById(R.id.adMostView);
                        linearLayout.removeAllViews();
                        if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                            ((ViewGroup) view.getParent()).removeAllViews();
                        }
                        linearLayout.addView(view);
                    }

                    @Override
                    public void onFail(int arg0) {
                    }

                    @Override
                    public void onClick(String arg0) {

                    }
                },
                null).load();
    }

    /**
     * Shows the interstitial only when IronSource reports one ready; otherwise it starts a load,
     * so this call shows nothing and a later call may show an ad. It is called from the gift icon
     * and after each returned image.
     */
    public void showInterstitial() {
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        } else {
            IronSource.loadInterstitial();
        }
    }

    /**
     * Fetches the filter image list on a new thread and caches each image in the app's private
     * filterimages directory. Volley delivers onResponse and onErrorResponse on the main thread,
     * so the loop and the Glide calls below run there. Request errors are ignored.
     */
    private void loadAPIData() {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        RequestQueue requestQueue = Volley.newRequestQueue(MainActivity.this);
                        // stopped, with its threads, once the request is done
                        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
                        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "http://filters.example/api/v1/imagefilters", null, new com.android.volley.Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {

                                    // The "data" field holds an encoded string that
                                    // AppUtils.decodeResponse turns into JSON array text. Each element
                                    // needs an "imagefilterurl" key. A missing key or bad JSON
                                    // throws, and the catch below stops the whole loop at that
                                    // entry.
                                    String data = AppUtils.decodeResponse(response.getString("data"));
                                    JSONArray jsonArray = new JSONArray(data);
                                    // Holds one flag per entry: "1" when the PNG already exists or
                                    // has just been written, and "0" when the name was rejected or
                                    // the download is pending. The Glide callback sets its slot
                                    // later, so the array is complete only after every download
                                    // has finished.
                                    String[] imageData = new String[jsonArray.length()];
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        String imageUrl = jsonObject.getString("imagefilterurl");
                                        // Only the last path segment is kept, so "a/b/c.png"
                                        // becomes "c.png"; the check below still rejects any name
                                        // that resolves outside the directory.
                                        String fileName = FilenameUtils.getName(imageUrl);
                                        ContextWrapper cw = new ContextWrapper(MainActivity.this);
                                        // getDir creates the directory if needed, inside the app's
                                        // private data with an "app_" prefix, so the folder is
                                        // app_filterimages.
                                        File directory = cw.getDir("filterimages", Context.MODE_PRIVATE);
                                        File file = new File(directory, fileName);
                                        if (!isInsideDirectory(directory, file)) {
                                            imageData[i] = "0";
                                            continue;
                                        }
                                        // An existing file is not downloaded again, whatever its
                                        // contents.
                                        if (!file.exists()) {
                                            imageData[i] = "0";
                                            // finalI copies the loop index because the anonymous
                                            // target can capture only effectively final locals.
                                            int finalI = i;
                                            // download the filter image and cache it as PNG
                                            com.bumptech.glide.Glide.with(MainActivity.this).asBitmap().load(imageUrl).into(new CustomTarget<Bitmap>() {
                                                @Override
                                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                    try {
                                                        FileOutputStream stream = new FileOutputStream(file);
                                                        // The quality value 100 is ignored for PNG, which is
                                                        // lossless; a write failure is printed and leaves
                                                        // the slot at "0".
                                                        resource.compress(Bitmap.CompressFormat.PNG,
                                                                100,
                                                                stream);
                                                        stream.flush();
                                                        stream.close();
                                                        imageData[finalI] = "1";
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                    super.onLoadFailed(errorDrawable);
                                                }

                                                @Override
                                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                                }
                                            });
                                        } else {
                                            imageData[i] = "1";
                                        }


                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });
                        // Adding the request starts it on the queue's own threads; the finished
                        // listener registered above stops the queue after this single request.
                        requestQueue.add(jsonObjectRequest);
                    }
                }
        ).start();
    }

    /**
     * Resolves both paths with getCanonicalPath, which removes ".." segments and symbolic links,
     * and requires the file's path to start with the directory's path plus a separator. For
     * directory /x/app_filterimages, "a.png" resolves to /x/app_filterimages/a.png and passes,
     * while ".." resolves to /x and fails.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Requests the Firebase Cloud Messaging registration token asynchronously; a failed task logs
     * a warning with its exception under TAG, and a successful one reads the token into a local
     * variable.
     */
    private void firebaseMessage() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                    return;
                }
                String token = task.getResult();
            }
        });
    }


}
