/*
 * Sends one surgery update to the server off the main thread and reports the outcome to a
 * subclass. onPreExecute builds the REST adapter, doInBackground uses it and leaves either the
 * response or an error message in fields, and onPostExecute reads those fields on the main thread.
 * Only on success is the returned record written to the local surgery table, and this happens
 * before the success callback runs.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.database.Surgery;
import com.galvovex.model.Request.UpdateSurgeryRequest;
import com.galvovex.model.Response.surgery.AddSurgeryResponse;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskUpdateSurgery extends AsyncTask<UpdateSurgeryRequest, Void, Boolean> {

    private Context context;
    private RestAdapter restAdapter;
    private AddSurgeryResponse response;
    private String errorMessage;

    public TaskUpdateSurgery(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Built here rather than in the constructor, so each execute gets an adapter before
        // doInBackground needs it.
        restAdapter = BaseAPI.getMTAPIV9(context);
    }

    @Override
    protected Boolean doInBackground(UpdateSurgeryRequest... params) {
        MedicAPI medicAPI = restAdapter.create(MedicAPI.class);
        try {
            // Only the first request is sent, and its surgery id is also passed as a string
            // argument to the call.
            response = medicAPI.updateSurgery(params[0], String.valueOf(params[0].getSurgeryId()));
        } catch (RetrofitError e) {
            errorMessage = e.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            // When there is no cause, errorMessage stays null and onPostExecute falls back to the
            // generic string resource.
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

        if (result) {
            // Saved before the callback, so the subclass already finds the updated row in the
            // local database.
            new Surgery(context).addOrUpdateRecord(response);
            onSuccessUpdateSugery(response);
        } else {
            if (errorMessage != null) {
                onFaileUpdateSugery(errorMessage);
            } else {
                onFaileUpdateSugery(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onSuccessUpdateSugery(AddSurgeryResponse response);

    protected abstract void onFaileUpdateSugery(String errorMessage);
}
