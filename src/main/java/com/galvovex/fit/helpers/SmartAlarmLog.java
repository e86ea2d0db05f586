/*
 * Provides one lazily created logger that writes to smart_alarm_log.txt in the public Downloads
 * directory. It writes only while the "smart_alarm_log" preference is true, and that preference
 * defaults to false.
 */
package com.galvovex.fit.helpers;

import android.os.Environment;

import com.galvovex.application.APP;

import java.io.File;

public class SmartAlarmLog extends FileLogHelper {

    private static SmartAlarmLog instance;

    private SmartAlarmLog() {}

    public static SmartAlarmLog getInstance() {
        if (instance == null) {
            instance = new SmartAlarmLog();
        }
        return instance;
    }

    @Override
    public void log(String str) {
        // When logging is disabled, the message is dropped before any background task or file
        // access starts.
        if (isEnabled())
            super.log(str);
    }

    @Override
    protected File getLogFile() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "smart_alarm_log.txt");
    }

    public boolean isEnabled() {
        return APP.getInstance().getPreferences().getBoolean("smart_alarm_log", false);
    }

    /**
     * Stores the flag under the same key that isEnabled reads, so it takes effect on the next log
     * call.
     */
    public boolean enable(Boolean param) {
        return APP.getInstance().getPreferences().put("smart_alarm_log", param);
    }
}
