/*
 * Sends an interval reminder update to the server in the background and hands the returned
 * reminder to the subclass, without writing anything locally. A progress dialog is shown in
 * onPreExecute and dismissed in onPostExecute. The response and errorMessage fields carry the
 * outcome from the background call to the UI-thread callbacks.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Request.UpdateIntervalReminderRequest;
import com.galvovex.model.Response.BaseReminder;
import com.galvovex.view.ProgressAlert;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

/**
 * This task used to update Interval reminder
 */
public abstract class TaskUpdateIntervalReminderEvent extends AsyncTask<UpdateIntervalReminderRequest, Void, Boolean> {


    private Context context;
    private String errorMessage;
    private ProgressAlert loading;
    private RestAdapter restAdapter;
    private BaseReminder response;

    public TaskUpdateIntervalReminderEvent(Context context) {
        this.context = context;
        //display waiting dialog
        loading = new ProgressAlert(context);
        loading.setTitleAndContent(
                context.getResources().getString(R.string.alert),
                context.getResources().getString(R.string.please_wait));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loading.show();

        //prepare token
        restAdapter = BaseAPI.getMTAPIV9(context);
    }

    @Override
    protected Boolean doInBackground(UpdateIntervalReminderRequest... params) {
        MedicAPI tempAPI = restAdapter.create(MedicAPI.class);
        UpdateIntervalReminderRequest request = params[0];
        try {
            response = tempAPI.updateIntervalReminder(request);
        } catch (RetrofitError e) {
            //handle errors
            errorMessage = e.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            // A non-Retrofit exception without a cause leaves errorMessage null, so the failure
            // callback receives error_fetching_data instead.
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
        if (loading.isShowing()) {
            loading.dismiss();
        }
        if (result) {

            // The success callback receives the server's reminder object as returned; this is the
            // only place the response leaves this task.
            onSuccessUpdateEvent(response);
        } else {
            if (errorMessage != null) {
                onFailedUpdateEvent(errorMessage);
            } else {
                onFailedUpdateEvent(context.getResources().getString(R.string.error_fetching_data));
            }

        }
    }


    /**
     * on success execute task
     */
    protected abstract void onSuccessUpdateEvent(BaseReminder response);

    /**
     * on failed execute task *
     */
    protected abstract void onFailedUpdateEvent(String error);


}
