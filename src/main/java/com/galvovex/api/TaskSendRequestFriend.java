/*
 * Posts a friend request on a background thread, using the adapter from BaseAPI.getMTAPIV9, and
 * routes the outcome to two abstract callbacks on the UI thread. The adapter is made in
 * onPreExecute, and the first request object is sent unchanged in doInBackground. onPostExecute
 * reads the response or the error text that the background step left in fields.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Request.AcceptRequest;
import com.galvovex.model.Response.AcceptRequestFriend;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskSendRequestFriend extends AsyncTask<AcceptRequest, Void, Boolean> {
    private Context context;
    private RestAdapter restAdapter;
    private AcceptRequestFriend response;
    private String errorMessage;

    public TaskSendRequestFriend(Context context){
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIV9(context);
    }

    @Override
    protected Boolean doInBackground(AcceptRequest... params) {
        MedicAPI service = restAdapter.create(MedicAPI.class);
        AcceptRequest request = params[0];
        try{
            response = service.sendRequest(request);
        }catch (RetrofitError retro){
            // Only a RetrofitError or an exception with a cause records a message; otherwise the
            // generic string is used later.
            errorMessage = retro.getLocalizedMessage();
            return false;
        }catch (Exception e){
            if(e.getCause() != null)
                errorMessage = e.getCause().getMessage();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if(aBoolean) {
            onSuccessGetAccept(response);
        }else{
            if(errorMessage != null)
                onFailedGetAccept(errorMessage);
            else
                onFailedGetAccept(context.getResources().getString(R.string.error_fetching_data));
        }

    }

    /**
     * Both hooks run on the UI thread, and the failure hook always receives a non-null text.
     */
    protected abstract void onSuccessGetAccept(AcceptRequestFriend response);
    protected abstract void onFailedGetAccept(String error_message);
}
