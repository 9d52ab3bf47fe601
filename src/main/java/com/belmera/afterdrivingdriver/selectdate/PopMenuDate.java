/*
 * Shows a bottom popup with three NumberPickers for year, month and day, and reports the chosen
 * date as a zero-padded year-month-day string. The constructor inflates the layout, wires the
 * cancel and confirm buttons and builds the PopupWindow. Each show call then reruns initDate,
 * which applies the year range, installs the pickers' change listeners and loads the start date
 * from setDate or from today. The month and day listeners carry a wrap into the next field, and
 * checkDay keeps the day picker's maximum in step with the month and the leap year. The year range
 * and start date setters therefore only take effect on the next show.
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

import java.util.Calendar;

/**
 * 日期选择
 */
public class PopMenuDate {
    private PopupWindow mPopupWindow;
    private Context context;
    /**
     * Year bounds run from 1900 to 2299 unless changed. initDate reads them on each show, so
     * setMaxYear and setMinYear only affect later show calls.
     */
    private int maxYear = 2299;
    private int minYear = 1900;
    private static final int DEFAULT_REQUEST = 3000;
    private LinearLayout ll_cancel;
    private LinearLayout ll_confirm;
    private IPopupWindowsConfirm mListener;
    private TextView tv_popup_menu_title;
    private TextView yearMileage;
    private TextView dateMileage;
    private NumberPicker np1; // 年
    private NumberPicker np2; // 月
    private NumberPicker np3; // 日
    /**
     * String copies of the picker values. The year listener reads strMonth to size the day picker,
     * and checkDay rewrites strYear and strMonth from the pickers.
     */
    private String strYear;
    private String strMonth;
    private String strDay;
    private TextView textView;// 展示的内容
    /**
     * Start date split by setDate into year, month and day; null means the popup opens on today's
     * date.
     */
    private String[] date = null;

    /**
     * Passed back unchanged through notifyDataChanged, so one listener can tell several popups
     * apart.
     */
    private int request = DEFAULT_REQUEST;

    public interface IPopupWindowsConfirm {
        /* 点击确定的时候请求的内容*/
        void notifyDataChanged(String value, int request);
    }

    public PopMenuDate(Context context) {
        this(context, DEFAULT_REQUEST);
    }

