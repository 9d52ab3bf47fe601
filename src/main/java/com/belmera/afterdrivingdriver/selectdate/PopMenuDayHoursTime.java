/*
 * Shows a bottom popup with pickers for day, hour and minute, and reports a full date-time string
 * whose year and month come from the system clock. The constructor inflates the layout, wires the
 * buttons and builds the PopupWindow. Each show reruns initDate, which applies the hour and day
 * ranges and starts the pickers at the current day, hour and minute. The day range comes only from
 * setMinMaxDay, not from the month's length, so callers set the day and hour ranges before show.
 */
package com.belmera.afterdrivingdriver.selectdate;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belmera.afterdrivingdriver.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期选择
 */
public class PopMenuDayHoursTime {
    private PopupWindow mPopupWindow;
    private Context context;
    /**
     * Day bounds start at 0, so until setMinMaxDay is called the day picker's range is 0 to 0.
     */
    private int maxDay = 0;
    private int minDay = 0;
    /**
     * Hour bounds default to the full 0 to 23 range of Calendar.HOUR_OF_DAY; initDate reads them
     * on each show.
     */
    private int maxHour = 23;
    private int minHour = 0;
    private static final int DEFAULT_REQUEST = 3000;
    private LinearLayout ll_cancel;
    private LinearLayout ll_confirm;
    private IPopupWindowsConfirm mListener;
    private TextView tv_popup_menu_title;
    private NumberPicker np3; // 日
    private NumberPicker np4; // 时
    private NumberPicker np5; // 分
    private String strDay;
    private String strHour;
    private String strMinute;
    private TextView textView;// 展示的内容

    /**
     * Passed back unchanged through notifyDataChanged, so one listener can tell several popups
     * apart.
     */
    private int request = DEFAULT_REQUEST;

    public interface IPopupWindowsConfirm {
        /* 点击确定的时候请求的内容*/
        void notifyDataChanged(String value, int request);
    }

    public PopMenuDayHoursTime(Context context) {
        this(context, DEFAULT_REQUEST);
    }

