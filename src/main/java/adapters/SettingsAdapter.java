/*
 * Builds the app's settings screen as a single list adapter. The constructor creates a fixed list
 * of MenuItem2 rows, each with a SettingId and an order value that getView uses as the row type: 0
 * for text rows, 1 for switches and 2 for seek bars. While binding, getView reads each row's state
 * from the DictBoxApp settings JSON and tags every switch and seek bar with its SettingId, so the
 * adapter itself can act as the one change listener for all of them. onCheckedChanged and
 * onProgressChanged then write new values back, refresh the quick search notification or hand off
 * to an OptionActionListener.
 */
package adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dalvifen.dictbox.AppConstants;
import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.ImageSearchSource;
import com.dalvifen.dictbox.SoundManager;
import com.dalvifen.dictbox.model.MenuItem2;
import com.dalvifen.dictboxar.R;
import notify.dictbox.QuickSearchNotifier;

import java.util.ArrayList;
import java.util.List;

public class SettingsAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Identifies the action behind each row; the same value is stored as the tag of switches and
     * seek bars so the change callbacks can tell rows apart.
     */
    public enum SettingId {
        MENU_ADAPTER_ITEM_NONE, GETPROVERSION, OFFLINEENGLISH, INSTALLMOREDICTS, MANAGEDICTS, MANAGEWEBDICTS,
        AUTOPRONOUNCIATION, FONTSIZE, WORDSUGGESTION, WORDREMINDER, AUTO_CLIPBOARD_LOOKUP, CLEAR_AUDIO_CACHE,
        CLEAR_IMAGE_CACHE, INSTALL_TTS, THREE_G_IMAGE_SEARCH, VOICE_ACCENT, WORD_OVERLAY, SHOW_PREVIEW_DEFINITION,
        QUICK_TRANSLATE_NOTIFICATION,SOUND_SPEED_RATE, ONLINE_OFFLINE_SOUND, VOICE_LANG_DETECTION, EXTERNAL_DICTS,THEMES,
        OFFLINE_TRANSLATOR
    }

    /**
     * View holders for the three row types, matching view types 0, 1 and 2 in getView.
     */
    static class TextItemHolder {
        TextView title;
        TextView description;
        TextView status;
    }

    static class CheckboxItemHolder {
        TextView title;
        TextView description;
        SwitchCompat toggle;
    }
    static class FontSizeItemHolder {
        TextView label;
        SeekBar seekBar;
    }


    String logTag = "CustomGoogleNavigationAdapter";
    LayoutInflater inflater;
    boolean enabled = true;
    Context context;
    List<com.dalvifen.dictbox.model.MenuItem2> items;
    /**
     * Labels of the most recently bound font size and speed rate rows, kept so onProgressChanged
     * can update the percentage text while the user drags without finding the row again.
     */
    TextView fontSizeLabel;
    TextView speedRateLabel;
    /**
     * Receives the two hand-offs from onCheckedChanged; while it is null, turning those switches
     * on stores nothing.
     */
    OptionActionListener listener;
    public SettingsAdapter(Context context) {
        // The context is cast to Activity here and in launchNotificationSettings, so the adapter
        // must be built from an Activity.
        inflater = ((Activity) context).getLayoutInflater();
        this.context = context;
        items = new ArrayList<>();
        // Rows appear in the order they are added. The second argument is the value
        // getItemViewType returns, so it picks the row layout; the last argument is the text shown
        // under the title in type 0 and 1 rows.
        MenuItem2 themeItem = new MenuItem2(SettingId.THEMES, 0, getStringRes(R.string.text_themes), AppUtils.getThemeName(this.context));

        items.add(themeItem);
        MenuItem2 voiceAccent = new MenuItem2(SettingId.VOICE_ACCENT, 0, getStringRes(R.string.text_choose_accent), AppUtils.getLanguageName());

        items.add(voiceAccent);

        MenuItem2 syncMode = new MenuItem2(SettingId.ONLINE_OFFLINE_SOUND, 0, getStringRes(R.string.text_choose_sound_source), AppUtils.getSyncModeName());
        items.add(syncMode);

        MenuItem2 voiceDetection = new MenuItem2(SettingId.VOICE_LANG_DETECTION, 0, getStringRes(R.string.text_choose_voice_lang_source), AppUtils.getUiLanguageName());
        items.add(voiceDetection);

		items.add(new MenuItem2(SettingId.OFFLINE_TRANSLATOR, 0, "Offline Translator", "Manage offline translator data"));

		MenuItem2 manageWebDictByAPI = new MenuItem2(SettingId.MANAGEWEBDICTS, 0, getStringRes(R.string.text_manage_online_dict), getStringRes(R.string.text_manage_online_dict_des));
        items.add(manageWebDictByAPI);

        MenuItem2 quick_search = new MenuItem2(SettingId.QUICK_TRANSLATE_NOTIFICATION, 1, getStringRes(R.string.text_quick_search_notification), getStringRes(R.string.text_quick_search_notification_des ));
        items.add(quick_search);

        MenuItem2 overlay = new MenuItem2(SettingId.WORD_OVERLAY, 0, getStringRes(R.string.text_word_overlay), getStringRes(R.string.text_word_overlay_des));
        items.add(overlay);

        MenuItem2 autoLooup = new MenuItem2(SettingId.AUTO_CLIPBOARD_LOOKUP, 1, getStringRes(R.string.text_auto_lookup), getStringRes(R.string.text_auto_lookup_des));
        items.add(autoLooup);

        MenuItem2 autoAudio = new MenuItem2(SettingId.AUTOPRONOUNCIATION, 1, getStringRes(R.string.text_auto_pronunciation), getStringRes(R.string.text_auto_pronunciation_des));
        items.add(autoAudio);

        MenuItem2 wordSuggestions = new MenuItem2(SettingId.WORDSUGGESTION, 1, getStringRes(R.string.text_word_suggestion), getStringRes(R.string.text_word_suggestion_des));
        items.add(wordSuggestions);


        MenuItem2 preview_title = new MenuItem2(SettingId.SHOW_PREVIEW_DEFINITION, 1, getStringRes(R.string.text_show_preview_definition), getStringRes(R.string.text_show_preview_definition_des));
        items.add(preview_title);

        MenuItem2 imageSearch = new MenuItem2(SettingId.THREE_G_IMAGE_SEARCH, 1, getStringRes(R.string.text_image_search), getStringRes(R.string.text_image_search_des));
        items.add(imageSearch);

        // Type 2 rows do not show this value; getView builds their label from the stored setting
        // instead.
        MenuItem2 fontSize = new MenuItem2(SettingId.FONTSIZE, 2, getStringRes(R.string.font_size), "100%");
        items.add(fontSize);

        MenuItem2 speed = new MenuItem2(SettingId.SOUND_SPEED_RATE, 2, "Speed rate", "100%");
        items.add(speed);

        // The cache size is read once when the adapter is built, so the title keeps this figure
        // until a new adapter is created.
        MenuItem2 clearAudioCache = new MenuItem2(SettingId.CLEAR_AUDIO_CACHE, 0, getStringRes(R.string.text_clear_audio_cache) + " (" + SoundManager.getInstance().getSoundCacheSize(context) + ")", getStringRes(R.string.text_clear_audio_cache_des));
        items.add(clearAudioCache);

        MenuItem2 clearImageCache = new MenuItem2(SettingId.CLEAR_IMAGE_CACHE, 0, getStringRes(R.string.text_clear_image_cache) + " (" + ImageSearchSource.getCacheSize(context) + " )", getStringRes(R.string.text_clear_image_cache_des));
        items.add(clearImageCache);

        MenuItem2 tts = new MenuItem2(SettingId.INSTALL_TTS, 0, getStringRes(R.string.text_install_tts), getStringRes(R.string.text_install_tts_des));
        items.add(tts);

        String internalDataPath = DictBoxApp.getDataDirPath();

        // The description ends with the data directory path returned by DictBoxApp.
        MenuItem2 external_dict = new MenuItem2(SettingId.EXTERNAL_DICTS, 1, getStringRes(R.string.text_extenal_dicts), getStringRes(R.string.text_extenal_dicts_des )+ ": "+internalDataPath);
        items.add(external_dict);
    }

    private String getStringRes(int id) {
        return context.getString(id);
    }

    /**
     * Opens the system notification settings for this app: on Android O and later through the app
     * notification settings action with the package name as an extra, on older versions through
     * the app details screen addressed by a package URI. Any exception from starting the activity,
     * such as no screen handling the intent, is printed and ignored.
     */
    private void launchNotificationSettings() {
            Context cx = context;
            if (cx != null) {
                Activity ah = (Activity) context;

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                        intent.putExtra("android.provider.extra.APP_PACKAGE", DictBoxApp.getInstance().getPackageName());
                        ah.startActivity(intent);
                    } else {
                        Intent intent = new Intent(
                                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:" + DictBoxApp.getInstance().getPackageName());
                        intent.setData(uri);
                        ah.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

    }

        /**
         * Asks the user to unblock the notification and opens the settings on "Yes"
         */
    private void showNotificationBlockedDialog(){

        DialogInterface.OnClickListener diListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button acts; "No" just lets the dialog close.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        launchNotificationSettings();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Dict Box on Notification Bar is blocked. Do you want to turn it on ?")
                .setPositiveButton("Yes", diListener)
                .setNegativeButton("No", diListener).show();
    }

    public void setListener(OptionActionListener listener) {
        this.listener = listener;
    }

    /**
     * The disabled flag defaults to true here, so a missing key counts as disabled and the
     * notification is cancelled. When it is enabled, Android O and later check whether the
     * notification channel is disabled, while older versions check whether the app's notifications
     * are enabled at all; if blocked, the user is asked to unblock instead. Otherwise
     * showNotification gets false when forceShow is true and true when it is false. Every
     * exception is swallowed without logging.
     */
    public void toggleQuickTranslateNotification(boolean forceShow) {
        try {
            if (!DictBoxApp.getSettingsJson().optBoolean(AppConstants.PREF_DISABLED_QUICK_TRANSLATE_NOTIF, true)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (QuickSearchNotifier.getInstance().isChannelDisabled(context)) {
                        showNotificationBlockedDialog();
                    } else if (forceShow) {
                        QuickSearchNotifier.getInstance().showNotification(context, false);
                    } else {
                        QuickSearchNotifier.getInstance().showNotification(context, true);
                    }
                } else {
                    if (!QuickSearchNotifier.getInstance().areNotificationsEnabled(context)) {
                        showNotificationBlockedDialog();
                    } else if (forceShow) {
                        QuickSearchNotifier.getInstance().showNotification(context, false);
                    } else {
                        QuickSearchNotifier.getInstance().showNotification(context, true);
                    }
                }
            }else{
                QuickSearchNotifier.getInstance().cancelNotification(context);
            }
        } catch (Exception e) {
        }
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

    @Override
    public int getItemViewType(int position) {
        // Returns the row's order field; getView handles 0, 1 and 2, the only values the
        // constructor uses.
        return items.get(position).order;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case 0: {
                TextItemHolder h = null;
                // A recycled view is used only when its plain tag is a holder of the same type;
                // otherwise a fresh row is inflated.
                if (convertView != null && convertView.getTag() instanceof TextItemHolder) {
                    h = (TextItemHolder) convertView.getTag();
                } else {
                    convertView = inflater.inflate(R.layout.listview_item_preference, parent, false);
                    h = new TextItemHolder();
                    h.title = (TextView) convertView.findViewById(R.id.tv_Title);
                    h.description = (TextView) convertView.findViewById(R.id.tv_Des);
                    h.status = (TextView) convertView.findViewById(R.id.tv_Status);
                    convertView.setTag(R.layout.listview_item_preference, h);
                }

                h.title.setText(items.get(position).label);
                h.description.setText(items.get(position).value);
                h.status.setVisibility(View.GONE);
                // Only the word overlay row shows an On/Off status, read with a default of false;
                // every other text row hides the status view.
                if (items.get(position).action == SettingId.WORD_OVERLAY) {
                    boolean status = DictBoxApp.getSettingsJson().optBoolean(AppConstants.PREF_WORD_OVERLAY_ENABLED, false);
                    if(status)
                    {
                        h.status.setText("On");
                    }else
                    {
                        h.status.setText("Off");
                    }

                    h.status.setVisibility(View.VISIBLE);
                }
            }
            break;
            case 1: {
                CheckboxItemHolder h = null;
                if (convertView != null && convertView.getTag() instanceof CheckboxItemHolder) {
                    h = (CheckboxItemHolder) convertView.getTag();
                } else {
                    convertView = inflater.inflate(R.layout.listview_item_preference_checkbox, parent, false);
                    h = new CheckboxItemHolder();
                    h.title = (TextView) convertView.findViewById(R.id.tv_Title);
                    h.description = (TextView) convertView.findViewById(R.id.tv_Des);
                    convertView.setTag(R.layout.listview_item_preference_checkbox, h);
                    h.toggle = (SwitchCompat) convertView.findViewById(R.id.switchButton);
                }

                // The listener is detached before the switch is reset, otherwise the setChecked
                // calls below would fire onCheckedChanged and write settings while binding; it is
                // attached again once this row's state is set.
                h.toggle.setOnCheckedChangeListener(null);
                h.toggle.setChecked(false);


                // set check
                if (items.get(position).action == SettingId.AUTOPRONOUNCIATION) {
                    // Each switch is tagged with its SettingId so onCheckedChanged knows which
                    // setting to write. For this and most other switch rows, the key stores a
                    // disabled flag and the switch is on only when the key exists and holds false,
                    // so a missing key shows as off.
                    h.toggle.setTag(SettingId.AUTOPRONOUNCIATION);
                    boolean disabled = DictBoxApp.getSettingsJson().optBoolean(AppConstants.PREF_DISABLED_AUTO_PRONOUNCE);
                    if (DictBoxApp.getSettingsJson().has(AppConstants.PREF_DISABLED_AUTO_PRONOUNCE)
                            && !disabled) {
                        h.toggle.setChecked(true);
                    }
                }

                if (items.get(position).action == SettingId.QUICK_TRANSLATE_NOTIFICATION) {
                    h.toggle.setTag(SettingId.QUICK_TRANSLATE_NOTIFICATION);
                    boolean disabled = DictBoxApp.getSettingsJson().optBoolean(AppConstants.PREF_DISABLED_QUICK_TRANSLATE_NOTIF);
                    if (DictBoxApp.getSettingsJson().has(AppConstants.PREF_DISABLED_QUICK_TRANSLATE_NOTIF)
                            && !disabled) {
                        h.toggle.setChecked(true);
                    }
                }
                if (items.get(position).action == SettingId.EXTERNAL_DICTS) {
                    h.toggle.setTag(SettingId.EXTERNAL_DICTS);
                    // Checked when isExternalDictsEnabled returns true.
                    boolean disabled = DictBoxApp.getInstance().isExternalDictsEnabled();
                    if (disabled) {
                        h.toggle.setChecked(true);
                    }
                }


                // Word suggestions and preview definition use the opposite rule: the switch is on
                // while the key is absent, and the presence of the key means disabled.
                if (items.get(position).action == SettingId.WORDSUGGESTION) {
                    h.toggle.setTag(SettingId.WORDSUGGESTION);
                    if (!DictBoxApp.getSettingsJson().has(AppConstants.PREF_DISABLED_WORD_SUGGESTIONS)) {
                        h.toggle.setChecked(true);
                    }
                }
                if (items.get(position).action == SettingId.AUTO_CLIPBOARD_LOOKUP) {
                    h.toggle.setTag(SettingId.AUTO_CLIPBOARD_LOOKUP);
                    boolean disabled = DictBoxApp.getSettingsJson().optBoolean(AppConstants.PREF_DISABLED_CLIPBOARD_LOOKUP);
                    if (DictBoxApp.getSettingsJson().has(AppConstants.PREF_DISABLED_CLIPBOARD_LOOKUP)
                            && !disabled) {
                        h.toggle.setChecked(true);
                    }
                }
                if (items.get(position).action == SettingId.THREE_G_IMAGE_SEARCH) {
                    h.toggle.setTag(SettingId.THREE_G_IMAGE_SEARCH);

                    boolean disabled = DictBoxApp.getSettingsJson().optBoolean(AppConstants.PREF_DISABLED_3G_IMAGE_SEARCH);
                    if (DictBoxApp.getSettingsJson().has(AppConstants.PREF_DISABLED_3G_IMAGE_SEARCH)
                            && !disabled) {
                        h.toggle.setChecked(true);
                    }
                }

                if (items.get(position).action == SettingId.SHOW_PREVIEW_DEFINITION) {
                    h.toggle.setTag(SettingId.SHOW_PREVIEW_DEFINITION);

                    if (!DictBoxApp.getSettingsJson().has(AppConstants.PREF_DISABLED_PREVIEW_DEFINITION)) {
                        h.toggle.setChecked(true);
                    }
                }

                h.toggle.setOnCheckedChangeListener(this);
                h.title.setText(items.get(position).label);
                h.description.setText(items.get(position).value);
            }
            break;
            case 2: {
                FontSizeItemHolder h = null;
                if (convertView != null && convertView.getTag() instanceof FontSizeItemHolder) {
                    h = (FontSizeItemHolder) convertView.getTag();
                } else {
                    convertView = inflater.inflate(R.layout.listview_item_preference_fontsize, parent, false);
                    h = new FontSizeItemHolder();
                    h.label = (TextView) convertView.findViewById(R.id.tvFontSizeTitle);
                    h.seekBar = (SeekBar)convertView.findViewById(R.id.seekBar);
                }

                // font size
                if(items.get(position).action == SettingId.FONTSIZE) {
                    fontSizeLabel = h.label;
                    // Both seek bars run from step 0 to step 10.
                    h.seekBar.setMax(10);
                    h.seekBar.setTag(SettingId.FONTSIZE);
                    try {
                        // getInt throws when the size is missing or not a number; the exception is
                        // printed and the label and position are left untouched.
                        int fontSize = DictBoxApp.getSettingsJson().getInt(AppConstants.PREF_FONT_SIZE);
                        if (fontSize < 100)
                            fontSize = 110;

                        // Sizes under 100 are shown as 110. Progress is (size - 100) / 10, so 130
                        // gives step 3; onProgressChanged maps back with step * 10 + 100, covering
                        // 100% to 200%.
                        int progress = (fontSize - 100) / 10;

                        if(h.label != null){
                            String title = getStringRes(R.string.font_size)+": "+ fontSize + "%";
                            h.label.setText( title);
                        }
                        h.seekBar.setProgress(progress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if(items.get(position).action == SettingId.SOUND_SPEED_RATE) {
                    speedRateLabel = h.label;
                    h.seekBar.setMax(10);
                    h.seekBar.setTag(SettingId.SOUND_SPEED_RATE);

                    try {
                        // The stored value is the raw step, 5 by default. Steps 0 to 5 map to 50 +
                        // step * 10 (0 gives 50%, 5 gives 100%), and steps 6 to 10 map to step *
                        // 20 (6 gives 120%, 10 gives 200%); onProgressChanged uses the same
                        // formula.
                        int rate = DictBoxApp.getSettingsJson().optInt(AppConstants.PREF_SOUND_SPEED_RATE, 5);
                        int percent = 50+ rate *10;
                        if(rate>5){
                            percent = rate*20;
                        }

                        if (h.label != null) {
                            String title = getStringRes(R.string.sound_speed_rate) + ": " + percent + "%";
                            h.label.setText(title);
                        }
                        h.seekBar.setProgress(rate);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                h.seekBar.setOnSeekBarChangeListener(null);
                h.seekBar.setOnSeekBarChangeListener(this);

                convertView.setTag(R.layout.listview_item_preference_fontsize, h);
            }
            break;

        }

        return convertView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The cast and the switch rely on getView having tagged every switch with its SettingId.
        SettingId action = (SettingId) buttonView.getTag();


        switch (action) {
            case AUTOPRONOUNCIATION: {
                if (isChecked) {
                    DictBoxApp.putSetting(AppConstants.PREF_DISABLED_AUTO_PRONOUNCE, false);

                } else {
                    DictBoxApp.putSetting(AppConstants.PREF_DISABLED_AUTO_PRONOUNCE, true);
                }
            }
            break;
            // The setting is written before toggleQuickTranslateNotification runs, since that
            // method reads it back to decide between posting and cancelling.
            case QUICK_TRANSLATE_NOTIFICATION: {
                if (isChecked) {
                    DictBoxApp.putSetting(AppConstants.PREF_DISABLED_QUICK_TRANSLATE_NOTIF, false);
                } else {
                    DictBoxApp.putSetting(AppConstants.PREF_DISABLED_QUICK_TRANSLATE_NOTIF, true);
                }
                toggleQuickTranslateNotification(false);
            }
            break;
            case WORDSUGGESTION: {
                if (isChecked) {
                    // Checked writes null and unchecked writes an empty string, because getView
                    // only checks whether this key exists.
                    DictBoxApp.putSetting(AppConstants.PREF_DISABLED_WORD_SUGGESTIONS, null);

                } else {
                    DictBoxApp.putSetting(AppConstants.PREF_DISABLED_WORD_SUGGESTIONS, "");
                }
            }
            break;

            case AUTO_CLIPBOARD_LOOKUP: {
                // Turning clipboard lookup on writes nothing here and only calls onSettingSelected
                // on the listener; turning it off stores the disabled flag directly.
                if (isChecked) {
                    if(listener !=null) listener.onSettingSelected();

                } else {

                    DictBoxApp.putSetting(AppConstants.PREF_DISABLED_CLIPBOARD_LOOKUP, true);
                }
            }
            break;
            case THREE_G_IMAGE_SEARCH: {
                if (isChecked) {
                    DictBoxApp.putSetting(AppConstants.PREF_DISABLED_3G_IMAGE_SEARCH, false);

                } else {
                    DictBoxApp.putSetting(AppConstants.PREF_DISABLED_3G_IMAGE_SEARCH, true);
                }
            }
            break;


            case SHOW_PREVIEW_DEFINITION: {
                if (isChecked) {
                    DictBoxApp.putSetting(AppConstants.PREF_DISABLED_PREVIEW_DEFINITION, null);

                } else {
                    DictBoxApp.putSetting(AppConstants.PREF_DISABLED_PREVIEW_DEFINITION, "");
                }
            }
            break;
            case EXTERNAL_DICTS: {
                // Only turning external dictionaries on is handled, by calling onActionSelected;
                // turning the switch off changes no setting here.
                if(isChecked){
                    if(listener !=null) listener.onActionSelected();
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Untagged seek bars fall back to MENU_ADAPTER_ITEM_NONE, which matches no case. The
        // fromUser check keeps the setProgress calls in getView from writing settings.
        SettingId senderId = SettingId.MENU_ADAPTER_ITEM_NONE;
        if(seekBar.getTag() != null) senderId = (SettingId) seekBar.getTag();
        if(fromUser)
        {
            switch (senderId)
            {
                case FONTSIZE:
                {
                    // This reverses getView's mapping, so step 3 gives 130. The value goes
                    // straight into the settings JSON rather than through putSetting, and any
                    // exception is ignored.
                    int fontSize = progress * 10 + 100;

                    if(fontSizeLabel != null) {
                        String title = getStringRes(R.string.font_size)+": " +fontSize+"%";
                        fontSizeLabel.setText(title);
                    }
                    try {
                        DictBoxApp.getSettingsJson().put(AppConstants.PREF_FONT_SIZE, fontSize);

                    } catch (Exception e) {
                    }
                }
                break;
                case SOUND_SPEED_RATE:
                {
                    try {
                        // Stores the raw step from 0 to 10, not the percentage; the label uses the
                        // same step-to-percent rule as getView, so step 7 gives 140%.
                        DictBoxApp.getSettingsJson().put(AppConstants.PREF_SOUND_SPEED_RATE, progress);
                    } catch (Exception e) {
                    }
                    int percent = 50+ progress *10;
                    if(progress>5){
                        percent = progress*20;
                    }

                    if(speedRateLabel != null) {
                        String title = getStringRes(R.string.sound_speed_rate)+": " +percent+"%";
                        speedRateLabel.setText(title);
                    }
                }
                    break;
            }
        }
    }

    /**
     * Required by the seek bar listener interface; all the work happens per step in
     * onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * onActionSelected fires when the external dictionaries switch is turned on, and
     * onSettingSelected fires when clipboard lookup is turned on.
     */
    public interface OptionActionListener{
        void onActionSelected();
        void onSettingSelected();
    }
}
