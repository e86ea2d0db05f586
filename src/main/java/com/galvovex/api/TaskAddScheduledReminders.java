/*
 * Sends scheduled reminders to the server on a background thread, with no progress dialog, and
 * reports the outcome to two abstract hooks. The adapter is built on the UI thread in onPreExecute
 * and used by doInBackground for the blocking addScheduleReminders call. The response or error
 * text it leaves in fields is read back in onPostExecute.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Request.AddScheduledRemindersRequest;
import com.galvovex.model.Response.APIBaseResponse;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskAddScheduledReminders extends AsyncTask<AddScheduledRemindersRequest, Void, Boolean> {

    private Context context;
    /**
     * Null unless a failure supplied text; null selects the generic error string.
     */
    private String errorMessage;
    private RestAdapter restAdapter;
    private APIBaseResponse response;

    public TaskAddScheduledReminders(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIWithHeader(context);
    }

    @Override
    protected Boolean doInBackground(AddScheduledRemindersRequest... params) {

        MedicAPI API = restAdapter.create(MedicAPI.class);
        // Only the first request passed to execute is sent.
        AddScheduledRemindersRequest request = params[0];

        try {
            response = API.addScheduleReminders(request);
        } catch (RetrofitError error) {
            errorMessage = error.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            // An exception without a cause leaves errorMessage null, so the failure hook gets the
            // generic error string below.
            if (e.getCause() != null) errorMessage = e.getCause().getMessage();
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (aBoolean) {
            onSuccessAddScheduledReminders(response);
        } else {
            if (errorMessage != null)
                onFailedAddScheduledReminders(errorMessage);
            else
                onFailedAddScheduledReminders(context.getResources().getString(R.string.error_fetching_data));
        }
    }

    protected abstract void onSuccessAddScheduledReminders(APIBaseResponse response);

    protected abstract void onFailedAddScheduledReminders(String message);

}
