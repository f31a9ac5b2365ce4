/*
 * The setters must be called before the view is created, because onCreateView reads the source
 * text and translation once, to fill the title and the edit box. Done passes the edited text, not
 * the original translation, together with the unchanged source text.
 */
package com.dalvifen.dictbox.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.dalvifen.dictboxar.R;

/**
 * Lets the user write their own translation of the translator's text: Done hands it to the
 * listener with the source text, Cancel closes.
 */
public class SaveDialogFragment extends DialogFragment {

    public interface TranslationEditListener {
        void onTranslationEdited(String source, String translation);
    }

    TranslationEditListener listener;
    /**
     * Empty strings by default, so the title and edit box never get null when a setter is skipped.
     */
    String sourceText = "";
    String translation = "";

    public void setListener(TranslationEditListener listener) {
        this.listener = listener;
    }

    public void setSourceText(String sourceText) {
        this.sourceText = sourceText;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is used for the title, so the fragment must be shown as a dialog.
        getDialog().setTitle(sourceText);
        View view = inflater.inflate(R.layout.notes_dialog, container, false);
        final EditText editText = (EditText) view.findViewById(R.id.editTextNotes);
        editText.setText(translation);
        view.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, Done only closes the dialog and the edit is lost.
                if (listener != null)
                    listener.onTranslationEdited(sourceText, editText.getText().toString());
                dismiss();
            }
        });
        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