    public PopMenuDate(final Context context, int request) {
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
                // Only an Activity has a window to dim, so other contexts skip both the dimming in
                // show and this restore.
                if (context instanceof Activity) {
                    backgroundAlpha(1f, (Activity) context);
                }
            }
        });
    }

    /**
     * Runs once from the constructor and stores the buttons and pickers in fields, so setTitle
     * works right after construction. The pickers' ranges are only set later, when show runs.
     */
    private View OnCreateView(final Context context) {
        this.context = context;

        // 加载一个布局
        View view = LayoutInflater.from(context).inflate(R.layout.popup_menu_date,
                null);
        // 查找相应的控件
        ll_cancel = (LinearLayout) view.findViewById(R.id.ll_cancel);
        ll_confirm = (LinearLayout) view.findViewById(R.id.ll_confirm);
        tv_popup_menu_title = (TextView) view
                .findViewById(R.id.tv_popup_menu_title);
        np1 = (NumberPicker) view.findViewById(R.id.np1);
        np2 = (NumberPicker) view.findViewById(R.id.np2);
        np3 = (NumberPicker) view.findViewById(R.id.np3);
        np1.setClickable(false);
        np2.setClickable(false);
        np3.setClickable(false);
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
                // Halves the activity window's alpha while the popup is open; the dismiss listener
                // sets it back to 1.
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

    /**
     * 此方法用于改变背景的透明度，从而达到“变暗”的效果
     */
    private void backgroundAlpha(float bgAlpha, Activity activity) {
        // 0.0-1.0
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Only the alpha of the window's current attributes changes; the attributes are then
        // written back whole.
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

    // 设置年份的最大值
    public void setMaxYear(int maxYear) {
        this.maxYear = maxYear;
    }
    // 设置年份的最小值

    public void setMinYear(int minYear) {
        this.minYear = minYear;
    }

    /**
     * Splitting on '-' turns "2021-05-09" into {"2021","05","09"}. initDate later parses each part
     * with Integer.parseInt, so the string needs three numeric parts or show throws.
     */
    public void setDate(String date) {
        this.date = date.split("-");
    }

    private void initDate() {
        // 设置年
        np1.setMaxValue(maxYear);
        np1.setMinValue(minYear);
        // When the year changes, resizes the day picker for the current month. February gets 29
        // days in a leap year: divisible by 4 but not by 100, or divisible by 400. So 2000 is leap
        // and 1900 is not. strMonth must already be set; initDate ensures this through checkDay before
        // the user can scroll.
        np1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal,
                                      int newVal) {
                strYear = np1.getValue() + "";
                // 判断2月是闰年还是平年
                if (Integer.parseInt(strYear) % 4 == 0
                        && Integer.parseInt(strYear) % 100 != 0
                        || Integer.parseInt(strYear) % 400 == 0) {
                    // 如果是闰年
                    if (strMonth.equals("1") || strMonth.equals("3")
                            || strMonth.equals("5") || strMonth.equals("7")
                            || strMonth.equals("8") || strMonth.equals("10")
                            || strMonth.equals("12")) {
                        // 大月日追加到31天
                        np3.setMaxValue(31);
                        np3.setMinValue(1);
                    } else if (strMonth.equals("4") || strMonth.equals("6")
                            || strMonth.equals("9") || strMonth.equals("11")) {
                        np3.setMaxValue(30);
                        np3.setMinValue(1);
                    } else {
                        np3.setMaxValue(29);
                        np3.setMinValue(1);
                    }
                } else { // 不是闰年
                    if (strMonth.equals("1") || strMonth.equals("3")
                            || strMonth.equals("5") || strMonth.equals("7")
                            || strMonth.equals("8") || strMonth.equals("10")
                            || strMonth.equals("12")) {
                        np3.setMaxValue(31);
                        np3.setMinValue(1);
                    } else if (strMonth.equals("4") || strMonth.equals("6")
                            || strMonth.equals("9") || strMonth.equals("11")) {
                        np3.setMaxValue(30);
                        np3.setMinValue(1);
                    } else {
                        np3.setMaxValue(28);
                        np3.setMinValue(1);
                    }
                }
            }
        });
        // Months always run from 1 to 12, matching the string cases in checkDay and in the year
        // listener.
        np2.setMaxValue(12);
        np2.setMinValue(1);
        np2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (newVal == 1 && oldVal == 12) { // 当滚动到1月，年加一
                    // The year only moves within [minYear, maxYear]. At maxYear, a
                    // December-to-January wrap changes the month but keeps the year.
                    if (np1.getValue() < np1.getMaxValue()) {
                        np1.setValue(np1.getValue() + 1);
                    }
                } else { // 当跳回到12月，年减一
                    if (oldVal == 1 && newVal == 12) {
                        if (np1.getValue() > np1.getMinValue()) {
                            np1.setValue(np1.getValue() - 1);
                        }
                    }
                }
                // checkDay reads both pickers, so the day range follows the new month and any year
                // the wrap changed. For example, February in 2024 gets 29 days.
                checkDay();
            }
        });
        np3.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // strDay is only kept in step here; the confirm button reads np3 directly.
                strDay = np3.getValue() + "";
                int nowMonth = np2.getValue();

                // Moving to 1 from a month-end value (28 to 31) counts as a forward wrap. For
                // example, 31 January to 1 advances np2 to February. In December, np2 goes to
                // January and the year goes up unless it is already maxYear.
                if (newVal == 1) {
                    if (oldVal == 30 || oldVal == 31 || oldVal == 29
                            || oldVal == 28) {
                        if (nowMonth != 12) {
                            np2.setValue(nowMonth + 1);
                        } else {
                            np2.setValue(1);// 当滚动到1月，年加一
                            if (np1.getValue() < np1.getMaxValue()) {
                                np1.setValue(np1.getValue() + 1);
                            }
                        }
                    }
                } else {  // 当跳回到12月，年减一
                    // Moving from 1 to a month-end value counts as a backward wrap. For example, 1
                    // March to 31 sets np2 to February, checkDay shrinks the range to 28 or 29,
                    // and the day snaps to that maximum.
                    if (oldVal == 1) {
                        if (newVal == 30 || newVal == 31 || newVal == 29
                                || newVal == 28) {
                            if (nowMonth != 1) {
                                np2.setValue(nowMonth - 1);
                                // checkDay must run before getMaxValue is read; otherwise the day
                                // would take the old month's maximum, such as 31 instead of 28 for
                                // February.
                                checkDay();
                                np3.setValue(np3.getMaxValue());
                            } else {
                                // From January the month wraps to December and the year drops
                                // unless it is already minYear. The day keeps newVal, which fits
                                // because December has 31 days.
                                np2.setValue(12);
                                if (np1.getValue() > np1.getMinValue()) {
                                    np1.setValue(np1.getValue() - 1);
                                }
                            }
                        }
                    }
                }
                // Recomputes the range after any month or year change made above, so the day
                // picker's maximum matches the month now selected.
                checkDay();
            }
        });
        // Year is set first, then month, and checkDay sizes the day range before the day is set,
        // so a start date such as "2024-01-31" is applied against January's 31 days. parseInt
        // reads "05" as 5.
        if (date != null) {
            strYear = date[0];
            strMonth = date[1];
            strDay = date[2];
            np1.setValue(Integer.parseInt(date[0]));// 设置年份
            np2.setValue(Integer.parseInt(date[1]));// 设置月份
            checkDay();
            np3.setValue(Integer.parseInt(date[2]));// 设置日
        } else {
            Calendar c = Calendar.getInstance();// 获取系统的日期
            int year = c.get(Calendar.YEAR);// 年
            // Calendar.MONTH counts from 0, so 1 is added to match the picker's 1 to 12.
            int month = c.get(Calendar.MONTH) + 1;// 月
            int day = c.get(Calendar.DAY_OF_MONTH);// 日
            strYear = String.valueOf(year);
            strMonth = String.valueOf(month);
            strDay = String.valueOf(day);
            np1.setValue(year);// 设置今天的年份
            np2.setValue(month);// 设置今天的月份
            checkDay();
            np3.setValue(day);// 设置今天的日
        }

        np1.setFocusable(true);
        np1.setFocusableInTouchMode(true);
    }

    /**
     * 检查年月返回天数
     */
    private void checkDay() {
        // Reads the month and the year from the pickers rather than the stored strings, so "05"
        // from setDate becomes "5" and a year changed by a month or day wrap counts.
        strYear = np1.getValue() + "";
        strMonth = np2.getValue() + "";
        if (strMonth.equals("1") || strMonth.equals("3") || strMonth.equals("5")
                || strMonth.equals("7") || strMonth.equals("8") || strMonth.equals("10")
                || strMonth.equals("12")) {// 如果时大月，追加到31天
            np3.setMaxValue(31);
            np3.setMinValue(1);
        } else if (strMonth.equals("4") || strMonth.equals("6") || strMonth.equals("9")
                || strMonth.equals("11")) {// 是小月的讲
            np3.setMaxValue(30);
            np3.setMinValue(1);
        } else {
            // 如果是闰年
            if (Integer.parseInt(strYear) % 4 == 0
                    && Integer.parseInt(strYear) % 100 != 0
                    || Integer.parseInt(strYear) % 400 == 0) {
                np3.setMaxValue(29);
                np3.setMinValue(1);
            } else {
                // 不是闰年
                np3.setMaxValue(28);
                np3.setMinValue(1);
            }
        }
    }

    /**
     * 设置监听的数据
     */
    private void setListener() {
        // Cancel only closes the popup; no value is reported and the shown TextView is left
        // unchanged.
        ll_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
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
                // Builds year-month-day from the pickers with month and day padded, so 2024, 3, 7
                // gives "2024-03-07". This is the same shape setDate splits, so a confirmed value
                // can be passed back as the next start date.
                String date = np1.getValue() + "-"
                        + checkNum(np2.getValue()) + "-"
                        + checkNum(np3.getValue());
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
        // Pads single-digit values with one zero: 7 gives "07", and 12 stays "12".
        String valueNum = String.valueOf(value);
        if (value < 10) {
            valueNum = "0" + valueNum;
        }
        return valueNum;
    }
}
