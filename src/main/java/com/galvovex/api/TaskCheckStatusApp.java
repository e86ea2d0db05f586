/*
 * Asks the server for the app's status on a background thread and reports the response or an error
 * text to the subclass. The adapter is built in onPreExecute before the blocking call in
 * doInBackground, and onPostExecute runs on the UI thread to choose between the two abstract
 * callbacks.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Request.StatusAppRequest;
import com.galvovex.model.Response.CheckStatusAppResponse;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskCheckStatusApp extends AsyncTask<StatusAppRequest, Void, Boolean> {

    private Context context;
    private RestAdapter restAdapter;
    private CheckStatusAppResponse response;
    /**
     * Holds the failure text; it stays null when the caught exception gives none.
     */
    private String errorMessage;

    public TaskCheckStatusApp(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPI(context);
    }

    @Override
    protected Boolean doInBackground(StatusAppRequest... params) {
        MedicAPI medicAPI = restAdapter.create(MedicAPI.class);
        try {
            // Only params[0] is used; calling execute with no argument fails and is reported with
            // the generic message.
            response = medicAPI.checkStatusApp(params[0]);
        } catch (RetrofitError e) {
            errorMessage = e.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            // A plain exception's own message is not used, only its cause's.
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

        // True only when checkStatusApp returned without throwing.
        if (result) {
            onSuccessStatus(response);
        } else {
            if (errorMessage != null) {
                onFailedStatus(errorMessage);
            } else {
                // Generic text from resources when no error message was captured.
                onFailedStatus(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onSuccessStatus(CheckStatusAppResponse response);

    protected abstract void onFailedStatus(String errorMessage);
}
