/*
 * Updates a calendar event on the server through the v9 adapter while a progress dialog is shown,
 * then reports the returned BaseEvent or an error text to a subclass. Arguments come as one
 * List<Object> indexed by EVENT_ID and REQUEST. The adapter is built in onPreExecute, and the
 * result passes to onPostExecute through fields.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Request.AddEventRequest;
import com.galvovex.model.Response.BaseEvent;
import com.galvovex.view.ProgressAlert;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskEditEVent extends AsyncTask<List<Object>, Void, Boolean> {

    private Context context;
    private RestAdapter restAdapter;
    private BaseEvent response;
    private String errorMessage;
    private ProgressAlert loading;

    /**
     * Positions in the argument list: 0 is the event id as an Integer, 1 is the AddEventRequest.
     */
    public final static int EVENT_ID = 0;
    public final static int REQUEST = 1;

    public TaskEditEVent(Context context) {
        this.context = context;
        this.loading = new ProgressAlert(context);
        this.loading.setTitleAndContent(
                context.getResources().getString(R.string.alert),
                context.getResources().getString(R.string.please_wait));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is shown on the UI thread before the background call and dismissed in
        // onPostExecute whatever the outcome.
        loading.show();

        restAdapter = BaseAPI.getMTAPIV9(context);
    }

    @Override
    protected Boolean doInBackground(List<Object>... params) {
        MedicAPI medicAPI = restAdapter.create(MedicAPI.class);

        // The id is cast from Object and sent as a decimal string, so 7 becomes "7". A non-Integer
        // value throws here, outside the try.
        int event_id = (int) params[0].get(EVENT_ID);
        AddEventRequest request = (AddEventRequest) params[0].get(REQUEST);

        try {
            response = medicAPI.updateEventCalendar(String.valueOf(event_id), request);
        } catch (RetrofitError e) {
            errorMessage = e.getLocalizedMessage();
            return false;
        } catch (Exception e) {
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

        if (loading.isShowing()) {
            loading.dismiss();
        }

        if (result) {
            onSuccessEditEvent(response);
        } else {
            // A failure with no message, such as an exception without a cause, falls back to the
            // generic fetch-error string.
            if (errorMessage != null) {
                onFailedEditEvent(errorMessage);
            } else {
                onFailedEditEvent(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onSuccessEditEvent(BaseEvent response);

    protected abstract void onFailedEditEvent(String errorMessage);
}
