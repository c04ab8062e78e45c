/*
 * Runs the launch screen. It starts the ad SDKs, binds the views, wires the footer buttons, styles
 * the status bar and welcome text, and then checks for an active network. With no network it shows
 * a blocking dialog whose buttons relaunch this activity. Otherwise it fetches Firebase Remote
 * Config, copies the version, package, key and privacy URL values into AppConstants and
 * PrivacyHelper, and chooses the first matching outcome: a store redirect for a package mismatch,
 * a forced update, an optional update, or showStartButton. A failed fetch shows retryDialog, which
 * also relaunches, and showStartButton either reveals the start button or goes straight to
 * MainActivity.
 */
package com.zendetor.status.video.maker.activities;

import admost.sdk.base.AdMost;
import admost.sdk.base.AdMostConfiguration;
import admost.sdk.listener.AdMostInitListener;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.ironsource.mediationsdk.IronSource;
import com.zendetor.status.video.maker.R;
import com.zendetor.status.video.maker.utils.AppConstants;
import com.zendetor.status.video.maker.utils.PrivacyHelper;

/**
 * Holds no state of its own beyond the bound views and the Remote Config key names. Shared results
 * go into AppConstants and PrivacyHelper.
 */
public class SplashScreenActivity extends AppCompatActivity {

    public String TAG = SplashScreenActivity.class.getSimpleName()+"-->";
    /**
     * These views are bound in findViewById and must be set before setOnClickListener or
     * showStartButton touches them.
     */
    public LinearLayout ll_btn_start, ll_button_rateus, ll_button_privacy, ll_button_shareus;
    public ProgressBar progress_circular;

    /**
     * These are the Remote Config parameter names read in getFirebaseData. A key absent from the
     * active config reads as 0 through getLong and as an empty string through getString.
     */
    public String PACKAGE_KEY = "package";
    public String VERSION_KEY = "version";
    public String MINIMUMVERSION_KEY = "minimumversion";
    public String PUBLICKEY_KEY = "publickey";
    public String PRIVACYURL_KEY = "privacyurl";

