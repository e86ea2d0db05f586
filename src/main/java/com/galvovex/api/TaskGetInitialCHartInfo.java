/*
 * Seeds the local chart-info store from a JSON file bundled in the app's assets, doing the read
 * and parse on AsyncTask's background thread. doInBackground picks one of two asset names from
 * Config.isDevelopment, reads the whole file through readFileFromAssets, parses it with Gson and
 * passes the collection to ChartInfo.parseChartListInfo. It then writes a fixed blood_info_date
 * preference. onPostExecute runs on the main thread and calls the subclass's success or failure
 * hook.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.application.Config;
import com.galvovex.database.ChartInfo;
import com.galvovex.model.Request.SyncRecordRequest;
import com.galvovex.model.Response.SyncMasterChartInfoResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class TaskGetInitialCHartInfo extends AsyncTask<SyncRecordRequest, Void, Boolean> {
    private Context context;
    /**
     * When a failure is reported, this is passed to onFailedGetChartInfo if non-null; otherwise
     * the error_fetching_data string resource is used.
     */
    private String errorMessage = null;
    SyncRecordRequest request;

    public TaskGetInitialCHartInfo(Context c) {
        context = c;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(SyncRecordRequest... params) {
        ChartInfo drug = new ChartInfo(context);
        // initial chart info comes from bundled assets
        String jsonString = "";
        // A value of exactly 1 selects the asset whose name ends in Production; any other value
        // selects the plain one.
        if(Config.isDevelopment == 1)
            jsonString = readFileFromAssets("JsonChartInfoProduction.txt");
        else
            jsonString = readFileFromAssets("JsonChartInfo.txt");

        Gson parser = new Gson();
        // Gson returns null for an empty string, which readFileFromAssets returns if the asset
        // cannot be opened, so the null check below also covers a missing file.
        SyncMasterChartInfoResponse response = parser.fromJson(jsonString, SyncMasterChartInfoResponse.class);
        if (response != null && response.getCollection() != null) {
            drug.parseChartListInfo(response.getCollection());
        }

        // This preference is written after the parse attempt, whether or not any entries were
        // stored.
        APP.setPreference(context,"blood_info_date", "2016-08-02T01:00:00.000+07:00");
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // A true result from doInBackground leads straight to the success hook, with no further
        // checks.
        if (result) {
            onSuccessGetChartInfo();
        } else {
            if (errorMessage != null) {
                onFailedGetChartInfo(errorMessage);
            } else {
                onFailedGetChartInfo(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    private String readFileFromAssets(String fileName)
    {
        // readLine strips line terminators, so lines are joined with no separator; for JSON this
        // only removes whitespace between tokens.
        StringBuilder returnString = new StringBuilder();
        InputStream fIn = null;
        InputStreamReader isr = null;
        BufferedReader input = null;
        try {
            fIn = context.getAssets().open(fileName);
            isr = new InputStreamReader(fIn, "UTF-8");
            input = new BufferedReader(isr);
            String line = "";
            while ((line = input.readLine()) != null) {
                returnString.append(line);
            }
            input.close();
        }
        catch (IOException e) {
            // On an IOException the stack trace is printed, and whatever was read before the
            // failure is returned, possibly an empty string.
            e.printStackTrace();
        }

        String s = returnString.toString();
        return s;
    }

    abstract protected void onSuccessGetChartInfo();

    abstract protected void onFailedGetChartInfo(String errorMessage);
}
