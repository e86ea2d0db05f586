/*
 * Posts a program calendar entry to the server on a background thread behind a wait dialog and
 * hands the resulting program list to the subclass. It gets its adapter from BaseAPI.getMTAPIV9
 * rather than getMTAPIWithHeader. onPreExecute shows the dialog and builds the adapter,
 * doInBackground performs the blocking addProgramCalendar call and records the response or error
 * text, and onPostExecute closes the dialog before calling the success or failure hook.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Request.AddProgramRequest;
import com.galvovex.model.Response.BaseListProgram;
import com.galvovex.view.ProgressAlert;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskAddProgram extends AsyncTask<AddProgramRequest, Void, Boolean> {

    private Context context;
    private ProgressAlert loading;
    /**
     * Stays null when an exception has no cause, which selects the generic error string in
     * onPostExecute.
     */
    private String errorMessage;
    private RestAdapter restAdapter;
    private BaseListProgram response;

    public TaskAddProgram(Context context) {
        this.context = context;
        loading = new ProgressAlert(context);
        loading.setTitleAndContent(context.getResources().getString(R.string.alert),
                context.getResources().getString(R.string.please_wait));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loading.show();
        restAdapter = BaseAPI.getMTAPIV9(context);
    }

    @Override
    protected Boolean doInBackground(AddProgramRequest... params) {
        MedicAPI API = restAdapter.create(MedicAPI.class);
        // Only the first request passed to execute is sent.
        AddProgramRequest request = params[0];

        try {

            response = API.addProgramCalendar(request);

        } catch (RetrofitError error) {
            errorMessage = error.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            if (e.getCause() != null) errorMessage = e.getCause().getMessage();
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        // The dialog is closed whatever the outcome, before the subclass hook runs.
        if (loading.isShowing()) loading.dismiss();

        if (aBoolean) {
            onSuccessAddProgram(response);
        } else {
            if (errorMessage != null)
                onFailedAddProgram(errorMessage);
            else
                onFailedAddProgram(context.getResources().getString(R.string.error_fetching_data));

        }

    }

    protected abstract void onSuccessAddProgram(BaseListProgram response);

    protected abstract void onFailedAddProgram(String message);

}
