/*
 * Seeds the local medical-history sections from a bundled JSON asset on a background thread.
 * doInBackground picks the asset by Config.isDevelopment and reads it via readFileFromAssets. It
 * then parses it with Gson and feeds each MedicalHistorySectionResponse in turn to
 * MedicalSection.parseMedicalSection. Afterwards it stores a fixed question_date preference.
 * onPostExecute, on the main thread, calls onSuccessGetMasters or onFailedGetMasters.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.application.Config;
import com.galvovex.database.MedicalSection;
import com.galvovex.model.Request.SyncRecordRequest;
import com.galvovex.model.Response.MedicalHistorySectionResponse;
import com.galvovex.model.Response.SyncMedicalHistoryMasterResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class TaskGetInitialMedicalHistoryMaster extends AsyncTask<SyncRecordRequest, Void, Boolean> {
    private Context context;
    /**
     * Non-null values are forwarded to onFailedGetMasters; null makes the failure branch use the
     * error_fetching_data resource.
     */
    private String errorMessage = null;
    SyncRecordRequest request;

    public TaskGetInitialMedicalHistoryMaster(Context c) {
        context = c;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(SyncRecordRequest... params) {
        MedicalSection section = new MedicalSection(context);
        // initial medical history master data comes from bundled assets
        String jsonString = "";
        // Exactly 1 selects the Production-named category asset, any other value the plain one.
        if(Config.isDevelopment == 1)
            jsonString = readFileFromAssets("JSONMedicalCategoryProduction.txt");
        else
            jsonString = readFileFromAssets("JSONMedicalCategory.txt");

        Gson parser = new Gson();
        // An empty string from a failed asset read makes Gson return null, which the following
        // check handles by storing nothing.
        SyncMedicalHistoryMasterResponse response = parser.fromJson(jsonString, SyncMedicalHistoryMasterResponse.class);
        if (response != null && response.getCollection() != null) {
            // Sections are parsed one at a time in list order; a section whose parse throws stops
            // the loop, and the preference below is then not written.
            for(MedicalHistorySectionResponse entity : response.getCollection()) {
                section.parseMedicalSection(entity);
            }
        }

        // This is written after the loop, even if the collection was absent and no sections were
        // stored.
        APP.setPreference(context,"question_date", "2016-08-22T02:21:19.000+00:00");
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // A true result goes directly to onSuccessGetMasters.
        if (result) {
            onSuccessGetMasters();
        } else {
            if (errorMessage != null) {
                onFailedGetMasters(errorMessage);
            } else {
                onFailedGetMasters(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    private String readFileFromAssets(String fileName)
    {
        StringBuilder returnString = new StringBuilder();
        InputStream fIn = null;
        InputStreamReader isr = null;
        BufferedReader input = null;
        try {
            fIn = context.getAssets().open(fileName);
            isr = new InputStreamReader(fIn, "UTF-8");
            input = new BufferedReader(isr);
            String line = "";
            // readLine removes line endings, so the asset becomes one continuous string; JSON
            // parsing is unaffected.
            while ((line = input.readLine()) != null) {
                returnString.append(line);
            }
            input.close();
        }
        catch (IOException e) {
            // The error is printed, and the partial or empty text is still returned to the caller.
            e.printStackTrace();
        }

        String s = returnString.toString();
        return s;
    }

    abstract protected void onSuccessGetMasters();

    abstract protected void onFailedGetMasters(String errorMessage);
}
