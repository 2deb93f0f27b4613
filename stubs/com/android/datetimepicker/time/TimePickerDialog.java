// Stand-in for the date and time picker library whose package is com.android.datetimepicker: no
// registry here serves it. It holds just what the app calls and hands on to the framework's
// time picker dialog.
package com.android.datetimepicker.time;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.TimePicker;

public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private OnTimeSetListener mListener;
    private int mHour;
    private int mMinute;
    private boolean mIs24Hour;

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.mListener = listener;
        dialog.mHour = hourOfDay;
        dialog.mMinute = minute;
        dialog.mIs24Hour = is24HourMode;
        return dialog;
    }

    /**
     * The framework's dialog has no RadialPickerLayout, so the listener gets none.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new android.app.TimePickerDialog(getActivity(), new android.app.TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mListener.onTimeSet(null, hourOfDay, minute);
            }
        }, mHour, mMinute, mIs24Hour);
    }
}
