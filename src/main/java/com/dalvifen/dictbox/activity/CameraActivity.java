/*
 * Sets the camera layout as content on a BaseAdActivity and adds no behavior beyond that.
 */
package com.dalvifen.dictbox.activity;

import android.os.Bundle;

import com.dalvifen.dictbox.BaseAdActivity;
import com.dalvifen.dictboxar.R;

public class CameraActivity extends BaseAdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

    }

}
