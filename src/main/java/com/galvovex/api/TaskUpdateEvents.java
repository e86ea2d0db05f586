/*
 * Sends an edited event to the server and, when the call succeeds, copies the returned event,
 * records and doctors into the local database before notifying the subclass. The request and
 * response fields carry data from doInBackground to onPostExecute. restAdapter must be built in
 * onPreExecute before doInBackground uses it. The progress dialog made in the constructor is shown
 * before the call and dismissed afterwards, whatever the outcome. Subclasses supply
 * onSuccessUpdateEvents and onFailedUpdateEvents, which run on the UI thread after any local
 * writes.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.database.Doctor;
import com.galvovex.database.DoctorConnection;
import com.galvovex.database.Event;
import com.galvovex.database.Record;
import com.galvovex.model.EditEventRequest;
import com.galvovex.model.Response.CreateEventResponse;
import com.galvovex.model.Response.DoctorConectionResponse;
import com.galvovex.model.Response.SyncDoctorResponse;
import com.galvovex.model.Response.SyncRecordResponse;
import com.galvovex.view.ProgressAlert;

import java.util.ArrayList;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

/**
 * This task used to find update event and related doctors and records
 *
 */
public abstract class TaskUpdateEvents extends AsyncTask<EditEventRequest, Void, Boolean> {

    private String errorMessage = null;
    private ProgressAlert loading;
    CreateEventResponse response;
    EditEventRequest request;
    private Context context;
    RestAdapter restAdapter;

    /**
     * Builds the dialog up front so onPreExecute only has to show it. The context is kept for
     * resources, the REST adapter and the database helpers.
     */
    public TaskUpdateEvents(Context context) {
        this.context = context;
        //display waiting dialog
        loading = new ProgressAlert(context);
        loading.setTitleAndContent(
                context.getResources().getString(R.string.alert),
                context.getResources().getString(R.string.please_wait));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loading.show();

        //prepare token
        restAdapter = BaseAPI.getMTAPIWithHeader(context);
    }

    @Override
    protected Boolean doInBackground(EditEventRequest... params) {
        request = params[0];
        MedicAPI tempAPI = restAdapter.create(MedicAPI.class);


        try {
            // The id becomes a String path argument by concatenation, so an id of 42 is sent as
            // "42", with the whole request as the body.
            response = tempAPI.updateEvents("" + request.getId(), request);
        } catch (RetrofitError e) {
            //handle errors
            errorMessage = e.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            // Other exceptions only yield a message when they wrap a cause. A bare exception
            // leaves errorMessage null, and onPostExecute then falls back to the generic
            // error_fetching_data string.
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
            Event eventDb = new Event(context);
            if (response.getEvent() != null) {
                eventDb.parseEvent(response.getEvent());
            }

            Record record = new Record(context);
            // Records are stored under the profile saved in the current_account preference, while
            // the doctor connections below use the profile id carried by the request.
            int profile_id = APP.getIntPref(context, "current_account");
            List<SyncRecordResponse> listRecords = response.getRecords();
            if (listRecords != null) {
                for(SyncRecordResponse recordResponse : listRecords) {
                    if (recordResponse != null) {
                        record.parseRecord(recordResponse, profile_id);
                    }
                }
            }

            Doctor doctor = new Doctor(context);
            DoctorConnection doctorConnection = new DoctorConnection(context);
            //parse  doctors response
            ArrayList<SyncDoctorResponse> doctorResponses = new ArrayList<>();
            if (response.getDoctors() != null) {
                doctorResponses.addAll(response.getDoctors());
                for (SyncDoctorResponse docResponse : doctorResponses) {
                    doctor.parseDoctor(docResponse);
                    DoctorConectionResponse doctorConectionResponse = new DoctorConectionResponse();
                    doctorConectionResponse.setDoctor_id(docResponse.getId());
                    doctorConectionResponse.setIs_private(docResponse.is_private());
                    doctorConectionResponse.setIs_bookmark(true);
                    doctorConnection.parseConnection(doctorConectionResponse, request.getProfile_id());
                }
            }

            // The callback runs only after all local writes, so the subclass can read the updated
            // rows.
            onSuccessUpdateEvents();
        } else {
            if (errorMessage != null) {
                onFailedUpdateEvents(errorMessage);
            } else {
                onFailedUpdateEvents(context.getResources().getString(R.string.error_fetching_data));
            }

        }
    }

    /**
     * on success execute task
     */
    protected abstract void onSuccessUpdateEvents();

    /**
     * on failed execute task *
     */
    protected abstract void onFailedUpdateEvents(String error);


}
