/*
 * Fetches immunizations for the integer id passed to execute and returns the response or an error
 * text through two abstract callbacks. The header-carrying adapter from getMTAPIWithHeader is
 * built in onPreExecute, the blocking call runs in doInBackground, and onPostExecute decides which
 * callback fires from the boolean result.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Response.immunization.ImmunizationBaseResponse;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskGetImmunization extends AsyncTask<Integer, Void, Boolean> {

    private Context context;
    private RestAdapter restAdapter;
    private ImmunizationBaseResponse response;
    /**
     * Null unless a failure supplied a message.
     */
    private String errorMessage;

    public TaskGetImmunization(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIWithHeader(context);
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        MedicAPI medicAPI = restAdapter.create(MedicAPI.class);
        try {
            // The id is sent as text, so 42 becomes "42"; only the first argument is used.
            response = medicAPI.getImmunizations(String.valueOf(params[0]));
        } catch (RetrofitError e) {
            errorMessage = e.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            // Only the cause's message is kept; an exception without a cause gives no message.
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

        // True means the request returned without an exception.
        if (result) {
            onSuccessGetImmunization(response);
        } else {
            if (errorMessage != null) {
                onFailedGetImmunization(errorMessage);
            } else {
                // Generic resource text when no error message was captured.
                onFailedGetImmunization(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onSuccessGetImmunization(ImmunizationBaseResponse response);

    protected abstract void onFailedGetImmunization(String errorMessage);
}
