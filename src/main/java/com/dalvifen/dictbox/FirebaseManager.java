/*
 * Keeps a signed-in user's word lists in step with a Firebase Realtime Database tree under
 * words/<encoded email>. Sign-in starts with configureGoogleClient and startSignIn;
 * onActivityResult stores the Google email and name in settings, then firebaseAuthWithGoogle
 * exchanges the token for a Firebase session. startSync attaches a child listener and runs
 * loadUncommitted, initialSync and InitialSyncTask, which push local actions to the database.
 * After that, local list events from EventBus and remote child events are each debounced by a
 * Handler and handled in serial AsyncTasks. Each device tags its own writes through "added-to" and
 * "remover" with its syncer id, so it can skip the echoes of them.
 */
package com.dalvifen.dictbox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalvifen.dictbox.model.DictItem;
import com.dalvifen.dictboxar.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

/**
 * Used as one shared object through getInstance, but the constructor is public, and every new
 * instance registers itself on the default EventBus.
 */
public class FirebaseManager {
    /**
     * Created lazily by the first getInstance call.
     */
    private static FirebaseManager instance = null;
    /**
     * Set true by RestoreTask when its background work starts, and set false when it finishes or
     * when subscribeToWords cannot start a restore.
     */
    public boolean isRestoring;
    private FirebaseAuth auth;
    private FirebaseAuth.AuthStateListener authListener;
    /**
     * Set by the auth state listener built in init.
     */
    private FirebaseUser user;
    SignInListener listener;
    ProgressDialog progressDialog;
    private GoogleApiClient googleApiClient;
    Context appContext;
    String logTag = "FirebaseManager";
    /**
     * Root of the database; getWordRef and startSync build every word path from it.
     */
    DatabaseReference rootRef;
    /**
     * Points at words/<encoded email> while syncing. startSync sets it and detachListeners sets it
     * back to null; queueLocalAction drops events while it is null.
     */
    DatabaseReference wordRef;
    boolean hasPendingSync = false;
    /**
     * Built once by getChildListener and reused, so removeEventListener in detachListeners
     * detaches the same object that was attached.
     */
    ChildEventListener childListener;
    public boolean signInChanged = false;

    /**
     * Actions already written to the database whose completion callback has not yet removed them.
     * saveUncommitted persists them together with uncommittedActions, so an action that is not yet
     * confirmed is sent again after a reload.
     */
    private List committedActions;
    /**
     * Actions still to be written. They are restored from the "uncommittedactions" setting, filled
     * by InitialSyncTask and PendingActionsTask, and drained by processUncommitted.
     */
    private List uncommittedActions;
    /**
     * Raw child maps from onChildAdded, waiting for RemoteAddTask. This list and the ones around
     * it stay null until loadUncommitted runs, which is why signOut checks for null.
     */
    private List remoteAddQueue;
    /**
     * Child maps from onChildRemoved, waiting for RemoteRemoveTask.
     */
    private List remoteRemoveQueue;
    /**
     * DictItem list-change events waiting for PendingActionsTask.
     */
    private List localActionQueue;


    /**
     * Created in loadUncommitted on the calling thread's Looper. Each handler debounces one task:
     * a new event cancels the pending runnable and posts it again with a 3000 ms delay.
     */
    Handler addHandler;
    Handler actionHandler;
    Handler removeHandler;

    /**
     * Fired by addHandler once no new remote add has arrived for 3 seconds. It drains
     * remoteAddQueue through AppUtils.executeTaskSerial.
     */
    private Runnable addRunnable = new Runnable() {
        public void run() {
            RemoteAddTask task = new RemoteAddTask();
            AppUtils.executeTaskSerial(task, new Integer[0]);
        }
    };

    /**
     * Fired by actionHandler 3 seconds after the last local list change. It turns localActionQueue
     * into uncommitted actions.
     */
    private Runnable actionRunnable = new Runnable() {
        public void run() {
            PendingActionsTask task = new PendingActionsTask();
            AppUtils.executeTaskSerial(task, new DictItem[0]);
        }
    };

    /**
     * Fired by removeHandler 3 seconds after the last remote removal. It applies remoteRemoveQueue
     * to the local lists.
     */
    private Runnable removeRunnable = new Runnable() {
        public void run() {
            RemoteRemoveTask task = new RemoteRemoveTask();
            AppUtils.executeTaskSerial(task, new Integer[0]);
        }
    };


    public static FirebaseManager getInstance() {
        if (instance == null) {
            instance = new FirebaseManager();
        }
        return instance;
    }

    /**
     * Unregistering before registering keeps the same object from being registered twice, which
     * greenrobot EventBus rejects with an exception.
     */
    public FirebaseManager() {
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
        appContext = DictBoxApp.getInstance().getApplicationContext();
        init();
    }

    /**
     * In the calls shown here, onSignedOut and onSignInError always receive "", and onSignedIn
     * receives the stored account email.
     */
    public interface SignInListener {
        void onSignedIn(String userId);

        void onSignedOut(String userId);

