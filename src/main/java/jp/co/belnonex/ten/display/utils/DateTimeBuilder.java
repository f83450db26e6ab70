package jp.co.belnonex.ten.display.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import jp.co.belnonex.ten.common.utils.SettingProperties;

/**
 * 設定タイムゾーンに基づく日時取得・フォーマットを行うクラス<br>
 *
 */
public final class DateTimeBuilder {

    /** Instance保持 */
    private static final DateTimeBuilder INSTANCE = new DateTimeBuilder();

    /** TimeZone */
    private TimeZone timeZone;

    /**
     * Constructor<br>
     */
    private DateTimeBuilder() {
        /* SettingPropertyよりタイムゾーンを取得 */
        this.timeZone = TimeZone.getTimeZone(SettingProperties
                .getInstance().getString("default_timezone"));
    }

    /**
     * インスタンス取得<br>
     * @return インスタンス
     */
    public static final DateTimeBuilder getInstance() {
        // The single instance is built when the class loads, so the time zone is read from
        // SettingProperties once at that point.
        return INSTANCE;
    }

    /**
     * タイムゾーンを取得する<br>
     * @return タイムゾーン
     */
    public TimeZone getTimeZone() {
        // Returns the zone that getCal and format use, whether it came from the settings file or
        // from setTimeZone.
        return timeZone;
    }

    /**
     * タイムゾーンを設定する<br>
     * @param timezone タイムゾーン
     */
    public void setTimeZone(TimeZone timezone) {
        // Replaces the zone for every caller sharing the singleton; later getCal, format and day
        // comparisons all use the new zone.
        this.timeZone = timezone;
    }

    /**
     * 現在時刻を取得<br>
     * @return 現在時刻
     */
    public final Date now() {
        // A Date holds only the instant, so this equals new Date(System.currentTimeMillis()); the
        // time zone does not change the value.
        return getDate(System.currentTimeMillis());
    }

    /**
     * 指定ミリ秒をDate経由で取得する。<br>
     * @param millis ミリ秒
     * @return ミリ秒
     */
    public final long getMillis(long millis) {
        // The round trip through Calendar returns the same instant, so the result equals millis
        // whatever the time zone is.
        return getDate(millis).getTime();
    }

    /**
     * 指定ミリ秒のDateを取得する。<br>
     * long型のミリ秒をDate型に変換する
     * @param millis ミリ秒
     * @return Date
     */
    public final Date getDate(long millis) {
        // The zone affects only the Calendar's fields, never the instant that getTime returns.
        return getCal(millis).getTime();
    }

    /**
     * 指定ミリ秒のCalendarを取得する<br>
     * long型のミリ秒のCalendarを返却する
     * @param millis ミリ秒
     * @return Calendar
     */
    public final Calendar getCal(long millis) {
        /* Calendarを作成する */
        Calendar cal = Calendar.getInstance(timeZone);
        /* ミリ秒に対しカレンダーを設定する */
        cal.setTimeInMillis(millis);
        /* 生成したCalendarを返却する */
        return cal;
    }

    /**
     * 指定ミリ秒をフォーマットする<br>
     * 指定したミリ秒表記をフォーマットする
     * @param pattern パタン
     * @param millis ミリ秒
     * @return フォーマット結果
     */
    public final String format(String pattern, long millis) {
        /* 指定ミリ秒のcalendarをフォーマットする */
        return format(pattern, getDate(millis));
    }

    /**
     * 指定したカレンダーをフォーマットする<br>
     * @param pattern パタン
     * @param calendar カレンダー
     * @return フォーマット結果
     */
    public final String format(String pattern, Calendar calendar) {

        /* カレンダーをフォーマットする */
        return format(pattern, calendar.getTime());
    }

    /**
     * 日付をフォーマットする<br>
     * 指定した日付をフォーマットする
     * @param pattern パターン
     * @param date 日付
     * @return フォーマット結果
     */
    public final String format(String pattern, Date date) {
        /* SimpleDateFormatの取得 */
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        /* タイムゾーン設定 */
        sdf.setTimeZone(timeZone);
        /* フォーマット結果を返答する */
        return sdf.format(date);
    }

    /**
     * 今日を判定<br>
     * @param baseMillis 基準時刻
     * @param checkMillis 比較対象時刻
     * @return true:今日の場合、false：今日でない場合
     */
    public final boolean isToday(long baseMillis, long checkMillis) {
        /* 基準日時Calendar */
        Calendar baseCal = getCal(baseMillis);
        /* 比較日時Calendar */
        Calendar checkCal = getCal(checkMillis);
        
        /* 判定結果は返却する */
        return isCompareCalendar(baseCal, checkCal);
    }

    /**
     * 昨日を判定<br>
     * @param baseMillis 基準時刻
     * @param checkMillis 比較対象時刻
     * @return true:昨日の場合、false：昨日でない場合
     */
    public final boolean isYesterday(long baseMillis, long checkMillis) {
        /* 基準日時Calendar */
        Calendar baseCal = getCal(baseMillis);
        /* 比較日時Calendar */
        Calendar checkCal = getCal(checkMillis);
        
        /* 日付を１日戻す */
        baseCal.add(Calendar.DAY_OF_MONTH, -1);
        /* 判定結果は返却する */
        return isCompareCalendar(baseCal, checkCal);
    }

    /**
     * 日付レベルでCalendarを比較する.
     * @param baseCal 基準日時
     * @param checkCal 比較日時
     * @return true:同じ日付、false:違う日付
     */
    private final boolean isCompareCalendar(Calendar baseCal, Calendar checkCal) {
        
        /* 判定結果は返却する */
        return baseCal.get(Calendar.YEAR) == checkCal.get(Calendar.YEAR)
               && baseCal.get(Calendar.MONTH) == checkCal.get(Calendar.MONTH)
               && baseCal.get(Calendar.DAY_OF_MONTH)
               == checkCal.get(Calendar.DAY_OF_MONTH);
    }
}
