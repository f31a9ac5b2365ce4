/*
 * Opens one activity under Robolectric, renders its window to a PNG and prints its visible text.
 * start takes the class from the start.activity property, or from the manifest's launcher entry
 * through launcherActivity. It registers a speech engine package and US and UK voices with the
 * shadows before building the activity, so they are in place when the activity is created. After
 * idling the main looper, it draws the decor view into a bitmap, writes the PNG to the path in
 * start.png and walks the tree with printText. Native graphics and the 360x640 dp xhdpi qualifiers
 * make the text and layout actually render.
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;

/** Run by {@link AppStart}; not a test of the suite. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start.activity");
        if (name == null) name = launcherActivity();
        // A bare class name is placed in com.dalvifen.dictbox, so "MainActivity" becomes
        // com.dalvifen.dictbox.MainActivity; a name that contains a dot is used as given.
        if (!name.contains(".")) name = "com.dalvifen.dictbox." + name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        // the device's Google speech engine with English voices: Robolectric's TextToSpeech shadow speaks
        PackageInfo speechEngine = new PackageInfo();
        speechEngine.packageName = "com.google.android.tts";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(speechEngine);
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        Activity activity = Robolectric.buildActivity(cls).setup().get();
        // Runs the work posted during setup, so the screen is complete before it is drawn.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // A zero width or height is raised to 1, because createBitmap rejects sizes that are not
        // positive.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + name + "; screen written to " + png);
        System.out.println("Visible text:");
        printText(root);
    }

    /**
     * Queries the MAIN/LAUNCHER activities of this app's own package and takes the first match;
     * when there is none it throws instead of guessing.
     */
    private static String launcherActivity() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, PackageManager.MATCH_ALL);
        if (found.isEmpty()) throw new IllegalStateException("the manifest names no launcher activity");
        return found.get(0).activityInfo.name;
    }

    /**
     * A depth-first walk in child order. It prints each TextView whose text is not blank,
     * including subclasses such as buttons, indented by two spaces. A view that is not VISIBLE is
     * skipped together with its whole subtree.
     */
    private static void printText(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printText(group.getChildAt(i));
        }
    }
}
