/*
 * Stand-in for MaterialDateRangePicker's time-range dialog (not served): a small working
 * replacement. It shows the start and the end time of a range side by side (RadialPickerLayout),
 * under the two titles given, and hands both to the listener when OK is pressed.
 */
package com.borax12.materialdaterangepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class TimePickerDialog extends DialogFragment {
    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int hourOfDayEnd, int minuteEnd);
    }

    private OnTimeSetListener callback;
    private int hourOfDay, minute, hourOfDayEnd, minuteEnd;
    private boolean is24HourMode;
    private String startTitle = "", endTitle = "";

    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute,
            boolean is24HourMode, int hourOfDayEnd, int minuteEnd) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.callback = callback;
        dialog.hourOfDay = hourOfDay;
        dialog.minute = minute;
        dialog.is24HourMode = is24HourMode;
        dialog.hourOfDayEnd = hourOfDayEnd;
        dialog.minuteEnd = minuteEnd;
        return dialog;
    }

    public void setTabIndicators(String startTitle, String endTitle) {
        this.startTitle = startTitle;
        this.endTitle = endTitle;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final RadialPickerLayout layout = new RadialPickerLayout(getActivity(), startTitle, endTitle, is24HourMode);
        layout.setTimes(hourOfDay, minute, hourOfDayEnd, minuteEnd);
        return new AlertDialog.Builder(getActivity(), getTheme())
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    if (callback != null)
                        callback.onTimeSet(layout, layout.start.getHour(), layout.start.getMinute(),
                                layout.end.getHour(), layout.end.getMinute());
                })
                .create();
    }
}
