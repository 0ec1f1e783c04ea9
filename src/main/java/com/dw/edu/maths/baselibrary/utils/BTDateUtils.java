/*
 * Static date helpers covering formatting, calendar-day comparison and counting, month offsets,
 * and local/UTC millisecond shifts based on the default time zone. getTimeSpan chains the
 * comparison helpers in a fixed order: today via isTheSameDay, then yesterday via isYesterday,
 * then this week via isTheSameWeek, then a full date. At each stage it picks 24-hour or AM/PM text
 * from the device setting. Two pieces of static state are shared: the lazily created sCalendar,
 * and the week names that toLocalWeek caches from the first Context it receives. Methods built on
 * Calendar.getInstance() follow the default time zone and locale.
 */
package com.dw.edu.maths.baselibrary.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.annotation.Nullable;

import com.dw.edu.maths.baselibrary.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class BTDateUtils {

    public static final long ONE_HOUR = 3600000;
    /**
     * 86,400,000 ms; calculateDay divides a millisecond difference by this to get days.
     */
    public static final long ONE_DAY = ONE_HOUR*24;
    public static final int START_YEAR = 1901;
    public static final int HUNDRED_DAYS = 100;

    /**
     * Mutates the Date in place through the deprecated setters and ignores null. Milliseconds are
     * left as they were, so two dates on the same day can still differ by up to 999 ms afterwards.
     */
    public static void checkToZeroClock(Date date) {
        if (null != date) {
            date.setHours(0);
            date.setMinutes(0);
            date.setSeconds(0);
        }
    }

    /**
     * Returns a new Date moved by offset months, where a negative offset moves back. The time of
     * day is kept and the day is clamped to the target month's length. A null date gives null, and
     * an offset of 0 returns the same instance.
     */
    public static Date offsetDateWithMonth(Date date, int offset) {
        if (null == date) {
            return null;
        }
        if (offset == 0) {
            return date;
        }
        // Division and remainder truncate toward zero, so an offset of -14 gives year -1 and month
        // -2. Example: November (10) plus 3 gives tempMonth 13, which the wrap below turns into
        // February of the next year.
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
        // The day is set to 1 before year and month change so that Jan 31 plus one month cannot
        // roll into March inside setMonth. The original day is then restored, capped by
        // getActualMaximum, so Jan 31 2021 plus 1 gives Feb 28 2021.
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
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        startCalendar.setTime(startDate);
        endCalendar.setTime(endDate);
        // Only month boundaries are counted and days are ignored, so Jan 31 to Feb 1 gives 1 and
        // Jan 1 to Jan 31 gives 0. Math.abs makes argument order irrelevant. Both dates are
        // required to be non-null.
        int month = (endCalendar.get(Calendar.YEAR) - startCalendar.get(Calendar.YEAR)) * 12
                + endCalendar.get(Calendar.MONTH) - startCalendar.get(Calendar.MONTH);
        return Math.abs(month);
    }
    public static final int DUE_DATE_DAY = 280;
    public static final int DUE_DATE_WEEK = 40;
    /**
     * 280 equals 40 weeks times 7 days, the same number as DUE_DATE_DAY and DUE_DATE_WEEK*7.
     */
    public static final int FORTY_WEEKS = 280;
    public static final int FULL_MONTH = 31;
    public static final int PGNT_WEEKS_NUMBER = 42;

    public static final String MM_DD_HH_MM = "MM月dd日 HH:mm";//7月31日 14:21
    public static final String YYYY_POINT_MM_POINT_DD = "yyyy.MM.dd";

    private static String[] mLocalWeek;


    /**
     * Compares year, month and day of month in the default time zone; either argument null gives
     * false.
     */
    public static  boolean isSameDay(Date date1, Date date2) {
        if(date2 == null || date1 == null) {
            return  false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date1);
        int y1 = calendar.get(Calendar.YEAR);
        int m1=calendar.get(Calendar.MONTH);
        int d1=calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTime(date2);
        int y2 = calendar.get(Calendar.YEAR);
        int m2=calendar.get(Calendar.MONTH);
        int d2=calendar.get(Calendar.DAY_OF_MONTH);
        return y1==y2 && m1==m2 && d1==d2;
    }

    public static String getDateFormat(long l, String format){
        // A timestamp of 0, or a null or empty pattern, returns null without formatting. Other
        // values go to the Date overload, which builds a new SimpleDateFormat with the default
        // locale on every call.
        if(l == 0 || format == null || format.equals("")){
            return null;
        }
        Date date = new Date(l);
        return getDateFormat(date,format);
    }
    public static String getDateFormat(Date date, String format){

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    public static String getDateFormat(Date date, SimpleDateFormat format){

        return format.format(date);
    }

    /**
     * Returns an inclusive count of calendar days: both ends are truncated to local midnight, the
     * difference is rounded to whole days, and one is added when end is on or after start. Same
     * day gives 1, the next day gives 2, and one day earlier gives -1, so two real dates never
     * yield 0. A null argument gives 0.
     */
    public static int calculateDay(Date startday, Date endday){
        if(startday == null || endday == null){
            return 0;
        }
        Calendar s = Calendar.getInstance();
        Calendar e = Calendar.getInstance();
        s.setTime(startday);
        e.setTime(endday);
        s.set(Calendar.HOUR_OF_DAY, 0);
        s.set(Calendar.MINUTE, 0);
        s.set(Calendar.SECOND, 0);
        s.set(Calendar.MILLISECOND, 0);
        e.set(Calendar.HOUR_OF_DAY, 0);
        e.set(Calendar.MINUTE, 0);
        e.set(Calendar.SECOND, 0);
        e.set(Calendar.MILLISECOND, 0);

        long l = e.getTimeInMillis() - s.getTimeInMillis();
        // Rounding instead of truncating absorbs 23- or 25-hour days at daylight-saving changes:
        // 23 h divided by 24 h rounds to 1.
        int days = (int) Math.round(l / (double) ONE_DAY);
        return days >= 0 ? days + 1 : days;
    }

    /**
     * Returns the given day's millis with the time fields replaced, in the default time zone; null
     * gives 0. The calendar is lenient, so hour 24 lands on the next day's midnight.
     */
    public static long getCustomTimeInMillis(Date date,int hour, int minute, int second, int millisecond){
        if(date == null){
            return 0;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar.getTimeInMillis();
    }

    private static Calendar sCalendar;
    /**
     * Every caller receives the same mutable GregorianCalendar, so fields one caller sets are
     * still there for the next.
     */
    public static Calendar calendarInstance(){
        if(sCalendar == null){
            sCalendar = new GregorianCalendar();
        }

        return sCalendar;
    }

    /**
     * 根据时间显示聊天或者通知界面时间的策略
     * 今天内：只显示时间
     * 昨天：昨天 + 时间
     * 本周内：星期 + 时间
     * 更早：日期 + 时间
     * 非24小时制时，时间前加上午/下午
     *
     * @param context   anyContext : 用于读取格式和星期等资源
     * @param timeMills 相对于 纪元时间 的 毫秒数，1970年1月1号0时0分0秒开始到现在的毫秒数，UTC
     * @return 根据不同时间展示不同的字符串
     */
    public static String getTimeSpan(
            Context context,
            long timeMills)
    {

        // "Now" is read once for the today and week checks; isYesterday reads the current time on
        // its own.
        long nowTimeMills = System.currentTimeMillis();

        if(isTheSameDay(timeMills, nowTimeMills)) // 时间 在 今天内
        {

            // In 24-hour mode data_format_10 is used alone. Otherwise the AM or PM label, chosen
            // from the timestamp's Calendar.AM_PM, is prefixed to data_format_14.
            if (DateFormat.is24HourFormat(context))
            {
                return new SimpleDateFormat(context.getResources().getString(R.string.data_format_10), Locale.getDefault()).format(new Date(timeMills));
            }
            else
            {
                Calendar formatDate = Calendar.getInstance();
                formatDate.setTimeInMillis(timeMills);
                if (formatDate.get(Calendar.AM_PM) == Calendar.AM)
                    return context.getResources().getString(R.string.str_time_am) + new SimpleDateFormat(context.getResources().getString(R.string.data_format_14), Locale.getDefault()).format(new Date(timeMills));
                else {
                    return context.getResources().getString(R.string.str_time_pm) + new SimpleDateFormat(context.getResources().getString(R.string.data_format_14), Locale.getDefault()).format(new Date(timeMills));
                }
            }
        }


        // Reached for any time not on today's date, future times included.
        if(isYesterday(timeMills)) // 时间 在 昨天内
        {

            String ret = context.getResources().getString(R.string.str_yestoday);
            // A timestamp in hour 0 of yesterday gets the early-morning label and always uses
            // data_format_10, whatever the 24-hour setting.
            boolean earlyMorning = isEarlyMorning(timeMills);
            if(earlyMorning)
            {
                return ret + " " + context.getResources().getString(R.string.str_early_morning) + new SimpleDateFormat(context.getResources().getString(R.string.data_format_10), Locale.getDefault()).format(new Date(timeMills));
            }
            else
            {
                if (DateFormat.is24HourFormat(context))
                    return ret + new SimpleDateFormat(context.getResources().getString(R.string.data_format_10), Locale.getDefault()).format(new Date(timeMills));
                else
                {
                    Calendar formatDate = Calendar.getInstance();
                    formatDate.setTimeInMillis(timeMills);
                    if (formatDate.get(Calendar.AM_PM) == Calendar.AM)
                        return ret + " " + context.getResources().getString(R.string.str_time_am) + new SimpleDateFormat(context.getResources().getString(R.string.data_format_14), Locale.getDefault()).format(new Date(timeMills));
                    else {
                        return ret + " " + context.getResources().getString(R.string.str_time_pm) + new SimpleDateFormat(context.getResources().getString(R.string.data_format_14), Locale.getDefault()).format(new Date(timeMills));
                    }
                }
            }
        }

        // Same week in the default locale, so the week boundary follows that locale's first day
        // of the week.
        if(isTheSameWeek(timeMills, nowTimeMills)) // 时间 在 本周内
        {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(timeMills);

            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so the index into the week array is 0 for
            // Sunday through 6 for Saturday.
            String ret = toLocalWeek(context, c.get(Calendar.DAY_OF_WEEK) - 1);

            if (DateFormat.is24HourFormat(context))
                return ret + new SimpleDateFormat(context.getResources().getString(R.string.data_format_10), Locale.getDefault()).format(new Date(timeMills));
            else
            {
                if (c.get(Calendar.AM_PM) == Calendar.AM)
                    return ret + " " + context.getResources().getString(R.string.str_time_am) + new SimpleDateFormat(context.getResources().getString(R.string.data_format_14), Locale.getDefault()).format(new Date(timeMills));
                else {
                    return ret + " " + context.getResources().getString(R.string.str_time_pm) + new SimpleDateFormat(context.getResources().getString(R.string.data_format_14), Locale.getDefault()).format(new Date(timeMills));
                }
            }

        }

        // Older times use data_format_16 in 24-hour mode. Otherwise they use data_format_1
        // followed by the AM/PM label and data_format_14.
        if (DateFormat.is24HourFormat(context))
            return new SimpleDateFormat(context.getResources().getString(R.string.data_format_16), Locale.getDefault()).format(new Date(timeMills));
        else
        {
            Calendar formatDate = Calendar.getInstance();
            formatDate.setTimeInMillis(timeMills);
            String time = new SimpleDateFormat(context.getResources().getString(R.string.data_format_1), Locale.getDefault()).format(new Date(timeMills));
            if (formatDate.get(Calendar.AM_PM) == Calendar.AM)
                return time + " " + context.getResources().getString(R.string.str_time_am) + new SimpleDateFormat(context.getResources().getString(R.string.data_format_14), Locale.getDefault()).format(new Date(timeMills));
            else {
                return time + " " + context.getResources().getString(R.string.str_time_pm) + new SimpleDateFormat(context.getResources().getString(R.string.data_format_14), Locale.getDefault()).format(new Date(timeMills));
            }
        }

    }


    // 两个时间 是否在同一周内
    static public boolean isTheSameWeek(
            long timeMills1,
            long timeMills2)
    {
        Calendar c = Calendar.getInstance();

        c.setTimeInMillis(timeMills1);
        // (DAY_OF_WEEK - firstDay + 7) % 7 is the number of days since the week began: with Monday
        // first (2), a Sunday (1) steps back (1-2+7)%7 = 6 days. Comparing the year and
        // DAY_OF_YEAR of both week starts also handles weeks that cross a year end.
        c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7));
        int year1 = c.get(Calendar.YEAR);
        int weekStartDay1 = c.get(Calendar.DAY_OF_YEAR);

        c.setTimeInMillis(timeMills2);
        c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7));
        int year2 = c.get(Calendar.YEAR);
        int weekStartDay2 = c.get(Calendar.DAY_OF_YEAR);

        return (year1 == year2) &&
                (weekStartDay1 == weekStartDay2);

    }

    /**
     * Millisecond counterpart of isSameDay, compared in the default time zone.
     */
    static public boolean isTheSameDay(
            long timeMills1,
            long timeMills2)
    {
        Calendar c = Calendar.getInstance();

        c.setTimeInMillis(timeMills1);
        int year1 = c.get(Calendar.YEAR);
        int month1 = c.get(Calendar.MONTH);
        int day1 = c.get(Calendar.DAY_OF_MONTH);

        c.setTimeInMillis(timeMills2);
        int year2 = c.get(Calendar.YEAR);
        int month2 = c.get(Calendar.MONTH);
        int day2 = c.get(Calendar.DAY_OF_MONTH);

        return (year1 == year2) &&
                (month1 == month2) &&
                (day1 == day2);
    }

    static public boolean isYesterday(long checkTime)
    {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(checkTime);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // compare with the day before today
        c.setTime(new Date());
        // Adding -1 day rolls over month and year, so on March 1 the target is the last day of
        // February.
        c.add(Calendar.DAY_OF_MONTH, -1);

        return (year == c.get(Calendar.YEAR))
                && (month == c.get(Calendar.MONTH))
                && (day == c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * True only for local times from 00:00 to 00:59:59.999.
     */
    static public boolean isEarlyMorning(long checkTime)
    {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(checkTime);
        return c.get(Calendar.HOUR_OF_DAY) == 0;
    }

    static public String toLocalWeek(
            Context context,
            int weekIndex)
    {
        // Names come from R.array.week of the first Context passed and stay in mLocalWeek for all
        // later calls; an index outside the array returns the literal "err".
        if(mLocalWeek == null)
            mLocalWeek = context.getResources().getStringArray(R.array.week);

        if (weekIndex >= 0 && weekIndex < mLocalWeek.length)
            return mLocalWeek[weekIndex];

        return "err";
    }

    public static long transferGMC2UTC(long times){
        // Subtracts the default zone's raw offset, which leaves out daylight saving; at UTC+8 that
        // is 28,800,000 ms. transferUTC2GMC adds the same raw offset, so the two undo each other.
        return times - TimeZone.getDefault().getRawOffset();
    }

    @Nullable
    public static String transferUTC2GMT(String times){
        // Empty input returns null. Unparseable text makes getUTCTime return 0, which is still
        // shifted and formatted.
        if(TextUtils.isEmpty(times)){
            return null;
        }
        // The text is parsed as local time, then the zone's offset at that instant, daylight
        // saving included, is added before formatting. At UTC+8, "...T00:00:00" comes out as
        // "... 08:00:00" on the same day.
        long l = getUTCTime(times);
        long gmc = l + TimeZone.getDefault().getOffset(l);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String retStrFormatNowDate = formatter.format(new Date(gmc));

        return retStrFormatNowDate;
    }

    /**
     * Parses "yyyy-MM-dd'T'HH:mm:ss" in the default time zone, because the formatter's zone is
     * never set, and returns epoch millis. Empty input, or a parse failure after its stack trace
     * is printed, returns 0. Text after the seconds is ignored by parse.
     */
    public static long getUTCTime(String UTCTime){
        if(TextUtils.isEmpty(UTCTime)){
            return 0;
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        long ret = 0;
        Date date = null;
        try {
            date = formatter.parse(UTCTime);
            if(date != null){
                ret = date.getTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static long transferUTC2GMC(long times){
        return times + TimeZone.getDefault().getRawOffset();
    }




}
