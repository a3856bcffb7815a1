/*
 * Helpers that open picker dialogs and write or show the user's choice. showPicker and showHour
 * build a styled date or date-time picker preset to the current moment, preview the wheel
 * positions in the dialog title while scrolling, and write the submitted value into the given
 * TextView. showAddress opens an address picker over the supplied province data and reports the
 * pick in a short toast. The static helpers keep no state between calls; each creates and shows
 * its own dialog.
 */
package com.zenrira.collectinfo.view;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.AddressPicker;
import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.DateTimePicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.util.DateUtil;
import com.tgcity.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Date;

public class ShowPicker {

    private DatePicker.OnYearMonthDayPickListener onYearMonthDayPickListener;

    public void setDatePickListener(DatePicker.OnYearMonthDayPickListener listener) {
        this.onYearMonthDayPickListener = listener;
    }

    /**
     * 显示日历
     * @param context
     * @param dateTextView
     */
    public static void showPicker(Context context, final TextView dateTextView) {
        // Indices 0, 1 and 2 are used as year, month and day, as the comments below label them.
        int[] ymd = DateUtil.getYMD(new Date());

        // The context must be an Activity, or this cast throws ClassCastException.
        final DatePicker picker = new DatePicker((Activity) context);

        // Tapping outside dismisses the dialog without writing to the TextView.
        picker.setCanceledOnTouchOutside(true);
        picker.setUseWeight(true);
        picker.setTopPadding(ConvertUtils.toPx(context, 10));
        // The start keeps the current month and day but goes back 100 years, so with current year
        // Y the range opens at Y-100.
        picker.setRangeStart(ymd[0] - 100, ymd[1], ymd[2]);//年月日
        picker.setRangeEnd(ymd[0] + 50, 5, 20);//年月日
        // Preselects the current date so the dialog opens on it.
        picker.setSelectedItem(ymd[0], ymd[1], ymd[2]);//年月日
        picker.setCancelTextColor(context.getResources().getColor(
                R.color.color_blue_0F73EE));
        picker.setTextColor(context.getResources().getColor(
                R.color.color_blue_0F73EE));
        picker.setTopLineColor(context.getResources().getColor(
                R.color.color_blue_0F73EE));
        picker.setDividerColor(context.getResources().getColor(
                R.color.color_blue_0F73EE));
        picker.setLabelTextColor(context.getResources().getColor(
                R.color.color_blue_0F73EE));
        picker.setSubmitTextColor(context.getResources().getColor(
                R.color.color_blue_0F73EE));
        picker.setCancelText("取消");
        picker.setSubmitText("保存");
        picker.setResetWhileWheel(false);

        // On submit the three parts are joined with hyphens as year-month-day and written into the
        // TextView.
        picker.setOnDatePickListener((DatePicker.OnYearMonthDayPickListener) (year, month, day) -> dateTextView.setText(year + "-" + month + "-" + day));

        // Each wheel callback rebuilds the title from the moved wheel's value, passed in, plus the
        // other wheels' current selections, so the title previews the full date before submit.
        picker.setOnWheelListener(new DatePicker.OnWheelListener() {
            @Override
            public void onYearWheeled(int index, String year) {
                picker.setTitleText(year + "-" + picker.getSelectedMonth() + "-"
                        + picker.getSelectedDay());
            }

            @Override
            public void onMonthWheeled(int index, String month) {
                picker.setTitleText(picker.getSelectedYear() + "-" + month + "-"
                        + picker.getSelectedDay());
            }

            @Override
            public void onDayWheeled(int index, String day) {
                picker.setTitleText(picker.getSelectedYear() + "-"
                        + picker.getSelectedMonth() + "-" + day);
            }
        });
        picker.show();
    }


