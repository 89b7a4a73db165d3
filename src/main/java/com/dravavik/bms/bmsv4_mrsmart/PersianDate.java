package com.dravavik.bms.bmsv4_mrsmart;

import java.util.Calendar;
import java.util.Date;

/**
 * The Jalali (Persian) date of a given Date, taken in the default time zone. strWeekDay and
 * strMonth hold the Persian names of the weekday and the Jalali month.
 */
public class PersianDate {

    public String strWeekDay;
    public String strMonth;

    private int year;
    private int month;
    private int day;

    private static final String[] weekDays = {
            "یکشنبه", "دوشنبه", "سه شنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه"
    };

    private static final String[] months = {
            "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"
    };

    public PersianDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int[] j = JalaliCalendar.gregorianToJalali(cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
        year = j[0];
        month = j[1];
        day = j[2];
        // Calendar.SUNDAY is 1 ... Calendar.SATURDAY is 7
        strWeekDay = weekDays[cal.get(Calendar.DAY_OF_WEEK) - 1];
        strMonth = months[month - 1];
    }

    /** The Jalali date as "y/m/d", without zero padding, for example "1403/1/1". */
    public String getCurrentShamsidate() {
        return year + "/" + month + "/" + day;
    }
}
