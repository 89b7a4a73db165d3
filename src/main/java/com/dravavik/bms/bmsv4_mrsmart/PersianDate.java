package com.dravavik.bms.bmsv4_mrsmart;

import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import java.util.Date;

/**
 * The Jalali (Persian) date of a given Date, taken in the default time zone. strWeekDay and
 * strMonth hold the Persian names of the weekday and the Jalali month.
 */
public class PersianDate {

    public String strWeekDay;
    public String strMonth;

    private final String shamsidate;

    public PersianDate(Date date) {
        PersianCalendar calendar = new PersianCalendar(date.getTime());
        shamsidate = calendar.getPersianYear() + "/" + (calendar.getPersianMonth() + 1) + "/" + calendar.getPersianDay();
        strWeekDay = calendar.getPersianWeekDayName();
        strMonth = calendar.getPersianMonthName();
    }

    /** The Jalali date as "y/m/d", without zero padding, for example "1403/1/1". */
    public String getCurrentShamsidate() {
        return shamsidate;
    }
}
