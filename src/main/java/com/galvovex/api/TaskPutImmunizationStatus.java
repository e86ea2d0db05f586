/*
 * Updates an immunization's status on the server in the background and returns the response or an
 * error text through abstract callbacks. One request object supplies both the body and the vaccine
 * and profile ids for the call. The adapter comes from getMTAPIWithHeader in onPreExecute, and
 * onPostExecute chooses the callback from doInBackground's result.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Request.UpdateImmunizationStatus;
import com.galvovex.model.Response.immunization.ImmunizationStatusBaseResponse;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskPutImmunizationStatus extends AsyncTask<UpdateImmunizationStatus, Void, Boolean> {

    private Context context;
    private RestAdapter restAdapter;
    private ImmunizationStatusBaseResponse response;
    /**
     * Null unless the failure produced a message.
     */
    private String errorMessage;

    public TaskPutImmunizationStatus(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIWithHeader(context);
    }

    @Override
    protected Boolean doInBackground(UpdateImmunizationStatus... params) {
        MedicAPI medicAPI = restAdapter.create(MedicAPI.class);
        try {
            // The same object is both the body and the source of the two ids, so its vaccine and
            // profile ids must be set before execute.
            response = medicAPI.putImmunizationStatus(params[0], params[0].getVaccineId(), params[0].getProfileId());
        } catch (RetrofitError e) {
            errorMessage = e.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            // Only a cause's message is recorded; without a cause the generic text is used later.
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

        // Success means only that the call did not throw.
        if (result) {
            onSuccessPutImmunizationStatus(response);
        } else {
            if (errorMessage != null) {
                onFailedPutImmunizationStatus(errorMessage);
            } else {
                // Generic message from resources when errorMessage is null.
                onFailedPutImmunizationStatus(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onSuccessPutImmunizationStatus(ImmunizationStatusBaseResponse response);

    protected abstract void onFailedPutImmunizationStatus(String errorMessage);
}
