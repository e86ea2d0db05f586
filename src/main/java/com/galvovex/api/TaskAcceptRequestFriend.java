/*
 * Sends a friend-request acceptance on a background thread through the getMTAPIV9 client and
 * reports the outcome to abstract callbacks. Unlike the accept tasks in this package, it shows no
 * progress dialog and writes nothing to the local database. doInBackground stores either the
 * response or an error message in fields that onPostExecute reads on the UI thread.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Request.AcceptRequest;
import com.galvovex.model.Response.AcceptRequestFriend;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskAcceptRequestFriend extends AsyncTask<AcceptRequest, Void, Boolean>{

    private Context context;
    private RestAdapter restAdapter;
    private String errorMessage;
    private AcceptRequestFriend response;

    public TaskAcceptRequestFriend(Context mContext) {
        context = mContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Created in onPreExecute, on the UI thread, so it is ready before doInBackground uses it.
        restAdapter = BaseAPI.getMTAPIV9(context);
    }

    @Override
    protected Boolean doInBackground(AcceptRequest... params) {

        MedicAPI api = restAdapter.create(MedicAPI.class);
        // Only the first AcceptRequest is sent; any further arguments are ignored.
        AcceptRequest request = params[0];

        try {
            response = api.acceptRequest(request);
        } catch (RetrofitError error) {
            errorMessage = error.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            if (e.getCause() != null) {
                // A non-Retrofit exception without a cause leaves errorMessage null, which selects
                // the error_fetching_data text in onPostExecute.
                errorMessage = e.getCause().getMessage();
            }
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean a) {
        super.onPostExecute(a);
        if (a) {
            onSuccessGetAccept(response);
        } else {
            if (errorMessage != null) {
                onFailedGetAccept(errorMessage);
            } else {
                onFailedGetAccept(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onSuccessGetAccept(AcceptRequestFriend response);

    protected abstract void onFailedGetAccept(String error);
}
