/*
 * Pushes a batch of medical-history changes for one profile to the server, then stores each
 * history the server returns in the local database and notifies the subclass. The caller sets the
 * profile id and then executes with one request. onPreExecute shows the progress dialog and builds
 * the adapter, doInBackground performs the call, and onPostExecute dismisses the dialog, saves the
 * results and picks the success or failure callback.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.database.MedicalHistory;
import com.galvovex.model.Request.UpdateMedicalHistoryBatchRequest;
import com.galvovex.model.Response.MedicalHistoryResponse;
import com.galvovex.model.Response.UpdateMedicalHistoryBatchResponse;
import com.galvovex.view.ProgressAlert;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

/**
 * This task used to update a batch of medical histories on the server
 *
 */
public abstract class TaskUpdateMedicalHistoryBatch extends AsyncTask<UpdateMedicalHistoryBatchRequest, Void, Boolean> {

    private String errorMessage = null;
    private ProgressAlert loading;
    private String profileId;
    UpdateMedicalHistoryBatchResponse response;
    UpdateMedicalHistoryBatchRequest request;
    private Context context;
    RestAdapter restAdapter;

    public TaskUpdateMedicalHistoryBatch(Context context) {
        this.context = context;
        //display waiting dialog
        loading = new ProgressAlert(context);
        loading.setTitleAndContent(
                context.getResources().getString(R.string.alert),
                context.getResources().getString(R.string.please_wait));
    }

    /**
     * profile id
     * @param profileId
     */
    public void setProfileId(String profileId){
        // Must be called before execute, because doInBackground passes profileId as the first
        // argument of the server call. If it is never set, the field is still null at that point.
        this.profileId = profileId;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loading.show();

        //prepare token
        restAdapter = BaseAPI.getMTAPIWithHeader(context);
    }

    @Override
    protected Boolean doInBackground(UpdateMedicalHistoryBatchRequest... params) {
        // Only the first element of params is used; any extra requests passed to execute are
        // ignored.
        request = params[0];
        MedicAPI tempAPI = restAdapter.create(MedicAPI.class);


        try {
            response = tempAPI.updateMedicalHistoryBatch(profileId,request);
        } catch (RetrofitError e) {
            //handle errors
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
            MedicalHistory medicalHistory = new MedicalHistory(context);
            // A null response skips the local writes but still counts as success, so
            // onSuccessUpdateData is called either way.
            if (response != null) {
                for (MedicalHistoryResponse historyResponse : response.getMedical_histories()) {
                    medicalHistory.parseMedicalHistory(historyResponse);
                }

            }

            onSuccessUpdateData();
        } else {
            // errorMessage is only set from a RetrofitError or a wrapped cause; otherwise the
            // generic error_fetching_data string is passed on.
            if (errorMessage != null) {
                onFailedUpdateData(errorMessage);
            } else {
                onFailedUpdateData(context.getResources().getString(R.string.error_fetching_data));
            }

        }
    }

    /**
     * on success execute task
     */
    protected abstract void onSuccessUpdateData();

    /**
     * on failed execute task *
     */
    protected abstract void onFailedUpdateData(String error);


}
