/* Stand-in for Facebook Audience Network's banner (not served): a load shows "Test ad". */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
    private final AdSize adSize;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        setText("Test ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(255, 224, 130));
        setHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
        // Reports the ad as loaded at once and never calls onError, unlike the SDK's network load.
        if (adListener != null) adListener.onAdLoaded(this);
    }

    public void destroy() {
        setText("");
    }
}
