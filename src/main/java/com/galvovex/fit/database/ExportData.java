/*
 * Writes heart-rate samples to a file in the public Downloads directory, either as comma-separated
 * lines or as a TCX document, and returns the path written or null. The SessionEntry overloads
 * derive a "mihr-" filename from the session start and pass the session's items along. The TCX
 * overload also supplies the start time, the average and the duration. Both formats use formatDate
 * for timestamps and finish in saveToFile, which picks a name that no existing file uses.
 */
package com.galvovex.fit.database;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ExportData {
    private Context context;

    public ExportData(Context c){
        this.context = c;
    }

    public String exportSessionToCSV(SessionEntry sessionEntry){
        return this.exportSessionToCSV(sessionEntry.items(), "mihr-"+getFilename(sessionEntry.start));
    }

    /**
     * Each entry becomes one "timestamp,heartRate" line with no header row; an empty list still
     * creates a file, just an empty one.
     */
    public String exportSessionToCSV(List<HeartRateEntry> entries, String filename){
        StringBuilder builder = new StringBuilder();

        for(HeartRateEntry entry: entries){
            builder.append(formatDate(entry.timestamp));
            builder.append(",");
            builder.append(entry.heartRate);
            builder.append("\n");
        }

        return saveToFile(filename, ".csv", builder.toString());
    }

    public String exportSessionToTCX(List<HeartRateEntry> entries, String filename, String startDate, float averageHeartRate, long totalTimeSeconds) {
        StringBuilder trackpoints = new StringBuilder();
        // Starts at 0, so an empty list reports a maximum of 0 and emits no Trackpoint elements.
        long maxHeartRate = 0;

        for(HeartRateEntry entry: entries){
            trackpoints.append("<Trackpoint>\n");
            trackpoints.append("<Time>");
                trackpoints.append(formatDate(entry.timestamp));
            trackpoints.append("</Time>\n");

            trackpoints.append("<HeartRateBpm>\n");
                trackpoints.append("<Value>");
                trackpoints.append(entry.heartRate);
                trackpoints.append("</Value>\n");
            trackpoints.append("</HeartRateBpm>\n");
            trackpoints.append("</Trackpoint>\n");

            if(entry.heartRate > maxHeartRate){
                maxHeartRate = entry.heartRate;
            }
        }

        // This summary goes inside the Lap before the trackpoints and opens the Track element that
        // the closing text below ends, so the order of the concatenation decides whether the
        // nesting is well formed.
        String score = "<TotalTimeSeconds>"+totalTimeSeconds+"</TotalTimeSeconds>\n";
        score += "<AverageHeartRateBpm>\n";
                score += "<Value>"+averageHeartRate+"</Value>\n";
        score += "</AverageHeartRateBpm>\n";
        score += "<MaximumHeartRateBpm>\n";
                score += "<Value>"+maxHeartRate+"</Value>\n";
        score += "</MaximumHeartRateBpm>\n<Track>\n";

        return saveToFile(filename, ".tcx",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                        "<TrainingCenterDatabase\n" +
                        "xsi:schemaLocation=\"http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2 http://www.garmin.com/xmlschemas/TrainingCenterDatabasev2.xsd\"\n" +
                        "xmlns:ns5=\"http://www.garmin.com/xmlschemas/ActivityGoals/v1\"\n" +
                        "xmlns:ns3=\"http://www.garmin.com/xmlschemas/ActivityExtension/v2\"\n" +
                        "xmlns:ns2=\"http://www.garmin.com/xmlschemas/UserProfile/v2\"\n" +
                        "xmlns=\"http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2\"\n" +
                        "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:ns4=\"http://www.garmin.com/xmlschemas/ProfileExtension/v1\">\n" +
                        "<Activities>\n" +
                        "<Activity Sport=\"Other\">\n" +
                        "<Id>"+startDate+"</Id>\n" +
                        "<Lap StartTime=\""+startDate+"\">\n" + score +  trackpoints.toString() +
                        "</Track>\n" +
                        "</Lap>\n" +
                        "</Activity>\n" +
                        "</Activities>\n" +
                        "</TrainingCenterDatabase>\n");
    }

    public String exportSessionToTCX(SessionEntry sessionEntry) {
        // Duration is in whole seconds by integer division; for example, a start and end 90,500 ms
        // apart give 90.
        return exportSessionToTCX(sessionEntry.items(), "mihr-"+getFilename(sessionEntry.start), formatDate(sessionEntry.start), sessionEntry.getAverageHeartRate(), (sessionEntry.end - sessionEntry.start) / 1000L);
    }

    @SuppressLint("SimpleDateFormat")
    public String formatDate(long timestamp){
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(timestamp);
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));

        // The Z letter appends a numeric zone offset such as +0000 after the seconds.
        SimpleDateFormat simpleDate =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

        return simpleDate.format(calendar.getTime());
    }

    /**
     * Fields are read after the calendar switches to UTC, so the name reflects UTC time. The parts
     * are joined with hyphens as day-month-year-hour-minute-second. Numbers aren't zero-padded, so
     * hour 9 stays "9", and the month is the short name in the default locale.
     */
    public String getFilename(Long startTimeStamp) {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        cal.setTimeInMillis(startTimeStamp);
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));

        //add into filename date and time for later export
        Integer date = cal.get(Calendar.DATE);
        String month = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        Integer year = cal.get(Calendar.YEAR);
        Integer hour = cal.get(Calendar.HOUR_OF_DAY);
        Integer minute = cal.get(Calendar.MINUTE);
        Integer second = cal.get(Calendar.SECOND);

        return  date +
                "-" +
                month +
                "-" +
                year +
                "-" +
                hour +
                "-" +
                minute +
                "-" +
                second;
    }

    private String saveToFile(String filename, String ending, String data){
        // The permission request only asks and returns at once, so the write below proceeds with
        // whatever access is held now; when permission is denied, the context must be an Activity
        // for this cast.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions((Activity)context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }

        if(isExternalStorageWritable()){
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename + ending);
            int i = 1;
            // Tries the plain name, then name(1), name(2) and so on until a free one turns up; for
            // example, an existing mihr-x.csv leads to mihr-x(1).csv.
            while(file.exists()){
                file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename + "(" + i + ")" + ending);
                i++;
            }

            if(!file.exists()){
                try {
                    file.createNewFile();

                    BufferedWriter writer = new BufferedWriter(new FileWriter(file));
                    try {
                        writer.write(data);
                    } finally {
                        // Closing in finally releases the file even when the write throws, and any
                        // IOException makes the method return null.
                        writer.close();
                    }

                    return file.getPath();
                } catch (IOException e) {
                    return null;
                }
            }
        }

        return null;
    }

    /* Checks if external storage is available for read and write */
    private boolean isExternalStorageWritable() {
        // Only the mounted state counts; read-only or missing media yields false, and saveToFile
        // then returns null.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }
}
