/*
 * Runs the settings screen for the floating live-translation service, keeping an action-bar
 * switch, two saved settings flags and the overlay permission in step. The switch listener writes
 * both flags and starts or stops TranslatorServiceFloating, so several paths just change the
 * switch and let the listener do the work. The enabled flag is saved true only while overlay
 * permission exists, while the requested flag records what the user asked for in the meantime.
 * onResume re-checks the permission on every return, including from the system settings page the
 * dialog opens, and then calls refreshSwitchState.
 */
package com.dalvifen.dictbox.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;

import com.dalvifen.dictbox.AppConstants;
import com.dalvifen.dictbox.BaseAdActivity;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.service.TranslatorServiceFloating;

import org.json.JSONException;

public class LiveTranslationTranslatorActivity extends BaseAdActivity {


    Button demoButton;
    SwitchCompat switchButton;
    Button tryInChromeButton;
    AlertDialog permissionDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_translator_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_live_translation, null);
            switchButton = (SwitchCompat) actionBarView.findViewById(R.id.switchButton);
            actionBar.setCustomView(actionBarView,
                    new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
        }


        // Android calls this listener only when the checked state actually changes, including
        // through setChecked in code, so the setChecked calls elsewhere in this class also save
        // flags and start or stop the service through it.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // With permission, both flags follow the switch; without it only the requested
                // flag is saved, so enabled stays false until permission arrives and
                // refreshSwitchState turns it on.
                if (hasOverlayPermission()) {
                    try {
                        DictBoxApp.getSettingsJson().put(AppConstants.LIVE_TRANSLATION_ENABLED, isChecked);
                        DictBoxApp.getSettingsJson().put(AppConstants.LIVE_TRANSLATION_REQUESTED, isChecked);
                        DictBoxApp.saveSettings();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (isChecked) {
                        startFloatingService();
                    }

                } else {
                    try {
                        DictBoxApp.getSettingsJson().put(AppConstants.LIVE_TRANSLATION_REQUESTED, isChecked);
                        DictBoxApp.saveSettings();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (isChecked) {
                        showPermissionDialog();
                    }
                }


                // Unchecking stops the service whether or not permission is held.
                if (!isChecked) {// enabled =false

                    stopFloatingService();
                }

            }
        });

        demoButton = (Button) findViewById(R.id.btnDemo);

        // The demo button is hidden here, so its listener runs only if the button is made visible
        // again.
        demoButton.setVisibility(View.GONE);
        demoButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                openDemoVideo();
            }
        });

        tryInChromeButton = (Button) findViewById(R.id.btnTryInChrome);

        tryInChromeButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // When the switch is already on, the button only opens a fixed web page through
                // ACTION_VIEW.
                if (switchButton.isChecked()) {// if is enabled
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://en.wikipedia.org"));
                    startActivity(intent);
                } else {
                    if (hasOverlayPermission()) {
                        startFloatingService();
                        // setChecked(true) runs the listener, which saves both flags and calls
                        // startFloatingService again; the page opens right after.
                        switchButton.setChecked(true);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://en.wikipedia.org"));
                        startActivity(intent);
                    } else {
                        // Without permission the request is recorded, so that after the user
                        // grants it in system settings, refreshSwitchState from onResume turns the
                        // switch on.
                        try {
                            DictBoxApp.getSettingsJson().put(AppConstants.LIVE_TRANSLATION_REQUESTED, true);
                            DictBoxApp.saveSettings();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        showPermissionDialog();
                    }
                }

            }
        });

        ((ImageView) findViewById(R.id.imgView)).setImageResource(R.drawable.speak_live_translate);


    }

    /**
     * Brings the switch in line with saved settings. If the enabled key is not saved as true but
     * a request was recorded and permission is now granted, the enable is saved here.
     */
    void refreshSwitchState() {
        // Taken when enabled is saved true or nothing was requested; the switch is then on only if
        // enabled is true and permission is held, and off otherwise.
        if (DictBoxApp.getSettingsJson().optBoolean(AppConstants.LIVE_TRANSLATION_ENABLED, false)
                || !DictBoxApp.getSettingsJson().optBoolean(AppConstants.LIVE_TRANSLATION_REQUESTED, false)) {
            if (DictBoxApp.getSettingsJson().optBoolean(AppConstants.LIVE_TRANSLATION_ENABLED, false) && hasOverlayPermission()) {
                startFloatingService();
                switchButton.setChecked(true);
            } else {
                switchButton.setChecked(false);
            }


        } else {
            // Reached only when enabled is false and requested is true, so only the permission
            // check decides here. Example: the user checks the switch without permission, grants
            // it in settings and returns; onResume comes here, saves enabled true and, since the
            // switch is still checked, starts the service directly.
            if (hasOverlayPermission() && DictBoxApp.getSettingsJson().optBoolean(AppConstants.LIVE_TRANSLATION_REQUESTED, false)) {
                try {
                    DictBoxApp.getSettingsJson().put(AppConstants.LIVE_TRANSLATION_ENABLED, true);
                    DictBoxApp.saveSettings();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // setChecked(true) on a switch that is already checked would not run the listener,
                // so the service is started by hand; otherwise setChecked runs the listener, which
                // saves both flags and starts it.
                if (switchButton.isChecked()) {
                    startFloatingService();

                } else {
                    switchButton.setChecked(true);
                }
            }
        }
    }

    void stopFloatingService() {
        stopService(new Intent(getApplicationContext(), TranslatorServiceFloating.class));
    }

    /**
     * Calling this while the service runs does not create a second instance; Android delivers
     * another start request to the running one.
     */
    void startFloatingService() {
        startService(new Intent(getApplicationContext(), TranslatorServiceFloating.class));
    }

    void openDemoVideo() {

        // Fallback link, used when the config lacks the key.
        String url = "https://youtu.be/9_LHfim0yiE";
        // A value for this key in the app config, when present, replaces the fallback.
        url = DictBoxApp.getAppConfig().optString("and-live-translate-video", "https://youtu.be/9_LHfim0yiE");

        Intent i = new Intent(android.content.Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Permission can be revoked in system settings while away; the switch is unchecked, the
        // service stopped and the enabled flag cleared here.
        if (!hasOverlayPermission()) {
            // If the switch was checked, this runs the listener, which without permission saves
            // requested as false.
            switchButton.setChecked(false);
            stopFloatingService();
            try {
                DictBoxApp.getSettingsJson().put(AppConstants.LIVE_TRANSLATION_ENABLED, false);
                DictBoxApp.saveSettings();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            refreshSwitchState();
        }
    }


    /**
     * Asks the user to open the system overlay permission page for this package; the dialog cannot
     * be dismissed without choosing a button, and onResume re-checks the permission when the user
     * comes back.
     */
    private void showPermissionDialog() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 106);

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // Cancel unchecks the switch only while permission is still missing, which
                        // through the listener saves requested as false and stops the service.
                        if (!hasOverlayPermission()) {
                            switchButton.setChecked(false);
                        }
                        break;
                }
            }
        };
        permissionDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.text_ask_live_translation_permission))
                .setTitle("")
                .setPositiveButton(getString(R.string.text_go_to_settings), dialogClickListener)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.cancel), dialogClickListener)
                .show();
    }

    private boolean hasOverlayPermission() {
        //returns 'true' if permission to draw overlay granted
        boolean hasPermission = true;
        // Below API 23 the overlay permission is granted at install, so the result stays true
        // there.
        if (Build.VERSION.SDK_INT>=23 ) {

            if(!Settings.canDrawOverlays(this)) {
                hasPermission = false;
            }
        }
        return hasPermission;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action-bar Up button acts like Back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
