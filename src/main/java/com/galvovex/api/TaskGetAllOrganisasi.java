/*
 * Retrieves organisasi records from MedicAPI for one string key on a worker thread and delivers
 * the List of OrganisasiResponse, or an error string, to the subclass. The RestAdapter built in
 * onPreExecute reaches doInBackground through a field. The response and errorMessage fields carry
 * the outcome across to onPostExecute on the UI thread.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Response.OrganisasiResponse;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskGetAllOrganisasi extends AsyncTask<String, Void, Boolean> {

    private Context context;
    private String errorMessage;
    private List<OrganisasiResponse> response;
    private RestAdapter restAdapter;

    protected abstract void onSuccessGetOrganisasi(List<OrganisasiResponse> response);

    protected abstract void onFailedGetOrganisasi(String errorMessage);

    public TaskGetAllOrganisasi(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIV9(context);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        MedicAPI medicAPI = restAdapter.create(MedicAPI.class);
        try {
            // The first String is passed as is, without conversion; any further arguments are
            // ignored.
            response = medicAPI.getOrganisasi(params[0]);

        } catch (RetrofitError error) {
            this.errorMessage = error.getLocalizedMessage();
            return false;
        } catch (Exception e) {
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
            onSuccessGetOrganisasi(response);
        } else {
            // When a failure left no message, as with an exception lacking a cause, the localized
            // error_fetching_data resource is reported instead.
            if(errorMessage != null) {
                onFailedGetOrganisasi(errorMessage);
            } else {
                onFailedGetOrganisasi(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

}
