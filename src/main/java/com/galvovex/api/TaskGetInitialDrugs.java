/*
 * Seeds the local drug table from a bundled JSON asset on a background thread. doInBackground
 * chooses the asset name by Config.isDevelopment, reads it through readFileFromAssets, parses it
 * with Gson into SyncMasterDrugResponse and gives the collection to Drug.parseDrugList. It then
 * sets the drug_date preference to a fixed value. onPostExecute, on the main thread, routes to
 * onSuccessGetDrugs or onFailedGetDrugs.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.application.Config;
import com.galvovex.database.Drug;
import com.galvovex.model.Request.SyncRecordRequest;
import com.galvovex.model.Response.SyncMasterDrugResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class TaskGetInitialDrugs extends AsyncTask<SyncRecordRequest, Void, Boolean> {
    private Context context;
    /**
     * Only read in onPostExecute; when it is null the failure hook gets the error_fetching_data
     * string resource instead.
     */
    private String errorMessage = null;
    SyncRecordRequest request;

    public TaskGetInitialDrugs(Context c) {
        context = c;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(SyncRecordRequest... params) {
        Drug drug = new Drug(context);
        // initial drug list comes from bundled assets
        String jsonString = "";
        // Exactly 1 selects JSONDrugProduction.txt; any other value selects JSONDrug.txt.
        if(Config.isDevelopment == 1)
            jsonString = readFileFromAssets("JSONDrugProduction.txt");
        else
            jsonString = readFileFromAssets("JSONDrug.txt");

        Gson parser = new Gson();
        // An unreadable asset yields an empty string, for which Gson returns null, so the check
        // below skips parsing instead of failing.
        SyncMasterDrugResponse response = parser.fromJson(jsonString, SyncMasterDrugResponse.class);
        if (response != null && response.getCollection() != null) {
            drug.parseDrugList(response.getCollection());
        }

        // drug_date is set even when the response or its collection was null and nothing was
        // stored.
        APP.setPreference(context,"drug_date", "2016-08-02T00:00:00.000+07:00");
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // A true result leads directly to onSuccessGetDrugs.
        if (result) {
            onSuccessGetDrugs();
        } else {
            if (errorMessage != null) {
                onFailedGetDrugs(errorMessage);
            } else {
                onFailedGetDrugs(context.getResources().getString(R.string.error_fetching_data));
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
            // Lines are concatenated without newlines, since readLine drops them; JSON treats
            // those newlines as insignificant whitespace.
            while ((line = input.readLine()) != null) {
                returnString.append(line);
            }
            input.close();
        }
        catch (IOException e) {
            // The exception is only printed; the method still returns the text read so far, empty
            // if the open failed.
            e.printStackTrace();
        }

        String s = returnString.toString();
        return s;
    }

    abstract protected void onSuccessGetDrugs();

    abstract protected void onFailedGetDrugs(String errorMessage);
}
