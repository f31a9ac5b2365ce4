/*
 * Shows the settings menu as a list of MenuItem2 rows and runs the action code of the tapped row.
 * The codes cover installing Google text-to-speech data, showing a notification dialog, opening
 * the page in R.string.pro_url, opening the reorder and dictionary manager screens, and clearing
 * the sound or image cache after a yes/no prompt. A cleared cache is followed by a fresh adapter.
 * Settings are saved on every onStop, and a word list picked through the dialog listener is stored
 * as the selected list.
 */
package com.dalvifen.dictboxar.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvifen.dictboxar.BaseActivity;
import com.dalvifen.dictboxar.DictBoxApp;
import com.dalvifen.dictboxar.DictsManagerActivity;
import com.dalvifen.dictboxar.ImageCacheUtil;
import com.dalvifen.dictboxar.DictionaryService;
import com.dalvifen.dictboxar.PrefKeys;
import com.dalvifen.dictboxar.R;
import com.dalvifen.dictboxar.adapter.PreferenceListAdapter;
import com.dalvifen.dictboxar.fragment.BookmarkDialog;
import com.dalvifen.dictboxar.fragment.NotificationDialog;
import com.dalvifen.dictboxar.model.BookmarkEvent;
import com.dalvifen.dictboxar.model.MenuItem2;

import org.json.JSONException;

public class PreferenceActivity extends BaseActivity implements AdapterView.OnItemClickListener, BookmarkDialog.BookmarkDialogListener {
	ListView listView;
	/**
	 * Kept so onItemClick reads rows from the same adapter that resetAdapter last installed.
	 */
	PreferenceListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_lists);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		listView = (ListView) findViewById(R.id.listWords);
		adapter = new PreferenceListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Saved on each stop without checking settingsDirty; a failure is only logged.
			DictBoxApp.saveSettings();
		} catch (Exception e) {
			Log.e("", "err");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}

		return retVal;
	}

	/**
	 * Replacing the adapter makes the list build its rows again after a cache is cleared; the
	 * click listener is set again alongside it.
	 */
	private void resetAdapter() {
		adapter = new PreferenceListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows are read from the adapter field; an action code with no case here does nothing.
		MenuItem2 item2 = (MenuItem2) adapter.getItem(position);
		Intent intent;
		switch (item2.action) {
		case 13:
			// If Google's TTS package is present, its install-data screen opens directly;
			// otherwise the user is asked whether to open its store listing.
			if (DictBoxApp.isPackageInstalled("com.google.android.tts", this)) {
				// The flag is set on the app instance before the screen starts. On the other path
				// it is set only after Yes, so No leaves it unchanged.
				DictBoxApp.getInstance().ttsInstallRequested = true;
				Intent checkIntent = new Intent();
				checkIntent.setPackage("com.google.android.tts");
				checkIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(checkIntent);

			} else {

				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							DictBoxApp.getInstance().ttsInstallRequested = true;
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// A "market:" link needs an app that can handle it; without one,
							// nothing is opened.
							intent.setData(Uri.parse("market://details?id=com.google.android.tts"));
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								Log.e("", "err");
							}
							break;

						default:
							break;
						}
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.text_ask_install_google_tts)).setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
			}
			break;
		case 9:
			FragmentManager fm = getSupportFragmentManager();
			NotificationDialog notificationdialog = new NotificationDialog();
			notificationdialog.setListener(this);
			notificationdialog.show(fm, "NotificationDialog");
			break;

		case 1:
			// Any failure opening the page is ignored silently.
			try {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(getResources().getString(R.string.pro_url)));
				startActivity(i);
			} catch (Exception e) {
			}
			break;
		case 5:
			intent = new Intent(this, ReOrderActivity.class);
			startActivity(intent);
			break;
		case 4:
			intent = new Intent(this, DictsManagerActivity.class);
			startActivity(intent);
			break;
		case 11:

			// Only the positive button acts; No, or cancelling the dialog, leaves the sound cache
			// untouched.
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						DictionaryService.getInstance().clearSoundCache();
						// The adapter is rebuilt only after clearing, so rows are built once the
						// cache is already empty.
						resetAdapter();
						break;

					default:
						break;
					}
				}
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.text_confirm_clear_sound_cache)).setPositiveButton(getString(R.string.yes), dialogClickListener).setNegativeButton(getString(R.string.no), dialogClickListener).show();
			break;
		case 12:

			DialogInterface.OnClickListener dialogClickListener1 = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						ImageCacheUtil.clearImageCache();
						// Same order as the sound cache: clear first, then rebuild the rows.
						resetAdapter();
						break;

					default:
						break;
					}
				}
			};
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setMessage(getString(R.string.text_confirm_clear_image_cache)).setPositiveButton(getString(R.string.yes), dialogClickListener1).setNegativeButton(getString(R.string.no), dialogClickListener1).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onWordListCreated(String listName) {

	}

	@Override
	public void onWordListSelected(BookmarkEvent item) {
		// A list of type 5 is not stored. Any other type saves its name under SELECTED_WORD_LIST,
		// and a JSON error is only printed.
		if (item.type != 5) {
			try {
				DictBoxApp.getSettings().put(PrefKeys.SELECTED_WORD_LIST, item.name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
