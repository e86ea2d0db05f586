/*
 * Syncs one page of medical history records. The request is sent in doInBackground through the
 * RestAdapter made in onPreExecute, and onPostExecute, on the main thread, stores each record
 * through MedicalHistory while tracking the newest updated_at. That timestamp goes to
 * "last_med_history_date" after each successful page and to the account's medical history sync
 * date on the last page; after a failure the account gets the saved progress or a fixed fallback.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.database.Account;
import com.galvovex.database.MedicalHistory;
import com.galvovex.model.Request.SyncRecordRequest;
import com.galvovex.model.Response.MedicalHistoryResponse;
import com.galvovex.model.Response.SyncMedicalHistoryResponse;
import com.galvovex.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskSyncMedicalHistory extends AsyncTask<SyncRecordRequest, Void, Boolean> {
    private Context context;
    RestAdapter restAdapter;
    SyncMedicalHistoryResponse response;
    private String errorMessage = null;
    SyncRecordRequest request;

    public TaskSyncMedicalHistory (Context context){
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIForSyncV8(context);
    }

    @Override
    protected Boolean doInBackground(SyncRecordRequest... params) {
        MedicAPI api = restAdapter.create(MedicAPI.class);
        request = params[0];
        // Only page "1", matched without case, sets clear_cache true.
        if (request.getPage().equalsIgnoreCase("1")){
            request.setClear_cache(true);
        } else {
            request.setClear_cache(false);
        }
        try {
            // A null response is treated as an error here.
            response = api.syncMedicalHistory(request);
            if (response == null) {
                return false;
            }
        } catch (RetrofitError error){
            errorMessage = error.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            if (e.getCause() != null){
                errorMessage = e.getCause().getMessage();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);
        // Account is used on both branches, each time with the id from the "current_account" int
        // preference.
        Account account = new Account(context);
        if (isSuccess){
            // response cannot be null here, since a null response already became a failure; a null
            // collection skips storing yet still counts as success.
            if (response.getCollection() != null){
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                Date currentDate = new Date();
                // Starts from the request's last_sync or, when that is empty, the fixed fallback
                // timestamp; a parse error leaves the present time as the baseline.
                String lastSyncDate = request.getLast_sync();
                try {
                    if (StringUtil.checkNullString(lastSyncDate).isEmpty()){
                        currentDate = format.parse("2013-01-01T09:45:03.000+07:00");
                    } else {
                        currentDate = format.parse(lastSyncDate);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                MedicalHistory history = new MedicalHistory(context);
                List<MedicalHistoryResponse> list = response.getCollection();
                if (list != null){
                    for (MedicalHistoryResponse r : list){
                        if (r == null) continue;
                        // Each non-null record is stored on the main thread before its date is
                        // checked, so records with missing or bad dates are still saved.
                        history.parseMedicalHistory(r);
                        // Example: baseline 10:00 and records at 11:00, 09:00 and 11:30 leave
                        // lastSyncDate as the 11:30 record's string.
                        String createdAt = r.getUpdated_at();
                        if (!StringUtil.checkNullString(createdAt).isEmpty()){
                            try {
                                Date dr = format.parse(createdAt);
                                if (dr.after(currentDate)){
                                    currentDate = dr;
                                    lastSyncDate = createdAt;
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                    }
                }
                APP.setPreference(context, "last_med_history_date", lastSyncDate);
                // The account's sync date moves only when the server marks the last page.
                if (response.isLast_page()){
                    account.updateSyncMedicalHistoryData(lastSyncDate, APP.getIntPref(context, "current_account"));
                }
            }
            onSuccessGetMedicalHistory(response);
        } else {
            // On failure the saved page progress is copied to the account; the parse only checks
            // it, and an empty or unparsable value is replaced by the fixed fallback timestamp.
            String currentDate = APP.getStringPref(context, "last_med_history_date");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            try{
                if (StringUtil.checkNullString(currentDate).isEmpty()){
                    currentDate = "2013-01-01T09:45:03.000+07:00";
                } else {
                    format.parse(currentDate);
                }
            } catch (Exception e){
                e.printStackTrace();
                currentDate = "2013-01-01T09:45:03.000+07:00";
            }
            account.updateSyncMedicalHistoryData(currentDate, APP.getIntPref(context, "current_account"));
            if (errorMessage != null){
                onFailedGetMedicalHistory(errorMessage);
            } else {
                onFailedGetMedicalHistory(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onSuccessGetMedicalHistory(SyncMedicalHistoryResponse response);
    protected abstract void onFailedGetMedicalHistory(String errorMessage);
}
