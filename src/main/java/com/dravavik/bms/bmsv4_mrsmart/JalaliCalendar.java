package com.dravavik.bms.bmsv4_mrsmart;

import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import java.util.Date;

/** Jalali (Persian, solar hijri) to Gregorian conversion. Months are 1-based. */
public class JalaliCalendar {

    /**
     * Turns a Jalali date written "y/m/d" (for example "1403/1/1") into a Date on the matching
     * Gregorian day (2024-03-20 for that example).
     */
    public Date getGregorianDate(String jalaliDate) {
        String[] parts = jalaliDate.trim().split("/");
        PersianCalendar calendar = new PersianCalendar();
        calendar.setPersianDate(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()) - 1, Integer.parseInt(parts[2].trim()));
        return calendar.getTime();
    }
}
