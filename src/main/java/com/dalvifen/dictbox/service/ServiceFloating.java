/*
 * Keeps a draggable floating bubble and a floating dictionary dialog on screen as system overlays;
 * on Android O and later it also runs as a foreground service with its own notification. Copying
 * text reaches the clipboard listener, which either opens the dialog at once or shows the bubble
 * for six seconds, and dropping the bubble onto the close target at the bottom hides it. In the
 * dialog, typing runs a WordLookupTask thread for suggestions, while Enter, a suggestion click or
 * a word link in the page calls performLookup. performLookup gathers dictionary entries, renders
 * them to HTML and pushes them into a WebView page through JavaScript, and pronunciations are
 * downloaded into per-language sound folders and played with SoundPool, with TextToSpeech as a
 * fallback. Fields such as currentWord, results, windowParams and the dialog size link these
 * paths, and position and size persist under QUICK_SEARCH_SETTING.
 */
package com.dalvifen.dictbox.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.Editable;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import org.apache.commons.io.FileUtils;

import com.googlecode.toolkits.stardict.StarDict;
import com.dalvifen.dictbox.AbstractDictionary;
import com.dalvifen.dictbox.AppConstants;
import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictEntry;
import com.dalvifen.dictbox.DictionaryManager;
import com.dalvifen.dictbox.MainActivity;
import com.dalvifen.dictbox.OnlineTranslation;
import com.dalvifen.dictbox.WordItem2;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListManager;
import com.dalvifen.dictbox.model.Suggestion;
import com.dalvifen.dictboxar.R;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ServiceFloating extends Service implements View.OnKeyListener, AdapterView.OnItemClickListener, MeaningDialog.DialogTouchListener, TextToSpeech.OnInitListener{
   /**
    * Lower size limits for the dialog in pixels; clampDialogSize and the resize handle both raise
    * any smaller width or height to these values.
    */
   private static final int defaultWidth = (int) AppUtils.dpToPx(280.0f);
    private static final int defaultHeight = (int) AppUtils.dpToPx(200.0f);
    
    
    private WindowManager windowManager;
    private LinearLayout bubbleLayout;
    private ImageView bubbleIcon;
    
    /**
     * Layout of the bubble window. The drag listener mutates this same object and windowParams
     * points to it, so the saved location and the dialog placement both read where the bubble was
     * dragged.
     */
    WindowManager.LayoutParams bubbleParams;
    private LinearLayout overlayLayout;
    private WindowManager.LayoutParams overlayParams;
    private ImageView closeIcon;
  

    
    /**
     * The bubble's most recent show animation. The drag listener only records a drag once it is
     * null or has ended, so a bubble that is still animating in is treated as tapped.
     */
    Animation showAnimation;
    TextToSpeech tts;
    
    /**
     * True from the dialog's dismissal until the next showQuickSearch; searchWordAsync and the
     * non-inline popup menu do nothing while it is set.
     */
    boolean isDismissing;
    
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate() {
        super.onCreate();

        // Only on Android O and later is a notification posted and startForeground called with it;
        // if either throws, the error is logged and the rest of setup still runs.
        if(Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O) {

            String NOTIFICATION_CHANNEL_ID = createNotificationChannel();

            try {
                // The same id, 1000, is used for notify and for startForeground, so both calls
                // refer to one notification.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
                // setPriority(-2) is the minimum notification priority, so the service
                // notification stays as unobtrusive as the system allows.
                Notification notification = notificationBuilder.setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("Dict Box")
                        .setContentText("Start Live Translation Service")
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setPriority(-2)
                        .build();
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(1000, notificationBuilder.build());
               startForeground(1000, notification);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        // currentWord starts empty, not null, because performLookup and refreshBookmarkIcon read
        // its length without a null check.
        currentWord = "";
        // A SoundPool with one stream; SoundLoadTask loads each pronunciation into it, and
        // onDestroy releases it.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // screenWidth and screenHeight must be filled before the default bubble and close-target
        // positions below are computed from them.
        updateScreenSize();

        // bubble icon
        bubbleIcon = new ImageView(this);
        bubbleLayout = new LinearLayout(this);
        bubbleLayout.addView(bubbleIcon);

        // With animateOnShow true, showFloatingBubble plays the show animation each time the
        // bubble is added, and the dismiss listener does not re-add the bubble itself.
        setAnimateOnShow(true);

        bubbleIcon.setImageResource(R.drawable.ic_action_floating); 

        closeIcon = new ImageView(this);
        closeIcon.setImageResource(R.drawable.ic_icon_close_window); 

        // close icon
        overlayLayout = new LinearLayout(this);
        // The close target is a full-width semi-dark strip holding the close icon with 10 dp
        // margins on every side.
        overlayLayout.setBackgroundColor(getResources().getColor(R.color.black_overlay));
        
        LinearLayout.LayoutParams params2;
        params2=new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        
        int margin = (int)AppUtils.dpToPx(10.0f);
        params2.setMargins(margin, margin, margin, margin);  
        overlayLayout.addView(closeIcon, params2);

        // TYPE_PHONE is the overlay window type before Android O; on O and later the params are
        // rebuilt with TYPE_APPLICATION_OVERLAY. FLAG_NOT_FOCUSABLE leaves key input with whatever
        // app is underneath.
        bubbleParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            bubbleParams = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT);
        } 
        // Top-left gravity makes x and y offsets from the screen's top-left corner, which the drag
        // arithmetic and isBubbleOverlapping both assume.
        bubbleParams.gravity = Gravity.TOP | Gravity.LEFT;
        try {
            // By default the bubble hugs the right edge: with a 1080-pixel-wide screen and a
            // 96-pixel icon, x = 1080 - 96 = 984. bubbleWidth doubles as the side of the square
            // used in the overlap test; if reading the drawable throws, x falls back to 0 and the
            // width to 100.
            if(bubbleIcon.getDrawable().getIntrinsicWidth()>0) {
                bubbleWidth = bubbleIcon.getDrawable().getIntrinsicWidth();
                bubbleParams.x = screenWidth - bubbleIcon.getDrawable().getIntrinsicWidth();
            }
        } catch(Exception e) {
            bubbleParams.x = 0;
            bubbleWidth = 100;
        }
        // The default y is 500 pixels above the bottom, e.g. 1920 - 500 = 1420 on a
        // 1920-pixel-tall screen.
        bubbleParams.y = screenHeight-500;
        
        // A location saved by saveWindowSettings overrides the defaults. getJSONObject and getInt
        // throw when a key is missing, and the empty catch then keeps whatever has been set so
        // far.
        try {
            JSONObject settings = DictBoxApp.getSettingsJson().getJSONObject("QUICK_SEARCH_SETTING");
            if (settings != null) {
                bubbleParams.x = settings.getInt("location_x");
                bubbleParams.y = settings.getInt("location_y");
            }
        }
        catch(Exception e) {

        }
        // windowParams and bubbleParams are the same object from here on, so a change through
        // either name moves the bubble.
        windowParams = bubbleParams;

        // The close target spans the full width and wraps its height; it gets the same window-type
        // switch for Android O as the bubble.
        overlayParams = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            overlayParams = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT);
        } 
        overlayParams.gravity = Gravity.TOP | Gravity.LEFT;

       
          // The close target sits near the bottom edge: y = screenHeight - 50 - icon width, e.g.
          // 1920 - 50 - 120 = 1750. overlayWidth, the icon's intrinsic width, is the side of the
          // close square in isBubbleOverlapping; if the drawable throws, y becomes screenHeight -
          // 200 and the width 100.
          try {
            if(closeIcon.getDrawable().getIntrinsicWidth()>0) {

                overlayWidth = closeIcon.getDrawable().getIntrinsicWidth();
                overlayParams.x = 0;
                overlayParams.y = screenHeight - 50 - closeIcon.getDrawable().getIntrinsicWidth();
            }
        } catch(Exception e) {
            overlayParams.x = 0;
            overlayWidth = 100;
            overlayParams.y = screenHeight-200;
        }
          

        // drag drop movement
        try {
            // Dragging stores the window position and the raw touch point on ACTION_DOWN, then on
            // each move sets the position to the start plus the finger's displacement. onTouch
            // returns false so the click listener below still receives the gesture.
            bubbleLayout.setOnTouchListener(new View.OnTouchListener() {

                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;
                private WindowManager.LayoutParams params = bubbleParams;

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // lastTouchTime feeds the 500 ms tap test in the click listener.
                            // savedX and savedY keep the pre-drag position so
                            // updateOverlayPosition can restore it when the bubble is dropped on
                            // the close target.
                            lastTouchTime = System.currentTimeMillis();
                            initialX = params.x;
                            initialY = params.y;
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            hasDragged = false;
                            isAnimating = false;
                            if(windowParams!=null) {
                                savedX = windowParams.x;
                                savedY = windowParams.y;
                            }
                           
                            break;
                        case MotionEvent.ACTION_UP:
                              float x = event.getRawX();
                            float y = event.getRawY();
                            float dx = initialTouchX-x;
                            float dy = initialTouchY-y;
                            // The drag distance is the straight line from press to release: dx =
                            // 30 and dy = 40 pixels give d = 50 pixels, which AppUtils.pxToDp
                            // converts before the 10 dp threshold is checked.
                            float d = (float)Math.sqrt(dx*dx + dy*dy);
                            if(AppUtils.pxToDp(d)>=10) {
                                    if(showAnimation==null || showAnimation.hasEnded()) {
                                       hasDragged = true;
                                    }
                            }

                            // On release, updateOverlayPosition decides whether the bubble landed
                            // on the close target, and stopBubbleAnimation clears the close icon's
                            // zoom.
                            updateOverlayPosition();
                            stopBubbleAnimation();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Example: starting at x = 900, a finger moving from raw x 1000 to 700
                            // puts the bubble at 900 + (700 - 1000) = 600.
                            params.x = initialX
                                    + (int) (event.getRawX() - initialTouchX);
                            params.y = initialY
                                    + (int) (event.getRawY() - initialTouchY);
                            
                            windowParams = params;
                            try {
                                windowManager.updateViewLayout(bubbleLayout, params);
                                // Every move shows the close target and zooms its icon when the
                                // bubble is over it; playZoomInAnimation starts that zoom at most
                                // once per drag.
                                setOverlayVisible(true);
                                playZoomInAnimation();
                            } catch(Exception e) {
                                e.printStackTrace();
                            }   
                            break;
                    }
                    
                    return false;
                }
            });
        } catch(Exception ex) {

        }
        // A click opens the dialog only when the gesture was not a drag and ended within 500 ms of
        // the press, so a long hold without movement does nothing.
        bubbleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                long time = System.currentTimeMillis();
                if(hasDragged==false
                        && Math.abs(time - lastTouchTime) < 500) {
                    showQuickSearch(null);
                }
            }
        });

        
        // hideHandler schedules hideOverlayTask, which removes the bubble six seconds after it
        // appears.
        hideHandler = new Handler();
       
        registerClipboardListener();
        initTextToSpeech();
        // floatingModeActive tells the rest of the app that this service is running; onDestroy and
        // the exit menu entry set it back to false.
        DictBoxApp.getInstance().floatingModeActive = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Position and size are saved before the views are removed. hideOverlayLayout and
        // removeOverlayLayout only post their work to a Handler, so the removal happens on a later
        // loop pass.
        saveWindowSettings(true);
        hideOverlayLayout();
        removeOverlayLayout();
        unregisterClipboardListener();
        try {
            // unregisterClipboardListener gets the listener through getClipListener, so it has to
            // run before clipListener is cleared; otherwise a fresh listener would be created and
            // the registered one left attached.
            clipListener = null;
        } catch (Exception e) {
        }
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
        if (soundPool != null) {
            soundPool.release();
        }
        DictBoxApp.getInstance().floatingModeActive = false;
    }

    protected boolean nightMode = false;

    public boolean isNightMode() {
        return nightMode;
    }

    /**
     * Reads the night bits of the current configuration into nightMode; UI_MODE_NIGHT_UNDEFINED
     * matches neither case and leaves the previous value. getMeaningPageUrl chooses the page
     * variant from this flag.
     */
    public void updateDarkMode() {
        try {
            int uiMode = getApplicationContext().getResources().getConfiguration().uiMode;

            switch (uiMode & Configuration.UI_MODE_NIGHT_MASK) {

                case Configuration.UI_MODE_NIGHT_NO:
                    // Night mode is not active, we're using the light theme
                    nightMode = false;
                    break;

                case Configuration.UI_MODE_NIGHT_YES:
                    // Night mode is active, we're using dark theme
                    nightMode = true;
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes runs of Unicode punctuation at both ends and then trims whitespace: "\"hello!\""
     * becomes hello, while inner punctuation, as in don't, stays. Null and empty strings are
     * returned unchanged.
     */
    private String trimPunctuation(String s) {
        if (s == null || s.equals(""))
            return s;
        return s.replaceAll("^\\p{P}+|\\p{P}+$", "").trim();
    }

    /**
     * Posted six seconds after the bubble appears; it skips the removal when the bubble is already
     * detached.
     */
    Runnable hideOverlayTask = new Runnable() {
        @Override
        public void run() {
            if(!isOverlayHidden)
                hideOverlayLayout();
        }
    };

    /**
     * No bubble is shown while the dialog is open. The close target is attached but invisible here
     * so that a drag only has to toggle its visibility.
     */
    private void showFloatingBubble() {

        if(searchDialog!=null && searchDialog.isShowing())
            return;

        showOverlayLayout();
        setOverlayVisible(false);
        
        // addView is posted so it runs after the pending removals that showOverlayLayout and
        // hideOverlayLayout also post. If addView throws, the bubble only replays its show
        // animation and isOverlayHidden keeps its old value.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    windowManager.addView(bubbleLayout, windowParams);
                    if(animateOnShow) {
                        showAnimation = AnimationUtils.loadAnimation(getApplication(), R.anim.floating_show);
                        bubbleIcon.startAnimation(showAnimation);
                    }
                    isOverlayHidden = false;

                } catch (Exception e) {
                    if(bubbleIcon!=null) {
                        showAnimation = AnimationUtils.loadAnimation(getApplication(), R.anim.floating_show);
                        bubbleIcon.startAnimation(showAnimation);
                    }
                }
            }
        });

        // hide the bubble again after a while
        try {
            // Removing the pending task before posting it again restarts the timer, so repeated
            // copies keep the bubble visible until six seconds after the last one.
            if (hideHandler != null) {
                hideHandler.removeCallbacks(hideOverlayTask);
                hideHandler.postDelayed(hideOverlayTask, 6000);
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Removes the close target first so that a later addView does not meet a view that is still
     * attached; the exception thrown when it was not attached is swallowed.
     */
    private void showOverlayLayout() {
        try {
            windowManager.removeView(overlayLayout);
        } catch (Exception e) {

        }
         new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    windowManager.addView(overlayLayout, overlayParams);

                } catch (Exception e) {
                    
                }
            }
        });
    }

    /**
     * Removes the bubble, then the close target only when it is visible. If removing the bubble
     * throws, the close-target step and the isOverlayHidden update are skipped as well.
     */
    public void hideOverlayLayout() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    windowManager.removeView(bubbleLayout);
                    if(overlayLayout!=null) {
                        if(overlayLayout.getVisibility()==View.VISIBLE) {
                            windowManager.removeView(overlayLayout);
                        }
                    }
                    isOverlayHidden = true;
                } catch (Exception e) {

                }
            }
        });
    }

     /**
      * Detaches the close target no matter whether it is visible; a failure because it was not
      * attached is ignored.
      */
     public void removeOverlayLayout() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    windowManager.removeView(overlayLayout);
                } catch (Exception e) {

                }
            }
        });
    }
    boolean isSearchPending = false;
    private Boolean cachedFlag = true;
    int speechCount = 0;



    /**
     * Read by onItemClick to choose between dismissing the search dialog and dismissing
     * popupWindow for the menu actions.
     */
    boolean closeOnDismiss = true;

    boolean hasDragged = false;
    /**
     * Points at bubbleParams; the drag listener, onDialogTouch, showQuickSearch and
     * saveWindowSettings all read or change the location through it.
     */
    private WindowManager.LayoutParams windowParams;
    private int savedX;
    private int savedY;
    int screenWidth;
    int screenHeight;
    int overlayWidth;
    int bubbleWidth;

    /**
     * Static, so it is shared across service instances; getClipListener creates it lazily and
     * onDestroy clears it after unregistering.
     */
    private static ClipboardManager.OnPrimaryClipChangedListener clipListener = null;
    long lastTouchTime;
    
    /**
     * Reads the default display size in pixels. It runs again each time the dialog opens, so the
     * clamp and placement use the current screen size.
     */
    private void updateScreenSize() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
    }
    /**
     * lastJsEvent stamps the last word-link event for the one-second debounce in
     * onWordLinkClicked; when lastPageTime is set, a delayed word-link lookup within one second of
     * it is dropped.
     */
    Date lastPageTime;
    Date lastJsEvent;
     /**
      * Zooms the close icon once per drag when the bubble is over it. isAnimating blocks repeats
      * until the next ACTION_DOWN resets it, and fillAfter keeps the icon enlarged until
      * stopBubbleAnimation clears it.
      */
     private void playZoomInAnimation() {

        if(isAnimating==false) {

            if(isBubbleOverlapping()) {
                isAnimating = true;
                zoomAnimation = AnimationUtils.loadAnimation(getApplication(), R.anim.anim_zoom_in);
                zoomAnimation.setFillAfter(true);
                closeIcon.startAnimation(zoomAnimation);
            }
        }
    }
    boolean isAnimating;

    private void stopBubbleAnimation() {

        if(closeIcon!=null && isAnimating==true) {
            closeIcon.clearAnimation();
        }
    }
   /**
    * True only after the meaning page itself has finished loading; performLookup injects content
    * directly when it is true, otherwise reloads the page and lets onPageFinished inject it.
    */
   boolean webViewReady;
    public class JsBridgeClient extends WebViewClient {

        /**
         * Debounces word links: a call within 1000 ms of the previous one is dropped but still
         * updates lastJsEvent. With calls at 0, 600 and 1500 ms, the second is dropped (600 <
         * 1000) and so is the third (900 ms after the second). Accepted links are looked up after
         * a 500 ms delay.
         */
        public void onWordLinkClicked(WebView webView, final String data) {

            Date now = new Date();
            long diff = 0;
            if (lastJsEvent != null) {

                diff = now.getTime() - lastJsEvent.getTime();

            }

            boolean overlay = false;
            if (lastJsEvent != null && Math.abs(diff) < 1000) {
                overlay = true;
            }
            lastJsEvent = new Date();
            if (overlay)
                return;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {

                    if (lastPageTime != null) {
                        Date now = new Date();
                        long diff = now.getTime() - lastPageTime.getTime();
                        Log.v("", "diff: " + diff);
                        if (Math.abs(diff) < 1000)
                            return;
                    }
                    List<String> params = new ArrayList();

                    try {
                        // The data is a URI-encoded JSON array whose second element is the word to
                        // look up.
                        String decodedData = Uri.decode(data);
                        JSONArray arr = new JSONArray(decodedData);
                        int i = 0;
                        for (i = 0; i < arr.length(); i++) {
                            String val = arr.optString(i);
                            if (val != null)
                                params.add(val);
                        }
                    } catch (Exception ex) {
                        Log.v("", "exc: " + ex.toString());
                    }
                    String searchTerm = params.get(1);
                    searchTerm = StringUtils.strip(searchTerm, ".,?'\";:!|/");
                    currentWord = searchTerm;
                    
                    if(searchInput!=null)
                        searchInput.setText(searchTerm);
                    // updateSuggestion is true here, so the linked word is also added to history.
                    performLookup(true, false, false, false);
                }
            }, 500);

        }

        /**
         * Looks up the dictionary by the name the page sent and passes sDict.C as the language.
         * When that value is null, fetchSoundAsync works out the language from the word and the
         * TTS flag is set; an unknown dictionary name plays nothing.
         */
        public void onDictSpeakerClicked(WebView webView, String dict) {
            String query = currentWord;

            StarDict sDict = DictionaryManager.getInstance().findDictByName(dict);
            if (sDict != null) {
                fetchSoundAsync(query, sDict.C, true, sDict.C == null);
            }
        }

        /**
         * Reads lang and sentences from a URI-encoded JSON object. optString gives an empty string
         * for a missing key, so the null check only stops the call when decoding or parsing
         * failed.
         */
        public void onTranslatorSpeakerClicked(WebView webView, String data) {

            String lang = null;
            String sentences = null;

            try {
                String decodedData = Uri.decode(data);
                JSONObject obj = new JSONObject(decodedData);
                lang = obj.optString("lang");
                sentences = obj.optString("sentences");
            } catch (Exception ex) {
                Log.v("", "exc: " + ex.toString());
            }
            if (lang == null || sentences == null)
                return;
            boolean playWhenFetched = true;
            fetchSoundAsync(sentences, lang, playWhenFetched, false);
        }

        /**
         * Same decoding as the translator speaker, but it pronounces currentWord in the language
         * the page sends.
         */
        public void onExSpeakerClicked(WebView webView, String data) {

            String lang = null;
            try {
                String decodedData = Uri.decode(data);
                JSONObject obj = new JSONObject(decodedData);
                lang = obj.optString("lang");
            } catch (Exception ex) {
                Log.v("", "exc: " + ex.toString());
            }
            if (lang == null)
                return;
            boolean playWhenFetched = true;
            fetchSoundAsync(currentWord, lang, playWhenFetched, false);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Only the meaning page counts as ready. Any other URL finishing in meaningWebView
            // clears webViewReady, so the next lookup reloads the page instead of injecting into
            // the wrong document.
            if(view == meaningWebView) {

                if(url.equals(getMeaningPageUrl())) {
                    webViewReady = true;
                     // Injects the HTML built by the last performLookup, which could not be
                     // injected earlier because the page was still loading.
                     loadMeaningIntoView(results, resultHtml, view, currentWord, false, 1);
                }
                else {
                    webViewReady = false;
                }
            }
            
        }   

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Removes the listed characters anywhere in the term, not only at the ends: "don't."
            // becomes dont.
            if (url.indexOf("bword://") >= 0) {
                String searchTerm = url.replace("bword://", "");
                searchTerm = Uri.decode(searchTerm);
                String[] badChars = new String[] {
                        ".", ",", "?", "'", "\"", ";", ":", "!", "|", "/"
                };
                int i = 0;
                for (i = 0; i < badChars.length; i++) {
                    searchTerm = searchTerm.replace(badChars[i], "");
                }
                currentWord = searchTerm;

                
                
                if(searchInput!=null)
                    searchInput.setText(currentWord);

                // Unlike onWordLinkClicked, this path passes updateSuggestion false, so the linked
                // word is not added to history.
                performLookup(false, false, false, false);
               
                return true;
            } else if (url.contains("dbevent://")) {
                String[] parts = url.replace("dbevent://", "").split("&");
                String evt = parts[0];
                String data = null;
                if (parts.length > 1) {
                    data = parts[1];
                }
                if (evt.equals("onDictSpeakerClicked")) {
                    onDictSpeakerClicked(meaningWebView, data);
                }
                if (evt.equals("webview_onWLinkClicked")) {
                    onWordLinkClicked(meaningWebView, data);
                }

                if (evt.equals("onMeaningLoaded")) {
                    scrollToTop(meaningWebView, data);
                }
                if (evt.equals("webview_onExSpeakerClicked")) {
                    onExSpeakerClicked(meaningWebView, data);
                }

                if (evt.equals("webview_onTranslatorSpeakerClicked")) {
                    onTranslatorSpeakerClicked(meaningWebView, data);
                }
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

    }

    /**
     * Moves the word up in the history list, records the meaning and saves at once. Any exception
     * is logged so that a history failure never blocks showing a result.
     */
    private void saveWordEntry(String word, String meaning, String sourceLang, String targetLang, boolean isCache,
            boolean isAndroidTTS) {
                try {
                    WordList history = WordListManager.getInstance().historyList;
                    history.refreshWord(word);
                    history.addOrUpdateWord(word, meaning, "", "", "", isCache, isAndroidTTS);
                    history.save(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
    }

    /**
     * Called from an online lookup's listener. It formats the id in gray above the HTML-escaped
     * translation, tagged with the target language and a speaker input, and injects it through
     * showOnlineDict into the panel named targetPanel. Null data does nothing; visible false calls
     * hideDictMeaning on that panel.
     */
    private void updateMeaningPanel(final AbstractDictionary dict, final String id, final boolean visible, final Object data, final String targetPanel) {
        
        OnlineTranslation tran = (OnlineTranslation)dict;
        String result = null;
        if(data!=null) {
            result = String.format("<span style='color:gray'>%s</span><br/><span lang='%s'>%s<input class='b-sspk'/></span>", id, tran.targetLang, StringEscapeUtils.escapeHtml4((String)data));
        }
        if(result!=null) {
            if(visible) {
                // escapeEcmaScript lets quotes and line breaks in the HTML survive inside the
                // single-quoted JavaScript string literal.
                String resultJs = StringEscapeUtils.escapeEcmaScript(result);
                String script = String.format("javascript:showOnlineDict('%s','%s','%s','meaning-%s');", targetPanel + "-def", resultJs, targetPanel, targetPanel);
                meaningWebView.loadUrl(script);

                // Only visible results are written to history, with the translation as the
                // meaning.
                saveWordEntry(tran.query, (String)data, tran.sourceLang, tran.targetLang, true, false);
            }
            else {
                String script = String.format("javascript:hideDictMeaning('%s');", targetPanel);
                meaningWebView.loadUrl(script);
            }
        }
    }
     /**
      * Keys are the queries whose HTML has already been built. performLookup clears it and then
      * adds the current word, so it holds at most that word; loadMeaningIntoView reads it to skip
      * empty HTML.
      */
     Map meaningCache;
        private Map getMeaningCache() {
            if(meaningCache==null) {
                meaningCache = new HashMap();
            }
            return meaningCache;
        }
    /**
     * The main lookup path for the dialog. It searches all dictionaries on the calling thread, may
     * prepend an online-translation entry, builds the HTML, shows it in the meaning WebView,
     * updates the bookmark icon and requests the pronunciation.
     */
    public void performLookup(boolean updateSuggestion, boolean updateText, boolean animated, boolean playSound) {

        if(moveIcon!=null)
                moveIcon.setVisibility(View.GONE);

        // An empty word leaves everything unchanged, apart from hiding moveIcon above.
        if (currentWord.length() <= 0) {
            return;
        }

        // updateText writes currentWord into the search box, which the suggestion-click path needs
        // because the box still holds the typed prefix.
        if(updateText==true)
            searchInput.setText(currentWord);
        if (updateSuggestion)
            WordListManager.getInstance().addToHistory(currentWord);

                    
         if(meaningWebView!=null && onlineWebView!=null) {
        meaningWebView.setVisibility(View.VISIBLE);
        onlineWebView.setVisibility(View.GONE);
        }
        showProgress();
        meaningWebView.scrollTo(0, 0);
             // Clearing before the new entry is added means a stale query never suppresses the
             // empty-result check in loadMeaningIntoView.
             getMeaningCache().clear();
           results = DictionaryManager.getInstance().searchMeanings(currentWord);
        
        try {   
            // May insert an online-translation entry at the front of results; an exception is
            // logged and the lookup continues with the dictionary results alone.
            ensureDictionaryList();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        resultHtml = buildMeaningHtml(results, currentWord);
            getMeaningCache().put(currentWord, "1");
         // When the page is loaded the content goes in now; otherwise the page is reloaded and
         // JsBridgeClient.onPageFinished injects resultHtml once it arrives.
         if(webViewReady) {
            loadMeaningIntoView(results, resultHtml, meaningWebView, currentWord, animated, 2);
        }
        else {
            meaningWebView.loadUrl(getMeaningPageUrl());
        }

        refreshBookmarkIcon();
       

        // Hides the suggestion list so it does not cover the meaning.
        wordListView.setVisibility(View.GONE);
        

        // Passing a null language makes fetchSoundAsync derive it from the word, and playSound
        // decides whether the sound plays right after it is fetched.
        fetchSoundAsync(currentWord, null, playSound, false);
    }

    // adds an online translation entry when only user-editable or en-en dictionaries matched
    private void ensureDictionaryList() {
        if(results==null || currentWord==null)
            return;

        boolean hasOnlineDict = false;
        // An entry sets the flag when its dictionary is not user-editable and its C and D fields
        // are not both "en"; a single such entry is enough to skip the online entry.
        for(DictEntry entry:results) {
            if (!entry.dictionary.isUserEditable() && (entry.dictionary.C.equals("en") && entry.dictionary.D.equals("en"))==false) {
                hasOnlineDict = true;
            }
        }
        if (!hasOnlineDict) {
            // Example with app language fr: if findBestDict picks fr for the word, the entry
            // translates fr to en; if it picks en, it translates en to fr; a null pick is treated
            // as fr.
            String toCode = DictBoxApp.getInstance().getLanguageCode();
            String sourceCode = "en";
            if (toCode != null && !toCode.equals("en")) {
                String bestSourceCode = DictionaryManager.getInstance().findBestDict(currentWord, Arrays.asList("en", toCode));
                if(bestSourceCode==null)
                    bestSourceCode = toCode;
                if (!bestSourceCode.equals("en")) {
                    sourceCode = toCode;
                    toCode = "en";
                } else {
                    sourceCode = "en";
                }
            } else {
                // With an English or null app language: when the word fits en, the target becomes
                // the first source language from getSourceLanguages, or en if there is none.
                // Otherwise the source is picked from the target languages plus en, and the target
                // is en.
                String bestSourceCode = DictionaryManager.getInstance().findBestDict(currentWord, Arrays.asList("en"));
                if(bestSourceCode!=null && bestSourceCode.equals("en")) {
                    List<String> sourceLangs = DictionaryManager.getInstance().getSourceLanguages(true);
                    if (sourceLangs != null && sourceLangs.size() > 0) {
                        toCode = sourceLangs.get(0);
                    } else {
                        toCode = "en";
                    }
                    sourceCode = "en";
                }
                else {
                    List<String> langs = DictionaryManager.getInstance().getTargetLanguages(true);
                    langs.add("en");
                    sourceCode = DictionaryManager.getInstance().findBestDict(currentWord, langs);
                    toCode = "en";
                    if(sourceCode==null)
                        sourceCode = "en";
                }
               
            }
            // Because toCode is non-null on every path above, this reduces to "source or target is
            // not en": only an en-to-en pair adds no entry.
            if ((toCode == null || sourceCode.equals("en"))==false || (!toCode.equals("en"))) {
                DictEntry entry = new DictEntry();
                entry.word = currentWord;
                entry.dictionary = new OnlineTranslation(this, sourceCode, toCode, true);
                entry.definition = ((OnlineTranslation)entry.dictionary).f(currentWord);
                // Inserted at index 0, so buildMeaningHtml renders the online entry above the
                // dictionary results.
                results.add(0, entry);
            }
        }
        
    }
    Handler hideHandler;
    /**
     * Starts one thread per call with a WordLookupTask. Threads may finish in any order;
     * ResultUpdateTask drops results whose word no longer matches the search box.
     */
    public void searchWordAsync(String word, boolean selected) {

        if(isDismissing)
            return;
        
        DictionaryManager.getInstance().clearMeaningCache();
        Thread thread = new Thread(new WordLookupTask(this, word));
            thread.setPriority(Thread.NORM_PRIORITY);
            thread.start();
    }

    /**
     * isStopping is set before stopSelf, and the system then runs onDestroy, which saves the
     * position and removes the overlays.
     */
    public void stopFloatingService() {
        isStopping = true;
        ServiceFloating.this.stopSelf();
    }

    boolean isStopping = false;
   
    /**
     * Dialog size in pixels as floats; saved under QUICK_SEARCH_SETTING and restored when the
     * dialog opens.
     */
    private float dialogWidth;
    private float dialogHeight;

    private void showProgress() {
        if(progressBar!=null)
            progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        if(progressBar!=null)
            progressBar.setVisibility(View.GONE);
    }

    /**
     * Relies on searchInput, which exists only after showQuickSearch has built the dialog.
     */
    public void hideKeyboard() {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

      /**
       * Adds or removes currentWord from the bookmark list, saves at once and refreshes the star
       * icon to match.
       */
      private void toggleBookmark() {
            if (WordListManager.getInstance().bookmarkList.containsWord(currentWord)) {
                WordListManager.getInstance().bookmarkList.removeWord(currentWord);
                WordListManager.getInstance().bookmarkList.save(true);
                refreshBookmarkIcon();

            } else {
                WordListManager.getInstance().bookmarkList.incrementWord(currentWord);
                WordListManager.getInstance().bookmarkList.save(true);
                refreshBookmarkIcon();
            }
        }

    /**
     * An empty word leaves the icon as it was.
     */
    private void refreshBookmarkIcon() {
        if (currentWord.length() > 0) {
            if (WordListManager.getInstance().bookmarkList.containsWord(currentWord)) {
                bookmarkButton.setImageResource(R.drawable.ic_action_star_10);
            } else {
                bookmarkButton.setImageResource(R.drawable.ic_action_star_0_dark);
            }
        }
    }

    /**
     * The disable setting defaults to true, so when the key is missing auto-pronounce is off.
     */
    private boolean isAutoPronounceOn() {
        return !DictBoxApp.getSettingsJson().optBoolean(AppConstants.PREF_DISABLED_AUTO_PRONOUNCE, true);
    }

    /**
     * When true, a clipboard change opens the dialog directly instead of showing the bubble first;
     * the default is false.
     */
    private boolean readAutoShowOnCopySetting() {
        JSONObject prefs = DictBoxApp.getSettingsJson();
        return prefs.optBoolean(AppConstants.PREF_SHOW_LIVE_TRANSLATION_ONE_STEP, false);
    }

    /**
     * Master switch for clipboard watching; when it is off or missing, a copy only replays the
     * bubble's animation.
     */
    private boolean readClipboardWatchSetting() {
        JSONObject prefs = DictBoxApp.getSettingsJson();
        return prefs.optBoolean(AppConstants.PREF_LIVE_TRANSLATION_ENABLED, false);
    }

    /**
     * Failures to get the clipboard service or add the listener are ignored, leaving the service
     * running without clipboard watching.
     */
    private void registerClipboardListener() {
        try {
            ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
            clipboard.addPrimaryClipChangedListener(getClipListener());
        } catch (Exception ex) {

        }
    }

    private void unregisterClipboardListener() {
        try {
            ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
            clipboard.removePrimaryClipChangedListener(getClipListener());
        } catch (Exception ex) {

        }
    }

    /**
     * Lazily creates the single static listener, so register and unregister are passed the same
     * object.
     */
    ClipboardManager.OnPrimaryClipChangedListener getClipListener() {
        if (clipListener == null) {
            clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {
                    try {
                        ClipboardManager clipboard = (ClipboardManager) ServiceFloating.this.getSystemService(CLIPBOARD_SERVICE);
                        if (clipboard.getPrimaryClip() != null) {
                            // Only the first clip item is read. A clip without text makes
                            // getText() return null, and the exception that follows is swallowed
                            // by the outer catch, ignoring the change.
                            ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                            String text = trimPunctuation(item.getText().toString().trim());
                            if (text != null) {
                                String s = normalizeSpaces(text);
                                // Text between 1 and 499 characters after trimming is acted on;
                                // anything longer is ignored.
                                if (s.length() < 500 && s.length() > 0) {
                                    // The in-memory LAST_CLIPBOARD setting is cleared before the
                                    // dialog or bubble is shown; a failure to write it is only
                                    // logged.
                                    if (readClipboardWatchSetting() && !StringUtils.isBlank(s)) {
                                        try {
                                            DictBoxApp.getSettingsJson().put("LAST_CLIPBOARD", "");
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        if (readAutoShowOnCopySetting()) {
                                            showQuickSearch(null);
                                        } else {
                                            showFloatingBubble();
                                        }
                                    } else if (!StringUtils.isBlank(s) && bubbleIcon != null) {
                                        showAnimation = AnimationUtils.loadAnimation(getApplication(), R.anim.floating_show);
                                        bubbleIcon.startAnimation(showAnimation);
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {

                    }
                }
            };
        }
        return clipListener;
    }

    private String normalizeSpaces(String s) {
        s = s.replace('\u00A0', ' ');
        s = s.trim();
        return s;
    }

    /**
     * Converts the view's drawing rectangle to screen coordinates and tests a raw screen point
     * against it. tmpRect and tmpLocation are reused across calls, so this runs only on the main
     * thread.
     */
    private boolean isPointInView(View view, int x, int y) {
        view.getDrawingRect(tmpRect);
        view.getLocationOnScreen(tmpLocation);

        tmpRect.offset(tmpLocation[0], tmpLocation[1]);
        return tmpRect.contains(x, y);
    }

    // true when the bubble is dropped onto the close target
    private boolean isBubbleOverlapping() {
        if(windowParams==null || overlayParams == null)
            return false;

        // The bubble is treated as a square of side bubbleWidth at its window position; the close
        // square is centred horizontally, so with a 1080-pixel screen and a 120-pixel icon it
        // spans x 480 to 600 from overlayParams.y downward.
        Rect currentRect = new Rect(windowParams.x, windowParams.y, windowParams.x + bubbleWidth, windowParams.y+bubbleWidth);
        Rect overlayRect = new Rect(screenWidth/2-overlayWidth/2, overlayParams.y, screenWidth/2-overlayWidth/2 + overlayWidth, overlayParams.y+overlayWidth);

        if(currentRect.intersect(overlayRect)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tracks whether the bubble window is detached; hideOverlayTask reads it to avoid a second
     * removal.
     */
    boolean isOverlayHidden = true;
    /**
     * Changes only the close target's visibility; its window stays attached either way.
     */
    private void setOverlayVisible(boolean visible) {
        if(overlayLayout!=null) {
            if(visible) {
                overlayLayout.setVisibility(View.VISIBLE);
            }
            else {
                overlayLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on release: a drop onto the close target hides the bubble and restores the pre-drag
     * position, so the next show does not land on the target. Any other drop hides the target and
     * saves the new position; when the target was not visible, as on a plain tap, nothing happens.
     */
    private void updateOverlayPosition() {
        if(overlayLayout.getVisibility()==View.VISIBLE) {
            if(isBubbleOverlapping()) {
                hideOverlayLayout();
                if(windowParams!=null) {
                    windowParams.x = savedX;
                    windowParams.y = savedY;
                }
            }
            else {
                setOverlayVisible(false);
                saveWindowSettings(true);
            }
        }
    }

   
    /**
     * Scrolls the WebView back to the top; the id the page sends is not used.
     */
    public void scrollToTop(WebView webView, String id) {
       webView.scrollTo(0, 0);
    }

    /**
     * onPageFinished compares finished URLs against this value, so the night flag has to be the
     * same when the page loads and when it finishes for the page to count as ready.
     */
    public String getMeaningPageUrl() {
        if(isNightMode())
            return "file:///android_asset/js/meaning_flashcard_night.html";
        else {
            return "file:///android_asset/js/meaning_flashcard.html";
        }
    }
    /**
     * results is shared with buildMeaningHtml, which locks on it while building; resultHtml holds
     * the last built HTML until the page can take it.
     */
    String resultHtml;
    List<DictEntry> results;

    /**
     * The dialog window's attributes; onDialogTouch moves the dialog by changing x and y here and
     * writing them back.
     */
    WindowManager.LayoutParams dialogParams;

    boolean isMoving;
    private ImageView resizeIcon;
    RelativeLayout headerView;
    FrameLayout contentView;


    private float downRawX;
    private float downRawY;
     
    
    /**
     * Gap in dp kept between the dialog and the screen edges; edgeMargin is that gap in pixels,
     * used as the upper size limit.
     */
    private final static int DIALOG_EDGE_DISTANCE = 50;
    float edgeMargin = AppUtils.dpToPx(DIALOG_EDGE_DISTANCE);
    WebView meaningWebView;
    EditText searchInput;
    ListView wordListView;
    boolean isResizing;

    private ImageView moveIcon;
    WebView onlineWebView;

    ImageView menuButton;
    ImageButton clearButton;
    ImageButton bookmarkButton;
    ListPopupWindow menuPopup;
    ListView menuListView;
    String currentWord;

    /**
     * The word committed by Enter or a suggestion click. The text watcher resets it to "" when the
     * typed text differs, which lets ResultUpdateTask show the list again.
     */
    String lastQuery = "";
    Rect tmpRect = new Rect();
    int[] tmpLocation = new int[2];

    

    /**
     * Upper limits are applied before lower ones, so the minimum wins on a narrow screen: with
     * defaultWidth 840, screenWidth 800 and edgeMargin 150, the width is first cut to 650 and then
     * raised to 840.
     */
    void clampDialogSize() {
        if(dialogWidth>screenWidth-edgeMargin) {
            dialogWidth = screenWidth-edgeMargin;
        }
        if(dialogHeight>screenHeight-edgeMargin) {
            dialogHeight = screenHeight-edgeMargin;
        }
        if(dialogWidth<=defaultWidth) {
            dialogWidth=defaultWidth;
        }
        if(dialogHeight<=defaultHeight) {
            dialogHeight=defaultHeight;
        }
    }

     FrameLayout menuAnchor;
    /**
     * Replaces the whole QUICK_SEARCH_SETTING object with the current size and, when windowParams
     * exists, the bubble location. saveToFile also writes the settings to disk; any exception is
     * ignored.
     */
    private void saveWindowSettings(boolean saveToFile) {
        JSONObject quickSearchSettings;
        try {
             quickSearchSettings = new JSONObject();
             quickSearchSettings.put("width", dialogWidth);
             quickSearchSettings.put("height", dialogHeight);

            if(windowParams!=null) {
                quickSearchSettings.put("location_x", windowParams.x);
                quickSearchSettings.put("location_y", windowParams.y);
            }

            DictBoxApp.getSettingsJson().put("QUICK_SEARCH_SETTING", quickSearchSettings);

            if(saveToFile) {
                DictBoxApp.saveSettings();
            }
               
                
        }catch(Exception ex) {
            
        }
        
        
        
    }

    private void setAnimateOnShow(boolean animeOnShow) {
        animateOnShow = animeOnShow;
    }
    boolean animateOnShow;

    /**
     * Looks up the clipboard text only when the PREF_DISABLED_CLIPBOARD_LOOKUP key exists and is
     * false, so a missing key means no paste. The text must be under 500 characters and accepted
     * by AppUtils.isNewClipboardText; after the lookup it is passed to AppUtils.saveClipboardText.
     * Returns true only when a lookup ran, so the caller can hide the keyboard.
     */
    boolean pasteFromClipboard() {
        try {
            boolean val = DictBoxApp.getSettingsJson().optBoolean(AppConstants.PREF_DISABLED_CLIPBOARD_LOOKUP);
            if(DictBoxApp.getSettingsJson().has(AppConstants.PREF_DISABLED_CLIPBOARD_LOOKUP)==true && val==false) {
                ClipboardManager cManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if(cManager.getPrimaryClip()!=null) {
                    ClipData cData = cManager.getPrimaryClip();
                    String paste_data = cData.getItemAt(0).getText().toString();
                    paste_data = paste_data.trim();
                    paste_data = trimPunctuation(paste_data);
                    if (paste_data != null) {
                        Log.d("text", "paste_data length:" + paste_data.length());
                        String s = normalizeSpaces(paste_data);
                        if(s.length()<500 && AppUtils.isNewClipboardText(s)) {
                            currentWord = s;
                            searchInput.setText(s);
                            searchInput.setSelection(currentWord.length());
                            boolean playSound = isAutoPronounceOn();
                            performLookup(true, false, false, playSound);
                            AppUtils.saveClipboardText(s);
                            return true;
                        }
                       
                    }

                }
            }
        
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * Timeouts are in milliseconds. The request sends a fixed mobile-browser User-Agent and an
     * English Accept-Language, and FileUtils writes the response body to the file. Any I/O error
     * propagates to the caller, which deletes the partial file.
     */
    public static void downloadFile(URL url, File file, int connectTimeout, int readTimeout) throws IOException {
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.addRequestProperty("User-Agent",
                "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.6099.144 Mobile Safari/537.36");
        connection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
        connection.setReadTimeout(readTimeout);
        FileUtils.copyInputStreamToFile(connection.getInputStream(), file);
    }

    private String createNotificationChannel() {

        String channelId = "db_service_floating";
        String channelName = "DB Service Floating";
        // The channel is built with high importance and then lowered to IMPORTANCE_NONE before it
        // is registered, so it is registered with importance none.
        NotificationChannel chan = new NotificationChannel(channelId, channelName, 
                NotificationManager.IMPORTANCE_HIGH);
        chan.setLightColor(Color.BLUE);
        chan.setImportance(NotificationManager.IMPORTANCE_NONE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        service.createNotificationChannel(chan);
        return channelId;
    }

    /**
     * Opens the floating dictionary dialog. It detaches the bubble and close target, then builds a
     * MeaningDialog overlay from the saved size and the bubble position, wires the WebViews,
     * search box, lists and buttons, and finally fills it from the clipboard, from optQuery or
     * from an empty focused search box.
     */
    private void showQuickSearch(String optQuery) {

        try {
            // Removing the bubble also cancels its auto-hide timer; if the bubble was not
            // attached, the exception skips both steps.
            windowManager.removeView(bubbleLayout);
            isOverlayHidden = true;
            hideHandler.removeCallbacks(hideOverlayTask);
        } catch (Exception e) {

        }
         try {
            windowManager.removeView(overlayLayout);
        } catch (Exception e) {

        }
        // Only one dialog exists at a time; a second call while it shows only hides the bubble.
        if(searchDialog!=null && searchDialog.isShowing())
            return;
        updateScreenSize();
        
        // Touches on the dialog are forwarded to onDialogTouch, which drags it by its header.
        searchDialog = new MeaningDialog(getApplicationContext(), com.dalvifen.dictboxar.R.style.NewDialog);
        searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        searchDialog.setCanceledOnTouchOutside(true);
        searchDialog.setDialogTouchListener(this);

        searchDialog.setContentView(R.layout.quick_search_window);
        
        
        // A service has no activity window, so the dialog must use the overlay window type, which
        // changes name at Android O just as for the bubble.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
          searchDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
          else {
           searchDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
          }
          searchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));

        JSONObject quickSearchSettings;
        // Restores the saved size; if the key is missing the fields keep their previous values,
        // which are 0 on the first open.
        try {
             quickSearchSettings = DictBoxApp.getSettingsJson().getJSONObject("QUICK_SEARCH_SETTING");
            if (quickSearchSettings != null) {
                dialogWidth = quickSearchSettings.getInt("width");
                dialogHeight = quickSearchSettings.getInt("height");
            }
        } catch(Exception ex) {
            
        }
        
                // A width of 0 means no size is known yet, and both branches give 280 by 250 dp.
                if(dialogWidth==0) {
                dialogWidth = AppUtils.dpToPx(280.0f);
                dialogHeight = AppUtils.dpToPx(250.0f);
                if (AppUtils.screenType == 0) {
                    dialogWidth = AppUtils.dpToPx(280.0f);
                    dialogHeight = AppUtils.dpToPx(250.0f);
                }
            }
            clampDialogSize();
            searchDialog.getWindow().setLayout((int)dialogWidth, (int)dialogHeight);

             dialogParams = searchDialog.getWindow().getAttributes();
         dialogParams.gravity = Gravity.TOP | Gravity.LEFT;

         // keep the dialog inside the screen
         WindowManager.LayoutParams params = windowParams;
         // The dialog opens at the bubble's position but is pushed back inside the screen: with
         // the bubble at x 900, a dialog width of 840 and a 1080-pixel screen, 900 + 840 >= 1080,
         // so x becomes 1080 - 840 = 240. The same rule applies to y.
         if(params.x + dialogWidth < screenWidth) {
            dialogParams.x = params.x;
         }
         else {
            dialogParams.x = (int) (screenWidth - dialogWidth);
         }

          if(params.y + dialogHeight< screenHeight) {
            dialogParams.y = params.y;
         }
         else {
            dialogParams.y = (int) (screenHeight - dialogHeight);
         }

         // The per-dictionary HTML template is read each time the dialog opens; buildMeaningHtml
         // fills it once for each entry.
         meaningTemplate = AppUtils.readAsset("js/meaning_template.html");
        progressBar = (SmoothProgressBar) searchDialog.findViewById(R.id.loadingIndicator);

       
         onlineWebView = (WebView) searchDialog.findViewById(R.id.onlineWebView);

        
          // The online WebView starts hidden and hides the progress bar when any page in it
          // finishes.
          onlineWebView.setWebChromeClient(new WebChromeClient());
          onlineWebView.setWebViewClient(new WebViewClient(){
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            hideProgress();
                        }
                    
                });
        onlineWebView.getSettings().setJavaScriptEnabled(true);
        onlineWebView.setVisibility(View.GONE);
        // Must run before the meaning page URL is chosen so the night or day page variant matches
        // the current theme.
        updateDarkMode();

            

         meaningWebView = (WebView) searchDialog.findViewById(R.id.webViewMeanings);

        meaningWebView.setWebChromeClient(new WebChromeClient() {
           
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        // enable file access
        meaningWebView.getSettings().setAllowFileAccess(true);

        // JsBridgeClient handles word links and dbevent messages and sets webViewReady when the
        // meaning page has loaded.
        meaningWebView.setWebViewClient(new JsBridgeClient());
        meaningWebView.getSettings().setJavaScriptEnabled(true);
      
        meaningWebView.loadUrl(getMeaningPageUrl());
       
        // Returning true consumes the long click below Android M, which blocks the selection menu
        // there; on M and later the WebView's default long-click handling runs.
        meaningWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
            }
        });

        
        contentView = (FrameLayout) searchDialog.findViewById(R.id.contentView);
        headerView = (RelativeLayout) searchDialog.findViewById(R.id.headerView);
        moveIcon = (ImageView) searchDialog.findViewById(R.id.imgMove);

        
        resizeIcon = (ImageView) searchDialog.findViewById(R.id.imgResize);
         DrawableCompat.setTint(resizeIcon.getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.daynight_popup_window));
        isResizing = false;
        isMoving = false;
        // drag the corner icon to resize the dialog
        try {
            // Resizes the dialog by dragging the corner icon: the new size is the start size plus
            // the finger's displacement, clamped the same way as clampDialogSize. For example, a
            // width of 900 grows to 1020 after a 120-pixel drag right, if that stays within
            // screenWidth - edgeMargin. It returns true so the touch does not reach the dialog
            // drag.
            resizeIcon.setOnTouchListener(new View.OnTouchListener() {
                private float pressX;
                private float pressY;
                private float startWidth;
                private float startHeight;

                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    int evaction = event.getAction();
                    switch (evaction) {
                        case MotionEvent.ACTION_DOWN: {
                            pressX = 0;
                            pressY = 0;
                            startWidth = dialogWidth;
                            startHeight = dialogHeight;
                            isResizing = true;

                            break;
                        }
                        case MotionEvent.ACTION_MOVE:
                            isResizing = true;
                            // Moves with the finger past the screen edge are ignored, leaving the
                            // last valid size.
                            if (event.getRawX() > screenWidth)
                                return true;
                            if (event.getRawY() > screenHeight)
                                return true;

                            // The start point is recorded on the first move rather than on
                            // ACTION_DOWN, because ACTION_DOWN resets pressX to 0, which marks it
                            // as unset.
                            if (pressX == 0) {
                                pressX = event.getRawX();
                                pressY = event.getRawY();
                            }

                            if (startWidth == 0) {
                                startWidth = dialogWidth;
                                startHeight = dialogHeight;
                            }

                            float width = event.getRawX() - pressX;
                            float height = event.getRawY() - pressY;

                            dialogWidth = startWidth + width;
                            dialogHeight = startHeight + height;

                            if(dialogWidth<=defaultWidth) {
                                dialogWidth = defaultWidth;
                            }
                            if(dialogHeight<=defaultHeight) {
                                dialogHeight = defaultHeight;
                            }
                            if(dialogWidth>screenWidth-edgeMargin) {
                                dialogWidth = screenWidth-edgeMargin;
                            }
                            if(dialogHeight>screenHeight-edgeMargin) {
                                dialogHeight = screenHeight-edgeMargin;
                            }
                            if (searchDialog != null) {
                                searchDialog.getWindow().setLayout((int) dialogWidth,
                                        (int) dialogHeight);
                            }

                            break;
                        case MotionEvent.ACTION_UP: {
                            pressX = pressY = 0;
                            isResizing = false;
                            break;
                        }

                    }

                    return true;
                }
            });
        } catch(Exception ex) {
            
        }
       
        searchInput = (EditText)searchDialog.findViewById(R.id.editTextWord);
        searchInput.setOnKeyListener(this);
        // Returning false from onCreateActionMode stops the text selection toolbar from appearing
        // in the search box.
        searchInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
        });
        // Runs a suggestion search 300 ms after the last change. Each change cancels the pending
        // runnable, so typing c, ca and cat within 300 ms searches once for cat. Changes while the
        // box is unfocused or empty, such as setText from code, start no search.
        searchInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchInput.isFocused() == false || s.length() == 0) {
                    return;
                }

                final String text = searchInput.getText().toString();
                final Runnable prev = pendingSearch;
                if(prev!=null)
                    searchInput.removeCallbacks(prev);
                // Typing something other than the committed word clears lastQuery, so the coming
                // suggestions are shown rather than kept hidden.
                if(!lastQuery.equals(text)) {
                    lastQuery = "";
                }
                // search only once the text has stopped changing
                Runnable search = new Runnable() {
                    public void run() {
                        String newText = searchInput.getText().toString();
                        if(text.equals(newText) && text.length()>0) {
                             searchWordAsync(text, false);
                        }
                    }
                };
                searchInput.postDelayed(pendingSearch = search, 300);

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {

            }

            // The runnable waiting in the search box's message queue; the next change removes it
            // before posting its own.
            Runnable pendingSearch;

        });

        // Both lists send clicks to onItemClick, which tells them apart by the AdapterView.
        wordListView = (ListView) searchDialog.findViewById(R.id.listViewWords);
        wordListView.setOnItemClickListener(this);

        menuListView = (ListView) searchDialog.findViewById(R.id.listViewMenu);
        menuListView.setOnItemClickListener(this);

        clearButton = (ImageButton) searchDialog.findViewById(R.id.buttonClear);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the box and shows the keyboard without pasting from the clipboard.
                focusSearchInput(false);
            }
        });

        bookmarkButton = (ImageButton) searchDialog.findViewById(R.id.buttonBookmarkAddRemove);
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleBookmark();
            }
        });
         // Stays disabled until loadMeaningIntoView runs for a result list, so a word cannot be
         // bookmarked before its meaning has loaded.
         bookmarkButton.setEnabled(false);

        menuButton = (ImageView) searchDialog.findViewById(R.id.imgMenu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(true);
            }
        });

        // When the dialog goes away, further suggestion searches stop, size and position are
        // saved, and after 50 ms the bubble is re-added only when animateOnShow is false, i.e.
        // when the dialog was opened through onStartCommand. Otherwise the bubble stays detached
        // until the next clipboard change calls showFloatingBubble.
        searchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                isDismissing = true;
                saveWindowSettings(true);
                 new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                            try {
                                if(!animateOnShow) {
                                    showOverlayLayout();
                                    setOverlayVisible(false);

                                    windowManager.addView(bubbleLayout, windowParams);
                                }
                            } catch (Exception e) {
                                
                            }
                    }
                }, 50);
               
            }
        });
         // currentWord still holds the previous session's word, so the star shows that word's
         // bookmark state until a new lookup runs.
         refreshBookmarkIcon();
        isDismissing = false;
        // Order of preference: clipboard text first, then optQuery, then an empty search box with
        // the keyboard. On Android Q and later the empty-box case also tries the clipboard again
        // 100 ms after the input takes focus.
        if(pasteFromClipboard()) {
            hideKeyboard();
        }
        else {
            if(optQuery!=null && optQuery.length()>0) {
                currentWord = optQuery;
                searchInput.setText(optQuery);
                searchInput.setSelection(currentWord.length());
                performLookup(true, false, false, isAutoPronounceOn());
                hideKeyboard();
            } else {
                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    focusSearchInput(true);
                 } else {
                    focusSearchInput(false);
                }
            }
        }

        // The dialog is shown only after every view and listener is wired.
        searchDialog.show();

    
    }

    
    MeaningDialog searchDialog;
    SmoothProgressBar progressBar;
    /**
     * Adapter for suggestions. A selected item shows its note instead of its key, and rows recycle
     * convertView so only new rows are inflated.
     */
    class WordListAdapter extends ArrayAdapter {
           
            WordItem2[] items;
            int layoutRes;
            Context context;

            /*
             * We are overriding the constructor here so we can set custom properties.
             */
            public WordListAdapter(Context context, int textViewResourceId, WordItem2[] objects) {
                super(context, textViewResourceId, objects);

                this.items = objects;
                this.layoutRes = textViewResourceId;
                this.context = context;
            }

            /*
             * we are overriding the getView method here - this is what defines how each
             * list item will look.
             */
            @Override
            public View getView (int position, View convertView, ViewGroup parent)
            {
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(layoutRes, parent, false);
                }

                WordItem2 w = items[position];
                String text = w.getKey();
               
                TextView textView = (TextView) convertView.findViewById(R.id.textView);
                textView.setTypeface(null, Typeface.NORMAL);

                if(w.isSelected()) {
                     textView.setText(w.getNote());
                }
                else {
                    textView.setText(text);
                }
                return convertView;
            }
            
        }   
        /**
         * Adapter for the two-entry menu; each row shows the suggestion's label and reuses
         * convertView like the word list.
         */
        private class PopupMenuAdapter extends ArrayAdapter {
           
            Suggestion[] items;
            int layoutRes;
            Context context;

            /*
             * We are overriding the constructor here so we can set custom properties.
             */
            public PopupMenuAdapter(Context context, int textViewResourceId, Suggestion[] objects) {
                super(context, textViewResourceId, objects);

                this.items = objects;
                this.layoutRes = textViewResourceId;
                this.context = context;
            }

            /*
             * we are overriding the getView method here - this is what defines how each
             * list item will look.
             */
            @Override
            public View getView (int position, View convertView, ViewGroup parent)
            {
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(layoutRes, parent, false);
                }

                String text = items[position].label;
               
                TextView textView = (TextView) convertView.findViewById(R.id.textView);
                textView.setTypeface(null, Typeface.NORMAL);

                textView.setText(text);
                return convertView;
            }
            
        }    

    /**
     * Pronunciations live in files/sounds/<lang>/<word>; an empty lang gives the sounds root that
     * isInsideFolder checks against.
     */
    public String getSoundPath(String lang) {
        return DictBoxApp.getInstance().getFilesDirPath() + "/sounds/"+lang;
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first: with base
     * /f/sounds, the file /f/sounds/en/../../cfg resolves to /f/cfg and fails. Adding the
     * separator stops a sibling such as /f/sounds2 from matching, and an IOException gives false.
     */
    private boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    
    String meaningTemplate;
    /**
     * Concatenates one filled template per entry in the results field, locked while it iterates,
     * and starts background lookups for user-editable dictionaries whose results arrive later
     * through updateMeaningPanel.
     */
    public String buildMeaningHtml(List entries, String word) {

            String meaningHtml = "";
        synchronized(results) {
            
            for(DictEntry entry:results) {
                Document doc = Jsoup.parse(entry.getMeaningHtml());
                 
                         Elements elements = doc.select("img");
                         
                         // keep only the dictionary's own images
                         try {
                            for(final Element el:elements) {
                              // jsoup's attr returns an empty string when the attribute is
                              // missing, so such an image gets indexOf -1 and is removed;
                              // class="db-icon" is kept, while class="x db" is removed.
                              if(el.attr("class")!=null && el.attr("class").indexOf("db")==0)
                              {

                              }
                              else {
                                el.remove();
                              }
                            }
                          }catch(Exception ex) {
                            ex.printStackTrace();
                          }
                          
                          String def = doc.html();

                    // The word is HTML-escaped but the meaning is inserted as HTML. User-editable
                    // dictionaries get display:none, so their section stays hidden until
                    // updateMeaningPanel fills it.
                    String html = meaningTemplate.replace("__DICT_ID__", entry.dictionary.getDictName());
                    html = html.replace("__DICT_NAME__", entry.dictionary.getDisplayName());
                    html = html.replace("__DICT_WORD__", StringEscapeUtils.escapeHtml4(entry.word));
                    html = html.replace("__DICT_MEANING__", def);
                    if(entry.dictionary.isUserEditable()) {
                        html = html.replace("__DISPLAY__", "display:none;");
                    }
                    else {
                        html = html.replace("__DISPLAY__", "display:block;");
                    }

                    meaningHtml += html;

                    // Online results come back through onResultFound and are written into the
                    // panel named after the dictionary; results from any other dictionary type are
                    // ignored.
                    if(entry.dictionary.isUserEditable()) {
                        AbstractDictionary searchAbsDict = (AbstractDictionary) entry.dictionary;
                        searchAbsDict.lookup(word, new AbstractDictionary.DictionaryListener() {

                            @Override
                            public void onSearchDone(AbstractDictionary paramAbsDict, String paramString)
                            {
                            }

                            @Override
                            public void onResultFound(AbstractDictionary dict, String id, Object data, boolean visible) {
                                if (dict != null && dict instanceof OnlineTranslation) {
                                    String targetPanel = dict.getDictName();
                                    updateMeaningPanel(dict, id, visible, data, targetPanel);
                                }
                            }

                           
                        });
                    }
                   
                }
        }           
                return meaningHtml;
    }

    /**
     * A null language is derived from the query, and if it is still null nothing is fetched. The
     * flags travel as strings because the task takes a String array: ("cat", null, true, false)
     * with a derived language en becomes {"cat", "en", "true", "false"}.
     */
    void fetchSoundAsync(String query, String lang, boolean play, boolean useTTS) {
        String playWhenReadyString = "false";
        String lang2 = lang;
        if(lang2==null)
            lang2 = DictionaryManager.getInstance().getLanguageOf(query);
        if(lang2!=null && play) {
            playWhenReadyString = "true";
        }
        if(lang2!=null) {
             String useTTSString = "false";
            if(useTTS)
                useTTSString="true";
            AppUtils.executeTaskParallel(new SoundLoadTask(), new String[] {query, lang2, playWhenReadyString, useTTSString});
        }
    }


    /**
     * Downloads a pronunciation in the background when it is not cached, then on the main thread
     * plays it with SoundPool or falls back to TextToSpeech.
     */
    public class SoundLoadTask extends AsyncTask {
       
        int soundId;
        volatile String word;
        boolean playWhenReady;
        String lang;
        boolean useFallback;
        
        /**
         * Arguments are word, language, play flag and TTS flag in that order. A path that would
         * leave the sounds folder returns null, and an existing file is reused without any network
         * access.
         */
        protected File loadSoundFile(String ... offlineDictName)
        {
             
            word = offlineDictName[0];
            lang = offlineDictName[1];
            playWhenReady = Boolean.parseBoolean(offlineDictName[2]);
            useFallback = Boolean.parseBoolean(offlineDictName[3]);
            String dirPath = getSoundPath(lang);
            if(!isInsideFolder(new File(getSoundPath("")), new File(dirPath + "/" + word))) {
                return null;
            }
            new File(dirPath).mkdirs();
            File file = new File(dirPath + "/" + word); 
            if(!file.exists()) {
                List<String> urls = new ArrayList();
                String url = null;
               
                 try {
                    // The general URL is read first; if that throws, the per-language list is
                    // never read and the list stays empty.
                    url = DictBoxApp.getAppConfig().getJSONObject("general-sound-url-and-langs").getString("url");
                   JSONArray urlsJSON = DictBoxApp.getSettingsJson().getJSONObject(AppConstants.APP_CONFIG_NAME).getJSONObject("sound_urls_and_langs").getJSONArray(lang);
            
                    for(int i =0 ;i<urlsJSON.length(); i++) {
                        urls.add(urlsJSON.getString(i));
                    }                }
                    catch(Exception e) {

                    }
             
               
                int i = 0;
                // Without per-language URLs, the general URL with __LANG__ filled in is the only
                // candidate.
                if(urls.size()==0) {
                    if(url!=null) {
                        urls.add(url.replace("__LANG__", lang));
                    }
                }
                // try each source until one download succeeds
                for(i =0; i<urls.size(); i++) {
                    try {
                        // __WORD__ is replaced with the URI-encoded word, so spaces and other
                        // reserved characters are escaped.
                        url = urls.get(i).replace("__WORD__", Uri.encode(word)); 
                        ServiceFloating.downloadFile(new URL(url), file, 5000, 5000);
                        final File pronounceFile = file;
                        // After a download, the file is loaded once as a check: a load error
                        // deletes it, and the sample is unloaded either way. SoundPool keeps a
                        // single load listener, so onSoundFetched later replaces this one.
                        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                               @Override
                                 public void onLoadComplete(SoundPool paramSoundPool, int paramInt1, int status) {
                                        if (status != 0) {
                                            pronounceFile.delete();
                                        }
                                        paramSoundPool.unload(paramInt1);
                                   }

                        });             
                        soundPool.load(pronounceFile.getAbsolutePath(), 1);
                        break;
                    }
                    catch(Exception ex) {
                        // A failed download deletes the partial file and moves on to the next URL.
                        file.delete();
                        if(i<urls.size()-1)
                            continue;
                    }
                }
               
            }
             // Last attempt when the file is still missing: a general URL read from the app-config
             // section of the settings, with shorter 3-second timeouts.
             if(!file.exists()) {
                try {
                    
                    String url = (String)DictBoxApp.getSettingsJson().getJSONObject(AppConstants.APP_CONFIG_NAME).getJSONObject("general-sound-url-and-langs").get("url");
                    url = url.replace("__LANG__", lang).replace("__WORD__", Uri.encode(word));
                    ServiceFloating.downloadFile(new URL(url), file, 3000, 3000); 
                }
                catch(Exception ex) {
                    file.delete();
                    ex.printStackTrace();
                }
            }
            // The file is returned even when no download succeeded; onSoundFetched checks whether
            // it exists.
            return file;
        }   
            
        /**
         * Runs on the main thread. When the file exists and playback is wanted, it unloads the
         * previous sample, loads this one and plays it once the load completes; a missing file
         * falls back to speakText with its warning toasts enabled.
         */
        protected void onSoundFetched(File file) {

             super.onPostExecute(file);
            if(lang==null) {
                return;
            }
            if(file != null && file.exists()) {
               if(playWhenReady) {
                    soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                       @Override
                         public void onLoadComplete(SoundPool paramSoundPool, int paramInt1, int paramInt2) {
                                // Any other sample that finishes loading, such as a check load
                                // from loadSoundFile, is unloaded instead of played.
                                if (paramInt1 != soundId) {
                                    paramSoundPool.unload(paramInt1);
                                    return;
                                }
                                // Plays at full volume with no loop, at a rate taken from
                                // AppUtils.getTextScale.
                                soundPool.play(soundId, 1.0f, 1.0f, 1, 0, AppUtils.getTextScale());

                                }
                            });
                  
                    if (lastSoundId != 0)
                        soundPool.unload(lastSoundId);
                    soundId=soundPool.load(file.getAbsolutePath(), 1);
                    lastSoundId = soundId;
                }
            }
            else {
                if(playWhenReady) {
                    

                    speakText(word, lang, true);
                    
                }
            }
            
        }

        @Override
        protected Object doInBackground(Object objs[]) {
            return loadSoundFile((String[])objs);
        }

        @Override
         protected void onPostExecute(Object result) {
            onSoundFetched((File)result);
        }

    }
    /**
     * Clears and focuses the box, then shows the keyboard and optionally pastes 100 ms later, once
     * the view can accept input.
     */
    public void focusSearchInput(boolean paste) {

         
             searchInput.requestFocus();
            searchInput.setText("");
            searchInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchInput, 0);
                    if(paste)
                    pasteFromClipboard();
                
            }
        }, 100);
    }
     /**
      * Builds a Locale from "xx" or "xx-YY": "en-GB" gives Locale("en", "GB"), and "zh" gives
      * Locale("zh"). Returns false when there is no engine, the voice data is not installed or the
      * language is not accepted; it returns true once speak has been called, whatever speak
      * returned.
      */
     boolean speakText(String strText, String lang, boolean lengthMode) {
            boolean retVal = false;
            if (tts != null) {
                Locale locale = new Locale(lang);
                    if(lang.length()>2) {
                        String[] parts = lang.split("-");
                        if(parts.length>=2)
                        locale = new Locale(parts[0],parts[1]);
                    }
                int result = tts.setLanguage(locale);
                    try {
                        Voice ttsVoice = tts.getVoice();
                        
                         if (ttsVoice != null) {
                            Set<String> voiceFeatures = ttsVoice.getFeatures();
                            if(voiceFeatures!=null && voiceFeatures.contains(TextToSpeech.Engine.KEY_FEATURE_NOT_INSTALLED)) {
                                Toast t = Toast.makeText(getApplicationContext(), "This language data is missing. Go to More Settings/Install TTS to install it", Toast.LENGTH_LONG);
                                t.show();
                                retVal = false;
                                return retVal;
                            }
                        }
                    } catch (Exception ex) {
                            ex.printStackTrace();
                    }   
                // setLanguage returns a negative code for missing data or an unsupported language,
                // which leads to the toasts below when lengthMode is set.
                if (result >= 0) {
                    try {

                        tts.setSpeechRate(AppUtils.getTextScale());
                        
                        // QUEUE_FLUSH interrupts any speech still playing so only the newest word
                        // is heard.
                        result = (int)tts.speak(strText, TextToSpeech.QUEUE_FLUSH, null, null);
                        Log.v("","code: " + result);
                            retVal = true;
                    } catch(Exception ex) {
                        Log.v("","err");
                    }
                     
                } else {
                    if(lengthMode) {
                        if(DictBoxApp.isPackageInstalled("com.google.android.tts", getApplicationContext())) {
                            Toast.makeText(getApplicationContext(), "Voice is not available", Toast.LENGTH_LONG).show();
                        } else
                        Toast.makeText(getApplicationContext(), "Voice is not available. Please go to More Settings/Install TTS to play offline sound", Toast.LENGTH_LONG)  
        .show();
                    }
                     
                }
                
            }
            return retVal;
        }

    Animation zoomAnimation;
    /**
     * Opens the dialog when the PREF_SHOW_SERVICE_FLOATING extra is set, using the word extra as
     * the query if it is non-empty. animateOnShow false makes the dismiss listener re-add the
     * bubble. START_STICKY lets the system restart the service with a null intent, which the null
     * check handles.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
       
         DictBoxApp.getInstance().floatingModeActive = true;
        if(intent !=null && intent.getExtras()!=null) {
            boolean showSearch = intent.getExtras().getBoolean(AppConstants.PREF_SHOW_SERVICE_FLOATING, false);
            if(showSearch) {
                setAnimateOnShow(false);
                 String query = null;
                try {
                    query = intent.getExtras().getString("word", "");
                    if(query!=null && query.length()>0)
                        showQuickSearch(query);
                    else
                        showQuickSearch(null);
                    
                }
                    catch(Exception ex) {
                        ex.printStackTrace();
                    }
                

            }
            isStopping = intent.getExtras().getBoolean(AppConstants.PREF_STOP_SERVICE_FLOATING_BY_USER, false);
        }
        return START_STICKY;
    }

    /**
     * Builds the two menu entries, open app and exit. The inline form shows them in menuListView,
     * handled by onItemClick; the other form uses a ListPopupWindow with its own click handler.
     */
    public void showPopupMenu(boolean inlinePopup) {
        List<Suggestion> suggestions = new ArrayList();

        Suggestion r = new Suggestion(1, -1, getString(R.string.text_opendictbox),
                "" );
        suggestions.add(r);

        r = new Suggestion(2, -1, getString(R.string.text_exit),
                "" );
        suggestions.add(r);

        PopupMenuAdapter adapter = new PopupMenuAdapter(getApplicationContext(), R.layout.listview_item_word_popup,
                suggestions.toArray(new Suggestion[0]));

        if(inlinePopup) {
            menuListView.setVisibility(View.VISIBLE);
            menuListView.setAdapter(adapter);
        }
        else {
            menuPopup = new ListPopupWindow(this);
            menuPopup.setAdapter(adapter);

            if(isDismissing)
                return;

            menuPopup.setAnchorView(menuAnchor);
            menuPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    if (position == 0) {
                        Intent intent = new Intent();
                        intent.setClass(ServiceFloating.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (currentWord != null && currentWord.length() > 0) {
                            Bundle bundle = new Bundle();
                            bundle.putString("word", currentWord);
                            intent.putExtras(bundle);
                        }
                        startActivity(intent);
                        ServiceFloating.this.setAnimateOnShow(true);
                        menuPopup.dismiss();
                        popupWindow.dismiss();
                        stopFloatingService();
                    }

                    if (position == 1) {
                        ServiceFloating.this.setAnimateOnShow(true);
                        menuPopup.dismiss();
                        popupWindow.dismiss();
                        stopFloatingService();
                    }

                }
            });

            menuPopup.show();
        }
       
    }
    /**
     * Enter commits the trimmed text as currentWord and lastQuery, looks it up and hides the
     * keyboard and suggestions. Returning true consumes the key so no newline reaches the
     * EditText; other keys pass through.
     */
    @Override
    public boolean onKey(View view, int keycode, KeyEvent event) {
        if(view==searchInput && event.getAction()==KeyEvent.ACTION_DOWN) {
            
            if(keycode==KeyEvent.KEYCODE_ENTER) {
                currentWord = searchInput.getText().toString().trim();
                currentWord = normalizeSpaces(currentWord);
                lastQuery = currentWord;
                performLookup(true, false, false, isAutoPronounceOn());
                hideKeyboard();   
                wordListView.setVisibility(View.GONE);
                return true;
            }
        }
        return false;
    }

    /**
     * Pushes the HTML into the page through setMeaningContent and switches the page to tap mode. A
     * null result list leaves the page unchanged and shows moveIcon; in that state onDialogTouch
     * also lets the content area drag the dialog.
     */
    public void loadMeaningIntoView(List results, String html, WebView webView, String query, boolean animated, int mode) {
        if(results!=null) {
                 if(moveIcon!=null)
                        moveIcon.setVisibility(View.GONE);
                if(html==null) {
                    html = buildMeaningHtml(results, query);
                }

                // an empty result for an already cached query is skipped
                if(html!=null && (html.length()!=0 || !getMeaningCache().containsKey(query))) {

                    if(meaningWebView!=null && onlineWebView!=null) {
                        meaningWebView.setVisibility(View.VISIBLE);
                        onlineWebView.setVisibility(View.GONE);
                    }
                    // The second argument to setMeaningContent is always an empty JSON array.
                    JSONArray arr = new JSONArray();
                    
                    String script = "javascript:setMeaningContent('%s','%s');";
                    webView.loadUrl(String.format(script, StringEscapeUtils.escapeEcmaScript(html), arr.toString()));

                    webView.loadUrl("javascript:switchToTapMode(null);");
                    
                    hideProgress();
                }
                // The bookmark button is enabled whenever results exist, even when the injection
                // above was skipped.
                if(bookmarkButton!=null)
                    bookmarkButton.setEnabled(true);

            }
            else {
                hideProgress();
                if(moveIcon!=null)
                moveIcon.setVisibility(View.VISIBLE);
            }
            
    } 

    /**
     * Drags the dialog by its header, or by its content area when there are no results and the
     * suggestion list is hidden, unless the resize handle is active. Each move adds the finger's
     * delta to both the dialog and windowParams, so the bubble reappears where the dialog was and
     * that position is saved.
     */
    @Override
    public void onDialogTouch(MotionEvent ev) {
        int x = (int)ev.getRawX();
        int y = (int)ev.getRawY();
        int acction = ev.getAction();

        switch (acction) {
            case MotionEvent.ACTION_DOWN: {
                downRawX = downRawY = 0;
                isMoving = false;

                if(headerView!=null && isPointInView(headerView, x, y)) {
                    if(!isResizing) {
                        isMoving = true;
                    }
                }
                else if(isPointInView(contentView, x, y)) {
                    if(results==null && wordListView!=null && wordListView.getVisibility()==View.GONE) {
                        if(!isResizing) {
                            isMoving = true;
                        }
                    }
                }
                
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if(isResizing)
                    break;
                if(!isMoving)
                    break;
                if (downRawX == 0) {
                    downRawX = ev.getRawX();
                    downRawY = ev.getRawY();

                }    
                
                // Deltas are truncated to whole pixels; a move of 3.7 pixels shifts the dialog by
                // 3.
                float dX = (int)(ev.getRawX() - downRawX);
                float dY = (int)(ev.getRawY() - downRawY);
                
                WindowManager.LayoutParams params = this.windowParams;
                params.x += dX;
                params.y += dY;
                
                downRawX = ev.getRawX();
                downRawY = ev.getRawY();
                if(searchDialog!=null && dialogParams!=null) {
                    
                    dialogParams.x +=dX;
                    dialogParams.y +=dY;     
                    
                    searchDialog.getWindow().setAttributes(dialogParams);
                }
                
                break;
            // Releasing outside either list hides that list, so a tap elsewhere closes open
            // suggestions or the menu.
            case MotionEvent.ACTION_UP: {
              
                if(!isPointInView(wordListView, x, y)) {
                    wordListView.setVisibility(View.GONE);
                }
                if(!isPointInView(menuListView, x, y)) {
                    menuListView.setVisibility(View.GONE);
                }
                 isMoving = false;
                 downRawX = downRawY = 0;
                break;
            }

        }
    }

    /**
     * On success the engine defaults to US English; on ERROR tts is dropped, and speakText then
     * returns false without speaking.
     */
    @Override
    public void onInit(int status) {
        try {
            if (status == TextToSpeech.SUCCESS && tts!=null) {
               tts.setLanguage(Locale.US);
            } else if (status == TextToSpeech.ERROR) {
                tts = null;
            }
        } catch (Exception ex) {
            tts = null;
        }
    }
     @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
     /**
      * TextToSpeech is created only with the Google engine and only when that package is
      * installed; otherwise tts stays null.
      */
     private void initTextToSpeech() {
        try {
            if (DictBoxApp.isPackageInstalled("com.google.android.tts", getApplicationContext())) {
               tts = new TextToSpeech(getApplicationContext(), this,"com.google.android.tts"); 
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    SoundPool soundPool;
    /**
     * Id of the sample last loaded for playback, 0 when none; it is unloaded before the next one
     * is loaded.
     */
    int lastSoundId;
    /**
     * Handles both lists: menu position 0 opens the main app with the current word and dismisses
     * the dialog, position 1 turns floating mode off and stops the service, and a suggestion click
     * looks up the chosen word.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long arg3) {

        if(adapterView==menuListView) {
            menuListView.setVisibility(View.GONE);
            if (pos == 0) {
                DictBoxApp.getInstance().floatingModeActive = true;
                Intent intent = new Intent();
                intent.setClass(ServiceFloating.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (currentWord != null && currentWord.length() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("word", currentWord);
                    intent.putExtras(bundle);
                }
                startActivity(intent);

                // Opening the app closes the dialog while floatingModeActive stays true.
                if(closeOnDismiss) {
                    saveWindowSettings(true);
                    searchDialog.dismiss();
                }
                
            }
            // Exiting clears floatingModeActive before stopping; onDestroy clears it again as
            // well.
            if (pos == 1) {
                DictBoxApp.getInstance().floatingModeActive = false;
                if(closeOnDismiss) {
                    ServiceFloating.this.setAnimateOnShow(true);
                    saveWindowSettings(true);
                    searchDialog.dismiss();
                } else {
                    ServiceFloating.this.setAnimateOnShow(true);
                    popupWindow.dismiss();
                }
                stopFloatingService();
            }
        }
       
        if(adapterView== wordListView) {
            // The chosen key becomes both lastQuery and currentWord, so late suggestion results
            // for it keep the list hidden, and updateText true writes it into the search box.
            lastQuery = WordItem2.class.cast(adapterView.getItemAtPosition(pos)).getKey();
            currentWord = lastQuery;
            performLookup(true, true, false, isAutoPronounceOn());
            hideKeyboard(); 
            wordListView.setVisibility(View.GONE);
        }
    }
    PopupWindow popupWindow;
}
