/*
 * Requests event reminders from MedicAPI for three Integer values on a worker thread and passes
 * the EventBaseResponse, or an error text, to the subclass. The adapter prepared in onPreExecute
 * and the response and errorMessage fields written in doInBackground carry state between the
 * stages. onPostExecute then chooses the callback.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Response.EventBaseResponse;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskGetEventReminderByMonth extends AsyncTask<List<Integer>, Void, Boolean> {

    private Context context;
    private String errorMessage;
    private EventBaseResponse response;
    private RestAdapter restAdapter;

    protected abstract void onFailedGetRemindersMonth(String errorMessage);

    protected abstract void onSuccessGetRemindersMonth(EventBaseResponse response);

    public TaskGetEventReminderByMonth(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIV9(context);
    }

    @Override
    protected Boolean doInBackground(List<Integer>... lists) {
        MedicAPI medicAPI = restAdapter.create(MedicAPI.class);
        // Read outside the try block, so execute() must be called with a list, and that list needs
        // three entries.
        List<Integer> eventDMY = lists[0];
        try {
            // Each entry is unboxed and sent as text, so 1, 2, 3 become "1", "2", "3". A null
            // entry throws a NullPointerException while unboxing; since that exception has no
            // cause, the failure reports error_fetching_data.
            response = medicAPI.getEventByMonth(String.valueOf(eventDMY.get(0).intValue()), String.valueOf(eventDMY.get(1).intValue()), String.valueOf(eventDMY.get(2).intValue()));

        } catch (RetrofitError error) {
            this.errorMessage = error.getLocalizedMessage();

            return false;
        } catch (Exception e) {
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
            onSuccessGetRemindersMonth(response);

        } else {
            if(errorMessage != null) {
                onFailedGetRemindersMonth(errorMessage);
            } else {
                onFailedGetRemindersMonth(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }
}
