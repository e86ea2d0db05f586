/*
 * Dismisses one notification on the server by its string id and treats the call as successful only
 * when the server replies with a specific confirmation message. The REST adapter is created in
 * onPreExecute, and the response and error text are kept in fields for the UI-thread callbacks.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.model.Response.APIBaseResponse;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskDismissNotification extends AsyncTask<String, Void, String> {

    private Context context;
    private RestAdapter restAdapter;
    private APIBaseResponse response;
    private String errorMessage;

    public TaskDismissNotification(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIWithHeader(context);
    }

    @Override
    protected String doInBackground(String... params) {
        // If no adapter could be built, the empty string is returned; it fails the check in
        // onPostExecute, which then reports a null error message.
        if (restAdapter == null)
            return "";

        MedicAPI medicAPI = restAdapter.create(MedicAPI.class);

        String id = params[0];
        try {
            response = medicAPI.dissmissNotification(id);
        } catch (RetrofitError e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
            return errorMessage;
        } catch (Exception e) {
            if (e.getCause() != null) {
                errorMessage = e.getCause().getMessage();
                return errorMessage;
            }
            errorMessage = e.getMessage();
            return errorMessage;
        }

        return response.getMessage();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // The match on the confirmation text is exact and case-sensitive. A null result from a
        // message-less exception also goes to failure.
        if (result!=null && result.equals("Notification is dismissed")) {
            onSuccessDismissNotification(response);
        } else {
            onFailedDismissNotification(errorMessage);
        }
    }

    protected abstract void onSuccessDismissNotification(APIBaseResponse response);

    protected abstract void onFailedDismissNotification(String errorMessage);
}
