/*
 * Shows one word with a short meaning in a centered, untitled dialog and reports which of two
 * buttons the user pressed. Callers set the word, listener and highlight flag before the view is
 * built, since onCreateView reads them once and later changes do not alter a dialog already shown.
 * Each button first notifies the listener with the word, if one is set, and then dismisses the
 * dialog, while onResume fixes the window width.
 */
package app.wordlist.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dalvifen.dictbox.AppConstants;
import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.DictionaryManager;
import com.dalvifen.dictboxar.R;

public class ReminderDialogFragment2 extends DialogFragment {
    String dialogTag = "WordReminderAlertDialog";
    /**
     * Starts empty, so an unset word shows blank text and skips the meaning lookup.
     */
    String word = "";

    TextView wordText;

    /**
     * Both callbacks receive the word the dialog was showing when the button was pressed.
     */
    public interface ReminderActionListener {
        void onDoneClicked(String word);
        void onRememberClicked(String word);
    }

    ReminderActionListener listener;
    Button doneButton;
    Button rememberButton;


    /**
     * The setters only store values; they take effect when onCreateView runs.
     */
    public void setWord(String word) {
        this.word = word;

    }

    public void setListener(ReminderActionListener listener) {
        this.listener = listener;
    }

    boolean highlight = false;

    public void setHighlight(boolean b) {
        this.highlight = b;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Window features must be requested before content is attached, so this runs at the very
        // start of view creation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        TextView mTitleTextView = (TextView) getDialog().findViewById(android.R.id.title);
        if (mTitleTextView != null) {
            mTitleTextView.setPadding(15, 15, 15, 15);
            mTitleTextView.setGravity(Gravity.CENTER);

        }

        View rootView = inflater.inflate(R.layout.reminder_alert_dialog, container, false);

        wordText = (TextView) rootView.findViewById(R.id.tvWord);

        doneButton = (Button) rootView.findViewById(R.id.btnDone);
        rememberButton = (Button) rootView.findViewById(R.id.btnRemember);

        rememberButton.setText(getString(R.string.action_memorized) + " " + AppConstants.CHECKMARK_LABEL);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDoneClicked(word);

                }
                ReminderDialogFragment2.this.dismiss();
            }
        });

        rememberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRememberClicked(word);
                }
                ReminderDialogFragment2.this.dismiss();
            }
        });

        wordText.setText(word);
        if (word != null && word.length() > 0) {

            String text = DictionaryManager.getInstance().getMeaningText(word);
            // Longer meanings are cut: a 150-character text keeps its first 99 characters, while a
            // text of exactly 100 is shown whole.
            if (text.length() > 100) {

                text = text.substring(0, 99);

            }

            TextView subTitle = (TextView) rootView
                    .findViewById(R.id.tvWordSimplyMeaning);
            subTitle.setText(text);

        }

        // Only the word line is recolored; the meaning keeps its layout color.
        if (highlight) {
            wordText.setTextColor(getResources().getColor(R.color.remember_text_color));
        }


        return rootView;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        Window window = getDialog().getWindow();
        // Width is 400dp, or 300dp when AppUtils.screenType is 0, and height follows the content.
        int width = (int) AppUtils.dpToPx(400);
        if (AppUtils.screenType == 0) {
            width = (int) AppUtils.dpToPx(300);
        }

        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        super.onResume();
    }


}
