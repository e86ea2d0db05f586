/*
 * Answers a medical-history request, identified by a string id, on a background thread behind a
 * wait dialog. On success it deletes the matching local notification before passing the server's
 * model to the subclass. onPreExecute builds the adapter that doInBackground uses for
 * answerMedicalHistoryRequest, and onPostExecute picks the hook from the result flag.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.database.Notification;
import com.galvovex.model.MedicalHistoryRequestModel;
import com.galvovex.view.ProgressAlert;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskAnswerMedHistoryRequest extends AsyncTask<String, Void, Boolean> {

    private Context context;
    private ProgressAlert loading;
    private String errorMessage = null;

    /**
     * Keeps the id from execute so onPostExecute can reuse it as the notification id after the
     * call.
     */
    String request;
    RestAdapter restAdapter;
    MedicalHistoryRequestModel response;

    public TaskAnswerMedHistoryRequest(Context context) {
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
    protected Boolean doInBackground(String... params) {
        request = params[0];
        MedicAPI API = restAdapter.create(MedicAPI.class);

        try {
            response = API.answerMedicalHistoryRequest(request);
        } catch (RetrofitError error) {
            errorMessage = error.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            // A cause-less exception leaves errorMessage null, which selects the generic error
            // string.
            if (e.getCause() != null) errorMessage = e.getCause().getMessage();
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        super.onPostExecute(status);
        if (loading.isShowing()) loading.dismiss();
        if (status) {
            Notification notification = new Notification(context);
            // The id must be a decimal integer string; for example "42" deletes notification 42,
            // while anything non-numeric makes Integer.parseInt throw on the UI thread after the
            // server call has already succeeded.
            notification.deleteNotification(Integer.parseInt(request));
            onSuccessAnswerRequest(response);
        } else {
            if (errorMessage != null)
                onFailedAnswerRequest(errorMessage);
            else
                onFailedAnswerRequest(context.getResources().getString(R.string.error_fetching_data));
        }

    }

    protected abstract void onSuccessAnswerRequest(MedicalHistoryRequestModel response);

    protected abstract void onFailedAnswerRequest(String message);

}
