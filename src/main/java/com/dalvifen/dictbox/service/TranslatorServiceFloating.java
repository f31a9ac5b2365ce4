package com.dalvifen.dictbox.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.MainActivity;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.activity.TranslatorActivity;
import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.WordListManager;
import com.dalvifen.dictbox.AppConstants;
import com.dalvifen.dictbox.model.Language;
import com.dalvifen.dictbox.model.Suggestion;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * Each listener interface is served by one method: onKey handles the Enter key in the input box,
 * onItemClick handles the overflow menu list, onItemSelected handles both language spinners, and
 * onDialogTouch receives touches that the dialog passes on.
 */
public class TranslatorServiceFloating extends Service implements View.OnKeyListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, TranslatorDialog.OnTouchOutsideListener {
    public static int startYear = 2019;
    private WindowManager windowManager;
    private ImageView floatingIcon;
    private WindowManager.LayoutParams floatingParams;
    /**
     * True while the icon is not attached to the window manager. hideFloatingRunnable checks it so
     * it removes the icon only when the icon is shown.
     */
    boolean floatingHidden = true;
    /**
     * Holds the last accepted clipboard text or the last text submitted from the input box. It
     * prefills the dialog, is the bookmark key, and is passed to TranslatorActivity.
     */
    String currentText;
    Handler handler;
    /**
     * Static, so a single listener object is shared. getClipListener creates it lazily and
     * onDestroy sets it back to null, which makes the next service instance build a listener of
     * its own.
     */
    private static ClipboardManager.OnPrimaryClipChangedListener clipListener;


    /**
     * Only "zh" is rewritten, because the two web services expect different Chinese codes: mode 1
     * gives "zh-CN" for the Google URL and mode 2 gives "zh-CHS" for the Bing URL. Every other
     * code, and "zh" with any other mode, comes back unchanged. For example, ("zh", 2) gives
     * "zh-CHS" and ("fr", 1) gives "fr".
     */
    private String localizeLanguage(String lang, int mode) {
        if (lang.equals("zh")) {
            if (mode == 1) return "zh-CN";
            if (mode == 2) return "zh-CHS";
        }
        return lang;
    }

    /**
     * Wraps each code in a Language and keeps the input order. Duplicates stay, so a code in the
     * recent list appears again in the full list.
     */
    private List<Language> toLanguageItems(List<String> codes) {
        List<Language> result = new ArrayList<>();
        for (int i = 0; i < codes.size(); i++) {
            result.add(new Language(codes.get(i)));
        }
        return result;
    }

    @Override
    public void onItemSelected(
            AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is always the current language, because each choice moves the code to the
        // front of the recent list, rebuilds the adapter and selects 0 again. Skipping position 0
        // means the setSelection(0) call does not loop back in here. For example, with recent [en,
        // fr], picking "de" makes the list [de, en, fr] and the spinner shows de at 0.
        if (parent == sourceSpinner) {
            if (position != 0) {

                String code = (String)sourceAdapter.getItem(position);
                Log.d("text", "add to recent :" + position);
                // Moves the code to the front of the recent list and saves it. This must run
                // before resetSpinner, which rebuilds the adapter from that list.
                addSourceRecent(code);

                resetSpinner(true);
                // set item in recent to TOP
                sourceLang = code;
                saveLanguagePair(sourceLang, targetLang);
                // translateInput re-translates the text in the input box with the new pair and
                // does nothing when the box is empty.
                translateInput();
                showLoading();
            }
        }

        if (parent == targetSpinner) {

            if (position != 0) {

                String code = (String)targetAdapter.getItem(position);
                addTargetRecent(code);
                resetSpinner(false);
                // set item in recent to TOP
                targetLang = code;
                saveLanguagePair(sourceLang, targetLang);
                translateInput();
                showLoading();
            }
        }
    }

