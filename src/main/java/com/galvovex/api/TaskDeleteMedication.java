/*
 * Deletes one medication on the server in the background while a progress dialog is shown. On
 * success it removes the same medication from the local database and from stored records, then
 * hands the response to a subclass. onPreExecute builds the REST adapter on the UI thread and
 * doInBackground makes the call, storing the response, id and error text in fields that
 * onPostExecute reads back on the UI thread. Subclasses supply the two result callbacks.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.database.Medication;
import com.galvovex.database.Record;
import com.galvovex.entities.MedicationEntity;
import com.galvovex.model.Response.APIBaseResponse;
import com.galvovex.view.ProgressAlert;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskDeleteMedication extends AsyncTask<Integer, Void, Boolean> {

    private ProgressAlert loading;
    private Context context;
    private RestAdapter restAdapter;
    private APIBaseResponse response;
    private String errorMessage;
    /**
     * The medication id from execute, kept so onPostExecute can remove the matching local rows.
     */
    private int request;

    public TaskDeleteMedication(Context context) {
        this.context = context;
        this.loading = new ProgressAlert(context);
        this.loading.setTitleAndContent(
                context.getResources().getString(R.string.alert),
                context.getResources().getString(R.string.please_wait));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loading.show();
        restAdapter = BaseAPI.getMTAPIWithHeader(context);
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        MedicAPI medicAPI = restAdapter.create(MedicAPI.class);

        request = params[0];
        try {
            // The id is sent as its decimal string form, so 42 becomes "42".
            response = medicAPI.deleteMedication(""+request);
        } catch (RetrofitError e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
            return false;
        } catch (Exception e) {
            // The wrapped cause's message is used when there is one; otherwise the exception's own
            // message is used.
            if (e.getCause() != null) {
                errorMessage = e.getCause().getMessage();
                return false;
            }
            errorMessage = e.getMessage();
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
            Medication md = new Medication(context);
            // The entity is read before its row is deleted because the record cleanup below needs
            // the entity itself. If no local copy exists, local cleanup is skipped but success is
            // still reported.
            MedicationEntity mEntity = md.getMedicationById(request);
            if(mEntity!=null) {
                md.deleteMedicationDataById(request);
                new Record(context).deleteMedicationFromRecord(mEntity);
            }
            onSuccessDeleteMedication(response);
        } else {
            onFailedDeleteMedication(errorMessage);
        }
    }

    protected abstract void onSuccessDeleteMedication(APIBaseResponse response);

    protected abstract void onFailedDeleteMedication(String errorMessage);
}
