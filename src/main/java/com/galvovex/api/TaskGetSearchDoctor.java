/*
 * Runs a doctor search on a background thread and delivers either a list of doctor records or an
 * error message to a subclass. The adapter is created in onPreExecute, where it uses a different
 * API factory than the clinic search. doInBackground sends the two string arguments and records
 * the list or the error text. onPostExecute then calls exactly one abstract callback.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Response.SyncDoctorResponse;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskGetSearchDoctor extends AsyncTask<String, Void, Boolean> {

    private RestAdapter restAdapter;
    private Context context;

    private String errorMessage;

    private List<SyncDoctorResponse> response;

    public TaskGetSearchDoctor(Context context) { this.context = context; }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIV9(context);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        MedicAPI api = restAdapter.create(MedicAPI.class);
        try {
            // Needs two arguments. A missing one raises an exception inside the try, which is
            // caught without a cause and reported as the generic error string. Non-string values
            // are converted to text by the concatenation.
            response = api.getSearchDoctor(""+params[0],""+params[1]);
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
            onSuccessGetSearchDoctor(response);
        }else{
            if(errorMessage != null){
                onFailedGetSearchDoctor(errorMessage);
            }else{
                // Used whenever no message was captured, for example when a non-Retrofit exception
                // has no cause.
                onFailedGetSearchDoctor(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onSuccessGetSearchDoctor(List<SyncDoctorResponse> response);
    protected abstract void onFailedGetSearchDoctor(String message);

}
