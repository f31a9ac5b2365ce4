/*
 * Hosts OverlayFragment full screen, shown over the lock screen, and owns a text-to-speech helper
 * that plays words on request. onCreate sets the window flags, reuses or creates the fragment
 * under the "overlay" tag, and then has the helper check its speech data; onActivityResult and
 * onInit pass their results on to the helper. onStart and onStop register and unregister with
 * EventBus, so DictItem events reach onMessageEvent only while the activity is started. finish
 * clears the lock-screen flag and removes the whole task.
 */
package com.dalvifen.dictbox.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvifen.dictbox.TextToSpeechHelper;
import com.dalvifen.dictbox.model.DictItem;

import app.wordlist.ui.OverlayFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OverlayActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {
    TextToSpeechHelper player;

    /**
     * Holds the fragment tag, so lookup in onCreate and the replace call use the same string.
     */
    private enum FragmentTag {
        OVERLAY("overlay");

        public String getTag() {
            return tag;
        }

        private String tag;

        FragmentTag(String tag) {
            this.tag = tag;
        }
    }

    /**
     * Every finish() call here also removes the task from recents through finishAndRemoveTask.
     */
    @Override
    public void finish() {
        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } catch (Exception e) {

        }
        super.finishAndRemoveTask();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Errors from the superclass are swallowed so the helper still receives the result.
        try{
            super.onActivityResult(requestCode, resultCode, data);
        }catch(Exception e){

        }

        if (player != null) {
            player.handleActivityResult(requestCode, resultCode, data, this, this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Clears the translucent status flag while the layout-fullscreen UI flag lets content draw
        // behind the status bar.
        winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        win.setAttributes(winParams);
        getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // After a recreation the existing fragment is found by tag and reused instead of a new
        // instance being built.
        Fragment fragment = getFragmentManager().findFragmentByTag(FragmentTag.OVERLAY.getTag());
        if (fragment == null) {
            fragment = OverlayFragment.newInstance();
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(android.R.id.content, fragment, FragmentTag.OVERLAY.getTag());
        ft.commit();

        player = new TextToSpeechHelper();
        // With this as both activity and listener, the check's outcome comes back through
        // onActivityResult and onInit.
        player.checkTtsData(true, this, this);
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onInit(int status) {
        if (player != null) {
            player.onInitStatus(status);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DictItem event) {
        // for pronounce
        if (event.word.equals("TRY_PLAY_OFFLINE")) {
            if (player != null) {
                player.speak(event.phonetic, event.partOfSpeech, true);
            }
            return;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        registerEventBus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterEventBus();
    }

    public void registerEventBus() {
        // EventBus throws if a subscriber is registered twice, so any earlier registration is
        // removed first.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }
}
