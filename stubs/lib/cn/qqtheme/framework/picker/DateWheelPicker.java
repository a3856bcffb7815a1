// Stand-in for cn.qqtheme.framework (AndroidPicker): the date and time wheels shared by
// DatePicker and DateTimePicker. Fields are year, month (1-12), day, hour (0-23) and minute; each
// wheel offers only the values inside the start and end of the range, given the fields above it.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

public abstract class DateWheelPicker extends WheelPicker {

    static final int YEAR = 0, MONTH = 1, DAY = 2, HOUR = 3, MINUTE = 4;

    private final int fieldCount;
    final int[] start = {1900, 1, 1, 0, 0};
    final int[] end = {2100, 12, 31, 23, 59};
    final int[] selected = new int[5];
    String[] labels = {"年", "月", "日", "时", "分"};
    private boolean resetWhileWheel = true;
    private NumberPicker[] wheels;

    DateWheelPicker(Activity activity, int fieldCount) {
        super(activity);
        this.fieldCount = fieldCount;
        Calendar now = Calendar.getInstance();
        selected[YEAR] = now.get(Calendar.YEAR);
        selected[MONTH] = now.get(Calendar.MONTH) + 1;
        selected[DAY] = now.get(Calendar.DAY_OF_MONTH);
        selected[HOUR] = now.get(Calendar.HOUR_OF_DAY);
        selected[MINUTE] = now.get(Calendar.MINUTE);
    }

    /** Whether turning a wheel moves the wheels below it to their first value (else they keep theirs). */
    public void setResetWhileWheel(boolean resetWhileWheel) {
        this.resetWhileWheel = resetWhileWheel;
    }

    public String getSelectedYear() {
        return String.valueOf(selected[YEAR]);
    }

    public String getSelectedMonth() {
        return String.valueOf(selected[MONTH]);
    }

    public String getSelectedDay() {
        return String.valueOf(selected[DAY]);
    }

    /** A wheel was turned to value (its index on the wheel); the selection is already updated. */
    protected abstract void onWheeled(int field, int index, String value);

    private int min(int field) {
        switch (field) {
            case MONTH:
                return selected[YEAR] == start[YEAR] ? start[MONTH] : 1;
            case DAY:
                return selected[YEAR] == start[YEAR] && selected[MONTH] == start[MONTH] ? start[DAY] : 1;
            case MINUTE:
                return selected[HOUR] == start[HOUR] ? start[MINUTE] : 0;
            default:
                return start[field];
        }
    }

    private int max(int field) {
        switch (field) {
            case MONTH:
                return selected[YEAR] == end[YEAR] ? end[MONTH] : 12;
            case DAY:
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(selected[YEAR], selected[MONTH] - 1, 1);
                int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                return selected[YEAR] == end[YEAR] && selected[MONTH] == end[MONTH] ? Math.min(end[DAY], days) : days;
            case MINUTE:
                return selected[HOUR] == end[HOUR] ? end[MINUTE] : 59;
            default:
                return end[field];
        }
    }

    /** Brings the fields from the given one down into their ranges, or to their first value. */
    private void adjust(int from, boolean reset) {
        for (int f = from; f < fieldCount; f++) {
            int lo = min(f);
            int hi = Math.max(lo, max(f));
            selected[f] = reset ? lo : Math.max(lo, Math.min(hi, selected[f]));
        }
    }

    private void showField(int f) {
        int lo = min(f);
        int hi = Math.max(lo, max(f));
        String[] values = new String[hi - lo + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf(lo + i);
        }
        setWheel(wheels[f], values, selected[f] - lo);
    }

    @Override
    protected void fillWheels(LinearLayout row) {
        adjust(YEAR, false);
        wheels = new NumberPicker[fieldCount];
        for (int f = 0; f < fieldCount; f++) {
            final int field = f;
            wheels[f] = addWheel(row, labels[f]);
            showField(f);
            wheels[f].setOnValueChangedListener((picker, oldIndex, newIndex) -> {
                selected[field] = min(field) + newIndex;
                adjust(field + 1, resetWhileWheel);
                for (int g = field + 1; g < fieldCount; g++) {
                    showField(g);
                }
                onWheeled(field, newIndex, String.valueOf(selected[field]));
            });
        }
    }
}
