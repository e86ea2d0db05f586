/*
 * Posts a new calendar event to the server on a worker thread while a progress dialog is shown.
 * Back on the UI thread, it stores the returned event and its doctors locally, then calls the
 * subclass's success or failure hook. onPreExecute builds the REST adapter that doInBackground
 * needs, and the request and response fields carry data from the worker step to onPostExecute.
 * Each task instance runs once, as AsyncTask requires.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.database.Doctor;
import com.galvovex.database.DoctorConnection;
import com.galvovex.database.Event;
import com.galvovex.model.Request.CreateEventRequest;
import com.galvovex.model.Response.CreateEventResponse;
import com.galvovex.model.Response.DoctorConectionResponse;
import com.galvovex.model.Response.SyncDoctorResponse;
import com.galvovex.model.Response.SyncRecordResponse;
import com.galvovex.view.ProgressAlert;

import java.util.ArrayList;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskCreateEvents extends AsyncTask<CreateEventRequest, Void, Boolean> {

    private Context context;
    private ProgressAlert loading;
    RestAdapter restAdapter;
    private String errorMessage = null;
    CreateEventResponse response;
    CreateEventRequest request;

    public TaskCreateEvents(Context context) {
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

        // Built here, on the UI thread before doInBackground runs, so the worker step can rely on
        // it being set.
        restAdapter = BaseAPI.getMTAPIWithHeader(context);
    }

    @Override
    protected Boolean doInBackground(CreateEventRequest... params) {

        // Kept in a field because onPostExecute later reads its profile id to link doctors; only
        // the first request passed to execute is used.
        this.request = params[0];
        MedicAPI restInterface = restAdapter.create(MedicAPI.class);
        try {
            response = restInterface.createAnEvents(request);

        } catch (RetrofitError err) {
            errorMessage = err.getLocalizedMessage();
            return false;
        } catch (Exception ex) {
            // Other exceptions give a message only through their cause; with no cause, or a cause
            // with no message, errorMessage stays null and the generic error string is used.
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
            Event event = new Event(context);
            if (response.getEvent() != null)
                event.parseEvent(response.getEvent());

            ArrayList<SyncRecordResponse> arrRecordResponse = new ArrayList<SyncRecordResponse>();

            Doctor doctor = new Doctor(context);
            DoctorConnection doctConnection = new DoctorConnection(context);

            ArrayList<SyncDoctorResponse> arrDoctor = new ArrayList<SyncDoctorResponse>();
            if (response.getDoctors() != null) {
                arrDoctor.addAll(response.getDoctors());

                // Each doctor is stored, then a connection to the request's profile is stored with
                // is_bookmark true and the doctor's privacy flag, so two returned doctors give two
                // doctor entries and two connections.
                for (SyncDoctorResponse doc : arrDoctor) {
                    doctor.parseDoctor(doc);

                    DoctorConectionResponse con = new DoctorConectionResponse();
                    con.setDoctor_id(doc.getId());
                    con.setIs_private(doc.is_private());
                    con.setIs_bookmark(true);

                    doctConnection.parseConnection(con, request.getProfile_id());
                }

            }

            onSuccessCreateEvents(arrRecordResponse);
        } else {
            if (errorMessage != null) {
                onFailedCreateEvents(errorMessage);
            } else
                onFailedCreateEvents(context.getResources().getString(R.string.error_fetching_data));
        }
    }

    protected abstract void onSuccessCreateEvents(
            ArrayList<SyncRecordResponse> posts);

    protected abstract void onFailedCreateEvents(String errorMessage);
}
