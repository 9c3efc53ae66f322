/*
 * Builds a date picker preset to a given day, month and year, and writes the picked date into a
 * TextView as day-month-year text. The caller passes the dialog id to onCreateDialog and shows the
 * returned dialog. The listener then formats the user's choice through dispayDate.
 */
package com.pellavio.app.naturalagrofarm.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

public class SelectDateDialog {

    int day, month, year;
    TextView inputstartdate;
    Context mContext;

    public SelectDateDialog(Context context, int y, int m, int d, TextView inputstartdate) {

        day = d;
        month = m;
        year = y;
        this.inputstartdate = inputstartdate;
        mContext = context;
    }

    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

            // The picker reports months from 0, so 1 is added before display; a month arriving as
            // 5 is shown as 06.
            dispayDate(selectedDay, selectedMonth + 1, selectedYear);

        }
    };

    /**
     * Pads day and month to two digits, so day 7 and month 3 give "07-03-" followed by the year.
     */
    void dispayDate(int day, int month, int year) {
        String m, d;
        if (month < 10) {
            m = "0" + month;
        } else {
            m = "" + month;
        }
        if (day < 10) {
            d = "0" + day;
        } else {
            d = "" + day;
        }

        inputstartdate.setText(d + "-" + m + "-" + year);

    }

    /**
     * Only id 111 yields a dialog; any other id returns null.
     */
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case 111:
                DatePickerDialog dg = new DatePickerDialog(mContext, datePickerListener, year, month, day);
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, 0);
                return dg;
        }
        return null;
    }
}
