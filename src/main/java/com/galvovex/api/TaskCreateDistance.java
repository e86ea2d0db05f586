/*
 * Sends a distance entry to the server on a background thread through the BaseAPI.getMTAPIV9
 * adapter, with no progress dialog. doInBackground makes the blocking sendDistance call and stores
 * the AddSurgeryResponse or an error message. onPostExecute then passes that on to
 * onSuccessPostDistance or onFailedPostDistance.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Request.AddDistanceRequest;
import com.galvovex.model.Response.surgery.AddSurgeryResponse;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskCreateDistance extends AsyncTask<AddDistanceRequest, Void, Boolean> {

    private Context context;
    private RestAdapter restAdapter;
    private AddSurgeryResponse response;
    /**
     * Null unless a failure supplied text; null selects the generic error string.
     */
    private String errorMessage;

    public TaskCreateDistance(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIV9(context);
    }

    @Override
    protected Boolean doInBackground(AddDistanceRequest... params) {
        MedicAPI API = restAdapter.create(MedicAPI.class);
        // Only the first request passed to execute is sent.
        AddDistanceRequest request = params[0];

        try {
            response = API.sendDistance(request);
        } catch (RetrofitError e) {
            errorMessage = e.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            // A cause-less exception leaves errorMessage null.
            if (e.getCause() != null) errorMessage = e.getCause().getMessage();
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        super.onPostExecute(status);

        // The flag from doInBackground decides the hook; a failure with no message falls back to
        // the generic error string.
        if (status) {
            onSuccessPostDistance(response);
        } else {
            if (errorMessage != null)
                onFailedPostDistance(errorMessage);
            else
                onFailedPostDistance(context.getResources().getString(R.string.error_fetching_data));
        }

    }

    protected abstract void onSuccessPostDistance(AddSurgeryResponse response);

    protected abstract void onFailedPostDistance(String message);

}
