package com.galvovex.util;

/**
 * Web pages opened in the browser (the _ID ones for the Indonesian locale), and state shared
 * between the notification handler, the band service and the screens.
 */
public class Constants {
    public static final String URL_FORGOT_PASSWORD = "https://app.example/password/forgot";
    public static final String URL_FORGOT_PASSWORD_ID = "https://app.example/id/password/forgot";
    public static final String URL_TERMS_CONDITION = "https://app.example/helps/terms";
    public static final String URL_TERMS_CONDITION_ID = "https://app.example/id/helps/terms";
    public static final String URL_ARE_YOU_DOCTOR = "https://app.example/doctors";
    public static final String URL_ARE_YOU_DOCTOR_ID = "https://app.example/id/doctors";

    /**
     * Alert opened from a push notification, waiting to be shown by DashboardActivity.
     */
    public static String NOTIF_ID = "";
    public static String NOTIF_BODY = "";

    /**
     * Address of the connected band, "" when none.
     */
    public static String band_address = "";
    /**
     * Name of the connected band.
     */
    public static String koneksi = "";
    /**
     * cekSmartband: the next connection shows the connect toast. cekKonek: a connection was
     * announced and its loss has not been reported yet.
     */
    public static boolean cekSmartband = true;
    public static boolean cekKonek = false;
}
