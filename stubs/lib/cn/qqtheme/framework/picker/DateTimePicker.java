// Stand-in for cn.qqtheme.framework (AndroidPicker) DateTimePicker: a dialog with year, month,
// day, hour (0-23) and minute wheels; the date lies inside the date range and the time inside the
// time range of any day. Submit passes the picked values as unpadded numbers.
package cn.qqtheme.framework.picker;

import android.app.Activity;

public class DateTimePicker extends DateWheelPicker {

    public interface OnYearMonthDayTimePickListener {
        void onDateTimePicked(String year, String month, String day, String hour, String minute);
    }

    public interface OnWheelListener {
        void onYearWheeled(int index, String year);

        void onMonthWheeled(int index, String month);

        void onDayWheeled(int index, String day);

        void onHourWheeled(int index, String hour);

        void onMinuteWheeled(int index, String minute);
    }

    private OnYearMonthDayTimePickListener onDateTimePickListener;
    private OnWheelListener onWheelListener;

    /**
     * Only year-month-day dates (dateMode 0) with 24-hour times (timeMode 3) are offered, whatever
     * the modes passed.
     */
    public DateTimePicker(Activity activity, int dateMode, int timeMode) {
        // Both modes are dropped, so the five wheels are always built, unlike the library's
        // picker, which lays out its wheels by these modes.
        super(activity, 5);
    }

    public void setDateRangeStart(int year, int month, int day) {
        start[YEAR] = year;
        start[MONTH] = month;
        start[DAY] = day;
    }

    public void setDateRangeEnd(int year, int month, int day) {
        end[YEAR] = year;
        end[MONTH] = month;
        end[DAY] = day;
    }

    public void setTimeRangeStart(int hour, int minute) {
        start[HOUR] = hour;
        start[MINUTE] = minute;
    }

    public void setTimeRangeEnd(int hour, int minute) {
        end[HOUR] = hour;
        end[MINUTE] = minute;
    }

    /** The words shown after the year, month, day, hour and minute wheels. */
    public void setLabel(String year, String month, String day, String hour, String minute) {
        labels = new String[]{year, month, day, hour, minute};
    }

    public void setSelectedItem(int year, int month, int day, int hour, int minute) {
        selected[YEAR] = year;
        selected[MONTH] = month;
        selected[DAY] = day;
        selected[HOUR] = hour;
        selected[MINUTE] = minute;
    }

    public String getSelectedHour() {
        // The hour and minute come unpadded ("7"), unlike the library, which gives them as two
        // digits ("07").
        return String.valueOf(selected[HOUR]);
    }

    public String getSelectedMinute() {
        return String.valueOf(selected[MINUTE]);
    }

    public void setOnDateTimePickListener(OnYearMonthDayTimePickListener listener) {
        onDateTimePickListener = listener;
    }

    public void setOnWheelListener(OnWheelListener listener) {
        onWheelListener = listener;
    }

    @Override
    protected void onWheeled(int field, int index, String value) {
        if (onWheelListener == null) {
            return;
        }
        switch (field) {
            case YEAR:
                onWheelListener.onYearWheeled(index, value);
                break;
            case MONTH:
                onWheelListener.onMonthWheeled(index, value);
                break;
            case DAY:
                onWheelListener.onDayWheeled(index, value);
                break;
            case HOUR:
                onWheelListener.onHourWheeled(index, value);
                break;
            default:
                onWheelListener.onMinuteWheeled(index, value);
        }
    }

    @Override
    protected void onSubmit() {
        if (onDateTimePickListener != null) {
            onDateTimePickListener.onDateTimePicked(getSelectedYear(), getSelectedMonth(), getSelectedDay(),
                    getSelectedHour(), getSelectedMinute());
        }
    }
}
