/*
 * Runs a clinic search request on a background thread and hands either the response or an error
 * message to a subclass. onPreExecute builds the REST adapter on the UI thread. doInBackground
 * then calls the search endpoint with the first two string arguments and stores the response or
 * the error text in fields. onPostExecute reads those fields and calls exactly one of the two
 * abstract callbacks, so each instance serves a single execution.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Response.ClinicSearchResponse;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskGetSearchClinic extends AsyncTask<String, Void, Boolean> {

    private RestAdapter restAdapter;
    private Context context;

    private String errorMessage;

    private ClinicSearchResponse response;

    public TaskGetSearchClinic(Context context) { this.context = context; }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIV8(context);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        MedicAPI api = restAdapter.create(MedicAPI.class);
        try {
            // Both arguments are required. Passing fewer throws inside this try, and that
            // exception is caught below without a cause, so the caller gets the generic error
            // string. Concatenating with an empty string turns any argument, including null, into
            // text.
            response = api.getSearchClinic(""+params[0],""+params[1]);
        }catch (RetrofitError e){
            errorMessage = e.getLocalizedMessage();
            return false;
        } catch (Exception e){
            // Only the cause's message is kept. A failure with no cause, or a cause with a null
            // message, leaves errorMessage null and falls through to the resource text in
            // onPostExecute.
            if(e.getCause() != null){
                errorMessage = e.getCause().getMessage();
            }
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        super.onPostExecute(status);
        if(status){
            onSuccessGetSearchClinic(response);
        }else{
            if(errorMessage != null){
                onFailedGetSearchClinic(errorMessage);
            }else{
                onFailedGetSearchClinic(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onSuccessGetSearchClinic(ClinicSearchResponse response);
    protected abstract void onFailedGetSearchClinic(String message);
}
