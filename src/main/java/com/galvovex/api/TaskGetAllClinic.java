/*
 * Fetches a clinic listing from MedicAPI off the main thread and hands the ClinicSearchResponse,
 * or an error text, to a subclass. execute() first runs onPreExecute on the UI thread, which
 * builds the RestAdapter. doInBackground then makes the blocking call and records the outcome in
 * fields. onPostExecute reads those fields back on the UI thread to choose which abstract callback
 * fires.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Response.ClinicSearchResponse;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskGetAllClinic extends AsyncTask<Integer, Void, Boolean> {

    private Context context;
    /**
     * Stays null unless a failure supplies a message; a null value at the end selects the generic
     * error string instead.
     */
    private String errorMessage;
    private ClinicSearchResponse response;
    private RestAdapter restAdapter;

    protected abstract void onSuccessGetClinic(ClinicSearchResponse response);

    protected abstract void onFailedGetClinic(String errorMessage);

    public TaskGetAllClinic(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIV8(context);
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        MedicAPI medicAPI = restAdapter.create(MedicAPI.class);
        try {
            // Only the first Integer is read, and concatenation turns it into text, so execute(12)
            // sends "12".
            response = medicAPI.getAllShowClinic(params[0]+"");

        } catch (RetrofitError error) {
            this.errorMessage = error.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            if (e.getCause() != null)
                this.errorMessage = e.getCause().getMessage();
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (aBoolean) {
            onSuccessGetClinic(response);
        } else {
            if(errorMessage != null) {
                onFailedGetClinic(errorMessage);
            } else {
                onFailedGetClinic(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

}
