/*
 * Loads the doctor list from MedicAPI on a worker thread and reports it to a subclass as a List of
 * SyncDoctorResponse or as an error string. The adapter comes from BaseAPI.getMTAPIV9 in
 * onPreExecute, so it exists before doInBackground uses it. The background step stores its outcome
 * in fields that onPostExecute reads on the UI thread.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Response.SyncDoctorResponse;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskGetAllDoctor extends AsyncTask<Integer, Void, Boolean> {

    private Context context;
    private String errorMessage;
    private List<SyncDoctorResponse> response;
    private RestAdapter restAdapter;

    protected abstract void onSuccessGetDoctor(List<SyncDoctorResponse> response);

    protected abstract void onFailedGetDoctor(String errorMessage);

    public TaskGetAllDoctor(Context context) {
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
        try {
            // Only the first Integer is used, and it is sent as its decimal text, e.g. 4 becomes
            // "4".
            response = medicAPI.getAllShowDoctor(params[0]+"");

        } catch (RetrofitError error) {
            this.errorMessage = error.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            // An exception with no cause leaves errorMessage null, so the failure callback gets
            // the R.string.error_fetching_data text instead.
            if (e.getCause() != null)
                this.errorMessage = e.getCause().getMessage();
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (aBoolean) {
            onSuccessGetDoctor(response);
        } else {
            if(errorMessage != null) {
                onFailedGetDoctor(errorMessage);
            } else {
                onFailedGetDoctor(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

}
