/*
 * Deletes a surgery on the server through the v9 adapter and, on success, removes the matching
 * local surgery entity before calling the subclass. The surgery id is saved in a field during
 * doInBackground so the UI-thread step can look up the local copy. Error text is passed along the
 * same way.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.database.Surgery;
import com.galvovex.entities.SurgeryEntity;
import com.galvovex.model.Response.surgery.AddSurgeryResponse;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskDeleteSurgery extends AsyncTask<Integer, Void, Boolean> {
    private Context context;
    private RestAdapter restAdapter;
    private AddSurgeryResponse response;
    private String errorMessage;
    private int surgeryId;

    public TaskDeleteSurgery(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIV9(context);
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        MedicAPI medicAPI = restAdapter.create(MedicAPI.class);
        // execute needs two Integers. The first is the surgery id kept for local cleanup, and both
        // are sent as strings to deleteSurgery.
        surgeryId = params[0];

        try {
            // A missing second argument throws inside this try. Because that exception has no
            // cause, it ends in the failure callback with the generic message.
            response = medicAPI.deleteSurgery(""+params[0],""+params[1]);
        } catch (RetrofitError e) {
            errorMessage = e.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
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

        if (result) {
            Surgery surgery = new Surgery(context);
            SurgeryEntity sEntity = surgery.getSurgeryById(surgeryId);
            // Local deletion happens only if a local copy exists; success is reported either way.
            if (sEntity!=null) {
                surgery.deleteSurgerynData(sEntity);
            }
            onSuccessDeleteSurgery(response);
        } else {
            // A null errorMessage, left by an exception without a cause, is replaced by the
            // generic fetch-error string.
            if (errorMessage != null) {
                onFailedDeleteSurgery(errorMessage);
            } else {
                onFailedDeleteSurgery(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onSuccessDeleteSurgery(AddSurgeryResponse response);

    protected abstract void onFailedDeleteSurgery(String errorMessage);
}
