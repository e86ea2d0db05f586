/*
 * Sends a surgery request to the server on a background thread. On success it saves the returned
 * surgery locally before handing it to the subclass. onPreExecute builds the REST adapter,
 * doInBackground makes the blocking call and keeps either the response or an error message, and
 * onPostExecute picks the abstract callback from the boolean result.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.database.Surgery;
import com.galvovex.model.Request.SurgeryRequest;
import com.galvovex.model.Response.surgery.AddSurgeryResponse;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskAddSurgery extends AsyncTask<SurgeryRequest, Void, Boolean> {

    private Context context;
    private RestAdapter restAdapter;
    private AddSurgeryResponse response;
    /**
     * Set only on failure; it stays null when a non-Retrofit exception has no cause, which selects
     * the generic error string.
     */
    private String errorMessage;

    public TaskAddSurgery(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIV9(context);
    }

    @Override
    protected Boolean doInBackground(SurgeryRequest... params) {
        MedicAPI medicAPI = restAdapter.create(MedicAPI.class);
        try {
            // Only the first request is sent. Executing with no argument throws
            // ArrayIndexOutOfBoundsException, which the second catch turns into false with no
            // message.
            response = medicAPI.addSurgery(params[0]);
        } catch (RetrofitError e) {
            errorMessage = e.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            // Other exceptions take their text from the cause; without a cause errorMessage stays
            // null.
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

        if (result) {
            // The local record is written before the subclass callback runs.
            new Surgery(context).addOrUpdateRecord(response);
            onSuccessAddSugery(response);
        } else {
            if (errorMessage != null) {
                onFailedAddSugery(errorMessage);
            } else {
                // Fallback used when the failure left no message, for example an exception without
                // a cause.
                onFailedAddSugery(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onSuccessAddSugery(AddSurgeryResponse response);

    protected abstract void onFailedAddSugery(String errorMessage);
}