    /**
     * Stores the pair under GTSource and GTTarget, the keys showTranslatorDialog reads when it
     * picks its starting languages. Errors from the JSON or the save are printed and otherwise
     * ignored.
     */
    void saveLanguagePair(String lang1, String lang2)
    {
        try {

            DictBoxApp.getSettingsJson().put("GTSource", lang1);
            DictBoxApp.getSettingsJson().put("GTTarget", lang2);
            DictBoxApp.getInstance().saveSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Rebuilds the chosen adapter from its recent list and selects row 0, which is the code just
     * moved to the front.
     */
    private void resetSpinner(boolean isSource)
    {
        if (isSource) {

            sourceAdapter.reloadLanguages();
            sourceAdapter.notifyDataSetChanged();
            sourceSpinner.setSelection(0);
        }else
        {
            targetAdapter.reloadLanguages();
            targetAdapter.notifyDataSetChanged();
            targetSpinner.setSelection(0);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Rebuilds both recent lists from the settings arrays. If a key is missing or holds something
     * other than an array, its getter returns an empty JSONArray, so the list starts empty instead
     * of failing.
     */
    public void loadRecentLanguages()
    {
        recentSourceLangs = new ArrayList<>();
        JSONArray sourceArr = getSourceRecentJson();
        for (int i = 0; i < sourceArr.length(); i++) {
            String res = sourceArr.optString(i);
            recentSourceLangs.add(res);
        }

        recentTargetLangs = new ArrayList<>();
        JSONArray targetArr = getTargetRecentJson();
        for (int i = 0; i < targetArr.length(); i++) {
            String res = targetArr.optString(i);
            recentTargetLangs.add(res);
        }
    }

    /**
     * Replaces the stored array with a new one built from the list in its current order, then
     * saves the settings at once.
     */
    public void saveSourceRecent(){

        JSONArray sArray = new JSONArray();
        for (int i = 0; i < recentSourceLangs.size(); i++) {
            sArray.put(recentSourceLangs.get(i));
        }

        try {
            DictBoxApp.getSettingsJson().put("lang-source-recent", sArray);
            DictBoxApp.saveSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveTargetRecent(){

        JSONArray tArray = new JSONArray();
        for (int i = 0; i < recentTargetLangs.size(); i++) {
            tArray.put(recentTargetLangs.get(i));
        }

        try {
            DictBoxApp.getSettingsJson().put("lang-target-recent", tArray);
            DictBoxApp.saveSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty array when "lang-source-recent" is missing or is not an array, so callers
     * never receive null.
     */
    public JSONArray getSourceRecentJson()
    {
        try {
            return DictBoxApp.getSettingsJson().getJSONArray("lang-source-recent");
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    public JSONArray getTargetRecentJson()
    {
        try {
            return DictBoxApp.getSettingsJson().getJSONArray("lang-target-recent");
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }


    /**
     * Moves the code to the front: any earlier copy is removed first, so each code appears once.
     * For example, [en, fr] with "fr" added becomes [fr, en]. The list has no size limit.
     * recentSourceLangs must already be loaded by loadRecentLanguages.
     */
    private void addSourceRecent(String code)
    {
        if (recentSourceLangs.contains(code)) recentSourceLangs.remove(code);
        recentSourceLangs.add(0, code);
        saveSourceRecent();

    }

    private void addTargetRecent(String code)
    {
        if (recentTargetLangs.contains(code)) recentTargetLangs.remove(code);
        recentTargetLangs.add(0, code);
        saveTargetRecent();

    }

    /**
     * Every code offered after the recent entries in both spinners. showTranslatorDialog also
     * checks the device language against this list when it picks the default target.
     */
    private static String[] LANGUAGE_CODES = {"af", "ar", "az", "be", "bg", "bn", "bs", "ca", "ceb", "cs", "cy", "da", "de", "el",
            "en", "eo", "es", "et", "eu", "fa", "fi", "fr", "ga", "gl", "gu", "ha", "hi", "hmn", "hr", "ht", "hu", "hy",
            "id", "ig", "is", "it", "iw", "ja", "jw", "ka", "kk", "km", "kn", "ko", "ku", "la", "lo", "lt", "lv", "mg",
            "mi", "mk", "ml", "mn", "mr", "ms", "mt", "my", "ne", "nl", "no", "ny", "pa", "pl", "pt", "ps", "ro", "ru",
            "si", "sk", "sl", "so", "sq", "sr", "st", "su", "sv", "sw", "ta", "te", "tg", "th", "tl", "tr", "uk", "ur",
            "uz", "vi", "yi", "yo", "zh", "zu"};

    /**
     * Registers the channel used by the foreground notification and returns its id for the
     * builder. The constructor sets importance HIGH, but setImportance replaces it with
     * IMPORTANCE_NONE before the channel is registered.
     */
    private String createNotificationChannel() {
        String CHANNEL_ID = "spt_service_floating";
        String CHANNEL_NAME = "SPT Service Floating";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);// Configure the notification channel.
        channel.setLightColor(Color.BLUE);
        channel.setImportance(NotificationManager.IMPORTANCE_NONE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
        return CHANNEL_ID;
    }

    /**
     * Returning null means clients can only start this service, not bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android O on, the service runs in the foreground with notification id 1001. notify
        // and startForeground use the same id, so they share one notification slot. Any failure
        // here is printed and the service keeps starting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = createNotificationChannel();
            try {
// Create a notification and set the notification channel.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
                notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
                notificationBuilder.setContentTitle("Speak & Translate");
                notificationBuilder.setContentText("Start Live Translation Service");
                notificationBuilder.setCategory(Notification.CATEGORY_SERVICE);
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
                Notification notification = notificationBuilder.build();
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.notify(1001, notificationBuilder.build());
                startForeground(1001, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        currentText = "";
        // With one stream, only one sound can play at a time. The same pool is used both to check
        // downloaded files and to play them.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        windowManager = (WindowManager) DictBoxApp.getInstance().getSystemService(Service.WINDOW_SERVICE);
        // Records the screen size, which showTranslatorDialog reads again when it sizes the
        // dialog.
        updateScreenSize();
// Floating icon shown when text is copied
        floatingIcon = new ImageView(this);
        floatingHidden = true;
        floatingIcon.setImageResource(R.drawable.ic_action_floating_speak);
        // The overlay is WRAP_CONTENT and NOT_FOCUSABLE, so key input stays with the app
        // underneath. Before API 26 it uses TYPE_PHONE. From API 26 on it is rebuilt with
        // TYPE_APPLICATION_OVERLAY, the overlay type the platform requires there.
        dialogParamsTemplate = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE, // Use deprecated constant for backwards compatibility
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        if (Build.VERSION.SDK_INT >= 26)
        {
            dialogParamsTemplate = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );
        }
        dialogParamsTemplate.gravity = Gravity.TOP | Gravity.LEFT;
        // Both branches leave x at 0, so the icon starts at the left edge, 200 px from the top.
        try {
            if (floatingIcon.getDrawable().getIntrinsicWidth() > 0) {
                dialogParamsTemplate.x = 0;
            }
        } catch (Exception e) {
            dialogParamsTemplate.x = 0;
        }
// Position floating icon initially at the top-left
        dialogParamsTemplate.y = 200;
        // floatingParams and dialogParamsTemplate refer to the same object, so dragging moves the
        // saved icon position for later showings as well.
        floatingParams = dialogParamsTemplate;
// Touch listener for dragging floating icon
        try {
            // Dragging measures finger movement in raw screen coordinates. On ACTION_DOWN the
            // listener records the window position and the touch point. On ACTION_MOVE the new
            // position is the start plus the finger offset: starting at x 0, with the finger going
            // down at rawX 100 and moving to 160, x becomes 60.
            floatingIcon.setOnTouchListener(new View.OnTouchListener() {
                private int startX, startY;
                private float downRawX, downRawY;
                private WindowManager.LayoutParams params = dialogParamsTemplate;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            lastTouchTime = System.currentTimeMillis();
                            startX = params.x;
                            startY = params.y;
                            downRawX = event.getRawX();
                            downRawY = event.getRawY();
                            touchMoved = false;
                            break;
                        case MotionEvent.ACTION_UP:
                            float upRawX = event.getRawX();
                            float upRawY = event.getRawY();
                            float dx = downRawX - upRawX;
                            float dy = downRawY - upRawY;
                            float distancePow2 = dx * dx + dy * dy;
                            // A squared distance above 5, which is a little over 2 px, counts as a
                            // drag, so the click that follows does not open the dialog.
                            if (distancePow2 > 5.0F) {
                                touchMoved = true;
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            params.x = startX + (int) (event.getRawX() - downRawX);
                            params.y = startY + (int) (event.getRawY() - downRawY);
                            floatingParams = params;
                            windowManager.updateViewLayout(floatingIcon, params);
                            break;
                        default:
                            break;
                    }
                    // Returning false lets the view go on to its own click handling, so a tap
                    // still reaches the click listener after this runs.
                    return false;
                }
            });
        } catch (Exception e) {
        }
        // The dialog opens only for a tap that was not a drag and that finishes within 500 ms of
        // ACTION_DOWN. A longer press is ignored.
        floatingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTouchTime = System.currentTimeMillis();
                if (!touchMoved) {
                    long delta = Math.abs(currentTouchTime - lastTouchTime);
                    if (delta < 500) {
                        showTranslatorDialog();
                    }
                }
            }
        });
        // Runs the delayed hide of the icon. It is created in onCreate, on the thread that calls
        // onCreate.
        handler = new Handler();
        registerClipListener();
    }


    /**
     * The same object has to be passed to both add and remove, so it is created once and reused.
     */
    ClipboardManager.OnPrimaryClipChangedListener getClipListener() {
        if (clipListener == null) {
            clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                public void onPrimaryClipChanged() {
                    if (Build.VERSION.SDK_INT >= 11) {
                        try {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            if (clipboard.getPrimaryClip() != null) {
                                // Only the first clip item is read. A clip without text makes
                                // toString throw, and the catch below ignores it. After trimming,
                                // the text must be 1 to 199 characters: 250 characters or only
                                // spaces leave currentText unchanged.
                                CharSequence criptpless = clipboard.getPrimaryClip().getItemAt(0).getText();
                                String text = criptpless.toString().trim();
                                if (text != null && text.length() < 200 && text.length() > 0) {
                                    // currentText is updated even when auto-translate is off, so
                                    // the next dialog that opens still shows the copied text.
                                    currentText = text;
                                    if (isAutoTranslateEnabled()) {
                                        showFloatingIcon();
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            };
        }
        return clipListener;
    }

    private boolean isAutoTranslateEnabled() {
        // Auto-translate defaults to on: a missing key gives true, and otherwise the stored
        // boolean is used. For example, no key gives true, and a stored false gives false.
        return !DictBoxApp.getSettingsJson().has(AppConstants.AUTO_TRANSLATE_CLIPBOARD) || DictBoxApp.getSettingsJson().optBoolean(AppConstants.AUTO_TRANSLATE_CLIPBOARD, false);
    }

    private void registerClipListener() {
        if (Build.VERSION.SDK_INT >= 11) {
            try {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.addPrimaryClipChangedListener(getClipListener());
            } catch (Exception e) {
            }
        }
    }

    private void unregisterClipListener() {
        if (Build.VERSION.SDK_INT >= 11) {
            try {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.removePrimaryClipChangedListener(getClipListener());
            } catch (Exception e) {
            }
        }
    }

    /**
     * No icon is shown while the dialog is open. The addView call is posted, and a failed add, for
     * example when the icon is already attached, is ignored. The hide timer is cancelled and
     * restarted each time, so the icon stays for six seconds after the latest copy.
     */
    private void showFloatingIcon() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        new Handler().post(new Runnable() {
            public void run() {
                try {
                    windowManager.addView(floatingIcon, floatingParams);
                    floatingHidden = false;
                } catch (Exception e) {
                }
            }
        });
        try {
            if (handler != null) {
                handler.removeCallbacks(hideFloatingRunnable);
                handler.postDelayed(hideFloatingRunnable, 6000);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hides the icon when the six-second timer ends. Removal is skipped if the icon is already
     * gone.
     */
    Runnable hideFloatingRunnable = new Runnable() {
        public void run() {
            if (!floatingHidden) {
                removeFloatingIcon();
            }
        }
    };

    /**
     * Set on ACTION_UP by the icon's touch listener and read by its click listener. The touch
     * listener runs first, so the click always sees the value from the current tap.
     */
    boolean touchMoved = false;
    /**
     * Reads the display size in pixels into screenWidth and screenHeight.
     */
    private void updateScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * Show the floating dialog for translation.
     */
    private void showTranslatorDialog() {
// Dismiss floating icon
        updateScreenSize();
        // Takes the icon off the screen and cancels its pending hide. Removing it when it is not
        // attached throws, and the catch ignores that.
        try {
            windowManager.removeView(floatingIcon);
            floatingHidden = true;
            handler.removeCallbacks(hideFloatingRunnable);// cancel schedule hide
        } catch (Exception e) {
        }
        // Only one dialog at a time. A second tap while it is showing does nothing beyond removing
        // the icon.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // A new dialog and a new set of views are built each time it opens. Built from the
        // application context, it needs an overlay window type, set just below, to appear on top
        // of other apps.
        dialog = new TranslatorDialog(this.getApplicationContext(), R.style.NewDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnTouchOutsideListener(this);
        dialog.setContentView(R.layout.translator_popup);
        // The window type depends on the API level: TYPE_SYSTEM_ALERT below 19, TYPE_PHONE from 19
        // to 25, and TYPE_APPLICATION_OVERLAY from 26 on.
        if (Build.VERSION.SDK_INT >= 19) {
            if (Build.VERSION.SDK_INT >= 26) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
            else
            {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
            }
        } else {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources()
                .getColor(R.color.transparent)));
        // Full screen width and two thirds of the screen height. For example, a 1080×1920 screen
        // gives a 1080×1280 dialog.
        dialogWidth = screenWidth;
        dialogHeight = screenHeight * 2.0f / 3.0f;
        dialog.getWindow().setLayout((int) dialogWidth, (int) dialogHeight);
        dialogParams = dialog.getWindow().getAttributes();
        dialogParams.gravity = Gravity.TOP | Gravity.LEFT;
        dialogParams.x = 0;
        dialogParams.y = 40;
        contentView = (FrameLayout) dialog.findViewById(R.id.contentView);
        headerView = (RelativeLayout) dialog.findViewById(R.id.headerView);
        moveImage = (ImageView) dialog.findViewById(R.id.imgMove);
        resizeImage = (ImageView) dialog.findViewById(R.id.imgResize);
        ignoreTouch = false;
        ignoreClick = false;
// setup source/target spinners using default languages
        try {
            sourceLang = DictBoxApp.getSettingsJson().optString("GTSource");
            targetLang = DictBoxApp.getSettingsJson().optString("GTTarget");
        } catch (Exception e) {
            e.printStackTrace();
            sourceLang = "";
            targetLang = "";
        }
        // Defaults apply when the settings hold no pair. The source becomes "en". The target is
        // the device language when it is in LANGUAGE_CODES and is not "en", and "es" otherwise.
        // For example, a French device gets "fr", while an English device, or one whose language
        // is not in the list, gets "es".
        if (sourceLang.equals("")) sourceLang = "en";
        if (targetLang.equals("")) {
            String code = Locale.getDefault().getLanguage();
            if (code.equals("en") || !Arrays.asList(LANGUAGE_CODES).contains(code)) {
                code = "es";
            }
            targetLang = code;
        }
        // The recent lists must be loaded and the current pair moved to their fronts before the
        // adapters are built. The LanguageAdapter constructor copies those lists, and row 0 has to
        // be the active language.
        loadRecentLanguages();
        addSourceRecent(sourceLang);
        addTargetRecent(targetLang);
        sourceSpinner = (Spinner) dialog.findViewById(R.id.spSource);
        sourceAdapter = new LanguageAdapter(true);
        sourceSpinner.setAdapter(sourceAdapter);
        sourceSpinner.setOnItemSelectedListener(this);
        targetAdapter = new LanguageAdapter(false);
        targetSpinner = (Spinner) dialog.findViewById(R.id.spDest);
        targetSpinner.setAdapter(targetAdapter);
        targetSpinner.setOnItemSelectedListener(this);
        sourceTextView = (TextView) dialog.findViewById(R.id.txtSource);
        wordEditText = (EditText) dialog.findViewById(R.id.editTextWord);
        wordEditText.setOnKeyListener(this);
        wordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence c, int start, int before, int count) {
                if (wordEditText.isFocused() && c.length() != 0) {
                    return;
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        wordEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        wordEditText.setImeActionLabel(getResources().getString(R.string.action_done), EditorInfo.IME_ACTION_DONE);
        wordEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Each callback returns false, so the selection action mode never starts and selecting
        // text in the box brings up no copy or paste toolbar.
        wordEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
        });
        // With no KeyEvent, which is what the soft keyboard sends: Done stores the text, hides the
        // keyboard and translates; Next and Go are consumed with no action; any other action is
        // passed on. With IME_NULL, which comes from a hardware Enter, the event is consumed,
        // because onKey already handles Enter on key down. Any other action that comes with an
        // event is passed on.
        wordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event == null) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        currentText = wordEditText.getText().toString();
                        hideKeyboard();
                        translateInput();
                    } else if (actionId == EditorInfo.IME_ACTION_NEXT
                            || actionId == EditorInfo.IME_ACTION_GO) {
                    } else {
                        return false;
                    }
                } else if (actionId == EditorInfo.IME_NULL) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    } else {
                        return true;
                    }
                } else {
                    return false;
                }
                return true;
            }
        });
        openAppButton = (ImageButton) dialog.findViewById(R.id.buttonOpenApp);
        openAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first, which runs the dismiss listener's cleanup, and
                // then the full activity is opened.
                dialog.dismiss();
                openSpeakActivity();
            }
        });
        menuListView = (ListView) dialog.findViewById(R.id.listViewMenu);
        menuListView.setOnItemClickListener(this);
        clearButton = (ImageButton) dialog.findViewById(R.id.buttonClear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearInput();
            }
        });
        bookmarkButton = (ImageButton) dialog.findViewById(R.id.buttonBookmarkAddRemove);
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleBookmark();
            }
        });
        bookmarkButton.setEnabled(false);
        menuButton = (ImageView) dialog.findViewById(R.id.imgMenu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(true);
            }
        });
        // On dismiss, the Yandex task is cancelled, so its onPostExecute does not run, and the
        // icon is removed after 50 ms in case it was added again while the dialog was closing. The
        // WebViews are not stopped here.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogDismissed = true;
                onDialogClosed();
                if (translateTask != null) {
                    translateTask.cancel(true);
                }
// Make sure the floating icon is removed
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            floatingHidden = true;
                            windowManager.removeView(floatingIcon);
                        } catch (Exception e) {
                        }
                    }
                }, 50);
            }
        });
        dialogDismissed = false;
        soundGoogleButton = (ImageButton) dialog.findViewById(R.id.btnSoundGoogle);
        soundMicrosoftButton = (ImageButton) dialog.findViewById(R.id.btnSoundMicrosoft);
        soundYandexButton = (ImageButton) dialog.findViewById(R.id.btnSoundYandex);
        // Each speaker button reads its own service's result and asks for sound in the target
        // language. The last argument picks the progress and button pair to toggle: 1 for Yandex,
        // 2 for Microsoft (Bing), 3 for Google. An empty result makes no request.
        soundYandexButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    TextView tView = (TextView) dialog.findViewById(R.id.txtTranslatedYandex);
                    if (tView.getText().toString().length() > 0) {
                        requestSound(tView.getText().toString(), targetLang, true, true, 1);
                    }
                }
            }
        });
        soundGoogleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    TextView tView = (TextView) dialog.findViewById(R.id.txtTranslatedGoogle);
                    if (tView.getText().toString().length() > 0) {
                        requestSound(tView.getText().toString(), targetLang, true, true, 3);
                    }
                }
            }
        });
        soundMicrosoftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    TextView tView = (TextView) dialog.findViewById(R.id.txtTranslatedMicrosoft);
                    if (tView.getText().toString().length() > 0) {
                        requestSound(tView.getText().toString(), targetLang, true, true, 2);
                    }
                }
            }
        });
        yandexSoundProgress = (ProgressBar) dialog.findViewById(R.id.soundProgressBarYandex);
        yandexSoundProgress.setVisibility(View.GONE);
        microsoftSoundProgress = (ProgressBar) dialog.findViewById(R.id.soundProgressBarMicrosoft);
        microsoftSoundProgress.setVisibility(View.GONE);
        googleSoundProgress = (ProgressBar) dialog.findViewById(R.id.soundProgressBarGoogle);
        googleSoundProgress.setVisibility(View.GONE);
        yandexProgress = (SmoothProgressBar) dialog.findViewById(R.id.yandexProgress);
        microsoftProgress = (SmoothProgressBar) dialog.findViewById(R.id.microsoftProgress);
        googleProgress = (SmoothProgressBar) dialog.findViewById(R.id.googleProgress);
        microsoftTextView = (TextView) dialog.findViewById(R.id.txtTranslatedMicrosoft);
        yandexTextView = (TextView) dialog.findViewById(R.id.txtTranslatedYandex);
        googleTextView = (TextView) dialog.findViewById(R.id.txtTranslatedGoogle);
        copyMicrosoftButton = (ImageButton) dialog.findViewById(R.id.btnCopy);
        // Copying makes the text the primary clip, so the clipboard listener fires and sets
        // currentText to it. No icon appears, because showFloatingIcon returns while the dialog is
        // showing.
        copyMicrosoftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(TranslatorServiceFloating.this, getString(R.string.text_copy_to_clipboard), Toast.LENGTH_SHORT).show();
                if (dialog != null) {
                    TextView tView = (TextView) dialog.findViewById(R.id.txtTranslatedMicrosoft);
                    TranslatorServiceFloating.this.copyToClipboard(TranslatorServiceFloating.this, tView.getText().toString());
                }
            }
        });
        microsoftFrame = (FrameLayout) dialog.findViewById(R.id.frameMicrosoft);
        copyYandexButton = (ImageButton) dialog.findViewById(R.id.btnCopyYandex);
        copyYandexButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(TranslatorServiceFloating.this, getString(R.string.text_copy_to_clipboard), Toast.LENGTH_SHORT).show();
                if (dialog != null) {
                    TextView tView = (TextView) dialog.findViewById(R.id.txtTranslatedYandex);
                    TranslatorServiceFloating.this.copyToClipboard(TranslatorServiceFloating.this, tView.getText().toString());
                }
            }
        });
        yandexFrame = (FrameLayout) dialog.findViewById(R.id.frameYandex);
        copyGoogleButton = (ImageButton) dialog.findViewById(R.id.btnCopyGoogle);
        copyGoogleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(TranslatorServiceFloating.this, getString(R.string.text_copy_to_clipboard), Toast.LENGTH_SHORT).show();
                if (dialog != null) {
                    TextView tView = (TextView) dialog.findViewById(R.id.txtTranslatedGoogle);
                    TranslatorServiceFloating.this.copyToClipboard(TranslatorServiceFloating.this, tView.getText().toString());
                }
            }
        });
        googleFrame = (FrameLayout) dialog.findViewById(R.id.frameGoogle);
        setLoading(false);
        // The Yandex key starts from a built-in string, and loadYandexApiKey replaces it with the
        // app-config value when that value is non-empty.
        String yandexapi = "YOUR_YANDEX_API_KEY";
        yandexApiKey = yandexapi;
        loadYandexApiKey();
        dialog.show();
        // The dialog is shown before translating. translateInput reads wordEditText, not
        // currentText, so the text must be in the box first.
        if (currentText != null && currentText.length() > 0) {
            sourceTextView.setText(currentText);
            wordEditText.setText(currentText);
            translateInput();
        }
    }

    /**
     * A service has no task of its own, so it needs FLAG_ACTIVITY_NEW_TASK to start an activity.
     * CLEAR_TASK also clears any task the activity already has. The text and language pair go
     * along as extras.
     */
    private void openSpeakActivity()
    {
        Intent intent = new Intent(this, TranslatorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle b = new Bundle();
        b.putString("sentences", currentText);
        b.putString("source", sourceLang);
        b.putString("target", targetLang);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * Reads the key from the app-config object in the settings. If that object is missing, the
     * exception is printed and the current key stays.
     */
    public void loadYandexApiKey() {
        String yandextKey = "";
        try {
            yandextKey = DictBoxApp.getSettingsJson().getJSONObject(AppConstants.APP_CONFIG_NAME).optString("and-tstring-yandext-api");
            if (yandextKey != null && yandextKey.length() > 0) {
                yandexApiKey = yandextKey;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void copyToClipboard(Context context, String text) {
        // From API 11 on, the text goes in as a plain-text ClipData. Older versions use the older
        // setText call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(
                    "Copied Text", text);
            clipboard.setPrimaryClip(clip);
        } else {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        }
    }

    /**
     * Touch events passed on by the dialog; not handled here.
     *
     * @param event the MotionEvent
     */
    @Override
    public void onDialogTouch(MotionEvent event) {
    }

    private void onResultReady(String source, String translation, String sourceCode, String targetCode,
                               boolean ocr, boolean microsoft) {
    }

    private void onDialogClosed() {
    }

    void setLoading(boolean loading) {
        if (loading) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    /**
     * The result views are reused from one translation to the next, so every result path sets the
     * colour: red for a failure message, black otherwise.
     */
    private void setResultColor(TextView view, boolean isError) {
        if (isError) {
            view.setTextColor(this.getResources().getColor(R.color.red));
        } else {
            view.setTextColor(this.getResources().getColor(R.color.black));
        }
    }

    /**
     * A single off-screen WebView is created on first use and kept for later requests. JavaScript
     * is on so the observer script can run. The cache-first mode can serve a repeated URL from the
     * cache. All exceptions, including encoding errors, are ignored, which leaves the progress bar
     * as it was.
     */
    private void loadGoogleTranslation(String source, String sourceCode, String targetCode) {
        try {
            if (googleWebView == null) {
                googleWebView = new WebView(this);
                WebSettings si = googleWebView.getSettings();
                si.setJavaScriptEnabled(true);
                String newUA = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.9; rv:25.0) Gecko/20100101 Firefox/25.0";
                si.setUserAgentString(newUA);
                si.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                googleWebView.setWebChromeClient(new WebChromeClient());
                googleWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        if (url.startsWith("https://translate.google.com")) {
                            googleWebView.loadUrl("javascript:(" + readGoogleObserverScript() + ")()");
                        }
                    }
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        // The newer error callback reacts only to main-frame failures, so a failed
                        // sub-resource does not replace a result with the failure message. The
                        // older callback below has no such check.
                        if (!request.isForMainFrame()) {
                            return;
                        }
                        hideGoogleProgress();
                        googleFrame.setVisibility(View.VISIBLE);
                        copyGoogleButton.setVisibility(View.VISIBLE);
                        if (dialog != null) {
                            TextView tView = (TextView) dialog.findViewById(R.id.txtTranslatedGoogle);
                            tView.setText(getString(R.string.msg_translate_fail));
                            setResultColor(tView, true);
                        }
                    }
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        hideGoogleProgress();
                        googleFrame.setVisibility(View.VISIBLE);
                        copyGoogleButton.setVisibility(View.VISIBLE);
                        if (dialog != null) {
                            TextView tView = (TextView) dialog.findViewById(R.id.txtTranslatedGoogle);
                            tView.setText(getString(R.string.msg_translate_fail));
                            setResultColor(tView, true);
                        }
                    }
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url.contains("dbevent://onLoaded")) {
                            String encodedHtml = url.replace("dbevent://onLoaded&", "");
                            onGoogleResult(encodedHtml);
                            return true;
                        }
                        if (url.contains("dbevent://onDivContentChange")) {
                            String encodedHtml = url.replace("dbevent://onDivContentChange&", "");
                            onGoogleResult(encodedHtml);
                            return true;
                        }
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                });
            }
            String url = String.format("https://translate.google.com/#%s/%s/%s",
                    localizeLanguage(sourceCode, 1), localizeLanguage(targetCode, 1),
                    URLEncoder.encode(source, "UTF-8"));
            showGoogleProgress();
            googleFrame.setVisibility(View.GONE);
            copyGoogleButton.setVisibility(View.GONE);
            // The previous load is stopped and the page cleared before the new URL loads. Below
            // API 18 clearView does the clearing, and from 18 on about:blank does.
            googleWebView.stopLoading();
            if (Build.VERSION.SDK_INT < 18) {
                googleWebView.clearView();
            } else {
                googleWebView.loadUrl("about:blank");
            }
            googleWebView.loadUrl(url);
        } catch (Exception e) {
        }
    }
    private void showYandexProgress() {
        yandexProgress.setVisibility(View.VISIBLE);
    }

    private void hideYandexProgress() {
        yandexProgress.setVisibility(View.GONE);
    }

    private void showMicrosoftProgress() {
        microsoftProgress.setVisibility(View.VISIBLE);
    }

    private void hideMicrosoftProgress() {
        microsoftProgress.setVisibility(View.GONE);
    }

    private void showGoogleProgress() {
        googleProgress.setVisibility(View.VISIBLE);
    }

    private void hideGoogleProgress() {
        googleProgress.setVisibility(View.GONE);
    }

    /**
     * The asset is read once and cached in a static field. Lines are joined with no newline
     * between them, so the script must not depend on line breaks: a // comment would swallow
     * everything after it. If reading fails, "" is cached and never read again, because the field
     * is no longer null.
     */
    String readObserverScript() {
        if (jsObserverText == null) {
            jsObserverText = "";
            try {
                InputStream is = getAssets().open("js/observer.js");
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader reader = new BufferedReader(isr);
                String line;
                while ((line = reader.readLine()) != null) {
                    jsObserverText += line;
                }
                is.close();
            } catch (Exception e) {
            }
            Log.d("text", "JS text:" + jsObserverText);
        }
        return jsObserverText;
    }

    String readGoogleObserverScript() {
        if (jsObserverGoogleText == null) {
            jsObserverGoogleText = "";
            try {
                InputStream is = getAssets().open("js/observer_google.js");
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader reader = new BufferedReader(isr);
                String line;
                while ((line = reader.readLine()) != null) {
                    jsObserverGoogleText += line;
                }
                is.close();
            } catch (Exception e) {
            }
        }
        return jsObserverGoogleText;
    }

    /**
     * Static, so these caches are shared by every instance of the service and outlive it.
     */
    static String jsObserverText;
    static String jsObserverGoogleText;

    /**
     * The payload is parsed as HTML. The text of each non-blank span is URL-decoded, and the
     * pieces are joined with single spaces. For example, spans "Hola" and "mundo" give "Hola
     * mundo". A decoding error skips the whole update, though the progress bar is already hidden.
     */
    private void onGoogleResult(String encodedHtml) {
        hideGoogleProgress();
        googleFrame.setVisibility(View.VISIBLE);
        copyGoogleButton.setVisibility(View.VISIBLE);
        try {
            org.jsoup.nodes.Document doc = Jsoup.parse(encodedHtml);
            org.jsoup.select.Elements elements = doc.select("span");
            String decodedHtml = "";
            for (org.jsoup.nodes.Element e : elements) {
                if (e.text().trim().length() > 0) {
                    decodedHtml = decodedHtml + " " + URLDecoder.decode(e.text(), "UTF-8");
                }
            }
            if (dialog != null) {
                TextView tView = (TextView) dialog.findViewById(R.id.txtTranslatedGoogle);
                tView.setText(decodedHtml.trim());
                setResultColor(tView, false);
                // googleResult and onResultReady are updated only for a non-empty result. An empty
                // one just shows a blank view.
                if (decodedHtml.trim().length() > 0) {
                    googleResult = decodedHtml.trim();
                    onResultReady(wordEditText.getText().toString().trim(), decodedHtml.trim(),
                            sourceLang, targetLang, false, false);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the Google path, the whole payload is URL-decoded as one string, and a null payload
     * shows as empty.
     */
    private void onMicrosoftResult(String encodedHtml) {
        hideMicrosoftProgress();
        microsoftFrame.setVisibility(View.VISIBLE);
        copyMicrosoftButton.setVisibility(View.VISIBLE);
        try {
            String decodedHtml = "";
            if (encodedHtml != null) {
                decodedHtml = URLDecoder.decode(encodedHtml, "UTF-8");
            }
            if (dialog != null) {
                TextView tView = (TextView) dialog.findViewById(R.id.txtTranslatedMicrosoft);
                tView.setText(decodedHtml.trim());
                setResultColor(tView, false);
                if (decodedHtml.trim().length() > 0) {
                    onResultReady(wordEditText.getText().toString().trim(), decodedHtml.trim(),
                            sourceLang, targetLang, false, true);
                }
            }
        } catch (Exception e) {
        }
    }

    private void loadBingTranslation(String source, String sourceCode, String targetCode) {
        // getCachedTranslation returns null here, so the WebView path always runs. The else branch
        // would show a cached string without loading anything.
        String bingResult = getCachedTranslation(source);
        if (bingResult == null) {
            try {
                if (bingWebView == null) {
                    bingWebView = new WebView(this);
                    WebSettings si = bingWebView.getSettings();
                    si.setJavaScriptEnabled(true);
                    String newUA = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.9; rv:25.0) Gecko/20100101 Firefox/25.0";
                    si.setUserAgentString(newUA);
                    bingWebView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onProgressChanged(WebView view, int newProgress) {
                            super.onProgressChanged(view, newProgress);
                        }
                    });
                    bingWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            Log.d("text", "on page finish");
                            // Unlike the Google client, this one injects the observer after every
                            // finished page, whatever its URL.
                            bingWebView.loadUrl("javascript:(" + readObserverScript() + ")()");
                        }
                        @Override
                        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                            if (!request.isForMainFrame()) {
                                return;
                            }
                            hideMicrosoftProgress();
                            microsoftFrame.setVisibility(View.VISIBLE);
                            copyMicrosoftButton.setVisibility(View.VISIBLE);
                            if (dialog != null) {
                                TextView tView = (TextView) dialog.findViewById(R.id.txtTranslatedMicrosoft);
                                tView.setText(getString(R.string.msg_translate_fail));
                                setResultColor(tView, true);
                            }
                        }
                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            super.onReceivedError(view, errorCode, description, failingUrl);
                            hideMicrosoftProgress();
                            microsoftFrame.setVisibility(View.VISIBLE);
                            copyMicrosoftButton.setVisibility(View.VISIBLE);
                            if (dialog != null) {
                                TextView tView = (TextView) dialog.findViewById(R.id.txtTranslatedMicrosoft);
                                tView.setText(getString(R.string.msg_translate_fail));
                                setResultColor(tView, true);
                            }
                        }
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            if (url.contains("dbevent://onLoaded")) {
                                String encodedHtml = url.replace("dbevent://onLoaded&", "");
                                onMicrosoftResult(encodedHtml);
                                return true;
                            }
                            if (url.contains("dbevent://onDivContentChange")) {
                                String encodedHtml = url.replace("dbevent://onDivContentChange&", "");
                                onMicrosoftResult(encodedHtml);
                                return true;
                            }
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                    });
                }
                // The Bing URL uses query parameters and the zh-CHS form of Chinese. For example,
                // "good day" from en to zh gives from=en&to=zh-CHS&text=good+day.
                String url = String.format("http://www.bing.com/translator/?from=%s&to=%s&text=%s",
                        localizeLanguage(sourceCode, 2), localizeLanguage(targetCode, 2), URLEncoder.encode(source, "UTF-8"));
                showMicrosoftProgress();
                microsoftFrame.setVisibility(View.GONE);
                copyMicrosoftButton.setVisibility(View.GONE);
                bingWebView.loadUrl(url);
            } catch (Exception e) {
            }
        } else {
            if (dialog != null) {
                TextView tView = (TextView) dialog.findViewById(R.id.txtTranslatedMicrosoft);
                tView.setText(bingResult);
                setResultColor(tView, false);
                onResultReady(source, bingResult, sourceCode, targetCode, false, true);
            }
            hideMicrosoftProgress();
            microsoftFrame.setVisibility(View.VISIBLE);
            copyMicrosoftButton.setVisibility(View.VISIBLE);
        }
    }

    private String getCachedTranslation(String source) {
        return null;
    }

    /**
     * Uses the trimmed text from the input box, and does nothing when it is empty. Otherwise it
     * clears all three results, then starts the Yandex task and both WebView loads, which finish
     * in any order and each fill their own view.
     */
    void translateInput() {
        String textToTranslate;
        textToTranslate = wordEditText.getText().toString().trim();
        if (textToTranslate.length() > 0) {
            microsoftTextView.setText("");
            yandexTextView.setText("");
            googleTextView.setText("");
            setLoading(true);
            translateTask = new TranslateTask();
            translateTask.execute(new String[]{textToTranslate, sourceLang, targetLang});
            loadBingTranslation(textToTranslate, sourceLang, targetLang);
            loadGoogleTranslation(textToTranslate, sourceLang, targetLang);
        }
    }

    private void hideLoading() {
    }

    private void showLoading() {
    }

    /**
     * Builds each row of the overflow menu from a Suggestion's label. A recycled row is reused and
     * only its text and style are reset.
     */
    private class MenuAdapter extends ArrayAdapter<Suggestion> {
        Context context;
        int layoutRes;
        Suggestion data[] = null;
        public MenuAdapter(Context context, int layoutResourceId, Suggestion[] data) {
            super(context, layoutResourceId, data);
            this.data = data;
            this.layoutRes = layoutResourceId;
            this.context = context;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(layoutRes, parent, false);
            }
            Suggestion objectItem = data[position];
            String title = objectItem.label;
            TextView label = (TextView) row.findViewById(R.id.textView);
            label.setTypeface(null, Typeface.NORMAL);
            label.setTextColor(getResources()
                    .getColor(R.color.black));
            label.setText(title);
            return row;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == menuListView) {
            menuListView.setVisibility(View.GONE);
            // The positions follow the order showMenu adds its items in: 0 opens the main app and
            // 1 closes the dialog and stops the service.
            if (position == 0) {
                Intent intent = new Intent(TranslatorServiceFloating.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                onDialogClosed();
                dialog.dismiss();
            }
            if (position == 1) {
                floatingHidden = true;
                onDialogClosed();
                dialog.dismiss();
                stopService();
            }
        }

    }


    /**
     * Each language has its own folder of cached sounds. For example, "fr" gives <data
     * path>/sounds/fr.
     */
    public String getSoundPath(String lang)
    {
        return DictBoxApp.getInstance().getDataPath() + "/sounds/" + lang;
    }

    /**
     * Compares canonical paths, so any ".." segments in the word are resolved first. The file must
     * be strictly below the folder: adding the separator rules out the folder itself and folders
     * that only share its name prefix, such as sounds/fr2 against sounds/fr. For example, the word
     * "../x" resolves to sounds/x and gives false. An IOException also gives false.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sends the same browser user agent as the WebViews, with US English as the accepted language.
     * Both timeouts are in milliseconds. Any failure throws IOException, and callers delete the
     * partial file.
     */
    public static void downloadFile(URL url, File outputFile, int connectionTimeOut, int readTimeOut) throws IOException {
        URLConnection uc = url.openConnection();
        uc.setConnectTimeout(connectionTimeOut);
        uc.addRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.9; rv:25.0) Gecko/20100101 Firefox/25.0");
        uc.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
        uc.setReadTimeout(readTimeOut);
        InputStream input = uc.getInputStream();
        FileUtils.copyInputStreamToFile(input, outputFile);

    }


    /**
     * The parameters arrive as strings: word, language, play flag, show flag and button type. The
     * background step returns the sound file, and onPostExecute handles it on the UI thread.
     */
    public class SoundLoadTask extends AsyncTask {
        int soundId;
        boolean playAfterLoad;
        volatile String word;
        String lang;
        boolean showButton;
        int buttonType;

        protected Object doInBackground(Object[] params) {
            return loadSound((String[]) params);
        }

        protected void onPostExecute(Object result) {
            onSoundLoaded((File) result);
        }

        protected File loadSound(String... params) {
            word = params[0];
            lang = params[1];
            playAfterLoad = Boolean.parseBoolean(params[2]);
            showButton = Boolean.parseBoolean(params[3]);
            buttonType = Integer.parseInt(params[4]);
            String dictFont = getSoundPath(lang);
            (new File(dictFont)).mkdirs();
            String filePath = dictFont + "/" + word;
            final File file = new File(filePath);
            // A word that would resolve outside the language folder is rejected. Setting lang to
            // null makes onSoundLoaded only reset the buttons.
            if (!isInsideFolder(new File(dictFont), file)) {
                lang = null;
                return file;
            }
            // download the sound if it is not cached yet
            if (!file.exists()) {
                List<String> dromURLs = new ArrayList<>();
                String generalUrl = null;
                try {
                    // URL templates use __LANG__ and __WORD__. The list for the language comes
                    // from the settings config. If that list is missing or empty, the general URL
                    // from the app config is used with the language filled in. A lookup that
                    // throws after generalUrl is set still leaves it available for that case.
                    generalUrl = DictBoxApp.getAppConfig().getJSONObject("general-sound-url-and-langs").getString("url");
                    JSONArray soundUrls = DictBoxApp.getSettingsJson().getJSONObject(AppConstants.APP_CONFIG_NAME).getJSONObject("sound_urls_and_langs").getJSONArray(lang);
                    for (int i = 0; i < soundUrls.length(); i++) {
                        dromURLs.add(soundUrls.getString(i));
                    }
                } catch (Exception res) {
                }
                if (dromURLs.size() == 0 && generalUrl != null) {
                    dromURLs.add(generalUrl.replace("__LANG__", lang));
                }
                for (int i = 0; i < dromURLs.size(); i++) {
// load from server
                    try {
                        // The word is filled in with Uri.encode, so "good day" becomes good%20day.
                        // The URLs are tried in order with 5-second timeouts, and a failed
                        // download deletes the file and moves on to the next URL.
                        String theUrl = dromURLs.get(i).replace("__WORD__", Uri.encode(word));
                        URL url = new URL(theUrl);
                        downloadFile(url, file, 5000, 5000);
                        // Loading the file into SoundPool checks that it decodes. A non-zero
                        // status deletes the file, and the sample is unloaded either way. The pool
                        // holds one load listener at a time, so a later listener set in
                        // onSoundLoaded may take this callback instead.
                        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                                if (status != 0) {
// fail to load
                                    file.delete();
                                }
                                soundPool.unload(sampleId);
                            }
                        });
                        soundPool.load(file.getAbsolutePath(), 1);
                        break;
                    } catch (Exception ex) {
                        file.delete();
                        if (i >= dromURLs.size() - 1) {
                        } else {
                            continue;
                        }
                    }
                }
            }
            // If every listed URL failed, one last try uses the general URL from the settings
            // config, with 3-second timeouts.
            if (!file.exists()) {
                try {
                    String tmpSoundUrl = (String) DictBoxApp.getSettingsJson().getJSONObject(AppConstants.APP_CONFIG_NAME).getJSONObject("general-sound-url-and-langs").get("url");
                    tmpSoundUrl = tmpSoundUrl.replace("__LANG__", lang);
                    tmpSoundUrl = tmpSoundUrl.replace("__WORD__", Uri.encode(word));
                    URL url = new URL(tmpSoundUrl);
                    downloadFile(url, file, 3000, 3000);
                } catch (Exception e) {
                    file.delete();
                    e.printStackTrace();
                }
            }
            return file;
        }
        /**
         * Shows the speaker button again and hides its progress bar for the service given by
         * buttonType. Any value other than 1, 2 or 3 changes nothing.
         */
        private void resetButtons() {
            switch (buttonType) {
                case 1:
                    soundYandexButton.setVisibility(View.VISIBLE);
                    yandexSoundProgress.setVisibility(View.GONE);
                    break;
                case 2:
                    soundMicrosoftButton.setVisibility(View.VISIBLE);
                    microsoftSoundProgress.setVisibility(View.GONE);
                    break;
                case 3:
                    soundGoogleButton.setVisibility(View.VISIBLE);
                    googleSoundProgress.setVisibility(View.GONE);
                    break;
            }
        }
        /**
         * Runs on the UI thread. The previous sample is unloaded and the new file loaded. The
         * listener plays only the sample whose id matches this load and unloads any other,
         * including verification loads still in progress. lastSoundId 0 means no earlier sample.
         */
        protected void onSoundLoaded(File file) {
            super.onPostExecute(file);
            if (lang == null) {
                resetButtons();
                return;
            }
            if (file.exists()) {

                if (playAfterLoad) {
                    soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                        public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                            if (sampleId != soundId) {
                                pool.unload(sampleId);
                                return;
                            }
                            soundPool.play(soundId, 1, 1, 1, 0, 1f);
                        }
                    });
                    if (lastSoundId != 0)
                        soundPool.unload(lastSoundId);
                    soundId = soundPool.load(file.getAbsolutePath(), 1);
                    lastSoundId = soundId;
                }
            } else {
                if (playAfterLoad) {

                }
            }
            resetButtons();
        }
    }

    /**
     * A null language does nothing. Otherwise the speaker button for buttonType is swapped for its
     * progress bar and the task is handed to AppUtils.executeTaskParallel, with the flags passed
     * as "true"/"false" strings.
     */
    void requestSound(String word, String lang, boolean playAfterLoad, boolean showButton, int buttonType) {
        String playAfterLoadStr = "false";
        if (lang != null && playAfterLoad) {
            playAfterLoadStr = "true";
        }
        if (lang != null) {
            switch (buttonType) {
                case 1:
                    yandexSoundProgress.setVisibility(View.VISIBLE);
                    soundYandexButton.setVisibility(View.GONE);
                    break;
                case 2:
                    microsoftSoundProgress.setVisibility(View.VISIBLE);
                    soundMicrosoftButton.setVisibility(View.GONE);
                    break;
                case 3:
                    googleSoundProgress.setVisibility(View.VISIBLE);
                    soundGoogleButton.setVisibility(View.GONE);
                    break;
            }
            AppUtils.executeTaskParallel(new SoundLoadTask(), new String[]{word, lang, playAfterLoadStr, showButton ? "true" : "false", "" + buttonType});
        }
    }



    /**
     * Uses currentText, not the input box, as the bookmark key. The list is saved after every
     * change and the star icon refreshed.
     */
    private void toggleBookmark() {
        if (WordListManager.getInstance().bookmarkList.containsWord(currentText)) {
            WordListManager.getInstance().bookmarkList.removeWord(currentText);
            WordListManager.getInstance().bookmarkList.save(true);
            refreshBookmarkIcon();
        } else {
            WordListManager.getInstance().bookmarkList.incrementWord(currentText);
            WordListManager.getInstance().bookmarkList.save(true);
            refreshBookmarkIcon();
        }
    }

    /**
     * Empty text leaves the icon as it is. Otherwise a filled star means the word is in the
     * bookmark list.
     */
    private void refreshBookmarkIcon() {
        if (currentText.length() > 0) {
            if (WordListManager.getInstance().bookmarkList.containsWord(currentText)) {
                bookmarkButton.setImageResource(R.drawable.ic_action_star_10);
            } else {
                bookmarkButton.setImageResource(R.drawable.ic_action_star_0_dark);
            }
        }
    }

    /**
     * The two items are added in a fixed order that onItemClick's positions depend on. With
     * enabled false, the list is built but never shown.
     */
    public void showMenu(boolean enabled) {
        List<Suggestion> items2 = new ArrayList<Suggestion>();
        items2.add(new Suggestion(1, -1,
                getString(R.string.text_opendictbox), ""));
        items2.add(new Suggestion(2, -1,
                getString(R.string.text_exit), ""));
        MenuAdapter adapter;
        adapter = new MenuAdapter(TranslatorServiceFloating.this,
                R.layout.listview_item_word_popup, (Suggestion[]) items2
                .toArray(new Suggestion[0]));

        if (enabled) {
            menuListView.setVisibility(View.VISIBLE);
            menuListView.setAdapter(adapter);
        }
    }

    public void stopService()
    {
        // Stopping the service leads to onDestroy, which removes the icon, unregisters the
        // clipboard listener and releases the sound pool.
        stopSelf();
    }


    public void clearInput() {
        // Focuses and clears the box, then asks for the soft keyboard 100 ms later.
        wordEditText.requestFocus();
        wordEditText.setText("");
        wordEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(wordEditText, 0);
            }
        }, 100);
    }


    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(wordEditText.getWindowToken(), 0);
    }


    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Only key-down of Enter in the input box is handled: it stores the text, hides the
        // keyboard and translates. The key-up and all other keys pass through.
        if (view == wordEditText && keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                (i == KeyEvent.KEYCODE_ENTER)) {
            currentText = wordEditText.getText().toString();
            hideKeyboard();
            translateInput();
            return true;
        }
        return false;
    }

    /**
     * Removal is posted, so it runs after the current call returns. The flag changes only when
     * removal succeeds, and removing an icon that is not attached is ignored.
     */
    public void removeFloatingIcon() {
        new Handler().post(new Runnable() {
            public void run() {
                try {
                    windowManager.removeView(floatingIcon);
                    floatingHidden = true;
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeFloatingIcon();
        unregisterClipListener();
        // Cleared after unregistering, so a later instance of the service builds and registers a
        // listener of its own.
        clipListener = null;
        soundPool.release();
    }

    /**
     * Rows are the recent codes followed by every code in LANGUAGE_CODES, sorted by Language's
     * natural order, so recent languages appear twice. Row 0 is always the most recent, which is
     * the active language.
     */
    private class LanguageAdapter extends BaseAdapter {

        private List<Language> languages = new ArrayList<>();
        boolean isSource;
        LayoutInflater inflater;

        public LanguageAdapter(boolean isSource) {
            this.isSource = isSource;
            if (isSource) {
                languages.addAll(toLanguageItems(recentSourceLangs));
            } else {
                languages.addAll(toLanguageItems(recentTargetLangs));
            }

            List<Language> langs = toLanguageItems(Arrays.asList(LANGUAGE_CODES));
            Collections.sort(langs);

            languages.addAll(langs);
            inflater = LayoutInflater.from(DictBoxApp.getInstance().getApplicationContext());

        }

        /**
         * Rebuilds the rows the same way as the constructor. The caller must call
         * notifyDataSetChanged afterwards.
         */
        public void reloadLanguages()
        {
            languages.clear();

            if (isSource) {
                languages.addAll(toLanguageItems(recentSourceLangs));
            } else {
                languages.addAll(toLanguageItems(recentTargetLangs));
            }

            List<Language> langs = toLanguageItems(Arrays.asList(LANGUAGE_CODES));
            Collections.sort(langs);

            languages.addAll(langs);

        }

        @Override
        public int getCount() {
            return languages.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the language code string, not the Language object. onItemSelected casts the
            // result to String.
            return languages.get(position).localeCode;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            // The tags keep the two row layouts apart, so a closed-spinner view is never reused as
            // a dropdown row and a dropdown row is never reused as the closed view.
            if (view == null || !view.getTag().toString().equals("DROPDOWN")) {

                view = inflater.inflate(R.layout.custom_spinner_item_dropdown, parent, false);
                view.setTag("DROPDOWN");
            }
            TextView textView = (TextView) view.findViewById(R.id.text1);
            textView.setText(labelAt(position));
            View lineBreak = view.findViewById(R.id.lineBreak);
            lineBreak.setVisibility(View.GONE);
            if (isSource) {
                // A separator appears under the last recent entry. For example, with three recent
                // codes it is drawn under position 2.
                if (position == recentSourceLangs.size() - 1) {
                    lineBreak.setVisibility(View.VISIBLE);
                }
            } else {
                if (position == recentTargetLangs.size() - 1) {
                    lineBreak.setVisibility(View.VISIBLE);
                }
            }
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            if (view == null || !view.getTag().toString().equals("NON_DROPDOWN")) {
                view = inflater.inflate(R.layout.toolbar_spinner_item_actionbar, parent, false);
                view.setTag("NON_DROPDOWN");
            }
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setText(labelAt(position));
            return view;
        }

        private String labelAt(int position)
        {
            // A position outside the list gives an empty label instead of throwing.
            if (position >= 0 && position < languages.size()) {
                return languages.get(position).displayName;

            }
            return "";
        }

    }


    /**
     * Null until the first showTranslatorDialog, and replaced each time the dialog opens. Handlers
     * check it before looking up result views.
     */
    TranslatorDialog dialog;
    WindowManager.LayoutParams dialogParams;
    FrameLayout contentView;
    RelativeLayout headerView;
    private ImageView moveImage;
    private ImageView resizeImage;
    private float dialogWidth;
    private float dialogHeight;
    boolean ignoreTouch;
    boolean ignoreClick;
    ImageButton bookmarkButton;
    ImageButton clearButton;
    ImageView menuButton;
    ImageButton openAppButton;
    ListView menuListView;
    /**
     * The icon's layout params. floatingParams and the drag listener modify this same object.
     */
    WindowManager.LayoutParams dialogParamsTemplate;
    /**
     * Time of the last ACTION_DOWN on the icon. The click listener compares it against the 500 ms
     * tap limit.
     */
    long lastTouchTime;
    Rect contentRule = new Rect();
    int[] location = new int[2];
    String sourceLang;
    String targetLang;
    String pendingText = "";
    EditText wordEditText;
    TextView sourceTextView;
    String yandexResult = "";
    int screenWidth;
    int screenHeight;
    String yandexApiKey;
    /**
     * These fields hide the service's own sourceLang and targetLang, so a result is reported with
     * the pair the request was made with, even if the spinners change while it runs.
     */
    public class TranslateTask extends AsyncTask {
        String word;
        String sourceLang;
        String targetLang;
        String translatedText = "";
        protected Object doInBackground(Object[] params) {
            return translateWord((String[]) params);
        }
        protected void onPostExecute(Object result) {
            onTranslated((String) result);
        }
        @Override
        protected void onPreExecute() {
            showYandexProgress();
            yandexFrame.setVisibility(View.GONE);
            copyYandexButton.setVisibility(View.GONE);
            super.onPreExecute();
        }
        protected String translateWord(String... params) {
            word = params[0];
            sourceLang = params[1];
            targetLang = params[2];
            String text = word;
            // The pair goes in as "source-target". For example, en to fr gives lang=en-fr, and the
            // text is encoded with Uri.encode.
            String apiUrl = String.format("https://translate.yandex.net/api/v1.5/tr.json/translate?key=%s&lang=%s-%s&text=%s", yandexApiKey, sourceLang, targetLang, Uri.encode(text));
            try {
                String translatedString = AppUtils.httpGet(apiUrl, true, false);
                if (translatedString != null && !translatedString.equals("")) {
                    JSONObject translatedJson = new JSONObject(translatedString);
                    // Only a response code of 200 counts as success, and the first entry of "text"
                    // is used. A 200 with no text returns "", which shows as an empty result and
                    // not as a failure. A missing code field or a bad response throws, and null is
                    // returned.
                    int res = translatedJson.getInt("code");
                    if (res == 200)
                    {
                        JSONArray textArray = translatedJson.optJSONArray("text");
                        if (textArray != null && textArray.length() > 0) {
                            translatedText = textArray.getString(0);
                        }
                        return translatedText;
                    }
                    return null;
                }
            } catch (Exception e) {
            }
            return null;
        }
        /**
         * Null means failure and shows the failure message in red. In both cases the progress bar
         * is hidden and the result frame and copy button are shown again.
         */
        protected void onTranslated(String translatedText) {
            if (translatedText != null) {
                yandexResult = translatedText;
                if (dialog != null) {
                    TextView tView = (TextView) dialog.findViewById(R.id.txtTranslatedYandex);
                    tView.setText(translatedText);
                    setResultColor(tView, false);
                    onResultReady(word, translatedText, sourceLang, targetLang, false, false);
                }
            } else {
                if (dialog != null) {
                    TextView tView = (TextView) dialog.findViewById(R.id.txtTranslatedYandex);
                    tView.setText(getString(R.string.msg_translate_fail));
                    setResultColor(tView, true);
                }
            }
            hideYandexProgress();
            yandexFrame.setVisibility(View.VISIBLE);
            copyYandexButton.setVisibility(View.VISIBLE);
            super.onPostExecute(translatedText);
        }
    }
    /**
     * The task for the latest request. The dismiss listener cancels it, and AsyncTask then skips
     * onPostExecute.
     */
    TranslateTask translateTask;
    ProgressBar yandexSoundProgress;
    ProgressBar microsoftSoundProgress;
    ProgressBar googleSoundProgress;
    ImageButton soundYandexButton;
    ImageButton soundMicrosoftButton;
    ImageButton soundGoogleButton;
    ImageButton copyYandexButton;
    ImageButton copyMicrosoftButton;
    ImageButton copyGoogleButton;
    TextView yandexTextView;
    TextView microsoftTextView;
    TextView googleTextView;
    FrameLayout yandexFrame;
    FrameLayout microsoftFrame;
    FrameLayout googleFrame;
    SmoothProgressBar yandexProgress;
    SmoothProgressBar microsoftProgress;
    SmoothProgressBar googleProgress;
    WebView googleWebView;
    WebView bingWebView;
    String googleResult = "";
    Spinner sourceSpinner;
    Spinner targetSpinner;
    LanguageAdapter sourceAdapter;
    LanguageAdapter targetAdapter;
    List<String> recentSourceLangs;
    List<String> recentTargetLangs;
    SoundPool soundPool;
    /**
     * Id of the sample loaded most recently for playback. It is unloaded before the next one
     * loads, so the pool holds at most one played sample.
     */
    int lastSoundId;
    boolean dialogDismissed;
}
