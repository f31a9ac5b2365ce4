/*
 * Shows the app's settings as a list built by SettingsAdapter and handles taps by opening other
 * screens, showing yes/no dialogs or pick-one popups, or writing the chosen value through
 * DictBoxApp.putSetting. After most changes, refreshList builds a new adapter so the rows show the
 * new state, and onStop writes the whole settings store to storage. The adapter also calls back
 * into this activity to ask for clipboard consent and for storage permission. If storage access is
 * refused for good, the user is offered the system app-details screen, and returnedFromSettings
 * makes onResume create the data folder again on return. A theme change saves at once and restarts
 * the process.
 */
package com.dalvifen.dictbox.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import adapters.SettingsAdapter;

import app.wordlist.ui.BookmarkDialogFragment;
import app.wordlist.ui.ListPopupFragment;
import app.wordlist.ui.ReminderDialogFragment;
import app.wordlist.ui.VoiceLanguageDialog;

import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.BaseAdActivity;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictionaryManager;
import com.dalvifen.dictbox.DictsManagerActivity;
import com.dalvifen.dictbox.ImageSearchSource;
import com.dalvifen.dictbox.AppConstants;
import com.dalvifen.dictbox.SoundManager;
import com.dalvifen.dictbox.model.Language;
import com.dalvifen.dictbox.model.ListInfo;
import com.dalvifen.dictbox.model.MenuItem2;
import com.dalvifen.dictboxar.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the list's click listener and as the callback target for the dialogs and the adapter, so
 * every listener set up here points back to this one instance.
 */
public class PreferenceActivity  extends BaseAdActivity implements AdapterView.OnItemClickListener, BookmarkDialogFragment.WordActionListener, VoiceLanguageDialog.VoiceLanguageListener, SettingsAdapter.OptionActionListener {
	
	
	/**
	 * refreshList replaces this with a new adapter instead of updating it, so the listeners are
	 * attached again each time it changes.
	 */
	SettingsAdapter adapter;
	
