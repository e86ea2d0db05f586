/*
 * Loads the connected friends for one string key from MedicAPI on a worker thread and delivers a
 * List of FriendModel, or an error string, to the subclass on the UI thread. State passes between
 * the three AsyncTask stages through fields: the adapter set in onPreExecute, and the response and
 * errorMessage set in doInBackground.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.FriendModel;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskGetConnectFriend extends AsyncTask<String, Void, Boolean> {

    private Context context;
    private String errorMessage;
    private List<FriendModel> response;
    private RestAdapter restAdapter;

    protected abstract void onSuccessGetFriend(List<FriendModel> response);

    protected abstract void onFailedGetFriend(String errorMessage);

    public TaskGetConnectFriend(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIV9(context);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        MedicAPI medicAPI = restAdapter.create(MedicAPI.class);
        try {
            // The first String goes straight through to the service; later arguments are not read.
            response = medicAPI.getConnectFriend(params[0]);

        } catch (RetrofitError error) {
            this.errorMessage = error.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            // Without a cause the message stays null, which makes onPostExecute fall back to
            // R.string.error_fetching_data.
            if (e.getCause() != null)
                this.errorMessage = e.getCause().getMessage();
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (aBoolean) {
            onSuccessGetFriend(response);
        } else {
            if(errorMessage != null) {
                onFailedGetFriend(errorMessage);
            } else {
                onFailedGetFriend(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

}
