// Stand-in for the date and time picker library whose package is com.android.datetimepicker: no
// registry here serves it. It holds just what the app calls and hands on to the framework's
// date picker dialog.
package com.android.datetimepicker.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener mListener;
    private int mYear;
    private int mMonth;
    private int mDay;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.mListener = listener;
        dialog.mYear = year;
        dialog.mMonth = monthOfYear;
        dialog.mDay = dayOfMonth;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new android.app.DatePickerDialog(getActivity(), new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mListener.onDateSet(DatePickerDialog.this, year, monthOfYear, dayOfMonth);
            }
        }, mYear, mMonth, mDay);
    }
}
