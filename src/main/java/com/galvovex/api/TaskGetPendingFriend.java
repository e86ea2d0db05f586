/*
 * Fetches the pending friend data for a string id from the v9 API on a background thread. It then
 * reports the parsed model or an error message to a subclass. onPreExecute builds the RestAdapter,
 * doInBackground makes the call and keeps the response in a field, and onPostExecute on the main
 * thread picks the success or failure hook.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.FriendPendingModel;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskGetPendingFriend extends AsyncTask<String, Void, Boolean> {
    private Context context;
    private String errorMessage;
    private RestAdapter restAdapter;
    /**
     * Set by doInBackground and read on the main thread in onPostExecute.
     */
    private FriendPendingModel response;

    public TaskGetPendingFriend(Context c) {
        context = c;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Uses the v9 adapter factory, and must run before doInBackground, which reads this field.
        restAdapter = BaseAPI.getMTAPIV9(context);
    }

    @Override
    protected Boolean doInBackground(String... ids) {
        MedicAPI api = restAdapter.create(MedicAPI.class);

        try {
            // The first string argument is sent unchanged, with no number conversion.
            response = api.getPendingFriend(ids[0]);
        } catch (RetrofitError e) {
            errorMessage = e.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            // With no cause errorMessage stays null, and onPostExecute then substitutes the
            // error_fetching_data resource.
            if(e.getCause() != null)
                errorMessage = e.getCause().getMessage();

            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            // The model is passed to the hook without a null check.
            onSuccessGetPending(response);
        } else {
            if (errorMessage != null) {
                onFailedGetPending(errorMessage);
            } else {
                onFailedGetPending(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    abstract protected void onSuccessGetPending(FriendPendingModel response);

    abstract protected void onFailedGetPending(String errorMessage);
}
