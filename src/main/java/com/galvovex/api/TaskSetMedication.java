/*
 * Updates one medication on the server while a progress alert is shown, then stores the server's
 * copy locally. The alert is built in the constructor, shown in onPreExecute and dismissed in
 * onPostExecute. The background step sends the request to updateMedication, keyed by the request's
 * own id. On success the response is written through Medication.parseMedicationWithNoRecord before
 * onSuccessUpdateMedication runs, so the local table is already updated when the callback fires.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.database.Medication;
import com.galvovex.model.Response.SyncMedicationResponse;
import com.galvovex.view.ProgressAlert;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskSetMedication extends AsyncTask<SyncMedicationResponse, Void, Boolean>{
    private Context context;
    private ProgressAlert loading;
    RestAdapter restAdapter;
    private String errorMessage = null;
    SyncMedicationResponse response, request;

    public TaskSetMedication(Context context){
        this.context = context;

        //loading setting
        loading = new ProgressAlert(context);
        loading.setTitleAndContent(context.getResources().getString(R.string.alert), context.getResources().getString(R.string.please_wait));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loading.show();

        //get rest adapter
        restAdapter = BaseAPI.getMTAPIWithHeader(context);
    }

    @Override
    protected Boolean doInBackground(SyncMedicationResponse... params) {
        request = params[0];
        // The id is also the path argument, passed as its decimal text (42 becomes "42"), while
        // the whole request goes as the body.
        int medication_id = request.getId();
        MedicAPI service = restAdapter.create(MedicAPI.class);
        try{
            response = service.updateMedication(""+medication_id,request);
        }catch (RetrofitError retro){
            errorMessage = retro.getLocalizedMessage();
            return false;
        }catch (Exception e){
            if(e.getCause() != null)
                errorMessage = e.getCause().getMessage();
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Guarded so that an alert which is no longer showing is not dismissed again.
        if(loading.isShowing())
            loading.dismiss();

        if(aBoolean) {
            //update into table
            Medication medication = new Medication(context);
            medication.parseMedicationWithNoRecord(response);

            //success medication
            onSuccessUpdateMedication();
        } else {
            if(errorMessage != null)
                onFailedUpdateMedication(errorMessage);
            else
                onFailedUpdateMedication(context.getResources().getString(R.string.error_fetching_data));
        }
    }

    /**
     * Called only after the local table write and with no arguments, so callers read the updated
     * data from the database.
     */
    protected abstract void onSuccessUpdateMedication();
    protected abstract void onFailedUpdateMedication(String errorMessage);
}
