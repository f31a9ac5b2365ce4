/* Stand-in for the Tellalin SDK's banner view (not served): a frame that TellalinAds fills. */
package com.tellalin.sdk.banners;

import android.content.Context;
import android.widget.FrameLayout;

public class TellalinBannerView extends FrameLayout {
    public TellalinBannerView(Context context) {
        super(context);
    }
}
