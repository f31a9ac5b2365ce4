/*
 * Dialog that asks which language to pronounce a word in and reports the choice to a listener. The
 * list holds English first, then the app's language code when that code is not "en". Tapping a row
 * sends the word and the language's locale code to the listener, then dismisses the dialog.
 * Dismissal in turn sends the `onDismissed` callback with this dialog's tag. In `onResume` the
 * window is fixed to a narrower width on screen type 0 and a wider one otherwise.
 */
package app.wordlist.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.model.Language;
import com.dalvifen.dictboxar.R;

import java.util.ArrayList;
import java.util.List;

public class PronunciationDialog extends DialogFragment implements AdapterView.OnItemClickListener {
    /**
     * Set by the caller before showing; it is passed back unchanged in `onPronunciationSelected`.
     */
    public String word = "";
    List languages;
    PronunciationListener listener;
    String tag = "PronunciationDialog";

    public interface PronunciationListener {
        void onDismissed(String tag);

        void onPronunciationSelected(String word, String lang);
    }

    public class PronunciationLanguageAdapter extends BaseAdapter {
        List items;
        LayoutInflater inflater;

        public PronunciationLanguageAdapter(List list) {
            this.items = list;
            // Inflates rows with the application context rather than the dialog's themed context.
            this.inflater = LayoutInflater.from(DictBoxApp.getInstance().getApplicationContext());
        }

        public int getCount() {
            if (this.items == null) {
                return 0;
            }
            return this.items.size();
        }

        public Object getItem(int i) {
            return this.items.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses a recycled row when one is given and only rebinds the language's display name.
         */
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = this.inflater.inflate(R.layout.listview_item_copy_wordlist, viewGroup, false);
            }
            ((TextView) view.findViewById(R.id.tv_word)).setText(((Language) this.items.get(i)).displayName);
            return view;
        }
    }

    public void setListener(PronunciationListener onTTSPronunciationListener) {
        this.listener = onTTSPronunciationListener;
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The title TextView may not exist for every dialog theme, hence the null check before
        // styling it.
        getDialog().getWindow().setTitle("Speak in");
        TextView textView = (TextView) getDialog().findViewById(android.R.id.title);
        if (textView != null) {
            textView.setPadding(15, 15, 15, 15);
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        View inflate = layoutInflater.inflate(R.layout.popup_item_lists, viewGroup, false);
        ListView listView = (ListView) inflate.findViewById(R.id.listWords);
        listView.setOnItemClickListener(this);
        this.languages = new ArrayList();
        this.languages.add(new Language("en"));
        String languageCode = DictBoxApp.getInstance().getLanguageCode();
        // Avoids a duplicate English row when the app language is already "en"; otherwise the list
        // is, e.g., [en, fr].
        if (!languageCode.equals("en")) {
            this.languages.add(new Language(languageCode));
        }
        listView.setAdapter(new PronunciationLanguageAdapter(this.languages));
        return inflate;
    }

    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        if (this.listener != null) {
            this.listener.onDismissed(this.tag);
        }
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        if (this.listener != null) {
            // The selection callback runs before `dismiss()`, so a listener sees
            // `onPronunciationSelected` first and `onDismissed` afterwards.
            this.listener.onPronunciationSelected(this.word, ((Language) this.languages.get(i)).localeCode);
        }
        dismiss();
    }

    public void onResume() {
        float f;
        // Sizing happens here because the dialog window exists by `onResume`. Screen type 0 gets
        // 300dp and any other type 400dp, and the height wraps its content.
        Window window = getDialog().getWindow();
        float dpToPx = AppUtils.dpToPx(400.0f);
        if (AppUtils.screenType == 0) {
            f = AppUtils.dpToPx(300.0f);
        } else {
            f = dpToPx;
        }
        window.setLayout((int) f, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        super.onResume();
    }
}
