/*
 * Static helpers for network state, the app's version code, the soft keyboard, the file path and
 * MIME type of picked media, number checks on strings, date differences, and Retrofit upload
 * parts. The methods are independent of each other and share no state apart from the day-length
 * constant. getDiffYearsDay builds on getDiffYears and getDiffDay. Several methods pass input
 * through StringUtil.checkNullString, so a null string behaves like "".
 */
package com.galvovex.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;

import retrofit.mime.TypedFile;

public class FunctionUtil {
    /**
     * Milliseconds in one day, held as a double so getDiffDay divides in floating point and keeps
     * fractions of a day.
     */
    private static final double DAY_MILLIS = 24 * 60 * 60 * 1000.0;

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so that case reads as not
        // connected instead of throwing.
        return info != null && info.isConnected();
    }

    /**
     * 0 when the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view, a fresh View stands in so there is still a view to take a window
        // token from.
        if (view == null)
            view = new View(activity);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The file path of a file Uri, or of a media store Uri through its DATA column. Null when the
     * provider has no path.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        String path = null;
        // Only the DATA column is requested, so the path is column 0 of the first row. A null
        // cursor or an empty result leaves path null.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                path = cursor.getString(0);
            cursor.close();
        }
        return path;
    }

    /**
     * True for numbers such as "12", "-3", "12.5" or "12,5".
     */
    public static boolean checkStringNumber(String value) {
        // The value is trimmed first, so " 12 " passes. Null becomes "" and fails, because the
        // pattern needs at least one digit. Only one separator is allowed, with digits on both
        // sides, so "12." and ".5" fail.
        return StringUtil.checkNullString(value).trim().matches("-?\\d+([.,]\\d+)?");
    }

    public static double getDiffDay(Date from, Date to) {
        // Example: two dates 36 hours apart give 1.5. A "to" earlier than "from" gives a negative
        // value.
        return (to.getTime() - from.getTime()) / DAY_MILLIS;
    }

    /**
     * Whole years from "from" to "to" (an age). 0 when "from" is null.
     */
    public static int getDiffYears(Date from, Date to) {
        if (from == null)
            return 0;
        Calendar start = Calendar.getInstance();
        start.setTime(from);
        Calendar end = Calendar.getInstance();
        end.setTime(to);
        // Take the plain year difference, then subtract one if the end's month and day come before
        // the start's. Example: start on the 15th of a month, end on the 14th of the same month 18
        // years later; the day check holds, so the result is 17.
        int years = end.get(Calendar.YEAR) - start.get(Calendar.YEAR);
        if (end.get(Calendar.MONTH) < start.get(Calendar.MONTH)
                || (end.get(Calendar.MONTH) == start.get(Calendar.MONTH) && end.get(Calendar.DAY_OF_MONTH) < start.get(Calendar.DAY_OF_MONTH)))
            years--;
        return years;
    }

    /**
     * Years from "from" to "to" with the fraction of the year since the last birthday, e.g. 0.5 at
     * six months and exactly 18 on the 18th birthday. 0 when "from" is null.
     */
    public static double getDiffYearsDay(Date from, Date to) {
        if (from == null)
            return 0;
        int years = getDiffYears(from, to);
        Calendar birthday = Calendar.getInstance();
        birthday.setTime(from);
        birthday.add(Calendar.YEAR, years);
        Calendar next = Calendar.getInstance();
        next.setTime(from);
        next.add(Calendar.YEAR, years + 1);
        // birthday is the last anniversary and next is the one after it. The fraction is the days
        // since birthday divided by the length of that span, so leap years divide by 366. Example:
        // 17 whole years and 182.5 of 365 days gives 17.5.
        return years + getDiffDay(birthday.getTime(), to) / getDiffDay(birthday.getTime(), next.getTime());
    }

    public static boolean isVideoFile(String path) {
        // The guess uses only the file name's extension. An unknown extension returns null, which
        // gives false.
        String mimeType = URLConnection.guessContentTypeFromName(StringUtil.checkNullString(path));
        return mimeType != null && mimeType.startsWith("video");
    }

    /**
     * For an attachment type such as "video" or "video/mp4".
     */
    public static boolean isVideoFile2(String type) {
        // The type is lower-cased first, so "Video/MP4" also counts.
        return StringUtil.checkNullString(type).toLowerCase().startsWith("video");
    }

    public static TypedFile makeTypedFile(String path) {
        // The MIME type is fixed here, not read from the file. The PDF and video makers below work
        // the same way with their own types.
        return new TypedFile("image/*", new File(path));
    }

    public static TypedFile makePDFTypedFile(String path) {
        return new TypedFile("application/pdf", new File(path));
    }

    public static TypedFile makeVideoTypedFile(String path) {
        return new TypedFile("video/*", new File(path));
    }
}
