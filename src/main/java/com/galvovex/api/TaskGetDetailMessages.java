/*
 * Pulls messages from MedicAPI using the request's master id and getSmallesId value, stores them
 * through the Message database helper, and returns them to the subclass ordered by id. Storage
 * happens on the worker thread inside doInBackground. The sort and the callback run in
 * onPostExecute on the UI thread. A successful call always reaches onSuccesGetDetail with a
 * non-null list, which is empty when the service returned no messages.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.database.Message;
import com.galvovex.model.Request.DetailMessageRequest;
import com.galvovex.model.Response.MessageDelayResponse;
import com.galvovex.model.Response.MessageResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskGetDetailMessages extends AsyncTask<DetailMessageRequest, Void, Boolean> {

    private String errorMessage = null;

    MessageDelayResponse response;
    RestAdapter restAdapter;
    DetailMessageRequest request;
    private Context context;

    protected abstract void onSuccesGetDetail(List<MessageResponse> response);

    protected abstract void onFailedGetDetail(String errorMessage);

    public TaskGetDetailMessages(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIWithHeader(context);
    }

    @Override
    protected Boolean doInBackground(DetailMessageRequest... params) {

        // Created on the worker thread because parseMessageList runs here, before onPostExecute.
        Message message = new Message(context);

        MedicAPI medicAPI = restAdapter.create(MedicAPI.class);
        request = params[0];
        try {
            response = medicAPI.getDetailMessage(request.getMasterId()+"", request.getSmallesId()+"");  //with header

            // These null checks let a reply without messages still count as success; onPostExecute
            // replaces the missing list with an empty one.
            if(response != null) {
                if (response.getMessages() != null) {
                    message.parseMessageList(response.getMessages());
                }
            }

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
            if(response != null) {
                if (response.getMessages() != null) {
                    //sort by id, ascending
                    List<MessageResponse> messageResponses = response.getMessages();

                    // The sort runs after parseMessageList has already been given the list in the
                    // order the service sent it.
                    Collections.sort(messageResponses, new Comparator<MessageResponse>() {
                        @Override
                        public int compare(MessageResponse o1, MessageResponse o2) {
                            // Both ids are boxed to Integer and compared numerically, so ids 12,
                            // 5, 9 come out as 5, 9, 12.
                            return Integer.valueOf(o1.getId()).compareTo(Integer.valueOf(o2.getId()));
                        }
                    });

                    onSuccesGetDetail(messageResponses);

                } else {
                    onSuccesGetDetail(new ArrayList<MessageResponse>());
                }
            } else {
                onSuccesGetDetail(new ArrayList<MessageResponse>());
            }

        } else {
            if(errorMessage != null) {
                onFailedGetDetail(errorMessage);
            } else {
                onFailedGetDetail(context.getResources().getString(R.string.error_fetching_data));
            }

        }
    }
}
