/*
 * Deletes a batch of events on the server while a progress dialog is shown, then mirrors the
 * outcome into local storage on the UI thread. The reply splits ids into deleted data and
 * failures, and each entry of either list is written to the local event store as an event whose
 * resource_status is "deleted". Every id in the deleted list also has any matching surgery
 * removed. The response then goes to onSuccessDelete, or an error message goes to onFailedDelete.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.database.Event;
import com.galvovex.database.Record;
import com.galvovex.database.Surgery;
import com.galvovex.entities.SurgeryEntity;
import com.galvovex.model.Request.ShareRecordRequest;
import com.galvovex.model.Response.DeleteRecordModelResponse;
import com.galvovex.model.Response.DeleteResponse;
import com.galvovex.model.Response.SyncEventResponse;
import com.galvovex.view.ProgressAlert;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskDeleteEvents extends
        AsyncTask<ShareRecordRequest, Void, Boolean> {

    private Context context;
    private ProgressAlert loading;
    RestAdapter restAdapter;
    private String errorMessage = null;
    DeleteResponse response;
    public TaskDeleteEvents(Context context) {
        this.context = context;

        loading = new ProgressAlert(context);
        loading.setTitleAndContent(context.getResources().getString(
                R.string.alert), context.getResources().getString(
                R.string.please_wait));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        loading.show();

        // Built on the UI thread so doInBackground finds it ready.
        restAdapter = BaseAPI.getMTAPIWithHeader(context);
    }

    @Override
    protected Boolean doInBackground(ShareRecordRequest... params) {

        ShareRecordRequest request = params[0];
        MedicAPI restInterface = restAdapter.create(MedicAPI.class);
        try {
            response = restInterface.deleteEvents(request);

        } catch (RetrofitError err) {
            errorMessage = err.getLocalizedMessage();
            return false;
        } catch (Exception ex) {
            if (ex.getCause() != null) {
                // Only a cause's message is kept; with none, the generic error_fetching_data
                // string is reported.
                errorMessage = ex.getCause().getMessage();
            }
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (loading.isShowing())
            loading.dismiss();

        if (result) {
            new Record(context);
            Event eventDb = new Event(context);
            Surgery surgery = new Surgery(context);
            List<DeleteRecordModelResponse> arrSuccess =    response.getData();


            if (arrSuccess != null) {

                for (DeleteRecordModelResponse newEvent : arrSuccess) {
                    if (newEvent != null){
                        // Only id, profile id, status "deleted" and the server's updated_at are
                        // set on the event handed to parseEvent.
                        SyncEventResponse eventnew = new SyncEventResponse();
                        eventnew.setId(newEvent.getId());
                        eventnew.setProfile_id(newEvent.getProfile_id());
                        eventnew.setResource_status("deleted");
                        eventnew.setUpdated_at(newEvent.getUpdated_at());

                        eventDb.parseEvent(eventnew);
                    }
                }
                if(arrSuccess.size() > 0)
                    for(int i = 0; i<arrSuccess.size(); i++){
                        // Event ids are looked up as surgery ids; when a surgery with the same id
                        // exists locally it is deleted, and ids with no surgery are skipped. For
                        // data with ids 5 and 9 where only 9 has a surgery, one surgery is
                        // deleted.
                        SurgeryEntity surgeryEntity = surgery.getSurgeryById(arrSuccess.get(i).getId());
                        if(surgeryEntity != null){
                            surgery.deleteSurgerynData(surgeryEntity);
                        }
                    }
            }

            List<DeleteRecordModelResponse> arrFailes = response.getFailures();
            if (arrFailes != null) {
                for (DeleteRecordModelResponse newEvent : arrFailes) {
                    if (newEvent != null){
                        // Failures are also parsed with status "deleted", but updated_at is not
                        // set on the object passed to parseEvent.
                        SyncEventResponse eventnew = new SyncEventResponse();
                        eventnew.setId(newEvent.getId());
                        eventnew.setProfile_id(newEvent.getProfile_id());
                        eventnew.setResource_status("deleted");
                        eventDb.parseEvent(eventnew);
                    }
                }
            }

            // Runs after both lists are processed; a reply with null data and null failures stores
            // nothing but still reaches the hook.
            onSuccessDelete(response);
        } else {
            if (errorMessage != null) {
                onFailedDelete(errorMessage);
            } else {
                onFailedDelete(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onSuccessDelete(DeleteResponse posts);

    protected abstract void onFailedDelete(String errorMessage);
}
