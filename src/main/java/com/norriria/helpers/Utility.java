package com.norriria.helpers;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Utility {

    /**
     * Shows a date picker opened on today and writes the picked date into textView in the given
     * SimpleDateFormat pattern, e.g. "dd/MM/yyyy". Digits are always Latin, as the server reads
     * them, whatever the app's language.
     */
    public static void getDatePicker(Context context, final TextView textView, final String pattern) {
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(year, month, dayOfMonth);
                textView.setText(new SimpleDateFormat(pattern, Locale.ENGLISH).format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }
}
