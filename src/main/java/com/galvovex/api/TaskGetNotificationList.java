/*
 * Loads the current notification list from the header-carrying API and passes it to a subclass
 * hook. onPreExecute builds the RestAdapter, doInBackground makes the blocking call with no
 * arguments and keeps the response, and onPostExecute on the main thread closes the progress view
 * if it is showing. It then calls onSuccessGetNotificationList or onFailedGetNotificationList.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Response.GetNotificationListResponse;
import com.galvovex.view.TBaseProgress;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskGetNotificationList extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    private String errorMessage;
    private RestAdapter restAdapter;
    /**
     * Filled by doInBackground and passed unchanged to onSuccessGetNotificationList.
     */
    private GetNotificationListResponse response;

    /**
     * Built with the task's context in the constructor; it is dismissed in onPostExecute only when
     * isShowing reports true.
     */
    private TBaseProgress mProgressTBD;

    public TaskGetNotificationList(Context c) {
        context = c;
        mProgressTBD = new TBaseProgress(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Built with getMTAPIWithHeader; doInBackground depends on it being set here first.
        restAdapter = BaseAPI.getMTAPIWithHeader(context);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        MedicAPI api = restAdapter.create(MedicAPI.class);

        try {
            // The call takes no parameters, so execute is invoked with no arguments.
            response = api.getNotificationList();
        } catch (RetrofitError e) {
            errorMessage = e.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            // Only the cause's message is kept; without a cause the failure hook gets the generic
            // resource string.
            if(e.getCause() != null)
                errorMessage = e.getCause().getMessage();

            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The progress view is closed first so that both outcome hooks run with it hidden.
        if(mProgressTBD.isShowing())
            mProgressTBD.dismiss();
        if (result) {
            // The response is forwarded as returned, without checking for null.
            onSuccessGetNotificationList(response);
        } else {
            if (errorMessage != null) {
                onFailedGetNotificationList(errorMessage);
            } else {
                onFailedGetNotificationList(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    abstract protected void onSuccessGetNotificationList(GetNotificationListResponse response);

    abstract protected void onFailedGetNotificationList(String errorMessage);
}
