/*
 * Fetches a single ProgramModel from MedicAPI in the background and reports it, or an error text,
 * through the two abstract callbacks on the UI thread. onPreExecute creates the adapter,
 * doInBackground stores the outcome in fields, and onPostExecute dispatches on the returned
 * boolean.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Response.ProgramModel;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskGetAllProgram extends AsyncTask<Integer, Void, Boolean> {

    private Context context;
    private String errorMessage;
    private ProgramModel response;
    private RestAdapter restAdapter;

    protected abstract void onSuccessGetProgram(ProgramModel response);

    protected abstract void onFailedGetProgram(String errorMessage);

    public TaskGetAllProgram(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIV9(context);
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        MedicAPI medicAPI = restAdapter.create(MedicAPI.class);
        try {
            // The call takes no arguments, so the Integer values passed to execute() have no
            // effect on the request.
            response = medicAPI.getProgram();

        } catch (RetrofitError error) {
            this.errorMessage = error.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            // A RetrofitError keeps its localized message; any other exception contributes only
            // its cause's message, if it has a cause.
            if (e.getCause() != null)
                this.errorMessage = e.getCause().getMessage();
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (aBoolean) {
            // The response is handed over exactly as the service returned it, without a null
            // check.
            onSuccessGetProgram(response);
        } else {
            if(errorMessage != null) {
                onFailedGetProgram(errorMessage);
            } else {
                onFailedGetProgram(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

}