    /**
     * 日期 具体到时分
     */
    public static void showHour(Context context, final TextView tv) {
        // Indices 0 to 4 are read as year, month, day, hour and minute, matching the labels set
        // below.
        int[] ymdhm = DateUtil.getYMDHM(new Date());

        final DateTimePicker picker = new DateTimePicker((Activity) context, 0, 3);
        picker.setCanceledOnTouchOutside(true);
        picker.setUseWeight(true);
        picker.setTopPadding(ConvertUtils.toPx(context, 10));
        picker.setDateRangeStart(ymdhm[0] - 100, ymdhm[1], ymdhm[2]);
        picker.setDateRangeEnd(2050, 5, 20);
        // Hours and minutes span the whole day.
        picker.setTimeRangeStart(0, 0);
        picker.setTimeRangeEnd(23, 59);
        picker.setLabel("年", "月", "日", "时", "分");
        picker.setSelectedItem(ymdhm[0], ymdhm[1], ymdhm[2], ymdhm[3], ymdhm[4]);
        picker.setCancelTextColor(context.getResources().getColor(
                R.color.color_blue_0F73EE));
        picker.setTextColor(context.getResources().getColor(
                R.color.color_blue_0F73EE));
        picker.setTopLineColor(context.getResources().getColor(
                R.color.color_blue_0F73EE));
        picker.setDividerColor(context.getResources().getColor(
                R.color.color_blue_0F73EE));
        picker.setLabelTextColor(context.getResources().getColor(
                R.color.color_blue_0F73EE));
        picker.setSubmitTextColor(context.getResources().getColor(
                R.color.color_blue_0F73EE));
        picker.setCancelText("取消");
        picker.setSubmitText("保存");
        picker.setResetWhileWheel(false);
        picker.setResetWhileWheel(false);


        // The submitted value is written as year-month-day hour:minute, unlike the title preview
        // below, which joins all five parts with hyphens.
        picker.setOnDateTimePickListener((DateTimePicker.OnYearMonthDayTimePickListener) (year, month, day, hour, minute) -> tv.setText(year + "-" + month + "-" + day + " " + hour + ":" + minute));

        // As in showPicker, the moved wheel's value comes from the callback and the rest from the
        // picker's current selection.
        picker.setOnWheelListener(new DateTimePicker.OnWheelListener() {
            @Override
            public void onYearWheeled(int index, String year) {
                picker.setTitleText(year + "-" + picker.getSelectedMonth() + "-" + picker.getSelectedDay() + "-" + picker.getSelectedHour() + "-" + picker.getSelectedMinute());
            }

            @Override
            public void onMonthWheeled(int index, String month) {
                picker.setTitleText(picker.getSelectedYear() + "-" + month + "-" + picker.getSelectedDay() + "-" + picker.getSelectedHour() + "-" + picker.getSelectedMinute());
            }

            @Override
            public void onDayWheeled(int index, String day) {
                picker.setTitleText(picker.getSelectedYear() + "-"
                        + picker.getSelectedMonth() + "-" + day + "-" + picker.getSelectedHour() + "-" + picker.getSelectedMinute());
            }

            @Override
            public void onHourWheeled(int index, String hour) {
                picker.setTitleText(picker.getSelectedYear() + "-"
                        + picker.getSelectedMonth() + "-" + picker.getSelectedDay() + "-" + hour + "-" + picker.getSelectedMinute());
            }

            @Override
            public void onMinuteWheeled(int index, String minute) {
                picker.setTitleText(picker.getSelectedYear() + "-"
                        + picker.getSelectedMonth() + "-" + picker.getSelectedDay() + "-" + picker.getSelectedHour() + "-" + minute);
            }
        });
        picker.show();
    }

    /**
     * The data is passed straight to the picker; the list determines which provinces, cities and
     * counties it offers.
     */
    public static void showAddress(Activity context, ArrayList<Province> data) {
        AddressPicker picker = new AddressPicker(context, data);
        picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
            @Override
            public void onAddressPicked(Province province, City city, County county) {
                // Only the province and city names are shown; the county argument is not used
                // here.
                ToastUtils.showShortToast(context, province.getAreaName() + " " + city.getAreaName());
            }
        });
        picker.show();
    }
}
