/*
 * Sends a change to a medication's ongoing flag to the server and, once the call succeeds, writes
 * the same flag into the local medication table before notifying the subclass. The request field
 * is kept from doInBackground so onPostExecute can reuse it. A progress dialog covers the whole
 * call.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.database.Medication;
import com.galvovex.model.Request.MedicationOngoingRequest;
import com.galvovex.model.Response.SyncMedicationResponse;
import com.galvovex.view.ProgressAlert;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

/**
 * This task used to update medication
 *
 */
public abstract class TaskUpdateMedication extends AsyncTask<MedicationOngoingRequest, Void, Boolean> {

    private String errorMessage = null;
    private ProgressAlert loading;
    SyncMedicationResponse response;
    MedicationOngoingRequest request;
    private Context context;
    RestAdapter restAdapter;

    public TaskUpdateMedication(Context context) {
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
    protected Boolean doInBackground(MedicationOngoingRequest... params) {
        request = params[0];
        MedicAPI tempAPI = restAdapter.create(MedicAPI.class);


        try {
            // The medication id becomes the path argument as a String, for example id 15 becomes
            // "15", and the full request is sent as the body.
            response = tempAPI.updateOnGoingMedication(""+request.getId(),request);
        } catch (RetrofitError e) {
            //handle errors
            errorMessage = e.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            // When the exception has no cause, errorMessage stays null and the failure callback
            // gets error_fetching_data.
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

            //update data with status
            Medication medication = new Medication(context);
            // The local status comes from the request, not from the server response, so the stored
            // flag matches what was sent once the server accepted the call.
            medication.updateMedicationStatus(request.getId(),request.isOngoing());

            onSuccessUpdateMedication();
        } else {
            if (errorMessage != null) {
                onFailedUpdateMedication(errorMessage);
            } else {
                onFailedUpdateMedication(context.getResources().getString(R.string.error_fetching_data));
            }

        }
    }

    /**
     * on success execute task
     */
    protected abstract void onSuccessUpdateMedication();

    /**
     * on failed execute task *
     */
    protected abstract void onFailedUpdateMedication(String error);


}
