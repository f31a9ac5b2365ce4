/*
 * Dialog for flash card options: an auto-flip checkbox, a hide-word checkbox and a seek bar for
 * the flip interval. onCreateView loads the stored values into the controls before attaching
 * listeners, so those initial setChecked and setProgress calls never reach the SettingsListener.
 * Later changes are only forwarded to the listener given to setListener; nothing is saved here.
 */
package app.wordlist.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictboxar.R;

public class FlashCardSettingsFragment extends DialogFragment implements
        SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {
    SeekBar seekBar;
    int timeInterval;
    CheckBox checkBox, hideWordCheckBox;
    public boolean autoFlip = false;
    public int hideWordMode;
    SettingsListener listener;

    public void setListener(SettingsListener listener) {
        this.listener = listener;
    }

    /**
     * Option 0 stands for the auto-flip checkbox and option 1 for the hide-word checkbox.
     */
    public interface SettingsListener {
        public void onOptionChanged(boolean enabled, int option);

        public void onIntervalChanged(int interval);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.checkBox) {
            if (listener != null) {
                listener.onOptionChanged(isChecked, 0);
            }
        } else if (buttonView.getId() == R.id.checkBoxHideWord) {

            if (listener != null) {
                listener.onOptionChanged(isChecked, 1);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // The interval is 16 minus progress, so progress 0 to 14 maps to 16 down to 2; the
        // listener receives the raw progress, not the interval.
        timeInterval = 16 - progress;
        if (listener != null) {
            listener.onIntervalChanged(progress);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onResume() {
        // Sized here to full width and centred, since the dialog window exists by onResume.
        Window window = getDialog().getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().getWindow().setTitle(this.getString(R.string.menu_settings));
        View v = inflater.inflate(R.layout.flashcard_setting_dialog, container, false);

        TextView title = getDialog().findViewById(android.R.id.title);
        if (title != null ){
            title.setPadding(15,15,15,15);
            title.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        }

        checkBox = (CheckBox) v.findViewById(R.id.checkBox);
        seekBar = (SeekBar) v.findViewById(R.id.seekBarTimeInterval);

        // Max 14 keeps the interval between 2 and 16; a negative stored progress means none was
        // saved, giving the default progress 12 and interval 4.
        seekBar.setMax(14);
        int progress = AppUtils.getFlashcardProgress();
        if (progress >= 0) {
            seekBar.setProgress(progress);
            timeInterval = 16 - progress;
        } else {
            seekBar.setProgress(12);
            timeInterval = 4;
        }

        seekBar.setOnSeekBarChangeListener(this);

        autoFlip = AppUtils.isRandomEnabled();

        checkBox.setChecked(autoFlip);
        checkBox.setOnCheckedChangeListener(this);

        // A missing HIDE_WORD_FLASHCARD key reads as 0; any positive value checks the box.
        this.hideWordMode = DictBoxApp.getSettingsJson().optInt("HIDE_WORD_FLASHCARD",
                0);

        this.hideWordCheckBox = (CheckBox) v.findViewById(R.id.checkBoxHideWord);

        if (this.hideWordMode > 0) {
            this.hideWordCheckBox.setChecked(true);
        }

        this.hideWordCheckBox.setOnCheckedChangeListener(this);
        return v;
    }
}
