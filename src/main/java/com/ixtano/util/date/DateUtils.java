package com.ixtano.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间相关工具类
 */

public class DateUtils {

    /**
     * 将日期字符串转为时间戳
     * @param dateString String
     * @return Long 时间戳
     */
    public static Long dateToStamp(String dateString){
        // A new formatter per call, since SimpleDateFormat holds mutable state and is not
        // thread-safe. It parses in the default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = simpleDateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // An unparseable string yields 0 rather than an error, so callers cannot tell it apart
        // from the epoch.
        long micTime = 0;
        if(null != date){
            micTime = date.getTime();
        }
        return micTime;
    }

    /**
     * 将时间戳转为字符串(yyyy-MM-dd HH:mm:ss)
     * @param timeStamp Long 时间戳
     * @return String
     */
    public static String dateStr(Long timeStamp){
        // timeStamp is unboxed, so it must not be null.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date(timeStamp));
    }

    /**
     * 将时间戳转为字符串(yyyy-MM-dd)
     * @param timeStamp Long 时间戳
     * @return String
     */
    public static String dayStr(Long timeStamp){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(new Date(timeStamp));
    }

    /**
     * 将时间戳转为字符串(HH:mm:ss)
     * @param timeStamp Long 时间戳
     * @return String
     */
    public static String timeStr(Long timeStamp){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        return simpleDateFormat.format(new Date(timeStamp));
    }

    /**
     * 时间比较
     *
     * @param dateString1 时间串1
     * @param dateString2 时间串2
     * @param format      时间串格式
     * @return boolean true 时间串1>=时间串2； false 时间串1<时间串2
     */
    public static boolean compareDateTime(String dateString1, String dateString2, String format) {
        boolean result = true;

        // format takes SimpleDateFormat pattern letters, such as "yyyy-MM-dd", and both strings
        // must follow it.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date startDate = null;
        Date endDate = null;
        try{
            startDate = sdf.parse(dateString1);
            endDate = sdf.parse(dateString2);
        }catch (ParseException e){
            e.printStackTrace();
            return false; // 读不出的时间串不算满足条件
        }

        // Date.compareTo returns only -1, 0 or 1, so equal times give true.
        switch (startDate.compareTo(endDate)) {
            case 0:
            case 1:
                result = true;
                break;
            case -1:
            default:
                result = false;
                break;
        }

        return result;
    }
}
