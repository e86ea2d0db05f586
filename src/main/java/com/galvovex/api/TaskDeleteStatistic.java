/*
 * Asks the server to delete one statistic and decides success by comparing the server's message
 * text, not just by the absence of an exception. doInBackground returns either that message or an
 * error text, and onPostExecute routes to one of two subclass callbacks. No progress dialog is
 * used.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.model.Response.APIBaseResponse;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskDeleteStatistic extends AsyncTask<Integer, Void, String> {

    private Context context;
    private RestAdapter restAdapter;
    private APIBaseResponse response;
    private String errorMessage;

    public TaskDeleteStatistic(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIWithHeader(context);
    }

    @Override
    protected String doInBackground(Integer... params) {
        MedicAPI medicAPI = restAdapter.create(MedicAPI.class);
        // The Integer from execute is unboxed here, so a null id throws before the try.
        int resId = params[0];

        try {
            response = medicAPI.deleteStatistics(resId);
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

        // On a completed call, the server message becomes the result checked in onPostExecute.
        return response.getMessage();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Only this exact text counts as success. Any other server message goes to the failure
        // callback with errorMessage, which is null if no exception was caught.
        if (result!=null && result.equals("Resource deleted successfully")) {
            onSuccessDeleteStatistic(response);
        } else {
            onFailedDeleteStatistic(errorMessage);
        }
    }

    protected abstract void onSuccessDeleteStatistic(APIBaseResponse response);

    protected abstract void onFailedDeleteStatistic(String errorMessage);
}
