// Stand-in for the persianmaterialdatetimepicker library (not served by any registry): only what this app calls.
package com.mohamadamin.persianmaterialdatetimepicker.utils;

import java.time.LocalDate;
import java.util.GregorianCalendar;

/**
 * A GregorianCalendar that also answers in the Persian (Jalali / Solar Hijri) calendar.
 * The Gregorian side is the real state (getTime(), get(Calendar.X) work as usual); the
 * Persian fields are derived from it on every call, so they always agree.
 *
 * Month convention, as the app uses it: Persian months are 0-based (0 = Farvardin ... 11 = Esfand),
 * like java.util.Calendar.MONTH. Days are 1-based.
 *
 * Conversion uses the 33-year arithmetic leap rule: year y is leap when (25*y + 11) mod 33 < 8.
 * It matches the official calendar for the years that matter here (roughly 1178-1633 AP).
 * Source is ASCII only (Persian text as unicode escapes) since the build sets no source encoding.
 */
public class PersianCalendar extends GregorianCalendar {

    private static final long serialVersionUID = 1L;

    /** Persian month names, index 0 = Farvardin. */
    public static final String[] PERSIAN_MONTH_NAMES = {
            "\u0641\u0631\u0648\u0631\u062f\u06cc\u0646",           // Farvardin
            "\u0627\u0631\u062f\u06cc\u0628\u0647\u0634\u062a",     // Ordibehesht
            "\u062e\u0631\u062f\u0627\u062f",                       // Khordad
            "\u062a\u06cc\u0631",                                   // Tir
            "\u0645\u0631\u062f\u0627\u062f",                       // Mordad
            "\u0634\u0647\u0631\u06cc\u0648\u0631",                 // Shahrivar
            "\u0645\u0647\u0631",                                   // Mehr
            "\u0622\u0628\u0627\u0646",                             // Aban
            "\u0622\u0630\u0631",                                   // Azar
            "\u062f\u06cc",                                         // Dey
            "\u0628\u0647\u0645\u0646",                             // Bahman
            "\u0627\u0633\u0641\u0646\u062f"                        // Esfand
    };

    /** Persian weekday names, index 0 = Saturday (the first day of the Persian week). */
    public static final String[] PERSIAN_WEEKDAY_NAMES = {
            "\u0634\u0646\u0628\u0647",                                   // Shanbeh (Sat)
            "\u06cc\u06a9\u0634\u0646\u0628\u0647",                       // Yekshanbeh (Sun)
            "\u062f\u0648\u0634\u0646\u0628\u0647",                       // Doshanbeh (Mon)
            "\u0633\u0647\u200c\u0634\u0646\u0628\u0647",                 // Seshanbeh (Tue)
            "\u0686\u0647\u0627\u0631\u0634\u0646\u0628\u0647",           // Chaharshanbeh (Wed)
            "\u067e\u0646\u062c\u0634\u0646\u0628\u0647",                 // Panjshanbeh (Thu)
            "\u062c\u0645\u0639\u0647"                                    // Jomeh (Fri)
    };

    /** Anchor: 1 Farvardin 1403 = 2024-03-20. */
    private static final int ANCHOR_YEAR = 1403;
    private static final long ANCHOR_EPOCH_DAY = LocalDate.of(2024, 3, 20).toEpochDay();

    public PersianCalendar() {
        super();
    }

    public PersianCalendar(long timeInMillis) {
        super();
        setTimeInMillis(timeInMillis);
    }

    // ------------------------------------------------------------------ Persian getters

    public int getPersianYear() {
        return toPersian()[0];
    }

    /** 0-based: 0 = Farvardin ... 11 = Esfand. */
    public int getPersianMonth() {
        return toPersian()[1];
    }

    public int getPersianDay() {
        return toPersian()[2];
    }

    public String getPersianMonthName() {
        return PERSIAN_MONTH_NAMES[getPersianMonth()];
    }

    public String getPersianWeekDayName() {
        // Calendar.SATURDAY = 7 -> 0, SUNDAY = 1 -> 1, ..., FRIDAY = 6 -> 6
        return PERSIAN_WEEKDAY_NAMES[get(DAY_OF_WEEK) % 7];
    }

    /**
     * Sets the date from a Persian date (month 0-based), keeping the time of day.
     * Out-of-range months/days roll over like a lenient Calendar would.
     */
    public void setPersianDate(int persianYear, int persianMonth, int persianDay) {
        int y = persianYear + Math.floorDiv(persianMonth, 12);
        int m = Math.floorMod(persianMonth, 12);
        LocalDate g = LocalDate.ofEpochDay(persianToEpochDay(y, m, 1) + (persianDay - 1));
        set(YEAR, g.getYear());
        set(MONTH, g.getMonthValue() - 1);
        set(DAY_OF_MONTH, g.getDayOfMonth());
        complete();
    }

    // ------------------------------------------------------------------ helpers

    /** True when the Persian year has 366 days (Esfand has 30 days). */
    public static boolean isPersianLeapYear(int persianYear) {
        return Math.floorMod(25L * persianYear + 11, 33) < 8;
    }

    /** Length of a Persian month (month 0-based). */
    public static int getDaysInPersianMonth(int persianYear, int persianMonth) {
        if (persianMonth < 6) return 31;
        if (persianMonth < 11) return 30;
        return isPersianLeapYear(persianYear) ? 30 : 29;
    }

    /** Gregorian epoch day (days since 1970-01-01) of a Persian date, month 0-based. */
    public static long persianToEpochDay(int persianYear, int persianMonth, int persianDay) {
        long dayOfYear = persianMonth < 6 ? persianMonth * 31L : 186 + (persianMonth - 6) * 30L;
        return ANCHOR_EPOCH_DAY + daysFromAnchorYear(persianYear) + dayOfYear + (persianDay - 1);
    }

    /** Persian {year, month (0-based), day} of a Gregorian epoch day. */
    public static int[] epochDayToPersian(long epochDay) {
        long n = epochDay - ANCHOR_EPOCH_DAY;
        int y = ANCHOR_YEAR + (int) Math.floor(n / 365.2424);
        while (daysFromAnchorYear(y + 1) <= n) y++;
        while (daysFromAnchorYear(y) > n) y--;
        int doy = (int) (n - daysFromAnchorYear(y)); // 0-based day of year
        int m, d;
        if (doy < 186) {
            m = doy / 31;
            d = doy % 31 + 1;
        } else {
            m = 6 + (doy - 186) / 30;
            d = (doy - 186) % 30 + 1;
        }
        return new int[]{y, m, d};
    }

    /** Days from 1 Farvardin of ANCHOR_YEAR to 1 Farvardin of the given year (may be negative). */
    private static long daysFromAnchorYear(int year) {
        // Every 33 consecutive years hold exactly 8 leap years, whatever the starting year.
        long diff = (long) year - ANCHOR_YEAR;
        long cycles = Math.floorDiv(diff, 33);
        long days = cycles * (33 * 365 + 8);
        long start = ANCHOR_YEAR + cycles * 33;
        for (long yy = start; yy < year; yy++) {
            days += isPersianLeapYear((int) yy) ? 366 : 365;
        }
        return days;
    }

    private int[] toPersian() {
        LocalDate g = LocalDate.of(get(YEAR), get(MONTH) + 1, get(DAY_OF_MONTH));
        return epochDayToPersian(g.toEpochDay());
    }
}
