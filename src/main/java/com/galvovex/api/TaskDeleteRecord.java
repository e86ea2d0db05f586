/*
 * Sends a batch record-deletion request in the background behind a progress dialog, then mirrors
 * the server's answer into the local record store before calling a subclass hook. Every non-null
 * entry in the response's data and failures lists becomes a SyncRecordResponse marked "deleted"
 * and goes through Record.parseRecord with the active profile, so local deletion reuses the sync
 * path. The response and any error text travel from doInBackground to onPostExecute through
 * fields.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.database.Record;
import com.galvovex.model.Request.ShareRecordRequest;
import com.galvovex.model.Response.DeleteRecordModelResponse;
import com.galvovex.model.Response.DeleteResponse;
import com.galvovex.model.Response.SyncRecordResponse;
import com.galvovex.view.ProgressAlert;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskDeleteRecord extends AsyncTask<ShareRecordRequest, Void, Boolean> {

    private ProgressAlert loading;
    private Context context;
    RestAdapter restAdapter;
    DeleteResponse response;
    /**
     * Starts null so onPostExecute can tell when a caught exception carried no message and
     * substitute the generic fetch-error string.
     */
    private String errorMessage = null;

    public TaskDeleteRecord(Context context) {
        this.context = context;
        this.loading = new ProgressAlert(context);
        this.loading.setTitleAndContent(
                context.getResources().getString(R.string.alert),
                context.getResources().getString(R.string.please_wait));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loading.show();
        restAdapter = BaseAPI.getMTAPIWithHeader(context);
    }

    @Override
    protected Boolean doInBackground(ShareRecordRequest... params) {
        ShareRecordRequest sRequest = params[0];
        MedicAPI medicAPI = restAdapter.create(MedicAPI.class);

        try {
            // Only the first ShareRecordRequest passed to execute is used.
            response = medicAPI.deleteRecords(sRequest);
        } catch (RetrofitError e) {
            errorMessage = e.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            // When the exception has no cause, errorMessage stays null and the generic message is
            // shown later.
            if (e.getCause() != null) {
                errorMessage = e.getCause().getMessage();
            }
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (loading.isShowing()) {
            loading.dismiss();
        }

        if (result) {
            Record record = new Record(context);
            // The active profile id is read from preferences once and given to each parseRecord
            // call below.
            int activeProfile = APP.getIntPref(context, "current_account");

            List<DeleteRecordModelResponse> dataList = response.getData();
            if (dataList != null) {
                for (DeleteRecordModelResponse modelResponse:dataList) {
                    if (modelResponse != null) {
                        // This local shadows the response field only inside the loop body; after
                        // the loop, response again refers to the server reply.
                        SyncRecordResponse response = new SyncRecordResponse();
                        response.setId(modelResponse.getId());
                        response.setProfile_id(modelResponse.getProfile_id());
                        response.setResource_status("deleted");
                        // Entries from the data list carry the server's updated_at; failure
                        // entries below are built without one.
                        response.setUpdated_at(modelResponse.getUpdated_at());

                        record.parseRecord(response, activeProfile);
                    }
                }
            }

            // Entries the server listed as failures are marked deleted locally in the same way as
            // the successful ones.
            List<DeleteRecordModelResponse> failureList = response.getFailures();
            if (failureList!=null) {
                for (DeleteRecordModelResponse modelResponse:failureList) {
                    if (modelResponse!=null) {
                        SyncRecordResponse response = new SyncRecordResponse();
                        response.setId(modelResponse.getId());
                        response.setProfile_id(modelResponse.getProfile_id());
                        response.setResource_status("deleted");

                        record.parseRecord(response, activeProfile);
                    }

                }
            }

            // The subclass receives the whole DeleteResponse, not the rebuilt local entries.
            onSuccessDelete(response);
        } else {
            if (errorMessage != null) {
                onFailedDelete(errorMessage);
            } else {
                onFailedDelete(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onSuccessDelete(DeleteResponse response);

    protected abstract void onFailedDelete(String errorMessage);
}
