/*
 * Asks the server whether an e-mail address is already registered and treats a "Resource not
 * found" reply as the address being available. doInBackground returns a string, not a flag: the
 * response message on a completed call, or the error text on failure. onPostExecute sorts that
 * string into the success or failure hook.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.model.Response.CheckUserResponse;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskCheckEmail extends AsyncTask<String, Void, String> {

    private Context context;
    /**
     * Built on the UI thread in onPreExecute and used in doInBackground.
     */
    private RestAdapter restAdapter;
    private CheckUserResponse response;
    private String errorMessage;

    public TaskCheckEmail(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIWithHeader(context);
    }

    @Override
    protected String doInBackground(String... params) {
        MedicAPI API = restAdapter.create(MedicAPI.class);
        String request = params[0];
        try {
            response = API.checkEmail(request);
        } catch (RetrofitError e) {
            e.printStackTrace();
            // The error's message becomes the task result, so onPostExecute matches it against
            // "Resource not found" just like a normal reply; if it matches, onSuccessCheckUser
            // receives a null response.
            errorMessage = e.getMessage();
            return errorMessage;
        } catch (Exception e) {
            // If there is no cause, the exception's own message is returned instead.
            if (e.getCause() != null) {
                errorMessage = e.getCause().getMessage();
                return errorMessage;
            }
            errorMessage = e.getMessage();
            return errorMessage;
        }
        // A completed call returns the server's message; for example a reply whose message is
        // "Resource not found" leads to onSuccessCheckUser.
        return response.getMessage();

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // An unknown e-mail ("Resource not found") means the address is still free
        if (result == null || result.isEmpty()) {
            // errorMessage may itself be null here, for example when the exception carried no
            // message.
            onFailedCheckUser(errorMessage);
        } else if (result != null && result.equals("Resource not found")) {
            onSuccessCheckUser(response);
        } else {
            // Any other text, such as a message for an existing account, is reported as a failure.
            onFailedCheckUser(result);
        }
    }

    protected abstract void onSuccessCheckUser(CheckUserResponse response);

    protected abstract void onFailedCheckUser(String errorMessage);
}
