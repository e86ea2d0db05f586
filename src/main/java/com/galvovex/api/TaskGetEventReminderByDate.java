/*
 * Asks MedicAPI for event reminders matching two values taken from a List of Objects, in the
 * background, and returns the EventBaseResponse, or an error text, to the subclass on the UI
 * thread. onPreExecute builds the adapter, doInBackground stores the response or the error
 * message, and onPostExecute dispatches on the boolean result.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Response.EventBaseResponse;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskGetEventReminderByDate extends AsyncTask<List<Object>, Void, Boolean> {

    private Context context;
    private String errorMessage;
    private EventBaseResponse response;
    private RestAdapter restAdapter;

    protected abstract void onFailedGetRemindersDate(String errorMessage);

    protected abstract void onSuccessGetRemindersDate(EventBaseResponse response);

    public TaskGetEventReminderByDate(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIV9(context);
    }

    @Override
    protected Boolean doInBackground(List<Object>... objects) {
        MedicAPI medicAPI = restAdapter.create(MedicAPI.class);
        // Only the first list is used, and it must hold at least two entries; for a shorter
        // standard list, get throws inside the try an exception with no cause, which ends in the
        // fallback error text.
        List<Object> objects1 = objects[0];
        try {
            // String.valueOf accepts any element type, so a list of 3 and 15 sends "3" and "15",
            // and a null element becomes "null".
            response = medicAPI.getEventByDate(String.valueOf(objects1.get(0)), String.valueOf(objects1.get(1)));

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
            onSuccessGetRemindersDate(response);

        } else {
            if(errorMessage != null) {
                onFailedGetRemindersDate(errorMessage);
            } else {
                onFailedGetRemindersDate(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }
}
