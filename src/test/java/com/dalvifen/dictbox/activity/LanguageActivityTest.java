/*
 * Tests the language screens under a Spanish locale, so names show in Spanish and the device
 * language is Spanish. On LanguageActivity, choosing the target radio and then a row sets the
 * translation target, while the source stays English. Each row's download icon fetches or deletes
 * an on-device model, and both the model file and DictDownloadManager must agree.
 * OfflineTranslationActivity does the same for the device language's row. After each step the
 * tests check the row's icon or label.
 */
package com.dalvifen.dictbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictDownloadManager;
import com.dalvifen.dictboxar.R;
import com.google.mlkit.common.model.RemoteModelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Languages: pick the pair, download an on-device model and delete it, each row showing its state. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class LanguageActivityTest {

    /**
     * Returns the visible row whose name equals language, or throws with the visible child count.
     * It idles first so rows reflect the latest adapter change. Rows are re-bound after each
     * change, so callers look a row up again rather than keeping the view.
     */
    private static android.view.View row(ListView list, String language) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.txtLangName);
            if (name != null && name.getText().toString().equals(language))
                return list.getChildAt(i);
        }
        throw new AssertionError(language + " not shown in " + list.getChildCount());
    }

    @Test
    public void picksThePairAndDownloadsAndDeletesAModel() {
        LanguageActivity screen = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listLanguage);

        screen.findViewById(R.id.radioTarget).performClick();
        // The row is looked up once for the view and once for its index among visible children;
        // that index equals the list position only while the list is not scrolled.
        list.performItemClick(row(list, "francés"), list.indexOfChild(row(list, "francés")), 0);
        assertEquals("fr", DictBoxApp.getSettingsJson().optString("GTTarget"));
        // Picking only a target leaves the source at English.
        assertEquals("en", DictBoxApp.getSettingsJson().optString("GTSource"));

        row(list, "francés").findViewById(R.id.imgDownload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RemoteModelManager.modelFile("fr").exists());
        // The model file on disk and DictDownloadManager's record must both show the download.
        assertTrue(DictDownloadManager.getInstance().isDownloaded("fr"));
        // The icon is identified by the resource it was created from; after a download it must be
        // the done icon.
        assertEquals(R.drawable.ic_action_download_done,
                shadowOf(((android.widget.ImageView) row(list, "francés").findViewById(R.id.imgDownload)).getDrawable()).getCreatedFromResId());

        row(list, "francés").findViewById(R.id.imgDownload).performClick(); // installed: offers to uninstall
        // The row is looked up again because the list re-binds it after the first click.
        row(list, "francés").findViewById(R.id.imgDownload).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so that the deletion and the row's refresh run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(RemoteModelManager.modelFile("fr").exists());
        assertFalse(DictDownloadManager.getInstance().isDownloaded("fr"));
        assertEquals(R.drawable.ic_action_download_dict,
                shadowOf(((android.widget.ImageView) row(list, "francés").findViewById(R.id.imgDownload)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theOfflineScreenDownloadsAndDeletesTheDeviceLanguage() throws Exception {
        OfflineTranslationActivity screen = Robolectric.buildActivity(OfflineTranslationActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listViewDicts);
        // Two rows must load: English first, then Spanish from the es locale. The rest of the test
        // acts on the row at index 1.
        TranslatorActivityTest.await(() -> list.getChildCount() == 2); // English, then the device's Spanish
        list.getChildAt(1).findViewById(R.id.imgDownload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Installed", ((TextView) list.getChildAt(1).findViewById(R.id.buttonDownload)).getText().toString());
        assertTrue(RemoteModelManager.modelFile("es").exists());

        list.getChildAt(1).findViewById(R.id.imgDownload).performClick(); // installed: offers to uninstall
        list.getChildAt(1).findViewById(R.id.imgDownload).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(RemoteModelManager.modelFile("es").exists());
        // After deletion the row's label goes back to offering a download.
        assertEquals("Download", ((TextView) list.getChildAt(1).findViewById(R.id.buttonDownload)).getText().toString());
    }
}
