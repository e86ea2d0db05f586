/*
 * Requests one page of a profile's friends from MedicAPI in the background and passes the
 * FriendAllResponse, or a failure text, to the subclass callbacks on the UI thread. A single
 * PageFriendModel carries the profile id, page number and page size. onPreExecute prepares the
 * adapter, doInBackground fills response or errorMessage, and onPostExecute picks the callback
 * from the boolean result.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.PageFriendModel;
import com.galvovex.model.Response.FriendAllResponse;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskGetAllFriend extends AsyncTask<PageFriendModel, Void, Boolean> {

    private Context context;
    private String errorMessage;
    private FriendAllResponse response;
    private RestAdapter restAdapter;

    protected abstract void onSuccessGetFriend(FriendAllResponse response);

    protected abstract void onFailedGetFriend(String errorMessage);

    public TaskGetAllFriend(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIV9(context);
    }

    @Override
    protected Boolean doInBackground(PageFriendModel... params) {
        // execute() must be given at least one PageFriendModel; this read happens outside the try,
        // so an empty call is not turned into a failure callback.
        PageFriendModel pageFriendModel = params[0];
        MedicAPI medicAPI = restAdapter.create(MedicAPI.class);
        try {
            // All three values are sent as text, so profile 7, page 2 and 20 per page become "7",
            // "2" and "20".
            response = medicAPI.getAllFriend(pageFriendModel.getProfile_id()+"", pageFriendModel.getPage()+"", pageFriendModel.getPer_page()+"");

        } catch (RetrofitError error) {
            this.errorMessage = error.getLocalizedMessage();
            return false;
        } catch (Exception e) {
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
