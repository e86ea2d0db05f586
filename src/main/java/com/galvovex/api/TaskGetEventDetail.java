/*
 * Fetches one event by its id string, saves it locally through the Event helper, and reports
 * success or failure to the subclass. The network call runs in doInBackground with an adapter from
 * BaseAPI.getMTAPIWithHeader. Parsing, the local soft delete and the callbacks all happen in
 * onPostExecute on the UI thread. The success callback carries no data; the result is only the
 * local update.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.database.Event;
import com.galvovex.entities.EventEntity;
import com.galvovex.model.Response.SyncEventResponse;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskGetEventDetail extends AsyncTask<String, Void, Boolean> {

    private String errorMessage = null;

    SyncEventResponse response;
    RestAdapter restAdapter;
    /**
     * Kept in a field because onPostExecute needs the id again to look up the local event when the
     * server reports it missing.
     */
    String request;
    private Context context;

    protected abstract void onSuccesGetEvents();

    protected abstract void onFailedGetEvents(String errorMessage);

    public TaskGetEventDetail(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIWithHeader(context);
    }

    @Override
    protected Boolean doInBackground(String... params) {

        // Read outside the try block, so execute() must be given an id string.
        request = params[0];
        MedicAPI medicAPI = restAdapter.create(MedicAPI.class);
        try {
            response = medicAPI.getEventDetail(request);  //with header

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

        Event event = new Event(context);

        if (aBoolean) {
            if(response != null) {
                event.parseEvent(response);
            }
            // Fires even when response is null, in which case nothing is stored.
            onSuccesGetEvents();
        } else {
            if(errorMessage != null) {
                // Matched as a substring of the stored error message, and the id string is then
                // parsed as an int to find the local row.
                if(errorMessage.contains("Resource not found")){
                    //event no longer exists on the server: soft-delete the local copy
                    EventEntity eventEntity = event.getEventById(Integer.parseInt(request));
                    if(eventEntity != null){
                        event.softDelete(eventEntity);
                    }
                    // The failure callback then receives the marker "deleted" in place of the
                    // server text, whether or not a local event existed.
                    errorMessage = "deleted";
                }
                onFailedGetEvents(errorMessage);
            } else {
                onFailedGetEvents(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }
}
