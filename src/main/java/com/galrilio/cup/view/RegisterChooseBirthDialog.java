/*
 * Shows a dialog anchored to the bottom of the screen with three wheels for year, month and day of
 * birth; the year wheel opens on the current year, and dates later than today cannot be picked.
 * initDateView fills the wheels in year, month, day order because each range is computed from the
 * wheels before it. Whenever the year or month wheel changes, it runs the month update and then
 * the day update again. The right button dismisses the dialog and reports the calendar year with a
 * 1-based month and day, the left button only dismisses, and setData can preselect a date from a
 * string.
 */
package com.galrilio.cup.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galrilio.cup.R;
import com.galrilio.cup.view.wheelview.WheelView;
import com.galrilio.cup.view.wheelview.WheelViewAdapter;

import java.util.Calendar;

public class RegisterChooseBirthDialog extends Dialog {
    Context mContext;
    private TextView tvLeft;
    private TextView tvRight;
    private WheelView lvDay;
    private WheelView lvMonth;
    private WheelView lvYear;

    /**
     * Lowest selectable year, shown at year index 0, so the year is always minYear plus the wheel
     * index.
     */
    private int minYear = 1900;

    public interface OnBirthListener {
        void onBirthCallBack(int year, int month, int day);
    }


    private OnBirthListener listener;

    public void setListener(OnBirthListener listener) {
        this.listener = listener;
    }

    public RegisterChooseBirthDialog(Context context) {
        super(context, R.style.MyDialog);
        this.mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_reg_birth);
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawable(mContext.getResources().getDrawable(R.color.background));
        getWindow().setWindowAnimations(R.style.AnimBottom);
        getWindow().setGravity(Gravity.BOTTOM);
        tvLeft = (TextView) findViewById(R.id.tv_left);
        tvRight = (TextView) findViewById(R.id.tv_right);
        lvYear = (WheelView) findViewById(R.id.lv_year);
        lvMonth = (WheelView) findViewById(R.id.lv_month);
        lvDay = (WheelView) findViewById(R.id.lv_day);

        initDateView(lvYear, lvMonth, lvDay);


        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    // Converts indexes back to values: year index 90, month index 4 and day index
                    // 16 report 1990, 5 and 17.
                    int y = minYear + lvYear.getCurrentItem();
                    int m = lvMonth.getCurrentItem() + 1;
                    int d = lvDay.getCurrentItem() + 1;
                    listener.onBirthCallBack(y, m, d);
                }
            }
        });
    }

    private void initDateView(final WheelView year, final WheelView month, final WheelView day) {
        // Attached to the year and month wheels only, because no other range depends on the day
        // wheel.
        WheelView.OnWheelChangedListener listener = new WheelView.OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateMonths(year, month, day);
                updateDays(year, month, day);
            }

        };

        // Years must be set first, since updateMonths and updateDays read the minimum value of the
        // year adapter.
        updateYears(year, month, day); // 年的数据
        updateMonths(year, month, day); // 月的数据
        updateDays(year, month, day); // 日的数据

        int year_num = Calendar.getInstance().get(Calendar.YEAR); // 当前年
        // Index of the current year, so the wheel opens on the latest allowed year.
        year.setCurrentItem(year_num - minYear); // 初始化时显示的数据

        // 添加监听
        year.addChangingListener(listener);
        month.addChangingListener(listener);

    }

    // 更新月的显示数量，是按照当前时间和所选时间多少的
    protected void updateMonths(WheelView year, WheelView month, WheelView day) {

        Calendar calendar = Calendar.getInstance();
        // Calendar months are 0-based, so this is the index of the last month (11 in a Gregorian
        // calendar), and the adapter then gets 1 to maxNum + 1.
        int maxNum = calendar.getActualMaximum(Calendar.MONTH);
        int year_num = year.getCurrentItem() + year.getViewAdapter().getMinValue();
        // 如果是当前年，就只到目前的月份
        if (year_num == calendar.get(Calendar.YEAR)) {
            // In the current year the list stops at this month: in May the index is 4, which gives
            // months 1 to 5.
            maxNum = calendar.get(Calendar.MONTH);
        }

        month.setViewAdapter(new WheelViewAdapter(month.getContext(), 1, maxNum + 1, "%s")); // 设置月的数据

        // Clamps the selection when the list shrinks, so a December selection becomes the last
        // allowed month after switching to the current year.
        int curMonth = Math.min(maxNum, month.getCurrentItem()); // 选中的月不超过最大月份
        month.setCurrentItem(curMonth);
        month.setCyclic(false); // 是否循环
        month.setShadowColor(mContext.getResources().getColor(R.color.touming),
                mContext.getResources().getColor(R.color.touming),
                mContext.getResources().getColor(R.color.touming));
    }

    // 更新年的最大值和最小值
    private void updateYears(WheelView year, WheelView month, WheelView day) {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int minValue = minYear;
        int maxValue = currentYear;
        year.setViewAdapter(new WheelViewAdapter(year.getContext(), minValue, maxValue, "%s"));
        year.setCyclic(false);
        year.setShadowColor(mContext.getResources().getColor(R.color.touming),
                mContext.getResources().getColor(R.color.touming),
                mContext.getResources().getColor(R.color.touming));
    }

    // 更新日每月的数量
    private void updateDays(WheelView year, WheelView month, WheelView day) {

        Calendar calendar = Calendar.getInstance();
        int maxNum = 0;
        // 获取选择好的年
        int y = year.getCurrentItem() + year.getViewAdapter().getMinValue();
        // 获取选择的月
        int curMonth = month.getCurrentItem();
        // 如果是当前年月，就只到今天
        if (y == calendar.get(Calendar.YEAR) && curMonth == calendar.get(Calendar.MONTH)) {
            // In the current month the list ends at today; on the 17th it holds days 1 to 17.
            maxNum = calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            // getActualMaximum获取指定月最大天数（这里是根据所选年来确定）
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.YEAR, y);
            calendar.set(Calendar.MONTH, curMonth);
            maxNum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        day.setViewAdapter(new WheelViewAdapter(day.getContext(), 1, maxNum, "%s"));
        day.setCyclic(false); // 不循环
        day.setShadowColor(mContext.getResources().getColor(R.color.touming),
                mContext.getResources().getColor(R.color.touming),
                mContext.getResources().getColor(R.color.touming));
        // 选中的日不超过当月最大天数
        int curDay = Math.min(maxNum, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);
    }


    /**
     * 设置初始显示birthday
     *
     * @param birthDay 格式有要求 设置为null则不设置。
     */
    public void setData(String birthDay) {
        Log.i("setData", "setData--birthDay = " + birthDay);
        // A null or empty string, or one shorter than 10 characters, leaves the wheels unchanged.
        if (TextUtils.isEmpty(birthDay) || birthDay.length() < 10) {
            return;
        }
        // Reads fixed offsets, so "1990-05-17" gives 1990, 5 and 17; non-digit characters at those
        // offsets make Integer.parseInt throw NumberFormatException.
        int year = Integer.parseInt(birthDay.substring(0, 4));
        int month = Integer.parseInt(birthDay.substring(5, 7));
        int day = Integer.parseInt(birthDay.substring(8, 10));
        lvYear.setCurrentItem(year - minYear);
        lvMonth.setCurrentItem(month - 1);
        lvDay.setCurrentItem(day - 1);
    }

}
