/*
 * Lists the videos in AppConstants.MY_VIDEO_DIR, newest first, with name, size and duration in a
 * vertical RecyclerView. onCreate sets up the banner, status bar and views, then fills the list at
 * once if the storage permission check returns 0 and requests the permissions otherwise.
 * onRequestPermissionsResult repeats that check and either fills the list or offers to ask again.
 * Both the toolbar arrow and the back key go through onBackPressed, which shows or preloads an
 * interstitial before finishing.
 */
package com.zendetor.status.video.maker.activities;

import admost.sdk.AdMostView;
import admost.sdk.listener.AdMostViewListener;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ironsource.mediationsdk.IronSource;
import com.zendetor.status.video.maker.R;
import com.zendetor.status.video.maker.adaptors.MyVideoAdaptor;
import com.zendetor.status.video.maker.models.VideoItem;
import com.zendetor.status.video.maker.utils.AppConstants;
import com.zendetor.status.video.maker.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class MyVideoActivity extends AppCompatActivity {

    public ArrayList<VideoItem> myVideoDataModels;
    /**
     * Reused for each file during filldata; each pass assigns a new VideoItem to it before filling
     * it.
     */
    public VideoItem myVideoDataModel;
    public MyVideoAdaptor myVideoAdaptor;
    private ImageView toolbar_back;
    private RecyclerView rv_myvideolist;
    /**
     * Storage permissions checked before the directory is read.
     */
    private static final String[] PERMISSION = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public String TAG = MyVideoActivity.class.getSimpleName() + "-->";

    private void findViewById() {
        toolbar_back = findViewById(R.id.toolbar_back);
        rv_myvideolist = findViewById(R.id.rv_myvideolist);
        rv_myvideolist.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    }

    private void loadBanner() {
        AdMostView admostView = new AdMostView(this, "ADMOST_MY_VIDEO_BANNER_ZONE_ID", new AdMostViewListener() {
            @Override
            public void onReady(String zoneId, int width_dp, View view) {
                LinearLayout ll_banner = findViewById(R.id.ll_myvideo_banner);
                ll_banner.removeAllViews();
                // A View can have only one parent, so the banner is detached from any earlier
                // container before it is added here.
                if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeAllViews();
                }
                ll_banner.addView(view);
            }

            @Override
            public void onClick(String networkName) {

            }

            @Override
            public void onFail(int errorCode) {
            }

        }, null);
        admostView.load();
    }

    private void setOnClickListener() {
        // Sends the toolbar arrow through onBackPressed so it shows the same interstitial as the
        // back key.
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setStatusBarColor() {
        Window window = getWindow();
        // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required
        // for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(this.getColor(R.color.colorGrey));
    }

    /**
     * Rebuilds the list from scratch each time, so a second call replaces the earlier entries and
     * does not append to them.
     */
    public void filldata() {
        try {
            myVideoDataModels = new ArrayList<>();
            File directory = new File(AppConstants.MY_VIDEO_DIR);
            File[] files = directory.listFiles();

            // Sorting only when there is more than one file.
            if (files != null && files.length > 1) {
                // newest first
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File object1, File object2) {
                        // Arguments are swapped for descending order: a file modified at 2000
                        // comes before one modified at 1000.
                        return Long.compare(object2.lastModified(), object1.lastModified());
                    }
                });
            }

            // A file the retriever cannot read is skipped and the loop goes on to the next one. The
            // adapter is rebuilt and set on every listed file.
            for (File file : files) {
                myVideoDataModel = new VideoItem();
                myVideoDataModel.setPath(file.getPath());
                myVideoDataModel.setName(file.getName());
                // Bytes are converted to mebibytes with one decimal: 5242880 bytes show as "5.0
                // MB".
                myVideoDataModel.setSize(String.format("%.1f", (float) file.length() / 1024 / 1024) + " MB");
                // A separate retriever is opened and released for each file, also when reading it
                // fails. The duration metadata is a millisecond string handed to formatDuration.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(file.getPath());
                    myVideoDataModel.setDuration(AppUtils.formatDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                } catch (Exception e) {
                    // continue skips the add below, but the finally block still releases the
                    // retriever first.
                    continue;
                } finally {
                    retriever.release();
                }
                myVideoDataModels.add(myVideoDataModel);
                myVideoAdaptor = new MyVideoAdaptor(this, myVideoDataModels);
                rv_myvideolist.setAdapter(myVideoAdaptor);
                rv_myvideolist.refreshDrawableState();
            }

        } catch (Exception e) {
        }
    }

    public void showInterstitial() {
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        } else
            IronSource.loadInterstitial();
    }

    /**
     * finish is called instead of the superclass method, after the interstitial has been shown or
     * requested.
     */
    @Override
    public void onBackPressed() {
        showInterstitial();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myvideo);
        loadBanner();
        setStatusBarColor();
        findViewById();
        setOnClickListener();
        // A check result of 0 is the case that reads the directory; any other result asks for the
        // permissions with request code 0.
        if (AppUtils.checkPermissions(PERMISSION, this) == 0) {
            filldata();
        } else {
            AppUtils.requestPermissions(MyVideoActivity.this, PERMISSION, 0);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Matches the request code 0 used in onCreate and in the retry below.
            case 0:
                // Rechecks the permissions that were requested, not the grantResults array.
                if (AppUtils.checkPermissions(permissions, this) == 0) {
                    filldata();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("You need to allow access to the permissions");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Asking again brings the answer back into this method, so the user
                            // can retry until they grant or cancel.
                            AppUtils.requestPermissions(MyVideoActivity.this, permissions, requestCode);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    // Not cancelable, so the dialog ends only through Ok, which asks again, or
                    // Cancel, which closes the screen.
                    builder.setCancelable(false);
                    builder.show();
                }
        }
    }
}
