/*
 * Fetches one record by id from the header-carrying API, then updates the local Record store to
 * match. onPreExecute builds the RestAdapter, doInBackground keeps the id and response in fields,
 * and onPostExecute on the main thread either stores the record for the current account or handles
 * a "Resource not found" error. In that case it soft-deletes the local copy before calling the
 * failure hook.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.database.Record;
import com.galvovex.entities.RecordEntity;
import com.galvovex.model.Response.SyncRecordResponse;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskGetRecordDetail extends AsyncTask<String, Void, Boolean> {
    private Context context;
    private String errorMessage = null;
    /**
     * Kept from the first execute argument because onPostExecute needs it again to look up the
     * local record.
     */
    String request;
    RestAdapter restAdapter;
    SyncRecordResponse response;

    public TaskGetRecordDetail(Context c) {
        context = c;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Uses the adapter from getMTAPIWithHeader; doInBackground reads this field, so it must be
        // set first.
        restAdapter = BaseAPI.getMTAPIWithHeader(context);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        request = params[0];

        MedicAPI api = restAdapter.create(MedicAPI.class);

        try {
            response = api.getRecordDetail(request);
        } catch (RetrofitError e) {
            errorMessage = e.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            // A non-Retrofit exception without a cause leaves errorMessage null, and the generic
            // message is then reported.
            if (e.getCause() != null)
                errorMessage = e.getCause().getMessage();

            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Created before the branch because both the success and the not-found paths use it.
        Record records = new Record(context);

        if (result) {
            // The record is stored under the account id held in the current_account preference.
            int accountId = APP.getIntPref(context, "current_account");
            if (response != null) {
                records.parseRecord(response, accountId);
            }

            // The success hook fires even when the response was null and nothing was stored.
            onSuccesGetRecord();

        } else {
            if (errorMessage != null) {
                // record no longer exists on the server: remove it locally
                if (errorMessage.contains("Resource not found")) {
                    // The id must be numeric here, since Integer.parseInt throws otherwise; for
                    // example "17" looks up local record 17.
                    RecordEntity recordEntity = records.getRecordById(Integer.parseInt(request));
                    if (recordEntity != null)
                        records.softDelete(recordEntity);

                    // The failure hook then receives the literal "deleted" instead of the server
                    // text, whether or not a local record was found.
                    errorMessage = "deleted";
                }
                onFailedGetRecords(errorMessage);
            } else {
                onFailedGetRecords(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    abstract protected void onSuccesGetRecord();

    abstract protected void onFailedGetRecords(String errorMessage);
}
