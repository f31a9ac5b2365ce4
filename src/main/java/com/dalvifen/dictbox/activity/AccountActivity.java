/*
 * Shows whether a Google account is signed in through the shared FirebaseManager singleton and
 * lets the user sign in or out. A login or logout click registers this activity as the manager's
 * listener and starts the operation. The result comes back through onActivityResult, which
 * forwards it to the manager, and then through onSignedIn or onSignedOut, which mark
 * signInChanged, drop the listener and refresh the views. A null or empty account id counts as
 * signed out everywhere. After a sign-in the user is offered a dialog that opens
 * BackupSyncActivity.
 */
package com.dalvifen.dictbox.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class AccountActivity extends BaseAdActivity implements  FirebaseManager.SignInListener {


    // View
    Button loginButton;
    Button logoutButton;

    RelativeLayout topViewContainer;


    /**
     * Toggles the top container and the logout button from the current account id, so exactly one
     * of them is visible; an id of "" hides logout just as null does. Runs on create, on every
     * resume and after each sign-in or sign-out callback.
     */
    void updateLoginViews()
    {
        if (FirebaseManager.getInstance().getAccountId() == null || FirebaseManager.getInstance().getAccountId().length() == 0) {
            topViewContainer.setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.GONE);
        }
        else {
            topViewContainer.setVisibility(View.GONE);
            logoutButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Yes hides the logout button and opens BackupSyncActivity; No just closes the dialog.
     */
    private void showAutoBackupDialog()
    {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        logoutButton.setVisibility(View.GONE);
                        Intent i = new Intent(AccountActivity.this, BackupSyncActivity.class);
                        startActivity(i);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Auto backup keeps your words on the cloud and sync it to all devices. Enable it now ?")
                .setPositiveButton(getResources().getText(R.string.yes), dialogClickListener)
                .setNegativeButton(getResources().getText(R.string.no), dialogClickListener).show();
    }

    /**
     * Auto sync is switched off in settings before signing out, and the listener is set first so
     * the manager can report back through onSignedOut.
     */
    void logout()
    {
        DictBoxApp.putSetting(AppConstants.PREF_AUTO_SYNC_ENABLED, false);
        FirebaseManager.getInstance().setListener(this);
        FirebaseManager.getInstance().signOut(this);
    }
    /**
     * Does nothing when an account id is already present, so a click while signed in starts no new
     * sign-in.
     */
    void login()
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

        // Once the sign-out result arrives, the manager's signInChanged is set and the listener
        // is cleared, so later callbacks no longer reach this activity.
        FirebaseManager.getInstance().signInChanged = true;
        FirebaseManager.getInstance().setListener(null);
        updateLoginViews();
    }

    @Override
    public void onSignedIn(String userName) {
        ((TextView)findViewById(R.id.user_email)).setText(userName);

        FirebaseManager.getInstance().signInChanged = true;
        FirebaseManager.getInstance().setListener(null);
        updateLoginViews();
        showAutoBackupDialog();
    }

    /**
     * Only a missing network is reported to the user; any other error string is ignored here.
     */
    @Override
    public void onSignInError(String error) {
        if (!AppUtils.isNetworkAvailable())
        {
            Toast.makeText(this, "Please Connect to Internet", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Exceptions from the superclass are caught so the result is still forwarded to the
        // manager below.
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
        setContentView(R.layout.activity_account);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        TextView userEmailTextView = findViewById(R.id.user_email);
        if (FirebaseManager.getInstance().getAccountId() != null)
            userEmailTextView.setText(FirebaseManager.getInstance().getAccountId());

        FirebaseManager.getInstance().configureGoogleClient(this);

        loginButton = (Button) findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        logoutButton = (Button) findViewById(R.id.btnLogout);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               logout();
            }
        });

        topViewContainer = (RelativeLayout) findViewById(R.id.topViewContainer);

        // Runs last because it dereferences topViewContainer and logoutButton, which are only
        // assigned just above.
        updateLoginViews();
    }



    @Override
    protected void onDestroy() {
        // Clears the listener so the singleton stops holding this activity once it is destroyed.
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
    protected void onResume() {
        super.onResume();
        updateLoginViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so bus events reach this activity only while
        // it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DictItem dictItem) {


    }

}
