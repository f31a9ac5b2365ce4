/*
 * Manages one TextToSpeech engine, held in tts, where null means speech is unavailable.
 * checkTtsData creates the engine directly when the Google engine package is installed; otherwise
 * it starts the system voice-data check, and handleActivityResult builds the engine from that
 * result. The caller's init listener should forward its status to onInitStatus, which sets US
 * English or drops the engine. speak picks a locale from codes such as "en-GB", warns with toasts
 * when voice data is missing, and speaks. shutdown stops the engine and releases it.
 */
package com.dalvifen.dictbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;
import java.util.Set;

public class TextToSpeechHelper {
    /**
     * Always 0; handleActivityResult ignores results for any other request code.
     */
    private  int requestCode = 0;
    TextToSpeech tts;
    Toast toast;

    public void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, TextToSpeech.OnInitListener listener) {
        if (requestCode == this.requestCode) {
            // Any result other than a pass leaves tts unchanged.
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                // success, create the TTS instance
                try {
                    if (DictBoxApp.isPackageInstalled("com.google.android.tts", activity)) {
                        tts = new TextToSpeech(activity, listener, "com.google.android.tts");
                    } else {
                        tts = new TextToSpeech(activity, listener);
                    }
                } catch (Exception e) {
                    tts = null;
                }
            }
        }
    }

    /**
     * An ERROR status or an exception sets tts to null, after which speak returns false.
     */
    public void onInitStatus(int status) {
        try {
            if (status == TextToSpeech.SUCCESS) {
                if (tts != null) {
                    tts.setLanguage(Locale.US);
                }
            } else if (status == TextToSpeech.ERROR) {
                tts = null;
            }
        } catch (Exception e) {
            tts = null;
        }
    }

    public boolean speak(final String speechText, final String language, boolean showWarningToastIf) {
        if (tts != null) {
            // "en-GB" is longer than 2, splits into "en" and "GB" and gives Locale("en","GB"); a
            // code without a dash keeps the one-part locale.
            Locale locale = new Locale(language);
            if (language.length() > 2) {
                String[] ss = language.split("-");
                if (ss.length >= 2) {
                    locale = new Locale(ss[0], ss[1]);
                }
            }
            int result = tts.setLanguage(locale);

            {
                try {
                    Voice voice = tts.getVoice();
                    if (voice != null) {
                        Set<String> ss = voice.getFeatures();
                        // Voice data that isn't installed gives a toast and returns false before
                        // anything is spoken.
                        if (ss != null && ss.contains(TextToSpeech.Engine.KEY_FEATURE_NOT_INSTALLED)) {
                            Toast.makeText(DictBoxApp.getInstance().getApplicationContext(),
                                    "This language data is missing. Go to More Settings/Install TTS to install it",
                                    Toast.LENGTH_LONG).show();
                            return false;
                        }
                    }
                } catch (Exception ignor) {
                    ignor.printStackTrace();
                }
            }


            // LANG_AVAILABLE is 0 and the country-level results are higher; the negative
            // missing-data and not-supported results go to the warning branch.
            if (result >= TextToSpeech.LANG_AVAILABLE) {
                try {
                    tts.setSpeechRate(AppUtils.getTextScale());
                    // QUEUE_FLUSH drops pending speech; true is returned once the call returns,
                    // whatever code it gives.
                    int code = tts.speak(speechText, TextToSpeech.QUEUE_FLUSH, null);
                    Log.v("", "code: " + code);
                    return true;
                } catch (Exception ex) {
                    Log.v("", "err");
                }
            } else if (showWarningToastIf) {
                if (DictBoxApp.isPackageInstalled("com.google.android.tts", DictBoxApp.getInstance().getApplicationContext())) {
                    // Cancelling the previous toast keeps repeated warnings from stacking.
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(DictBoxApp.getInstance().getApplicationContext(), "Voice is not available", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(DictBoxApp.getInstance().getApplicationContext(),
                            "Voice is not available. Please go to More Settings/Install TTS to play offline sound",
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
        return false;
    }

    public void shutdown() {
        try {
            if (tts != null) {
                tts.stop();
                tts.shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when globalPref is false; HTC devices skip the data check, leaving tts as it
     * was.
     */
    public void checkTtsData(boolean globalPref, Activity activity, TextToSpeech.OnInitListener listener) {
        if (globalPref) {
            if (DictBoxApp.isPackageInstalled("com.google.android.tts", activity)) {
                tts = new TextToSpeech(activity, listener, "com.google.android.tts");
            } else {
                if (Build.MANUFACTURER.toLowerCase().indexOf("htc") < 0) {
                    try {
                        Intent checkIntent = new Intent();
                        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                        // On this path tts is only created when the activity passes the result to
                        // handleActivityResult.
                        activity.startActivityForResult(checkIntent, requestCode);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
