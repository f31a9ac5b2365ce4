/*
 * Lets the user turn live translation on and off. A switch in the action bar starts or stops
 * ServiceFloating and stores the choice in the settings JSON, and a checkbox stores the one-step
 * option. Drawing the overlay needs Android's overlay permission. Without it, turning the switch
 * on records that it was asked for and shows a dialog leading to the system settings screen.
 * onResume reconciles the switch with the permission and the saved settings on every return,
 * including from that screen. Much of the flow relies on setChecked firing the switch listener,
 * which persists the state, starts or stops the service, and shows or hides the checkbox group.
 */
package com.dalvifen.dictbox.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;

import com.dalvifen.dictbox.BaseAdActivity;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.AppConstants;
import com.dalvifen.dictbox.service.ServiceFloating;
import com.dalvifen.dictboxar.R;

import org.json.JSONException;

public class LiveTranslationActivity extends BaseAdActivity {

    SwitchCompat liveSwitch;
    Button demoButton;
    Button tryInChromeButton;
    AlertDialog permissionDialog;

    ViewGroup checkBoxGroup;
    CheckBox liveCheckBox;

    /**
     * The dialog is not cancelable, so back or an outside tap won't close it; one of its two
     * buttons always runs.
     */
    private void showPermissionDialog() {
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case Dialog.BUTTON_POSITIVE:
                        // Opens the overlay permission page for this package. The outcome is not
                        // read from a result here; onResume handles it when the user comes back.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 106);
                        break;

                    case Dialog.BUTTON_NEGATIVE:
                        // Cancelling unchecks the switch only while the permission is still
                        // missing. That uncheck runs the switch listener, which stops the service
                        // and hides the checkbox group.
                        if (!DictBoxApp.canDrawOverlays()) {
                            liveSwitch.setChecked(false);
                        }
                        break;
                }
            }
        };
        this.permissionDialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.text_ask_live_translation_permission))
                .setTitle("")
                .setPositiveButton(getString(R.string.text_go_to_settings), click)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.cancel), click)
                .show();
    }

    void openDemoVideo() {
        // The link is read from the app config key, with a built-in fallback, and handed to
        // whatever app handles ACTION_VIEW.
        String link = DictBoxApp.getAppConfig().optString("and-live-translate-video", "https://youtu.be/9_LHfim0yiE");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        startActivity(intent);
    }

    /**
     * Once the enabled key exists it decides the switch state. Before that, an earlier request
     * (the asked flag) plus a permission that is now granted is treated as a request to enable,
     * and live translation is switched on and saved.
     */
    void syncSwitchState() {

        if (DictBoxApp.getSettingsJson().has(AppConstants.PREF_LIVE_TRANSLATION_ENABLED)) {
            Boolean enabled = DictBoxApp.getSettingsJson().optBoolean(AppConstants.PREF_LIVE_TRANSLATION_ENABLED, false);
            // If the setting says enabled but the permission is gone, the switch is turned off.
            // Through the listener, that also stops the service.
            if (enabled && DictBoxApp.canDrawOverlays()) {
                startFloatingService();
                liveSwitch.setChecked(true);
            } else {
                liveSwitch.setChecked(false);
            }
        } else {
            if (DictBoxApp.canDrawOverlays()) {
                Boolean asked = DictBoxApp.getSettingsJson().optBoolean(AppConstants.PREF_ASKED_LIVE_TRANSLATION, false);
                if (asked) {
                    try {
                        DictBoxApp.getSettingsJson().put(AppConstants.PREF_LIVE_TRANSLATION_ENABLED, true);
                        DictBoxApp.getInstance().saveSettings();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // If the switch is already on, setChecked(true) would change nothing and fire
                    // no listener, so the service is started directly. Otherwise setChecked(true)
                    // fires the listener, which saves the flag again and starts the service.
                    if (liveSwitch.isChecked()) {
                        startFloatingService();
                    } else {
                        liveSwitch.setChecked(true);
                    }
                }
            }
        }

        // Visibility is applied here as well, because the paths above that leave the switch
        // unchanged never reach the listener.
        if (liveSwitch.isChecked()) {
            checkBoxGroup.setVisibility(View.VISIBLE);
        } else {
            checkBoxGroup.setVisibility(View.GONE);
        }

    }

    void startFloatingService() {
        startService(new Intent(getApplicationContext(), ServiceFloating.class));
    }

    /**
     * An intent carrying the stop extra is delivered to the service through startService before
     * stopService is called, so the stop request also arrives as a command.
     */
    void stopFloatingService() {
        Intent intent = new Intent(getApplicationContext(), ServiceFloating.class);
        Bundle extras = new Bundle();
        extras.putBoolean(AppConstants.PREF_STOP_SERVICE_FLOATING_BY_USER, true);
        intent.putExtras(extras);
        startService(intent);
        stopService(new Intent(getApplicationContext(), ServiceFloating.class));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_translation);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.checkBoxGroup = (ViewGroup) findViewById(R.id.checkBoxGroup);

        liveCheckBox = (CheckBox) findViewById(R.id.checkBox);

        // The saved one-step option is restored before the listener is attached, so restoring it
        // does not write the settings back.
        if (DictBoxApp.getSettingsJson().optBoolean(AppConstants.PREF_SHOW_LIVE_TRANSLATION_ONE_STEP, false)) {
            liveCheckBox.setChecked(true);
        }

        liveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    DictBoxApp.getSettingsJson().put(AppConstants.PREF_SHOW_LIVE_TRANSLATION_ONE_STEP, isChecked);
                    DictBoxApp.getInstance().saveSettings();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // liveSwitch is only assigned here, from the custom action bar view; the listener below,
        // syncSwitchState and onResume all depend on it.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            View liveView = getLayoutInflater().inflate(R.layout.actionbar_live_translation, null);
            liveSwitch = (SwitchCompat) liveView.findViewById(R.id.switchButton);
            actionBar.setCustomView(liveView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
        }

        liveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With the permission, the switch state is saved as the enabled flag. Without it,
                // the asked flag is written and, when switching on, the enabled key is cleared, so
                // syncSwitchState can turn the feature on once the permission is granted.
                if (DictBoxApp.canDrawOverlays()) {
                    try {
                        DictBoxApp.getSettingsJson().put(AppConstants.PREF_LIVE_TRANSLATION_ENABLED, isChecked);
                        DictBoxApp.getInstance().saveSettings();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (isChecked)
                        startFloatingService();
                } else {

                    // request permission
                    try {
                        DictBoxApp.getSettingsJson().put(AppConstants.PREF_ASKED_LIVE_TRANSLATION, isChecked);
                        if (isChecked)
                            DictBoxApp.getSettingsJson().remove(AppConstants.PREF_LIVE_TRANSLATION_ENABLED);
                        DictBoxApp.getInstance().saveSettings();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (isChecked)
                        showPermissionDialog();
                }

                // Unchecking always stops the service and hides the group, whether or not the
                // permission exists.
                if (!isChecked) {
                    LiveTranslationActivity.this.stopFloatingService();
                    LiveTranslationActivity.this.checkBoxGroup.setVisibility(View.GONE);
                } else {
                    LiveTranslationActivity.this.checkBoxGroup.setVisibility(View.VISIBLE);
                }

            }
        });

        this.demoButton = (Button) findViewById(R.id.btnDemo);
        this.demoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDemoVideo();
            }
        });

        this.tryInChromeButton = (Button) findViewById(R.id.btnTryInChrome);
        this.tryInChromeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When already on, it opens a web page in the browser to try translation there.
                // Otherwise it enables the feature if permitted, or records the request and asks
                // for the permission, as switching on would.
                if (LiveTranslationActivity.this.liveSwitch.isChecked()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://en.wikipedia.org"));
                    startActivity(intent);
                } else {
                    if (DictBoxApp.canDrawOverlays()) {
                        startFloatingService();
                        // setChecked(true) also fires the switch listener, which saves the enabled
                        // flag and calls startFloatingService a second time.
                        liveSwitch.setChecked(true);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://en.wikipedia.org"));
                        startActivity(intent);

                    } else {
                        try {
                            DictBoxApp.getSettingsJson().put(AppConstants.PREF_ASKED_LIVE_TRANSLATION, true);
                            DictBoxApp.getSettingsJson().remove(AppConstants.PREF_LIVE_TRANSLATION_ENABLED);
                            DictBoxApp.getInstance().saveSettings();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        showPermissionDialog();
                    }
                }
            }
        });

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without the permission the switch is forced off and the service stopped. If it was on,
        // the listener also writes false to the asked flag.
        if (!DictBoxApp.canDrawOverlays()) {
            liveSwitch.setChecked(false);
            stopService(new Intent(getApplicationContext(), ServiceFloating.class));
            this.checkBoxGroup.setVisibility(View.GONE);
        } else {
            syncSwitchState();
        }
    }

}
