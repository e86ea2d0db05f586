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
 * Shares statistics through the shareStatistic endpoint with a progress alert shown for the
 * duration of the call. The constructor prepares the alert, onPreExecute shows it and obtains the
 * adapter, and doInBackground stores the response or an error text. onPostExecute closes the alert
 * and then calls exactly one of the two abstract hooks.
 */
public abstract class TaskShareStatistik extends AsyncTask<ShareRecordRequest, Void, Boolean> {

    private Context context;
    private ProgressAlert loading;
    RestAdapter restAdapter;
    private String errorMessage = null;
    ShareRecordResponse response;

    public TaskShareStatistik(Context context){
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
        // Extra request arguments beyond the first are ignored.
        ShareRecordRequest request = params[0];
        MedicAPI service = restAdapter.create(MedicAPI.class);
        try{
            response = service.shareStatistic(request);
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
        // Closing the alert first means it is gone whichever hook is called.
        if(loading.isShowing())
            loading.dismiss();

        if(aBoolean) {
            onSuccessShareStatistik(response);
        } else {
            // Exceptions without a cause leave errorMessage null, so the generic string is passed
            // instead.
            if(errorMessage != null)
                onFailedShareStatistik(errorMessage);
            else
                onFailedShareStatistik(context.getResources().getString(R.string.error_fetching_data));
        }
    }

    protected abstract void onSuccessShareStatistik(ShareRecordResponse response);
    protected abstract void onFailedShareStatistik(String errorMessage);
}
