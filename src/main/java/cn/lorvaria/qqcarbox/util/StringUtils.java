/*
 * Static helpers for reading application meta-data, checking email syntax, turning a "yyyy-MM-dd
 * HH:mm:ss" string into a relative Chinese label, and picking a device identifier. It also holds
 * one mutable shared field for a start-page ad id.
 */
package cn.lorvaria.qqcarbox.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class StringUtils {

    /** 启动页广告的 aid，点击统计时上报 */
    public static String adStartPageId;

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * 读取 application 的 meta-data，没有时返回 null
     */
    public static String getMetaValue(Context context, String metaKey) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, and getString returns null
            // for a missing key.
            return ai.metaData == null ? null : ai.metaData.getString(metaKey);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isEmail(String email) {
        // null is rejected before matching, so it gives false.
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * 把 "yyyy-MM-dd HH:mm:ss" 转成友好的时间：刚刚、N分钟前、N小时前、昨天、前天、N天前，十天以上显示日期
     */
    public static String friendly_time(String sdate) {
        Date time;
        try {
            // A new formatter is made on each call because a shared SimpleDateFormat is not
            // thread-safe. Unparsable or null input is returned unchanged.
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sdate);
        } catch (ParseException | NullPointerException e) {
            return sdate;
        }
        Calendar now = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.setTime(time);
        // days counts calendar-day boundaries, not 24-hour spans: 23:50 yesterday to 00:10 today
        // is 1. Rounding absorbs the 23- or 25-hour days at daylight-saving changes.
        int days = Math.round((startOfDay(now) - startOfDay(day)) / (24 * 3600 * 1000f));
        if (days == 0) {
            // On the same day, 59 minutes gives "59分钟前" and 130 minutes gives 130/60 = "2小时前". A
            // later time today makes minutes negative, which is below 1 and so shows "刚刚".
            long minutes = (now.getTimeInMillis() - time.getTime()) / 60000;
            if (minutes < 1) {
                return "刚刚";
            } else if (minutes < 60) {
                return minutes + "分钟前";
            }
            return minutes / 60 + "小时前";
        } else if (days == 1) {
            return "昨天";
        } else if (days == 2) {
            return "前天";
        } else if (days > 2 && days < 10) {
            return days + "天前";
        }
        // Ten days or more, and any future day (negative days), fall through to the plain date.
        return new SimpleDateFormat("yyyy-MM-dd").format(time);
    }

    private static long startOfDay(Calendar c) {
        // Working on a clone leaves the caller's Calendar at its original time.
        Calendar d = (Calendar) c.clone();
        d.set(Calendar.HOUR_OF_DAY, 0);
        d.set(Calendar.MINUTE, 0);
        d.set(Calendar.SECOND, 0);
        d.set(Calendar.MILLISECOND, 0);
        return d.getTimeInMillis();
    }

    /**
     * 设备号；没有读取权限或取不到时用 ANDROID_ID
     */
    public static String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw SecurityException without the phone-state permission, or it
            // can return null; in either case ANDROID_ID is used instead.
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            imei = null;
        }
        if (imei == null) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei;
    }
}
