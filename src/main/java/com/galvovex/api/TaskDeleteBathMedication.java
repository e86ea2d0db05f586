/*
 * Deletes a batch of medications described by a ShareRecordRequest while a progress dialog is
 * shown. On the UI thread it then writes each medication in the reply to the local medication
 * store and hands the reply to onSuccessDelete. Failures yield a message for onFailedDelete:
 * Retrofit's localized message, another exception's cause message, or the generic
 * error_fetching_data string. The adapter must be built in onPreExecute before the worker step.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.database.Medication;
import com.galvovex.model.Request.ShareRecordRequest;
import com.galvovex.model.Response.DeleteMedicationResponse;
import com.galvovex.model.Response.SyncMedicationResponse;
import com.galvovex.view.ProgressAlert;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskDeleteBathMedication extends
        AsyncTask<ShareRecordRequest, Void, Boolean> {

    private Context context;
    private ProgressAlert loading;
    RestAdapter restAdapter;
    private String errorMessage = null;
    DeleteMedicationResponse response;
    public TaskDeleteBathMedication(Context context) {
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

        // Created on the UI thread before doInBackground, which calls create on it.
        restAdapter = BaseAPI.getMTAPIWithHeader(context);
    }

    @Override
    protected Boolean doInBackground(ShareRecordRequest... params) {

        ShareRecordRequest request = params[0];
        MedicAPI restInterface = restAdapter.create(MedicAPI.class);
        try {
            // Unlike the allergy batch task, no profile id is passed separately; the request alone
            // is sent.
            response = restInterface.deleteMedications(request);

        } catch (RetrofitError err) {
            errorMessage = err.getLocalizedMessage();
            return false;
        } catch (Exception ex) {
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
            Medication medicationDB = new Medication(context);
            // Medications are passed one at a time to parseMedication; a null list stores nothing
            // and null entries are skipped, so a reply of [m1, null] stores only m1.
            List<SyncMedicationResponse> arrNew = response.getMedications();
            if (arrNew != null) {
                for (SyncMedicationResponse newMedi : arrNew) {
                    if (newMedi != null)
                        medicationDB.parseMedication(newMedi);
                }
            }
            // Called only after every returned medication has been parsed.
            onSuccessDelete(response);
        } else {
            if (errorMessage != null) {
                onFailedDelete(errorMessage);
            } else
                onFailedDelete(context.getResources().getString(R.string.error_fetching_data));
        }
    }

    protected abstract void onSuccessDelete(DeleteMedicationResponse posts);

    protected abstract void onFailedDelete(String errorMessage);
}
