/*
 * Posts a step count to the server in the background and reports the reply or an error to the
 * subclass on the UI thread, with no progress dialog and no local storage. The adapter comes from
 * getMTAPIV9 and is built in onPreExecute so it exists before doInBackground runs.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Request.AddStepsRequest;
import com.galvovex.model.Response.surgery.AddSurgeryResponse;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskCreateSteps extends AsyncTask<AddStepsRequest, Void, Boolean> {

    private Context context;
    private AddSurgeryResponse response;
    private String errorMessage;
    private RestAdapter restAdapter;

    public TaskCreateSteps(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        restAdapter = BaseAPI.getMTAPIV9(context);
    }

    @Override
    protected Boolean doInBackground(AddStepsRequest... params) {

        MedicAPI restInterface = restAdapter.create(MedicAPI.class);
        AddStepsRequest request = params[0];
        try {
            // The reply type is AddSurgeryResponse, the same type the heart-rate task receives.
            response = restInterface.createStep(request);

        } catch (RetrofitError err) {
            errorMessage = err.getLocalizedMessage();
            return false;
        } catch (Exception ex) {
            // With no cause, errorMessage stays null and onPostExecute falls back to the
            // error_fetching_data string.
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
            // Reached only when the call returned without throwing.
            onSuccessPostStep(response);
        } else {
            if (errorMessage != null) {
                onFailedPostStep(errorMessage);
            } else {
                onFailedPostStep(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onSuccessPostStep(AddSurgeryResponse response);

    protected abstract void onFailedPostStep(String errorMessage);
}
