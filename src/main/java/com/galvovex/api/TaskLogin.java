/*
 * Sends a prepared LoginRequest on a background thread and hands the LoginResponse or an error
 * text to a subclass. onPreExecute creates the adapter with the header-carrying factory.
 * doInBackground forwards the first request argument unchanged and records the outcome.
 * onPostExecute calls onSuccessLogin or onFailedLogin based on the boolean it returns.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Request.LoginRequest;
import com.galvovex.model.Response.LoginResponse;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskLogin extends AsyncTask<LoginRequest, Void, Boolean> {

    private RestAdapter restAdapter;
    private Context context;

    private String errorMessage;

    private LoginResponse response;

    public TaskLogin(Context context) { this.context = context; }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIWithHeader(context);
    }

    @Override
    protected Boolean doInBackground(LoginRequest ... params) {

        MedicAPI api = restAdapter.create(MedicAPI.class);

        // Only the first request is sent, and the task does not change it. Any extra requests
        // passed to execute are ignored.
        LoginRequest request = params[0];

        try {
            response = api.sendLogin(request);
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
            onSuccessLogin(response);
        }else{
            // Retrofit errors report their localized message. Other exceptions report their
            // cause's message, and if neither is available the localized resource string is used.
            if(errorMessage != null){
                onFailedLogin(errorMessage);
            }else{
                onFailedLogin(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onSuccessLogin(LoginResponse response);
    protected abstract void onFailedLogin(String message);
}
