/*
 * Sends a request to connect with a clinic on a background thread, with no progress dialog, using
 * the adapter from BaseAPI.getMTAPIV9. The response or error text stored by doInBackground is read
 * in onPostExecute to call onSuccessConnect or onFailedConnect.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Request.ClinicConnectRequest;
import com.galvovex.model.Response.BaseResponse;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskConnectClinic extends AsyncTask<ClinicConnectRequest, Void, Boolean> {

    private Context context;
    /**
     * Null unless a failure supplied text; null selects the generic error string.
     */
    private String errorMessage;
    private RestAdapter restAdapter;
    private BaseResponse response;

    public TaskConnectClinic(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIV9(context);
    }

    @Override
    protected Boolean doInBackground(ClinicConnectRequest... params) {
        MedicAPI API = restAdapter.create(MedicAPI.class);
        // Only the first request passed to execute is sent.
        ClinicConnectRequest request = params[0];
        try {
            response = API.connectClinic(request);
        } catch (RetrofitError error) {
            errorMessage = error.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            // A cause-less exception leaves errorMessage null, so the generic error string is
            // reported instead.
            if (e.getCause() != null) errorMessage = e.getCause().getMessage();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (aBoolean)
            onSuccessConnect(response);
        else {
            if (errorMessage != null)
                onFailedConnect(errorMessage);
            else
                onFailedConnect(context.getResources().getString(R.string.error_fetching_data));
        }

    }

    protected abstract void onSuccessConnect(BaseResponse response);

    protected abstract void onFailedConnect(String message);
}
