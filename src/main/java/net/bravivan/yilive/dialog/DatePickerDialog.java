/*
 * Wraps the platform date picker in a support DialogFragment that back press and outside touch
 * can't cancel, and reports the chosen day as epoch milliseconds. The factory methods store the
 * start time and optional bounds in the arguments bundle. onCreate reads them back through init,
 * and onCreateDialog then builds the platform dialog from those fields, so init must run first.
 */
package net.bravivan.yilive.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class DatePickerDialog extends DialogFragment {

    private Calendar defaultDate;
    private long minDate;
    private long maxDate;
    private OnDateSetListener onDateSetListener;

    public static DatePickerDialog newInstance(long defaultTime) {
        return newInstance(defaultTime, 0, 0);
    }

    public static DatePickerDialog newInstance(long defaultTime, long minDate, long maxDate) {
        Bundle bundle = new Bundle();
        bundle.putLong("defaultTime", defaultTime);
        bundle.putLong("minDate", minDate);
        bundle.putLong("maxDate", maxDate);
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    private void init() {
        defaultDate = Calendar.getInstance();
        Bundle bundle = getArguments();
        // getArguments is non-null only for instances made by newInstance; a bare constructor
        // leaves it null and this line throws.
        defaultDate.setTime(new Date(bundle.getLong("defaultTime")));
        minDate = bundle.getLong("minDate");
        maxDate = bundle.getLong("maxDate");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        init();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(), new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // DatePicker months are zero-based like Calendar's, so they pass straight through;
                // hour, minute and second keep the current time from getInstance.
                calendar.set(year, month, dayOfMonth);
                if (onDateSetListener != null) {
                    onDateSetListener.onDateSet(calendar.getTimeInMillis());
                }
            }
        }, defaultDate.get(Calendar.YEAR), defaultDate.get(Calendar.MONTH), defaultDate.get(Calendar.DAY_OF_MONTH));
        // A bound of 0 means no bound, so the picker keeps its own range; the same holds for
        // maxDate below.
        if (minDate != 0) {
            dialog.getDatePicker().setMinDate(minDate);
        }
        if (maxDate != 0) {
            dialog.getDatePicker().setMaxDate(maxDate);
        }
        return dialog;
    }

    /**
     * The listener lives only in this field, not in the arguments, so a fragment re-created by the
     * system has none and onDateSet skips the callback.
     */
    public void setOnDateSetListener(OnDateSetListener onDateSetListener) {
        this.onDateSetListener = onDateSetListener;
    }

    public static void show(FragmentManager fragmentManager, long defaultTime, OnDateSetListener onDateSetListener) {
        DatePickerDialog dialog = newInstance(defaultTime);
        dialog.setOnDateSetListener(onDateSetListener);
        // With a null tag the fragment can't be looked up later by tag.
        dialog.show(fragmentManager, null);
    }

    public interface OnDateSetListener {
        void onDateSet(long time);
    }

}
