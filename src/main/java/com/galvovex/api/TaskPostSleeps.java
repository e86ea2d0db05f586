/*
 * Sends one SleepsModel to the server in the background and hands the result to a subclass:
 * onSuccessPostSleep gets the parsed AddSurgeryResponse and onFailedPostSleep gets an error text.
 * The RestAdapter is created on the UI thread in onPreExecute and used by doInBackground. The
 * boolean that doInBackground returns tells onPostExecute which stored field to read.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Response.surgery.AddSurgeryResponse;
import com.galvovex.model.SleepsModel;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskPostSleeps extends AsyncTask<SleepsModel, Void, Boolean> {

    private Context context;
    private String errorMessage;
    private RestAdapter restAdapter;
    private AddSurgeryResponse response;

    public TaskPostSleeps(Context _context) {
        this.context = _context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIV9(context);
    }

    @Override
    protected Boolean doInBackground(SleepsModel... params) {
        // Only params[0] is posted, so at least one model must be supplied to execute.
        SleepsModel request = params[0];
        MedicAPI api = restAdapter.create(MedicAPI.class);
        try {
            response = api.sendSleeps(request);
        } catch (RetrofitError e) {
            errorMessage = e.getLocalizedMessage();
            return false;
        } catch (Exception e){
            // A non-Retrofit exception with no cause leaves errorMessage null, and onPostExecute
            // then reports the generic error_fetching_data string instead.
            if (e.getCause() != null){
                errorMessage = e.getCause().getMessage();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if(success){
            onSuccessPostSleep(response);
        } else {
            if (errorMessage != null){
                onFailedPostSleep(errorMessage);
            } else {
                onFailedPostSleep(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onSuccessPostSleep(AddSurgeryResponse response);
    protected abstract void onFailedPostSleep(String errorMessage);
}
