package app.wordlist.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictboxar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceLanguageDialogTest {

    @Test
    public void choosingAnInputLanguageHandsItToTheListenerAndCloses() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final List<String> heard = new ArrayList<>();
        VoiceLanguageDialog dialog = new VoiceLanguageDialog();
        dialog.setListener(new VoiceLanguageDialog.VoiceLanguageListener() {
            public void onDismissed(String tag) { heard.add("dismissed " + tag); }
            public void onLanguageSelected(String locale) { heard.add(locale); }
        });
        dialog.show(activity.getSupportFragmentManager(), "VoiceLangDialog");
        ShadowLooper.idleMainLooper();

        ListView list = dialog.getView().findViewById(R.id.listWords);
        list.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("en", heard.get(0));
        assertEquals("dismissed VoiceLangDialog", heard.get(1));
    }
}
