/*
 * Date helpers built on Calendar and deprecated Date setters: truncating to midnight, shifting by
 * months, comparing and differencing dates, formatting, and counting days relative to a reference
 * date. calculateBorn and the Date form of calculateDay both truncate times to midnight through
 * Calendar and round the millisecond difference to whole days. calculateDay(BabyData) feeds the
 * getEdcTime value into calculateBorn. Two static fields are shared across calls: sCalendar,
 * handed out by calendarInstance and reset by each getFullMonthsNoLimit call, and daysStr, the
 * weekday names that getDayInWeekStr loads once.
 */
package com.dw.edu.maths.util;

import android.content.Context;

import com.dw.edu.maths.R;
import com.dw.edu.maths.dto.baby.BabyData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class BTDateUtils {

    public static final int FULL_MONTH = 31;
    public static final int HUNDRED_DAYS = 100;
    public static final int FORTY_WEEKS = 280;
    public static final int PGNT_WEEKS_NUMBER = 42;
    public static final int START_YEAR = 1901;
    public static final int DUE_DATE_WEEK = 40;
    public static final int DUE_DATE_DAY = 280;
    /**
     * Milliseconds in 24 hours; the day counts below divide by it and round.
     */
    public static final long ONE_DAY = 86400000;

    /**
     * Lazily created by calendarInstance and shared, so its time is whatever the last caller set.
     */
    public static Calendar sCalendar;

    public static String[] daysStr;

    /**
     * Changes date in place; milliseconds are left as they were, and a null date is ignored.
     */
    public static void checkToZeroClock(Date date) {
        if (null != date) {
            date.setHours(0);
            date.setMinutes(0);
            date.setSeconds(0);
        }
    }

    public static Date offsetDateWithMonth(Date date, int offset) {
        if (null == date) {
            return null;
        }
        if (offset == 0) {
            return date;
        }
        // Java's remainder keeps the sign of offset, so offset -13 gives year -1 and month -1.
        // From month 0 that wraps to month 11 one more year back, two years earlier in total.
        int year = offset / 12;
        int month = offset % 12;
        Date newDate = new Date(date.getTime());
        int tempYear = newDate.getYear();
        int tempMonth = newDate.getMonth();
        tempYear += year;
        tempMonth += month;
        if (tempMonth > 11) {
            tempYear += 1;
            tempMonth -= 12;
        } else if (tempMonth < 0) {
            tempYear -= 1;
            tempMonth += 12;
        }
        int tempDay = newDate.getDate();
        // Day 1 is set before year and month change so that a day 31 cannot roll into the
        // following month. The original day is then clamped to the new month's length, so day 31
        // of month 0 plus one becomes 28 or 29 of month 1. The time of day is kept, and for offset
        // 0 the same instance is returned.
        newDate.setDate(1);
        newDate.setYear(tempYear);
        newDate.setMonth(tempMonth);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(newDate);
        newDate.setDate(Math.min(tempDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return newDate;
    }

    /**
     * end date is bigger than start date.
     *
     * @param startDate
     * @param endDate
     * @return month diff.
     */
    public static int calculateDiffMonth(Date startDate, Date endDate) {
        // Only the year and month fields count, and the absolute value is taken, so argument order
        // does not matter and the 31st of one month to the 1st of the next counts as 1.
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        startCalendar.setTime(startDate);
        endCalendar.setTime(endDate);
        int month = (endCalendar.get(Calendar.YEAR) - startCalendar.get(Calendar.YEAR)) * 12
                + endCalendar.get(Calendar.MONTH) - startCalendar.get(Calendar.MONTH);
        return Math.abs(month);
    }

    /**
     * Compare two dates.
     * date1 < date2 | < 0
     * date1 = date2 | = 0
     * date1 > date2 | > 0
     *
     * @param date1
     * @param date2
     * @return
     */
    public static int date1CompareDate2(Date date1, Date date2) {
        // Ignores the time of day and returns only -1, 0 or 1: years are compared first, then the
        // day of the year.
        GregorianCalendar gc1 = new GregorianCalendar();
        gc1.setTime(date1);
        GregorianCalendar gc2 = new GregorianCalendar();
        gc2.setTime(date2);
        int year1 = gc1.get(Calendar.YEAR);
        int year2 = gc2.get(Calendar.YEAR);
        int day1 = gc1.get(Calendar.DAY_OF_YEAR);
        int day2 = gc2.get(Calendar.DAY_OF_YEAR);
        if (year1 > year2) {
            return 1;
        } else if (year1 < year2) {
            return -1;
        } else {
            if (day1 > day2) {
                return 1;
            } else if (day1 == day2) {
                return 0;
            }
            return -1;
        }
    }

    /**
     * @param date1
     * @param date2
     * @return If date1 is equals to date2(without considering the time) , return TRUE; else, return FALSE.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        if (date2 != null && date1 != null) {
            // One Calendar is reused for both dates; the first date's fields are read before it is
            // set to the second.
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date1);
            int year1 = cal1.get(Calendar.YEAR);
            int month1 = cal1.get(Calendar.MONTH);
            int day1 = cal1.get(Calendar.DAY_OF_MONTH);
            cal1.setTime(date2);
            int year2 = cal1.get(Calendar.YEAR);
            int month2 = cal1.get(Calendar.MONTH);
            int day2 = cal1.get(Calendar.DAY_OF_MONTH);
            return year1 == year2 && month1 == month2 && day1 == day2;
        } else {
            return false;
        }
    }

    public static String getDateFormat(long timestamp, String dateFormat) {
        // A zero timestamp or a null or empty format returns null.
        if (timestamp != 0 && dateFormat != null && !dateFormat.equals("")) {
            return getDateFormat(new Date(timestamp), dateFormat);
        }
        return null;
    }

    public static String getDateFormat(Date date, String dateFormat) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    public static String getDateFormat(Date date, SimpleDateFormat simpleDateFormat) {
        return simpleDateFormat.format(date);
    }

    public static int calculateDay(BabyData data, Date currentTime) {
        int day = 0;
        // Passes the getEdcTime value of data to calculateBorn, not to the Date overload; null
        // data gives 0.
        if (null != data) {
            Date pregnantDate = data.getEdcTime();
            day = calculateBorn(pregnantDate, currentTime);
        }
        return day;
    }

    public static int calculateDay(Date pregnantDate, Date currentTime) {
        if (null == pregnantDate || null == currentTime) {
            return 0;
        }
        Calendar eTime = Calendar.getInstance();
        Calendar cTime = Calendar.getInstance();

        eTime.setTime(pregnantDate);
        cTime.setTime(currentTime);

        eTime.set(Calendar.HOUR_OF_DAY, 0);
        eTime.set(Calendar.MINUTE, 0);
        eTime.set(Calendar.SECOND, 0);
        eTime.set(Calendar.MILLISECOND, 0);

        cTime.set(Calendar.HOUR_OF_DAY, 0);
        cTime.set(Calendar.MINUTE, 0);
        cTime.set(Calendar.SECOND, 0);
        cTime.set(Calendar.MILLISECOND, 0);

        // Rounding absorbs days that are not exactly 24 hours long. Non-negative counts gain one,
        // so the same day is day 1 and there is no day 0: a current date two days after
        // pregnantDate gives 3, and one day before gives -1.
        long day = Math.round((cTime.getTimeInMillis() - eTime.getTimeInMillis()) / (double) ONE_DAY);
        if (day >= 0) {
            day++;
        }

        return (int) day;
    }

    /**
     * Keeps the date's calendar day in the default time zone and replaces only the time fields; a
     * null date gives 0.
     */
    public static long getCustomTimeInMillis(Date date, int hour, int minute, int second, int millisecond) {
        if (date == null) {
            return 0;
        }
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(date);
        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
        mCalendar.set(Calendar.MINUTE, minute);
        mCalendar.set(Calendar.SECOND, second);
        mCalendar.set(Calendar.MILLISECOND, millisecond);
        return mCalendar.getTimeInMillis();
    }

    public static long getCustomTimeInMillis(Date date, int year, int month, int day, int hour,
                                             int minute, int second, int millisecond) {
        if (date == null) {
            return 0;
        }
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(date);
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, month);
        mCalendar.set(Calendar.DAY_OF_MONTH, day);
        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
        mCalendar.set(Calendar.MINUTE, minute);
        mCalendar.set(Calendar.SECOND, second);
        mCalendar.set(Calendar.MILLISECOND, millisecond);
        return mCalendar.getTimeInMillis();
    }

    public static int calculateBorn(Date pregnantDate, Date currentTime) {
        if (null == pregnantDate || null == currentTime) {
            return 0;
        }

        long ct = getCustomTimeInMillis(currentTime, 0, 0, 0, 0);
        long et = getCustomTimeInMillis(pregnantDate, 0, 0, 0, 0);
        // interval counts the whole days from currentTime to pregnantDate, and born is
        // DUE_DATE_DAY minus that count. A pregnantDate 10 days ahead gives 270, the same day
        // gives 280, and 5 days past gives 285.
        int interval = (int) Math.round((et - ct) / (double) ONE_DAY);
        int born = DUE_DATE_DAY - interval;
        return born;
    }

    /**
     * Get Interval Between Dates.
     *
     * @param startDate . start date.
     * @param endDate   . end date.
     * @return interval. {@link Integer} year, month, day.
     */
    public static ArrayList<Integer> calendarInterval(Date startDate, Date endDate) {
        if (null == startDate || null == endDate) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        // endDate becomes the first Calendar and startDate the second, matching the overload's
        // order of c1 as end and c2 as start.
        c.setTime(endDate);
        Calendar c1 = Calendar.getInstance();
        c1.setTime(startDate);
        return calendarInterval(c, c1);
    }


    /**
     * Get Interval Between Dates.
     *
     * @param c1 . c1 is end date.
     * @param c2 . c2 is start date.
     * @return interval. {@link Integer} year, month, day.
     */
    public static ArrayList<Integer> calendarInterval(Calendar c1, Calendar c2) {
        if (null == c1 || null == c2) {
            return null;
        }
        // iYear is the year of interval, iMonth is the month of interval, iDay is the day of interval;
        Long c1Millis = c1.getTimeInMillis();
        Long c2Millis = c2.getTimeInMillis();
        // Field-by-field differences. They are zeroed when the end is not later than the start, so
        // the borrow steps below are then skipped.
        int iDay = c1.get(Calendar.DATE) - c2.get(Calendar.DATE);
        int iMonth = c1.get(Calendar.MONTH) - c2.get(Calendar.MONTH);
        int iYear = c1.get(Calendar.YEAR) - c2.get(Calendar.YEAR);
        // c1 is not later than c2, the interval is zero
        if (c1Millis <= c2Millis) {
            iDay = 0;
            iMonth = 0;
            iYear = 0;
        }
        // day < 0, prev month .
        if (iDay < 0) {
            // Borrows a month, moving c1, the caller's Calendar, back one month in place. If that
            // month is longer than the start day, the days are the rest of that month plus the end
            // day: a start on the 25th and an end on the 5th after a 31-day month give 31 - 25 + 5
            // = 11, and iMonth becomes 1 - 1 = 0. Otherwise the end day alone is used.
            iMonth--;
            c1.add(Calendar.MONTH, -1);
            if (c1.getActualMaximum(Calendar.DATE) > c2.get(Calendar.DATE)) {
                iDay = c1.getActualMaximum(Calendar.DATE) - c2.get(Calendar.DATE) + c1.get(Calendar.DATE);
            } else {
                iDay = c1.get(Calendar.DATE);
            }
        }
        if (iMonth < 0) {
            // Borrows a year: start month 10 and end month 1 of the next year give -9, which
            // becomes 3 months, with iYear 1 - 1 = 0.
            iMonth = iMonth + 12;
            iMonth = iMonth % 12;
            iYear--;
        }
        ArrayList<Integer> container = new ArrayList<>();
        container.add(iYear);
        container.add(iMonth);
        container.add(iDay);
        return container;
    }

    public static Calendar calendarInstance() {
        if (null == sCalendar) {
            sCalendar = new GregorianCalendar();
        }
        return sCalendar;
    }

    /**
     * @param start
     * @param end
     * @return full months between the dates, or -1
     */
    public static int getFullMonthsNoLimit(Date start, Date end) {
        // Uses the shared sCalendar and overwrites its time, first with start and then with end.
        Calendar calendar = BTDateUtils.calendarInstance();
        calendar.setTime(start);
        int startYear = calendar.get(Calendar.YEAR);
        int startDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int startMonth = calendar.get(Calendar.MONTH) + 1;

        calendar.setTime(end);
        int endYear = calendar.get(Calendar.YEAR);
        int endDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int endMonth = calendar.get(Calendar.MONTH) + 1;
        // A count is returned only when both dates fall on the same day of the month. Within one
        // year the month difference must exceed 1, so a difference of 0 or 1 gives -1. Across
        // years the end must be later: day 15 of month 3 to day 15 of month 1 a year on gives 12 +
        // 1 - 3 = 10.
        if (startDayOfMonth == endDayOfMonth) {
            if (startYear == endYear) {
                int month = endMonth - startMonth;
                if (month > 1) {
                    return month;
                }
            } else {
                int yearDiff = endYear - startYear;
                if (yearDiff > 0) {
                    return ((yearDiff * 12) + endMonth - startMonth);
                }
            }
        }

        return -1;
    }

    public static String getDayInWeekStr(Context context, Date date) {
        if (context == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int dayForWeek = c.get(Calendar.DAY_OF_WEEK);
        // The weekday names are read from the first context passed and cached in daysStr.
        if (daysStr == null) {
            daysStr = context.getResources().getStringArray(R.array.zh_day_of_week);
        }
        // DAY_OF_WEEK runs from 1 to 7 starting at Sunday, so subtracting 1 indexes the array from
        // Sunday; the month is made 1-based for display.
        return context.getResources().getString(R.string.str_today_course_date, month + 1, day, daysStr[dayForWeek - 1]);

    }
}
