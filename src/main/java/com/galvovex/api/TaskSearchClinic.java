/*
 * Runs a clinic search off the UI thread, using the adapter from BaseAPI.getMTAPIV8, and reports
 * the ClinicSearchResponse or an error message to the subclass. onPreExecute creates the adapter,
 * and doInBackground performs the blocking searchClinic call, recording either the response or an
 * error text. onPostExecute then chooses between onSuccessSearchLocation and
 * onFailedSearchLocation on the UI thread.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Request.ClinicSearchRequest;
import com.galvovex.model.Response.ClinicSearchResponse;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskSearchClinic extends AsyncTask<ClinicSearchRequest, Void, Boolean> {
    private RestAdapter restAdapter;
    private ClinicSearchResponse response;
    private String errorMessage;
    private Context context;

    public TaskSearchClinic(Context _context) {
        this.context = _context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIV8(context);
    }

    @Override
    protected Boolean doInBackground(ClinicSearchRequest... params) {
        MedicAPI api = restAdapter.create(MedicAPI.class);
        // Only the first request is used, so execute must be given at least one.
        ClinicSearchRequest request = params[0];

        try {
            response = api.searchClinic(request);
        } catch (RetrofitError e) {
            errorMessage = e.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            if (e.getCause() != null) {
                errorMessage = e.getCause().getMessage();
            }
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);

        if (success) {
            onSuccessSearchLocation(response);
        } else {
            // A RetrofitError supplies its localized message, and another exception supplies its
            // cause's message if it has a cause. When neither produced text, the generic
            // error_fetching_data string is passed.
            if (errorMessage != null) {
                onFailedSearchLocation(errorMessage);
            } else {
                onFailedSearchLocation(context.getResources().getString(R.string.error_fetching_data));
            }
        }

    }

    protected abstract void onSuccessSearchLocation(ClinicSearchResponse response);

    protected abstract void onFailedSearchLocation(String errorMessage);
}
