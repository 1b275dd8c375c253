/*
 * Opens a date picker preset to today and hands the chosen date to a DateListener as a Calendar;
 * the listener must be set before the user confirms a date.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerHelper {
    private Context context;
    private DateListener listener;

    public DatePickerHelper(Context context) {
        this.context = context;
    }

    public DateListener getListener() {
        return listener;
    }

    public void setListener(DateListener listener) {
        this.listener = listener;
    }

    public void showDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Month is zero-based as in Calendar, e.g. March arrives as 2; the time-of-day
                // fields stay at the moment showDatePicker was called.
                calendar.set(year, month, dayOfMonth);
                getListener().onDateSelected(calendar);
            }
        }, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        dialog.show();
    }

    public interface DateListener {
        void onDateSelected(Calendar calendar);
    }
}
