/*
 * Creates a health record on the server from a request flagged as a direct scan, showing a
 * progress dialog meanwhile. On the UI thread it then stores the returned record under the current
 * account and copies the request's attachments onto the response. It also stores the record's
 * doctor, bookmarks that doctor for the request's profile, and passes the response to the
 * subclass. The request and response fields carry state from doInBackground to onPostExecute, and
 * onPreExecute must create the adapter first.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.database.Doctor;
import com.galvovex.database.DoctorConnection;
import com.galvovex.database.Record;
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

public abstract class TaskCreateRecords extends
        AsyncTask<CreateRecordRequest, Void, Boolean> {

    private Context context;
    private ProgressAlert loading;
    RestAdapter restAdapter;
    private String errorMessage = null;
    SyncRecordResponse response;
    CreateRecordRequest request;

    public TaskCreateRecords(Context context) {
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

        restAdapter = BaseAPI.getMTAPIWithHeader(context);
    }

    @Override
    protected Boolean doInBackground(CreateRecordRequest... params) {

        this.request = params[0];
        // The flag is set on the caller's own request object, so the caller sees it changed after
        // execute.
        request.setDirect_scan(true);
        MedicAPI restInterface = restAdapter.create(MedicAPI.class);
        try {
            response = restInterface.createRecords(request);

        } catch (RetrofitError err) {
            errorMessage = err.getLocalizedMessage();
            return false;
        } catch (Exception ex) {
            // Non-Retrofit exceptions report only their cause's message; otherwise the generic
            // string is used later.
            if (ex.getCause() != null) {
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
            Record recordDB = new Record(context);

            // Account under which the record is stored, read from the app's int preference
            // current_account.
            int currentAccount = APP.getIntPref(context, "current_account");
            List<SyncAttachmentResponse> attachments = new ArrayList<SyncAttachmentResponse>();
            if (request.getAttachments() != null) {
                for (SyncAttachmentResponse attachmentSync : request.getAttachments()) {
                    // Each attachment sent with the request is flagged as not destroyed before
                    // being added to the list, so the hook receives them alongside the server's
                    // record.
                    attachmentSync.setIsDestroy(false);
                    attachments.add(attachmentSync);
                }
            }
            // The record is stored before setAttachments runs, so the list built above is set on
            // the response only after this call.
            recordDB.parseRecord(response, currentAccount);

            response.setAttachments(attachments);

            Doctor doctor = new Doctor(context);
            DoctorConnection doctConnection = new DoctorConnection(context);

            SyncDoctorResponse doc = response.getDoctor();

            // The doctor is optional; with none, only the record is stored and the success hook
            // still runs.
            if (doc != null) {
                doctor.parseDoctor(doc);

                DoctorConectionResponse con = new DoctorConectionResponse();
                con.setDoctor_id(doc.getId());
                con.setIs_private(doc.is_private());
                con.setIs_bookmark(true);

                doctConnection.parseConnection(con, request.getProfile_id());
            }
            onSuccessCreateRecords(response);
        } else {
            if (errorMessage != null) {
                onFailedCreateRecords(errorMessage);
            } else
                onFailedCreateRecords(context.getResources().getString(R.string.error_fetching_data));
        }
    }

    protected abstract void onSuccessCreateRecords(SyncRecordResponse posts);

    protected abstract void onFailedCreateRecords(String errorMessage);
}
