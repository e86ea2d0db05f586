/*
 * Sends one new medication to the server on a background thread while a wait dialog is shown, then
 * parses the returned medication locally before telling the subclass it succeeded. onPreExecute
 * shows the dialog and builds the REST adapter, doInBackground makes the blocking
 * createMedications call and leaves either the response or an error message in fields, and
 * onPostExecute reads those fields on the UI thread to choose the success or failure hook.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.database.Medication;
import com.galvovex.model.Request.AddMedicationRequest;
import com.galvovex.model.Response.SyncMedicationResponse;
import com.galvovex.view.ProgressAlert;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskAddMedication extends AsyncTask<AddMedicationRequest, Void, Boolean> {

    private Context context;
    private ProgressAlert loading;
    /**
     * Stays null when a failure carries no usable text, which makes onPostExecute fall back to the
     * generic error string.
     */
    private String errorMessage = null;

    AddMedicationRequest request;
    RestAdapter restAdapter;
    SyncMedicationResponse response;

    public TaskAddMedication(Context context) {
        this.context = context;
        loading = new ProgressAlert(context);
        loading.setTitleAndContent(context.getResources().getString(R.string.alert),
                context.getResources().getString(R.string.please_wait));

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loading.show();
        // Built here on the UI thread and read by doInBackground, so the task must be started
        // through execute.
        restAdapter = BaseAPI.getMTAPIWithHeader(context);
    }

    @Override
    protected Boolean doInBackground(AddMedicationRequest... params) {

        // Only the first request passed to execute is sent; executing with no arguments throws
        // here.
        request = params[0];
        MedicAPI API = restAdapter.create(MedicAPI.class);
        try {
            response = API.createMedications(request);
        } catch (RetrofitError error) {
            errorMessage = error.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            if (e.getCause() != null) errorMessage = e.getCause().getMessage();
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        super.onPostExecute(status);
        // The dialog is closed on both outcomes, before any subclass hook runs.
        if (loading.isShowing()) loading.dismiss();
        if (status) {
            Medication med = new Medication(context);
            // Local parsing happens before onSuccessAddMedication is called, so whatever it stores
            // is in place when the hook runs.
            med.parseMedicationWithNoRecord(response);
            onSuccessAddMedication();
        } else {
            if (errorMessage != null)
                onFailedAddMedication(errorMessage);
            else
                onFailedAddMedication(context.getResources().getString(R.string.error_fetching_data));
        }

    }

    protected abstract void onSuccessAddMedication();

    protected abstract void onFailedAddMedication(String message);
}
