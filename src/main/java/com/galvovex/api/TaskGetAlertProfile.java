/*
 * Runs the alert-profile request in the background using the id string passed to execute. It
 * delivers the parsed response or an error text on the UI thread. The REST adapter is created in
 * onPreExecute, so doInBackground relies on that step having run first.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Response.AlertProfileResponse;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

/**
 * Loads a safety alert and its profile by the alert's id.
 */
public abstract class TaskGetAlertProfile extends AsyncTask<String, Void, Boolean> {

    private Context context;
    private RestAdapter restAdapter;
    private AlertProfileResponse response;
    /**
     * Filled only on failure; null means the generic error string is shown.
     */
    private String errorMessage;

    public TaskGetAlertProfile(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIV9(context);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        MedicAPI medicAPI = restAdapter.create(MedicAPI.class);
        try {
            // The first argument is the alert id; further arguments are ignored.
            response = medicAPI.getAlertProfile(params[0]);
        } catch (RetrofitError e) {
            errorMessage = e.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            // A non-Retrofit exception without a cause leaves errorMessage null.
            if (e.getCause() != null) {
                errorMessage = e.getCause().getMessage();
            }
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // Success depends only on the call not throwing; the response is passed on as returned.
        if (result) {
            onSuccess(response);
        } else {
            if (errorMessage != null) {
                onFailed(errorMessage);
            } else {
                // Falls back to the resource message when the failure gave no text.
                onFailed(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onSuccess(AlertProfileResponse response);

    protected abstract void onFailed(String errorMessage);
}
