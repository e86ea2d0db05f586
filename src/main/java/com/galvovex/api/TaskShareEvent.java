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
 * Shares an event record through the shareEvent endpoint while a progress alert is on screen. The
 * alert is built in the constructor, shown in onPreExecute before the adapter is fetched, and
 * closed in onPostExecute before either callback runs. The background step stores the response or
 * an error text in fields, and onPostExecute reads those fields to choose between the two abstract
 * callbacks.
 */
public abstract class TaskShareEvent extends AsyncTask<ShareRecordRequest, Void, Boolean> {

    private Context context;
    private ProgressAlert loading;
    RestAdapter restAdapter;
    private String errorMessage = null;
    ShareRecordResponse response;

    public TaskShareEvent(Context context){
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
        // Only the first request is sent; extra arguments are ignored.
        ShareRecordRequest request = params[0];
        MedicAPI service = restAdapter.create(MedicAPI.class);
        try{
            response = service.shareEvent(request);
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
        // The alert is closed first on both outcomes, so it does not stay up once the task has
        // finished.
        if(loading.isShowing())
            loading.dismiss();

        if(aBoolean) {
            onSuccessShareEvent(response);
        } else {
            // A null errorMessage, which comes from an exception without a cause, falls back to
            // the generic error string.
            if(errorMessage != null)
                onFailedShareEvent(errorMessage);
            else
                onFailedShareEvent(context.getResources().getString(R.string.error_fetching_data));
        }
    }

    protected abstract void onSuccessShareEvent(ShareRecordResponse response);
    protected abstract void onFailedShareEvent(String errorMessage);

}
