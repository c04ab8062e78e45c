/*
 * Shows the activity_test layout and nothing else; it holds no state and defines no behaviour
 * beyond inflating that view.
 */
package com.zendetor.status.video.maker.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zendetor.status.video.maker.R;

public class TestActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }

}