        void onSignInError(String userId);

    }

    /**
     * Takes the FirebaseAuth instance and the database root, and builds a state listener that
     * copies the current Firebase user into the user field.
     */
    public void init() {
        auth = FirebaseAuth.getInstance();
        rootRef = FirebaseDatabase.getInstance().getReference();
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    Log.d(logTag, "onAuthStateChanged:signed_in:" + user.getUid());
                } else {
                    // User is signed out
                    Log.d(logTag, "onAuthStateChanged:signed_out");
                }
            }
        };


    }

    /**
     * Resets all five lists and all three handlers, so anything queued in memory before this call
     * is dropped. It then reloads the saved actions as uncommitted and starts initialSync.
     */
    void loadUncommitted() {
        committedActions = new ArrayList<Map>();
        uncommittedActions = new ArrayList<Map>();
        remoteAddQueue = new ArrayList<Map>();
        remoteRemoveQueue = new ArrayList<Map>();
        localActionQueue = new ArrayList();

        addHandler = new Handler();
        actionHandler = new Handler();
        removeHandler = new Handler();


        JSONArray uncommittedJSON = null;

        // getJSONArray throws when the key is missing or is not an array; the exception is
        // swallowed, leaving uncommittedJSON null, and nothing is loaded.
        try {
            uncommittedJSON = DictBoxApp.getSettingsJson().getJSONArray("uncommittedactions");
        } catch (Exception ex) {

        }

        Map newMap = null;
        Gson googleJson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        if (uncommittedJSON != null) {

            int size = uncommittedJSON.length();

            for (int i = 0; i < size; i++) {
                // Each element is turned back into JSON text with toString and parsed by Gson into
                // a Map, one action per element.
                String element = uncommittedJSON.opt(i).toString();
                newMap = (Map) googleJson.fromJson(element, Map.class);
                uncommittedActions.add(newMap);
            }
        }
        initialSync();
    }

    /**
     * Runs in this order: save pending actions and detach the child listener; sign out of
     * Firebase, then Google, then Facebook; cancel the debounced runnables; empty the queues;
     * blank the stored account; clear local sync data. Each external sign-out has its own try
     * block, so a failure in one does not stop the later steps.
     */
    public void signOut(FragmentActivity fragment) {
        detachListeners();

        auth.signOut();
        try {
            // The result callback only informs the listener. onSignedOut is called only if this
            // Google sign-out call succeeds in delivering a result.
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback() {
                @Override
                public void onResult(@NonNull Result result) {
                    onSignOutResult((Status) result);
                }

                public void onSignOutResult(@NonNull Status status) {
                    if (listener != null) {
                        listener.onSignedOut("");
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            LoginManager.getInstance().logOut();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The three handlers are created together in loadUncommitted, so checking addHandler alone
        // is enough to guard all three.
        if (addHandler != null) {
            addHandler.removeCallbacks(addRunnable);
            removeHandler.removeCallbacks(removeRunnable);
            actionHandler.removeCallbacks(actionRunnable);
        }

        // The three queues are also created together in loadUncommitted, so a single null check
        // covers them.
        if (remoteAddQueue != null) {
            remoteAddQueue.clear();
            remoteRemoveQueue.clear();
            localActionQueue.clear();
        }
        clearStoredAccount();

        clearLocalData();


    }

    /**
     * Blanks the keys instead of removing them. getAccountId then returns "" rather than null, and
     * callers treat that as signed out through their length checks.
     */
    private void clearStoredAccount() {
        try {
            DictBoxApp.getSettingsJson().put(AppConstants.PREF_GOOGLE_EMAIL, "");
            DictBoxApp.getSettingsJson().put(AppConstants.PREF_GOOGLE_NAME, "");
            DictBoxApp.saveSettings();
        } catch (Exception ex) {

        }
    }


    /**
     * The argument is ignored; the call only persists the current action lists on a background
     * task.
     */
    void syncUncommitted(DictItem actionIntent) {
        UncommittedSyncTask task = new UncommittedSyncTask();

        AppUtils.executeTaskSerial(task, new String[0]);
    }



    /**
     * Removing "syncerid" makes getSyncerId create a new device id next time. Removing the
     * first-sync flag makes InitialSyncTask upload every local word again after the next sign-in.
     */
    void clearLocalData() {
        DictBoxApp.removeSetting("syncerid");
        DictBoxApp.removeSetting("uncommittedactions");
        DictBoxApp.removeSetting(AppConstants.PREF_ADDED_LOCAL_WORDS_FIRST_SYNC);


        SaveDataTask task = new SaveDataTask();
        AppUtils.executeTaskSerial(task, new String[0]);
    }

    /**
     * Persists settings off the main thread. As in every task below, doInBackground delegates to
     * runInBackground and onPostExecute delegates to finishRun, which calls super.onPostExecute.
     */
    public class SaveDataTask extends AsyncTask<String, Void, String> {

        protected String runInBackground(String... els) {
            DictBoxApp.saveSettings();
            return null;
        }

        protected void finishRun(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... els) {

            String s = runInBackground(els);
            return s;
        }

        @Override
        protected void onPostExecute(String o) {
            finishRun(o);
        }
    }

    /**
     * Reads the whole words/<encoded id> node once and hands the snapshot to RestoreTask. A null
     * id falls back to the stored account, and an empty or unencodable id clears isRestoring
     * without reading anything.
     */
    public void subscribeToWords(String userId) {
        if (userId == null) {
            userId = getAccountId();
        }
        if (userId == null || userId.length() == 0) {
            isRestoring = false;
            return;
        }
        String encodedKey = encodeKey(userId);
        if (encodedKey == null) {
            isRestoring = false;
            return;
        }

        final String subPath = String.format("words/%s", encodedKey);
        Log.d(logTag,"subPath:"+subPath);
        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        try {
            database.getReference().child(subPath).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    isRestoring = false;
                }

                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null) {
                        startRestore(dataSnapshot);
                    } else {
                        isRestoring = false;
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            isRestoring = false;
        }
    }



    /**
     * Skips when no one is signed in or before loadUncommitted has created the lists. It persists
     * committed and uncommitted actions as one JSON list under "uncommittedactions".
     */
    void saveUncommitted() {
        if (getAccountId() == null || getAccountId().length() <= 0) {
            return;
        }
        if (committedActions == null || uncommittedActions == null) {
            return;
        }
        ArrayList dataList = null;

        // Both lists are copied under the same lock that addToList and removeSafely take, so the
        // snapshot does not mix a half-done move between the two lists.
        synchronized (this) {
            dataList = new ArrayList();
            dataList.addAll(committedActions);
            ArrayList uncommitted = (ArrayList) ((ArrayList) uncommittedActions).clone();
            dataList.addAll(uncommitted);
        }
        Gson gson = new Gson();
        String json = gson.toJson(dataList);
        DictBoxApp.putSetting("uncommittedactions", json);
        DictBoxApp.saveSettings();
    }

    public void setListener(SignInListener listener) {
        this.listener = listener;
    }

    /**
     * Dismisses any earlier dialog first, so only one is held at a time. It shows nothing when the
     * activity is finishing, and the dialog cannot be cancelled by the user.
     */
    public void showProgress(Activity activity, String msg) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (activity.isFinishing()) {
            return;
        }
        progressDialog = ProgressDialog.show(activity,
                msg, activity.getString(R.string.text_please_wait));


        progressDialog.setCancelable(false);
    }

    /**
     * Needs configureGoogleClient to have set googleApiClient. The request code 9001 must match
     * the check in onActivityResult.
     */
    public void startSignIn(FragmentActivity fragment) {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        fragment.startActivityForResult(signInIntent, 9001);
    }

    /**
     * Runs only when auto-sync is enabled or bForceSync is true, and only when an account is
     * stored. It returns true once the listener is attached.
     */
    public boolean startSync(boolean bForceSync) {

        if (!DictBoxApp.getSettingsJson().optBoolean(AppConstants.PREF_AUTO_SYNC_ENABLED, false) && !bForceSync)
            return false;
        if (getAccountId() == null || getAccountId().length() <= 0) {
            return false;
        }
        String encodedKey = encodeKey(getAccountId());
        if (encodedKey == null) {
            return false;
        }
        String subPath = String.format("words/%s", encodedKey);
        wordRef = rootRef.child(subPath);
        // Must run before the listener is attached, because onChildAdded immediately uses
        // addHandler and remoteAddQueue, and loadUncommitted is what creates them.
        loadUncommitted();
        wordRef.addChildEventListener(getChildListener());
        return true;
    }

    /**
     * Drops the dialog reference even when the activity is finishing and the dialog is left alone.
     */
    public void hideProgress(Activity activity) {
        if (progressDialog != null && !activity.isFinishing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Saves pending actions in the background, detaches the child listener and nulls wordRef,
     * which also makes queueLocalAction ignore further events. It also clears the first-sync flag.
     */
    void detachListeners() {
        UncommittedSyncTask task = new UncommittedSyncTask();
        AppUtils.executeTaskSerial(task, new String[0]);
        if (wordRef != null && getChildListener() != null) {
            wordRef.removeEventListener(getChildListener());
            wordRef = null;
        }
        DictBoxApp.removeSetting(AppConstants.PREF_ADDED_LOCAL_WORDS_FIRST_SYNC);
    }

    /**
     * Writes email and name as two separate values under users/<encoded email>. It does nothing if
     * either value is null or empty.
     */
    void submitUserInfo(String userId, String name) {
        Log.d(logTag, "Submit User Info:" + userId + "-" + name);
        if (userId == null || name == null || userId.length() == 0 || name.length() == 0) {
            return;
        }
        String encodedKey = encodeKey(userId);
        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        database.getReference().child("users").child(encodedKey).child("email").setValue(userId);
        database.getReference().child("users").child(encodedKey).child("name").setValue(name);


    }

    // Returns the id of this device, created from the current time on first use.
    String getSyncerId() {
        synchronized (this) {
            // Uses the same lock as addToList, so two threads cannot both create an id. The new id
            // is only put into settings here; it is written to storage at the next saveSettings
            // call.
            String syncerid = DictBoxApp.getSettingsJson().optString("syncerid");
            if (syncerid == null || syncerid.length() == 0) {
                // The millisecond count is all digits, which encodeKey leaves unchanged.
                syncerid = String.format("%d", new Date().getTime());
                syncerid = encodeKey(syncerid);
                DictBoxApp.putSetting("syncerid", syncerid);
            }
            return syncerid;
        }
    }


    /**
     * Uses the same lock as processUncommitted and saveUncommitted when they read the action
     * lists.
     */
    void addToList(Map item, List theList) {
        synchronized (this) {
            theList.add(item);
        }
    }

    void removeSafely(Map item, List theList) {
        synchronized (this) {
            // List.remove matches by equals. If two maps have equal content, the first one in the
            // list is removed, which may not be this exact instance.
            theList.remove(item);
        }
    }

    /**
     * Depends only on the stored Google email, not on the FirebaseAuth session.
     */
    public boolean isSignedIn() {
        try {
            String account = getAccountIdOrEmpty();
            if (account.length() > 0) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Each event restarts the 3-second timer, so a burst of list changes leads to one
     * PendingActionsTask run 3 seconds after the last change. Events are dropped while nothing is
     * signed in or syncing.
     */
    public void queueLocalAction(DictItem object) {
        String userId = getAccountId();
        if (userId == null || userId.length() == 0) {
            return;
        }
        if (wordRef == null) {
            return;
        }
        actionHandler.removeCallbacks(actionRunnable);
        synchronized (localActionQueue) {
            localActionQueue.add(object);
        }
        actionHandler.postDelayed(actionRunnable, 3000);
    }

    /**
     * Turns each queued DictItem's "word-actions" list into uncommitted actions tagged with the
     * list's display name, then writes them out through processUncommitted.
     */
    public class PendingActionsTask extends AsyncTask<DictItem, Void, String> {

        protected String runInBackground(DictItem... els) {
            Map item;

            List tempQueue = null;
            synchronized (localActionQueue) {
                // The queue is copied, so new events can be queued while the loop runs. Each
                // processed object is removed on its own, so events added after the copy stay for
                // the next run.
                tempQueue = (ArrayList) ((ArrayList) localActionQueue).clone();
            }
            for (int i = 0; i < tempQueue.size(); i++) {


                DictItem object = (DictItem) tempQueue.get(i);
                Map dataMap = object.extras;
                WordList list = object.listEntry;

                List actionList = (List) dataMap.get("word-actions");
                for (int j = 0; j < actionList.size(); j++) {
                    Map actionItem = (Map) actionList.get(j);
                    // Skips actions tagged sender "remote", the same tag that RemoteAddTask and
                    // RemoteRemoveTask pass to WordList, so changes that came from the database
                    // are not written back to it.
                    if (actionItem.get("sender") != null && actionItem.get("sender").equals("remote")) {
                        continue;
                    }
                    item = new HashMap();
                    item.putAll(actionItem);
                    item.put("list", list.getDisplayName());
                    uncommittedActions.add(item);
                }
                synchronized (localActionQueue) {
                    localActionQueue.remove(object);
                }
            }
            processUncommitted();
            return null;
        }

        protected void finishRun(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(DictItem... els) {

            String s = runInBackground(els);
            return s;
        }

        @Override
        protected void onPostExecute(String o) {
            finishRun(o);
        }
    }

    /**
     * Runs once per first-sync flag: it queues an add action for every word in every local list,
     * then sets and saves the flag. It always finishes with processUncommitted, which also sends
     * any actions restored from settings.
     */
    public class InitialSyncTask extends AsyncTask<String, Void, String> {

        protected String runInBackground(String... els) {
            if (DictBoxApp.getSettingsJson().optBoolean(AppConstants.PREF_ADDED_LOCAL_WORDS_FIRST_SYNC, false)) {
                Log.d(logTag, "first sync done before");
            } else {
                List lists = null;
                // The set of lists and each list's words are copied under their own locks, so
                // later edits do not disturb the loop.
                synchronized (WordListManager.getInstance()) {
                    lists = WordListManager.getInstance().getAllLists();
                }
                for (int i = 0; i < lists.size(); i++) {
                    WordList wordList = (WordList) lists.get(i);
                    ArrayList words = null;
                    synchronized (wordList) {
                        words = (ArrayList) ((ArrayList) wordList.words).clone();
                    }
                    for (int j = 0; j < words.size(); j++) {
                        WordItem wordItem = (WordItem) words.get(j);
                        Map item = new HashMap();
                        item.put("word-info", wordItem.toMap());
                        item.put("word_action", AppConstants.ACTION_ADD);
                        item.put("list", wordList.getDisplayName());

                        addToList(item, uncommittedActions);
                    }
                }
                DictBoxApp.putSetting(AppConstants.PREF_ADDED_LOCAL_WORDS_FIRST_SYNC, true);
                DictBoxApp.saveSettings();
            }

            processUncommitted();

            return null;
        }

        protected void finishRun(String result) {
            super.onPostExecute(result);
            // EventBus registration is renewed only after the upload has finished.
            // registerEventBus does this only while an account is stored.
            registerEventBus();
        }

        @Override
        protected String doInBackground(String... els) {

            String s = runInBackground(els);
            return s;
        }

        @Override
        protected void onPostExecute(String o) {
            finishRun(o);
        }
    }

    // Records in "added-to" that this device already has the item.
    void markAddedHere(Map item) {
        // The existing "added-to" map is copied into a new map rather than changed in place. For
        // example, {"d1":true} becomes {"d1":true, <this id>:true}.
        Map addedTo = (Map) item.get("added-to");
        if (addedTo == null) {
            addedTo = new HashMap();
        }
        Map tempMap = new HashMap();
        tempMap.putAll(addedTo);
        tempMap.put(getSyncerId(), true);
        item.put("added-to", tempMap);
    }

    /**
     * Moves each uncommitted action to committedActions and writes it to
     * words/<account>/<list>__<word>. Add actions set the value and remove actions delete it. The
     * completion callback removes the action from committedActions whether or not there was an
     * error.
     */
    void processUncommitted() {
        List tempQueue;
        synchronized (this) {
            tempQueue = (ArrayList) ((ArrayList) uncommittedActions).clone();
        }
        for (int i = 0; i < tempQueue.size(); i++) {
            final Map item = (Map) tempQueue.get(i);
            try {

                // The action leaves uncommittedActions before any check, so one whose word-info
                // converts to null is dropped entirely.
                removeSafely(item, uncommittedActions);
                String word_action = (String) item.get("word_action");
                String listName = (String) item.get("list");
                Map wordInfo = WordListManager.convertDateToTimestamp((Map) item.get("word-info"));

                if (wordInfo == null) {
                    continue;
                }

                addToList(item, committedActions);
                wordInfo.put("list", listName);
                // Tagging the written value with this device's id lets onChildAdded and
                // runAddQueue recognise this device's own write and skip it.
                markAddedHere(wordInfo);

                DatabaseReference wRef = getWordRef((String) wordInfo.get("word"), listName);

                if (word_action.equals(AppConstants.ACTION_ADD)) {

                    wRef.setValue(wordInfo, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            removeSafely(item, committedActions);
                        }
                    });


                } else if (word_action.equals(AppConstants.ACTION_REMOVE)) {
                    // "remover" is written before the delete so that onChildRemoved on this device
                    // sees its own id and ignores the echo.
                    wRef.child("remover").setValue(getSyncerId());
                    wRef.removeValue(new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            removeSafely(item, committedActions);
                        }
                    });
                }


            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * With an account stored, it uploads and processes actions in the background; InitialSyncTask
     * then renews the EventBus registration when it finishes.
     */
    void initialSync() {
        String userId = getAccountId();
        if (userId == null || userId.length() == 0) {
            registerEventBus();
            return;
        }


        InitialSyncTask task = new InitialSyncTask();
        AppUtils.executeTaskSerial(task, new String[0]);


    }

    /**
     * Unregistering and then registering leaves exactly one registration, however many times this
     * runs.
     */
    void registerEventBus() {
        String userId = getAccountId();
        if (userId != null && userId.length() > 0) {
            EventBus.getDefault().unregister(this);
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Runs on the main thread, where the debounce handlers live. Only two marker words are acted
     * on: a list change queues a local action, and a save notice persists pending actions.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DictItem event) {
        Log.d(logTag, "onMessageEvent" + event.word);

        if (event.word.equals(AppConstants.NOTIF_WORD_LIST_CHANGED)) {
            queueLocalAction(event);
        }
        if (event.word.equals(AppConstants.NOTIF_PREPARE_FOR_SAVING)) {
            syncUncommitted(event);
        }
    }

    /**
     * The ID token for the web client id is what firebaseAuthWithGoogle needs for
     * GoogleAuthProvider. The email becomes the account id and the profile supplies the name.
     * enableAutoManage ties the client's connection to the activity's lifecycle.
     */
    public void configureGoogleClient(FragmentActivity fragment) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(fragment.getString(R.string.default_web_client_id))
                .requestEmail()
                .requestProfile()
                .build();
        googleApiClient = (new GoogleApiClient.Builder(fragment))
                .enableAutoManage(fragment, new GoogleApiClient.OnConnectionFailedListener() {
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        Log.d(logTag, "onConnectionFailed:" + connectionResult);
                        Toast.makeText(appContext, "Google Play Services Error.",
                                Toast.LENGTH_SHORT).show();
                    }


                })
                .addConnectionCallbacks(
                        new GoogleApiClient.ConnectionCallbacks() {

                            @Override
                            public void onConnected(Bundle connectionHint) {

                            }

                            @Override
                            public void onConnectionSuspended(int cause) {

                            }
                        })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

    }

    /**
     * Exchanges the Google ID token for a Firebase credential. Both listeners are scoped to the
     * activity, and each of them hides the progress dialog.
     */
    void firebaseAuthWithGoogle(GoogleSignInAccount acct, final Activity activity) {
        Log.d(logTag, "firebaseAuthWithGoogle:" + acct.getId());
        showProgress(activity, "Login with Google");
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        auth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d(logTag, "signInWithCredential:onComplete:" + task.isSuccessful());

                        // On failure the stored account id set in onActivityResult is cleared, and
                        // the listener is told of the error.
                        if (!task.isSuccessful()) {
                            Log.w(logTag, "signInWithCredential", task.getException());
                            clearStoredAccount();
                            Toast.makeText(appContext, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                            if (listener != null)
                                listener.onSignInError("");
                        } else {
                            // On success it records the email and name under users/ and reports
                            // the stored email to the listener.
                            submitUserInfo(getAccountId(), getDisplayName());
                            if (listener != null)
                                listener.onSignedIn(getAccountId());
                        }
                        hideProgress(activity);

                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (listener != null)
                            listener.onSignInError("");
                        hideProgress(activity);
                    }
                });
    }

    /**
     * Builds the key "<list>__<word>", with both parts encoded. For the list "My Words" and the
     * word "a/b" the key is "My%20Words__a%2Fb", placed under words/<encoded account>.
     */
    DatabaseReference getWordRef(String word, String list) {
        String erKey = String.format("%s__%s", encodeKey(list), encodeKey(word));
        String subPath = String.format("words/%s/%s", encodeKey(getAccountId()), erKey);
        DatabaseReference ref = rootRef.child(subPath);
        return ref;
    }

    /**
     * Firebase calls onChildAdded for every existing child right after the listener is attached,
     * and for each new child afterwards. So startSync feeds all remote words not yet marked for
     * this device into remoteAddQueue. Any exception, for example a value that is not a Map, is
     * swallowed.
     */
    ChildEventListener getChildListener() {
        if (childListener != null) {
            return childListener;
        }
        childListener = new ChildEventListener() {
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {
                if (dataSnapshot != null) {
                    try {
                        addHandler.removeCallbacks(addRunnable);
                        Map item = (Map) dataSnapshot.getValue();
                        if (item instanceof Map && item.get("added-to") != null) {
                            Map addedTo = (Map) item.get("added-to");
                            // A child already marked true for this device was written by it or has
                            // already been applied, so it is not queued.
                            if (addedTo.get(getSyncerId()) != null && (boolean) addedTo.get(getSyncerId())) {
                                return;
                            }
                        }
                        synchronized (remoteAddQueue) {
                            remoteAddQueue.add(item);
                        }
                        addHandler.postDelayed(addRunnable, 3000);
                    } catch (Exception ex) {

                    }
                }

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    try {
                        Map item = (Map) dataSnapshot.getValue();
                        // A removal done by this device carries its own id in "remover" and is
                        // ignored; any other removal is queued and debounced.
                        if (item instanceof Map && item.get("remover") != null && ((String) item.get("remover")).equals(getSyncerId())) {
                            return;
                        }
                        removeHandler.removeCallbacks(removeRunnable);
                        synchronized (remoteRemoveQueue) {
                            remoteRemoveQueue.add(item);
                        }
                        removeHandler.postDelayed(removeRunnable, 3000);
                    } catch (Exception ex) {

                    }
                }
            }
        };
        return childListener;
    }

    /**
     * Firebase keys cannot hold ".", "$", "#", "[", "]" or "/". urlEncode escapes all of these
     * except ".", which is replaced here. It returns null only if the encoding is rejected.
     */
    public static String encodeKey(String key) {
        try {
            return urlEncode(key, "UTF-8").replace(".", "%2E");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Differs from getAccountId only when the key is absent: this method returns "" and
     * getAccountId returns null.
     */
    public String getAccountIdOrEmpty() {
        if (DictBoxApp.getSettingsJson().has(AppConstants.PREF_GOOGLE_EMAIL))
            return DictBoxApp.getSettingsJson().optString(AppConstants.PREF_GOOGLE_EMAIL, "");
        return "";
    }

    public String getAccountId() {
        if (DictBoxApp.getSettingsJson().has(AppConstants.PREF_GOOGLE_EMAIL))
            return DictBoxApp.getSettingsJson().optString(AppConstants.PREF_GOOGLE_EMAIL, null);
        return null;
    }

    String getDisplayName() {
        if (DictBoxApp.getSettingsJson().has(AppConstants.PREF_GOOGLE_NAME))
            return DictBoxApp.getSettingsJson().optString(AppConstants.PREF_GOOGLE_NAME, null);
        return null;
    }

    // Percent-encodes every byte that is not a safe printable ASCII character.
    public static String urlEncode(String input, String encoding)
            throws UnsupportedEncodingException {
        // Bytes are taken as UTF-8 (from encodeKey), so every non-ASCII character becomes several
        // escaped bytes.
        byte[] bytes = input.getBytes(encoding);
        StringBuilder builder = new StringBuilder(bytes.length);
        for (int i = 0; i < bytes.length; ++i) {
            // Java bytes are signed, so 256 is added to negative values. For "é", the bytes 0xC3
            // and 0xA9 read as -61 and -87, become 195 and 169, and are written as "%C3%A9".
            int v = bytes[i];
            if (v < '\0') {
                v += 256;
            }
            // Control bytes, space, DEL, every non-ASCII byte and the listed symbols, among them
            // the "/", "#" and "$" that a database key can't hold, are encoded; other printable
            // ASCII, including ".", is kept as it is.
            if (v <= 32 || v >= 127 || v == '\"' || v == '%' || v == '<' || v == '>' || v == ' ' ||
                    v == '[' || v == '\\' || v == ']' || v == '^' || v == '`' || v == '{' || v == '|'
                    || v == '}' || v == '/' || v == '#' || v == '$') {
                // "%%" is a literal percent sign and "%02X" gives two uppercase hex digits, so a
                // space becomes "%20".
                builder.append(String.format("%%%02X", v));
            } else {
                builder.append((char) v);
            }
        }
        return builder.toString();
    }

    /**
     * Each removed child's word is passed to applyWordUpdate on the list found by name, with an
     * event map tagged sender "remote". Items whose list is not found, or whose value is not a
     * Map, are still taken off the queue.
     */
    public class RemoteRemoveTask extends AsyncTask<Integer, Void, String> {

        protected String runInBackground(Integer... integers) {
            Map item;

            List tempQueue = null;

            synchronized (remoteRemoveQueue) {
                tempQueue = (ArrayList) ((ArrayList) remoteRemoveQueue).clone();
            }
            if (tempQueue != null && tempQueue.size() > 0) {
                for (int i = 0; i < tempQueue.size(); i++) {
                    item = (Map) tempQueue.get(i);

                    if (item instanceof Map) {
                        WordList theList = (WordList) WordListManager.getInstance().findList((String) item.get("list"));
                        if (theList != null) {

                            Map eventMap = new HashMap();
                            eventMap.put("sender", "remote");
                            theList.applyWordUpdate((String) item.get("word"), eventMap);
                        }
                    }

                    // Removes under the remoteRemoveQueue lock, like the copy above.
                    synchronized (remoteRemoveQueue) {
                        remoteRemoveQueue.remove(item);
                    }
                }
            }
            return null;
        }


        protected void finishRun(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(Integer... integers) {
            String a = runInBackground(integers);
            return a;
        }

        @Override
        protected void onPostExecute(String o) {
            finishRun(o);
        }
    }

    /**
     * Persists the action lists off the main thread; it is used by syncUncommitted and
     * detachListeners.
     */
    public class UncommittedSyncTask extends AsyncTask<String, Void, String> {

        protected String runInBackground(String... els) {
            saveUncommitted();
            return null;
        }

        protected void finishRun(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... els) {

            String s = runInBackground(els);
            return s;
        }

        @Override
        protected void onPostExecute(String o) {
            finishRun(o);
        }
    }

    private void startRestore(DataSnapshot dataSnapshot) {
        RestoreTask task = new RestoreTask();
        AppUtils.executeTaskSerial(task, new DataSnapshot[]{dataSnapshot});
    }

    /**
     * Adds every remote child that has a "word" to its local list without echoing it back, saves
     * all lists, and then posts "BACKUP_FINISH" on EventBus.
     */
    public class RestoreTask extends AsyncTask<DataSnapshot, Void, String> {

        protected String runInBackground(DataSnapshot... snapshots) {
            isRestoring = true;
            DataSnapshot dataSnapshot = snapshots[0];
            DataSnapshot node;
            try {
                Iterator<? extends DataSnapshot> i = dataSnapshot.getChildren().iterator();
                while (i.hasNext()) {
                    node = i.next();
                    // The try block covers the whole loop, so an exception on one child stops the
                    // remaining children, but saveLists still runs afterwards.
                    Map item = (Map) node.getValue();
                    if (item instanceof Map && item.get("word") != null) {
                        WordList theList = (WordList) WordListManager.getInstance().getList((String) item.get("list"));
                        String word = (String) item.get("word");
                        // The stored timestamp is in seconds; for example, 1500 becomes new
                        // Date(1500000), which is in milliseconds.
                        Date date = new Date(AppUtils.toLong(item.get("timestamp")) * 1000L);

                        Map wordInfo = new HashMap();
                        wordInfo.putAll(item);

                        // The bookkeeping keys are stripped, so only the word's own data reaches
                        // addWordSilently; the "remote" tag travels separately in extra_data.
                        wordInfo.remove("word");
                        wordInfo.remove("list");
                        wordInfo.remove("added-to");
                        wordInfo.remove("timestamp");
                        Map extra_data = new HashMap();
                        extra_data.put("sender", "remote");

                        theList.addWordSilently(word, date, false, false, wordInfo, extra_data);
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            WordListManager.getInstance().saveLists(true);
            return null;
        }

        protected void finishRun(String result) {
            super.onPostExecute(result);
            Toast.makeText(DictBoxApp.getInstance().getApplicationContext(), "Restoring Done!", Toast.LENGTH_SHORT).show();
            isRestoring = false;
            DictItem item = new DictItem("BACKUP_FINISH");
            EventBus.getDefault().post(item);
        }

        @Override
        protected String doInBackground(DataSnapshot... volumes) {
            String a = runInBackground(volumes);
            return a;
        }

        @Override
        protected void onPostExecute(String o) {
            finishRun(o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(DictBoxApp.getInstance().getApplicationContext(), "Restoring...Please wait!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Drains remoteAddQueue in the background through runAddQueue.
     */
    public class RemoteAddTask extends AsyncTask<Integer, Void, String> {

        protected String runInBackground(Integer... integers) {
            runAddQueue();
            return null;
        }

        protected void finishRun(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(Integer... integers) {
            String a = runInBackground(integers);
            return a;
        }

        @Override
        protected void onPostExecute(String o) {
            finishRun(o);
        }
    }

    /**
     * Logs each remote add into its local list, then writes the item back with this device added
     * to "added-to". Rewriting an existing child fires onChildChanged, which does nothing here,
     * rather than onChildAdded.
     */
    private void runAddQueue() {
        List tempQueue = null;
        synchronized (remoteAddQueue) {
            tempQueue = (ArrayList) ((ArrayList) remoteAddQueue).clone();
        }
        if (tempQueue != null && tempQueue.size() > 0) {


            for (int i = 0; i < tempQueue.size(); i++) {
                try {
                    final Map item = (Map) tempQueue.get(i);

                    if (item instanceof Map && item.get("added-to") != null) {
                        Map addedTo = (Map) item.get("added-to");
                        // The "added-to" marker is checked again at processing time; items marked
                        // for this device are skipped but stay in the queue.
                        if (addedTo.get(getSyncerId()) != null && (boolean) addedTo.get(getSyncerId())) {
                            Log.d(logTag, "skip this item");
                            continue;
                        }
                    }
                    WordList theList = (WordList) WordListManager.getInstance().getList((String) item.get("list"));
                    String word = (String) item.get("word");
                    Date date = new Date(AppUtils.toLong(item.get("timestamp")) * 1000L);
                    Map wordInfo = new HashMap();
                    wordInfo.putAll(item);

                    wordInfo.remove("word");
                    wordInfo.remove("list");
                    wordInfo.remove("added-to");
                    wordInfo.remove("timestamp");

                    Map extra_data = new HashMap();
                    extra_data.put("sender", "remote");

                    theList.logWordAction(word, date, false, false, wordInfo,extra_data);
                    Map theItem = new HashMap();
                    theItem.putAll(item);
                    markAddedHere(theItem);

                    DatabaseReference itemRef = getWordRef(word, theList.getDisplayName());
                    itemRef.setValue(theItem, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            // An item leaves the queue only when its write back completes, so it
                            // stays queued until the database confirms the write.
                            synchronized (remoteAddQueue) {
                                remoteAddQueue.remove(item);
                            }
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A failing item is removed right away, so it is not retried on every later
                    // run.
                    synchronized (remoteAddQueue) {
                        remoteAddQueue.remove(tempQueue.get(i));
                    }
                }

            }
        }
    }


    /**
     * The caller must forward results from its own onActivityResult, and only request code 9001 is
     * handled. The email and name are stored before Firebase sign-in, so getAccountId already
     * works in the completion callback; a failed sign-in blanks them again.
     */
    public void onActivityResult(Activity activity, int requestCode, Intent data) {

        if (requestCode == 9001) {
            GoogleSignInResult googleSignInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            if (googleSignInResult.isSuccess()) {

                Log.d(logTag, "GoogleSignInResult success");
                GoogleSignInAccount account = googleSignInResult.getSignInAccount();

                String email = account.getEmail();
                String name = account.getDisplayName();
                Log.d(logTag, "my name:" + name);

                try {
                    DictBoxApp.getSettingsJson().put(AppConstants.PREF_GOOGLE_EMAIL, email);
                    DictBoxApp.getSettingsJson().put(AppConstants.PREF_GOOGLE_NAME, name);
                    DictBoxApp.saveSettings();
                } catch (Exception ex) {

                }
                firebaseAuthWithGoogle(account, activity);
            } else {
                // A failed Google sign-in never reaches Firebase; it shows a toast and reports
                // onSignInError("") to the listener.
                Toast.makeText(appContext, "Sign In failed!",
                        Toast.LENGTH_SHORT).show();
                Log.d("text", "handleOnResultActivity" + googleSignInResult.getStatus() + "-" + googleSignInResult.toString());
                if (listener != null)
                    listener.onSignInError("");
            }

        }

    }

}
