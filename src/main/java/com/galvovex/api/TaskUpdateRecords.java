/*
 * Sends an updated record, keyed by its mobile id, to the server, then merges the outcome into
 * local storage and into the response handed to the subclass. On success it stores the returned
 * record and its doctor. It also rebuilds the response's attachment list from three sources:
 * attachments sent with the request, local attachments left out of the request, and new
 * attachments reported by the server. The request and response fields carry data from
 * doInBackground to onPostExecute, and the progress dialog spans the call.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.database.Attachment;
import com.galvovex.database.Doctor;
import com.galvovex.database.DoctorConnection;
import com.galvovex.database.Record;
import com.galvovex.entities.AttachmentsEntity;
import com.galvovex.model.Request.CreateRecordRequest;
import com.galvovex.model.Response.DoctorConectionResponse;
import com.galvovex.model.Response.SyncAttachmentResponse;
import com.galvovex.model.Response.SyncDoctorResponse;
import com.galvovex.model.Response.SyncRecordResponse;
import com.galvovex.view.ProgressAlert;

import java.util.ArrayList;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskUpdateRecords extends AsyncTask<CreateRecordRequest, Void, Boolean> {

    private String errorMessage = null;
    private ProgressAlert loading;
    SyncRecordResponse response;
    CreateRecordRequest request;
    private Context context;
    RestAdapter restAdapter;

    public TaskUpdateRecords(Context context) {
        this.context = context;
        //display waiting dialog
        loading = new ProgressAlert(context);
        loading.setTitleAndContent(
                context.getResources().getString(R.string.alert),
                context.getResources().getString(R.string.please_wait));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loading.show();

        //prepare token
        restAdapter = BaseAPI.getMTAPIWithHeader(context);
    }

    @Override
    protected Boolean doInBackground(CreateRecordRequest... params) {
        request = params[0];
        MedicAPI tempAPI = restAdapter.create(MedicAPI.class);


        try {
            // The path argument is the record's mobile id, not its server id, converted to a
            // String.
            response = tempAPI.updateRecords(""+request.getMobile_id(),request);
        } catch (RetrofitError e) {
            //handle errors
            errorMessage = e.getLocalizedMessage();
            return false;
        } catch (Exception e) {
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

            Record recordDB = new Record(context);
            Attachment attachment = new Attachment(context);
            int profile_id = APP.getIntPref(context, "current_account");

            // ids collects every attachment id already placed in listFilesDelete, so the later
            // loop can skip server attachments that are already listed.
            List<Integer> ids = new ArrayList<>();
            List<SyncAttachmentResponse> listFilesDelete = new ArrayList<>();
            if (request.getAttachments() != null) {
                for (SyncAttachmentResponse entities : request.getAttachments()) {
                    // Attachments sent with the request are kept, so each is flagged as not to be
                    // destroyed.
                    entities.setIsDestroy(false);
                    listFilesDelete.add(entities);
                    ids.add(new Integer(entities.getId()));
                }
            }

            // attachments stored locally but not sent with the request are marked for removal
            List<AttachmentsEntity> listAttachmentDb = attachment.getAttachmentForUpdate(recordDB.getRecordById(response.getId()), ids);
            // The record lookup above runs before parseRecord stores the response below. Each
            // local leftover is listed as a destroy entry carrying only its id and a fixed path.
            for (AttachmentsEntity item : listAttachmentDb) {
                SyncAttachmentResponse attachmentResponse = new SyncAttachmentResponse();
                attachmentResponse.setId(item.getId());
                attachmentResponse.setFile_paths("www.");
                attachmentResponse.setIsDestroy(true);
                listFilesDelete.add(attachmentResponse);
                ids.add(new Integer(attachmentResponse.getId()));
            }

            recordDB.parseRecord(response, profile_id);
            List<SyncAttachmentResponse> attachmentResponses = response.getAttachments();
            if (attachmentResponses != null) {
                for (SyncAttachmentResponse entities : attachmentResponses) {
                    // The status comparison ignores case. Example: request attachments 3 and 5
                    // plus local leftover 7 give ids [3, 5, 7]; server attachments 5 and 9 marked
                    // new add only 9. The final list is 3 and 5 kept, 7 destroyed and 9 kept.
                    if (entities.getResource_status().equalsIgnoreCase("new")) {
                        int index = ids.indexOf(new Integer(entities.getId()));
                        if (index < 0) {
                            SyncAttachmentResponse temp = new SyncAttachmentResponse();
                            temp.setId(entities.getId());
                            temp.setFile_paths("www.");
                            temp.setIsDestroy(false);
                            listFilesDelete.add(temp);
                        }
                    }

                }
            }

            // The server's attachment list is replaced by the merged list, which is what
            // onSuccessUpdateRecords receives.
            response.setAttachments(listFilesDelete);
            Doctor doctor = new Doctor(context);
            DoctorConnection doctorConnection = new DoctorConnection(context);
            //parse doctors response
            SyncDoctorResponse doctorResponse = response.getDoctor();
            if (doctorResponse != null) {
                doctor.parseDoctor(doctorResponse);
                DoctorConectionResponse doctorConectionResponse = new DoctorConectionResponse();
                doctorConectionResponse.setDoctor_id(doctorResponse.getId());
                doctorConectionResponse.setIs_private(doctorResponse.is_private());
                doctorConectionResponse.setIs_bookmark(true);
                doctorConnection.parseConnection(doctorConectionResponse, request.getProfile_id());
            }

            onSuccessUpdateRecords(response);
        } else {
            if (errorMessage != null) {
                onFailedUpdateRecords(errorMessage);
            } else {
                onFailedUpdateRecords(context.getResources().getString(R.string.error_fetching_data));
            }

        }
    }

    /**
     * on success execute task
     */
    protected abstract void onSuccessUpdateRecords(SyncRecordResponse responseObject);

    /**
     * on failed execute task *
     */
    protected abstract void onFailedUpdateRecords(String error);


}
