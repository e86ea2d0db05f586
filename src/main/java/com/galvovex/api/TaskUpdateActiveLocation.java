/*
 * Sends the active-location request in the background over the header-carrying adapter and reports
 * the response or an error text. onPreExecute builds the adapter, doInBackground calls
 * sendActiveLocation with the first argument, and onPostExecute calls onSuccess or onFailed on the
 * UI thread.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Request.ActiveLocationRequest;
import com.galvovex.model.Response.ActiveLocationResponse;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskUpdateActiveLocation extends AsyncTask<ActiveLocationRequest, Void, Boolean> {

    private Context context;
    private RestAdapter restAdapter;
    private ActiveLocationResponse response;
    /**
     * Set on failure only; stays null when nothing describes the error.
     */
    private String errorMessage;

    public TaskUpdateActiveLocation(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIWithHeader(context);
    }

    @Override
    protected Boolean doInBackground(ActiveLocationRequest... params) {
        MedicAPI medicAPI = restAdapter.create(MedicAPI.class);
        try {
            // Extra arguments are ignored; none at all is caught and ends as a generic failure.
            response = medicAPI.sendActiveLocation(params[0]);
        } catch (RetrofitError e) {
            errorMessage = e.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            // The message is read from the cause; a cause-less exception gives none.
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

        // True only when the request returned without an exception.
        if (result) {
            onSuccess(response);
        } else {
            if (errorMessage != null) {
                onFailed(errorMessage);
            } else {
                // Fallback text for failures with no captured message.
                onFailed(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onSuccess(ActiveLocationResponse response);

    protected abstract void onFailed(String errorMessage);
}
