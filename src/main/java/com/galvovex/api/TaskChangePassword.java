/*
 * Submits a password change on a background thread behind a wait dialog and reports the server's
 * response or an error message to the subclass. onPreExecute shows the dialog and builds the
 * adapter. doInBackground makes the blocking changePassword call and keeps the response or error
 * text in fields. onPostExecute dismisses the dialog before calling onSuccessChangePassword or
 * OnFailedChangePassword.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Request.ChangePasswordRequest;
import com.galvovex.model.Response.APIBaseResponse;
import com.galvovex.view.ProgressAlert;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskChangePassword extends AsyncTask<ChangePasswordRequest, Void, Boolean> {

    private Context context;
    private ProgressAlert loading;
    /**
     * Null unless a failure supplied text; null selects the generic error string.
     */
    private String errorMessage = null;

    ChangePasswordRequest request;
    RestAdapter restAdapter;
    APIBaseResponse response;


    public TaskChangePassword(Context context) {
        this.context = context;
        loading = new ProgressAlert(context);
        loading.setTitleAndContent(context.getResources().getString(R.string.alert),
                context.getResources().getString(R.string.please_wait));

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loading.show();
        restAdapter = BaseAPI.getMTAPIWithHeader(context);
    }

    @Override
    protected Boolean doInBackground(ChangePasswordRequest... params) {

        // Only the first request passed to execute is sent.
        request = params[0];
        MedicAPI API = restAdapter.create(MedicAPI.class);
        try {
            response = API.changePassword(request);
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
    protected void onPostExecute(Boolean status) {
        super.onPostExecute(status);
        // The dialog is closed on both outcomes, before either hook runs.
        if (loading.isShowing()) loading.dismiss();
        if (status) {
            onSuccessChangePassword(response);
        } else {
            if (errorMessage != null)
                OnFailedChangePassword(errorMessage);
            else
                OnFailedChangePassword(context.getResources().getString(R.string.error_fetching_data));
        }

    }

    protected abstract void onSuccessChangePassword(APIBaseResponse response);

    /**
     * The failure hook starts with an upper-case O, so subclasses must override it under exactly
     * this name.
     */
    protected abstract void OnFailedChangePassword(String message);
}
