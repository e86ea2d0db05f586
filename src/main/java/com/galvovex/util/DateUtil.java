package com.galvovex.util;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    public static final String API_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    public static final String API_DATE_ONLY_FORMAT = "yyyy-MM-dd";
    public static final String API_DATE_TIME_FULL_FORMAT = "dd MMMM yyyy HH:mm";
    public static final String DATE_FORMAT = "dd/MM/yyyy";
    public static final String DATE_FULL_FORMAT = "dd MMMM yyyy";
    public static final String TIME_ONLY_FORMAT = "HH:mm";
    public static final String FORMAT_DATE = "yyyy-MM-dd";

    private static DateUtil instance;

    public static DateUtil getInstance() {
        if (instance == null)
            instance = new DateUtil();
        return instance;
    }

    /**
     * A null date gives "".
     */
    public String convertDateToString(String pattern, Date date) {
        if (date == null)
            return "";
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Parses value with pattern, then with fallbackPattern unless that is "". Null when neither
     * fits.
     */
    public Date getDate(String pattern, String value, String fallbackPattern) {
        Date date = convertDateDataWithFormat(value, pattern);
        if (date == null && !StringUtil.checkNullString(fallbackPattern).isEmpty())
            date = convertDateDataWithFormat(value, fallbackPattern);
        return date;
    }

    /**
     * Short weekday name for 0 = Sunday to 6 = Saturday, in the default locale.
     */
    public String getDayNameShort(int day) {
        return new DateFormatSymbols().getShortWeekdays()[day + 1];
    }

    /**
     * Reads the date part of an API date or timestamp ("yyyy-MM-dd..."). Null when missing or
     * unreadable.
     */
    public static Date convertDateData(String value) {
        return convertDateDataWithFormat(value, API_DATE_ONLY_FORMAT);
    }

    public static Date convertDateDataWithFormat(String value, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(StringUtil.checkNullString(value));
        } catch (ParseException e) {
            return null;
        }
    }
}
