/*
 * String helpers that tolerate null: each starts from checkNullString, so null acts as "". From
 * there they change letter case, turn HTML into styled text, or match an email address against the
 * platform's email pattern.
 */
package com.galvovex.util;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;

public class StringUtil {

    public static String checkNullString(String s) {
        return s == null ? "" : s;
    }

    /**
     * Upper-cases the first letter of every word and leaves the other letters as they are.
     */
    public static String capitalizeString(String s) {
        char[] chars = checkNullString(s).toCharArray();
        boolean wordStart = true;
        for (int i = 0; i < chars.length; i++) {
            if (Character.isWhitespace(chars[i])) {
                // Any whitespace, including tabs and newlines, starts a new word, so "ann  lee"
                // becomes "Ann  Lee".
                wordStart = true;
            } else if (wordStart) {
                chars[i] = Character.toUpperCase(chars[i]);
                wordStart = false;
            }
        }
        return new String(chars);
    }

    public static String capitalizeFirstString(String s) {
        s = checkNullString(s);
        if (s.isEmpty())
            return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    public static String capitalizeAllString(String s) {
        // toUpperCase without a Locale follows the device's default locale.
        return checkNullString(s).toUpperCase();
    }

    public static Spanned convertSpannable(String html, Context context) {
        return Html.fromHtml(checkNullString(html));
    }

    public static boolean isEmailFormatCorrect(String email) {
        return isValidEmail(email);
    }

    public static boolean isValidEmail(String email) {
        // isEmpty catches null and "" before trim is called. Trimming means surrounding spaces
        // don't fail an otherwise valid address.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
