/*
 * Backs a settings list whose rows are Suggestion entries, drawn as a switch row, a font-size
 * slider row, or a three-text row according to each entry's level. The constructor adds two
 * entries: the word-overlay switch and the word-list choice. The adapter is also the listener for
 * the switch and the slider. A switch change goes to the OnToggleListener only when the toggle
 * carries tag 1, which getView sets for the entry with priority 1. A slider drag writes the new
 * font size straight into the app's settings JSON and updates the font-size title through the
 * shared fontSizeTitle field.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dalvifen.dictbox.AppConstants;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.activity.WordOverlaySettingActivity;
import com.dalvifen.dictbox.model.Suggestion;
import com.dalvifen.dictboxar.R;

import java.util.ArrayList;
import java.util.List;

public class PreferenceAdapter extends BaseAdapter implements
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    LayoutInflater inflater;
    String logTag = "CustomGoogleNavigationAdapter";
    List items;
    /**
     * Points to the title of the most recently inflated font-size row, so that onProgressChanged
     * can update its text while the slider is dragged.
     */
    TextView fontSizeTitle;

    Context context;
    /**
     * Told about changes to the switch whose tag is 1; it may be null, in which case changes are
     * dropped.
     */
    public OnToggleListener listener;

    public interface OnToggleListener {
        public void onToggled(boolean isChecked);
    }

    /**
     * The context must be an Activity, because it is cast to one to get its layout inflater; a
     * different Context throws ClassCastException here.
     */
    public PreferenceAdapter(Context context) {
        super();
        this.inflater = ((Activity) context).getLayoutInflater();
        this.context = context;
        this.items = new ArrayList();

        Suggestion item = new Suggestion(1, 1, getStringRes(R.string.text_word_overlay_enable), getStringRes(R.string.text_word_overlay_des));
        items.add(item);

        item = new Suggestion(2, 3, getStringRes(R.string.text_word_overlay_select_list), getStringRes(R.string.text_word_overlay_select_list_des), WordOverlaySettingActivity.getDefaultWordListName());
        items.add(item);

    }

    private String getStringRes(int resId) {
        return context.getString(resId);
    }

    /**
     * Only an entry with priority 2 gets its notes replaced. Any other priority passes through the
     * loop unchanged, yet the list is still refreshed.
     */
    public void updateSubtitle(int priority, String subtitle) {
        for (Object item : items) {
            if (((Suggestion) item).priority == priority) {
                if (priority == 2) {
                    ((Suggestion) item).notes = subtitle;
                }
            }
        }
        notifyDataSetChanged();

    }

    public void setListener(OnToggleListener listener) {
        this.listener = listener;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * These match the level values returned by getItemViewType, which choose the layout in
     * getView.
     */
    private static final int TYPE_SWITCH = 1;
    private static final int TYPE_FONT_SIZE = 2;
    private static final int TYPE_LIST = 3;

    @Override
    public int getItemViewType(int position) {
        return ((Suggestion) items.get(position)).level;
    }

    @Override
    public View getView(final int position, final View convertView,
                        final ViewGroup parent) {
        SwitchHolder switchHolder;
        FontSizeHolder fontSizeHolder;
        ThreeTextHolder threeTextHolder;

        View view = convertView;
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_SWITCH:
                // The view is reused only if its plain tag is a SwitchHolder; in every other case
                // a new checkbox row is inflated.
                if (view != null && view.getTag() instanceof SwitchHolder) {
                    switchHolder = (SwitchHolder) view.getTag();
                } else {
                    view = inflater.inflate(
                            R.layout.listview_item_preference_checkbox, parent,
                            false);

                    switchHolder = new SwitchHolder();
                    switchHolder.title = (TextView) view
                            .findViewById(R.id.tv_Title);

                    switchHolder.description = (TextView) view
                            .findViewById(R.id.tv_Des);
                    // The holder is stored under the layout id as a keyed tag.
                    view.setTag(R.layout.listview_item_preference_checkbox,
                            switchHolder);
                    switchHolder.toggle = (SwitchCompat) view
                            .findViewById(R.id.switchButton);

                }

                switchHolder.toggle.setOnCheckedChangeListener(null);
                switchHolder.toggle.setOnCheckedChangeListener(this);

                // Tag 1 is what onCheckedChanged checks before forwarding a change; the checked
                // state comes from the saved overlay flag, which is false when the key is absent.
                if (((Suggestion) items.get(position)).priority == 1) {
                    switchHolder.toggle.setTag(1);
                    boolean overlayEnabled = DictBoxApp.getSettingsJson().optBoolean(AppConstants.PREF_WORD_OVERLAY_ENABLED, false);
                    if (overlayEnabled) {
                        switchHolder.toggle.setChecked(true);
                    } else {
                        switchHolder.toggle.setChecked(false);
                    }
                }


                switchHolder.title.setText(((Suggestion) items.get(position)).label);
                switchHolder.description.setText(((Suggestion) items.get(position)).summary);
                break;
            case TYPE_FONT_SIZE:
                if (view != null && view.getTag() instanceof FontSizeHolder) {
                    fontSizeHolder = (FontSizeHolder) view.getTag();
                } else {
                    view = inflater.inflate(
                            R.layout.listview_item_preference_fontsize, parent,
                            false);
                    fontSizeHolder = new FontSizeHolder();
                    fontSizeTitle = fontSizeHolder.title = (TextView) view
                            .findViewById(R.id.tvFontSizeTitle);
                    fontSizeHolder.seekBar = (SeekBar) view
                            .findViewById(R.id.seekBar);
                    fontSizeHolder.seekBar.setOnSeekBarChangeListener(this);
                    // With a maximum of 10 and a step of 10 per unit, the slider covers 100% to
                    // 200%.
                    fontSizeHolder.seekBar.setMax(10);
                }

                int fontSize = 0;
                try {
                    // getInt throws when the key is missing or not numeric; the catch then leaves
                    // the slider and the title unchanged.
                    fontSize = DictBoxApp.getSettingsJson().getInt(AppConstants.PREF_FONT_SIZE);
                    // Any stored value under 100 is shown as 110.
                    if (fontSize < 100) {
                        fontSize = 110;
                    }

                    // The stored percent is mapped back to a slider step, for example 130 gives
                    // (130 - 100) / 10 = 3.
                    int progressVal = (fontSize - 100) / 10;


                    if (fontSizeTitle != null) {
                        fontSizeTitle.setText(getStringRes(R.string.font_size) + ": " + fontSize + "%");
                    }
                    // A progress change made here reaches onProgressChanged with fromUser false,
                    // so binding does not write the setting back.
                    fontSizeHolder.seekBar.setProgress(progressVal);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                view.setTag(R.layout.listview_item_preference_fontsize,
                        fontSizeHolder);

                break;

            case TYPE_LIST:
                if (view != null && view.getTag() instanceof ThreeTextHolder) {
                    threeTextHolder = (ThreeTextHolder) view.getTag();
                } else {
                    view = inflater.inflate(
                            R.layout.listview_item_preference_three_text, parent,
                            false);

                    threeTextHolder = new ThreeTextHolder();
                    threeTextHolder.title = (TextView) view
                            .findViewById(R.id.tv_Title);

                    threeTextHolder.description = (TextView) view
                            .findViewById(R.id.tv_Des);

                    threeTextHolder.selectedText = (TextView) view
                            .findViewById(R.id.tvTextSelected);
                    view.setTag(R.layout.listview_item_preference_three_text,
                            threeTextHolder);

                }

                threeTextHolder.title.setText(((Suggestion) items.get(position)).label);
                threeTextHolder.description.setText(((Suggestion) items.get(position)).summary);
                // The third text is the entry's notes, which updateSubtitle changes for the
                // priority 2 entry.
                threeTextHolder.selectedText.setText(((Suggestion) items.get(position)).notes);

                break;
            default:
                break;
        }


        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A toggle with no tag becomes -1 and is ignored.
        int tag = -1;
        if (buttonView.getTag() != null) {
            tag = ((Integer) buttonView.getTag()).intValue();
        }

        if (tag == 1) {
            if (listener != null) {
                listener.onToggled(isChecked);
            }

        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are saved. The step maps to a percent, for example step 4 gives 4 * 10 +
        // 100 = 140.
        if (fromUser) {
            double progressVal = progress * 10 + 100;

            if (fontSizeTitle != null) {
                fontSizeTitle.setText(getStringRes(R.string.font_size) + ": " + (int) progressVal + "%");
            }

            try {
                // The value is written to the in-memory settings JSON only, and any exception is
                // swallowed.
                DictBoxApp.getSettingsJson().put(AppConstants.PREF_FONT_SIZE, (int) progressVal);

            } catch (Exception e) {


            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }


    /**
     * Holders for the three row layouts.
     */
    static class FontSizeHolder {
        TextView title;
        SeekBar seekBar;
    }

    static class SwitchHolder {
        TextView title;
        SwitchCompat toggle;
        TextView description;
    }

    static class ThreeTextHolder {
        TextView title;

        TextView description;
        TextView selectedText;
    }
}
