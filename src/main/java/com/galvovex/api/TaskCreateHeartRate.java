/*
 * Sends a heart-rate reading to the server on a worker thread and hands the parsed reply, or an
 * error message, to subclass hooks on the UI thread. It shows no progress dialog and writes
 * nothing locally; the adapter from getMTAPIV9 is built in onPreExecute before the worker step
 * uses it.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.AddHeartRateRequest;
import com.galvovex.model.Response.surgery.AddSurgeryResponse;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskCreateHeartRate extends
        AsyncTask<AddHeartRateRequest, Void, Boolean> {

    private Context context;
    private AddSurgeryResponse response;
    private String errorMessage;
    private RestAdapter restAdapter;

    public TaskCreateHeartRate(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        restAdapter = BaseAPI.getMTAPIV9(context);
    }

    @Override
    protected Boolean doInBackground(AddHeartRateRequest... params) {

        MedicAPI restInterface = restAdapter.create(MedicAPI.class);
        AddHeartRateRequest request = params[0];
        try {
            // The reply is typed as AddSurgeryResponse and kept in a field so onPostExecute can
            // pass it on.
            response = restInterface.createHeartRate(request);

        } catch (RetrofitError err) {
            errorMessage = err.getLocalizedMessage();
            return false;
        } catch (Exception ex) {
            // A failure with no cause leaves errorMessage null, which onPostExecute turns into the
            // generic error_fetching_data string.
            if (ex.getCause() != null) {
                errorMessage = ex.getCause().getMessage();
            }
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (result) {
            onSuccessPostHeartRate(response);
        } else {
            if (errorMessage != null) {
                onFailedPostHeartRate(errorMessage);
            } else {
                onFailedPostHeartRate(context.getResources().getString(
                        R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onSuccessPostHeartRate(AddSurgeryResponse response);

    protected abstract void onFailedPostHeartRate(String errorMessage);
}
