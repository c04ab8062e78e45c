/*
 * Lets the user pick music from two pages, an offline and an online fragment, held in a ViewPager
 * with a TabLayout whose tabs use a custom view. The selected tab gets a rounded background and
 * dark blue text; the other gets a transparent background and white text. A search field, toggled
 * by the search and close icon, sends its text to both fragments' filldata after every edit. On a
 * page change, the old page's fragment gets onPause and the new one onResume, tracked through
 * currentpos. Leaving by back, the toolbar back button or up navigation shows or loads an
 * IronSource interstitial and closes the screen.
 */
package com.zendetor.status.video.maker.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ironsource.mediationsdk.IronSource;
import com.zendetor.status.video.maker.R;
import com.zendetor.status.video.maker.adaptors.MusicViewPagerAdapter;
import com.zendetor.status.video.maker.fragments.MusicOfflineFragment;
import com.zendetor.status.video.maker.fragments.MusicOnlineFragment;

public class SelectMusicActivity extends AppCompatActivity {

    //Global Variables and Classes
    public String TAG = SelectMusicActivity.class.getSimpleName() + "--> ";

    // UI
    public TabLayout music_tablayout;
    public ViewPager music_viewpager;
    public EditText et_search;
    public ImageView et_search_icon, iv_search_close;
    public TextView tv_header;
    // extra Variables and Classes
    public ImageButton toolbar_back;
    public MusicViewPagerAdapter musicViewPagerAdapter;
    public MusicOfflineFragment musicOfflineFragment;
    public MusicOnlineFragment musicOnlineFragment;
    /**
     * Index of the page whose fragment last got onResume; 0 matches the first page shown.
     */
    public int currentpos = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_music);
        // findViewById must run first, because it sets up the pager, the adapter, the fragments
        // and the tabs used by the next two calls.
        findViewById();
        // Needs the two tabs made by setupWithViewPager in findViewById; getTabAt returns null if
        // a tab does not exist.
        setupTabView();
        setOnClickListener();
    }

    /*
     * Setup the tabview Like BG,Color View
     * */
    public void setupTabView() {
        // At start, Offline is styled as selected and Online as idle, matching currentpos 0.
        music_tablayout.getTabAt(0).setCustomView(R.layout.layout_custom_tabview);
        ((ConstraintLayout) music_tablayout.getTabAt(0).getCustomView().findViewById(R.id.ly_viewpagertab)).
                setBackground(getDrawable(R.drawable.bg_round_activeviewpager));
        TextView title = music_tablayout.getTabAt(0).getCustomView().findViewById(R.id.viewpager_tab_title);
        title.setText("Offline");
        title.setTextColor(getColor(R.color.colorDarkBlue));

        music_tablayout.getTabAt(1).setCustomView(R.layout.layout_custom_tabview);
        ((ConstraintLayout) music_tablayout.getTabAt(1).getCustomView().findViewById(R.id.ly_viewpagertab)).
                setBackground(getDrawable(R.color.colorTransparent));
        TextView title1 = music_tablayout.getTabAt(1).getCustomView().findViewById(R.id.viewpager_tab_title);
        title1.setText("Online");
        title1.setTextColor(Color.WHITE);
    }

    /***************************************** initaliaze here*********************************/
    private void setOnClickListener() {

        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInterstitial();
                finish();
            }
        });
        iv_search_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the field is hidden, the tap shows the field and icon and swaps in the
                // close icon. When it is shown, the tap clears the field, which fires the watcher
                // with an empty string so both lists are refilled without a filter, and then hides
                // it.
                if (et_search.getVisibility() == View.INVISIBLE) {
                    et_search.setVisibility(View.VISIBLE);
                    et_search_icon.setVisibility(View.VISIBLE);
                    iv_search_close.setImageDrawable(getDrawable(R.drawable.ic_close_d));
                } else {
                    et_search.setText("");
                    et_search.setVisibility(View.INVISIBLE);
                    et_search_icon.setVisibility(View.INVISIBLE);
                    iv_search_close.setImageDrawable(getDrawable(R.drawable.ic_search_d));
                }
            }
        });
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fragments are filtered, not only the visible one, so switching tabs keeps
                // the same search applied.
                musicOfflineFragment.filldata(et_search.getText().toString());
                musicOnlineFragment.filldata(et_search.getText().toString());
            }
        };
        et_search.addTextChangedListener(textWatcher);
        music_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Example: moving from page 0 to page 1 restyles the tabs, calls onPause on the
                // offline fragment, sets currentpos to 1 and calls onResume on the online
                // fragment. The pause must come before currentpos changes, while it still names
                // the old page.
                selectTab(position);
                musicViewPagerAdapter.getItem(currentpos).onPause();
                currentpos = position;
                musicViewPagerAdapter.getItem(position).onResume();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**********************    Initialize the view    ***********************************************/
    private void findViewById() {
        toolbar_back = findViewById(R.id.toolbar_back);
        tv_header = findViewById(R.id.tv_header);
        et_search = findViewById(R.id.et_search);
        et_search_icon = findViewById(R.id.et_search_icon);
        iv_search_close = findViewById(R.id.iv_search_close);

        music_viewpager = findViewById(R.id.music_ViewPager);
        // The adapter is set before setupWithViewPager, so the TabLayout builds its tabs from the
        // two pages, which setupTabView then styles.
        setupViewPager(music_viewpager);
        music_tablayout = findViewById(R.id.music_TabLayout);
        music_tablayout.setupWithViewPager(music_viewpager);
    }

    /*
     * Setup the viewpager
     * */

    private void setupViewPager(ViewPager viewPager) {
        // After a recreation the FragmentManager has restored the pages under the pager's tags
        // and the pager shows those, so they are reused; new ones are made only when none exist.
        Fragment offline = getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":0");
        Fragment online = getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":1");
        // The casts assume position 0 holds the offline page and position 1 the online one, the
        // same order in which the fragments are added below.
        musicOfflineFragment = offline != null ? (MusicOfflineFragment) offline : new MusicOfflineFragment();
        musicOnlineFragment = online != null ? (MusicOnlineFragment) online : new MusicOnlineFragment();
        musicViewPagerAdapter = new MusicViewPagerAdapter(getSupportFragmentManager());
        // The order of addFragment fixes the page positions that the restore tags and selectTab
        // rely on.
        musicViewPagerAdapter.addFragment(musicOfflineFragment, "Offline");
        musicViewPagerAdapter.addFragment(musicOnlineFragment, "Online");
        viewPager.setAdapter(musicViewPagerAdapter);
    }

    /*
     * Highlight the selected tab
     * */
    private void selectTab(int pos) {
        // Positions other than 0 and 1 leave the tabs unchanged.
        if (pos == 0) {
            ((ConstraintLayout) music_tablayout.getTabAt(0).getCustomView().findViewById(R.id.ly_viewpagertab)).
                    setBackground(getDrawable(R.drawable.bg_round_activeviewpager));
            ((TextView) music_tablayout.getTabAt(0).getCustomView().findViewById(R.id.viewpager_tab_title)).setTextColor(getColor(R.color.colorDarkBlue));
            ((ConstraintLayout) music_tablayout.getTabAt(1).getCustomView().findViewById(R.id.ly_viewpagertab)).
                    setBackground(getDrawable(R.color.colorTransparent));
            ((TextView) music_tablayout.getTabAt(1).getCustomView().findViewById(R.id.viewpager_tab_title)).setTextColor(Color.WHITE);
        } else if (pos == 1) {
            ((ConstraintLayout) music_tablayout.getTabAt(0).getCustomView().findViewById(R.id.ly_viewpagertab)).
                    setBackground(getDrawable(R.color.colorTransparent));
            ((TextView) music_tablayout.getTabAt(0).getCustomView().findViewById(R.id.viewpager_tab_title)).setTextColor(Color.WHITE);
            ((ConstraintLayout) music_tablayout.getTabAt(1).getCustomView().findViewById(R.id.ly_viewpagertab)).
                    setBackground(getDrawable(R.drawable.bg_round_activeviewpager));
            ((TextView) music_tablayout.getTabAt(1).getCustomView().findViewById(R.id.viewpager_tab_title)).setTextColor(getColor(R.color.colorDarkBlue));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The interstitial is shown or loaded after the default back handling has run.
        showInterstitial();
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        showInterstitial();
        finish();
        // Returning true reports that up navigation was handled here.
        return true;
    }

    public void showInterstitial() {
        // If no interstitial is ready, none is shown now and a load is requested for a later exit.
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        } else {
            IronSource.loadInterstitial();
        }
    }
}