    /**
     * The call order matters here. The layout must be set before any view lookup or text
     * measuring. Views must be bound before listeners are attached. checkInternet comes last
     * because its asynchronous callback reads progress_circular and ll_btn_start.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // The ad SDKs are started first and not awaited. Nothing below depends on their init
        // result.
        initAdLib();

        findViewById();

        setOnClickListener();

        setStatusBarColor();

        setTextColor();

        checkInternet();
    }

    /**
     * A null active network means there is no default network at all, and the blocking dialog is
     * shown. A non-null network does not prove the internet is reachable; that case ends in
     * retryDialog when the fetch fails or times out.
     */
    private void checkInternet() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr.getActiveNetworkInfo() == null) {
            showInternetDialog();

        } else {

            getFirebaseData();
        }
    }

    private void findViewById() {
        ll_btn_start = findViewById(R.id.ll_btn_start);
        progress_circular = findViewById(R.id.progress_circular);
        ll_button_rateus = findViewById(R.id.ll_button_rateus);
        ll_button_privacy = findViewById(R.id.ll_button_privacy);
        ll_button_shareus = findViewById(R.id.ll_button_shareus);
    }

    /**
     * Fetches and activates Remote Config, then routes the user by comparing the remote values
     * with this build and its package name.
     */
    private void getFirebaseData() {

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
        // A one-second minimum interval makes nearly every launch go to the server instead of
        // serving cached values. The five-second timeout limits how long the spinner can run
        // before the task fails.
        settingsBuilder.setMinimumFetchIntervalInSeconds(1L);
        settingsBuilder.setFetchTimeoutInSeconds(5L);
        remoteConfig.setConfigSettingsAsync(settingsBuilder.build());
        // Not scoped to the activity, so a result that arrives while the splash is stopped still
        // shows its dialog or start button on return; a finished or destroyed splash ignores it.
        remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (isFinishing() || isDestroyed()) return;
                // Success covers both the fetch and the activate step. The Boolean result, which
                // tells whether new values were activated, is not read, so the currently active
                // values are used either way.
                if(task.isSuccessful()){
                    // The long values are narrowed to int. A missing key reads as 0, so neither
                    // version check below can pass; for example, 6 < 0 is false.
                    AppConstants.FB_VERSION = (int) remoteConfig.getLong(VERSION_KEY);
                    AppConstants.FB_MINIMUMVERSION = (int) remoteConfig.getLong(MINIMUMVERSION_KEY);
                    AppConstants.FB_PACKAGE = remoteConfig.getString(PACKAGE_KEY);
                    AppConstants.publicKey = remoteConfig.getString(PUBLICKEY_KEY);
                    // The privacy URL is handed to PrivacyHelper here, and the privacy button
                    // reads it back from there later.
                    PrivacyHelper.setPrivacyUrl(SplashScreenActivity.this,remoteConfig.getString(PRIVACYURL_KEY));

                    // The branches are tested in order, and the first match wins. A package
                    // mismatch outranks the version checks, so with a wrong package no version
                    // dialog is ever shown.
                    if (!AppConstants.FB_PACKAGE.equals(getPackageName())){

                        // The dialog is not cancelable and its close icon is hidden at the next
                        // step, so the store button is the only way out.
                        final Dialog dialog = new Dialog(SplashScreenActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(false);
                        dialog.setContentView(R.layout.layout_dialog);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                        final ImageView iv_clearText;
                        ImageView imageView5;
                        final FrameLayout fl_btn_reputation;
                        TextView tv_desc, tv_title, tv_btn_reputation;

                        fl_btn_reputation = dialog.findViewById(R.id.fl_btn_reputation);
                        imageView5 = dialog.findViewById(R.id.imageView5);
                        iv_clearText = dialog.findViewById(R.id.iv_clearText);
                        tv_title = dialog.findViewById(R.id.tv_title);
                        tv_desc = dialog.findViewById(R.id.tv_desc);
                        tv_btn_reputation = dialog.findViewById(R.id.tv_btn_reputation);

                        iv_clearText.setVisibility(View.INVISIBLE);
                        imageView5.setImageResource(R.drawable.app_update);
                        tv_title.setText("Time To Update!");
                        tv_desc.setText("We added lots of new features and your experiance as smooth as possible");
                        tv_btn_reputation.setText("Update");

                        fl_btn_reputation.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens the store page of the remote package, not this app's own
                                // package, then closes the splash.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppConstants.FB_PACKAGE)));
                                finish();
                            }
                        });

                        dialog.show();

                    // 6 is the version code of this build
                    }else if(6 < AppConstants.FB_MINIMUMVERSION){

                        // This is the forced update branch. For example, a remote minimumversion
                        // of 7 makes 6 < 7 true, and the close icon is hidden again, leaving only
                        // the store button.
                        final Dialog dialog = new Dialog(SplashScreenActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(false);
                        dialog.setContentView(R.layout.layout_dialog);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                        final ImageView iv_clearText;
                        ImageView imageView5;
                        final FrameLayout fl_btn_reputation;
                        final TextView tv_desc, tv_title, tv_btn_reputation;

                        fl_btn_reputation = dialog.findViewById(R.id.fl_btn_reputation);
                        imageView5 = dialog.findViewById(R.id.imageView5);
                        iv_clearText = dialog.findViewById(R.id.iv_clearText);
                        tv_title = dialog.findViewById(R.id.tv_title);
                        tv_desc = dialog.findViewById(R.id.tv_desc);
                        tv_btn_reputation = dialog.findViewById(R.id.tv_btn_reputation);

                        iv_clearText.setVisibility(View.INVISIBLE);
                        imageView5.setImageResource(R.drawable.app_update);
                        tv_title.setText("Time To Update!");
                        tv_desc.setText("We added lots of new features and your experiance as smooth as possible");
                        tv_btn_reputation.setText("Update");

                        fl_btn_reputation.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // If no app can handle the market intent,
                                // ActivityNotFoundException is thrown; catching it shows a toast
                                // instead of crashing.
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(SplashScreenActivity.this, "Error Occurred, Try again later.", Toast.LENGTH_LONG).show();
                                }
                                // The splash finishes whether or not the store opened, so the user
                                // cannot go past a forced update.
                                finish();
                            }
                        });

                        dialog.show();

                    }else if(6 < AppConstants.FB_VERSION){

                        // This is the optional update branch, reached when minimumversion is at
                        // most 6 but version is above it; for example, min 5 and version 8. The
                        // close icon stays visible, so the user can skip.
                        final Dialog dialog = new Dialog(SplashScreenActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(false);
                        dialog.setContentView(R.layout.layout_dialog);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                        final ImageView iv_clearText;
                        ImageView imageView5;
                        final FrameLayout fl_btn_reputation;
                        final TextView tv_desc, tv_title, tv_btn_reputation;

                        fl_btn_reputation = dialog.findViewById(R.id.fl_btn_reputation);
                        imageView5 = dialog.findViewById(R.id.imageView5);
                        iv_clearText = dialog.findViewById(R.id.iv_clearText);
                        tv_title = dialog.findViewById(R.id.tv_title);
                        tv_desc = dialog.findViewById(R.id.tv_desc);
                        tv_btn_reputation = dialog.findViewById(R.id.tv_btn_reputation);

                        imageView5.setImageResource(R.drawable.app_update);
                        tv_title.setText("Time To Update!");
                        tv_desc.setText("We added lots of new features and your experiance as smooth as possible");
                        tv_btn_reputation.setText("Update");

                        fl_btn_reputation.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(SplashScreenActivity.this, "Error Occurred, Try again later.", Toast.LENGTH_LONG).show();
                                }
                                // After the store opens, the dialog is dismissed and the normal
                                // start path continues. A user who comes back without updating can
                                // still proceed.
                                dialog.dismiss();
                                showStartButton();
                            }
                        });

                        // Skipping the update leads to the same start path as the store button.
                        iv_clearText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                showStartButton();
                            }
                        });

                        dialog.show();

                    }else{
                        // Neither version exceeds 6 and the package matches, so no dialog is
                        // needed.
                        showStartButton();
                    }

                }else{
                    // Reached on a fetch failure, including the five-second timeout.
                    retryDialog();
                }
            }
        });
    }

    /**
     * Initializes IronSource and AdMost with their app keys. Both AdMost callbacks are empty, so
     * success or failure changes nothing on this screen.
     */
    private void initAdLib() {

        // IronSource
        IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY");

        // AdMost
        // Create configuration
        AdMostConfiguration.Builder builder = new AdMostConfiguration.Builder(
                this,
                "YOUR_ADMOST_APP_ID");

        // Init
        AdMost.getInstance().init(builder.build(), new AdMostInitListener() {
            @Override
            public void onInitCompleted() {
                // Init Completed
            }
            @Override
            public void onInitFailed(int i) {
                // Init Failed
            }
        });

    }

    /**
     * Wires the start button and the three footer buttons. The start button stays hidden until
     * showStartButton reveals it.
     */
    private void setOnClickListener() {

        // Finishing after starting MainActivity removes the splash from the back stack, so Back
        // from MainActivity does not return here.
        ll_btn_start.setOnClickListener(v -> {
            startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
            finish();
        });

        // Opens this app's own store page. A missing store app is caught and shown as a toast.
        ll_button_rateus.setOnClickListener(v -> {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(SplashScreenActivity.this, "Error Occurred, Try again later.", Toast.LENGTH_LONG).show();
            }
        });

        ll_button_privacy.setOnClickListener(v -> {
            // An empty stored URL shows the error toast instead of firing a view intent with an
            // empty Uri.
            if (!PrivacyHelper.getPrivacyUrl(SplashScreenActivity.this).equals("")){
                Intent intent_privacy = new Intent(Intent.ACTION_VIEW, Uri.parse(PrivacyHelper.getPrivacyUrl(SplashScreenActivity.this)));
                startActivity(intent_privacy);
            }else{
                Toast.makeText(SplashScreenActivity.this, "Error Occurred, Try again later.", Toast.LENGTH_LONG).show();
            }
        });

        ll_button_shareus.setOnClickListener(v -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The share text builds a store link from the running package name, so it always
            // points at this install's package.
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Make awesome videos using this application:-  https://play.google.com/store/apps/details?id=" + getPackageName());
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        });
    }

    /**
     * Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS are both needed
     * for setStatusBarColor to take effect.
     */
    private void setStatusBarColor() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getColor(R.color.purple));
    }

    private void setTextColor() {

        TextView tv_welcome_1 = this.findViewById(R.id.tv_welcome_1);
        // Measures the current text in the view's paint, so the gradient matches this exact
        // string. Changing the text later would need a new measurement and a new shader.
        float width = tv_welcome_1.getPaint().measureText(tv_welcome_1.getText().toString());
        // The gradient runs diagonally from the origin to (text width, text size). With null
        // positions, the two colours are spread evenly, and CLAMP repeats the end colours past the
        // edges.
        Shader textShader = new LinearGradient(0, 0, width, tv_welcome_1.getTextSize(), new int[]{Color.parseColor("#E3438F"), Color.parseColor("#7895FD")}, null, Shader.TileMode.CLAMP);
        tv_welcome_1.getPaint().setShader(textShader);
    }

    /**
     * Shown when there is no active network. The title and description are left as the layout
     * defaults, and both buttons do the same relaunch.
     */
    private void showInternetDialog() {

        final Dialog dialog = new Dialog(SplashScreenActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final FrameLayout fl_btn_reputation;
        final ImageView iv_clearText;

        fl_btn_reputation = dialog.findViewById(R.id.fl_btn_reputation);
        iv_clearText = dialog.findViewById(R.id.iv_clearText);

        fl_btn_reputation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a fresh instance without animation and finishes this one, so onCreate
                // runs again and repeats the network check.
                Intent intent = new Intent(SplashScreenActivity.this, SplashScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
            }
        });
        iv_clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SplashScreenActivity.this, SplashScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Shown when the Remote Config fetch fails. Both buttons relaunch the splash, as the
     * no-network dialog does, and the whole fetch starts over.
     */
    public void retryDialog(){

        final Dialog dialog = new Dialog(SplashScreenActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final ImageView iv_clearText;
        final FrameLayout fl_btn_reputation;
        TextView tv_desc, tv_title;

        fl_btn_reputation = dialog.findViewById(R.id.fl_btn_reputation);
        iv_clearText = dialog.findViewById(R.id.iv_clearText);
        tv_title = dialog.findViewById(R.id.tv_title);
        tv_desc = dialog.findViewById(R.id.tv_desc);

        tv_title.setText("Connection Problem");
        tv_desc.setText("Please try again");

        fl_btn_reputation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SplashScreenActivity.this, SplashScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
            }
        });
        iv_clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SplashScreenActivity.this, SplashScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
            }
        });

        dialog.show();

    }

    private void showStartButton() {
        // The start button appears, and acceptance is recorded, only while privacy is not yet
        // accepted; once it is, MainActivity opens at once with no tap.
        if(!PrivacyHelper.isPrivacyAccepted(SplashScreenActivity.this))
        {
            // The spinner is hidden in the same step the button appears, so the two are never
            // visible together.
            progress_circular.setVisibility(View.GONE);
            ll_btn_start.setVisibility(View.VISIBLE);
            PrivacyHelper.acceptPrivacy(this);
        }
        else
        {
            // Finishing here keeps the splash out of the back stack for returning users.
            startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
            finish();
        }
    }
}
