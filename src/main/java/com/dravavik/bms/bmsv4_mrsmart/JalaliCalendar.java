package com.dravavik.bms.bmsv4_mrsmart;

import java.util.Calendar;
import java.util.Date;

/**
 * Jalali (Persian, solar hijri) to Gregorian conversion with the usual arithmetic algorithm
 * (33-year cycles), valid for the years an app meets. Months are 1-based on both sides.
 */
public class JalaliCalendar {

    public JalaliCalendar() {
    }

    /**
     * Turns a Jalali date written "y/m/d" (for example "1403/1/1") into a Date at local midnight of
     * the matching Gregorian day (2024-03-20 for that example). A badly written text throws
     * NumberFormatException or ArrayIndexOutOfBoundsException.
     */
    public Date getGregorianDate(String jalaliDate) {
        String[] parts = jalaliDate.trim().split("/");
        int jy = Integer.parseInt(parts[0].trim());
        int jm = Integer.parseInt(parts[1].trim());
        int jd = Integer.parseInt(parts[2].trim());

        int[] g = jalaliToGregorian(jy, jm, jd);

        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(g[0], g[1] - 1, g[2]);
        return cal.getTime();
    }

    /** Gregorian y/m/d (month 1..12) to Jalali {year, month 1..12, day}. */
    static int[] gregorianToJalali(int gy, int gm, int gd) {
        int[] g_d_m = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = (gm > 2) ? (gy + 1) : gy;
        int days = 355666 + (365 * gy) + ((gy2 + 3) / 4) - ((gy2 + 99) / 100)
                + ((gy2 + 399) / 400) + gd + g_d_m[gm - 1];
        int jy = -1595 + (33 * (days / 12053));
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm, jd;
        if (days < 186) {
            jm = 1 + days / 31;
            jd = 1 + (days % 31);
        } else {
            jm = 7 + (days - 186) / 30;
            jd = 1 + ((days - 186) % 30);
        }
        return new int[]{jy, jm, jd};
    }

    /** Jalali y/m/d (month 1..12) to Gregorian {year, month 1..12, day}. */
    static int[] jalaliToGregorian(int jy, int jm, int jd) {
        jy += 1595;
        int days = -355668 + (365 * jy) + ((jy / 33) * 8) + (((jy % 33) + 3) / 4) + jd
                + ((jm < 7) ? (jm - 1) * 31 : ((jm - 7) * 30) + 186);
        int gy = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            days--;
            gy += 100 * (days / 36524);
            days %= 36524;
            if (days >= 365) {
                days++;
            }
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int gd = days + 1;
        boolean leap = (gy % 4 == 0 && gy % 100 != 0) || (gy % 400 == 0);
        int[] monthDays = {0, 31, leap ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int gm;
        for (gm = 0; gm < 13 && gd > monthDays[gm]; gm++) {
            gd -= monthDays[gm];
        }
        return new int[]{gy, gm, gd};
    }
}
