// Stand-in for cn.qqtheme.framework (AndroidPicker) DatePicker: a dialog with year, month and day
// wheels inside a range; submit passes the picked date as unpadded numbers ("2024", "3", "7").
package cn.qqtheme.framework.picker;

import android.app.Activity;

public class DatePicker extends DateWheelPicker {

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    public interface OnWheelListener {
        void onYearWheeled(int index, String year);

        void onMonthWheeled(int index, String month);

        void onDayWheeled(int index, String day);
    }

    private OnYearMonthDayPickListener onDatePickListener;
    private OnWheelListener onWheelListener;

    public DatePicker(Activity activity) {
        super(activity, 3);
    }

    public void setRangeStart(int year, int month, int day) {
        start[YEAR] = year;
        start[MONTH] = month;
        start[DAY] = day;
    }

    public void setRangeEnd(int year, int month, int day) {
        end[YEAR] = year;
        end[MONTH] = month;
        end[DAY] = day;
    }

    public void setSelectedItem(int year, int month, int day) {
        selected[YEAR] = year;
        selected[MONTH] = month;
        selected[DAY] = day;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        onDatePickListener = listener;
    }

    public void setOnWheelListener(OnWheelListener listener) {
        onWheelListener = listener;
    }

    @Override
    protected void onWheeled(int field, int index, String value) {
        if (onWheelListener == null) {
            return;
        }
        if (field == YEAR) {
            onWheelListener.onYearWheeled(index, value);
        } else if (field == MONTH) {
            onWheelListener.onMonthWheeled(index, value);
        } else {
            onWheelListener.onDayWheeled(index, value);
        }
    }

    @Override
    protected void onSubmit() {
        if (onDatePickListener != null) {
            // The year, month and day arrive unpadded ("3"), unlike the library's DatePicker,
            // which pads month and day to two digits ("03").
            onDatePickListener.onDatePicked(getSelectedYear(), getSelectedMonth(), getSelectedDay());
        }
    }
}
