/*
 * Sends a share-data request on a worker thread and reports the outcome on the UI thread through
 * two abstract callbacks. The response and errorMessage fields carry results from doInBackground
 * to onPostExecute.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Request.ShareDataRequest;
import com.galvovex.model.Response.ShareDataResponse;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskSynsShareData extends AsyncTask<ShareDataRequest, Void, Boolean> {
    private RestAdapter restAdapter;
    private String errorMessage;
    private ShareDataResponse response;
    private Context context;

    public TaskSynsShareData(Context context){
        this.context=context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Uses the V9 adapter, unlike the sync tasks in this package.
        restAdapter = BaseAPI.getMTAPIV9(context);
    }

    @Override
    protected Boolean doInBackground(ShareDataRequest... params) {
        final MedicAPI api = restAdapter.create(MedicAPI.class);

        ShareDataRequest shareRequest;
        // Only the first argument passed to execute is sent.
        shareRequest =params[0];

        // Success means only that the call returned without throwing; the response is passed on
        // uninspected.
        try{
            response=api.shareData(shareRequest);
        }catch(RetrofitError e){
            errorMessage = e.getLocalizedMessage();
            return false;
        }catch(Exception e){
            if(e.getCause()!=null){
                errorMessage = e.getCause().getMessage();
            }
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);

        if (isSuccess){
            onSuccessShareData(response);
        }
        else {
            // A null errorMessage, from an exception without a cause, falls back to the generic
            // error string.
            if (errorMessage != null) {
                onFailedShareData(errorMessage);
            } else {
                onFailedShareData(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onSuccessShareData(ShareDataResponse response);
    protected abstract void onFailedShareData(String msg);
}
