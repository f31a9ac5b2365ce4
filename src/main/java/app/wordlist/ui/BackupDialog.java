/*
 * Dialog for scheduled backup settings: a switch for auto backup, minus and plus buttons for the
 * interval in days, and buttons to back up or restore now. The interval is read from and written
 * straight into the shared settings JSON held by DictBoxApp. Switch changes and button presses are
 * only passed on to a BackupListener set by the host. Set backupEnabled before the view is
 * created, since onCreateView reads it once.
 */
package app.wordlist.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.dalvifen.dictbox.AppConstants;
import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictboxar.R;

import org.json.JSONException;

public class BackupDialog extends DialogFragment
{
	String tag = "BackupDialog";
	/**
	 * Working copy of the interval shown in backupDayView; the initial 1 is replaced by the stored
	 * value in onCreateView.
	 */
	int backupDays = 1;
	/**
	 * When false, the switch starts unchecked even if the stored setting is on; it defaults to
	 * false, so the host must set it to true for the stored state to show.
	 */
	public boolean backupEnabled;
	
	TextView backupDayView;
	ImageButton plusButton;
	ImageButton minusButton;
	Button backupNowButton;
	Button restoreButton;
	SwitchCompat backupSwitch;
	
	/**
	 * Returns the stored interval, or 3 when the key is missing or not an int, because getInt
	 * throws JSONException in those cases.
	 */
	public static int getBackupScheduleDays(){
       int returned = 3;
        try {
			returned = DictBoxApp.getSettingsJson().getInt("NUMBER_DAY_BACKUP_SCHEDULE");
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return returned;
	}
	
	/**
	 * A missing value reads as false.
	 */
	public static boolean isBackupEnabled(){
        return DictBoxApp.getSettingsJson().optBoolean("BACKUP_ENABLED",false);
	}
	
	public interface BackupListener {
		void onRestoreRequested();
		void onBackupRequested();
		void onAutoBackupChanged(boolean enabled);
	}
	
	BackupListener listener;
	
	public void setListener(BackupListener listener){
		this.listener = listener;
	}


	/**
	 * Puts the interval into the settings JSON, persists the settings and refreshes the backup
	 * schedule, in that order; a JSONException from put skips both the save and the schedule
	 * update.
	 */
	public void setBackupDays(int days){
		try {
			DictBoxApp.getSettingsJson().put("NUMBER_DAY_BACKUP_SCHEDULE",days);
			DictBoxApp.saveSettings();
			DictBoxApp.updateBackupSchedule();
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
   
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	
    	getDialog().getWindow().setTitle("Backup With Dropbox");
        View popupView =  inflater.inflate(R.layout.backup_dialog, container, false);            
        backupSwitch = (SwitchCompat)popupView.findViewById(R.id.switchButton);
        // The switch is set before its listener is attached, so this initial setChecked and the
        // one below do not call onAutoBackupChanged.
        backupSwitch.setChecked(BackupDialog.isBackupEnabled());      
        if(!backupEnabled)
        {
        	backupSwitch.setChecked(false);
        }
        
        backupSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {                    
				
				// Only the listener is told; this class never writes BACKUP_ENABLED itself.
				notifyBackupEnabled(isChecked);
			}
		});
        
        //notify backup days
        backupDayView = (TextView)popupView.findViewById(R.id.tv_NotifyBackupValue);
        plusButton = (ImageButton)popupView.findViewById(R.id.btnPlus);
        minusButton = (ImageButton)popupView.findViewById(R.id.btnMinus);
        
        // For example, a stored 3 is shown as "3" followed by the day label.
        backupDays = getBackupScheduleDays();
        backupDayView.setText(""+backupDays + " " + getString(R.string.text_day_backup));
        
        minusButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Lower bound is 1, and at 1 a press does nothing. From 3 a press stores and shows
				// 2; each press is saved at once through setBackupDays.
				if(backupDays > 1)
				{
					backupDays = backupDays - 1;
					setBackupDays(backupDays);
					backupDayView.setText(""+backupDays + " " + getString(R.string.text_day_backup));
				}
			}
		});
        
        plusButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The upper bound for the interval is AppConstants.MAX_BACKUP_DAYS.
				if(backupDays < AppConstants.MAX_BACKUP_DAYS)
				{
					backupDays = backupDays + 1;
					setBackupDays(backupDays);
					backupDayView.setText(""+backupDays + " " + getString(R.string.text_day_backup));
				}
			}
		});
        
        
		
	
        backupNowButton = (Button)popupView.findViewById(R.id.btnBackupNow);
    	backupNowButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(listener!=null)
					listener.onBackupRequested();
				// Dismissed whether or not a listener is set.
				dismiss();
			}
		});
    	
        restoreButton = (Button)popupView.findViewById(R.id.btnRestore);
        restoreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(listener!=null)
					listener.onRestoreRequested();
				dismiss();
			}
		});
    	
		
		return popupView;
    }
    
    @Override
    public void onResume() {
        Window window = getDialog().getWindow();
        // Width in dp: 300 when AppUtils.screenType is 0, otherwise 400; the height wraps the
        // content.
        float sizeScreen = 400;
        if(AppUtils.screenType == 0)
        	sizeScreen = 300;
        window.setLayout((int)AppUtils.dpToPx(sizeScreen), LayoutParams.WRAP_CONTENT);        
        window.setGravity(Gravity.CENTER);
        
       super.onResume();
    }
    
	/**
	 * Passes the switch state to the listener; with no listener the change is dropped.
	 */
	public void notifyBackupEnabled(boolean isChecked) {
		if(null != listener)
			listener.onAutoBackupChanged(isChecked);
	} 

	
}
