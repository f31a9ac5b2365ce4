/*
 * Stand-in for the AdFalcon SDK's banner (not served), not the ad network: in test mode it loads
 * a plain "Test ad" label, otherwise it reports that no ad is available.
 */
package com.noqoush.adfalcon.android.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.noqoush.adfalcon.android.sdk.constant.ADFAdSize;
import com.noqoush.adfalcon.android.sdk.constant.ADFErrorCode;

public class ADFView extends FrameLayout implements ADFAd {
    private boolean testMode;

    public ADFView(Context context) {
        super(context);
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public void initialize(String siteId, ADFAdSize adSize, ADFTargetingParams params, ADFListener listener, boolean refresh) {
        if (!testMode) {
            listener.onError(this, ADFErrorCode.NO_AVAILABLE_AD, "No ad available");
            return;
        }
        TextView label = new TextView(getContext());
        label.setText("Test ad");
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.BLACK);
        label.setBackgroundColor(Color.rgb(255, 224, 130));
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listener.onLoadAd(this);
    }

    public void destroy() {
        removeAllViews();
    }
}
