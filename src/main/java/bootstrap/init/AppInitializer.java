package bootstrap.init;

import android.app.Activity;

import com.dalvifen.dictbox.AppUtils;

/** Set-up that the main screen runs first, before its layout: the screen type that dialogs size by. */
public class AppInitializer {
    public static void init(Activity activity) {
        AppUtils.detectScreenType();
    }
}