    public PopMenuDayHoursTime(final Context context, int request) {
        this.context = context;
        this.request = request;

        // 加载布局并获取视图
        View view = OnCreateView(context);
        view.setFocusableInTouchMode(true);
        // 生成PopupWindow
        mPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置popWindow的显示和消失动画
        mPopupWindow.setAnimationStyle(R.style.popup_animation);
        // 消失时恢复背景透明度
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Only an Activity's window is dimmed in show and restored here.
                if (context instanceof Activity) {
                    backgroundAlpha(1f, (Activity) context);
                }
            }
        });
    }

    /**
     * Runs once from the constructor, so setTitle can be used right after construction.
     */
    private View OnCreateView(final Context context) {
        this.context = context;

        // 加载一个布局
        View view = LayoutInflater.from(context).inflate(R.layout.popup_menu_day_hours_time,
                null);
        // 查找相应的控件
        ll_cancel = (LinearLayout) view.findViewById(R.id.ll_cancel);
        ll_confirm = (LinearLayout) view.findViewById(R.id.ll_confirm);
        tv_popup_menu_title = (TextView) view
                .findViewById(R.id.tv_popup_menu_title);
        np3 = (NumberPicker) view.findViewById(R.id.np3);
        np4 = (NumberPicker) view.findViewById(R.id.np4);
        np5 = (NumberPicker) view.findViewById(R.id.np5);
        np3.setClickable(false);
        np4.setClickable(false);
        np5.setClickable(false);
        setListener();
        return view;
    }

    /**
     * 在底部显示菜单
     */
    public void show(final View view, int width, int height) {
        if (mPopupWindow != null) {
            // 设置popupWindow显示的位置，参数依次是参照view，x轴的偏移量，y轴的偏移量
            initDate();
            mPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // 刷新状态
            mPopupWindow.update();
            if (context instanceof Activity) {
                backgroundAlpha(0.5f, (Activity) context);
            }
        }
    }

    /**
     * 隐藏菜单
     */
    public void dismiss() {
        if (mPopupWindow != null) {
            // 隐藏窗口,如果设置了点击窗口外小时即不需要此方式隐藏
            mPopupWindow.dismiss();
        }
    }

    /**
     * 是否显示
     */
    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    private void initDate() {
        // 设置日
        np3.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Reapplies the same fixed day range on each change; the range does not depend on
                // the day chosen.
                strDay = np3.getValue() + "";
                checkDay();
            }
        });

        // Hours use the configured bounds, and minutes always span 0 to 59.
        np4.setMaxValue(maxHour);
        np4.setMinValue(minHour);

        np5.setMaxValue(59);
        np5.setMinValue(0);
        Calendar c = Calendar.getInstance();// 获取系统的日期
        int day = c.get(Calendar.DAY_OF_MONTH);// 日
        int hours = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        strDay = String.valueOf(day);
        strHour = String.valueOf(hours);
        strMinute = String.valueOf(minute);
        // The day range is set before today's day is applied. For example, with setMinMaxDay(1,
        // 31), a start day of 15 falls inside the range.
        checkDay();
        np3.setValue(day);// 设置今天的日
        np4.setValue(hours);
        np5.setValue(minute);
    }

    /**
     * The range ignores month length and leap years, so the caller's bounds alone decide which
     * days can be picked.
     */
    private void checkDay() {
        np3.setMaxValue(maxDay);
        np3.setMinValue(minDay);
    }

    /**
     * 此方法用于改变背景的透明度，从而达到“变暗”的效果
     */
    private void backgroundAlpha(float bgAlpha, Activity activity) {
        // 0.0-1.0
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 设置接口的操作监听
     */
    public void setmListener(IPopupWindowsConfirm mListener) {
        this.mListener = mListener;
    }

    // *----------------------------------设置Title--------------------------------------------*
    public void setTitle(String title) {
        tv_popup_menu_title.setText(title);
    }

    // 设置要显示的TextView
    public void setTextViewOfShow(TextView showTextView) {
        this.textView = showTextView;
    }

    /**
     * Takes min first and stores both; they reach the picker through checkDay on the next show.
     */
    public void setMinMaxDay(int minDay, int maxDay) {
        this.maxDay = maxDay;
        this.minDay = minDay;
    }

    /**
     * Applied to the hour picker on the next show.
     */
    public void setMinMaxHour(int minHour, int maxHour) {
        this.minHour = minHour;
        this.maxHour = maxHour;
    }

    /**
     * 设置监听的数据
     */
    private void setListener() {
        ll_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel closes the popup without reporting a value.
                if (mListener != null) {
                }
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });
        ll_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Joins the current year and month with the picked day, hour and minute, with
                // seconds fixed at 00. For example, March 2024, day 7, 9:05 gives "2024-03-07
                // 09:05:00".
                String date = getYearMonth() + "-" + checkNum(np3.getValue()) + " " + checkNum(np4.getValue())
                        + ":" + checkNum(np5.getValue()) + ":00";
                if (mListener != null) {
                    mListener.notifyDataChanged(date, request);
                }
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                if (textView != null) {
                    textView.setText(date);
                }
            }
        });
    }

    /**
     * 添加零
     */
    private String checkNum(int value) {
        // Pads single digits with one zero: 5 gives "05".
        String valueNum = String.valueOf(value);
        if (value < 10) {
            valueNum = "0" + valueNum;
        }
        return valueNum;
    }

    /**
     * Reads the clock when confirm is pressed, not when the popup opened, and formats it as
     * year-month with a zero-padded month, for example "2024-03".
     */
    private String getYearMonth() {
        Calendar c = Calendar.getInstance();// 获取系统的日期
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        return sdf.format(c.getTime());
    }
}
