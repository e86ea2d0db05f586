/*
 * Fetches a SleepModel for one id on a background thread and reports the result or an error text
 * through two abstract callbacks. The callbacks' names are shared with the wearable task.
 * onPreExecute prepares the adapter, and doInBackground stores the response or error in fields.
 * onPostExecute reads those fields to pick the callback.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Response.SleepModel;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskGetSleepId extends AsyncTask<String, Void, Boolean> {

    private RestAdapter restAdapter;
    private Context context;

    private String errorMessage;

    private SleepModel response;

    public TaskGetSleepId(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIV9(context);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        MedicAPI api = restAdapter.create(MedicAPI.class);
        try {
            // Only the first argument is used. It is converted to text, so a null becomes the
            // string "null" before it is sent.
            response = api.getSleepId(""+params[0]);
        }catch (RetrofitError e){
            errorMessage = e.getLocalizedMessage();
            return false;
        } catch (Exception e){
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
            onSuccessGetWearble(response);
        }else{
            // A captured message wins. Otherwise the localized generic error resource is sent, so
            // the failure callback never receives null from this branch.
            if(errorMessage != null){
                onFailedGetWearble(errorMessage);
            }else{
                onFailedGetWearble(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onSuccessGetWearble(SleepModel response);
    protected abstract void onFailedGetWearble(String message);

}
