package app.wordlist.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.model.Language;
import com.dalvifen.dictboxar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PronunciationDialogTest {

    @Test
    public void choosingASpeakLanguageHandsWordAndLanguageToTheListenerAndCloses() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final List<String> heard = new ArrayList<>();
        PronunciationDialog dialog = new PronunciationDialog();
        dialog.word = "colour";
        dialog.setListener(new PronunciationDialog.PronunciationListener() {
            public void onDismissed(String tag) { heard.add("dismissed " + tag); }
            public void onPronunciationSelected(String word, String lang) { heard.add(word + " in " + lang); }
        });
        dialog.show(activity.getSupportFragmentManager(), "PronunciationDialog");
        ShadowLooper.idleMainLooper();

        ListView list = dialog.getView().findViewById(R.id.listWords);
        String appLang = DictBoxApp.getInstance().getLanguageCode();
        assertEquals(appLang.equals("en") ? 1 : 2, list.getAdapter().getCount());
        TextView row = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals(new Language("en").displayName, row.getText().toString());

        int last = list.getAdapter().getCount() - 1;
        list.performItemClick(row, last, last);
        ShadowLooper.idleMainLooper();
        assertEquals("colour in " + appLang, heard.get(0));
        assertEquals("dismissed PronunciationDialog", heard.get(1));
        assertFalse(dialog.isAdded());
    }
}
