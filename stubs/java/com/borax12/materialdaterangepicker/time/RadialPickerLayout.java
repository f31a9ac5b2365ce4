/*
 * Stand-in for MaterialDateRangePicker's picker view (not served): the start and the end of a
 * time range, each a titled platform TimePicker, side by side.
 */
package com.borax12.materialdaterangepicker.time;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

/**
 * Unlike the library's RadialPickerLayout, a FrameLayout that draws one touchable clock face, this
 * stub is a row that holds both pickers.
 */
public class RadialPickerLayout extends LinearLayout {
    final TimePicker start;
    final TimePicker end;

    RadialPickerLayout(Context context, String startTitle, String endTitle, boolean is24HourMode) {
        super(context);
        start = addPicker(context, startTitle, is24HourMode);
        end = addPicker(context, endTitle, is24HourMode);
    }

    private TimePicker addPicker(Context context, String title, boolean is24HourMode) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        column.addView(titleView);
        TimePicker picker = new TimePicker(context);
        picker.setIs24HourView(is24HourMode);
        column.addView(picker);
        addView(column, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    void setTimes(int hourOfDay, int minute, int hourOfDayEnd, int minuteEnd) {
        start.setHour(hourOfDay);
        start.setMinute(minute);
        end.setHour(hourOfDayEnd);
        end.setMinute(minuteEnd);
    }
}