	/**
	 * Set only when the user is sent to the system app-details screen after a permanent storage
	 * denial. onResume reads it once to run ensureDictsFolder again and then clears it.
	 */
	boolean returnedFromSettings = false;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_preference);
					
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			
			listView = (ListView) findViewById(R.id.listWords);
		
			adapter = new SettingsAdapter(this);
		
			listView.setAdapter(adapter);
			// Registers this activity for the adapter's option callbacks, such as
			// onSettingSelected and onActionSelected.
			adapter.setListener(this);
		
			listView.setOnItemClickListener(this); 
			 
			DictBoxApp.getInstance().showFullAd(false);
			// Runs on every creation, so the data directory exists, when the app reports that it
			// needs one, before any row is tapped.
			this.ensureDictsFolder();
		}

	private void ensureDictsFolder() {
		if (DictBoxApp.getInstance().needsDictsFolder()) {
				try {
					String dataPath =  DictBoxApp.getInstance().getDataDirPath();
					File folder = new File(dataPath);
					folder.mkdirs();
					// mkdirs does nothing when something already sits at the path. For example, if
					// a plain file occupies it, this deletes the file and tries once more so a
					// directory can take its place. Any exception in this block is caught and
					// nothing is reported.
					if (!folder.exists() || !folder.isDirectory()) {
						folder.delete();
						folder.mkdirs();
					}
				} catch (Exception e) {

				}
		}
	}
	
	@Override
	public  void onItemClick(AdapterView a, View v, int position, long id) {
		MenuItem2 menuItem = (MenuItem2) adapter.getItem(position);
		// Dispatches on the action constant carried by the tapped row's MenuItem. Actions with no
		// case fall to the default and do nothing.
		switch (menuItem.action) {
		case GETPROVERSION:{
			try {
				// Opens the pro URL in whatever app handles ACTION_VIEW. A failure such as having
				// no handler is caught and ignored.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(DictBoxApp.getInstance().getProUrl()));
				startActivity(browserIntent);
				}catch(Exception e) {
					
				}
			
			break;
		}
		case MANAGEDICTS:
		{
			Intent intent = new Intent(this, DictsManagerActivity.class);
			startActivity(intent);
			break;
		}
		case MANAGEWEBDICTS:
		{
			Intent intent = new Intent(this, ReOrderActivity.class);
			startActivity(intent);
			break;
		}
		case WORDREMINDER:{
			 FragmentManager fm = getSupportFragmentManager();
			    ReminderDialogFragment dialog = new ReminderDialogFragment();
			    // The dialog reports back through the listener methods this activity implements.
			    dialog.setListener(this);
			    dialog.show(fm, "NotificationDialog");
			    break;
		}
		case WORD_OVERLAY:
		{
			Intent intent = new Intent(this, WordOverlaySettingActivity.class);
			startActivity(intent);
			break;
		}
	
		case CLEAR_AUDIO_CACHE:
		{
	
			// One listener serves both buttons and branches on which. Only the positive button
			// clears the sound cache and rebuilds the list from the current state.
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
	    			switch (which){
	    			case DialogInterface.BUTTON_POSITIVE:
	    				//Yes button clicked
	    				SoundManager.getInstance().clearSounds();
	    				refreshList();
	    			    break;

	    			case DialogInterface.BUTTON_NEGATIVE:
	    				//No button clicked
	    			    break;
	    			}
	    		}
	    	};
	    	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setMessage(getString(R.string.text_confirm_clear_sound_cache)).setPositiveButton(getString(R.string.yes), dialogClickListener)
	    	    .setNegativeButton(getString(R.string.no), dialogClickListener).show();
			break;
		}
		case CLEAR_IMAGE_CACHE:
		{
	
			// Works like the sound-cache prompt. The positive button clears stored pictures and
			// rebuilds the list, and the negative button does nothing.
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
	    			switch (which){
	    			case DialogInterface.BUTTON_POSITIVE:
	    				//Yes button clicked
	    				ImageSearchSource.clearPictures();
	    				refreshList();
	    			    break;

	    			case DialogInterface.BUTTON_NEGATIVE:
	    				//No button clicked
	    			    break;
	    			}
	    		}
	    	};
	    	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setMessage(getString(R.string.text_confirm_clear_image_cache)).setPositiveButton(getString(R.string.yes), dialogClickListener)
	    	    .setNegativeButton(getString(R.string.no), dialogClickListener).show();
			break;
		}
		
		case INSTALL_TTS:{
			
			// If the Google speech engine package is installed, this goes straight to its
			// voice-data install screen. Otherwise it asks first and, on Yes, opens the engine's
			// store page through a market: URI.
			if(DictBoxApp.isPackageInstalled("com.google.android.tts", this)){
				try
				{
					// ttsInitPending is set before startActivity, so it stays set even when the launch
					// throws and is only logged.
					DictBoxApp.getInstance().ttsInitPending = true;
					Intent installTTSIntent = new Intent();
					installTTSIntent.setPackage("com.google.android.tts");
					installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
					this.startActivity(installTTSIntent);  
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}
			else
			{
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {
		    			switch (which){
		    			case DialogInterface.BUTTON_POSITIVE:
		    				//Yes button clicked
		    				try {
		    					DictBoxApp.getInstance().ttsInitPending = true;
		    					Intent intent = new Intent(Intent.ACTION_VIEW);
		    					intent.setData(Uri.parse("market://details?id=com.google.android.tts"));
		    					startActivity(intent);
		    				}
		    				catch (Exception e){
		    					e.printStackTrace();
		    				}
		    			    break;

		    			case DialogInterface.BUTTON_NEGATIVE:
		    				
		    			    break;
		    			}
		    		}
		    	};
		    	
		    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    	builder.setMessage(getString(R.string.text_ask_install_google_tts)).setPositiveButton("Yes", dialogClickListener)
		    	    .setNegativeButton("No", dialogClickListener).show();
			}
			break;
		}
		case VOICE_ACCENT:{
			showAccentDialog();
			break;
		}
		case THEMES:{
			showThemeDialog();
			break;
		}
		case ONLINE_OFFLINE_SOUND:{
			showSoundSourceDialog();
			break;
		}
		case VOICE_LANG_DETECTION:{
			showVoiceLangDialog();
			break;
		}
		case OFFLINE_TRANSLATOR:
		{
			Intent intent = new Intent(this, OfflineTranslationActivity.class);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Builds a two-item popup whose tapped position chooses the accent tag. Any position other
	 * than 0 or 1 only dismisses the popup.
	 */
	private void showAccentDialog() {

		List values = new ArrayList();
		
		values.add("American English");
		values.add("British English");
		FragmentManager fm = getSupportFragmentManager();
	    final ListPopupFragment  dialogPopup = new ListPopupFragment();
	    dialogPopup.words = values;
	    dialogPopup.title = "Choose Accent Speaker";
	    dialogPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	 @Override
	    	 public void onItemClick(AdapterView parent, View v, int position, long id) {
	    		 // Position 0 stores the US locale tag and position 1 the GB tag under
	    		 // PREF_ACCENT. Each then rebuilds the list and sets ttsInitPending.
	    		 if (position == 0){
	    			DictBoxApp.putSetting(AppConstants.PREF_ACCENT, AppConstants.LOCALE_US_TAG);
	    			PreferenceActivity.this.refreshList();
	    			DictBoxApp.getInstance().ttsInitPending = true;
	    		 }
	    		 if (position == 1){
	    			 DictBoxApp.putSetting(AppConstants.PREF_ACCENT, AppConstants.LOCALE_GB_TAG);
	    				PreferenceActivity.this.refreshList();
	    				DictBoxApp.getInstance().ttsInitPending = true;
	    		 }
	    		 dialogPopup.dismiss();
	   
	    	 }
	    });
	    try {
	        // Showing a fragment can throw, for example after the activity state has been saved.
	        // The exception is only printed.
	        dialogPopup.show(fm, "ListPopup");
	    } catch ( Exception e) {
	         e.printStackTrace();
	    }
    }
	
	
	private void showSoundSourceDialog() {
		List values = new ArrayList();
		
		values.add("Automatic");
		values.add("Offline First");
		FragmentManager fm = getSupportFragmentManager();
	    final ListPopupFragment  dialogPopup = new ListPopupFragment();
	    dialogPopup.words = values;
	    dialogPopup.title = "Choose Sound Source";
	    dialogPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	 @Override
	    	 public void onItemClick(AdapterView parent, View v, int position, long id) {
	    		 // Position 0, Automatic, stores true under PREF_OFFLINE_SOUND_FIRST, and position
	    		 // 1, Offline First, stores false. The list is rebuilt after either choice.
	    		 if (position == 0){
	    			 DictBoxApp.putSetting(AppConstants.PREF_OFFLINE_SOUND_FIRST, true);
	    			 PreferenceActivity.this.refreshList();
	    		 }
	    		 if (position == 1){
	    			 DictBoxApp.putSetting(AppConstants.PREF_OFFLINE_SOUND_FIRST, false);
	    			 PreferenceActivity.this.refreshList();
	    		 }
	    		 
	    		 dialogPopup.dismiss();
	   
	    	 }
	    });
	    try {
	        dialogPopup.show(fm, "ListPopup");
	    } catch ( Exception e) {
	         e.printStackTrace();
	    }
		
	}
	
	/**
	 * Items System, Light and Dark map to theme values 0, 1 and 2. Each value is written both to
	 * the settings and through AppUtils.saveThemeMode, then saved to storage before restartApp.
	 * The save has to come first because restartApp ends the process, and unsaved in-memory
	 * settings would be lost.
	 */
	private void showThemeDialog() {

		List values = new ArrayList();
		
		values.add("System");
		values.add("Light");
		values.add("Dark");
		FragmentManager fm = getSupportFragmentManager();
	    final ListPopupFragment  dialogPopup = new ListPopupFragment();
	    dialogPopup.words = values;
	    dialogPopup.title = "Choose Theme";
	    dialogPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	 @Override
	    	 public void onItemClick(AdapterView parent, View v, int position, long id) {
	    		
				// index steps through 0, 1 and 2 alongside the three checks. For example, tapping
				// Dark (position 2) fails the first two checks and matches after the second
				// increment, so it stores 2.
				int index = 0;
	    		if (position == index){
	    			DictBoxApp.putSetting(AppConstants.PREF_THEME, 0);
					AppUtils.saveThemeMode(getApplicationContext(), 0);
					try {
						DictBoxApp.saveSettings();
					} catch (Exception e) {
						Log.e("", "err");
					}
					restartApp();
	    		 }
	    		index++;
	    		 if (position == index){
	    			 DictBoxApp.putSetting(AppConstants.PREF_THEME, 1);
	    			 AppUtils.saveThemeMode(getApplicationContext(), 1);
						try {
							DictBoxApp.saveSettings();
						} catch (Exception e) {
							Log.e("", "err");
						}
						restartApp();
	    		 }
	    		 index++;
	    		 if (position == index){
	    			 DictBoxApp.putSetting(AppConstants.PREF_THEME, 2);
	    			 AppUtils.saveThemeMode(getApplicationContext(), 2);
						try {
							DictBoxApp.saveSettings();
						} catch (Exception e) {
							Log.e("", "err");
						}
						restartApp();
	    		 }
	    		 dialogPopup.dismiss();
	   
	    	 }
	    });
	    try {
	        dialogPopup.show(fm, "ListPopup");
	    } catch ( Exception e) {
	         e.printStackTrace();
	    }
	    
		
	}
	
	// Relaunches the app in a fresh task and ends the current process
	private void restartApp(){
		Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
		// CLEAR_TASK only takes effect together with NEW_TASK. With both set, the existing back
		// stack is discarded and the relaunch starts fresh from the launcher activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);

		// The new task is requested before the process is killed, so the system can start it after
		// this process is gone.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
		
		
	}
	
	@Override
	protected void onStop(){
		// Writes the in-memory settings to storage whenever the screen leaves view. This covers
		// changes stored through putSetting without an immediate save, such as accent, sound
		// source, voice language and the reminder list.
		super.onStop();
		 try {
			 DictBoxApp.saveSettings();
		}  catch( Exception e) {
			 Log.e("", "err");
		}
	}
	
	ListView listView;
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
	switch(item.getItemId()) {
	// The action-bar up arrow behaves like the back button instead of navigating to a parent
	// screen.
	case android.R.id.home: 
		
		this.onBackPressed();
		return true;

	default:break;
	}
		
	return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSettingSelected() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			switch (which){
    			case DialogInterface.BUTTON_POSITIVE:
    				//Yes button clicked
    				 DictBoxApp.putSetting(AppConstants.PREF_DISABLED_CLIPBOARD_LOOKUP, false);
    					try {
    						DictBoxApp.saveSettings();
    					} catch (Exception e) {
    						Log.e("", "err");
    					}
    			    break;

    			case DialogInterface.BUTTON_NEGATIVE:
    				if (adapter != null)
    					adapter.notifyDataSetChanged();
    			    break;
    			}
    		}
    	};
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("Permit app to utilize Clipboard Data");
    	builder.setMessage(getString(R.string.text_ask_to_use_clipboard)).setPositiveButton(getString(R.string.agree), dialogClickListener)
    	    .setNegativeButton(getString(R.string.deny), dialogClickListener).show();

	}
	
	@Override
	public void onCopyToList(ListInfo listInfo, String word) {
		
	}
	
	@Override
	public void onItemPicked(ListInfo listInfo) {
		// Lists whose type is 5 are ignored. For any other list, its fileName goes straight into
		// the settings JSON under NOTIF_WORDLIST, and onStop later writes it to storage.
		if (listInfo.type == 5){
			return;
		}
		try {
			JSONObject json = DictBoxApp.getSettingsJson();
			json.put(AppConstants.NOTIF_WORDLIST, listInfo.fileName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void showVoiceLangDialog() {
		FragmentManager fm = getSupportFragmentManager();
		VoiceLanguageDialog dialogCopy = new VoiceLanguageDialog();
		// The chosen code comes back in onLanguageSelected.
		dialogCopy.setListener(this);
	    dialogCopy.show(fm, "VoiceLangDialog");
	}
	
	@Override
	public void onLanguageSelected(String langCode) {
		// Builds a readable name from the code for the toast but stores the raw code. The list is
		// rebuilt, and the write to storage waits for onStop.
		String displayName  = new Language(langCode).displayName ;
		Toast.makeText(this, "Switched to " + displayName ,Toast.LENGTH_SHORT).show();
		
		DictBoxApp.putSetting(AppConstants.PREF_VOICE_LANG_DETECTION, langCode);
		refreshList();
	}
		
	@Override
	public void onDialogDismissed(String word) {
		
	}

	@Override
	public void onDismissed(String tag) {
	}

	@Override
	public void onItemSelected(ListInfo listInfo) {
	}
	
	private void refreshList() {
		// A fresh adapter makes every row read the current settings again. Both listeners are
		// attached again to match the setup in onCreate.
		adapter = new SettingsAdapter(this);	
		listView.setAdapter(adapter);
		adapter.setListener(this);
		listView.setOnItemClickListener(this);
	}
	
	private void requestPermission(String permission, int code){
		// Runtime permission requests exist only from API 23. On older versions nothing is asked
		// here.
		if (Build.VERSION.SDK_INT >= 23) {
			 requestPermissions(new String[]{permission}, code);
		}
		
	}
	
	/**
	 * Returns at once if the permission is already granted. If the system says a rationale should
	 * be shown, a dialog explains it first: OK requests the permission and Cancel only redraws the
	 * list. Otherwise it requests the permission directly. The result arrives in
	 * onRequestPermissionsResult with the same code.
	 */
	private void requestPermissionWithRationale (final String permission, final int code, String rationale) {
		if (Build.VERSION.SDK_INT >= 23) {
			if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
				return;
			}
			if (shouldShowRequestPermissionRationale(permission)) {
				DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						if (which ==	DialogInterface.BUTTON_NEGATIVE) {
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
						else if (which == DialogInterface.BUTTON_POSITIVE) {
							requestPermission(permission, code);
						}
					}
				};
				// Because the dialog can't be cancelled, back or an outside tap can't dismiss it,
				// so one of the two branches always runs.
				new AlertDialog.Builder(this).setMessage(rationale).
				setPositiveButton(getString(R.string.ok), onClickListener)
				.setNegativeButton(getString(R.string.cancel), onClickListener)
				.setCancelable(false).show();
			}
			else {
				requestPermission(permission, code);
			}
		}
		
	}
	
	
	@Override
	public void onActionSelected() {
		// Request code 105 is the value onRequestPermissionsResult checks to know this request
		// came back.
		requestPermissionWithRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, 105,getString(R.string.text_ask_external_explanation));

	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String [] permissions, int [] grantResults) {
			if (requestCode ==  105) {
				if (DictBoxApp.getInstance().hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					DictionaryManager.getInstance().reloadDicts();
				}

				else if (Build.VERSION.SDK_INT >= 23) {
					if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									// Set before leaving so that the next onResume knows to create
									// the data folder again.
									returnedFromSettings = true;
									Intent intent = new Intent();
					                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					                Uri uri = Uri.fromParts("package", getPackageName(), null);
					                intent.setData(uri);
					                PreferenceActivity.this.startActivity(intent); 
								} 
								
							}
						};
						new AlertDialog.Builder(this).setMessage(getString(R.string.text_ask_external_explanation)).
						setPositiveButton(getString(R.string.text_go_to_settings), onClickListener)
						.setCancelable(true).show();
					}
				}
				
			}
		}
	
	@Override
	protected void onResume() {
		super.onResume();
		// On every resume, calls toggleQuickTranslateNotification(false) on the adapter and then
		// redraws, so the rows reflect anything changed on other screens.
		if (adapter != null) {
			adapter.toggleQuickTranslateNotification(false);
			adapter.notifyDataSetChanged();
		}
		
		// Runs once per return from the system settings page. The flag is cleared right after, so
		// later resumes skip this.
		if (returnedFromSettings == true) {
			this.ensureDictsFolder();
		}
		returnedFromSettings = false;
	}
	
}
