/*
 * Combines a date picker and a 24-hour time picker from one inflated layout into a single Calendar
 * value. mCalendar is the shared state: the constructor zeroes its seconds and milliseconds,
 * setTime moves it and mirrors it into both pickers, and the OK button overwrites it from the
 * pickers before passing it to the listener.
 */
package com.weldemex.bowen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Picks a day and a time; its OK button hands them on as one Calendar.
 */
public class DateTimePickerDialog extends AlertDialog {
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    /**
     * Starts at the moment of construction, so setTime keeps that day; the same instance goes to
     * the listener on every OK, so a kept reference changes with later picks.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private OnDateSetListener mOnDateSetListener;

    public DateTimePickerDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_date_time_picker, null);
        mDatePicker = (DatePicker) view.findViewById(R.id.date_picker);
        mTimePicker = (TimePicker) view.findViewById(R.id.time_picker);
        mTimePicker.setIs24HourView(true);
        setView(view);
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);
        setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // DatePicker months and Calendar months are both zero-based, so getMonth passes
                // straight through; seconds stay zero from the constructor.
                mCalendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
                        mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
                if (mOnDateSetListener != null) {
                    mOnDateSetListener.onDateSet(mCalendar);
                }
            }
        });
    }

    /**
     * Sets the time of today; an hour of 24 or more runs on into the next day.
     */
    public void setTime(int hour, int minute) {
        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
        mCalendar.set(Calendar.MINUTE, minute);
        // The date is read back after the hour is set, so setTime(25, 30) shows tomorrow in the
        // date picker and 01:30 in the time picker.
        mDatePicker.updateDate(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH));
        mTimePicker.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(mCalendar.get(Calendar.MINUTE));
    }

    public void setOnSettingClickListener(OnDateSetListener onDateSetListener) {
        mOnDateSetListener = onDateSetListener;
    }

    public interface OnDateSetListener {
        void onDateSet(Calendar dateTime);
    }
}
