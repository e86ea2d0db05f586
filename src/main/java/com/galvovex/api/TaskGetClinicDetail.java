/*
 * Fetches the detail of one clinic from MedicAPI off the main thread and hands the
 * ClinicDetailSearchResponse, or a failure text, to the subclass. Unlike the listing tasks it
 * needs two Integer arguments, and both are sent as text. onPreExecute builds the adapter that
 * doInBackground uses, and onPostExecute reads the stored outcome on the UI thread.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Response.ClinicDetailSearchResponse;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskGetClinicDetail extends AsyncTask<Integer, Void, Boolean> {

    private Context context;
    private String errorMessage;
    private ClinicDetailSearchResponse response;
    private RestAdapter restAdapter;

    protected abstract void onSuccessGetClinicDetail(ClinicDetailSearchResponse response);

    protected abstract void onFailedGetClinicDetail(String errorMessage);

    public TaskGetClinicDetail(Context context) {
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
            // Needs two Integers: execute(3, 8) sends "3" and "8". With only one, params[1] throws
            // an ArrayIndexOutOfBoundsException, which has no cause, so the generic catch ends in
            // the fallback message.
            response = medicAPI.getAllShowClinicDetail(params[0]+"", params[1]+"");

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
            onSuccessGetClinicDetail(response);
        } else {
            if(errorMessage != null) {
                onFailedGetClinicDetail(errorMessage);
            } else {
                onFailedGetClinicDetail(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

}
