/*
 * Loads the detail of one notification, by numeric id, from the API built with getMTAPIWithHeader.
 * It then passes the result to a subclass hook. onPreExecute builds the adapter, doInBackground
 * makes the blocking call and keeps the response in a field, and onPostExecute on the main thread
 * dismisses the progress view if it is showing. It then calls onSuccessGetNotificationDetail or
 * onFailedGetNotificationDetail.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Response.NotificationModel;
import com.galvovex.view.TBaseProgress;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskGetNotificationDetail extends AsyncTask<Integer, Void, Boolean> {
    private Context context;
    private String errorMessage;
    private RestAdapter restAdapter;
    /**
     * Set by doInBackground and handed unchanged to the success hook.
     */
    private NotificationModel response;

    private TBaseProgress mProgressTBD;

    public TaskGetNotificationDetail(Context c) {
        context = c;
        // Created with the same context as the task; this class only ever dismisses it, in
        // onPostExecute.
        mProgressTBD = new TBaseProgress(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // This adapter comes from getMTAPIWithHeader, not the v9 factory used by the nearby tasks.
        restAdapter = BaseAPI.getMTAPIWithHeader(context);
    }

    @Override
    protected Boolean doInBackground(Integer... ids) {
        MedicAPI api = restAdapter.create(MedicAPI.class);

        try {
            // Only the first id is used, sent as a decimal string, so 15 becomes "15".
            response = api.getNotificationDetail(ids[0]+"");
        } catch (RetrofitError e) {
            errorMessage = e.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            // A non-Retrofit exception without a cause leaves errorMessage null, which selects the
            // generic message later.
            if(e.getCause() != null)
                errorMessage = e.getCause().getMessage();

            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The progress view is closed before either hook runs, and only if it is showing.
        if(mProgressTBD.isShowing())
            mProgressTBD.dismiss();
        if (result) {
            // The response is passed exactly as the API returned it, without a null check.
            onSuccessGetNotificationDetail(response);
        } else {
            if (errorMessage != null) {
                onFailedGetNotificationDetail(errorMessage);
            } else {
                onFailedGetNotificationDetail(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    abstract protected void onSuccessGetNotificationDetail(NotificationModel response);

    abstract protected void onFailedGetNotificationDetail(String errorMessage);
}
