package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Request.ShareRecordRequest;
import com.galvovex.model.Response.ShareRecordResponse;
import com.galvovex.view.ProgressAlert;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

/**
 * Shares records through the shareRecords endpoint while a progress alert blocks the screen, then
 * hands the result to one of two abstract callbacks. The alert is created in the constructor,
 * shown in onPreExecute alongside fetching the adapter, and dismissed in onPostExecute ahead of
 * the callbacks. The response and errorMessage fields pass the background outcome to the UI
 * thread.
 */
public abstract class TaskShareRecords extends AsyncTask<ShareRecordRequest, Void, Boolean> {

    private Context context;
    private ProgressAlert loading;
    RestAdapter restAdapter;
    private String errorMessage = null;
    ShareRecordResponse response;

    public TaskShareRecords(Context context){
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
    protected Boolean doInBackground(ShareRecordRequest... params) {
        // Only the first request argument is used.
        ShareRecordRequest request = params[0];
        MedicAPI service = restAdapter.create(MedicAPI.class);
        try{
            response = service.shareRecords(request);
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
        // Dismissed on both success and failure before any callback runs.
        if(loading.isShowing())
            loading.dismiss();

        if(aBoolean) {
            onSuccessShareRecords(response);
        } else {
            // When no message was captured, the failure hook gets the generic error_fetching_data
            // text instead of null.
            if(errorMessage != null)
                onFailedShareRecords(errorMessage);
            else
                onFailedShareRecords(context.getResources().getString(R.string.error_fetching_data));
        }
    }

    protected abstract void onSuccessShareRecords(ShareRecordResponse response);
    protected abstract void onFailedShareRecords(String errorMessage);
}
