/*
 * Runs the cloud backup screen: Google sign-in and sign-out, an auto-backup switch persisted as
 * PREF_AUTO_SYNC_ENABLED, and a manual restore, all driven through the FirebaseManager singleton.
 * Sign-in and sign-out register this activity as the manager's listener, and onSignedIn and
 * onSignedOut refresh the screen with updateSyncState. Turning auto backup on and restoring are
 * both gated on DictBoxApp.isAdsEnabled(); when it returns false the user may be asked to open the
 * premium screen instead. A restore sets the manager's isRestoring flag and subscribes to words,
 * and a DictItem posted on EventBus with the word BACKUP_FINISH re-enables the restore button.
 */
package com.dalvifen.dictbox.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.common.SignInButton;
import com.dalvifen.dictbox.AppConstants;
import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.BaseAdActivity;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.FirebaseManager;
import com.dalvifen.dictbox.model.DictItem;
import com.dalvifen.dictboxar.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BackupSyncActivity extends BaseAdActivity implements  FirebaseManager.SignInListener {


    // View
    SignInButton loginButton;
    AppCompatButton logoutButton;
    SwitchCompat autoBackupSwitch;
    TextView explainText;

    AppCompatButton restoreButton;
    ProgressBar restoreProgressBar;
    SwitchCompat liveTranslationSwitch;
    TextView actionBarTitle;

    //Container
    RelativeLayout restoreContainer;



    /**
     * checkProInstalled runs first, so the dialog appears only if isAdsEnabled is still false
     * afterwards; Yes leads to openPremiumScreen and No does nothing.
     */
    private void promptInstallProVersion()
    {
        DictBoxApp.getInstance().checkProInstalled();
        if (!DictBoxApp.getInstance().isAdsEnabled())
        {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            onProVersionConfirmed();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.backup_sync_ask_install_pro_version) )
                    .setPositiveButton(getResources().getText(R.string.yes), dialogClickListener)
                    .setNegativeButton(getResources().getText(R.string.no), dialogClickListener).show();
        }
    }

    /**
     * Checks run in order: network, the isAdsEnabled gate, a non-empty account id, then
     * isRestoring, which keeps a second tap from starting another restore. With the gate passed
     * but no account id, nothing happens. The flag is set before the views are updated so that
     * updateRestoreProgress shows the progress bar.
     */
    private void startRestore() {
        if (!AppUtils.isNetworkAvailable()) {
            Toast.makeText(this, "Please Connect to Internet", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!DictBoxApp.isAdsEnabled()) {
            promptInstallProVersion();
        } else if (FirebaseManager.getInstance().getAccountId() != null &&
                FirebaseManager.getInstance().getAccountId().length() > 0) {

            if (FirebaseManager.getInstance().isRestoring) {
                Toast.makeText(this, "Please wait a second! Your data is restoring!", Toast.LENGTH_SHORT).show();
            } else {
                restoreButton.setEnabled(false);
                FirebaseManager.getInstance().isRestoring = true;
                updateSyncState();
                updateRestoreProgress();
                FirebaseManager.getInstance().subscribeToWords(null);
            }

        }
    }

    /**
     * Mirrors isRestoring: while restoring it shows the progress bar and disables the button,
     * otherwise it hides the bar and enables the button. Does nothing if either view is still
     * unassigned.
     */
    private void updateRestoreProgress()
    {
        if (FirebaseManager.getInstance().isRestoring)
        {
            if (restoreProgressBar != null && restoreButton != null) {
                restoreProgressBar.setVisibility(View.VISIBLE);
                restoreButton.setEnabled(false);
            }
        }
        else
        {
            if (restoreProgressBar != null && restoreButton != null) {
                restoreProgressBar.setVisibility(View.GONE);
                restoreButton.setEnabled(true);
            }
        }
    }

    private void updateRestoreContainer()
    {
        if (autoBackupSwitch.isChecked())
        {
            restoreContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            restoreContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Signed out (null or empty id): login button and not-logged-in text, with the switch and
     * restore section hidden. Signed in: the container is first made visible, then
     * updateRestoreContainer may hide it again, so in the end it follows the switch; for example,
     * signed in with the switch off leaves restore hidden.
     */
    private  void updateSyncState()
    {
        if (FirebaseManager.getInstance().getAccountId() == null || FirebaseManager.getInstance().getAccountId().length() == 0) {
            restoreContainer.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.GONE);
            explainText.setText(getString(R.string.text_sync_not_login));
            autoBackupSwitch.setVisibility(View.GONE);
        }
        else {
            restoreContainer.setVisibility(View.VISIBLE);
            updateRestoreContainer();

            loginButton.setVisibility(View.GONE);
            logoutButton.setVisibility(View.VISIBLE);
            explainText.setText(getString(R.string.text_sync_tip));
            autoBackupSwitch.setVisibility(View.VISIBLE);

        }
    }

    void onProVersionConfirmed() {
        openPremiumScreen();
    }

    void signIn()
    {
        if (FirebaseManager.getInstance().getAccountId() ==null || FirebaseManager.getInstance().getAccountId().length() == 0)
        {
            FirebaseManager.getInstance().setListener(this);
            FirebaseManager.getInstance().startSignIn(this);
        }

    }

    // SignIn Listener
    @Override
    public void onSignedOut(String userName) {
        ((TextView)findViewById(R.id.user_email)).setText(userName);
        // Unchecking fires the switch listener attached in onCreate, which also writes false to
        // PREF_AUTO_SYNC_ENABLED and hides the restore section.
        autoBackupSwitch.setChecked(false);
        updateSyncState();

        FirebaseManager.getInstance().signInChanged = true;
        FirebaseManager.getInstance().setListener(null);
    }

    @Override
    public void onSignedIn(String userName) {
        ((TextView)findViewById(R.id.user_email)).setText(userName);
        updateSyncState();

        FirebaseManager.getInstance().signInChanged = true;
        FirebaseManager.getInstance().setListener(null);
        DictBoxApp.logEvent("user_login", 1);
    }

    @Override
    public void onSignInError(String error) {
        // As on sign-out, unchecking the switch goes through its listener and stores auto sync as
        // disabled.
        autoBackupSwitch.setChecked(false);
        if (!AppUtils.isNetworkAvailable())
        {
            Toast.makeText(this, "Please Connect to Internet", Toast.LENGTH_SHORT).show();
        }
        DictBoxApp.logEvent("user_login_fail", 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Exceptions from the superclass are caught so the result is still forwarded below.
        try {
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
        }

        // Hand the sign-in result over to the Firebase manager
        if (data != null)
        FirebaseManager.getInstance().onActivityResult(this, requestCode, data);
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_sync);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ActionBar actionBar = getSupportActionBar();

        // The action bar shows a custom view reused from the live-translation layout: its switch
        // is hidden and its text view serves as the title.
        if( null != actionBar ) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = getLayoutInflater();
            View customView = inflator.inflate(R.layout.actionbar_live_translation, null);
            liveTranslationSwitch = customView.findViewById(R.id.switchButton);
            liveTranslationSwitch.setVisibility(View.GONE);
            actionBarTitle = customView.findViewById(R.id.tvText);

            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
            actionBar.setCustomView(customView, layoutParams);
        }
        actionBarTitle.setText(getString(R.string.backup_sync));

        explainText =  (TextView) findViewById(R.id.txtExplain);


        autoBackupSwitch = (SwitchCompat) findViewById(R.id.switchAutoBackup);
        // The stored state is applied before the change listener is attached below, so restoring
        // it neither rewrites the setting nor starts a sync.
        if (DictBoxApp.getSettingsJson().optBoolean(AppConstants.PREF_AUTO_SYNC_ENABLED, false) == true)
        {
            autoBackupSwitch.setChecked(true);
        }
        else
        {
            autoBackupSwitch.setChecked(false);
        }

        autoBackupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (checked == false)
                {
                    DictBoxApp.putSetting(AppConstants.PREF_AUTO_SYNC_ENABLED, false);
                    updateRestoreContainer();
                }
                else if (!DictBoxApp.getInstance().isAdsEnabled()) {
                    // Calling setChecked(false) here re-enters this listener with checked false,
                    // so the setting is saved as false before the premium prompt appears.
                    autoBackupSwitch.setChecked(false);
                    promptInstallProVersion();
                }
                else
                {
                    // Only this branch enables auto sync: it saves true, calls the manager's
                    // startSync and shows the restore section.
                    DictBoxApp.putSetting(AppConstants.PREF_AUTO_SYNC_ENABLED, true);
                    FirebaseManager.getInstance().startSync(false);
                    updateRestoreContainer();
                }

            }
        });


        loginButton = (SignInButton) findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        logoutButton = (AppCompatButton) findViewById(R.id.btnLogout);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DictBoxApp.logEvent("user_login_button_click", 1);
                // The listener is set before signOut so the result returns through onSignedOut.
                FirebaseManager.getInstance().setListener(BackupSyncActivity.this);
                FirebaseManager.getInstance().signOut(BackupSyncActivity.this);
            }
        });

        TextView userEmailTextView = findViewById(R.id.user_email);
        if (FirebaseManager.getInstance().getAccountId() != null)
            userEmailTextView.setText(FirebaseManager.getInstance().getAccountId());

        // Configures the Google client when the screen is created, before the login button can be
        // tapped.
        FirebaseManager.getInstance().configureGoogleClient(this);

        restoreContainer = (RelativeLayout) findViewById(R.id.restoreContainer);
        restoreProgressBar = (ProgressBar) findViewById(R.id.soundProgressBarRestore);

        restoreButton = (AppCompatButton) findViewById(R.id.btnRestore);
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRestore();
            }
        });
        // Reflects a restore still running from an earlier visit, since isRestoring is held by the
        // singleton rather than by this activity.
        updateRestoreProgress();

        // Runs last because it touches every view field assigned above.
        updateSyncState();
    }



    @Override
    protected void onDestroy() {
        // Clears the listener so the singleton no longer refers to this activity after it is
        // destroyed.
        FirebaseManager.getInstance().setListener(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Events arrive only between onStart and onStop, delivered on the main thread as the
        // subscriber's ThreadMode asks.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DictItem dictItem) {
        // The button is enabled directly, then updateRestoreProgress applies isRestoring: if the
        // manager still reports restoring, the button is disabled again and the progress bar
        // stays.
        if (dictItem.word.equals("BACKUP_FINISH")) {
           if (restoreButton != null)  restoreButton.setEnabled(true);
           updateRestoreProgress();
        }

    }

}
