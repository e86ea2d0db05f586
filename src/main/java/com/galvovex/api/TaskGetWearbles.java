/*
 * Fetches a WearableModel for one id on a background thread and passes either the result or an
 * error message to two abstract callbacks. onPreExecute creates the adapter and doInBackground
 * records the outcome in fields. onPostExecute then picks the callback, falling back to the
 * generic error resource when no message was captured.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Response.WearableModel;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskGetWearbles extends AsyncTask<String, Void, Boolean> {

    private RestAdapter restAdapter;
    private Context context;

    private String errorMessage;

    private WearableModel response;

    public TaskGetWearbles(Context context) {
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
            // Only the first argument is read, and it is converted to text first. With no
            // argument, the index exception is caught below without a cause, which leads to the
            // generic error string.
            response = api.getWearable(""+params[0]);
        }catch (RetrofitError e){
            errorMessage = e.getLocalizedMessage();
            return false;
        } catch (Exception e){
            // A cause without a message also leaves errorMessage null, so the same fallback
            // applies.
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
            if(errorMessage != null){
                onFailedGetWearble(errorMessage);
            }else{
                onFailedGetWearble(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onSuccessGetWearble(WearableModel response);
    protected abstract void onFailedGetWearble(String message);

}
