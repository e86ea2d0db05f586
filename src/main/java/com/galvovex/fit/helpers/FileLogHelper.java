/*
 * Appends timestamped text lines to a log file that each subclass chooses through getLogFile.
 * Every log call runs the file work on an AsyncTask background thread, so the caller never waits
 * for disk access.
 */
package com.galvovex.fit.helpers;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public abstract class FileLogHelper {
    public void log(final String str) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                File file = getLogFile();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd 'at' HH:mm:ss");
                try {
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    // The true flag opens the file in append mode, so earlier lines are kept and
                    // each call adds one line of the form timestamp, colon, message.
                    FileOutputStream fileOutputStream = new FileOutputStream(file, true);
                    OutputStreamWriter writer = new OutputStreamWriter(fileOutputStream);
                    writer.append(dateFormat.format(Calendar.getInstance().getTime())).append(":").append(str).append("\n");
                    writer.close();
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    // Write failures are only printed, so log never reports an error to its
                    // caller.
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    protected abstract File getLogFile();
}
