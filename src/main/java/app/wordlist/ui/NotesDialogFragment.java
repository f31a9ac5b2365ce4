/*
 * Edits the note attached to one word. Before the dialog is shown, the caller sets the word and,
 * optionally, a context, an autoFocus flag and a save listener. onCreateView loads any stored note
 * from the notes list into the text box. Done writes the text back through logWordAction, calls
 * save on the list and notifies the listener. Notes are stored with <br/> in place of line breaks
 * and converted back for editing. onResume fixes the window width and centres it.
 */
package app.wordlist.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.WordItem;
import com.dalvifen.dictbox.WordListManager;
import com.dalvifen.dictboxar.R;

import java.util.HashMap;
import java.util.Map;

public class NotesDialogFragment extends DialogFragment {
    /**
     * Used only to look up the input method service. Without it, or without autoFocus, the
     * keyboard is never opened automatically.
     */
    Context context;
    EditText editText;
    boolean autoFocus = false;

    public interface NotesSaveListener {
        public void onNotesSaved(String word, String notes);
    }

    String defaultTitle = "Notes";
    String word = "";
    NotesSaveListener listener;

    public void setContext(Context context)
    {
        this.context = context;
    }

    public void setListener(NotesSaveListener listener)
    {
        this.listener = listener;
    }

    public void setAutoFocus(boolean autoFocus) { this.autoFocus = autoFocus; }

    public void setWord(String word)
    {
        this.word = word;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is the note_title string followed by the word in single quotes. For example,
        // the word apple gives that string plus 'apple'.
        getDialog().getWindow().setTitle(getString(R.string.note_title)+" '"+word+"'");
        // The default dialog title view is adjusted only when the window provides one under the
        // platform title id.
        TextView textView =(TextView) getDialog().findViewById(android.R.id.title);
        if(textView!=null){
            textView.setPadding(15, 15, 15, 15);
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        View view = inflater.inflate(R.layout.notes_dialog, container, false);
        editText = (EditText) view.findViewById(R.id.editTextNotes);

        // With no stored item the box stays empty. A stored note such as a<br/>b is shown as two
        // lines, a and b.
        WordItem item = WordListManager.getInstance().notesList.findByWord(word);
        if(item!=null) {
            String notes = item.getSource();

            notes = notes.replace("<br/>", "\n");

            editText.setText(notes);
        }

        Button btnDone = (Button) view.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String s = editText.getText().toString();
                // Empty text skips logging, saving and the listener, and the dialog just closes.
                // Any note already stored is left as it was.
                if(!s.equals("")) {
                    Map<String, String> context = new HashMap<String, String>();

                    // Line breaks become <br/> for storage, so two lines a and b are logged as
                    // a<br/>b. The listener still receives the unconverted text s.
                    String notes = s.replace("\n", "<br/>");

                    context.put("notes", notes);

                    WordListManager.getInstance().notesList.logWordAction(word, null, false, false, context, new HashMap<String, String>());
                    // save runs after the note is logged and before the listener is told, so a
                    // listener that reads the notes list sees the new entry.
                    WordListManager.getInstance().notesList.save(true);

                    if(listener!=null) {
                        listener.onNotesSaved(word, s);
                    }
                }
                dismiss();
            }
        });
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        if(context!=null && autoFocus) {
            showKeyboard(context);
        }
        return view;
    }

    /**
     * Focus is requested at once. The showSoftInput call is posted on the field to run 100 ms
     * later.
     */
    private void showKeyboard(final Context context) {
        editText.requestFocus();
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 100);
    }

    @Override
    public void onResume() {
        Window window = getDialog().getWindow();
        // Uses the same sizing as ListPopupFragment: 300 dp wide when screenType is 0, otherwise
        // 400 dp, centred.
        int width = AppUtils.screenType == 0? (int) AppUtils.dpToPx(300) : (int) AppUtils.dpToPx(400);
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        super.onResume();
    }
}
