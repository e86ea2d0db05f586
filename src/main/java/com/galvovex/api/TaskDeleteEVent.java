/*
 * Deletes one calendar event on the server for a profile while a progress dialog is shown, then
 * passes the returned BaseEvent or an error message to the subclass. It uses the getMTAPIV9
 * adapter, built in onPreExecute before the worker step, and does not touch the local event store.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Response.BaseEvent;
import com.galvovex.view.ProgressAlert;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskDeleteEVent  extends
        AsyncTask<List<Object>, Void, Boolean> {

    private Context context;
    private ProgressAlert loading;
    private RestAdapter restAdapter;
    private String errorMessage;


    /**
     * Positions in the List<Object> argument: index 0 is the event id and index 1 the profile id,
     * the reverse of TaskDeleteAllergy's order; for event 12 of profile 4 pass ["12", "4"].
     */
    public static final int EVENT_ID = 0;
    public static final int PROFILE_ID = 1;

    private BaseEvent response;

    public TaskDeleteEVent(Context context) {
        this.context = context;

        loading = new ProgressAlert(context);
        loading.setTitleAndContent(context.getResources().getString(
                R.string.alert), context.getResources().getString(
                R.string.please_wait));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        loading.show();

        restAdapter = BaseAPI.getMTAPIV9(context);
    }

    @Override
    protected Boolean doInBackground(List<Object>... params) {

        MedicAPI restInterface = restAdapter.create(MedicAPI.class);
        // Both elements must be Strings, since they are cast before the call.
        String event_id = (String) params[0].get(EVENT_ID);
        String profile_id = (String) params[0].get(PROFILE_ID);

        try {
            // Arguments go in event-then-profile order.
            response = restInterface.deleteEventCalendar(event_id,profile_id);

        } catch (RetrofitError err) {
            errorMessage = err.getLocalizedMessage();
            return false;
        } catch (Exception ex) {
            // A failure without a cause leaves errorMessage null, so the generic string is used.
            if (ex.getCause() != null) {
                errorMessage = ex.getCause().getMessage();
            }
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (loading.isShowing())
            loading.dismiss();

        if (result) {
            onSuccessDeleteEvent(response);
        } else {
            if (errorMessage != null) {
                onFailedDeleteEvent(errorMessage);
            } else {
                onFailedDeleteEvent(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onSuccessDeleteEvent(BaseEvent posts);

    protected abstract void onFailedDeleteEvent(String errorMessage);
}
